/*
 * Feeds frames to LayaDetectImp through a SimulatedLayaMeter and records every DetectCallBack call
 * as one string, then compares the whole recorded sequence with the expected one. A
 * java.lang.reflect.Proxy does the recording, so no callback method has to be written out by hand.
 * The setup connects and clears the list once it holds just deviceConnected, so each test sees
 * only the calls its own frames cause. The tests cover line-based text frames, "S" status frames
 * with pipe-separated fields, and a text frame split across two sends.
 */
package com.rentara.ecgapplication.ui.fragment.laya;

import static com.rentara.ecgapplication.ui.fragment.laya.SimulatedLayaMeter.idle;
import static org.junit.Assert.assertEquals;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.i_joggle.imp.LayaDetectImp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The meter's frames as LayaDetectImp reads them, in both forms, seen through the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class LayaFrameParsingTest {
    /**
     * Shared by the proxy and expect(): each entry is the method name followed by Arrays.toString
     * of its arguments, or the bare name for a call without arguments.
     */
    private final List<String> calls = new ArrayList<>();
    private SimulatedLayaMeter meter;

    @Before
    public void connect() {
        meter = new SimulatedLayaMeter();
        // Every DetectCallBack method lands in the same invoke(), whatever its name.
        LayaDetectImp.DetectCallBack recorder = (LayaDetectImp.DetectCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{LayaDetectImp.DetectCallBack.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                        return null;
                    }
                });
        LayaDetectImp.getInstance().initMainActivity(RuntimeEnvironment.getApplication(), recorder, meter.device);
        LayaDetectImp.getInstance().startConnect();
        idle(0);
        // Connecting must report deviceConnected and nothing else; clearing afterwards keeps it
        // out of every test's expectations.
        assertEquals(Arrays.asList("deviceConnected"), calls);
        calls.clear();
    }

    @After
    public void stop() {
        // Stops the detector after each test, so the next test's setup connects again from a
        // stopped state.
        LayaDetectImp.getInstance().stop();
    }

    /**
     * Checks order and count together, then clears so the next batch of frames is judged on its
     * own.
     */
    private void expect(String... expected) {
        assertEquals(Arrays.asList(expected), calls);
        calls.clear();
    }

    /**
     * Builds a textOver entry the same way the recorder does, e.g. over(R.string.detectBG,
     * "100\r\n") gives "textOver[<id>, 100\r\n]".
     */
    private static String over(int type, String result) {
        return "textOver" + Arrays.toString(new Object[]{type, result});
    }

    @Test
    public void textFramesAndTheResultAfterTextOver() {
        meter.send("TextPaperIN\r\n", "Blood_Sugar\r\n6\r\n", "DropLiquid\r\n", "TextOver\r\n", "100\r\n", "TextPaperOut\r\n");
        // The line after TextOver becomes the textOver result with its "\r\n" kept.
        expect("textPaperIn", "detect_BG", "dropLiquid", over(R.string.detectBG, "100\r\n"), "textPaperOut");
        meter.send("Cholesterol\r\n60\r\n", "Uric_Acid\r\n20\r\n", "ERR1\r\n", "ERR2\r\n", "ERR3\r\n", "ERR4\r\n", "Hello\r\n");
        // ERR1 to ERR4 map to four different error callbacks in order; "Hello" adds no call.
        expect("detect_CHOL", "detect_UA", "selfCheckException", "textPaperExpired", "dropBloodError", "systemError");
    }

    @Test
    public void statusFramesFieldByField() {
        meter.send("S\r\n1|0|0|0|0");
        // A single status frame gives four calls: third field 0 reports waiting for the drop, and
        // the test type is reported twice.
        expect("textPaperIn", "detect_BG", "waitForDropLiquid", "detect_BG");
        meter.send("S\r\n1|0|1|0|0", "S\r\n1|0|2|0|100");
        // Third field 1 reports dropLiquid; 2 ends the test, with the last field "100" as the
        // result and no line ending.
        expect("textPaperIn", "detect_BG", "dropLiquid", "textPaperIn", "detect_BG", over(R.string.detectBG, "100"));
        meter.send("S\r\n0|0|0|0|0", "S\r\n1|0", "S\r\n1|3|3|0|0");
        // Together these three frames give exactly these four calls; a first field of 0 reports a
        // connection.
        expect("deviceConnected", "textPaperIn", "detect_CHOL", "detectFaild_WrongPaper");
        meter.send("S\r\n1|1|0|0|0", "S\r\n1|7|2|0|55");
        // Second field 1 selects uric acid, while an unrecognised 7 still ends the test, labelled
        // with R.string.unknown_type.
        expect("textPaperIn", "detect_UA", "waitForDropLiquid", "detect_UA", "textPaperIn", over(R.string.unknown_type, "55"));
    }

    @Test
    public void aSplitFrameIsDroppedAndTheTypeStaysUnknown() {
        meter.send("TextPaperIN\r\n", "Blood_Su", "gar\r\n6\r\n", "DropLiquid\r\n", "TextOver\r\n", "100\r\n");
        // The split name is not joined back together, and nothing after it (drop, TextOver,
        // result) adds a call beyond unknownType.
        expect("textPaperIn", "unknownType");
    }
}

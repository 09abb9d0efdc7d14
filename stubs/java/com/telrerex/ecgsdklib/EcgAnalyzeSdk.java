// Stand-in for the telrerex ecgsdklib ECG analysis SDK (a native library, not available here).
// It writes the samples of a check to its raw file (16-bit little-endian), hands them back through
// its callbacks, and computes from them, second by second, the heart rate (R peaks), the lead-off
// state (a flat signal) and interference (a signal that swings far more than an ECG). The report
// holds the figures of the whole check; the symptom engine turns them into codes.
package com.telrerex.ecgsdklib;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EcgAnalyzeSdk {
    public static final int RATE = 512;

    public interface CallBackCheckRealTimeEcg {
        void callBackCheckRealTimeEcg(int data);
    }

    public interface CallBackTypeDouble {
        void callBackTypeDouble(int type, double value);
    }

    public interface CallBackThirdPartFilterInput {
        void callBackThirdPartFilterInput(double input);
    }

    private static EcgAnalyzeSdk instance;
    private CallBackCheckRealTimeEcg realTimeEcg;
    private CallBackTypeDouble typeDouble;
    private CallBackThirdPartFilterInput filterInput;
    private int netVersion = -1;
    private int mode;
    private String checkPath;
    private OutputStream raw;
    private double baseline;
    // the running second and the whole check
    private final int[] window = new int[RATE];
    private final int[] tail = new int[2];
    private int inWindow;
    private long sampleIndex;
    private long lastPeak = -1;
    private boolean leadOff;
    private final List<Integer> rrs = new ArrayList<>();
    private int noisySeconds;
    private int seconds;
    private String heartPrintFile;

    public static synchronized EcgAnalyzeSdk getInstance() {
        if (instance == null) instance = new EcgAnalyzeSdk();
        return instance;
    }

    public void setCallBackCheckRealTimeEcg(CallBackCheckRealTimeEcg cb) {
        realTimeEcg = cb;
    }

    public void setCallBackTypeDouble(CallBackTypeDouble cb) {
        typeDouble = cb;
    }

    public void setCallBackThirdPartFilterInput(CallBackThirdPartFilterInput cb) {
        filterInput = cb;
    }

    /**
     * The version is read from the file's name, "..._ver_1_01_01.tar" giving 10101.
     */
    public void SetAiNeuralNetWorkTarFile(String path) {
        Matcher m = Pattern.compile("ver_(\\d+)_(\\d+)_(\\d+)").matcher(new File(path).getName());
        netVersion = new File(path).exists() && m.find()
                ? Integer.parseInt(m.group(1)) * 10000 + Integer.parseInt(m.group(2)) * 100 + Integer.parseInt(m.group(3)) : -1;
    }

    public int GetAiNeuralNetWorkVersion() {
        return netVersion;
    }

    /**
     * 0 NORMAL, 1 CHECK, 2 DRIFT: the baseline is taken off; 3 NATURAL: the samples as they come.
     */
    public void SetMode(int mode) {
        this.mode = mode;
    }

    public synchronized void EcgAnalyzeSdkCheckStart(String path) {
        EcgAnalyzeSdkCheckStop();
        checkPath = path;
        try {
            raw = new BufferedOutputStream(new FileOutputStream(path));
        } catch (IOException e) {
            raw = null;
        }
        inWindow = 0;
        sampleIndex = 0;
        lastPeak = -1;
        leadOff = false;
        rrs.clear();
        noisySeconds = 0;
        seconds = 0;
    }

    public synchronized void EcgAnalyzeSdkCheckStop() {
        if (raw != null) {
            try {
                raw.close();
            } catch (IOException ignored) {
            }
            raw = null;
        }
    }

    public void EcgAnalyzeSdkCheckInput(int sample) {
        if (filterInput != null) filterInput.callBackThirdPartFilterInput(sample);
        else ThirdPartFilterOutput(sample);
    }

    public void EcgAnalyzeSdkCheckSmoothedInput(int sample) {
        ThirdPartFilterOutput(sample);
    }

    /**
     * The filtered sample: written, handed on, and analysed once a second is full.
     */
    public void ThirdPartFilterOutput(double input) {
        baseline += (input - baseline) / RATE;
        int out = (int) Math.round(mode == 3 ? input : input - baseline);
        synchronized (this) {
            if (raw != null) {
                try {
                    raw.write(out & 0xff);
                    raw.write((out >> 8) & 0xff);
                } catch (IOException ignored) {
                }
                window[inWindow++] = out;
                if (inWindow == RATE) analyseSecond();
            }
        }
        if (realTimeEcg != null) realTimeEcg.callBackCheckRealTimeEcg(out);
    }

    private void analyseSecond() {
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        long swing = 0;
        for (int i = 0; i < RATE; i++) {
            min = Math.min(min, window[i]);
            max = Math.max(max, window[i]);
            if (i > 0) swing += Math.abs(window[i] - window[i - 1]);
        }
        int range = max - min;
        boolean off = range < 20;
        if (off != leadOff) {
            leadOff = off;
            send(3, off ? 1 : 2);
        }
        // A clean ECG travels its range a few times a beat; noise does so on most samples.
        if (!off && swing > 40L * range) {
            noisySeconds++;
            send(16, 1);
        } else if (!off) {
            int threshold = min + range * 6 / 10;
            // The last two samples of the second before lead, so a peak on the border is seen:
            // each sample is looked at once, with both its neighbours.
            int[] run = new int[RATE + 2];
            run[0] = tail[0];
            run[1] = tail[1];
            System.arraycopy(window, 0, run, 2, RATE);
            for (int i = 1; i <= RATE; i++) {
                long at = sampleIndex + i - 2;
                if (run[i] > threshold && run[i] >= run[i - 1] && run[i] > run[i + 1]
                        && (lastPeak < 0 || at - lastPeak > RATE / 4)) {
                    if (lastPeak >= 0) rrs.add((int) (at - lastPeak));
                    lastPeak = at;
                }
            }
            if (!rrs.isEmpty()) send(0, heartRate(rrs.subList(Math.max(0, rrs.size() - 4), rrs.size())));
        }
        tail[0] = window[RATE - 2];
        tail[1] = window[RATE - 1];
        sampleIndex += RATE;
        seconds++;
        inWindow = 0;
    }

    private static int heartRate(List<Integer> rr) {
        long sum = 0;
        for (int r : rr) sum += r;
        return rr.isEmpty() ? 0 : (int) Math.round(60.0 * RATE * rr.size() / sum);
    }

    private void send(int type, double value) {
        if (typeDouble != null) typeDouble.callBackTypeDouble(type, value);
    }

    public void EcgAnalyzeSdkCheckMakeReportFile() {
        EcgAnalyzeSdkCheckMakeReportFileEx();
    }

    /**
     * Writes the check's report beside its raw file and answers its path ("" with no check).
     */
    public synchronized String EcgAnalyzeSdkCheckMakeReportFileEx() {
        if (checkPath == null) return "";
        int hr = heartRate(rrs), pb = 0, minHr = 0, maxHr = 0;
        for (int r : rrs) {
            int beat = 60 * RATE / r;
            if (r * 5 < heartRateRr(hr) * 4) pb++;
            minHr = minHr == 0 ? beat : Math.min(minHr, beat);
            maxHr = Math.max(maxHr, beat);
        }
        try {
            JSONObject report = new JSONObject().put("file", new File(checkPath).getName()).put("seconds", seconds)
                    .put("hr", hr).put("minhr", minHr).put("maxhr", maxHr).put("pbcnt", pb)
                    .put("noisyseconds", noisySeconds).put("mode", mode);
            String path = checkPath + ".rpt";
            write(path, report.toString().getBytes("UTF-8"));
            return path;
        } catch (Exception e) {
            return "";
        }
    }

    private static int heartRateRr(int hr) {
        return hr == 0 ? Integer.MAX_VALUE / 8 : 60 * RATE / hr;
    }

    /**
     * The report's figures as {ecgval, ecgsymp}: "0.0" for a normal rhythm, else the rate codes
     * R00.0 (fast, over 100) or R00.1 (slow, under 60); "" for an unreadable report.
     */
    public String EcgSympEngine(String reportPath) {
        try {
            JSONObject report = new JSONObject(new String(read(reportPath), "UTF-8"));
            int hr = report.getInt("hr");
            JSONArray symp = new JSONArray();
            symp.put(hr > 100 ? "R00.0" : hr < 60 ? "R00.1" : "0.0");
            JSONObject ecgval = new JSONObject().put("hr", String.valueOf(hr))
                    .put("minhr", String.valueOf(report.getInt("minhr"))).put("maxhr", String.valueOf(report.getInt("maxhr")))
                    .put("pbcnt", String.valueOf(report.getInt("pbcnt")));
            return new JSONObject().put("ecgval", ecgval).put("ecgsymp", symp).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Packs the raw file and its report into one file, path + ".pack": each part's length, then
     * its bytes.
     */
    public void EcgAnalyzeSdkPackReportFile(String path) {
        try (java.io.DataOutputStream out = new java.io.DataOutputStream(new FileOutputStream(path + ".pack"))) {
            for (String part : new String[]{path, path + ".rpt"}) {
                byte[] bytes = new File(part).exists() ? read(part) : new byte[0];
                out.writeInt(bytes.length);
                out.write(bytes);
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Unpacks a ".pack" file beside itself.
     */
    public void EcgAnalyzeSdkUnPackReportFile(String packPath) {
        String path = packPath.endsWith(".pack") ? packPath.substring(0, packPath.length() - 5) : packPath;
        try (java.io.DataInputStream in = new java.io.DataInputStream(new FileInputStream(packPath))) {
            for (String part : new String[]{path, path + ".rpt"}) {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                write(part, bytes);
            }
        } catch (IOException ignored) {
        }
    }

    public int EcgAnalyzeSdkGetEcgDataLength(String path) {
        return (int) (new File(path).length() / 2);
    }

    /**
     * fetchSamples samples from second startTime on; quality 1 where the sample is read.
     */
    public void EcgAnalyzeSdkGetEcgDataFromFile(String path, int startTime, int fetchSamples, int[] ecgData, int[] ecgQuality) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek((long) startTime * RATE * 2);
            for (int i = 0; i < fetchSamples && file.getFilePointer() + 1 < file.length(); i++) {
                int lo = file.read(), hi = file.read();
                ecgData[i] = (short) ((hi << 8) | lo);
                if (ecgQuality != null) ecgQuality[i] = 1;
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Paper speed 25 mm/s.
     */
    public int GetUnitsFromMillimeterX(int millimeter, String param) {
        return millimeter * RATE / 25;
    }

    /**
     * 10 mm/mV at 100 units per mV.
     */
    public int GetUnitsFromMillimeterY(int millimeter, String param) {
        return millimeter * 10;
    }

    public void SetHeartPrintEcgFile(String path) {
        heartPrintFile = path;
    }

    /**
     * No heart-print model here: every analysis fails (-1).
     */
    public int AnalyzeHeartPrint() {
        return heartPrintFile == null ? -2 : -1;
    }

    public String GetCurrHeartPrintDeepId() {
        return "";
    }

    public int GetMatchedHeartPrintDeepIdIndex(String[] deepIds, String[] userIds, String currDeepId) {
        for (int i = 0; deepIds != null && i < deepIds.length; i++) {
            if (deepIds[i] != null && deepIds[i].equals(currDeepId)) return i;
        }
        return -1;
    }

    private static byte[] read(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    private static void write(String path, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
    }
}

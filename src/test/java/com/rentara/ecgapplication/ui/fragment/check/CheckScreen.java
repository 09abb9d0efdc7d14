/*
 * Shared steps for the check-tab tests, keeping MainActivity in main and the shown CheckFragment
 * in check for the helpers and for teardown. open logs in, reports GPS as enabled, binds the
 * simulated patch with the given serial and firmware, then calls MainActivity's private
 * showFragment by reflection and waits for the fragment. until and run advance the main looper's
 * clock in 100 ms steps with a short real sleep between steps, so that the patch's real-time
 * stream keeps pace. showing, drawing and text build conditions from the fragment's views.
 * tearDown undoes the binding and the static simulator settings, so that every test starts from
 * the same patch.
 */
package com.rentara.ecgapplication.ui.fragment.check;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.rentara.ecgapplication.HttpService.manager.HttpServiceManager;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.TestSupport;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.i_joggle.imp.BindDeviceImp;
import com.rentara.ecgapplication.ui.activity.MainActivity;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;
import com.rentara.ecgapplication.ui.rx.RxManager;
import com.telrerex.blelibrary.BLEManager;
import com.telrerex.charting.charts.ECGChart;

import org.junit.After;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The check tab as MainActivity hosts it, with the simulated patch and the server stand-in: the
 * steps that the check tests share.
 */
public abstract class CheckScreen {
    /**
     * A second serial, unbound on the server in tearDown together with PATCH_SN, for tests that
     * bind a different patch.
     */
    static final String OTHER_SN = "D4F5130C0099";
    MainActivity main;
    CheckFragment check;

    /** Logs in, binds the patch with the serial and opens the check tab as the bind screen does. */
    CheckFragment open(String devsn, String fwver) throws Exception {
        main = TestSupport.loginAndOpenMain();
        LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Sets the shadow location service to report the GPS provider as enabled before the patch
        // is bound.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TestSupport.bindEcgPatch(devsn, fwver);
        // what MainActivity does on "show_fragment_tab", here for this activity alone: those of
        // earlier tests still hear the event
        Method show = MainActivity.class.getDeclaredMethod("showFragment", Class.class);
        // showFragment is private, so it is reached with getDeclaredMethod and made accessible.
        show.setAccessible(true);
        show.invoke(main, CheckFragment.class);
        // The fragment transaction may finish later, so the cast below waits until the container
        // holds a CheckFragment.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CheckFragment;
            }
        });
        check = (CheckFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return check;
    }

    /** Runs the app's clock on in steps while the patch streams in real time, until the condition holds. */
    static void until(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each step, so one that already holds returns without
        // moving the clock. The limit is 1500 steps of 100 ms, or 150 s of app time and about 18 s
        // of real sleep, which covers a 40 s measurement.
        for (int i = 0; i < 1500; i++) {
            if (condition.call()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(12);
        }
        throw new AssertionError("timed out");
    }

    static void run(long millis) throws Exception {
        // There is no condition, and the time rounds up to whole 100 ms steps: 250 ms gives steps
        // at t = 0, 100 and 200, so 300 ms pass.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(12);
        }
    }

    Callable<Boolean> showing(final int textRes) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The status text must equal the resource string exactly; a partial match does not
                // count.
                return main.getString(textRes).equals(text(R.id.tvBleState));
            }
        };
    }

    Callable<Boolean> drawing() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition holds once the chart's data has more than 512 entries, which shows
                // the stream is being drawn.
                return ((ECGChart) check.getView().findViewById(R.id.ecgChartView)).getData().size() > 512;
            }
        };
    }

    String text(int id) {
        return ((TextView) check.getView().findViewById(id)).getText().toString();
    }

    @After
    public void tearDown() throws Exception {
        // Removal runs only if the fragment is still attached. It commits synchronously, so
        // nothing is left pending for the next test.
        if (check != null && check.isAdded()) {
            main.getSupportFragmentManager().beginTransaction().remove(check).commitNowAllowingStateLoss();
        }
        if (main != null) {
            // rxManager is a private field of BaseCompatActivity. Clearing it ends this activity's
            // subscriptions, so later tests' bus events do not reach it.
            Field rx = BaseCompatActivity.class.getDeclaredField("rxManager");
            rx.setAccessible(true);
            ((RxManager) rx.get(main)).clear();
        }
        // queued uploads (a device-info update binds again) go first, then the bindings
        DataManager.getInstance().flushUploads();
        // getBindDeviceDataWithType returns an empty string when nothing of type "30000" is bound,
        // and in that case there is nothing to unbind locally.
        String bound = BindDeviceImp.getInstance().getBindDeviceDataWithType("30000");
        if (!bound.isEmpty()) BindDeviceImp.getInstance().unBindDevice(bound);
        for (String devsn : new String[]{BLEManager.PATCH_SN, OTHER_SN}) {
            // Both serials are also unbound on the server, whichever one the test bound.
            HttpServiceManager.getInstance().post("unbind_device", Collections.singletonMap("devsn", devsn));
        }
        // The BLEManager settings are static and outlive each test, so streaming, battery, lead
        // mode, heart rate and presence are reset here, along with two stored preferences.
        BLEManager.setSimulatedStreaming(true);
        BLEManager.setSimulatedBattery(80);
        BLEManager.setSimulatedLeadMode(0);
        BLEManager.setSimulatedHeartRate(72);
        BLEManager.setSimulatedPatchPresent(true);
        ECGApplication.getSpUtils().putString("time_set", "1");
        ECGApplication.getSpUtils().putBoolean("is_show_bp", true);
    }
}

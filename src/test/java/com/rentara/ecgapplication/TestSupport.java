package com.rentara.ecgapplication;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.app.URLCODE;
import com.rentara.ecgapplication.ui.activity.MainActivity;
import com.rentara.ecgapplication.ui.activity.login.LoginActivity;
import com.rentara.ecgapplication.utils.DoubleClickUtil;

import ecgcloud.CloudServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Shared by the tests: the server stand-in at the app's server URL, and waiting for work that
 * ends on the main thread.
 */
public final class TestSupport {

    /**
     * Only static helpers; no instances.
     */
    private TestSupport() {
    }

    public static CloudServer server() throws Exception {
        // Started at the URL the app reads from its own strings, so the app's requests reach it
        // unchanged.
        return CloudServer.start(RuntimeEnvironment.getApplication().getString(R.string.server_base_url));
    }

    /**
     * The tap debounce outlives a test, while each test's clock starts again: it is let go.
     */
    public static void resetDebounce() throws Exception {
        Field lastClick = DoubleClickUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Half of Long.MIN_VALUE rather than the minimum: a current time minus it stays positive
        // and below Long.MAX_VALUE (about 4.6e18 + now), while the minimum itself would overflow
        // if subtracted.
        lastClick.setLong(null, Long.MIN_VALUE / 2);
    }

    /**
     * Logs the seeded account in through the login screen and opens the main screen that the
     * login starts, which syncs the local tables.
     */
    public static MainActivity loginAndOpenMain() throws Exception {
        // Work that an earlier test left on the workers ends before this login starts.
        server();
        awaitWorkers();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so the screens find these permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Set before the login screen is built, so its setup sees the agreement already given.
        ECGApplication.getSpUtils().putBoolean("is_agree", true);
        // Without this reset, the tap on the login button could count as a double tap of an
        // earlier test's and be dropped.
        resetDebounce();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_phone)).setText("13800138000");
        ((EditText) login.findViewById(R.id.ed_pswd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // A one-slot array lets the anonymous condition hand the intent out.
        final Intent[] main = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call takes the next started intent, so screens started before the main one
                // are passed over.
                main[0] = shadowOf(login).getNextStartedActivity();
                return main[0] != null && MainActivity.class.getName().equals(main[0].getComponent().getClassName());
            }
        });
        // The main screen is built from the login's own intent, so it gets whatever extras the
        // login put there.
        return Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
    }

    /**
     * Lets work left running on the app's workers (a sync, say) end, for up to five seconds.
     */
    public static void awaitWorkers() throws InterruptedException {
        ThreadPoolExecutor workers = (ThreadPoolExecutor) ECGApplication.mCachedService;
        // 250 x 20 ms = 5 s at most; on timeout it returns without failing.
        for (int i = 0; i < 250 && workers.getActiveCount() > 0; i++) {
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 x 20 ms of sleep = 10 s, plus the time spent idling.
        for (int i = 0; i < 500; i++) {
            // Idling runs the work posted to the main thread; the sleep gives background threads
            // time to post theirs.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Binds the ECG patch with the serial to the logged-in user, on the server and locally, as
     * the bind screen does.
     */
    public static void bindEcgPatch(String devsn, String fwver) {
        com.rentara.ecgapplication.bean.BleDeviceBean device = new com.rentara.ecgapplication.bean.BleDeviceBean();
        device.setUserid(ECGApplication.getSPUID());
        device.setDevsn(devsn);
        device.setMacaddr(com.telrerex.blelibrary.tools.BLETools.DevSn2Mac(devsn));
        device.setDevMacName(com.telrerex.blelibrary.BLEManager.PATCH_NAME);
        device.setDevtype("30000");
        device.setDevfwver(fwver);
        device.setDevmode("Z3518A");
        device.setDevmanuid("00001");
        device.setDevHdver("20000");
        // The local row is written only after the server accepts the binding.
        if (com.rentara.ecgapplication.i_joggle.imp.BindDeviceImp.getInstance().bindDevice(device).getResultcode() != URLCODE.CODE_SUCCESS) {
            throw new AssertionError("the server refused the binding");
        }
        com.rentara.ecgapplication.data.greendb3.BleDevice row = new com.rentara.ecgapplication.data.greendb3.BleDevice();
        row.setData(com.rentara.ecgapplication.utils.GsonUtil.buildGsonI().toJson(device));
        // The key is the user id followed by the serial, e.g. "10001" + "SN9" = "10001SN9".
        row.setUseriddevsn(device.getUserid() + devsn);
        com.rentara.ecgapplication.data.imp.greendao.DataManager.getInstance()
                .updateOne(com.rentara.ecgapplication.data.imp.greendao.DataManager.UPDATE_BIND_DEVICE_INFO, row, false, false);
    }

    /**
     * Starts the disease-classification stand-in at the app's address and has this process trust
     * its certificate, as a device would.
     */
    public static void diseaseCloud() throws Exception {
        ecgcloud.DiseaseCloud.start(RuntimeEnvironment.getApplication().getString(R.string.ecg_cloud_disease_url));
        // This replaces the default factory for the whole process: every later HttpsURLConnection
        // uses it.
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(ecgcloud.DiseaseCloud.clientSocketFactory());
    }
}

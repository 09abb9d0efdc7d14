package com.rentara.ecgapplication.ui.fragment.nibp;

import static com.rentara.ecgapplication.TestSupport.loginAndOpenMain;
import static com.rentara.ecgapplication.TestSupport.server;
import static com.rentara.ecgapplication.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.BloodPresureConstent;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.bean.BleDeviceBean;
import com.rentara.ecgapplication.data.greendb3.BleDevice;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.i_joggle.imp.BindDeviceImp;
import com.rentara.ecgapplication.i_joggle.imp.BindNIBPDeviceImp;
import com.rentara.ecgapplication.i_joggle.imp.IKSPPConnectImp;
import com.rentara.ecgapplication.i_joggle.imp.NIBPDetectImp2;
import com.rentara.ecgapplication.ui.activity.MainActivity;
import com.rentara.ecgapplication.ui.rx.RxBus;
import com.rentara.ecgapplication.utils.GsonUtil;
import com.rentara.ecgapplication.utils.SsUtil;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Shared by the blood-pressure tests: a fresh cuff driver, the cuff bound, the tab opened.
 */
final class NibpTesting {

    private NibpTesting() {
    }

    /**
     * The drivers and the event bus are process-wide: each test gets new ones, so the screens of
     * an earlier test hear nothing, and no cuff stays bound, on the server or here; the seeded
     * first person is the current one.
     */
    static void reset() throws Exception {
        // Each class listed must declare a static field named instance, or getDeclaredField throws
        // NoSuchFieldException; set(null, null) works only because the field is static.
        for (Class<?> driver : new Class<?>[]{NIBPDetectImp2.class, BindNIBPDeviceImp.class, IKSPPConnectImp.class, RxBus.class}) {
            Field instance = driver.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server().tables.get("devices").removeIf(row -> BloodPresureConstent.BP_TYPE.equals(row.get("devtype").getAsString()));
        // The key has bindCuff's form, user id then devsn: 10001 + 001122334455 gives
        // 10001001122334455, so this clears only a bond made for user id 10001.
        DataManager.getInstance().deleteOne(DataManager.UPDATE_BIND_DEVICE_INFO, "10001" + SimulatedCuff.MAC.replace(":", ""));
        // the preferences are process-wide too: a person picked in an earlier test is not current
        ECGApplication.getSpUtils().putString("current_ssid", "ss1001");
    }

    /**
     * Logs in and waits for the sync to bring the profiles and their readings.
     */
    static MainActivity login() throws Exception {
        MainActivity main = loginAndOpenMain();
        waitFor(() -> SsUtil.getInstance().getCurrentUser() != null
                && !DataManager.getInstance().queryAll(DataManager.SS_NIBP_DATA_LIST, "ss1001").isEmpty());
        return main;
    }

    /**
     * Records the bond through BindDeviceImp and also straight into the local table, under the key
     * userid + devsn that reset() deletes.
     */
    static void bindCuff() {
        BleDeviceBean bean = new BleDeviceBean();
        bean.setUserid(ECGApplication.getSPUID());
        bean.setMacaddr(SimulatedCuff.MAC);
        bean.setDevsn(SimulatedCuff.MAC.replace(":", ""));
        bean.setDevtype(BloodPresureConstent.BP_TYPE);
        BindDeviceImp.getInstance().bindDevice(bean);
        DataManager.getInstance().updateOne(DataManager.UPDATE_BIND_DEVICE_INFO,
                new BleDevice(null, bean.getUserid() + bean.getDevsn(), GsonUtil.buildGsonI().toJson(bean)), false, false);
    }

    /**
     * Moves Robolectric's clock on by millis and runs the main-looper tasks due by then; delayed
     * posts run only when time is advanced this way.
     */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Null while no fragment sits in the container.
     */
    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Taps the blood-pressure tab and waits for the fragment of the class.
     */
    static <T extends Fragment> T openTab(final MainActivity main, final Class<T> shown) throws Exception {
        ViewGroup tabs = main.findViewById(R.id.main_tabs);
        // Every child of main_tabs must be a TextView or the cast throws; every tab with the label
        // is tapped, not just the first.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (main.getString(R.string.tab_nibp).equals(((TextView) tab).getText().toString())) {
                tab.performClick();
            }
        }
        waitFor(() -> shown.isInstance(shown(main)));
        return shown.cast(shown(main));
    }

    /**
     * Taps the view and lets ButterKnife's tap guard, which is process-wide, open again.
     */
    static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

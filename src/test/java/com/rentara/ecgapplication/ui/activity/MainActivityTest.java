/*
 * Logs in, opens the main screen, and taps each tab in turn, checking through shown which fragment
 * sits in the container. It then posts two bus events that replace the container's fragment. Each
 * check first runs the main looper and the pending fragment transactions, so the tab or event has
 * taken effect before the container is read.
 */
package com.rentara.ecgapplication.ui.activity;

import static com.rentara.ecgapplication.TestSupport.loginAndOpenMain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.Constant;
import com.rentara.ecgapplication.ui.fragment.BindDeviceFragment;
import com.rentara.ecgapplication.ui.fragment.DoctorDnMsgFragment;
import com.rentara.ecgapplication.ui.fragment.DoctorListFragment;
import com.rentara.ecgapplication.ui.fragment.history.TestHistoryFragment;
import com.rentara.ecgapplication.ui.fragment.nibp.BindNibpDeviceFragment;
import com.rentara.ecgapplication.ui.fragment.nibp.NibpHistoryFragment;
import com.rentara.ecgapplication.ui.rx.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theTabsAndTheTabEventsShowEachScreen() throws Exception {
        MainActivity main = loginAndOpenMain();
        // With no device bound, the main screen opens on the bind screen.
        assertEquals(BindDeviceFragment.class, shown(main));
        Class<?>[] screens = {BindDeviceFragment.class, BindNibpDeviceFragment.class, TestHistoryFragment.class,
                DoctorListFragment.class, DoctorDnMsgFragment.class};
        ViewGroup tabs = main.findViewById(R.id.main_tabs);
        // Runs from the last tab backwards, so the first tap changes the screen instead of tapping
        // the tab that is already shown.
        for (int i = screens.length - 1; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            assertEquals(screens[i], shown(main));
        }
        // The events carry the fragment class to show, including NibpHistoryFragment, which has no
        // tab in this list.
        RxBus.getInstance().post(Constant.SHOW_FRAGMENT_NIPB, NibpHistoryFragment.class);
        assertEquals(NibpHistoryFragment.class, shown(main));
        RxBus.getInstance().post(Constant.SHOW_FRAGMENT_CHECK, DoctorListFragment.class);
        assertEquals(DoctorListFragment.class, shown(main));
    }

    private static Class<?> shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass();
    }
}

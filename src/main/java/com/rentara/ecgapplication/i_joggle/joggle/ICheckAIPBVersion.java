package com.rentara.ecgapplication.i_joggle.joggle;

import com.rentara.ecgapplication.ui.activity.MainActivity;

/**
 * Version check that is set up with the main activity.
 */
public interface ICheckAIPBVersion {
    void initMainActivity(MainActivity mainActivity);

    /**
     * count and timeSize are passed on to the implementation.
     */
    void check_aipb_version(int count, int timeSize);

    boolean isHasNewVersion();

}

package com.rentara.ecgapplication.i_joggle.joggle;

import com.rentara.ecgapplication.ui.activity.MainActivity;

/**
 * Version check that is set up with the main activity.
 */
public interface ICheckAIPBVersion {
    void initMainActivity(MainActivity mainActivity);

    /**
     * sdkVer is the network's version, pbVer its package's.
     */
    void check_aipb_version(int sdkVer, int pbVer);

    boolean isHasNewVersion();

}

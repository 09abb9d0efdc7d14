/*
 * Version-check contract: initMainActivity takes the MainActivity, two check methods, and a
 * dialog-open flag.
 */
package com.rentara.ecgapplication.i_joggle.joggle;

import com.rentara.ecgapplication.ui.activity.MainActivity;

public interface ICheckVersion {
    void checkVersion();

    void initMainActivity(MainActivity mainActivity);

    void everydayCheckVersion();

    boolean isHasDialogOpen();
}

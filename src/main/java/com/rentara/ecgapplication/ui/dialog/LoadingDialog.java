/*
 * Contract for a loading indicator: show it with a message, stop it, release it.
 */
package com.rentara.ecgapplication.ui.dialog;

public interface LoadingDialog {
    void showLoading(String msg);
    void stopLoading();
    void onDestroy();
}

package com.rentara.ecgapplication.ui.dialog.loading;

import android.app.Activity;
import android.graphics.Color;

import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.ui.activity.base.BaseActivity;
import com.rentara.ecgapplication.ui.dialog.LoadingDialog;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Progress dialog bound to the base activity that is current when it is shown.
 */
public class LoadingDialogimp implements LoadingDialog {

    private  Activity mContext;
    private  SweetAlertDialog pDialog;

    public LoadingDialogimp(){
        initLoadingDialog();
    }

    /**
     * Rebinds to the current activity before every show, because a dialog made for an activity
     * that has gone cannot be shown. If the activity changed, or there is none, the old dialog is
     * dropped and a new one is built for the new context; with no activity none is built.
     */
    private void initLoadingDialog()  {
        BaseActivity activity = ECGApplication.getUtils().getBaseActivity();
        if (activity == null || mContext != activity){
            mContext = activity;
            // Runs after mContext is updated, so the next check sees pDialog as null and builds
            // the dialog for the new activity.
            onDestroy();
        }
        if (pDialog == null && mContext != null) {
            pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        }
    }
    @Override
    public void showLoading(String msg) {
        initLoadingDialog();
        // Nothing to show on while no activity is in front.
        if (pDialog == null) return;
        // This runs every time because the dialog may have been rebuilt since the last call.
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(msg);
        // The user cannot dismiss it with back. Only stopLoading or onDestroy remove it.
        pDialog.setCancelable(false);
        pDialog.show();
    }
    @Override
    public void stopLoading() {
        if (pDialog != null) {
            pDialog.dismiss();
            // Cleared so the next showLoading builds a new dialog.
            pDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        if (pDialog != null) {
            // Closes a window still showing; one whose activity has gone was closed with it.
            if (pDialog.isShowing() && pDialog.getWindow().getDecorView().isAttachedToWindow()) pDialog.dismiss();
            pDialog.onDetachedFromWindow();
            pDialog = null;
        }
    }
}

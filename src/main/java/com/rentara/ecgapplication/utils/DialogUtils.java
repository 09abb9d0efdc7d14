package com.rentara.ecgapplication.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentara.ecgapplication.R;

/**
 * The app's confirm dialogs: built and shown at once.
 */
public class DialogUtils {

    /**
     * Shows a dialog with the content and two buttons: text1 (positive) runs cb1, text2
     * (negative) runs cb2; a null callback only closes the dialog.
     */
    public static MaterialDialog createDialog(Context context, String content, int text1Res, int text2Res,
                                              MaterialDialog.SingleButtonCallback cb1,
                                              MaterialDialog.SingleButtonCallback cb2, boolean cancelable) {
        // One flag governs both the back key and a touch outside; when false, only the buttons
        // close the dialog.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .content(content)
                .positiveText(text1Res)
                .negativeText(text2Res)
                .cancelable(cancelable)
                .canceledOnTouchOutside(cancelable);
        if (cb1 != null) {
            builder.onPositive(cb1);
        }
        if (cb2 != null) {
            builder.onNegative(cb2);
        }
        // Returned already showing, so callers can dismiss it later.
        return builder.show();
    }

    /**
     * Asks to turn location on, with the message; OK opens the location settings.
     */
    public static MaterialDialog Gps(final Context context, String msg) {
        // Cancel has no callback, so it leaves location off and only closes.
        return new MaterialDialog.Builder(context)
                .content(msg)
                .positiveText(R.string.uvl_okay)
                .negativeText(R.string.uvl_empty_cancle)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The new-task flag lets a context that is not an Activity start the
                        // settings screen.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                })
                .show();
    }

    /**
     * Asks to turn location on, which Bluetooth scanning needs.
     */
    public static MaterialDialog onPenGps(Context context) {
        return Gps(context, context.getString(R.string.string_loction_permissions));
    }
}

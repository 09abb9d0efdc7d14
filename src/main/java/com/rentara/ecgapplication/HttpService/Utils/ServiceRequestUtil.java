package com.rentara.ecgapplication.HttpService.Utils;

import android.content.Context;
import android.content.Intent;

import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.app.URLCODE;
import com.rentara.ecgapplication.ui.activity.login.LoginActivity;

/**
 * Reacts to the server's result codes that concern the whole app.
 */
public class ServiceRequestUtil {

    /**
     * A token error ends the session: the token is dropped and the login screen opens.
     */
    public static void checkCodeWhenTokenError(String code) {
        // Compared as text because callers pass the code as a string. Any other code, or null,
        // returns at once.
        if (!String.valueOf(URLCODE.CODE_TOKEN_ERROR).equals(code)) {
            return;
        }
        // Cleared before the login screen opens; post() sends no token header while it is empty.
        ECGApplication.setUsertoken("");
        Context context = ECGApplication.getECGApplicationContext();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK is needed to start an activity from the application context. CLEAR_TASK drops
        // the screens below, so back does not return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}

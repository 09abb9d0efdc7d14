// Stand-in for the Weibo SDK 4.x (not served by any registry here): signs in the local Weibo
// account of this device instead of going through the Weibo app or the network.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Answers each authorize call on the device itself, not through the Weibo app or web page as the
 * real SDK does. It posts onSuccess with random tokens to the main thread, or onFailure when WbSdk
 * holds no AuthInfo.
 */
public class SsoHandler {
    private static final String PREFS = "weibo_standin";

    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private WbAuthListener pending;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        signIn(listener);
    }

    public void authorizeClientSso(WbAuthListener listener) {
        signIn(listener);
    }

    public void authorizeWeb(WbAuthListener listener) {
        signIn(listener);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        final WbAuthListener listener = pending;
        if (listener == null) {
            return;
        }
        if (data == null) {
            if (resultCode == Activity.RESULT_CANCELED) {
                pending = null;
                listener.cancel();
            }
            return;
        }
        Bundle extras = data.getExtras();
        if (extras != null) {
            pending = null;
            listener.onSuccess(Oauth2AccessToken.parseAccessToken(extras));
        }
    }

    private void signIn(final WbAuthListener listener) {
        pending = listener;
        if (WbSdk.getAuthInfo() == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    pending = null;
                    listener.onFailure(new WbConnectErrorMessage("-1", "WbSdk not installed"));
                }
            });
            return;
        }
        SecureRandom random = new SecureRandom();
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        // The uid is made once and kept in private preferences, so later sign-ins reuse the same
        // ten-digit uid.
        if (uid == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(1 + random.nextInt(9));
            for (int i = 1; i < 10; i++) {
                sb.append(random.nextInt(10));
            }
            uid = sb.toString();
            prefs.edit().putString("uid", uid).apply();
        }
        final Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        bundle.putString("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        bundle.putString("expires_in", "157679999");
        bundle.putString("phone_num", "");
        main.post(new Runnable() {
            @Override
            public void run() {
                // A sign-in that was already answered (cancelled) is not answered again.
                if (pending != listener) {
                    return;
                }
                pending = null;
                listener.onSuccess(Oauth2AccessToken.parseAccessToken(bundle));
            }
        });
    }
}

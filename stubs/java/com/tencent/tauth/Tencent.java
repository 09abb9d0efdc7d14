// Stand-in for the QQ open SDK (not served by any registry here): signs in the local account of
// this device instead of going through the QQ app or the network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.UUID;

public class Tencent {
    private static final String PREFS = "qq_standin";
    private static final String EXPIRES_IN = "7776000";

    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context ctx) {
        return new Tencent(appId, ctx);
    }

    /**
     * Unlike the QQ SDK, this stub ignores the scope and opens neither the QQ app nor an
     * authorization page. The listener gets an openid kept in shared preferences and reused on
     * later calls, plus a new random access token.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final long start = SystemClock.elapsedRealtime();
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(token.getAppId())) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(-6, "appid is empty", null));
                }
            });
            return 0;
        }
        Context c = context != null ? context : activity;
        SharedPreferences prefs = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String openId = prefs.getString("openid", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString();
            prefs.edit().putString("openid", openId).apply();
        }
        final String finalOpenId = openId;
        final String accessToken = UUID.randomUUID().toString();
        main.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    long cost = SystemClock.elapsedRealtime() - start;
                    json.put("ret", 0);
                    json.put("openid", finalOpenId);
                    json.put("access_token", accessToken);
                    json.put("expires_in", EXPIRES_IN);
                    json.put("pay_token", randomHex(16));
                    json.put("pf", "desktop_m_qq-10000144-android-2002-");
                    json.put("pfkey", randomHex(16));
                    json.put("msg", "");
                    json.put("login_cost", cost);
                    json.put("query_authority_cost", cost);
                    json.put("authority_cost", 0);
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                    return;
                }
                listener.onComplete(json);
            }
        });
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
                                               IUiListener listener) {
        if (data == null) {
            return false;
        }
        String response = data.getStringExtra("key_response");
        if (response != null) {
            try {
                listener.onComplete(new JSONObject(response));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "json error", response));
            }
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        return false;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        token.setAccessToken(accessToken);
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresInSeconds);
        } catch (NumberFormatException | NullPointerException ignored) {
        }
        token.setExpiresIn(System.currentTimeMillis() + seconds * 1000L);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token.getAccessToken())
                && !TextUtils.isEmpty(token.getOpenId())
                && token.getExpiresIn() > System.currentTimeMillis();
    }

    public void logout(Context ctx) {
        token.setAccessToken(null);
        token.setOpenId(null);
        token.setExpiresIn(0);
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }
}

// Stand-in for the QQ open SDK (not served by any registry here): returns the profile of the
// local account signed in by Tencent.login.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final Context context;
    private final QQToken token;

    public UserInfo(Context ctx, QQToken token) {
        this.context = ctx;
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        final String openId = token == null ? null : token.getOpenId();
        if (token == null || TextUtils.isEmpty(token.getAccessToken()) || TextUtils.isEmpty(openId)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(100030, "not logged in", null));
                }
            });
            return;
        }
        // Unlike the QQ SDK, which fetches the profile from the QQ servers, this stub builds it on
        // the device: the nickname comes from shared preferences or from the openid's first six
        // characters, and gender and picture URLs are empty.
        String nickname = null;
        if (context != null) {
            nickname = context.getSharedPreferences("qq_standin", Context.MODE_PRIVATE)
                    .getString("nickname", null);
        }
        if (TextUtils.isEmpty(nickname)) {
            nickname = "QQ user " + openId.substring(0, Math.min(6, openId.length()));
        }
        final String name = nickname;
        main.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("ret", 0);
                    json.put("msg", "");
                    json.put("nickname", name);
                    json.put("gender", "");
                    json.put("figureurl", "");
                    json.put("figureurl_qq_1", "");
                    json.put("figureurl_qq_2", "");
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                    return;
                }
                listener.onComplete(json);
            }
        });
    }
}

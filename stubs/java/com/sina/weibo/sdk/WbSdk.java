// Stand-in for the Weibo SDK 4.x (not served by any registry here): remembers the app's AuthInfo.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static volatile AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    // Public only because SsoHandler (another package) checks it.
    public static AuthInfo getAuthInfo() {
        return authInfo;
    }
}

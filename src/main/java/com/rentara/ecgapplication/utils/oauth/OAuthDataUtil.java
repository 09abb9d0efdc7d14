/*
 * Persists the last successful authorization as a provider type plus its JSON text in a preference
 * store named AUTH_DATA_SP. The provider handlers' refreshToken and getUserInfo read it back from
 * there later. One shared instance is created on first use.
 */
package com.rentara.ecgapplication.utils.oauth;

import android.content.Context;

import com.rentara.ecgapplication.HttpService.Utils.DownDataUtil;
import com.rentara.ecgapplication.utils.SPUtils;
import com.rentara.ecgapplication.utils.oauth.OAuthConstant.OAuthSP;

public class OAuthDataUtil {

    private static OAuthDataUtil authDataUtil;
    private SPUtils authDataSpUtils = null;

    public OAuthDataUtil(Context context) {
        this.authDataSpUtils = new SPUtils("AUTH_DATA_SP", context);
    }

    public static OAuthDataUtil getInstance(Context context) {
        if (authDataUtil == null) {
            synchronized (DownDataUtil.class) {
                if (authDataUtil == null) {
                    // Only the first caller's Context is kept; contexts passed on later calls are
                    // ignored.
                    authDataUtil = new OAuthDataUtil(context);
                }
            }
        }
        return authDataUtil;
    }

    public int getAuthType() {
        return authDataSpUtils.getInt(OAuthSP.AUTH_TYPE);
    }

    public String getAuthData() {
        return authDataSpUtils.getString(OAuthSP.AUTH_DATA);
    }

    public void saveAuthData(int authType, String authData) {
        authDataSpUtils.putInt(OAuthSP.AUTH_TYPE, authType);
        authDataSpUtils.putString(OAuthSP.AUTH_DATA, authData);
    }

    public void clearAuthData() {
        // Clears the whole store, type and data together.
        authDataSpUtils.clear();
    }
}

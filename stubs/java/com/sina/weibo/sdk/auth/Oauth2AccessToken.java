// Stand-in for the Weibo SDK 4.x (not served by any registry here): an OAuth2 access token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Token fields default to empty strings. parseAccessToken turns expires_in seconds into an
 * absolute expiry: "3600" gives now plus 3,600,000 ms. A missing or non-numeric expires_in leaves
 * the expiry at 0, which isSessionValid treats as expired.
 */
public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private String phoneNum = "";
    private long expiresTime; // absolute, epoch ms
    private Bundle bundle = new Bundle();

    public Oauth2AccessToken() {
    }

    public static Oauth2AccessToken parseAccessToken(Bundle b) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        if (b == null) {
            return t;
        }
        t.setBundle(b);
        t.setUid(b.getString("uid"));
        t.setToken(b.getString("access_token"));
        t.setRefreshToken(b.getString("refresh_token"));
        t.setPhoneNum(b.getString("phone_num"));
        String expiresIn = b.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                t.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
            } catch (NumberFormatException ignored) {
            }
        }
        return t;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }
}

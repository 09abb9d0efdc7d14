/*
 * Holds an authorization type code and its data string as a plain mutable pair with getters and
 * setters.
 */
package com.rentara.ecgapplication.utils.oauth;

public class OAuthTokenBean {

    private int authType;
    private String data;

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

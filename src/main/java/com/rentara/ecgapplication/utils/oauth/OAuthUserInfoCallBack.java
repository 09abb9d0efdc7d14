/*
 * Receives the result of a user-info request: a JSON profile through onComplete, or an error code
 * through onError.
 */
package com.rentara.ecgapplication.utils.oauth;

import org.json.JSONObject;

public interface OAuthUserInfoCallBack {

    /**
     * 获取用户信息
     *
     * @param resultCode
     * @param data 用户信息
     */
    void onComplete(int authType, int resultCode, JSONObject data);

    void onError(int authType, int resultCode, Throwable t);
}

/*
 * Receives the stages of an authorize or refresh request: onStart from OAuthApi, then a result
 * from the provider handler through onComplete, onError or onCancel.
 */
package com.rentara.ecgapplication.utils.oauth;

import org.json.JSONObject;

public interface OAuthCallBack {

    void onStart(int authType);

    /**
     * @param resultCode
     * @param data       返回授权数据OpenId, access_token，refresh_token，expires_in(access_token的有效期，秒为单位)
     */
    void onComplete(int authType, int resultCode, JSONObject data);

    void onError(int authType, int resultCode, Throwable t);

    void onCancel(int authType, int resultCode);
}

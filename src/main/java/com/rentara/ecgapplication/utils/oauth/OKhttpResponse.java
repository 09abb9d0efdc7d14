package com.rentara.ecgapplication.utils.oauth;

/**
 * 功能:  使用 OkHttpClient 请求回调
 */
public interface OKhttpResponse {

    /**
     * 返回请求结果
     *
     * @param resultCode
     * @param data
     */
    void onResponse(int requestType, int resultCode, Object data);

}

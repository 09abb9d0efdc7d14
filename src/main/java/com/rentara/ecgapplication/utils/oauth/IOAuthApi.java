package com.rentara.ecgapplication.utils.oauth;

import android.app.Activity;
import android.content.Intent;

/**
 * Contract for one third-party login provider; each implementation keeps a single instance that is
 * rebound to the calling Activity by initAuthOfContext before any other call.
 */
public interface IOAuthApi {

    /**
     * 初始化或者创建 API
     */
    void initAuthOfContext(Activity context);

    /**
     * 处理界面回调结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 请求授权
     *
     * @param callBack
     */
    void authorize(OAuthCallBack callBack);

    /**
     * 刷新 Toke 权限
     *
     * @param callBack
     */
    void refreshToken(OAuthCallBack callBack);

    /**
     * 获取第三方账号用户信息
     *
     * @param callBack
     */
    void getUserInfo(OAuthUserInfoCallBack callBack);

    /**
     * 退出授权
     */
    void logout();
}

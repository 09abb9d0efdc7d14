/*
 * Routes each OAuth request to the QQ, Weibo or WeChat handler that matches an integer type code.
 * Every public entry point looks the handler up through getAuthApi, which fetches that provider's
 * singleton, binds it to the calling Activity and then forwards the call. The type from the last
 * doOauthVerify, refreshToken or getUserInfo call is kept in authType, so onActivityResult must
 * come after one of them to reach the right handler. Before any such call authType is 0, which
 * matches no case, so the result is dropped.
 */
package com.rentara.ecgapplication.utils.oauth;

import android.app.Activity;
import android.content.Intent;

import com.rentara.ecgapplication.utils.oauth.OAuthConstant.OAuthResultCode;
import com.rentara.ecgapplication.utils.oauth.OAuthConstant.OAuthType;

public class OAuthApi {

    private static OAuthApi authApi;
    private int authType;  //授权类型：微信 31000，QQ  32000，微博 33000

    public static OAuthApi getInstance() {
        if (authApi == null) {
            synchronized (OAuthApi.class) {
                if (authApi == null) {
                    authApi = new OAuthApi();
                }
            }
        }
        return authApi;
    }

    /**
     * 开始请求授权
     *
     * @param type 授权类型：微信 31000，QQ  32000，微博 33000
     */
    public synchronized void doOauthVerify(Activity context, int type, OAuthCallBack callBack) {
        // Remembered so that a later onActivityResult from the provider's screen goes to this same
        // handler.
        this.authType = type;
        IOAuthApi authApi = getAuthApi(context, type);
        authApi.authorize(callBack);
        // Unlike refreshToken, onStart is sent only after authorize has been issued.
        callBack.onStart(type);
    }

    /**
     * 获取授权信息，目前总是返回空字符串
     */
    public String getRentaraReq(Activity context, int type) {
        return "";
    }

    /**
     * 刷新授权-请求 code
     *
     * @param type
     * @param callBack
     */
    public synchronized void refreshToken(Activity context, int type, OAuthCallBack callBack) {
        this.authType = type;
        // For an unknown type getAuthApi returns null and the refresh throws
        // NullPointerException. onStart comes first, as a provider may answer at once.
        IOAuthApi authApi = getAuthApi(context, type);
        callBack.onStart(type);
        authApi.refreshToken(callBack);
    }

    /**
     * 获取用户信息
     *
     * @param context
     * @param type
     * @param callBack
     */
    public synchronized void getUserInfo(Activity context, int type, OAuthUserInfoCallBack callBack) {
        this.authType = type;
        IOAuthApi authApi = getAuthApi(context, type);
        // No onStart is sent here, because OAuthUserInfoCallBack has no such method.
        authApi.getUserInfo(callBack);
    }

    /**
     * 是否已经存在授权，目前总是返回失败
     *
     * @return
     */
    public int isHasSaveToken(Activity context, int type) {
        return OAuthResultCode.Code_Fail;
    }

    /**
     * 处理第三方界面回调
     *
     * @param context
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public synchronized void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        // Uses the stored authType rather than a parameter, because the Activity result carries no
        // provider type.
        IOAuthApi authApi = getAuthApi(context, authType);
        if (authApi == null)
            return;
        authApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns null for any type other than the three OAuthType codes, for example the default 0.
     */
    private IOAuthApi getAuthApi(Activity context, int type) {
        IOAuthApi api = null;
        switch (type) {
            case OAuthType.WEIXIN:
                api = getWeixinApi(context);
                break;
            case OAuthType.QQ:
                api = getQQApi(context);
                break;
            case OAuthType.SINA:
                api = getSinaApi(context);
                break;
        }
        return api;
    }

    /**
     * Each getter binds the singleton to the given Activity on every call. The handler rebuilds
     * its SDK objects only when this Activity differs from the one it already holds.
     */
    private SinaAuthApi getSinaApi(Activity context) {
        SinaAuthApi instance = SinaAuthApi.getInstance();
        instance.initAuthOfContext(context);
        return instance;
    }

    private QQAuthApi getQQApi(Activity context) {
        QQAuthApi instance = QQAuthApi.getInstance();
        instance.initAuthOfContext(context);
        return instance;
    }

    private WeixinAuthApi getWeixinApi(Activity context) {
        WeixinAuthApi instance = WeixinAuthApi.getInstance();
        instance.initAuthOfContext(context);
        return instance;
    }
}

/*
 * Runs WeChat sign-in through the WeChat SDK from one shared instance. initAuthOfContext must come
 * first to build the API object; authorize then sends a userinfo-scope request to the WeChat app,
 * whose answer reaches onResp. On success the code is exchanged over HTTP for a token, which
 * onResponse saves and hands to the sign-in callback; getUserInfo later reads the saved token and
 * openid to fetch the profile. The callbacks are fields, so a newer request replaces the listener
 * of an older one.
 */
package com.rentara.ecgapplication.utils.oauth;

import android.app.Activity;
import android.content.Intent;

import com.rentara.ecgapplication.utils.oauth.OAuthConstant.OAuthResultCode;
import com.rentara.ecgapplication.utils.oauth.OAuthConstant.OAuthSetting.Weixin;
import com.rentara.ecgapplication.utils.oauth.OAuthConstant.OAuthType;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat sign-in: the request goes to the WeChat app, whose answer reaches WXEntryActivity and
 * comes back here through onResp; the code it brings is exchanged for the token and openid.
 */
public class WeixinAuthApi implements IOAuthApi, OKhttpResponse {
    private static final String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
    private static final String USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo";
    private static final int REQUEST_TOKEN = 0;
    private static final int REQUEST_USER_INFO = 1;
    private static WeixinAuthApi INSTANCE = new WeixinAuthApi();

    public static WeixinAuthApi getInstance() {
        return INSTANCE;
    }

    private Activity mContext;
    private IWXAPI api;
    private OAuthCallBack oAuthCallBack;
    private OAuthUserInfoCallBack userInfoCallBack;

    @Override
    public void initAuthOfContext(Activity context) {
        // The API object is rebuilt and registered when none exists or a different activity asks,
        // so it stays bound to the latest caller.
        if (mContext == null || api == null || mContext != context) {
            this.mContext = context;
            api = WXAPIFactory.createWXAPI(context, Weixin.APP_KEY, true);
            api.registerApp(Weixin.APP_KEY);
        }
    }

    public IWXAPI getWXApi() {
        return api;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // WeChat answers through WXEntryActivity, not through an activity result.
    }

    @Override
    public synchronized void authorize(OAuthCallBack callBack) {
        this.oAuthCallBack = callBack;
        // Without the WeChat app no request can be sent, so the failure is reported at once.
        if (!api.isWXAppInstalled()) {
            callBack.onError(OAuthType.WEIXIN, OAuthResultCode.Code_Fail, new Throwable("WeChat is not installed"));
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = String.valueOf(System.currentTimeMillis());
        // A false return means the SDK did not send the request, so the callback hears the failure
        // here instead of through onResp.
        if (!api.sendReq(req)) {
            callBack.onError(OAuthType.WEIXIN, OAuthResultCode.Code_Fail, new Throwable("WeChat refused the request"));
        }
    }

    /**
     * The WeChat app's answer, handed on by WXEntryActivity.
     */
    public void onResp(BaseResp resp) {
        // Answers that arrive with no sign-in callback set are dropped.
        if (oAuthCallBack == null) {
            return;
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // A successful answer that is not a SendAuth.Resp leaves the code null, and the
                // token request then carries code=null.
                String code = resp instanceof SendAuth.Resp ? ((SendAuth.Resp) resp).code : null;
                try {
                    SinaRequestApi.getInstance().run(REQUEST_TOKEN, ACCESS_TOKEN_URL + "?appid=" + Weixin.APP_KEY
                            + "&secret=" + Weixin.APP_SECRET + "&code=" + code + "&grant_type=authorization_code", this);
                } catch (Exception e) {
                    oAuthCallBack.onError(OAuthType.WEIXIN, OAuthResultCode.Code_Fail, e);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // A user cancel goes to onCancel with the success code, not to onError.
                oAuthCallBack.onCancel(OAuthType.WEIXIN, OAuthResultCode.Code_Success);
                break;
            default:
                // Other errors pass on the SDK's own error code and message.
                oAuthCallBack.onError(OAuthType.WEIXIN, resp.errCode, new Throwable(resp.errStr));
                break;
        }
    }

    @Override
    public void refreshToken(OAuthCallBack callBack) {
        // As for QQ and Weibo: the JSON saved by the last successful sign-in is replayed.
        this.oAuthCallBack = callBack;
        try {
            // Reads the JSON that onResponse saved after a token exchange; a value that is not a
            // JSON object makes the parse throw, which reaches onError.
            String authData = OAuthDataUtil.getInstance(mContext).getAuthData();
            callBack.onComplete(OAuthType.WEIXIN, OAuthResultCode.Code_Success, new JSONObject(authData));
        } catch (Exception e) {
            callBack.onError(OAuthType.WEIXIN, OAuthResultCode.Code_Fail, e);
        }
    }

    @Override
    public void getUserInfo(OAuthUserInfoCallBack callBack) {
        this.userInfoCallBack = callBack;
        try {
            JSONObject authData = new JSONObject(OAuthDataUtil.getInstance(mContext).getAuthData());
            // Token and openid come from the saved sign-in JSON; a missing field becomes an empty
            // string through optString.
            SinaRequestApi.getInstance().run(REQUEST_USER_INFO, USER_INFO_URL + "?access_token="
                    + authData.optString("access_token") + "&openid=" + authData.optString("openid"), this);
        } catch (Exception e) {
            callBack.onError(OAuthType.WEIXIN, OAuthResultCode.Code_Fail, e);
        }
    }

    @Override
    public void logout() {
        OAuthDataUtil.getInstance(mContext).clearAuthData();
    }

    @Override
    public void onResponse(int requestType, int resultCode, Object data) {
        // WeChat answers errors with an "errcode" field in a successful HTTP reply.
        boolean ok = resultCode == OAuthResultCode.Code_Success && !((JSONObject) data).has("errcode");
        // Replies are routed by the request type given to run: the token reply ends sign-in, any
        // other goes to the user-info callback.
        if (requestType == REQUEST_TOKEN) {
            if (ok) {
                // Saving before the callback lets refreshToken and getUserInfo find this token
                // afterwards.
                OAuthDataUtil.getInstance(mContext).saveAuthData(OAuthType.WEIXIN, data.toString());
                oAuthCallBack.onComplete(OAuthType.WEIXIN, OAuthResultCode.Code_Success, (JSONObject) data);
            } else {
                // No cause is passed, so a failed exchange reaches callers with a null throwable.
                oAuthCallBack.onError(OAuthType.WEIXIN, OAuthResultCode.Code_Fail, null);
            }
        } else if (userInfoCallBack != null) {
            if (ok) {
                userInfoCallBack.onComplete(OAuthType.WEIXIN, OAuthResultCode.Code_Success, (JSONObject) data);
            } else {
                userInfoCallBack.onError(OAuthType.WEIXIN, OAuthResultCode.Code_Fail, null);
            }
        }
    }
}

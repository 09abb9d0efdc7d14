/*
 * Drives Weibo login through the Weibo SDK and fetches the user profile over HTTP through
 * SinaRequestApi. initAuthOfContext must run first: it builds the AuthInfo, installs the SDK and
 * creates the SsoHandler that authorize and onActivityResult use. Login results reach
 * AuthListener, which keeps the token with AccessTokenKeeper, saves it as JSON through
 * OAuthDataUtil and notifies the stored OAuthCallBack. getUserInfo reads that saved JSON and
 * issues an asynchronous request; the reply comes back through onResponse, which picks the
 * callback by request type. refreshToken replays the saved JSON without a network call.
 */
package com.rentara.ecgapplication.utils.oauth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.rentara.ecgapplication.utils.oauth.OAuthConstant.OAuthResultCode;
import com.rentara.ecgapplication.utils.oauth.OAuthConstant.OAuthSetting.Sina;
import com.rentara.ecgapplication.utils.oauth.OAuthConstant.OAuthType;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaAuthApi implements IOAuthApi, OKhttpResponse {

    /**
     * Eager singleton; OAuthApi binds it to each calling Activity.
     */
    private static SinaAuthApi INSTANCE = new SinaAuthApi();
    private final OkHttpClient client = new OkHttpClient();

    public static SinaAuthApi getInstance() {
        return INSTANCE;
    }

    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;
    private Activity mContext;   //当前发起授权的 Activity
    private AuthListener authListener = new AuthListener();
    private Oauth2AccessToken mAccessToken;
    /**
     * Both callbacks live in fields because SDK and HTTP replies arrive later, in AuthListener and
     * onResponse. Each new call replaces the callback stored before it.
     */
    private OAuthCallBack oAuthCallBack;  //授权回调
    private OAuthUserInfoCallBack userInfoCallBack;  //用户信息回调

    @Override
    public void initAuthOfContext(Activity context) {
        // Rebuilds the SDK objects on first use or when another Activity calls; the same Activity
        // keeps its existing SsoHandler.
        if (mContext == null || mAuthInfo == null || mContext != context) {
            this.mContext = context;
            mAuthInfo = new AuthInfo(context, Sina.APP_KEY, Sina.REDIRECT_URL, Sina.SCOPE);
            WbSdk.install(context, mAuthInfo);
            mSsoHandler = new SsoHandler(context);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (mSsoHandler != null) {
            // Every request code is forwarded to SsoHandler; no filtering happens here.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 仅通过客户端 SSO 授权
     */
    public void authorizeClientSso() {
        // Does not set oAuthCallBack, so the result goes to whichever callback the last authorize
        // or refreshToken stored.
        mSsoHandler.authorizeClientSso(authListener);
    }

    /**
     * 仅通过网页授权
     */
    public void authorizeWeb() {
        mSsoHandler.authorizeWeb(authListener);
    }

    @Override
    public synchronized void authorize(OAuthCallBack callBack) {
        // Stored before login starts so that AuthListener can report to it.
        this.oAuthCallBack = callBack;
        mSsoHandler.authorize(authListener);
    }

    @Override
    public void refreshToken(OAuthCallBack callBack) {
        this.oAuthCallBack = callBack;
        try {
            // No request is made. The last saved login JSON is returned as-is with Code_Success,
            // and a missing or malformed entry gives Code_Fail.
            String authData = OAuthDataUtil.getInstance(mContext).getAuthData();
            if (callBack != null)
                callBack.onComplete(OAuthType.SINA, OAuthResultCode.Code_Success, new JSONObject(authData));
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null)
                callBack.onError(OAuthType.SINA, OAuthResultCode.Code_Fail, null);
        }

    }

    @Override
    public void getUserInfo(OAuthUserInfoCallBack callBack) {
        this.userInfoCallBack = callBack;
        try {
            // An exception from reading or parsing the saved data is reported at once with
            // Code_Fail. Otherwise the answer arrives later in onResponse, on the OkHttp callback
            // thread.
            String authData = OAuthDataUtil.getInstance(mContext).getAuthData();
            // Request type 3 is the value that the literal case in onResponse matches.
            SinaRequestApi.getInstance().getUserInfo(3, authData, this);
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null)
                callBack.onError(OAuthType.SINA, OAuthResultCode.Code_Fail, null);
        }
    }

    @Override
    public void logout() {
        // Only the SDK's kept token is cleared. The data in OAuthDataUtil stays, so refreshToken
        // still returns the old login.
        AccessTokenKeeper.clear(mContext.getApplicationContext());
        mAccessToken = new Oauth2AccessToken();
    }

    /**
     * 微博认证授权回调类。
     */
    class AuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // Assigned first because tokenToJSONObject reads mAccessToken, not its argument.
            mAccessToken = token;
            if (mAccessToken == null) {
                oAuthCallBack.onError(OAuthType.SINA, OAuthResultCode.Code_Fail, null);
                return;
            }
            if (mAccessToken.isSessionValid()) {
                JSONObject jsonObject = tokenToJSONObject(token);
                // The token is written to both AccessTokenKeeper and OAuthDataUtil; the callback
                // receives a second JSON object built the same way.
                AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
                OAuthDataUtil.getInstance(mContext).saveAuthData(OAuthType.SINA, jsonObject.toString());
                if (oAuthCallBack != null) {
                    oAuthCallBack.onComplete(OAuthType.SINA, OAuthResultCode.Code_Success, tokenToJSONObject(token));
                }
            } else {
                // 当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确
                String code = token.getBundle().getString("code");
                // Code_Fail when the bundle has no code.
                int resultCode = OAuthResultCode.Code_Fail;
                if (!TextUtils.isEmpty(code)) {
                    // A numeric code such as "40" becomes resultCode 40; a non-numeric code throws
                    // NumberFormatException out of this listener.
                    resultCode = Integer.parseInt(code);
                }
                if (oAuthCallBack != null)
                    oAuthCallBack.onError(OAuthType.SINA, resultCode, null);
            }
        }

        @Override
        public void cancel() {
            if (oAuthCallBack != null) {
                // A cancel reports Code_Success (0), as in QQAuthApi.
                oAuthCallBack.onCancel(OAuthType.SINA, OAuthResultCode.Code_Success);
            }
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            if (oAuthCallBack != null) {
                // The SDK's error code string is parsed to an int; a non-numeric code throws
                // NumberFormatException.
                oAuthCallBack.onError(OAuthType.SINA, Integer.parseInt(errorMessage.getErrorCode()), null);
            }
        }
    }

    /**
     * 请求回调
     *
     * @param requestType 0：刷新 token，3：获取用户信息
     * @param resultCode
     * @param data
     */
    @Override
    public void onResponse(int requestType, int resultCode, Object data) {
        // Runs on the OkHttp callback thread, so both callbacks are called off the main thread.
        // Request types other than 0 and 3 are ignored.
        switch (requestType) {
            // resultCode is the OAuthResultCode that SinaRequestApi.run passes.
            case RequestSinaType.Auth_Refresh_token:
                // Code_Fail and Code_Resolve_Error from SinaRequestApi both collapse to Code_Fail
                // with no Throwable.
                if (resultCode == OAuthResultCode.Code_Success) {
                    JSONObject object = (JSONObject) data;
                    oAuthCallBack.onComplete(OAuthType.SINA, OAuthResultCode.Code_Success, object);
                } else {
                    oAuthCallBack.onError(OAuthType.SINA, OAuthResultCode.Code_Fail, null);
                }
                break;
            // Matches the type 3 that getUserInfo passes to SinaRequestApi.
            case 3:
                if (resultCode == OAuthResultCode.Code_Success) {
                    JSONObject object = (JSONObject) data;
                    userInfoCallBack.onComplete(OAuthType.SINA, OAuthResultCode.Code_Success, object);
                } else {
                    userInfoCallBack.onError(OAuthType.SINA, OAuthResultCode.Code_Fail, null);
                }
                break;
        }
    }

    private JSONObject tokenToJSONObject(Oauth2AccessToken token) {
        // Returns null for a null token. If a put fails, the keys written so far are kept and the
        // object is still returned.
        JSONObject object = null;
        if (token != null) {
            object = new JSONObject();
            // 返回注册的手机号，如果高级权限申请通过，返回授权用户的手机号，默认为空
            String phone_num = mAccessToken.getPhoneNum();
            // 用户UID
            String uid = mAccessToken.getUid();
            // 用户刷新 Token
            String refresh_token = mAccessToken.getRefreshToken();
            // 获取 Token 的方法
            String access_token = mAccessToken.getToken();
            // 获取 Token 的过期时间，单位毫秒
            long expiresTime = mAccessToken.getExpiresTime();
            try {
                // uid, access_token and refresh_token are the keys that SinaRequestApi reads back
                // from the saved JSON.
                object.put("uid", uid);
                object.put("access_token", access_token);
                object.put("expires_in", expiresTime);
                object.put("refresh_token", refresh_token);
                object.put("phone_num", phone_num);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }


    private void updateToken(boolean hasExisted) {
        // Formats the expiry time as yyyy/MM/dd HH:mm:ss in the default time zone; mAccessToken
        // must already be set.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String date = format.format(new Date(mAccessToken.getExpiresTime()));
        String token = mAccessToken.getToken();
    }


    /**
     * Auth_Refresh_token (0) is the type that onResponse routes to oAuthCallBack.
     */
    public interface RequestSinaType {
        //刷新 token
        int Auth_Refresh_token = 0;
        //获取用户信息
        int Auth_User_Info = 1;
    }


}

/*
 * Drives QQ login through the Tencent SDK and reports results through OAuthCallBack and
 * OAuthUserInfoCallBack. initAuthOfContext must run first, to bind an Activity and create the
 * Tencent instance that authorize, getUserInfo and logout use. authorize stores the caller's
 * callback and starts login. The SDK answers later through onActivityResult, which hands the data
 * to the shared BaseUiListener. That listener saves the login JSON through OAuthDataUtil, loads
 * the token into Tencent and notifies the stored callback. refreshToken makes no network call: it
 * replays the saved JSON.
 */
package com.rentara.ecgapplication.utils.oauth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.rentara.ecgapplication.utils.oauth.OAuthConstant.OAuthResultCode;
import com.rentara.ecgapplication.utils.oauth.OAuthConstant.OAuthSetting;
import com.rentara.ecgapplication.utils.oauth.OAuthConstant.OAuthType;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1:实现 IOAth-API ,授权接口
 * 2:此类做为一个授权者 抽象 他都集成接口的方法
 * 3:初始化第三方授权必要参数,与调用请求获取用户信息、授权token 等方法
 */
public class QQAuthApi implements IOAuthApi {
    /**
     * Created eagerly; OAuthApi reaches it through getInstance and binds it to each calling
     * Activity.
     */
    private static QQAuthApi INSTANCE = new QQAuthApi();

    public static QQAuthApi getInstance() {
        return INSTANCE;
    }

    private Activity mContext;   //当前发起授权的 Activity
    private Tencent mTencent;     //qq Api
    private UserInfo mInfo;
    /**
     * One listener serves every login and reads oAuthCallBack at the moment the SDK answers, so a
     * newer authorize call redirects a result that is still pending.
     */
    private BaseUiListener listener = new BaseUiListener();
    private OAuthCallBack oAuthCallBack;  //授权回调


    @Override
    public void initAuthOfContext(Activity context) {
        // Rebuilt on first use or when a different Activity calls; the same Activity reuses the
        // existing Tencent object.
        if (mContext == null || mTencent == null || mContext != context) {
            this.mContext = context;
            //第三方应用APPID，用于第三方应用时的平台鉴权和统计
            this.mTencent = Tencent.createInstance(OAuthSetting.QQ.APP_KEY, context.getApplicationContext());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 登录与 AppBar 请求码
        if (requestCode == 11101 ||
                requestCode == 10102) {
            // Other request codes are ignored, so results meant for other screens never reach the
            // login listener.
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    @Override
    public synchronized void authorize(OAuthCallBack callBack) {
        // Set before login starts because BaseUiListener reports to this field, not to a
        // parameter.
        this.oAuthCallBack = callBack;
        mTencent.login(mContext, "all", listener);
    }

    @Override
    public void refreshToken(OAuthCallBack callBack) {
        this.oAuthCallBack = callBack;
        if (callBack != null) {
            try {
                // Replays the JSON that doComplete saved. If nothing valid is stored, new
                // JSONObject throws and the catch reports Code_Fail with a null Throwable.
                String authData = OAuthDataUtil.getInstance(mContext).getAuthData();
                callBack.onComplete(OAuthType.QQ, OAuthResultCode.Code_Success, new JSONObject(authData));
            } catch (Exception e) {
                e.printStackTrace();
                callBack.onError(OAuthType.QQ, OAuthResultCode.Code_Fail, null);
            }
        }
    }

    @Override
    public void getUserInfo(OAuthUserInfoCallBack callBack) {
        // Without an earlier initAuthOfContext there is no Tencent object, and the callback is
        // never called.
        if (mTencent != null) {
            // The request uses whatever token initOpenidAndToken loaded into Tencent after login.
            UserInfo info = new UserInfo(mContext, mTencent.getQQToken());
            info.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    JSONObject response = (JSONObject) o;
                    // A null response or an empty object counts as a parse failure.
                    if (response == null || response.length() == 0) {
                        if (callBack != null)
                            callBack.onComplete(OAuthType.QQ, OAuthResultCode.Code_Resolve_Error, null);
                    } else {
                        if (callBack != null) {
                            callBack.onComplete(OAuthType.QQ, OAuthResultCode.Code_Success, response);
                        }
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    // Errors and cancel go to the user info callback passed in, which has no
                    // onCancel: a cancel is reported as Code_Fail.
                    if (callBack != null)
                        callBack.onError(OAuthType.QQ, uiError.errorCode, new Throwable(uiError.errorMessage));
                }

                @Override
                public void onCancel() {
                    if (callBack != null)
                        callBack.onError(OAuthType.QQ, OAuthResultCode.Code_Fail, null);
                }
            });
        }
    }

    @Override
    public void logout() {
        // Uses mTencent directly, so initAuthOfContext must have run first.
        mTencent.logout(mContext);
    }


    /**
     * 登录时，处理登录的回调
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A null reply and an empty reply both produce Code_Resolve_Error with null data, and
            // nothing is saved.
            if (response == null) {
                if (oAuthCallBack != null)
                    oAuthCallBack.onComplete(OAuthType.QQ, OAuthResultCode.Code_Resolve_Error, null);
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                if (oAuthCallBack != null)
                    oAuthCallBack.onComplete(OAuthType.QQ, OAuthResultCode.Code_Resolve_Error, null);
                return;
            }
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
            // Saving before the callback means a refreshToken called from inside onComplete
            // already sees this login.
            OAuthDataUtil.getInstance(mContext).saveAuthData(OAuthType.QQ, values.toString());
            initOpenidAndToken(values);
            if (oAuthCallBack != null) {
                oAuthCallBack.onComplete(OAuthType.QQ, OAuthResultCode.Code_Success, values);
            }
        }

        @Override
        public void onError(UiError e) {
            // The SDK error code is passed through unchanged as resultCode, with its message
            // wrapped in a Throwable.
            if (oAuthCallBack != null)
                oAuthCallBack.onError(OAuthType.QQ, e.errorCode, new Throwable(e.errorMessage));
        }

        @Override
        public void onCancel() {
            // A cancel reports Code_Success (0) as its result code, so callers tell a cancel apart
            // by the method called, not by the code.
            if (oAuthCallBack != null)
                oAuthCallBack.onCancel(OAuthType.QQ, OAuthResultCode.Code_Success);
        }

    }

    public void initOpenidAndToken(JSONObject jsonObject) {
        // getString throws when a key is missing. The exception is swallowed, so Tencent keeps any
        // earlier token while the login callback still reports success.
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            // All three values must be non-empty. For example, an empty openid leaves Tencent's
            // token and openid as they were.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    private void updateUserInfo() {
        // Runs only when Tencent holds a valid session, that is after initOpenidAndToken has
        // loaded a token.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {

                }

                @Override
                public void onComplete(final Object response) {
                    initUserInfo(response);
                }

                @Override
                public void onCancel() {

                }
            };
            mInfo = new UserInfo(mContext, mTencent.getQQToken());
            mInfo.getUserInfo(listener);

        }
    }


    /**
     * The cast assumes the SDK delivers a JSONObject; a null response throws at the has call.
     */
    private void initUserInfo(Object response) {
        JSONObject jsonResponse = (JSONObject) response;
        if (jsonResponse.has("nickname")) {
            try {
                String nickname = jsonResponse.getString("nickname");
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        // The presence of figureurl gates the read of figureurl_qq_2. If only figureurl exists,
        // getString throws and the exception is printed.
        if (jsonResponse.has("figureurl")) {
            try {
                String figureurl_qq_2 = jsonResponse.getString("figureurl_qq_2");
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }


}

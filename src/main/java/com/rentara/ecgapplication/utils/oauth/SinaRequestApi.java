/*
 * Builds Weibo HTTP GET requests from the saved login JSON and runs them asynchronously on one
 * shared OkHttpClient. Each outcome goes to an OKhttpResponse tagged with the caller's request
 * type. getRefresh_token and getUserInfo only assemble the URL; run sends it and maps the reply to
 * an OAuthResultCode.
 */
package com.rentara.ecgapplication.utils.oauth;

import android.text.TextUtils;

import com.rentara.ecgapplication.utils.oauth.OAuthConstant.OAuthResultCode;
import com.rentara.ecgapplication.utils.oauth.OAuthConstant.OAuthSetting;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class SinaRequestApi {

    private static SinaRequestApi INSTANCE = new SinaRequestApi();
    private final OkHttpClient client = new OkHttpClient();
    public static SinaRequestApi getInstance() {
        return INSTANCE;
    }


    public void getRefresh_token(int requestType, String authData, OKhttpResponse httpResponse) throws Exception {
        // optString returns an empty string when the key is absent, so the request is still sent.
        // An authData that is not a JSON object throws JSONException to the caller.
        String jsRefresh_token = new JSONObject(authData).optString("refresh_token");
        String url = "https://api.weibo.com/oauth2/access_token?client_id="+OAuthSetting.Sina.APP_KEY+
                "&client_secret="+OAuthSetting.Sina.APP_SECRET+"&grant_type=refresh_token&redirect_uri="+OAuthSetting.Sina.REDIRECT_URL+
                "&refresh_token="+jsRefresh_token;

        run(requestType, url, httpResponse);
    }

    public void getUserInfo(int requestType, String authData, OKhttpResponse httpResponse) throws Exception {
        String jsAccess_token = new JSONObject(authData).optString("access_token");
        // screen_name is not among the keys SinaAuthApi saves, so it is empty unless the stored
        // JSON happens to hold it.
        String jsUid = new JSONObject(authData).optString("uid");
        String jsUserName = new JSONObject(authData).optString("screen_name");

        String url = "https://api.weibo.com/2/users/show.json?access_token="+jsAccess_token+"&uid="+jsUid+
                "&screen_name="+jsUserName;

        run(requestType, url, httpResponse);
    }


    public void run(final int requstType, String url, final OKhttpResponse oKhttpResponse) throws Exception {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // enqueue returns at once; the reply arrives on an OkHttp thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (oKhttpResponse != null) {
                    // A network failure passes Code_Fail with the IOException as data.
                    oKhttpResponse.onResponse(requstType, OAuthResultCode.Code_Fail, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A non-2xx status is reported as Code_Fail with null data before the
                    // IOException is thrown inside the callback.
                    oKhttpResponse.onResponse(requstType, OAuthResultCode.Code_Fail, null);
                    throw new IOException("Unexpected code " + response);
                }

                try {
                    String responseString = response.body().string();
                    // An empty body sends no callback at all, so the caller never hears back.
                    if (response != null && !TextUtils.isEmpty(responseString)) {
                        oKhttpResponse.onResponse(requstType, OAuthResultCode.Code_Success, new JSONObject(responseString));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (response != null) {
                        // A body that is not a JSON object gives Code_Resolve_Error, with the
                        // exception as data.
                        oKhttpResponse.onResponse(requstType, OAuthResultCode.Code_Resolve_Error, e);
                    }
                }

            }
        });
    }

}

/*
 * Calls the server synchronously and runs the two login flows on top of that. post builds the url
 * from the base-url string resource and the action, and serialises the body to JSON with Gson. It
 * adds the stored token as a header, executes the call and parses the answer. Any failure becomes
 * a network-error response, so callers always get an object back. The login methods build their
 * bodies and hand them to login. login runs post on the app's cached executor and applies the
 * result on the UI thread. There it saves the token that later post calls send.
 */
package com.rentara.ecgapplication.HttpService.manager;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.app.URLCODE;
import com.rentara.ecgapplication.bean.http3.responese.HttpBaseResponse;
import com.rentara.ecgapplication.ui.activity.MainActivity;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;
import com.rentara.ecgapplication.ui.rx.RxManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls the cloud server: JSON is posted to "<server_base_url>/api/v2/user/<action>" and the
 * answer is read as an HttpBaseResponse.
 */
public class HttpServiceManager {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static volatile HttpServiceManager instance;
    /**
     * One client serves every call, so connections and threads are shared between requests.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    public static HttpServiceManager getInstance() {
        if (instance == null) {
            synchronized (HttpServiceManager.class) {
                if (instance == null) {
                    instance = new HttpServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Blocking; the body is sent as its JSON. A call that fails or gives no JSON answers
     * CODE_NETWORK_ERROR.
     */
    public HttpBaseResponse post(String action, Object body) {
        String url = ECGApplication.getECGApplicationContext().getString(R.string.server_base_url)
                + "/api/v2/user/" + action;
        Request.Builder request = new Request.Builder().url(url).post(RequestBody.create(JSON, gson.toJson(body)));
        String token = ECGApplication.getUsertoken();
        // A null or empty token sends no header at all, as happens before the first login.
        if (token != null && !token.isEmpty()) {
            request.header("token", token);
        }
        // execute blocks the calling thread until the answer arrives. The try-with-resources
        // closes the response, whether parsing succeeds or throws.
        try (Response response = client.newCall(request.build()).execute()) {
            HttpBaseResponse result = gson.fromJson(response.body().string(), HttpBaseResponse.class);
            // Gson answers null for an empty body, and that case falls through to the
            // network-error result.
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            // The exception includes connection failures, a missing body and JSON that does not
            // fit HttpBaseResponse.
            e.printStackTrace();
        }
        return new HttpBaseResponse(URLCODE.CODE_NETWORK_ERROR, URLCODE.getMsg(URLCODE.CODE_NETWORK_ERROR));
    }

    public void requestLogin(RxManager rxManager, BaseCompatActivity activity, String phone, String pwd) {
        Map<String, Object> body = new HashMap<>();
        body.put("mobile", phone);
        body.put("password", pwd);
        login(activity, "login", body, phone, pwd);
    }

    public void oauthLogin(RxManager rxManager, BaseCompatActivity activity, String authType, String openId, String rawJson) {
        Map<String, Object> body = new HashMap<>();
        body.put("authtype", authType);
        body.put("openid", openId);
        // rawJson is put in as a string value, so it is posted as quoted text inside the JSON
        // body, not as a nested object.
        body.put("data", rawJson);
        // The null phone and password skip saving credentials after an OAuth login.
        login(activity, "oauth_login", body, null, null);
    }

    /**
     * On success keeps the token and user id (and, for a password login, the account and
     * password that the login screen fills in next time), then opens the main screen.
     */
    private void login(final BaseCompatActivity activity, final String action, final Map<String, Object> body,
                       final String phone, final String pwd) {
        // post blocks, so the call must leave the UI thread.
        ECGApplication.mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                final HttpBaseResponse response = post(action, body);
                // Toasts and activity changes must happen on the UI thread, so the result is
                // handled there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.getResultcode() != URLCODE.CODE_SUCCESS) {
                            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The data must be a JSON object holding "token" and "userid".
                        JsonObject data = gson.toJsonTree(response.getData()).getAsJsonObject();
                        // The token saved here is the one post sends as the "token" header from
                        // now on.
                        ECGApplication.setUsertoken(data.get("token").getAsString());
                        ECGApplication.setUserid(data.get("userid").getAsString());
                        if (phone != null) {
                            ECGApplication.getSpUtils().putString("mobile", phone);
                            ECGApplication.getSpUtils().putString("pasword_edit", pwd);
                        }
                        activity.startActivity(new Intent(activity, MainActivity.class));
                        // The login activity is finished, so going back from the main screen does
                        // not return to it.
                        activity.finish();
                    }
                });
            }
        });
    }
}

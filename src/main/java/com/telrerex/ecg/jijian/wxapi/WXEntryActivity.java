package com.telrerex.ecg.jijian.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rentara.ecgapplication.utils.oauth.WeixinAuthApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen that the WeChat app opens with its answer; the answer goes on to WeixinAuthApi.
 * It stays open: the login screen closes it when the sign-in ends.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * The screen does not call finish on its own answer; it stays open until the login screen
     * closes it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent on the newest answer rather than the one that first created this screen.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IWXAPI api = WeixinAuthApi.getInstance().getWXApi();
        // Nothing else will close the screen when there is no API yet or the SDK does not take the
        // intent, so it finishes itself here.
        if (api == null || !api.handleIntent(intent, this)) {
            finish();
        }
    }

    /**
     * Requests that WeChat sends on its own are not acted on.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WeixinAuthApi.getInstance().onResp(resp);
    }
}

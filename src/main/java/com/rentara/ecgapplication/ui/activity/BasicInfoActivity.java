/*
 * Reads a name and a gender from the form, rejects an empty name, and posts "add_ss_profile" with
 * an "ssinfo" object on the cached executor. On success it stores the returned profile locally
 * under its ssid and the app user id, refreshes SsUtil's profiles, and finishes with result 2 and
 * an intent whose action is the new ssid. On failure it shows the server's message in a toast on
 * the main thread.
 */
package com.rentara.ecgapplication.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.rentara.ecgapplication.HttpService.manager.HttpServiceManager;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.app.URLCODE;
import com.rentara.ecgapplication.bean.http3.responese.HttpBaseResponse;
import com.rentara.ecgapplication.data.greendb3.SSProfile;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;
import com.rentara.ecgapplication.utils.GsonUtil;
import com.rentara.ecgapplication.utils.SsUtil;

/**
 * Creates a health profile on the server and here; answers result 2 with the new ssid as the
 * intent's action.
 */
public class BasicInfoActivity extends BaseCompatActivity {
    public static final int RESULT_CREATED = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_basic_info;
    }

    @Override
    protected void initView() {
        findViewById(R.id.basic_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // The name is trimmed, so a name of only spaces counts as empty.
        String name = ((EditText) findViewById(R.id.basic_name)).getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.basic_name_empty);
            return;
        }
        final JsonObject ssinfo = new JsonObject();
        ssinfo.addProperty("ssname", name);
        // The server's codes: 10000 male, 20000 female.
        boolean female = ((RadioGroup) findViewById(R.id.basic_gender)).getCheckedRadioButtonId() == R.id.basic_female;
        // Any choice other than the female button, including no choice at all, is sent as "10000".
        ssinfo.addProperty("gender", female ? "20000" : "10000");
        final JsonObject body = new JsonObject();
        body.add("ssinfo", ssinfo);
        mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                // This is a blocking network call, which is why it runs on mCachedService and not
                // in the click handler.
                final HttpBaseResponse response = HttpServiceManager.getInstance().post("add_ss_profile", body);
                if (response.getResultcode() == URLCODE.CODE_SUCCESS) {
                    JsonObject profile = GsonUtil.buildGsonI().toJsonTree(response.getData()).getAsJsonObject();
                    // The response data must be a JSON object with an "ssid" field; that value
                    // becomes the new profile's key.
                    String ssid = profile.get("ssid").getAsString();
                    DataManager.getInstance().addOne(DataManager.ADD_SS_PROFILE,
                            new SSProfile(null, ssid, ECGApplication.getSPUID(), profile.toString()), true, false);
                    // Refreshes SsUtil's profiles so the new one is known before the caller
                    // handles the result.
                    SsUtil.getInstance().updateAllUser();
                    // The caller reads the new ssid back with getAction() on the returned intent.
                    setResult(RESULT_CREATED, new Intent(ssid));
                    finish();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BasicInfoActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}

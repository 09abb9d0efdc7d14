/*
 * Builds one result text from three intent extras: the local record id, the cloud's result string
 * and a suspicion flag. It scans every stored ECG record for the one with that id and appends its
 * detection time and the ecgsymp field of its JSON data. Then it adds the cloud line when there is
 * one, and finally the suspected or normal message.
 */
package com.rentara.ecgapplication.ui.activity.check;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.data.greendb3.EcgData;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;

/**
 * The result of a measurement: the saved record's time and findings, the cloud's classification
 * and whether the result is suspect.
 */
public class WarningActivity extends BaseCompatActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warning;
    }

    @Override
    protected void initView() {
        // -1 is the default when the extra is absent.
        long id = getIntent().getLongExtra("ecg_db_id", -1);
        String cloud = getIntent().getStringExtra("diseaseFromCloud");
        boolean suspected = getIntent().getBooleanExtra("isSuspectedFlag", false);
        StringBuilder text = new StringBuilder();
        for (Object row : DataManager.getInstance().queryAll(DataManager.ADD_ECG_DATA)) {
            EcgData ecgData = (EcgData) row;
            // getId is a boxed Long, so the null check must come first; comparing a null Long with
            // a long would throw on unboxing.
            if (ecgData.getId() != null && ecgData.getId() == id) {
                // data.get gives a JsonElement, which is appended through its toString.
                JsonObject data = JsonParser.parseString(ecgData.getData()).getAsJsonObject();
                text.append(ecgData.getDetecttime()).append('\n')
                        .append(getString(R.string.warning_findings)).append(' ').append(data.get("ecgsymp")).append('\n');
            }
        }
        // The cloud line is skipped both when the extra is missing and when it is an empty string.
        if (cloud != null && !cloud.isEmpty()) {
            text.append(getString(R.string.warning_cloud)).append(' ').append(cloud).append('\n');
        }
        text.append(getString(suspected ? R.string.warning_suspected : R.string.warning_normal));
        ((TextView) findViewById(R.id.tv_warning_result)).setText(text);
    }
}

/*
 * Checks three typed numbers, requires a current profile, then saves the reading and closes.
 * saveReading is also used by NibpResultActivity. It builds a JSON record of string values stamped
 * with the current time and adds it to the local blood-pressure table under the key ssid plus
 * timestamp.
 */
package com.rentara.ecgapplication.ui.activity;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.data.greendb3.SSNibpData;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;
import com.rentara.ecgapplication.utils.SsUtil;

/**
 * A blood-pressure reading typed in: saved for the current profile here and queued for the
 * server.
 */
public class EditNNipActivity extends BaseCompatActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_nnip;
    }

    @Override
    protected void initView() {
        findViewById(R.id.edit_nnip_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        int systolic = number(R.id.edit_nnip_systolic);
        int diastolic = number(R.id.edit_nnip_diastolic);
        int hr = number(R.id.edit_nnip_hr);
        SsProfileBean profile = SsUtil.getInstance().getCurrentUser();
        // Blank or non-numeric fields read as -1, so this check catches them as well as zero or
        // negative values. It comes before the profile check, so bad numbers are reported first.
        if (systolic <= 0 || diastolic <= 0 || hr <= 0) {
            showToast(R.string.edit_nnip_invalid);
        } else if (profile == null) {
            showToast(R.string.select_profile);
        } else {
            saveReading(profile.getSsid(), systolic, diastolic, hr);
            showToast(R.string.edit_nnip_saved);
            finish();
        }
    }

    private int number(int id) {
        try {
            return Integer.parseInt(((EditText) findViewById(id)).getText().toString().trim());
        } catch (NumberFormatException e) {
            // -1 marks a field that is empty or not a whole number.
            return -1;
        }
    }

    /**
     * Stores the reading for the profile, stamped now, and queues it for "add_ss_nibp_data".
     */
    public static void saveReading(String ssid, int systolic, int diastolic, int hr) {
        // One millisecond stamp serves as the record's timestamp and as the suffix of its key;
        // ssid "s3" at stamp "5000" gives the key "s35000".
        String timestamp = String.valueOf(System.currentTimeMillis());
        JsonObject data = new JsonObject();
        data.addProperty("ssid", ssid);
        data.addProperty("timestamp", timestamp);
        data.addProperty("systolic", String.valueOf(systolic));
        // The diastolic value is stored under the key "diastoic", as written here.
        data.addProperty("diastoic", String.valueOf(diastolic));
        data.addProperty("hr", String.valueOf(hr));
        DataManager.getInstance().addOne(DataManager.ADD_SS_NIBP_DATA,
                new SSNibpData(null, ssid + timestamp, ssid, timestamp, data.toString()), true, true);
    }
}

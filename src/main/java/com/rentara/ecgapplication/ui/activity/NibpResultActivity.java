/*
 * Shows a finished blood-pressure measurement from "bp_result": its values, and a level text and
 * image that BloodPresureConstent picks from the systolic and diastolic values. When the screen is
 * made, it saves the reading for the current profile through EditNNipActivity.saveReading, unless
 * the intent is already marked "saved". With no current profile it only asks for one.
 */
package com.rentara.ecgapplication.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.BloodPresureConstent;
import com.rentara.ecgapplication.bean.NIBPResultBean;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;
import com.rentara.ecgapplication.utils.SsUtil;

/**
 * Shows a measured reading ("bp_result") with its level, and saves it once for the current
 * profile, here and queued for the server.
 */
public class NibpResultActivity extends BaseCompatActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nibp_result;
    }

    @Override
    protected void initView() {
        NIBPResultBean result = (NIBPResultBean) getIntent().getSerializableExtra("bp_result");
        // The level helpers take the values as strings, so they are converted once here and reused
        // for the text.
        String systolic = String.valueOf(result.getSystolic());
        String diastolic = String.valueOf(result.getDiastolic());
        ((TextView) findViewById(R.id.nibp_result_values)).setText(getString(R.string.nibp_history_row, "",
                systolic, diastolic, String.valueOf(result.getHeartRate())).trim());
        ((TextView) findViewById(R.id.nibp_result_level)).setText(BloodPresureConstent.getnipbLVText(systolic, diastolic));
        ((ImageView) findViewById(R.id.nibp_result_image)).setImageResource(BloodPresureConstent.getnipbLV(systolic, diastolic));
        findViewById(R.id.nibp_result_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The intent keeps the mark when the screen is made again, so the reading is saved once.
        SsProfileBean profile = SsUtil.getInstance().getCurrentUser();
        // With no profile nothing is saved and the intent stays unmarked.
        if (profile == null) {
            showToast(R.string.select_profile);
        } else if (!getIntent().getBooleanExtra("saved", false)) {
            EditNNipActivity.saveReading(profile.getSsid(), result.getSystolic(), result.getDiastolic(), result.getHeartRate());
            // The mark is put on the activity's own intent, which is what lets the check above see
            // it when the screen is made again.
            getIntent().putExtra("saved", true);
        }
    }
}

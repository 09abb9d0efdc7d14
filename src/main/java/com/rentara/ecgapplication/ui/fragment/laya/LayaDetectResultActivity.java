/*
 * Shows one converted reading. The unit and the range helper are chosen by comparing the type
 * extra with three test string ids, and the type id itself is shown as the heading text. A type
 * that matches none of them shows the converted value alone and leaves the range view untouched.
 */
package com.rentara.ecgapplication.ui.fragment.laya;

import android.widget.TextView;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;
import com.rentara.ecgapplication.utils.SsUtil;

/**
 * The result of a blood test as the meter screen hands it on: the test type ("laya_detect_type",
 * a string id) and the meter's raw value ("laya_detect_result"), shown converted through
 * LayaConstant with its range.
 */
public class LayaDetectResultActivity extends BaseCompatActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_laya_detect_result;
    }

    @Override
    protected void initView() {
        setTooBarLeftImage(R.mipmap.arrow_back_white);
        setToolBarColor(R.color.bg_color_green);
        setToolBarTitle(R.string.laya_result_title, R.color.white);

        // Without the extra, the type is string_empty, which matches no branch below.
        int type = getIntent().getIntExtra("laya_detect_type", R.string.string_empty);
        // The conversion takes the type, so it runs before the branches, and the same converted
        // string feeds the range helpers.
        String value = LayaConstant.changeResultData(getIntent().getStringExtra("laya_detect_result"), type);
        TextView range = findViewById(R.id.laya_result_range);
        String text = value;
        if (type == R.string.detectBG) {
            text = value + " " + getString(R.string.laya_unit_mmol);
            range.setText(LayaConstant.getBgResultText(value, 0, range, this));
        } else if (type == R.string.detectCHOL) {
            text = value + " " + getString(R.string.laya_unit_mmol);
            range.setText(LayaConstant.getCholResultText(value, range, this));
        } else if (type == R.string.detectUA) {
            text = value + " " + getString(R.string.laya_unit_umol);
            // The uric acid range needs the current user's profile; without a profile or its
            // ssinfo, the range view keeps its layout text.
            SsProfileBean profile = SsUtil.getInstance().getCurrentUser();
            if (profile != null && profile.getSsinfo() != null) {
                range.setText(LayaConstant.getUaResultText(value, range, this, profile));
            }
        }
        ((TextView) findViewById(R.id.laya_result_type)).setText(type);
        ((TextView) findViewById(R.id.laya_result_value)).setText(text);
    }
}

// Stand-in for rentara's qrcode library (not served). There is no camera here: this plain screen
// takes the text of a code, typed in, and returns it as "REQUEST_DATA" with RESULT_OK.
package com.rentara.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScanActivity extends Activity {
    public static final int TEXT_ID = 0x7f0f0001;
    public static final int OK_ID = 0x7f0f0002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScanSetting setting = (ScanSetting) getIntent().getSerializableExtra("SCAN_SETTING");
        if (setting == null) {
            setting = new ScanSetting();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Scan");
        title.setGravity(setting.titleGravity);
        title.setBackgroundColor(setting.titleBgColor);
        title.setTextColor(0xFFFFFFFF);
        title.setPadding(0, 24, 0, 24);
        final EditText text = new EditText(this);
        text.setId(TEXT_ID);
        text.setHint("Code text");
        Button ok = new Button(this);
        ok.setId(OK_ID);
        ok.setText("OK");
        ok.setTextColor(setting.scanColor | 0xFF000000);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("REQUEST_DATA", text.getText().toString()));
                finish();
            }
        });
        root.addView(title);
        root.addView(text);
        root.addView(ok);
        setContentView(root);
    }
}

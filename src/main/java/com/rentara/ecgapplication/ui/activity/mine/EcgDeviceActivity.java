/*
 * Shows the bound device of the type code found through BindDeviceImp, or a none message with the
 * unbind button disabled. Unbinding runs on the shared worker pool and yields an int code. That
 * code is handled back on the UI thread: the success codes close the screen, and any other
 * re-enables the button and shows a toast.
 */
package com.rentara.ecgapplication.ui.activity.mine;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.URLCODE;
import com.rentara.ecgapplication.bean.BleDeviceBean;
import com.rentara.ecgapplication.i_joggle.imp.BindDeviceImp;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;

/**
 * The bound ECG patch, and its unbinding on the server.
 */
public class EcgDeviceActivity extends BaseCompatActivity {
    /**
     * The type code given to both lookups, so the device shown and the device unbound come from
     * the same type.
     */
    private static final String ECG_TYPE = "30000";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ecg_device;
    }

    @Override
    protected void initView() {
        BleDeviceBean device = BindDeviceImp.getInstance().getBindDeviceWithType(ECG_TYPE);
        TextView info = findViewById(R.id.tv_ecg_device);
        View unbind = findViewById(R.id.btn_unbind_ecg_device);
        // With no bound device, the button is disabled and no listener is ever set.
        if (device == null) {
            info.setText(R.string.ecg_device_none);
            unbind.setEnabled(false);
            return;
        }
        info.setText(device.getDevMacName() + "\n" + device.getDevsn() + "\n" + device.getMacaddr() + "\nFW " + device.getDevfwver());
        unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so that further taps cannot start a second unbind while one is
                // running.
                v.setEnabled(false);
                mCachedService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The device data is looked up again at tap time with
                        // getBindDeviceDataWithType rather than reusing the bean shown above.
                        final int code = BindDeviceImp.getInstance().unBindDevice(BindDeviceImp.getInstance().getBindDeviceDataWithType(ECG_TYPE));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Besides CODE_SUCCESS, the code -13001 also closes the screen.
                                if (code == URLCODE.CODE_SUCCESS || code == -13001) {
                                    finish();
                                } else {
                                    // Re-enabling the button after a failure lets the user try
                                    // again.
                                    findViewById(R.id.btn_unbind_ecg_device).setEnabled(true);
                                    Toast.makeText(EcgDeviceActivity.this, R.string.ecg_device_unbind_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}

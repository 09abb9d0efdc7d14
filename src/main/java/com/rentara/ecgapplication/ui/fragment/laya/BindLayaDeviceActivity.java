/*
 * Finds a Laya meter over Bluetooth and registers it for the current user, first on the server and
 * then in the local device table. startScan registers this activity with the ScanLayaImp singleton
 * as both context and callback, then starts a timed scan. The scan callbacks and the background
 * bind job reach the views only through messages on the UI handler, which set the status text and
 * the scan button. A found device is bound at once on mCachedService, and the local row is written
 * only when the server reports success. A successful bind closes the screen; any other message
 * leaves it open with the scan button enabled again.
 */
package com.rentara.ecgapplication.ui.fragment.laya;

import android.bluetooth.BluetoothDevice;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentara.ecgapplication.HttpService.Utils.ServiceRequestUtil;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.app.URLCODE;
import com.rentara.ecgapplication.bean.BleDeviceBean;
import com.rentara.ecgapplication.data.greendb3.BleDevice;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.i_joggle.imp.BindDeviceImp;
import com.rentara.ecgapplication.i_joggle.imp.ScanLayaImp;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;
import com.rentara.ecgapplication.utils.GsonUtil;

/**
 * Binds a Laya meter: ScanLayaImp looks for it, then it is bound to the account on the server as
 * type "50000" (LayaConstant.LAYA_TYPE). The scan starts when the screen opens and again on a tap.
 */
public class BindLayaDeviceActivity extends BaseCompatActivity implements ScanLayaImp.ScanCallBack {
    /**
     * Message kinds for the UI handler. For MSG_STATUS, arg1 is a string resource id to show; for
     * MSG_BIND_RESULT, arg1 is the server result code.
     */
    private static final int MSG_STATUS = 1;
    private static final int MSG_BIND_RESULT = 2;

    private TextView status;
    private Button scan;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_laya_device;
    }

    @Override
    protected void initView() {
        setTooBarLeftImage(R.mipmap.arrow_back_white);
        setToolBarColor(R.color.bg_color_green);
        setToolBarTitle(R.string.bind_laya_title, R.color.white);
        status = findViewById(R.id.bind_laya_status);
        scan = findViewById(R.id.bind_laya_scan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
        startScan();
    }

    private void startScan() {
        status.setText(R.string.bind_laya_scanning);
        // Disabled so a second scan cannot start while one runs; onUIHandleMessage enables it
        // again on every outcome except a successful bind.
        scan.setEnabled(false);
        // Done before every scan, so the shared singleton's callbacks come back to this activity.
        ScanLayaImp.getInstance().initMainActivity(this, this);
        ScanLayaImp.getInstance().setScanTimeout(LayaConstant.BOND_SCAN_TIMEOUT);
        ScanLayaImp.getInstance().startScan();
    }

    @Override
    protected void onPause() {
        ScanLayaImp.getInstance().stopScan();
        super.onPause();
    }

    @Override
    public void bleNotOpen() {
        send(MSG_STATUS, R.string.open_ble);
    }

    @Override
    public void bluetoothError() {
        send(MSG_STATUS, R.string.string_restart_ble);
    }

    @Override
    public void scanTimeout() {
        send(MSG_STATUS, R.string.bind_laya_not_found);
    }

    @Override
    public void ScanResult(BluetoothDevice device) {
        final BleDeviceBean bean = new BleDeviceBean();
        bean.setUserid(ECGApplication.getSPUID());
        bean.setMacaddr(device.getAddress());
        bean.setDevMacName(device.getName());
        // The serial is the MAC address without colons, e.g. AA:BB:CC:DD:EE:FF gives AABBCCDDEEFF;
        // it also forms part of the local row key.
        bean.setDevsn(device.getAddress().replace(":", ""));
        bean.setDevtype(LayaConstant.LAYA_TYPE);
        bean.setDevHdver(LayaConstant.LAYA_HD_VERSION);
        bean.setDevfwver(LayaConstant.LAYA_FW_VERSION);
        bean.setDevmanuid(LayaConstant.LAYA_MF_NAME);
        bean.setDevmode(LayaConstant.LAYA_MODEL);
        // bindDevice returns its reply directly, so it runs on the background executor and its
        // outcome reaches the views by message.
        mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                int code = BindDeviceImp.getInstance().bindDevice(bean).getResultcode();
                // Every result code, success or not, goes through checkCodeWhenTokenError as a
                // string before the success test.
                ServiceRequestUtil.checkCodeWhenTokenError(String.valueOf(code));
                if (code == URLCODE.CODE_SUCCESS) {
                    // Stored like the ECG patch's binding, so getBindDeviceWithType finds it.
                    BleDevice row = new BleDevice();
                    row.setData(GsonUtil.buildGsonI().toJson(bean));
                    // The key is the user id followed by the serial, e.g. user 42 and serial
                    // AABBCCDDEEFF give 42AABBCCDDEEFF.
                    row.setUseriddevsn(bean.getUserid() + bean.getDevsn());
                    DataManager.getInstance().updateOne(DataManager.UPDATE_BIND_DEVICE_INFO, row, false, true);
                }
                send(MSG_BIND_RESULT, code);
            }
        });
    }

    private void send(int what, int value) {
        // arg2 is unused; arg1 carries either a string id or a result code, depending on what.
        getUIHandler().obtainMessage(what, value, 0).sendToTarget();
    }

    @Override
    protected void onUIHandleMessage(Message msg) {
        // A bind result of 0 shows a toast and ends the screen; any other result falls through to
        // the failure text.
        if (msg.what == MSG_BIND_RESULT && msg.arg1 == 0) {
            showToast(R.string.bind_laya_succeed);
            finish();
            return;
        }
        // For MSG_STATUS, arg1 is itself the string id to show; any other message here is a failed
        // bind and shows the fixed failure text.
        status.setText(msg.what == MSG_STATUS ? msg.arg1 : R.string.bind_laya_faild);
        scan.setEnabled(true);
    }
}

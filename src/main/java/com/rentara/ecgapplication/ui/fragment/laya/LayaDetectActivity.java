/*
 * Drives a Bluetooth test-strip detector through the LayaDetectImp singleton and shows each stage
 * of a measurement on one screen. onCreate looks up the bound device's MAC address, registers a
 * receiver for Bluetooth adapter state changes and hands this activity to LayaDetectImp as its
 * DetectCallBack. Every callback only posts a message code to the handler, so all view updates,
 * dialogs and navigation happen in handleMessage. The isResumed flag, set in onResume and cleared
 * in onPause, gates most of those updates and every reconnect. A connect starts one second after
 * the start button is pressed or Bluetooth turns on, and unbinding runs on mCachedService and
 * reports back through two message codes.
 */
package com.rentara.ecgapplication.ui.fragment.laya;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentara.ecgapplication.HttpService.Utils.ServiceRequestUtil;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.URLCODE;
import com.rentara.ecgapplication.bean.BleDeviceBean;
import com.rentara.ecgapplication.i_joggle.imp.BindDeviceImp;
import com.rentara.ecgapplication.i_joggle.imp.LayaDetectImp;
import com.rentara.ecgapplication.i_joggle.imp.ScanLayaImp;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;
import com.rentara.ecgapplication.utils.DialogUtils;
import com.rentara.ecgapplication.utils.LogUtils;

public class LayaDetectActivity extends BaseCompatActivity implements LayaDetectImp.DetectCallBack{

    /**
     * Code that makes handleMessage call startConnect; every sender removes pending copies first,
     * so at most one connect request is queued.
     */
    private final int MSG_RESUME = 1;
    /**
     * Not a message code but the delay in milliseconds for MSG_RESUME: 1000 means the connect
     * starts one second after the button press or STATE_ON broadcast.
     */
    private final int MSG_RESUME_PERIOD = 1000;
    /**
     * Codes 2 to 15 each map one DetectCallBack event to a case in handleMessage; only their
     * distinctness matters, since the switch dispatches on msg.what.
     */
    private final int MSG_BLUTOOTH_ERROR = 2;
    private final int MSG_BLE_NOT_OPEN = 3;
    private final int MSG_FOUND_BOND_DEVICE = 4;
    private final int MSG_FOUND_NOT_BOND_DEVICE = 5;
    private final int MSG_DEVICE_CONNECTED = 6;
    private final int MSG_TEXT_PAPER_IN = 7;
    private final int MSG_TEXT_PAPER_OUT = 8;
    private final int MSG_DETECT_BG = 9;
    private final int MSG_DETECT_CHOL = 10;
    private final int MSG_DETECT_UA = 11;
    private final int MSG_DROP_LIQUID = 12;
    private final int MSG_TEXT_OVER = 13;
    private final int MSG_DISCONNECT = 14;
    private final int MSG_WAIT_DROPLIQUID = 15;

    /**
     * Error codes whose cases paint status_describe orange instead of black; a later normal event
     * sets black again.
     */
    private final int MSG_SELFCHECK_EXCEPTION = 225;
    private final int MSG_TEXT_PAPER_EXPIRED = 226;
    private final int MSG_DROP_BLOOD_ERROR = 227;
    private final int MSG_SYSTEM_ERROR = 228;
    private final int MSG_WRONG_PAPER = 229;
    private final int MSG_UNKNOWNTYPE = 230;

    /**
     * Results of the background unbind task, posted so the dialog and navigation run in
     * handleMessage.
     */
    private final int MSG_UNBONDSUCCEED = 241;
    private final int MSG_UNBONDFAILD = 242;
    /**
     * True between onResume and onPause; while false, handleMessage leaves the status views alone
     * and MSG_DISCONNECT does not reconnect.
     */
    private boolean isResumed;
    /**
     * The one dialog the handler currently shows; each dialog case dismisses and clears it before
     * creating a new one, so dialogs never stack.
     */
    private MaterialDialog materialDialog = null;

    @BindView(R.id.laya_start_detect)
    Button laya_start_detect;

    @BindView(R.id.status_describe)
    TextView status_describe;

    @BindView(R.id.status_describe_addition)
    TextView status_describe_addition;

    @BindView(R.id.connect_status)
    TextView connect_status;

    @BindView(R.id.connect_status_imageview)
    ImageView connect_status_imageview;
    @BindView(R.id.unbind_laya)
    TextView unbind_laya;
    /**
     * Set in onCreate to this activity; the handler uses it for dialogs and colour lookups.
     */
    private Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * MAC of the bound detector, or null when nothing of LAYA_TYPE is bound.
     */
    private String layaMacAdd;
    private BLEReceiver bleReceiver;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.i(TAG, "handleMessage-----msg.what===" + msg.what);
            switch (msg.what){
                case MSG_RESUME:
                    // Delayed start from the button or a STATE_ON broadcast; connects using the
                    // device given to initMainActivity.
                    LayaDetectImp.getInstance().startConnect();
                    break;
                case MSG_BLUTOOTH_ERROR:
                    if(materialDialog != null ) {
                        materialDialog.dismiss();
                        materialDialog = null;
                    }
                    // Replaces any open dialog with a restart-Bluetooth prompt whose callback
                    // calls startConnect, so the user can retry from the dialog itself.
                    materialDialog = DialogUtils.createDialog(context, getResources().getString(R.string.string_restart_ble), R.string.uvl_empty_cancle, R.string.uvl_okay, null, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            LayaDetectImp.getInstance().startConnect();
                        }
                    },false);
                    break;
                case MSG_BLE_NOT_OPEN:
                    if(materialDialog != null ) {
                        materialDialog.dismiss();
                        materialDialog = null;
                    }

                    materialDialog = DialogUtils.createDialog(context, getResources().getString(R.string.open_ble), R.string.uvl_empty_cancle, R.string.uvl_okay, null, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The callback only updates connect_status; the actual retry comes
                            // later, when BLEReceiver sees STATE_ON while the screen is resumed.
                            connect_status.setText(R.string.open_ble);
                        }
                    },false);
                    break;
                case MSG_FOUND_BOND_DEVICE:
                    // Posted by foundAimDevice after 200 ms; onPause removes it, so a device found
                    // just before leaving does not start a connect.
                    LayaDetectImp.getInstance().startConnect();
                    break;
                case MSG_FOUND_NOT_BOND_DEVICE:
                    if(materialDialog != null ) {
                        materialDialog.dismiss();
                        materialDialog = null;
                    }

                    // Informational dialog only: both callbacks are null, so pressing a button
                    // triggers nothing further here.
                    materialDialog = DialogUtils.createDialog(context, getResources().getString(R.string.found_not_bond_device), R.string.uvl_empty_cancle, R.string.uvl_okay, null, null,false);
                    break;
                case MSG_DEVICE_CONNECTED:
                    // A connection that arrives while paused changes no views; onResume then shows
                    // the "press power button" texts again.
                    if(isResumed) {
                        status_describe_addition.setText("");
                        status_describe.setTextColor(ContextCompat.getColor(context, R.color.color_black));
                        connect_status.setText(R.string.layaDevice_connected);
                        connect_status_imageview.setImageResource(R.mipmap.bond_succeed);
                        status_describe.setText(R.string.ready2detect);
                    }
                    break;
                case MSG_TEXT_PAPER_IN:
                    if(isResumed) {
                        status_describe_addition.setText("");
                        status_describe.setTextColor(ContextCompat.getColor(context, R.color.color_black));
                        status_describe.setText(R.string.paperIn);
                    }
                    break;
                case MSG_TEXT_PAPER_OUT:
                    if(isResumed) {
                        status_describe_addition.setText("");
                        status_describe.setTextColor(ContextCompat.getColor(context, R.color.color_black));
                        status_describe.setText(R.string.paperOut);
                    }
                    break;
                case MSG_DETECT_BG:
                    if(isResumed) {
                        status_describe.setTextColor(ContextCompat.getColor(context, R.color.color_black));
                        // Type events only fill the secondary line with the detect2 prefix plus
                        // the type name, leaving the main status text as it was.
                        status_describe_addition.setText(getString(R.string.detect2) + getString(R.string.detectBG));
                    }
                    break;
                case MSG_DETECT_CHOL:
                    if(isResumed) {
                        status_describe.setTextColor(ContextCompat.getColor(context, R.color.color_black));
                        status_describe_addition.setText(getString(R.string.detect2) + getString(R.string.detectCHOL));
                    }
                    break;
                case MSG_DETECT_UA:
                    if(isResumed) {
                        status_describe.setTextColor(ContextCompat.getColor(context, R.color.color_black));
                        status_describe_addition.setText(getString(R.string.detect2) + getString(R.string.detectUA));
                    }
                    break;
                case MSG_DROP_LIQUID:
                    if(isResumed) {
                        status_describe_addition.setText("");
                        status_describe.setTextColor(ContextCompat.getColor(context, R.color.color_black));
                        status_describe.setText(R.string.dropLiquid);
                    }
                    break;
                case MSG_TEXT_OVER:
                    // type and result are the arg1 and obj packed by textOver.
                    int type = msg.arg1;
                    String result = (String) msg.obj;
                    if(isResumed) {
                        status_describe.setTextColor(ContextCompat.getColor(context, R.color.color_black));
                        status_describe.setText(R.string.detectOver);
                    }
                    // Opening the result screen is not gated by isResumed, unlike the text update
                    // above, so a finished measurement is passed on even if the screen is paused.
                    Intent resultIntent = new Intent(LayaDetectActivity.this, LayaDetectResultActivity.class);
                    resultIntent.putExtra("laya_detect_type",type);
                    resultIntent.putExtra("laya_detect_result",result);
                    startActivity(resultIntent);
                    break;
                case MSG_DISCONNECT:
                    if(isResumed) {
                        status_describe_addition.setText("");
                        // While resumed, a disconnect resets the screen to its start texts and
                        // starts a new connect at once; once paused nothing happens, since onPause
                        // has already disconnected.
                        connect_status.setText(R.string.string_press_power_btn);
                        connect_status_imageview.setImageResource(R.mipmap.nibp_device_bond);
                        status_describe.setText(R.string.connect2detect);
                        if(isResumed) {
                            LayaDetectImp.getInstance().startConnect();
                        }
                    }
                    break;
                case MSG_WAIT_DROPLIQUID:
                    if(isResumed) {
                        status_describe_addition.setText("");
                        status_describe.setTextColor(ContextCompat.getColor(context, R.color.color_black));
                        // Waiting for liquid reuses the paperIn text, so it looks the same as
                        // MSG_TEXT_PAPER_IN.
                        status_describe.setText(R.string.paperIn);
                    }
                    break;
                case MSG_SELFCHECK_EXCEPTION:
                    if(isResumed) {
                        status_describe_addition.setText("");
                        // Orange marks every error state from here on; the next normal event
                        // switches the colour back to black.
                        status_describe.setTextColor(ContextCompat.getColor(context, R.color.orange));
                        status_describe.setText(R.string.selfcheckError);
                    }
                    break;
                case MSG_TEXT_PAPER_EXPIRED:
                    if(isResumed) {
                        status_describe_addition.setText("");
                        status_describe.setTextColor(ContextCompat.getColor(context, R.color.orange));
                        status_describe.setText(R.string.paperExpired);
                    }
                    break;
                case MSG_DROP_BLOOD_ERROR:
                    if(isResumed) {
                        status_describe_addition.setText("");
                        status_describe.setTextColor(ContextCompat.getColor(context, R.color.orange));
                        status_describe.setText(R.string.dropLiquidError);
                    }
                    break;
                case MSG_SYSTEM_ERROR:
                    if(isResumed) {
                        status_describe_addition.setText("");
                        status_describe.setTextColor(ContextCompat.getColor(context, R.color.orange));
                        status_describe.setText(R.string.systemError);
                    }
                    break;
                case MSG_WRONG_PAPER:
                    if(isResumed) {
                        status_describe_addition.setText("");
                        status_describe.setTextColor(ContextCompat.getColor(context, R.color.orange));
                        status_describe.setText(R.string.wrong_paper);
                    }
                    break;
                case MSG_UNKNOWNTYPE:
                    // Unlike the other status cases, this one updates the views even when the
                    // screen is paused.
                    status_describe_addition.setText("");
                    status_describe.setTextColor(ContextCompat.getColor(context, R.color.orange));
                    status_describe.setText(R.string.unknown_type);
                    break;

                case MSG_UNBONDSUCCEED:
                    // unBonding_pd is set in onClick before unbindDevice runs; the null check
                    // covers a result arriving without it.
                    if (unBonding_pd != null) {
                        unBonding_pd.dismiss();
                    }
                    Toast.makeText(mContext, R.string.string_device_unbond_success, Toast.LENGTH_SHORT).show();

                    // After a successful unbind, scanning and the connection stop before
                    // BindLayaDeviceActivity opens and this screen finishes, so a new device can
                    // be bound.
                    ScanLayaImp.getInstance().stopScan();
                    LayaDetectImp.getInstance().disconnect();

                    Intent intent = new Intent(LayaDetectActivity.this, BindLayaDeviceActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case MSG_UNBONDFAILD:
                    if (unBonding_pd != null) {
                        unBonding_pd.dismiss();
                    }
                    // On failure the dialog closes and the user stays on this screen with the
                    // binding unchanged.
                    Toast.makeText(mContext, R.string.string_device_unbond_faild, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = LayaDetectActivity.this;

        // The adapter is used to turn the stored MAC into a BluetoothDevice and is not touched
        // otherwise here.
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // The bound device of type LAYA_TYPE supplies the MAC address; without a bound device
        // layaMacAdd stays null, no device is handed on, and a connect falls through to a scan.
        BleDeviceBean deviceBean = BindDeviceImp.getInstance().getBindDeviceWithType(LayaConstant.LAYA_TYPE);
        if(deviceBean != null){
            layaMacAdd = deviceBean.getMacaddr();
        }

        bleReceiver = new BLEReceiver();
        // Only adapter on/off changes are listened to; the receiver registered here is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bleReceiver,filter);

        // Must follow the MAC lookup: this activity is passed as both context and callback, along
        // with the device or null when none is bound.
        LayaDetectImp.getInstance().initMainActivity(this,this,layaMacAdd == null ? null : bluetoothAdapter.getRemoteDevice(layaMacAdd));
    }

    @Override
    protected void initView() {
        setTooBarLeftImage(R.mipmap.arrow_back_white);
        setToolBarColor(R.color.bg_color_green);
        setToolBarTitle(R.string.laya_detect,R.color.white);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_laya_detect;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming only resets the texts and shows the start button; no connect starts until the
        // button is pressed or Bluetooth turns on.
        isResumed = true;

        connect_status.setText(R.string.string_press_power_btn);
        status_describe.setText(R.string.connect2detect);
        connect_status_imageview.setImageResource(R.mipmap.nibp_device_bond);

        laya_start_detect.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        // Cleared first so messages already queued see the screen as paused; then pending starts
        // are cancelled and the detector is stopped and disconnected.
        isResumed = false;
        handler.removeMessages(MSG_RESUME);
        handler.removeMessages(MSG_FOUND_BOND_DEVICE);
        LayaDetectImp.getInstance().stop();
        LayaDetectImp.getInstance().disconnect();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerReceiver in onCreate, so the receiver lives exactly as long as the
        // activity.
        unregisterReceiver(bleReceiver);
    }

    @OnClick({R.id.laya_start_detect, R.id.unbind_laya})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.laya_start_detect:
                // Hides the button, which returns in onResume, and schedules the connect one
                // second later; removing first means repeated taps or broadcasts still yield a
                // single attempt.
                status_describe.setText(R.string.laya_connecting);
                laya_start_detect.setVisibility(View.INVISIBLE);
                status_describe_addition.setText("");
                handler.removeMessages(MSG_RESUME);
                handler.sendEmptyMessageDelayed(MSG_RESUME,MSG_RESUME_PERIOD);
                break;
            case R.id.unbind_laya:
                // A non-cancelable progress dialog stays up until the handler receives
                // MSG_UNBONDSUCCEED or MSG_UNBONDFAILD.
                unBonding_pd = new ProgressDialog(this);
                unBonding_pd.setMessage(getResources().getString(R.string.string_device_unbonding));
                unBonding_pd.setCancelable(false);
                unBonding_pd.show();

                unbindDevice();
                break;
        }
    }

    private ProgressDialog unBonding_pd;
    private void unbindDevice() {
        // The bind record is read on the calling thread and captured as final for the runnable; an
        // empty record goes straight to failure.
        final String data = BindDeviceImp.getInstance().getBindDeviceDataWithType(LayaConstant.LAYA_TYPE);

        // The unbind request runs in a Runnable on mCachedService, and its result reaches the UI
        // only through handler messages.
        mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(data)) {
                    // The returned int code alone decides between the success and failure
                    // messages.
                    final int code = BindDeviceImp.getInstance().unBindDevice(data);
                    Log.i(TAG, "code====" + code);
                    // 检查Token是否过期
                    ServiceRequestUtil.checkCodeWhenTokenError(String.valueOf(code));
                    // CODE_SUCCESS or -13001 counts as a successful unbind; every other code, and
                    // an empty bind record, ends in the failure message so the progress dialog is
                    // always dismissed.
                    if (code == URLCODE.CODE_SUCCESS || code == -13001) {
                        // 注销成功
                        Log.i("dev=======","unbind success");
                        handler.sendEmptyMessage(MSG_UNBONDSUCCEED);

                    } else {
                        Log.i("dev=======","data == null");
                        handler.sendEmptyMessage(MSG_UNBONDFAILD);
                    }
                } else {
                    Log.i("dev=======","data == null");
                    handler.sendEmptyMessage(MSG_UNBONDFAILD);
                }
            }
        });
    }

    /**
     * Each DetectCallBack method below only posts its code to the handler, so whichever thread
     * LayaDetectImp calls from never touches the views directly.
     */
    @Override
    public void bluetoothError() {
        handler.sendEmptyMessage(MSG_BLUTOOTH_ERROR);
    }

    @Override
    public void bleNotOpen() {
        handler.sendEmptyMessage(MSG_BLE_NOT_OPEN);
    }

    @Override
    public void foundAimDevice() {
        // The 200 ms delay lets onPause cancel this connect request before it runs.
        handler.sendEmptyMessageDelayed(MSG_FOUND_BOND_DEVICE,200);
    }

    @Override
    public void foundNotBondDevice() {
        handler.sendEmptyMessage(MSG_FOUND_NOT_BOND_DEVICE);
    }

    @Override
    public void deviceConnected() {
        handler.sendEmptyMessage(MSG_DEVICE_CONNECTED);
    }

    @Override
    public void waitForDropLiquid() {
        handler.sendEmptyMessage(MSG_WAIT_DROPLIQUID);
    }

    @Override
    public void textPaperIn() {
        handler.sendEmptyMessage(MSG_TEXT_PAPER_IN);
    }

    @Override
    public void detect_BG() {
        handler.sendEmptyMessage(MSG_DETECT_BG);
    }

    @Override
    public void detect_CHOL() {
        handler.sendEmptyMessage(MSG_DETECT_CHOL);
    }

    @Override
    public void detect_UA() {
        handler.sendEmptyMessage(MSG_DETECT_UA);
    }

    @Override
    public void dropLiquid() {
        handler.sendEmptyMessage(MSG_DROP_LIQUID);
    }

    @Override
    public void textOver(int type,String result) {
        // obtainMessage takes a pooled Message; type goes in arg1 and result in obj, both read
        // back by the MSG_TEXT_OVER case.
        Message message = handler.obtainMessage(MSG_TEXT_OVER);
        message.arg1 = type;
        message.obj = result;
        handler.sendMessage(message);
    }

    @Override
    public void textPaperOut() {
        handler.sendEmptyMessage(MSG_TEXT_PAPER_OUT);
    }

    @Override
    public void selfCheckException() {
        handler.sendEmptyMessage(MSG_SELFCHECK_EXCEPTION);
    }

    @Override
    public void textPaperExpired() {
        handler.sendEmptyMessage(MSG_TEXT_PAPER_EXPIRED);
    }

    @Override
    public void dropBloodError() {
        handler.sendEmptyMessage(MSG_DROP_BLOOD_ERROR);
    }

    @Override
    public void systemError() {
        handler.sendEmptyMessage(MSG_SYSTEM_ERROR);
    }

    @Override
    public void detectFaild_WrongPaper() {
        handler.sendEmptyMessage(MSG_WRONG_PAPER);
    }

    @Override
    public void unknownType() {
        handler.sendEmptyMessage(MSG_UNKNOWNTYPE);
    }

    @Override
    public void disconnect() {
        handler.sendEmptyMessage(MSG_DISCONNECT);
    }

    /**
     * No message is posted when no device is found, so the screen keeps whatever status it showed
     * before.
     */
    @Override
    public void notFoundDevice() {

    }

    /**
     * Reacts to Bluetooth adapter power changes: on STATE_ON it schedules a reconnect while
     * resumed, and on STATE_OFF it stops work and shows the enable prompt.
     */
    private class BLEReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra gives BluetoothAdapter.ERROR, which matches no case and is
                // ignored.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d(TAG, "STATE_TURNING_ON Ble turn on");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d(TAG, "STATE_ON Ble on");
                        // Same debounce as the start button: several STATE_ON broadcasts in a row
                        // lead to one connect attempt, one second later, while the screen is in
                        // front.
                        if (isResumed) {
                            // Uses the same remove-then-send step as the start button, so a burst
                            // of STATE_ON broadcasts produces one connect.
                            handler.removeMessages(MSG_RESUME);
                            handler.sendEmptyMessageDelayed(MSG_RESUME, MSG_RESUME_PERIOD);
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d(TAG, "STATE_TURNING_OFF Ble turn off");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Log.d(TAG, "STATE_OFF Ble off");
                        // On STATE_OFF, scanning and detection stop and the enable-Bluetooth
                        // prompt is queued whether or not the screen is resumed; removing first
                        // keeps only one such message pending.
                        ScanLayaImp.getInstance().stopScan();
                        LayaDetectImp.getInstance().stop();

                        handler.removeMessages(MSG_BLE_NOT_OPEN);
                        handler.sendEmptyMessage(MSG_BLE_NOT_OPEN);
                        break;
                }
            }
        }
    }
}

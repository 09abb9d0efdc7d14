/*
 * Runs a blood pressure measurement screen that drives a shared Bluetooth detector and shows the
 * selected profile's latest stored reading. The detector reports through the BPCallback methods at
 * the end of the class. Apart from setting isStart, most of them only post a message to the UI
 * handler, so view changes happen in onUIHandleMessage; scanResult may call connect itself.
 * onResume registers the receivers and posts MSG_UPDATE_USER, which loads the current profile,
 * resets the panel through init, starts a history sync and schedules MSG_ONRESUME two seconds
 * later to connect. The flags isStart, isShown and isError, plus the single materialDialog slot,
 * decide which steps run, and onPause undoes what onResume set up.
 */
package com.rentara.ecgapplication.ui.fragment.nibp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rentara.ecgapplication.HttpService.DownloadSyncService.DownloadSyncService;
import com.rentara.ecgapplication.HttpService.Utils.DownDataUtil;
import com.rentara.ecgapplication.HttpService.Utils.ServiceRequestUtil;
import com.rentara.ecgapplication.HttpService.Utils.ServiceUtil;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.BloodPresureConstent;
import com.rentara.ecgapplication.app.URLCODE;
import com.rentara.ecgapplication.bean.BleDeviceBean;
import com.rentara.ecgapplication.bean.NIBPResultBean;
import com.rentara.ecgapplication.bean.SsNibpDataBean;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.data.greendb3.SSNibpData;
import com.rentara.ecgapplication.data.imp.greendao.DataBaseChangeMsg;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.i_joggle.imp.BindDeviceImp;
import com.rentara.ecgapplication.i_joggle.imp.IKSPPConnectImp;
import com.rentara.ecgapplication.i_joggle.imp.NIBPDetectImp2;
import com.rentara.ecgapplication.i_joggle.imp.RawPlayImp;
import com.rentara.ecgapplication.i_joggle.joggle.BPCallback;
import com.rentara.ecgapplication.i_joggle.joggle.NIBPDetectItf;
import com.rentara.ecgapplication.ui.activity.EditNNipActivity;
import com.rentara.ecgapplication.ui.activity.NibpResultActivity;
import com.rentara.ecgapplication.ui.activity.SelectSSprofileActivity;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;
import com.rentara.ecgapplication.utils.DateUtil;
import com.rentara.ecgapplication.utils.DialogUtils;
import com.rentara.ecgapplication.utils.GsonUtil;
import com.rentara.ecgapplication.utils.LogUtils;
import com.rentara.ecgapplication.utils.SsUtil;
import com.rentara.ecgapplication.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

//血压计
public class NibpActivity extends BaseCompatActivity implements BPCallback {
    /**
     * Also serves as the wake lock tag in acquireWakeLock.
     */
    private final String TAG = "NibpActivity===";
    /**
     * These local codes share one switch with the BloodPresureConstent codes in onUIHandleMessage,
     * so each value must differ from every other case label there, or the switch will not compile.
     */
    private static final int MSG_DATA_CHANGED = 100;
    private static final int MSG_PAIR_FAILD = 225;
    private static final int MSG_ONRESUME = 3002;
    private static final int MSG_UPDATE_USER = 3000;
    private static final int MSG_UPDATE_USERS = 3001;
    private static final int MSG_UNBONDSUCCEED = 3003;
    private static final int MSG_UNBONDFAILD = 3004;
    private static final int MSG_PAUSE_STOP_DETECT = 3005;
    private static final int MSG_UPDATE_NIBP = 4000;
    /**
     * Delay in milliseconds before a queued MSG_ONRESUME runs and calls connect.
     */
    private static final int MSG_ONRESUME_PERIOD = 2000;
    /**
     * Used after a Bluetooth error or disable dialog closes; it has the same 2000 ms value as
     * MSG_ONRESUME_PERIOD.
     */
    private static final int MSG_BLE_ERROR_ONRESUME_PERIOD = 2000;

    /**
     * Kept from onCreate so acquireWakeLock can build the lock later.
     */
    private PowerManager pm;
    /**
     * Created and acquired once per connection in acquireWakeLock, then released and cleared in
     * onPause.
     */
    private PowerManager.WakeLock m_wakeLockObj;
    @BindView(R.id.bpdevice_unbind)
    TextView nipbUnbind;
    @BindView(R.id.edit_bp)
    TextView editBp;
    @BindView(R.id.start_detect_tips)
    TextView startDetectTips;
    @BindView(R.id.detect_data)
    TextView detect_data;
    @BindView(R.id.start_detect)
    Button startDetect;
    @BindView(R.id.historytvPerson)
    TextView bptvPerson;

    @BindView(R.id.nibp_title_back)
    ImageView nibp_title_back;
    @BindView(R.id.nibp_title_text)
    TextView nibp_title_text;
    @BindView(R.id.nipb_history)
    Button nipbHistory;
    @BindView(R.id.historyrightClick)
    LinearLayout rightClick;

    @BindView(R.id.last_detect_date_time)
    TextView lastDetectDateTime;
    @BindView(R.id.last_detect_high_vol)
    TextView lastDetectHighVol;
    @BindView(R.id.last_detect_low_vol)
    TextView lastDetectLowVol;
    @BindView(R.id.last_detect_heart_rate)
    TextView lastDetectHeartRate;
    @BindView(R.id.last_detect_image)
    ImageView lastDetectImage;
    @BindView(R.id.last_detect_text)
    TextView lastDetectText;

    /**
     * Chooses what the start_detect button does: true calls startDetect, false calls
     * stopDetect(false). detectStop, detectOver and MSG_CONNECTED set it to true; detecting,
     * detectData and disconnect set it to false.
     */
    private boolean isStart = true;

    /**
     * True from onResume to onPause. Several handler cases skip their view updates or reconnects
     * while it is false.
     */
    private boolean isShown = true;

    /**
     * Current user from SsUtil, refreshed by updateSSProfile. updateNibp and syncNibpData do
     * nothing useful while it is null.
     */
    private SsProfileBean ssProfile_select;
    /**
     * Filled on an mCachedService worker and read in onClick, so both sides lock on the list
     * itself.
     */
    private List<SsProfileBean> ssProfiles = new ArrayList<>();
    /**
     * Rows cached by updateNibp. The history button checks it, so it stays null until a profile
     * has been selected and queried.
     */
    private List<SSNibpData> ssNibpDataList;

    private BluetoothReceiver bluetoothReceiver;
    /**
     * The only slot for the dismissable dialogs. Each handler case dismisses the previous one
     * before creating another, and MSG_ONRESUME refuses to connect while one is showing.
     */
    private MaterialDialog materialDialog;
    /**
     * Holds the non-cancelable error alert from MSG_DETECT_ERROR so MSG_DISCONNECT can close it.
     */
    private AlertDialog dialog;
    private boolean isError = false;
    private Context context;
    private ProgressDialog unBonding_pd;
    private MaterialDialog isCanBackMaterialDialog;

    /**
     * Set once per activity from the NIBPDetectImp2 singleton; all detector commands on this
     * screen go through it.
     */
    private NIBPDetectItf bloodPresureDetectiveItf;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(TAG, "onCreate=========");
        context = this;
        // Binds the shared detector to this activity as its BPCallback, so the callback methods
        // below receive its events.
        if (bloodPresureDetectiveItf == null) {
            bloodPresureDetectiveItf = NIBPDetectImp2.getInstance();
            bloodPresureDetectiveItf.initMainActivity(context, this);
        }
        isError = false;
        // Created once here; onResume registers it and onPause unregisters it on every visible
        // cycle.
        bluetoothReceiver = new BluetoothReceiver();

        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i(TAG, "onResume=========");
        isShown = true;
        // Paired with unregisterSPPBlutoothReceiver at the end of onPause.
        IKSPPConnectImp.getInstance().registerSPPBlutoothReceiver(context);
        // onReceive acts only on ACTION_STATE_CHANGED; the other actions in this filter reach it
        // but match no branch.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        context.registerReceiver(bluetoothReceiver, intentFilter);
        // After a detection failure (MSG_DETECT_ERROR) sets isError, resuming skips the user refresh,
        // the UI reset and the scheduled reconnect. The error dialog stays up until MSG_DISCONNECT
        // clears the flag.
        if (!isError) {
            // Clears queued detector work and any running scan before the refresh, so the
            // reconnect that init schedules starts from a stopped detector.
            bloodPresureDetectiveItf.removeMessages();
            bloodPresureDetectiveItf.stopScan();
            // MSG_UPDATE_USER refreshes the selected profile, then calls init while shown;
            // MSG_UPDATE_USERS reloads the full profile list on a worker thread.
            getUIHandler().sendEmptyMessage(MSG_UPDATE_USER);
            getUIHandler().sendEmptyMessage(MSG_UPDATE_USERS);
        }
    }

    /**
     * Puts the measurement panel back to its idle state: pressure "00", start label, and the
     * button disabled until MSG_CONNECTED enables it.
     */
    private void init() {
        LogUtils.i(TAG, "init================");
        startDetectTips.setText(R.string.string_press_power_btn);
        detect_data.setText("00");
        startDetect.setText(R.string.start_detect);
        startDetect.setEnabled(false);
        // Removing before sending keeps at most one pending MSG_ONRESUME, even when init runs
        // several times in a row.
        getUIHandler().removeMessages(MSG_ONRESUME);
        getUIHandler().sendEmptyMessageDelayed(MSG_ONRESUME, MSG_ONRESUME_PERIOD);

        // Runs after the reset so the sync starts for whichever profile updateSSProfile just
        // selected.
        syncNibpData();
    }

    /**
     * Shows the profile's stored reading in the last-detect panel. Nothing changes while no
     * profile is selected.
     */
    private void updateNibp() {
        if (ssProfile_select != null) {
            // Reads the rows stored under the list URL for this profile's ssid. The row at index 0
            // is the one displayed.
            ssNibpDataList = DataManager.getInstance().queryAll("/api/v2/user/get_ss_nibp_data_list", ssProfile_select.getSsid());
            // When rows exist but the screen is hidden, the else branch runs and clears the panel
            // to "no history".
            if (ssNibpDataList.size() > 0 && isShown) {
                SsNibpDataBean ssNibpDataBean = new SsNibpDataBean();
                String jsonData = ssNibpDataList.get(0).getData();
                ssNibpDataBean = GsonUtil.buildGsonI().fromJson(jsonData, SsNibpDataBean.class);
                // The stored timestamp goes through DateUtil.getTimes and then timeWithMS to build
                // the shown date text.
                String formatTime = DateUtil.timeWithMS(DateUtil.getTimes(ssNibpDataBean.getTimestamp()));
                lastDetectDateTime.setText(formatTime);
                String systolic = ssNibpDataBean.getSystolic();
                // Blank values, or values longer than three characters, show the noHistory text.
                // For example "120" is shown as is, but "1200" is replaced.
                if (TextUtils.isEmpty(systolic) || systolic.length() > 3) {
                    systolic = context.getResources().getString(R.string.noHistory);
                }
                lastDetectHighVol.setText(systolic);
                String diastoic = ssNibpDataBean.getDiastoic();
                if (TextUtils.isEmpty(diastoic) || diastoic.length() > 3) {
                    diastoic = context.getResources().getString(R.string.noHistory);
                }
                lastDetectLowVol.setText(diastoic);
                // Heart rate has only the blank check, so any length is shown.
                String hr = ssNibpDataBean.getHr();
                if (TextUtils.isEmpty(hr)) {
                    hr = context.getResources().getString(R.string.noHistory);
                }
                lastDetectHeartRate.setText(hr);
                // The level image and text are computed from the raw stored strings, not from the
                // replaced display texts.
                lastDetectImage.setImageResource(BloodPresureConstent.getnipbLV(ssNibpDataBean.getSystolic(), ssNibpDataBean.getDiastoic()));
                lastDetectText.setText(BloodPresureConstent.getnipbLVText(ssNibpDataBean.getSystolic(), ssNibpDataBean.getDiastoic()));
            } else {
                // Empty or hidden case: clears the date and text and shows the normal level image.
                lastDetectDateTime.setText("");
                lastDetectHighVol.setText(R.string.noHistory);
                lastDetectLowVol.setText(R.string.noHistory);
                lastDetectHeartRate.setText(R.string.noHistory);
                lastDetectImage.setImageResource(R.mipmap.bp_lv_normal);
                lastDetectText.setText("");
            }
        }
    }

    /**
     * ButterKnife routes taps on these six views here.
     */
    @OnClick({R.id.bpdevice_unbind, R.id.nibp_title_back, R.id.start_detect, R.id.historytvPerson, R.id.edit_bp, R.id.nipb_history})
    public void onClick(View v) {
        switch (v.getId()) {
            // Stops scanning, turns off auto reconnect and stops detection before unbinding, so
            // the detector does not reconnect to the device that is being removed.
            case R.id.bpdevice_unbind: {
                bloodPresureDetectiveItf.stopScan();
                bloodPresureDetectiveItf.setIsReconnect(false);
                bloodPresureDetectiveItf.stopDetect(true);
                unBonding_pd = new ProgressDialog(context);
                unBonding_pd.setMessage(getResources().getString(R.string.string_device_unbonding));
                // The progress dialog cannot be cancelled; MSG_UNBONDSUCCEED or MSG_UNBONDFAILD
                // dismisses it.
                unBonding_pd.setCancelable(false);
                unBonding_pd.show();
                // Reads the bound device data on the UI thread. The unbind request then runs on a
                // new thread, and its result comes back through the handler.
                final String data = BindDeviceImp.getInstance().getBindDeviceDataWithType(BloodPresureConstent.BP_TYPE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        doUnbindDevice(data);
                    }
                }).start();
            }
            break;
            case R.id.nibp_title_back:
                onBackPressed();
                break;
            case R.id.start_detect:
                // The button stays disabled until the detector reports detecting (MSG_DETECTING),
                // stopped (MSG_DETECT_STOP) or connected (MSG_CONNECTED). This blocks double taps
                // while a command is in flight.
                startDetect.setEnabled(false);
                Log.i(TAG, "isStart=========" + isStart);
                // isStart picks the action; stopDetect(false) is the user stop, while unbind and
                // pause pass true.
                if (isStart) bloodPresureDetectiveItf.startDetect();
                else bloodPresureDetectiveItf.stopDetect(false);
                break;
            case R.id.historytvPerson: {
                // Reads the size under the same lock the worker uses. With no profiles loaded yet,
                // the tap does nothing because return leaves onClick.
                synchronized (ssProfiles) {
                    if (ssProfiles.size() == 0) return;
                }
                Intent intent = new Intent(this, SelectSSprofileActivity.class);
                // Opens the profile picker with its add option turned off.
                intent.putExtra("is_show_add", false);
                startActivity(intent);
                break;
            }
            case R.id.edit_bp:
                startActivity(new Intent(this, EditNNipActivity.class));
                break;
            case R.id.nipb_history:  //测量历史记录
                // Depends on updateNibp having cached rows. A null or empty list shows a toast
                // instead.
                if (ssNibpDataList != null && ssNibpDataList.size() > 0) {
                    startActivity(new Intent(this, NibpHistoryActivity.class));
                } else {
                    Toast.makeText(context, R.string.no_bp_history, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onUIHandleMessage(Message msg) {
        super.onUIHandleMessage(msg);
        LogUtils.i(TAG, "onUIHandleMessage=========" + msg.what);
        switch (msg.what) {
            case BloodPresureConstent.MSG_BLE_NOT_OPEN: // bluetooth is off
                // Sound index passed to RawPlayImp; the same call uses 11 for the idle and
                // disconnected prompts.
                RawPlayImp.getInstance().play(8);
                if (materialDialog != null) {
                    materialDialog.dismiss();
                    materialDialog = null;
                }
                materialDialog = DialogUtils.createDialog(context, getResources().getString(R.string.string_open_ble),
                        R.string.uvl_okay, R.string.uvl_empty_cancle, null, null, false);
                // Dismissing only resets the panel; no reconnect is queued here. The receiver's
                // STATE_ON branch schedules it when Bluetooth comes back.
                materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        startDetectTips.setText(R.string.open_ble);
                        startDetect.setEnabled(false);
                        startDetect.setText(R.string.start_detect);
                    }
                });
                break;
            case BloodPresureConstent.MSG_SCAN_FAILD: // scan failed
                if (materialDialog != null) {
                    materialDialog.dismiss();
                    materialDialog = null;
                }
                materialDialog = DialogUtils.createDialog(context, getResources().getString(R.string.string_restart_ble),
                        R.string.uvl_okay, R.string.uvl_empty_cancle, null, null, false);
                materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Queues a reconnect two seconds after dismissal without removing an
                        // earlier pending one.
                        getUIHandler().sendEmptyMessageDelayed(MSG_ONRESUME, MSG_ONRESUME_PERIOD);
                    }
                });
                break;
            case BloodPresureConstent.MSG_BLE_ERROR: // bluetooth error
            case BloodPresureConstent.MSG_BLE_DISABLED: // bluetooth disabled
                startDetect.setText(R.string.start_detect);
                startDetect.setEnabled(false);
                startDetectTips.setText(R.string.string_press_power_btn);
                if (materialDialog != null) {
                    materialDialog.dismiss();
                    materialDialog = null;
                }
                materialDialog = DialogUtils.createDialog(context, getResources().getString(R.string.string_restart_ble),
                        R.string.uvl_okay, R.string.uvl_empty_cancle, null, null, false);
                materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Remove-then-send keeps a single pending reconnect; with the 2000 ms
                        // period, the connect runs two seconds after the user closes the dialog.
                        getUIHandler().removeMessages(MSG_ONRESUME);
                        getUIHandler().sendEmptyMessageDelayed(MSG_ONRESUME, MSG_BLE_ERROR_ONRESUME_PERIOD);
                    }
                });
                break;
            case BloodPresureConstent.MSG_DISCONNECT: // device disconnected
                if (materialDialog != null) {
                    materialDialog.dismiss();
                    materialDialog = null;
                }
                // A disconnect also closes the non-cancelable error dialog from MSG_DETECT_ERROR and
                // clears isError. This is the only way out of the error state shown here.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                    isError = false;
                }
                // While hidden, the dialogs are still closed, but the panel reset and sound are
                // skipped.
                if (isShown) {
                    LogUtils.i(TAG, "RawPlayImp====111=============");
                    RawPlayImp.getInstance().play(11);
                    startDetectTips.setText(R.string.string_press_power_btn);
                    startDetect.setEnabled(false);
                    startDetect.setText(R.string.start_detect);
                    detect_data.setText("00");
                }
                break;
            case BloodPresureConstent.MSG_CONNECTED: // device connected
                // Keeps the screen on for the connected session; onPause releases it.
                acquireWakeLock();
                if (materialDialog != null) {
                    materialDialog.dismiss();
                    materialDialog = null;
                }
                if (startDetectTips != null) {
                    startDetectTips.setText(R.string.detective_connected);
                }
                // A fresh connection means the next button tap starts a measurement.
                isStart = true;
                if (startDetect != null) {
                    startDetect.setEnabled(true);
                }
                break;
            // A different device was found during the scan. Closing the dialog asks the detector
            // to connect again.
            case BloodPresureConstent.MSG_NOT_BOND_DEVICE: // scanned device is not the bound one
                if (materialDialog != null) {
                    materialDialog.dismiss();
                    materialDialog = null;
                }
                materialDialog = DialogUtils.createDialog(context, getResources().getString(R.string.found_not_bond_device),
                        R.string.uvl_okay, R.string.uvl_empty_cancle, null, null, false);
                materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        bloodPresureDetectiveItf.connect();
                    }
                });
                break;
            case BloodPresureConstent.MSG_PAIRING: // pairing
                startDetectTips.setText(R.string.string_bt_pairing);
                break;
            case BloodPresureConstent.MSG_DETECTING: // detecting
                if (startDetectTips != null) {
                    startDetectTips.setText(R.string.detecting);
                }
                // The button becomes the stop control; detecting() already set isStart to false,
                // so the next tap stops.
                if (startDetect != null) {
                    startDetect.setEnabled(true);
                    startDetect.setText(R.string.stop_detect);
                }
                break;
            case BloodPresureConstent.MSG_DETECT_OVER: { // detection finished
                NIBPResultBean nipbResult = (NIBPResultBean) msg.obj;
                // A null result stops detection and shows an error dialog. Closing it disconnects
                // without the true flag and schedules a reconnect after 2000 ms.
                if (nipbResult == null) {
                    bloodPresureDetectiveItf.stopDetect(false);
                    if (materialDialog != null) {
                        materialDialog.dismiss();
                        materialDialog = null;
                    }
                    materialDialog = DialogUtils.createDialog(context, getResources().getString(R.string.detect_error),
                            R.string.uvl_okay, R.string.uvl_empty_cancle, null, null, false);
                    materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            bloodPresureDetectiveItf.disconnect(false);
                            getUIHandler().removeMessages(MSG_ONRESUME);
                            getUIHandler().sendEmptyMessageDelayed(MSG_ONRESUME, MSG_ONRESUME_PERIOD);
                        }
                    });
                    // return leaves the method, with the same effect as break since the switch is
                    // the method's last statement.
                    return;
                }
                LogUtils.i(TAG, "MSG_DETECT_OVER=====bp_result[0]==" + nipbResult.getHeartRate());
                LogUtils.i(TAG, "MSG_DETECT_OVER=====bp_result[1]==" + nipbResult.getSystolic());
                LogUtils.i(TAG, "MSG_DETECT_OVER=====bp_result[2]==" + nipbResult.getDiastolic());
                // Only a reading with all three values above zero opens the result screen. For
                // example heart rate 72, systolic 120 and diastolic 80 opens NibpResultActivity,
                // while systolic 0 shows the error dialog instead.
                if (nipbResult.getHeartRate() > 0 && nipbResult.getSystolic() > 0 && nipbResult.getDiastolic() > 0) {
                    startDetect.setEnabled(false);
                    startDetect.setText(R.string.start_detect);
                    Intent intent = new Intent();
                    intent.putExtra("bp_result", nipbResult);
                    intent.setClass(this, NibpResultActivity.class);
                    startActivity(intent);
                } else {
                    startDetect.setText(R.string.start_detect);
                    startDetectTips.setText(R.string.detect_stop);
                    if (materialDialog != null) {
                        materialDialog.dismiss();
                        materialDialog = null;
                    }
                    materialDialog = DialogUtils.createDialog(context, getResources().getString(R.string.detect_error),
                            R.string.uvl_okay, R.string.uvl_empty_cancle, null, null, false);
                    materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                }
                break;
            }
            case BloodPresureConstent.MSG_DETECT_STOP: // detection stopped
                // When hidden the message is ignored; onResume and init rebuild the panel later.
                if (isShown) {
                    detect_data.setText("00");
                    startDetectTips.setText(R.string.detect_stop);
                    startDetect.setEnabled(true);
                    startDetect.setText(R.string.start_detect);
                }
                break;
            case BloodPresureConstent.MSG_LOW_BATTERY: // low battery
                ToastUtil.openBaseToast(context, R.string.string_lowpower, Toast.LENGTH_SHORT);
                break;
            case BloodPresureConstent.MSG_DETECT_ERROR: // detection failed
                isError = true;
                // detectError boxed the code into msg.obj, so this unboxes it. A missing obj would
                // throw here.
                int error_code = (Integer) msg.obj;
                int messageRes = R.string.detect_error;
                // Codes 2, 5, 6, 16 and 17 pick a specific string. Any other code keeps
                // detect_error, which is also what 16 and 17 pick.
                switch (error_code) {
                    case 2:
                        messageRes = R.string.detect_error_ee2;
                        break;
                    case 5:
                    case 6:
                        messageRes = R.string.detect_error_exception;
                        break;
                    case 16:
                    case 17:
                        messageRes = R.string.detect_error;
                        break;
                }
                // Closes any MaterialDialog so only the error alert stays on screen; with it gone,
                // MSG_ONRESUME is no longer blocked by it.
                if (materialDialog != null) {
                    materialDialog.dismiss();
                    materialDialog = null;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getResources().getString(messageRes));
                // This dialog has no buttons and cannot be cancelled. MSG_DISCONNECT dismisses it.
                builder.setCancelable(false);
                dialog = builder.create();
                dialog.show();
                break;
            case BloodPresureConstent.MSG_DETECT_TIME_OUT: // detection timeout
                // Hidden-state timeouts are dropped. When shown, closing the dialog calls
                // disconnect(true) on the NIBPDetectImp2 singleton.
                if (isShown) {
                    if (materialDialog != null) {
                        materialDialog.dismiss();
                        materialDialog = null;
                    }
                    materialDialog = DialogUtils.createDialog(context, getResources().getString(R.string.detectErrorContent),
                            R.string.uvl_okay, R.string.uvl_empty_cancle, null, null, false);

                    materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            NIBPDetectImp2.getInstance().disconnect(true);
                        }

                    });
                }
                break;
            // Sent by getAllSSprofileData after the profile list is replaced. It refreshes both
            // the selected name and the reading panel.
            case MSG_DATA_CHANGED:
                updateSSProfile();
                updateNibp();
                break;
            case MSG_UPDATE_USER: {
                LogUtils.i(TAG, "RawPlayImp====init()=============");
                // The profile is refreshed before init so syncNibpData sees the current selection;
                // with none selected it shows the network error toast.
                updateSSProfile();
                if (isShown) init();
                break;
            }
            case MSG_UPDATE_NIBP:
                // Triggered by the rx event for the list URL, so new synced rows reach the panel.
                updateNibp();
                break;
            case MSG_UPDATE_USERS:
                getAllSSprofileData();
                break;
            case MSG_ONRESUME:
                // Connects only when no MaterialDialog is visible, the screen is shown and the
                // detector exists. Otherwise the message is dropped and not rescheduled; dialog
                // dismiss listeners and the STATE_ON branch queue a new one.
                if ((materialDialog == null || !materialDialog.isShowing()) && isShown && bloodPresureDetectiveItf != null) {
                    RawPlayImp.getInstance().play(11);
                    if (startDetectTips != null)
                        startDetectTips.setText(R.string.string_press_power_btn);
                    if (startDetect != null) {
                        startDetect.setText(R.string.start_detect);
                        startDetect.setEnabled(false);
                    }
                    bloodPresureDetectiveItf.connect();
                }
                break;
            case BloodPresureConstent.MSG_DETECT_DATA: { // live pressure value
                if (detect_data != null) {
                    // The live value arrives as a String from detectData and is shown as is.
                    detect_data.setText((String) msg.obj);
                }
                break;
            }
            case MSG_UNBONDSUCCEED: {
                // Unbinding succeeded, so the detector is stopped fully and the activity closes;
                // the stopDetect(true) call repeats the stop from the click handler.
                if (unBonding_pd != null) unBonding_pd.dismiss();
                Toast.makeText(context, R.string.string_device_unbond_success, Toast.LENGTH_SHORT).show();
                bloodPresureDetectiveItf.removeMessages();
                bloodPresureDetectiveItf.stopScan();
                bloodPresureDetectiveItf.stopDetect(true);
                finish();
                break;
            }
            case MSG_UNBONDFAILD:
                // The screen stays open; the detector remains stopped with reconnect off from the
                // unbind click.
                if (unBonding_pd != null && unBonding_pd.isShowing()) unBonding_pd.dismiss();
                Toast.makeText(context, R.string.string_device_unbond_faild, Toast.LENGTH_SHORT).show();
                break;
            case MSG_PAUSE_STOP_DETECT: {
                // Posted 500 ms after onPause. stopDetect(true) runs on its own thread rather than
                // on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bloodPresureDetectiveItf.stopDetect(true);
                    }
                }).start();
                break;
            }
        }
    }

    /**
     * Starts a background download of this profile's blood pressure rows. The list URL string
     * serves as the download key, the query key and the rx event name.
     */
    private void syncNibpData() {
        if (ssProfile_select == null) {
            showToast(R.string.string_net_error);
            return;
        }
        // The ssid is captured before handing work to the pool, so a profile change during the run
        // does not alter which profile is synced.
        final String ssid = ssProfile_select.getSsid();
        mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                boolean isFirstDown = isFristUpdateNibpData(ssid);
                // The first download also calls loadmoreDownloadNibp with 1000 before the regular
                // one and then stores the "not first" flag for this ssid; later runs only add the
                // regular download.
                if (isFirstDown) {
                    loadmoreDownloadNibp(ssid);
                    addDownloadNibp(ssid);
                    DownDataUtil.setNoFirstDown(DownDataUtil.getFirstDownKey(ssid, "/api/v2/user/get_ss_nibp_data_list"));
                } else {
                    addDownloadNibp(ssid);
                }
            }
        });
    }

    /**
     * Queues the regular download for the URL and ssid, then tells DownloadSyncService a sync is
     * needed.
     */
    private void addDownloadNibp(String ssid) {
        ServiceUtil.addDownloadDataForUrl("/api/v2/user/get_ss_nibp_data_list", ssid);
        DownloadSyncService.instance().needDownloadSyc();
    }

    /**
     * Same as addDownloadNibp but queues the load-more request with the value 1000.
     */
    private void loadmoreDownloadNibp(String ssid) {
        ServiceUtil.loadmoreDownloadDataForUrl("/api/v2/user/get_ss_nibp_data_list", ssid, 1000);
        DownloadSyncService.instance().needDownloadSyc();
    }

    /**
     * Counts as the first download when no rows exist for the URL at all. This query has no ssid,
     * so if any profile has rows, the per-ssid stored flag decides instead.
     */
    private boolean isFristUpdateNibpData(String ssid) {
        List ssNibpDataList = DataManager.getInstance().queryAll("/api/v2/user/get_ss_nibp_data_list");
        if (ssNibpDataList != null && ssNibpDataList.size() != 0) {
            return DownDataUtil.getFirstDown(DownDataUtil.getFirstDownKey(ssid, "/api/v2/user/get_ss_nibp_data_list"));
        }
        return true;
    }

    private void updateSSProfile() {
        // Reads the current user before the view check, so the field updates even when the name
        // view is not bound.
        ssProfile_select = SsUtil.getInstance().getCurrentUser();
        if (null == bptvPerson) return;
        if (ssProfile_select == null) {
            bptvPerson.setText(R.string.select_profile);
        } else {
            bptvPerson.setText(SsUtil.getUserName(ssProfile_select));
        }
    }

    /**
     * Loads every profile on a worker thread. An empty result returns early, keeping the old list
     * and sending no MSG_DATA_CHANGED.
     */
    private void getAllSSprofileData() {
        mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                List<SsProfileBean> ssProfileBeanList = SsUtil.getInstance().getAllUser();
                if (ssProfileBeanList.size() == 0) return;
                // Clear and addAll happen under the same lock that onClick reads under, so a
                // reader never sees a half-filled list.
                synchronized (ssProfiles) {
                    ssProfiles.clear();
                    ssProfiles.addAll(ssProfileBeanList);
                }
                getUIHandler().send(MSG_DATA_CHANGED);
            }
        });
    }

    @Override
    public void onDataBaseChanged(DataBaseChangeMsg msg) {
        LogUtils.i(TAG, "onDataBaseChanged========");
        LogUtils.i(TAG, "getSummary()" + "  onDataBaseChanged()" + msg.toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.i(TAG, "onPause========");
        RawPlayImp.getInstance().stop();
        // Cleared first so handler messages that still arrive after this point skip their view
        // updates and reconnects.
        isShown = false;
        releaseWakeLock();
        IKSPPConnectImp.getInstance().IKSPPCancelConnect();
        // Drops queued reconnects and disconnect UI updates, then clears the detector's own queue
        // and scan.
        getUIHandler().removeMessages(MSG_ONRESUME);
        getUIHandler().removeMessages(BloodPresureConstent.MSG_DISCONNECT);
        bloodPresureDetectiveItf.removeMessages();
        bloodPresureDetectiveItf.stopScan();
        // Normally detection is stopped 500 ms later through MSG_PAUSE_STOP_DETECT. In the error
        // state, only auto reconnect is turned off, so the alert stays until a disconnect arrives.
        if (!isError) getUIHandler().sendEmptyMessageDelayed(MSG_PAUSE_STOP_DETECT, 500);
        else bloodPresureDetectiveItf.setIsReconnect(false);
        startDetect.setText(R.string.start_detect);
        // This unregisters the receiver that each onResume registers.
        context.unregisterReceiver(bluetoothReceiver);
        IKSPPConnectImp.getInstance().unregisterSPPBlutoothReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.i(TAG, "onStop========");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy=========");
        // Stops scanning once more at teardown; onPause has already done the same.
        bloodPresureDetectiveItf.stopScan();
    }

    @Override
    protected int getLayoutId() {
        LogUtils.i(TAG, "getLayoutResource========");
        // Layout whose views ButterKnife binds to the fields above.
        return R.layout.fragment_nipb;
    }

    @Override
    protected void initView() {
        super.initView();
        LogUtils.i(TAG, "initView========");
        nibp_title_text.setText(R.string.nipb);
        startDetectTips.setSelected(true);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        LogUtils.i(TAG, "initEvent========");
        // Each rx event becomes a handler message, so the work runs on the UI thread: a profile
        // selection refreshes the user and resets the panel, a profile table change reloads the
        // list, and a finished list sync refreshes the reading.
        rxManager.on("ssprofile_select", new Action1<SsProfileBean>() {
            @Override
            public void call(SsProfileBean ssProfileBean) {
                getUIHandler().sendEmptyMessage(MSG_UPDATE_USER);
            }
        });
        rxManager.on("ssprofile_db_update", new Action1<List<SsProfileBean>>() {
            @Override
            public void call(List<SsProfileBean> ssProfileBeen) {
                getUIHandler().sendEmptyMessage(MSG_UPDATE_USERS);
            }
        });
        rxManager.on("/api/v2/user/get_ss_nibp_data_list", new Action1<String>() {
            @Override
            public void call(String s) {

                getUIHandler().sendEmptyMessage(MSG_UPDATE_NIBP);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        LogUtils.i(TAG, "initData========");
    }

    @Override
    public void bleNotOpen() {
        // This also runs from the receiver's STATE_OFF branch, not only from the detector.
        getUIHandler().sendEmptyMessage(BloodPresureConstent.MSG_BLE_NOT_OPEN);
    }

    @Override
    public void bleError() {
        getUIHandler().sendEmptyMessage(BloodPresureConstent.MSG_BLE_ERROR);
    }

    @Override
    public void bleDisabled() {
        getUIHandler().sendEmptyMessage(BloodPresureConstent.MSG_BLE_DISABLED);
    }

    @Override
    public void scanFaild() {
        getUIHandler().sendEmptyMessage(BloodPresureConstent.MSG_SCAN_FAILD);
    }

    @Override
    public void scanResult(BluetoothDevice device) {
        // Scan results are ignored while no blood pressure device is bound or its stored MAC is
        // empty. A MAC match connects, and any other device brings up the MSG_NOT_BOND_DEVICE dialog.
        BleDeviceBean bleDeviceBean = BindDeviceImp.getInstance().getBindDeviceWithType(BloodPresureConstent.BP_TYPE);
        // Null-safe read; with no bound device the MAC stays null and the scan result is ignored.
        String macAddress = bleDeviceBean != null ? bleDeviceBean.getMacaddr() : null;
        if (!TextUtils.isEmpty(macAddress)) {
            String deviceMac = device.getAddress();
            LogUtils.i(TAG, "scanResult=========macAddress===" + macAddress);
            LogUtils.i(TAG, "scanResult=========deviceMac===" + deviceMac);
            // String.equals compares exactly, so the stored and reported MAC texts must match
            // character for character, including case.
            if (!TextUtils.isEmpty(deviceMac) && macAddress.equals(deviceMac)) {
                LogUtils.i(TAG, "scanResult=========scaned bond device");
                bloodPresureDetectiveItf.connect();
            } else {
                LogUtils.i(TAG, "scanResult=========scaned not bond device");
                getUIHandler().sendEmptyMessage(BloodPresureConstent.MSG_NOT_BOND_DEVICE);
            }
        }
    }

    @Override
    public void pairing() {
        // Removing first keeps at most one pairing message queued when the detector reports
        // repeatedly.
        getUIHandler().removeMessages(BloodPresureConstent.MSG_PAIRING);
        getUIHandler().sendEmptyMessage(BloodPresureConstent.MSG_PAIRING);
    }

    @Override
    public void disconnect() {
        LogUtils.i(TAG, "disconnect=========");
        // Set here, on the caller's thread, before the UI message is handled, so a tap after a
        // disconnect takes the stop branch until MSG_CONNECTED sets it back.
        isStart = false;
        getUIHandler().removeMessages(BloodPresureConstent.MSG_DISCONNECT);
        getUIHandler().sendEmptyMessage(BloodPresureConstent.MSG_DISCONNECT);
    }

    @Override
    public void connected() {
        LogUtils.i(TAG, "connected=========");
        getUIHandler().sendEmptyMessage(BloodPresureConstent.MSG_CONNECTED);
    }

    @Override
    public void detecting() {
        LogUtils.i(TAG, "detecting=========");
        isStart = false;
        getUIHandler().sendEmptyMessage(BloodPresureConstent.MSG_DETECTING);
    }

    @Override
    public void detectStop() {
        LogUtils.i(TAG, "detectStop=========");
        isStart = true;
        getUIHandler().sendEmptyMessage(BloodPresureConstent.MSG_DETECT_STOP);
    }

    @Override
    public void detectData(String data) {
        LogUtils.i(TAG, "detecResult=========" + data);
        isStart = false;
        // Only the newest pressure value stays queued; an unhandled older one is dropped, so fast
        // updates do not pile up.
        getUIHandler().removeMessages(BloodPresureConstent.MSG_DETECT_DATA);
        Message message = getUIHandler().obtainMessage(BloodPresureConstent.MSG_DETECT_DATA);
        message.obj = data;
        getUIHandler().sendMessage(message);
    }

    @Override
    public void detectOver(NIBPResultBean bp_result) {
        LogUtils.i(TAG, "detecResult=========");
        // A finished measurement makes the next tap a start again, whatever the result holds.
        isStart = true;
        getUIHandler().removeMessages(BloodPresureConstent.MSG_DETECT_OVER);
        Message message = getUIHandler().obtainMessage(BloodPresureConstent.MSG_DETECT_OVER);
        message.obj = bp_result;
        getUIHandler().sendMessage(message);
    }

    @Override
    public void detectError(int error_code) {
        LogUtils.i(TAG, "detectError=========" + error_code);
        getUIHandler().removeMessages(BloodPresureConstent.MSG_DETECT_ERROR);
        Message message = getUIHandler().obtainMessage(BloodPresureConstent.MSG_DETECT_ERROR);
        // The int is boxed into msg.obj; the MSG_DETECT_ERROR case unboxes it.
        message.obj = error_code;
        getUIHandler().sendMessage(message);
    }

    @Override
    public void lowBattery() {
        LogUtils.i(TAG, "lowBattery=========");
        // Repeated low battery reports collapse into one queued toast.
        getUIHandler().removeMessages(BloodPresureConstent.MSG_LOW_BATTERY);
        getUIHandler().sendEmptyMessage(BloodPresureConstent.MSG_LOW_BATTERY);
    }

    @Override
    public void detectTimeout() {
        LogUtils.i(TAG, "detectTimeout=========");
        // Repeated timeouts collapse into one queued dialog.
        getUIHandler().removeMessages(BloodPresureConstent.MSG_DETECT_TIME_OUT);
        getUIHandler().sendEmptyMessage(BloodPresureConstent.MSG_DETECT_TIME_OUT);
    }

    /**
     * Runs on the thread started from the unbind click. An empty data string skips the request and
     * reports failure.
     */
    private void doUnbindDevice(String data) {
        if (!TextUtils.isEmpty(data)) {
            int code = BindDeviceImp.getInstance().unBindDevice(data);
            Log.i(TAG, "code====" + code);
            // The code is passed as a string so the shared token check can act on it.
            ServiceRequestUtil.checkCodeWhenTokenError(String.valueOf(code));
            // Either URLCODE.CODE_SUCCESS or -13001 counts as unbound and closes the screen; every
            // other code falls through to failure.
            if (code == URLCODE.CODE_SUCCESS || code == -13001) {
                Log.i("unbind=======", "unbind success");
                getUIHandler().sendEmptyMessage(MSG_UNBONDSUCCEED);
                return;
            }
        }
        // Reached both for empty data and for any code that was not accepted.
        Log.i("unbind=======", "data == null");
        getUIHandler().sendEmptyMessage(MSG_UNBONDFAILD);
    }

    public void releaseWakeLock() {
        // Releases only a lock that is held, and clears the field so the next connection creates a
        // fresh one.
        if (m_wakeLockObj != null && m_wakeLockObj.isHeld()) {
            m_wakeLockObj.release();
            m_wakeLockObj = null;
        }
    }

    public void acquireWakeLock() {
        // A lock already created is reused, so repeated MSG_CONNECTED messages do not acquire it
        // twice. FULL_WAKE_LOCK keeps the screen bright, ACQUIRE_CAUSES_WAKEUP turns it on when
        // acquired, and ON_AFTER_RELEASE keeps it on a little longer after release; acquire() has
        // no timeout, so it is held until releaseWakeLock.
        if (m_wakeLockObj == null) {
            m_wakeLockObj = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
            m_wakeLockObj.acquire();
        }
    }

    /**
     * Inner receiver that works on the activity's handler and materialDialog; registered only
     * while the screen is between onResume and onPause.
     */
    private class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra falls back to ERROR, which matches no case and is ignored.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (blueState) {
                    // Bluetooth turning off clears pending detector messages and shows the "open
                    // Bluetooth" dialog through MSG_BLE_NOT_OPEN.
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("aaa", "STATE_OFF Ble off");
                        NIBPDetectImp2.getInstance().removeMessages();
                        bleNotOpen();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d("aaa", "STATE_ON Ble on");
                        // Dismissing the "open Bluetooth" dialog runs its listener, which resets
                        // the tip; two seconds later MSG_ONRESUME resets the panel again and
                        // connects.
                        if (materialDialog != null) {
                            materialDialog.dismiss();
                            materialDialog = null;
                        }
                        getUIHandler().removeMessages(MSG_ONRESUME);
                        getUIHandler().sendEmptyMessageDelayed(MSG_ONRESUME, MSG_ONRESUME_PERIOD);
                        break;
                    // The transitional states are only logged; action happens on the final ON or
                    // OFF state.
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("aaa", "STATE_TURNING_ON Ble turn on");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("aaa", "STATE_TURNING_OFF Ble turn off");
                        break;
                }
            }
        }
    }
}

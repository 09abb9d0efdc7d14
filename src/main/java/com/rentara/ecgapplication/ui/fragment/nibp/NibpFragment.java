/*
 * Runs the blood pressure measuring screen: it connects the bound cuff device, starts and stops a
 * measurement, shows the live pressure, and opens the result screen or an error dialog. The
 * detector singleton reports back through the BPCallback methods; most of them only set isStart
 * and post a message, and onUIHandleMessage does all the view and dialog work. A resume posts
 * MSG_UPDATE_USER, which refreshes the selected profile and runs init. init schedules a delayed
 * MSG_ONRESUME that calls connect, and MSG_CONNECTED then enables the start button. Failures show
 * a MaterialDialog whose dismiss listener usually reschedules MSG_ONRESUME. The stored last
 * reading, the profile list, the device unbind and the Bluetooth adapter state receiver feed the
 * same handler.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rentara.ecgapplication.HttpService.Utils.ServiceRequestUtil;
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
import com.rentara.ecgapplication.i_joggle.imp.NIBPDetectImp2;
import com.rentara.ecgapplication.i_joggle.imp.RawPlayImp;
import com.rentara.ecgapplication.i_joggle.joggle.BPCallback;
import com.rentara.ecgapplication.i_joggle.joggle.NIBPDetectItf;
import com.rentara.ecgapplication.ui.activity.EditNNipActivity;
import com.rentara.ecgapplication.ui.activity.NibpResultActivity;
import com.rentara.ecgapplication.ui.activity.SelectSSprofileActivity;
import com.rentara.ecgapplication.ui.activity.base.BaseActivity;
import com.rentara.ecgapplication.ui.fragment.base.BaseCompatFragment;
import com.rentara.ecgapplication.ui.rx.RxBus;
import com.rentara.ecgapplication.utils.DateUtil;
import com.rentara.ecgapplication.utils.DialogUtils;
import com.rentara.ecgapplication.utils.GsonUtil;
import com.rentara.ecgapplication.utils.LogUtils;
import com.rentara.ecgapplication.utils.SsUtil;
import com.rentara.ecgapplication.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Registers itself as the detector's BPCallback in onCreate, so the detector's events arrive
 * through the overrides near the end of the class and are turned into UI handler messages.
 */
public class NibpFragment extends BaseCompatFragment implements BPCallback {

    private final String TAG = "NibpFragment===";

    /**
     * Fragment-private message ids. The BloodPresureConstent MSG_* ids handled in
     * onUIHandleMessage are the callback messages posted by the BPCallback methods below. New ids
     * must not collide with either set.
     */
    private static final int MSG_UPDATE_USER = 0x0bb8;
    private static final int MSG_UPDATE_USERS = 0x0bb9;
    /**
     * Posted by getAllSSprofileData after the profile list has been replaced; it refreshes only
     * the current-user label.
     */
    private static final int MSG_DATA_CHANGED = 0x64;
    /**
     * Posted when the bus event keyed by the nibp data-list path fires, so the last-reading panel
     * is redrawn from the local store.
     */
    private static final int MSG_UPDATE_NIBP = 0xfa0;

    /**
     * Delayed reconnect trigger. Its handler calls connect only when no MaterialDialog is showing,
     * the screen is shown and the detector exists.
     */
    private static final int MSG_ONRESUME = 0xbba;
    /**
     * Both unbind results are posted from the background thread in doUnbindDevice, so dismissing
     * the progress dialog and showing the toast happen on the UI handler.
     */
    private static final int MSG_UNBONDSUCCEED = 0xbbb;
    private static final int MSG_UNBONDFAILD = 0xbbc;

    @BindView(R.id.nipb_history)
    Button nipbHistory;

    @BindView(R.id.bpdevice_unbind)
    TextView nipbUnbind;

    @BindView(R.id.last_detect_high_vol)
    TextView lastDetectHighVol;
    @BindView(R.id.last_detect_low_vol)
    TextView lastDetectLowVol;
    @BindView(R.id.last_detect_heart_rate)
    TextView lastDetectHeartRate;
    @BindView(R.id.last_detect_date_time)
    TextView lastDetectDateTime;
    @BindView(R.id.last_detect_text)
    TextView lastDetectText;
    @BindView(R.id.start_detect)
    Button startDetect;
    @BindView(R.id.detect_data)
    TextView detect_data;
    @BindView(R.id.start_detect_tips)
    TextView startDetectTips;
    @BindView(R.id.last_detect_image)
    ImageView lastDetectImage;
    @BindView(R.id.edit_bp)
    TextView editBp;

    /**
     * Chooses what the start button does: true starts a measurement, false stops it. connected
     * handling, detectStop and detectOver set it true; disconnect, detecting and detectData set it
     * false.
     */
    private boolean isStart = true;

    /**
     * True from init until onPause. MSG_ONRESUME and MSG_DETECT_TIME_OUT check it, so a paused
     * screen neither reconnects nor opens the timeout dialog.
     */
    private boolean isShown = true;

    /**
     * Delay in milliseconds between a reset or a dismissed dialog and the next connect attempt.
     */
    private static final int MSG_ONRESUME_PERIOD = 1500;

    /**
     * Longer retry delay used only after MSG_BLE_ERROR: 2000 ms instead of 1500 ms.
     */
    private static final int MSG_BLE_ERROR_ONRESUME_PERIOD = 2000;

    /**
     * Detector singleton fetched once in onCreate. The lifecycle and handler code call it without
     * a null check, so it must be set before onResume.
     */
    private NIBPDetectItf bloodPresureDetectiveItf;
    /**
     * Current profile from SsUtil. While it is null, updateNibp leaves the last-reading panel
     * unchanged.
     */
    private SsProfileBean ssProfile_select;
    /**
     * Created in onCreate, registered in each onResume and unregistered in each onPause, so the
     * two calls stay paired.
     */
    private BluetoothReceiver bluetoothReceiver;

    @BindView(R.id.historytvPerson)
    TextView bptvPerson;

    @BindView(R.id.historyrightClick)
    LinearLayout rightClick;
    @BindView(R.id.tvHistory)
    TextView bptvHistory;
    @BindView(R.id.lineaTitle)
    RelativeLayout lineaTitle;
    /**
     * Written on an executor thread in getAllSSprofileData and read in onClick. Both sides lock
     * this same list object, and it is never reassigned, so the lock stays the same.
     */
    private List<SsProfileBean> ssProfiles = new ArrayList<>();
    /**
     * Last query result from updateNibp. It stays null until a profile is selected, and the
     * history button needs it non-empty.
     */
    private List<SSNibpData> ssNibpDataList;
    /**
     * Progress dialog for the unbind request. It is not cancelable, so only the MSG_UNBONDSUCCEED
     * or MSG_UNBONDFAILD handler closes it.
     */
    private ProgressDialog unBonding_pd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(TAG, "onCreate=========");
        if (bloodPresureDetectiveItf == null) {
            bloodPresureDetectiveItf = NIBPDetectImp2.getInstance();
            // Hands this fragment to the detector as its callback target. The receiver below is
            // only created here; it is registered in onResume.
            bloodPresureDetectiveItf.initMainActivity(mContext, this);
        }
        isError = false;
        bluetoothReceiver = new BluetoothReceiver();

    }

    /**
     * The non-cancelable detect-error dialog, kept apart from materialDialog. Only the
     * MSG_DISCONNECT handler dismisses it and clears isError.
     */
    private AlertDialog dialog;
    private boolean isError = false;

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i(TAG, "onResume=========");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered on every resume, the error resume too, and unregistered in onPause.
        mContext.registerReceiver(bluetoothReceiver, intentFilter);
        // After a detect error (MSG_DETECT_ERROR) the error dialog is not cancelable. Resume then skips
        // reconnecting until a disconnect (MSG_DISCONNECT) clears isError.
        if (isError) {
            return;
        }
        // Clears the detector's queued work and any running scan before the refresh.
        // MSG_UPDATE_USER leads to init, which schedules the connect, and MSG_UPDATE_USERS reloads
        // the profile list off the UI thread.
        bloodPresureDetectiveItf.removeMessages();
        bloodPresureDetectiveItf.stopScan();
        getUIHandler().sendEmptyMessage(MSG_UPDATE_USER);
        getUIHandler().sendEmptyMessage(MSG_UPDATE_USERS);
    }


    /**
     * Resets the measuring UI to its idle state. The start button stays disabled until connected
     * (MSG_CONNECTED) enables it. A connect attempt is scheduled after MSG_ONRESUME_PERIOD, and any earlier
     * one is removed first so only one is pending.
     */
    private void init() {
        LogUtils.i(TAG, "init================");
        isShown = true;
        startDetectTips.setText(R.string.string_press_power_btn);
        // Clears the live pressure readout left from an earlier measurement.
        detect_data.setText("00");
        startDetect.setText(R.string.start_detect);
        startDetect.setEnabled(false);
        getUIHandler().removeMessages(MSG_ONRESUME);
        getUIHandler().sendEmptyMessageDelayed(MSG_ONRESUME, MSG_ONRESUME_PERIOD);
        // Redraws the last reading for the profile that updateSSProfile has just read.
        updateNibp();
    }


    /**
     * Loads the locally stored readings for the selected profile under the data-list path key and
     * shows entry 0, parsed from its JSON. A systolic or diastolic value that is empty or longer
     * than three characters shows the no-history text instead. For example "120" is shown, while
     * "1200" and "" are replaced. The heart rate is checked only for emptiness.
     */
    private void updateNibp() {
        if (ssProfile_select != null) {
            ssNibpDataList = DataManager.getInstance().queryAll("/api/v2/user/get_ss_nibp_data_list", ssProfile_select.getSsid());
            if (ssNibpDataList.size() > 0) {
                SsNibpDataBean ssNibpDataBean = new SsNibpDataBean();
                String data = ssNibpDataList.get(0).getData();
                ssNibpDataBean = GsonUtil.buildGsonI().fromJson(data, SsNibpDataBean.class);
                // The stored timestamp goes through DateUtil.getTimes first, then is formatted by
                // timeWithMS for the date label.
                String times = DateUtil.timeWithMS(DateUtil.getTimes(ssNibpDataBean.getTimestamp()));
                lastDetectDateTime.setText(times);
                String systolic = ssNibpDataBean.getSystolic();
                if (TextUtils.isEmpty(systolic) || systolic.length() > 3) {
                    systolic = mContext.getResources().getString(R.string.noHistory);
                }
                lastDetectHighVol.setText(systolic);
                String diastoic = ssNibpDataBean.getDiastoic();
                if (TextUtils.isEmpty(diastoic) || diastoic.length() > 3) {
                    diastoic = mContext.getResources().getString(R.string.noHistory);
                }
                lastDetectLowVol.setText(diastoic);
                String hr = ssNibpDataBean.getHr();
                if (TextUtils.isEmpty(hr)) {
                    hr = mContext.getResources().getString(R.string.noHistory);
                }

                lastDetectHeartRate.setText(hr);
                // The level image and text are computed from the raw parsed strings, not from the
                // no-history replacements made above.
                lastDetectImage.setImageResource(BloodPresureConstent.getnipbLV(ssNibpDataBean.getSystolic(), ssNibpDataBean.getDiastoic()));
                lastDetectText.setText(BloodPresureConstent.getnipbLVText(ssNibpDataBean.getSystolic(), ssNibpDataBean.getDiastoic()));
            } else {
                // No stored readings: blanks the date and level text, puts the no-history text in
                // the three value fields and shows the normal-level image.
                lastDetectDateTime.setText("");
                lastDetectHighVol.setText(R.string.noHistory);
                lastDetectLowVol.setText(R.string.noHistory);
                lastDetectHeartRate.setText(R.string.noHistory);
                lastDetectImage.setImageResource(R.mipmap.bp_lv_normal);
                lastDetectText.setText("");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.i(TAG, "onPause========");
        RawPlayImp.getInstance().stop();
        isShown = false;
        // Drops a pending reconnect and disconnect notification (MSG_DISCONNECT), so neither reaches a screen
        // that is no longer shown.
        getUIHandler().removeMessages(MSG_ONRESUME);
        // pending disconnect notification
        getUIHandler().removeMessages(BloodPresureConstent.MSG_DISCONNECT);
        // Clears the detector's queue and scan. In the error state the detector is told not to
        // reconnect instead of being stopped.
        bloodPresureDetectiveItf.removeMessages();
        bloodPresureDetectiveItf.stopScan();
        if (isError) {

            bloodPresureDetectiveItf.setIsReconnect(false);
        } else {

            bloodPresureDetectiveItf.stopDetect(true);
        }
        startDetect.setText(R.string.start_detect);
        // Pairs with the registration in onResume, which happens on every resume, error state
        // included. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        mContext.unregisterReceiver(bluetoothReceiver);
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
        // Stops scanning once more when the fragment is destroyed, in case a scan was started
        // after the last onPause.
        bloodPresureDetectiveItf.stopScan();
    }

    @Override
    protected int getLayoutResource() {
        LogUtils.i(TAG, "getLayoutResource========");
        return R.layout.fragment_nipb;
    }

    @Override
    protected void initView() {
        super.initView();
        LogUtils.i(TAG, "initView========");
        bptvHistory.setText(R.string.nipb);
        startDetectTips.setSelected(true);
    }


    @OnClick({R.id.nipb_history, R.id.start_detect, R.id.historytvPerson, R.id.bpdevice_unbind, R.id.edit_bp})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nipb_history:
                if (ssNibpDataList != null && ssNibpDataList.size() > 0) {
                    RxBus.getInstance().post("show_fragment_nipb", NibpHistoryFragment.class);
                } else {
                    Toast.makeText(mContext, R.string.no_bp_history, Toast.LENGTH_SHORT).show();
                }


                break;
            case R.id.start_detect:
                // Disabled at once so a second press cannot reach the detector. MSG_DETECTING,
                // MSG_DETECT_STOP or MSG_CONNECTED enables it again.
                startDetect.setEnabled(false);
                Log.i(TAG, "isStart=========" + isStart);
                if (isStart) {
                    bloodPresureDetectiveItf.startDetect();
                } else {
                    bloodPresureDetectiveItf.stopDetect(false);
                }
                break;
            case R.id.historytvPerson:


                // The size is checked under the list lock because getAllSSprofileData may be
                // replacing the list on another thread. With no profiles loaded the picker is not
                // opened.
                synchronized (ssProfiles) {
                    if (ssProfiles.size() == 0)
                        return;
                }
                Intent intent = new Intent(mContext, SelectSSprofileActivity.class);
                intent.putExtra("is_show_add", false);
                startActivity(intent);

                break;
            case R.id.bpdevice_unbind:
                // Shows a non-cancelable progress dialog, reads the bound device data on the UI
                // thread, then runs the unbind request on the cached executor. The result comes
                // back as a handler message.
                unBonding_pd = new ProgressDialog(getActivity());
                unBonding_pd.setMessage(getResources().getString(R.string.string_device_unbonding));
                unBonding_pd.setCancelable(false);
                unBonding_pd.show();
                String data = BindDeviceImp.getInstance().getBindDeviceDataWithType(BloodPresureConstent.BP_TYPE);
                mCachedService.execute(new Runnable() {
                    @Override
                    public void run() {
                        doUnbindDevice(data);
                    }
                });
                break;
            case R.id.edit_bp:
                startActivity(new Intent(mContext, EditNNipActivity.class));
                break;
            default:
                break;
        }
    }

    private MaterialDialog materialDialog;

    @Override
    protected void onUIHandleMessage(Message msg) {
        super.onUIHandleMessage(msg);
        LogUtils.i(TAG, "onUIHandleMessage=========" + msg.what);
        switch (msg.what) {
            case MSG_UNBONDFAILD:
                if (unBonding_pd != null)
                    unBonding_pd.dismiss();
                Toast.makeText(mContext, R.string.string_device_unbond_faild, Toast.LENGTH_SHORT).show();
                break;
            case MSG_UNBONDSUCCEED:
                if (unBonding_pd != null) {
                    unBonding_pd.dismiss();
                }
                Toast.makeText(mContext, R.string.string_device_unbond_success, Toast.LENGTH_SHORT).show();
                // After a successful unbind the detector's queue, scan and detection are all
                // stopped before the bus event switches the screen to the device binding fragment.
                bloodPresureDetectiveItf.removeMessages();
                bloodPresureDetectiveItf.stopScan();
                bloodPresureDetectiveItf.stopDetect(true);

                RxBus.getInstance().post("show_fragment_nipb", BindNibpDeviceFragment.class);
                break;
            case MSG_UPDATE_NIBP:
                updateNibp();
                break;
            case MSG_UPDATE_USER:
                LogUtils.i(TAG, "RawPlayImp====init()=============");
                // The profile is refreshed before init so that init's updateNibp reads the new
                // selection. init only runs while resumed, because it touches views and schedules
                // a connect.
                updateSSProfile();
                if (isResumed()) {
                    init();
                }
                break;
            case MSG_UPDATE_USERS:
                getAllSSprofileData();
                break;
            case MSG_ONRESUME:
                // A showing MaterialDialog blocks the connect attempt, because those dialogs'
                // dismiss listeners either reschedule this message or connect directly.
                if ((materialDialog != null && materialDialog.isShowing()) || !isShown || bloodPresureDetectiveItf == null) {
                    return;
                }

                RawPlayImp.getInstance().play(11);
                if (startDetectTips != null) {
                    startDetectTips.setText(R.string.string_press_power_btn);
                }
                if (startDetect != null) {
                    startDetect.setText(R.string.start_detect);
                    startDetect.setEnabled(false);
                }
                // Connecting only starts the link; the start button stays disabled here until
                // connected() posts MSG_CONNECTED.
                bloodPresureDetectiveItf.connect();
                break;
            // Bluetooth is off: shows the open-Bluetooth dialog. Dismissing it only resets the tip
            // and button and schedules nothing; the receiver's STATE_ON case schedules the
            // reconnect once the adapter is on.
            case BloodPresureConstent.MSG_BLE_NOT_OPEN: // bluetooth not open
                RawPlayImp.getInstance().play(8);
                if (materialDialog != null) {
                    materialDialog.dismiss();
                    materialDialog = null;
                }
                materialDialog = DialogUtils.createDialog(mContext, getResources().getString(R.string.string_open_ble), R.string.uvl_okay, R.string.uvl_empty_cancle, null, null, false);
                materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        startDetectTips.setText(R.string.open_ble);
                        startDetect.setEnabled(false);
                        startDetect.setText(R.string.start_detect);
                    }
                });
                break;
            // Scan failed: dismissing the dialog schedules a retry after 1500 ms. Unlike the cases
            // below, a retry that is already pending is not removed first.
            case BloodPresureConstent.MSG_SCAN_FAILD: // scan failed
                if (materialDialog != null) {
                    materialDialog.dismiss();
                    materialDialog = null;
                }
                materialDialog = DialogUtils.createDialog(mContext, getResources().getString(R.string.string_restart_ble), R.string.uvl_okay, R.string.uvl_empty_cancle, null, null, false);
                materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getUIHandler().sendEmptyMessageDelayed(MSG_ONRESUME, MSG_ONRESUME_PERIOD);
                    }
                });
                break;
            // Resets the button and tip, then shows the restart-Bluetooth dialog. Its dismissal
            // replaces any pending reconnect with a single new one.
            case BloodPresureConstent.MSG_BLE_DISABLED: // bluetooth disabled
                startDetect.setText(R.string.start_detect);
                startDetect.setEnabled(false);
                startDetectTips.setText(R.string.string_press_power_btn);
                if (materialDialog != null) {
                    materialDialog.dismiss();
                    materialDialog = null;
                }
                materialDialog = DialogUtils.createDialog(mContext, getResources().getString(R.string.string_restart_ble), R.string.uvl_okay, R.string.uvl_empty_cancle, null, null, false);
                materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getUIHandler().removeMessages(MSG_ONRESUME);
                        getUIHandler().sendEmptyMessageDelayed(MSG_ONRESUME, MSG_ONRESUME_PERIOD);
                    }
                });
                break;
            // No dialog here, so the handler schedules a quiet retry after 2000 ms, replacing any
            // pending one.
            case BloodPresureConstent.MSG_BLE_ERROR: // bluetooth error
                startDetect.setText(R.string.start_detect);
                startDetect.setEnabled(false);
                startDetectTips.setText(R.string.string_press_power_btn);
                getUIHandler().removeMessages(MSG_ONRESUME);
                getUIHandler().sendEmptyMessageDelayed(MSG_ONRESUME, MSG_BLE_ERROR_ONRESUME_PERIOD);
                break;
            // A scanned device is not the bound one: dismissing the dialog calls connect again at
            // once, with no delay.
            case BloodPresureConstent.MSG_NOT_BOND_DEVICE: // found a device that is not the bound one
                if (materialDialog != null) {
                    materialDialog.dismiss();
                    materialDialog = null;
                }
                materialDialog = DialogUtils.createDialog(mContext, getResources().getString(R.string.found_not_bond_device), R.string.uvl_okay, R.string.uvl_empty_cancle, null, null, false);
                materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        bloodPresureDetectiveItf.connect();
                    }
                });
                break;
            // Shows the latest live pressure string. detectData drops any older pending value
            // first, so only the newest one is drawn.
            case BloodPresureConstent.MSG_DETECT_DATA: // live pressure value while detecting
                if (detect_data != null) {
                    detect_data.setText((String) msg.obj);
                }

                break;
            case BloodPresureConstent.MSG_DETECT_ERROR: // detect error
                // isError holds back reconnect in onResume and changes how onPause stops the
                // detector. It is cleared only when a disconnect (MSG_DISCONNECT) closes this dialog.
                isError = true;
                // The error code arrives boxed in msg.obj from detectError. Code 2 selects the ee2
                // text, codes 5 and 6 the exception text, and any other code the generic text. For
                // example code 6 gives detect_error_exception.
                int code = (int) msg.obj;
                int errorRes = R.string.detect_error;
                if (code == 2) {
                    errorRes = R.string.detect_error_ee2;
                } else if (code == 5 || code == 6) {
                    errorRes = R.string.detect_error_exception;
                }

                if (materialDialog != null) {
                    materialDialog.dismiss();
                    materialDialog = null;
                }
                // A plain AlertDialog is used so this dialog survives the MaterialDialog
                // dismissals in other cases. Because it is not cancelable, it stays until a
                // disconnect.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(errorRes));
                builder.setCancelable(false);
                dialog = builder.create();
                dialog.show();
                break;
            // A disconnect closes both dialog kinds. isError is cleared only when the error dialog
            // was actually showing, and the view reset runs only while resumed.
            case BloodPresureConstent.MSG_DISCONNECT: // disconnected
                if (materialDialog != null) {
                    materialDialog.dismiss();
                    materialDialog = null;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                    isError = false;
                }
                if (isResumed()) {
                    LogUtils.i(TAG, "RawPlayImp====111=============");
                    RawPlayImp.getInstance().play(11);
                    startDetectTips.setText(R.string.string_press_power_btn);
                    startDetect.setEnabled(false);
                    startDetect.setText(R.string.start_detect);
                    detect_data.setText("00");
                }
                break;
            case BloodPresureConstent.MSG_DETECT_OVER: // detect over
                // A null result stops detection and shows the error dialog. Dismissing it
                // disconnects the device and schedules a fresh connect after 1500 ms.
                final NIBPResultBean bp_result = (NIBPResultBean) msg.obj;
                if (bp_result == null) {
                    bloodPresureDetectiveItf.stopDetect(false);
                    if (materialDialog != null) {
                        materialDialog.dismiss();
                        materialDialog = null;
                    }
                    materialDialog = DialogUtils.createDialog(mContext, getResources().getString(R.string.detect_error), R.string.uvl_okay, R.string.uvl_empty_cancle, null, null, false);
                    materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            bloodPresureDetectiveItf.disconnect(false);
                            getUIHandler().removeMessages(MSG_ONRESUME);
                            getUIHandler().sendEmptyMessageDelayed(MSG_ONRESUME, MSG_ONRESUME_PERIOD);
                        }
                    });
                    return;
                }
                LogUtils.i(TAG, "MSG_DETECT_OVER=====bp_result[0]==" + bp_result.getHeartRate());
                LogUtils.i(TAG, "MSG_DETECT_OVER=====bp_result[1]==" + bp_result.getSystolic());
                LogUtils.i(TAG, "MSG_DETECT_OVER=====bp_result[2]==" + bp_result.getDiastolic());

                // All three values must be above zero. For example heart rate 72, systolic 0 and
                // diastolic 80 shows the error dialog and opens no result screen. That dialog's
                // dismissal does nothing, and the button's enabled state is left as it was.
                if (!(bp_result.getHeartRate() > 0 && bp_result.getSystolic() > 0 && bp_result.getDiastolic() > 0)) {
                    startDetect.setText(R.string.start_detect);
                    startDetectTips.setText(R.string.detect_stop);
                    if (materialDialog != null) {
                        materialDialog.dismiss();
                        materialDialog = null;
                    }
                    materialDialog = DialogUtils.createDialog(mContext, getResources().getString(R.string.detect_error), R.string.uvl_okay, R.string.uvl_empty_cancle, null, null, false);
                    materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                    return;
                }
                // A valid result disables the button and passes the bean under the bp_result
                // extra. Intent.putExtra needs the bean to be Serializable or Parcelable.
                startDetect.setEnabled(false);
                startDetect.setText(R.string.start_detect);
                Intent intent = new Intent();
                intent.putExtra("bp_result", bp_result);
                intent.setClass(mContext, NibpResultActivity.class);
                startActivity(intent);
                break;
            // A measurement is running: the same button becomes the stop button. detecting() has
            // already set isStart false, so the next press calls stopDetect.
            case BloodPresureConstent.MSG_DETECTING: // detecting
                if (startDetectTips != null) {
                    startDetectTips.setText(R.string.detecting);
                }
                if (startDetect != null) {
                    startDetect.setEnabled(true);
                    startDetect.setText(R.string.stop_detect);
                }
                break;
            // Reset only while resumed, because onPause stops the detector itself and the screen
            // is not shown.
            case BloodPresureConstent.MSG_DETECT_STOP: // detect stopped
                if (isResumed()) {
                    detect_data.setText("00");
                    startDetectTips.setText(R.string.detect_stop);
                    startDetect.setEnabled(true);
                    startDetect.setText(R.string.start_detect);
                }
                break;
            // Connected: closes any MaterialDialog and sets isStart true here on the UI handler,
            // so the now-enabled button starts a measurement.
            case BloodPresureConstent.MSG_CONNECTED: // connected
                if (materialDialog != null) {
                    materialDialog.dismiss();
                    materialDialog = null;
                }
                if (startDetectTips != null) {
                    startDetectTips.setText(R.string.detective_connected);
                }
                isStart = true;
                if (startDetect != null) {
                    startDetect.setEnabled(true);
                }

                break;
            case BloodPresureConstent.MSG_LOW_BATTERY: // low battery
                ToastUtil.openBaseToast(getContext(), R.string.string_lowpower, Toast.LENGTH_SHORT);
                break;
            // Only the label is refreshed. init is not rerun, so a plain profile-list reload does
            // not schedule a reconnect.
            case MSG_DATA_CHANGED:
                updateSSProfile();
                break;
            case BloodPresureConstent.MSG_DETECT_TIME_OUT: // detect timeout
                // While hidden the timeout produces no dialog. Dismissing the dialog disconnects
                // through the detector singleton with true.
                if (isShown) {
                    if (materialDialog != null) {
                        materialDialog.dismiss();
                        materialDialog = null;
                    }
                    materialDialog = DialogUtils.createDialog(mContext, getResources().getString(R.string.detectErrorContent), R.string.uvl_okay, R.string.uvl_empty_cancle, null, null, false);
                    materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            NIBPDetectImp2.getInstance().disconnect(true);
                        }
                    });

                }

                break;
            default:
                break;
        }
    }

    /**
     * update the current user
     */
    private void updateSSProfile() {
        // The selection is stored even when the views are gone, so a later updateNibp still uses
        // it. Only the label update depends on bptvPerson and rootView.
        ssProfile_select = SsUtil.getInstance().getCurrentUser();
        if (bptvPerson == null || rootView == null)
            return;
        if (ssProfile_select == null) {
            bptvPerson.setText(R.string.select_profile);
        } else {
            bptvPerson.setText(SsUtil.getUserName(ssProfile_select));
        }

    }

    /**
     * get users
     */
    private void getAllSSprofileData() {
        BaseActivity.mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the shared cached executor. An empty user list keeps the previous
                // contents and posts nothing.
                List<SsProfileBean> AllUser = SsUtil.getInstance().getAllUser();
                if (AllUser.size() == 0)
                    return;
                synchronized (ssProfiles) {
                    ssProfiles.clear();
                    ssProfiles.addAll(AllUser);
                }
                // The list is filled before the message is sent, so the UI handler sees the new
                // contents.
                getUIHandler().send(MSG_DATA_CHANGED);
            }
        });

    }

    @Override
    public void onDataBaseChanged(DataBaseChangeMsg msg) {
        LogUtils.i(TAG, "onDataBaseChanged========");
        LogUtils.i(TAG, "getSummary()  onDataBaseChanged()" + msg.toString());
    }


    @Override
    protected void initEvent() {
        super.initEvent();
        LogUtils.i(TAG, "initEvent========");
        rxManager.on("ssprofile_select", new Action1<SsProfileBean>() {
            @Override
            public void call(SsProfileBean ssProfileBean) {
                getUIHandler().sendEmptyMessage(MSG_UPDATE_USER);
            }
        });
        rxManager.on("ssprofile_db_update", new Action1<List<SsProfileBean>>() {
            @Override
            public void call(List<SsProfileBean> profileBeans) {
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

    /**
     * Only the device whose address matches the bound blood pressure device is connected. Any
     * other device raises MSG_NOT_BOND_DEVICE. With no bound address the result is ignored.
     */
    @Override
    public void scanResult(BluetoothDevice newBluetoothDevice) {

        //Bond bluetooth
        BleDeviceBean bleDeviceBean = BindDeviceImp.getInstance().getBindDeviceWithType(BloodPresureConstent.BP_TYPE);
        String bindDeviceMac = null;
        if (bleDeviceBean != null) {
            bindDeviceMac = bleDeviceBean.getMacaddr();
        }
        if (!TextUtils.isEmpty(bindDeviceMac)) {
            String deviceMac = newBluetoothDevice.getAddress();

            LogUtils.i(TAG, "scanResult=========macAddress===" + bindDeviceMac);
            LogUtils.i(TAG, "scanResult=========deviceMac===" + deviceMac);
            // The addresses are compared with String.equals, so an exact, case-sensitive match is
            // needed. For example, bound "AA:BB:CC:DD:EE:FF" against scanned "aa:bb:cc:dd:ee:ff"
            // raises MSG_NOT_BOND_DEVICE.
            if (!TextUtils.isEmpty(deviceMac) && bindDeviceMac.equals(deviceMac)) {
                LogUtils.i(TAG, "scanResult=========scaned bond device");
                bloodPresureDetectiveItf.connect();
            } else {
                LogUtils.i(TAG, "scanResult=========scaned not bond device");
                getUIHandler().sendEmptyMessage(BloodPresureConstent.MSG_NOT_BOND_DEVICE);
            }
        }
    }


    /**
     * isStart is cleared so a stale start press cannot start a measurement before the device
     * reconnects. A pending MSG_DISCONNECT is replaced so only one is handled.
     */
    @Override
    public void disconnect() {
        LogUtils.i(TAG, "disconnect=========");
        isStart = false;
        getUIHandler().removeMessages(BloodPresureConstent.MSG_DISCONNECT);
        getUIHandler().sendEmptyMessage(BloodPresureConstent.MSG_DISCONNECT);
    }

    @Override
    public void pairing() {
        LogUtils.i(TAG, "pairing=========");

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
        getUIHandler().removeMessages(BloodPresureConstent.MSG_DETECT_DATA);
        Message message = getUIHandler().obtainMessage(BloodPresureConstent.MSG_DETECT_DATA);
        message.obj = data;
        getUIHandler().sendMessage(message);
    }

    @Override
    public void detectOver(NIBPResultBean result) {
        LogUtils.i(TAG, "detecResult=========");
        isStart = true;
        getUIHandler().removeMessages(BloodPresureConstent.MSG_DETECT_OVER);
        Message message = getUIHandler().obtainMessage(BloodPresureConstent.MSG_DETECT_OVER);
        message.obj = result;
        getUIHandler().sendMessage(message);
    }

    @Override
    public void detectError(int errorCode) {
        LogUtils.i(TAG, "detectError=========" + errorCode);
        getUIHandler().removeMessages(BloodPresureConstent.MSG_DETECT_ERROR);
        Message message = getUIHandler().obtainMessage(BloodPresureConstent.MSG_DETECT_ERROR);
        message.obj = errorCode;
        getUIHandler().sendMessage(message);
    }

    @Override
    public void lowBattery() {
        LogUtils.i(TAG, "lowBattery=========");
        getUIHandler().removeMessages(BloodPresureConstent.MSG_LOW_BATTERY);
        getUIHandler().sendEmptyMessage(BloodPresureConstent.MSG_LOW_BATTERY);
    }

    @Override
    public void detectTimeout() {
        LogUtils.i(TAG, "detectTimeout=========");
        getUIHandler().removeMessages(BloodPresureConstent.MSG_DETECT_TIME_OUT);
        getUIHandler().sendEmptyMessage(BloodPresureConstent.MSG_DETECT_TIME_OUT);
    }

    /**
     * Runs on the executor thread. Empty bound data is reported as a failure without any request.
     * Otherwise the returned code is first handed, as text, to the token-error check. The success
     * code and -13001 both count as a successful unbind; any other code is a failure.
     */
    private void doUnbindDevice(String data) {
        if (!TextUtils.isEmpty(data)) {
            int code = BindDeviceImp.getInstance().unBindDevice(data);
            Log.i(TAG, "code====" + code);
            ServiceRequestUtil.checkCodeWhenTokenError(String.valueOf(code));
            if (code == URLCODE.CODE_SUCCESS || code == -13001) {
                Log.i("lerch=======", "unbind success");
                getUIHandler().sendEmptyMessage(MSG_UNBONDSUCCEED);
                return;
            }
        }
        Log.i("lerch=======", "data == null");
        getUIHandler().sendEmptyMessage(MSG_UNBONDFAILD);
    }


    /**
     * Follows the adapter's power state while the screen is resumed. Only STATE_ON and STATE_OFF
     * act; the turning states are just logged, and other actions are ignored.
     */
    private class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //检测设备蓝牙连接是否断开
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing state extra defaults to BluetoothAdapter.ERROR, which matches no case.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("aaa", "STATE_TURNING_ON Ble turn on");

                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d("aaa", "STATE_ON Ble on");

                        // Bluetooth is back on: the open-Bluetooth dialog is dropped without
                        // running its dismiss listener, because materialDialog is cleared here,
                        // and one reconnect is scheduled after 1500 ms.
                        if (materialDialog != null) {
                            materialDialog.dismiss();
                            materialDialog = null;
                        }
                        getUIHandler().removeMessages(MSG_ONRESUME);
                        getUIHandler().sendEmptyMessageDelayed(MSG_ONRESUME, MSG_ONRESUME_PERIOD);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("aaa", "STATE_TURNING_OFF Ble turn off");

                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("aaa", "STATE_OFF Ble off");

                        // Bluetooth is off: the detector's queued work is cleared, then bleNotOpen
                        // posts MSG_BLE_NOT_OPEN to show the open-Bluetooth dialog.
                        NIBPDetectImp2.getInstance().removeMessages();
                        bleNotOpen();
                        break;
                }
            }
        }
    }


}

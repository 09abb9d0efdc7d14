/*
 * Runs the screen that binds an ECG device to the user. On each resume a background task looks for
 * a stored device of type "30000" and either moves to the check tab or shows the scan prompt. A
 * scan request shows the scanning panel and, after a delay, checks GPS and starts a ScanBean scan;
 * ScanBean reports back through getResult or blutoothError. Confirming builds a BleDeviceBean from
 * a preference file, sends it to the server on the executor, and hands the result code to the UI
 * handler. onUIHandleMessage turns each message into an updateUI call, and currentUiState keeps
 * the last panel so onPause can act on a success.
 */
package com.rentara.ecgapplication.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.rentara.ecgapplication.HttpService.Utils.ServiceRequestUtil;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.app.URLCODE;
import com.rentara.ecgapplication.bean.BleDeviceBean;
import com.rentara.ecgapplication.bean.FwUpgradeBean;
import com.rentara.ecgapplication.bean.ScanBean;
import com.rentara.ecgapplication.bean.http3.responese.HttpBaseResponse;
import com.rentara.ecgapplication.data.greendb3.BleDevice;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.i_joggle.imp.BindDeviceImp;
import com.rentara.ecgapplication.i_joggle.imp.CheckFWVersionImp;
import com.rentara.ecgapplication.i_joggle.imp.RawPlayImp;
import com.rentara.ecgapplication.ui.fragment.base.BaseEcgFragment;
import com.rentara.ecgapplication.ui.fragment.check.CheckFragment;
import com.rentara.ecgapplication.ui.rx.RxBus;
import com.rentara.ecgapplication.utils.DialogUtils;
import com.rentara.ecgapplication.utils.GsonUtil;
import com.rentara.ecgapplication.utils.LogUtils;
import com.rentara.ecgapplication.utils.ShowAnimatorUtil;
import com.rentara.ecgapplication.utils.VoicePlayMp3;

import java.util.HashMap;

public class BindDeviceFragment extends BaseEcgFragment implements ScanBean.ScanBeanCallBack {

    /**
     * Message codes that onUIHandleMessage switches on; they must stay distinct, because each case
     * is chosen by value alone.
     */
    private static final int MSG_BOND_SUCCEED = 2400;
    /**
     * Delay in milliseconds between showing the scanning panel and starting the scan.
     */
    private static final int STARTSCAN_DELAY = 2000;

    private static final int DEVICE_FOUND = 2800;
    private static final int SCAN_TIMEOUT = 2700;
    private static final int UPDATEUI_BONDFAILD = 2600;
    private static final int UPDATEUI_BONDSUCCEED = 2500;
    private static final int MSG_STARTSCAN = 2900;
    public static final int ADD_DEVICE=2300;

    @BindView(R.id.scanDeviceToBond)
    Button scanDeviceToBond;
    @BindView(R.id.scanning)
    LinearLayout scanning;
    @BindView(R.id.bonding)
    ImageView bonding;
    @BindView(R.id.scan_layout)
    RelativeLayout scan_layout;

    @BindView(R.id.scanning_scan)
    ImageView scanning_scan;
    @BindView(R.id.bonding_bondsucceedlayout)
    LinearLayout bonding_bondsucceedlayout;
    @BindView(R.id.bonding_bondsucceed)
    TextView bonding_bondsucceed;
    @BindView(R.id.device_bond_faild)
    LinearLayout deviceBondFaild;
    @BindView(R.id.bond_faild_reBond)
    Button bond_faild_reBond;
    @BindView(R.id.deviceFoundedlayout)
    LinearLayout deviceFoundedLayout;
    @BindView(R.id.ok_bond)
    Button ok_bond;
    @BindView(R.id.restartScan)
    TextView restartScan;
    @BindView(R.id.bonding_succeed)
    ImageView bonding_succeed;
    @BindView(R.id.tips)
    TextView tips;

    @BindView(R.id.devicesn)
    TextView deviceSnTextView;
    @BindView(R.id.bond_faild_reason)
    TextView bond_faild_reason;
    @BindView(R.id.bond_deviceID)
    TextView bond_deviceID;
    @BindView(R.id.bond_faild_reason_title)
    TextView bond_faild_reason_title;
    @BindView(R.id.toBondDeviceLayout)
    LinearLayout toBondDeviceLayout;

    private String deviceMacAdd;
    private String deviceName;
    private String deviceSn;
    private String deviceNum;
    private String deviceEC;
    private String deviceID;
    private ScanBean scanBean;
    private Animation rotate;
    private int UI_STATE = 0;
    /**
     * Panel states passed to updateUI; each value selects one case of its switch.
     */
    private final int UI_STATE_TO_SCAN = 0;
    private final int UI_STATE_SCANNING = 1;
    private final int UI_STATE_SCAN_TIMEOUT = 2;
    private final int UI_STATE_DEVICE_FOUND = 3;
    private final int UI_STATE_BOND_FAILD = 4;
    private final int UI_STATE_BONDING = 5;
    private final int UI_STATE_BOND_SUCCEED = 6;

    private AnimationDrawable bondingAnim;//绑定的帧动画
    private BleDeviceBean bleDeviceBean;
    private Context context;
    /**
     * Opened on the "devinfo_sharedpreference" file; the ok_bond handler reads every device field
     * of the bean from it.
     */
    private SharedPreferences sp;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ScanBean is built here, so every scan and stopScan call in this fragment goes to the
        // same instance and its stopTime.
        scanBean = new ScanBean(mContext);
        // The application context is kept for the preference file and the firmware-upgrade bean
        // calls.
        context=mContext.getApplicationContext();
        sp = context.getSharedPreferences("devinfo_sharedpreference", Context.MODE_PRIVATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        //语音开关
        RawPlayImp.getInstance().setTag(ECGApplication.getSpUtils().getBoolean("is_open",true));
        // The stored binding is checked again on every resume, so a device that is already bound
        // sends the user straight to the check tab.
        getBindDevice();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending start-scan and bond-success messages are dropped, so neither a scan nor a tab
        // switch fires after the fragment has paused; then voice and any running scan are stopped.
        getUIHandler().removeMessages(MSG_BOND_SUCCEED);
        getUIHandler().removeMessages(MSG_STARTSCAN);
        RawPlayImp.getInstance().stop();
        scanBean.stopScan();
        // If the user leaves after a successful bind, the app still moves on to the check tab.
        if (currentUiState==UI_STATE_BOND_SUCCEED){
            rxManager.post("show_fragment_tab", CheckFragment.class);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initData() {
        super.initData();
        // updateUI calls bondingAnim and uses rotate without null checks, so initData must run
        // before the first updateUI call.
        bondingAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.bonding);
        bonding.setBackgroundDrawable(bondingAnim);
        rotate = AnimationUtils.loadAnimation(mContext, R.anim.scanning);

    }

    @Override
    public void getResult(HashMap<String, String> device) {
        if (device == null) {
            getUIHandler().sendEmptyMessage(SCAN_TIMEOUT);
        } else {
            deviceName = device.get("deviceName");
            deviceSn = device.get("deviceSn");
            deviceMacAdd = device.get("deviceMacAddress");
            getUIHandler().sendEmptyMessage(DEVICE_FOUND);
        }

    }

    @Override
    public void blutoothError() {
        // A Bluetooth error goes straight back to the scan prompt, without passing through the
        // handler.
        this.updateUI(UI_STATE_TO_SCAN);
    }

    /**
     * Starts at -1, which matches no state, so onPause sees no success until updateUI has recorded
     * one.
     */
    int currentUiState=-1;//记录当前状态

    void playVoice(int soundType){
        // The sound index is passed through unchanged; each call site picks the index for its own
        // panel.
        RawPlayImp.getInstance().play(soundType);
    }
    /**
     * @param msg 跟新UI在主线程初始化
     */
    @Override
    protected void onUIHandleMessage(Message msg) {
        super.onUIHandleMessage(msg);
        // Each message maps to one panel, except MSG_STARTSCAN, which goes to the GPS check that
        // starts the scan, and MSG_BOND_SUCCEED, which posts the switch to the check tab.
        switch (msg.what) {
            case SCAN_TIMEOUT:
                updateUI(UI_STATE_SCAN_TIMEOUT);
                break;
            case DEVICE_FOUND:
                updateUI(UI_STATE_DEVICE_FOUND);
                break;
            case UPDATEUI_BONDSUCCEED:
                updateUI(UI_STATE_BOND_SUCCEED);
                break;
            case UPDATEUI_BONDFAILD:
                bondFaild(msg);
                break;
            case MSG_STARTSCAN:
                checkAndOpenGps();
                break;
            case MSG_BOND_SUCCEED:
               RxBus.getInstance().post("show_fragment_tab", CheckFragment.class);
                break;
            default:
                break;
        }
    }

    private void bondFaild(Message msg)  {
        // Reads the code that bindDevice put in the bundle; a missing key reads as 0, which falls
        // to the default branch unless a URLCODE constant equals 0.
        int code = msg.getData().getInt("bondFaildCode");
        LogUtils.i("lerchlee=======","code===="+code);
        // Codes are tested in order, so the two URLCODE constants win over the range test below if
        // they fall inside it. Only -13000 also plays a sound.
        if (code==-13000){
            String  data= msg.getData().getString("resultData");
            LogUtils.i(TAG,"data======"+data);
            // parseObject returns null when no data came with the code.
            JSONObject  jsonObject  = JSONObject.parseObject(data);
            if (jsonObject != null) {
                jsonObject.getString("acc");
                jsonObject.getString("nickname");
            }
           bond_faild_reason_title.setText(getResources().getString(R.string.string_device_cannot_bond));
            bond_faild_reason.setText(getResources().getString(R.string.string_bond_faild_alreadybond));
            playVoice(2);
        }else if (code==URLCODE.CODE_NETWORK_ERROR){//连接失败
            bond_faild_reason_title.setText(getResources().getString(R.string.string_device_cannot_bond));
            bond_faild_reason.setText(getResources().getString(R.string.string_device_network_faild));
        }else if (code==-13002){//用户已经绑定设备
            bond_faild_reason_title.setText(getResources().getString(R.string.string_device_cannot_bond));
            bond_faild_reason.setText(getResources().getString(R.string.string_bond_faild_user_have_bondeddevice));
        }else if (code==URLCODE.CODE_TOKEN_ERROR){
            ServiceRequestUtil.checkCodeWhenTokenError(String.valueOf(code));
            bond_faild_reason_title.setText(getResources().getString(R.string.string_device_cannot_bond));
            bond_faild_reason.setText(getResources().getString(R.string.string_bond_faild_token_error));
        }else if (code  > -5000  && code <=  -4000) {//网络错误
            bond_faild_reason_title.setText(getResources().getString(R.string.string_device_cannot_bond));
            bond_faild_reason.setText(getResources().getString(R.string.string_bond_faild_network_error));
        }else {
            bond_faild_reason_title.setText(getResources().getString(R.string.string_bond_faild_default));
            bond_faild_reason.setText(getResources().getString(R.string.string_bond_faild_reason));
        }

        // The texts are set before the panel is shown, and the BOND_FAILD case of updateUI leaves
        // them as they are.
        updateUI(UI_STATE_BOND_FAILD);
    }


    @OnClick({R.id.scanDeviceToBond, R.id.ok_bond, R.id.bond_faild_reBond, R.id.restartScan})
    public void onClick(View view) {
        // The three scan buttons share one path: scanning starts only while Bluetooth is on, and
        // otherwise a sound and a toast tell the user it is off.
        switch (view.getId()) {
            case R.id.scanDeviceToBond:
            case R.id.restartScan:
            case R.id.bond_faild_reBond:
                BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter.isEnabled()) {
                    // Clicks within one second of the last scan stop are ignored: with a stopTime
                    // of 10,000 ms, a click at 10,800 does nothing and a click at 11,200 starts
                    // scanning.
                    if (System.currentTimeMillis() - scanBean.stopTime > 1 * 1000) {
                        updateUI(UI_STATE_SCANNING);
                    }
                } else {
                    playVoice(8);
                    Toast.makeText(mContext, getFragmentString(com.rentara.ecgapplication.R.string.string_bluetooth_closed), Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.ok_bond:
                // The bonding panel is shown before the bean is built and sent, so the user sees
                // progress while the request is on the executor.
                updateUI(UI_STATE_BONDING);
                // An existing stored bean of type "30000" is reused if there is one; either way,
                // every field below is overwritten from the preference file, with the shown
                // defaults when a key is absent.
                bleDeviceBean = BindDeviceImp.getInstance().getBindDeviceWithType("30000");
                if (bleDeviceBean == null) {
                    bleDeviceBean = new BleDeviceBean();
                }
                bleDeviceBean.setUserid(sp.getString("devinfo_userid", ECGApplication.getSPUID()));
                bleDeviceBean.setDevMacName(sp.getString("devinfo_devname", "rentara ecg2"));
                // MAC address and serial have no default, so they are null when the preference
                // file lacks them.
                bleDeviceBean.setMacaddr(sp.getString("devinfo_devmacadd", null));
                bleDeviceBean.setDevsn(sp.getString("devinfo_devsn", null));
                bleDeviceBean.setDevHdver(sp.getString("devinfo_hdversion", "20000"));
                bleDeviceBean.setDevtype(sp.getString("devinfo_modeltype", "30000"));
                bleDeviceBean.setDevmanuid(sp.getString("devinfo_mfname", "00001"));
                bleDeviceBean.setDevmode(sp.getString("devinfo_modelnum", "Z3518A"));
                String fwVersion = sp.getString("devinfo_fwversion", "210");
                bleDeviceBean.setDevfwver(fwVersion);
                // The same firmware version is written into the firmware-upgrade bean, so it
                // records the version that is sent to the server.
                FwUpgradeBean fwUpdateBean = CheckFWVersionImp.getInstance().getFwUpdateBean(context.getApplicationContext());
                fwUpdateBean.setDeviceVersion(fwVersion);
                CheckFWVersionImp.getInstance().setFwUpdateBean(context.getApplicationContext(),fwUpdateBean);
                LogUtils.i(TAG,"fwver"+bleDeviceBean.getDevfwver());
                LogUtils.i(TAG,"hdver"+bleDeviceBean.getDevHdver());
                LogUtils.i(TAG,"macname"+bleDeviceBean.getDevMacName());
                LogUtils.i(TAG,"manuid"+bleDeviceBean.getDevmanuid());
                LogUtils.i(TAG,"macaddr"+bleDeviceBean.getMacaddr());
                LogUtils.i(TAG,"devmode"+bleDeviceBean.getDevmode());
                LogUtils.i(TAG,"devtype"+bleDeviceBean.getDevtype());
                LogUtils.i(TAG,"devsn"+bleDeviceBean.getDevsn());
                LogUtils.i(TAG,"userid"+bleDeviceBean.getUserid());
                bindDevice(bleDeviceBean);
                break;
        }
    }

    /**
     * 查询已绑定的设备，未绑定则显示扫描界面
     */
    private void getBindDevice(){
        // The stored-device lookup runs on mCachedService, off the UI thread; only the panel
        // change or tab switch goes back to the UI thread.
        mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                bleDeviceBean = BindDeviceImp.getInstance().getBindDeviceWithType("30000");
                // With no stored device, the MAC and name fields become empty strings, not null.
                deviceMacAdd = bleDeviceBean != null ? bleDeviceBean.getMacaddr() : "";
                deviceName = bleDeviceBean != null ? bleDeviceBean.getDevMacName() : "";
                // Captured as a final local so the UI-thread Runnable can read the result of the
                // lookup.
                final boolean isShowScan = bleDeviceBean == null;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowScan){
                            updateUI(UI_STATE_TO_SCAN);
                        }else {
                            RxBus.getInstance().post("show_fragment_tab", CheckFragment.class);
                        }
                    }
                });

            }
        });
    }
    /**
     * 向服务器绑定设备
     * @param bleDeviceBean
     */
    private void bindDevice(final BleDeviceBean bleDeviceBean) {
        // The server call runs on mCachedService; its outcome reaches the screen only through the
        // UI handler.
        mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                HttpBaseResponse httpBaseResponse = BindDeviceImp.getInstance().bindDevice(bleDeviceBean);
               int code = httpBaseResponse.getResultcode();
                // The code is passed to the token-error check on every response, before the
                // success test.
                ServiceRequestUtil.checkCodeWhenTokenError(String.valueOf(code));
                // On success the panel update is queued first, then the firmware check and the
                // stored device info update run on this worker thread.
                if (code==URLCODE.CODE_SUCCESS){
                    getUIHandler().sendEmptyMessage(UPDATEUI_BONDSUCCEED);
                    // Uses the argument: onResume may replace the fragment's field meanwhile.
                    CheckFWVersionImp.getInstance().checkfw_version(bleDeviceBean);
                    updateDevInfo(bleDeviceBean);
                }else{
                    // On failure both the code and the response data, as JSON, travel in the
                    // message bundle, where bondFaild reads them under the same keys.
                    Message msg=getUIHandler().obtainMessage();
                    Bundle bundle=new Bundle();
                    msg.what=UPDATEUI_BONDFAILD;
                    bundle.putInt("bondFaildCode",httpBaseResponse.getResultcode());
                    bundle.putString("resultData", GsonUtil.buildGsonI().toJson(httpBaseResponse.getData()));
                    msg.setData(bundle);
                    getUIHandler().sendMessage(msg);
                }
            }
        });
    }

    /**
     * Saves the bean as JSON in a BleDevice keyed by userid followed by serial; for example userid
     * "u1" and serial "S9" give "u1S9", and a null serial gives "u1null".
     */
    private void updateDevInfo(BleDeviceBean bleDeviceBean){
        if (bleDeviceBean!=null){
            BleDevice bleDevice=new BleDevice();
            bleDevice.setData(GsonUtil.buildGsonI().toJson(bleDeviceBean));
            bleDevice.setUseriddevsn(bleDeviceBean.getUserid()+bleDeviceBean.getDevsn());
            DataManager.getInstance().updateOne("/api/v2/user/update_bind_device_info",bleDevice,false,true);
        }else {
            LogUtils.i(TAG,"BindDeviceFragment=======updateDevInfo======error");
        }
    }


    /**
     * Shows exactly one state panel. Every panel is hidden first, then the one for status is
     * shown. currentUiState is recorded even while the fragment is hidden, so onPause still sees a
     * success.
     */
    private void updateUI(int status) {
       this.currentUiState=status;
        if (!isVisible()) return;

        //先全部隐藏
        if (toBondDeviceLayout != null) toBondDeviceLayout.setVisibility(View.GONE);
        if (deviceFoundedLayout != null) deviceFoundedLayout.setVisibility(View.GONE);
        if (scanning != null) {
            // The scan rotation is cleared whenever the scanning panel is hidden, so it never
            // keeps running behind another panel.
            scanning_scan.clearAnimation();
            scanning.setVisibility(View.GONE);
        }
        if (bonding_bondsucceedlayout != null) {
            // The bonding frame animation is stopped with its panel; the BONDING case starts it
            // again.
            bondingAnim.stop();
            bonding_bondsucceedlayout.setVisibility(View.GONE);
        }
        if (deviceBondFaild != null) deviceBondFaild.setVisibility(View.GONE);

        //然后显示
        switch (status) {
            case UI_STATE_TO_SCAN:
                toBondDeviceLayout.setVisibility(View.VISIBLE);
                playVoice(9);
                break;
            case UI_STATE_SCANNING:
                scanning.setVisibility(View.VISIBLE);
                playVoice(11);
                ShowAnimatorUtil.showTextAnimationSet(tips, getFragmentString(com.rentara.ecgapplication.R.string.string_press_power_btn));
                scanning_scan.startAnimation(rotate);
                // The scan begins 2000 ms later through MSG_STARTSCAN; onPause removes that
                // message, so leaving within those 2 s means no scan starts.
                getUIHandler().sendEmptyMessageDelayed(MSG_STARTSCAN, STARTSCAN_DELAY);
                break;
            case UI_STATE_SCAN_TIMEOUT:
                // A scan timeout reuses the failure panel but sets its own title and reason texts.
                deviceBondFaild.setVisibility(View.VISIBLE);
                bond_faild_reason_title.setText(getResources().getString(R.string.string_device_bond_faild));
                bond_faild_reason.setText(getResources().getString(R.string.string_bond_faild_reason));
                break;
            case UI_STATE_DEVICE_FOUND:
                deviceFoundedLayout.setVisibility(View.VISIBLE);
                // deviceSn here is the serial that getResult stored from the scan.
                deviceSnTextView.setText(getResources().getString(R.string.string_device_id) + deviceSn);
                break;
            case UI_STATE_BOND_FAILD:
                deviceBondFaild.setVisibility(View.VISIBLE);
                break;
            case UI_STATE_BONDING:
                bonding_bondsucceedlayout.setVisibility(View.VISIBLE);
                bondingAnim.start();
                bonding_succeed.setImageResource(R.mipmap.bonding);
                bonding_bondsucceed.setText(R.string.string_device_bonding);
                bond_deviceID.setText(getResources().getString(R.string.string_device_id) + deviceSn);
                break;
            case UI_STATE_BOND_SUCCEED:
               bonding_bondsucceedlayout.setVisibility(View.VISIBLE);
               // The bonding panel stays visible for the success state, but its frame animation
               // stops.
               bondingAnim.stop();
                bonding_succeed.setImageResource(R.mipmap.bond_succeed);
                bonding_bondsucceed.setText(R.string.string_device_bond_success);
                playVoice(1);
               //播放音乐
                RawPlayImp.getInstance().playMp3(1, new VoicePlayMp3.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        //语音关闭时延迟切换页面
                        boolean isOpen = ECGApplication.getSpUtils().getBoolean("is_open",  true);

                        // If the fragment is hidden when the sound ends, no switch to the check
                        // tab is posted from this listener.
                        if (!BindDeviceFragment.this.isHidden()) {
                            if (!isOpen){
                                getUIHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        RxBus.getInstance().post("show_fragment_tab", CheckFragment.class);
                                    }
                                },1000);
                            }else {
                                RxBus.getInstance().post("show_fragment_tab", CheckFragment.class);
                            }

                        }
                    }
                });

                break;
            default:break;
        }
    }



    private void checkAndOpenGps() {
        // From API 23 on, the GPS provider must be enabled before scanning; below that, the scan
        // starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // 判断GPS是否正常启动
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // With GPS off, a dialog is shown and no scan starts; cancelling the dialog
                // returns to the scan prompt.
                DialogUtils.Gps(mContext, getString(R.string.string_loction_permissions)).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        updateUI(UI_STATE_TO_SCAN);
                    }
                });

                return;
            }
            // This fragment is the callback, so the scan result arrives in getResult or
            // blutoothError.
            scanBean.startScan(this);
        } else {
            scanBean.startScan(this);
        }

    }


    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_scan_binding;
    }
}

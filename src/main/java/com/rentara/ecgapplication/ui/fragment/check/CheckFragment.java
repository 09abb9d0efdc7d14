/*
 * Runs the ECG measurement screen. It keeps a Bluetooth link to the bound ECG device through one
 * shared IBLEViewModel, draws incoming samples on a scrolling chart, times the test with ECGTimer,
 * and at the end saves a report and opens WarningActivity. Almost all work is funnelled through
 * the UI handler: BLE callbacks, broadcast receivers, RxBus events, the timer and background
 * threads post message ids, and onUIHandleMessage acts on them on the main thread. A reconnect
 * cycle runs on MSG_ONRESUME. closeBle tears the link down and resets the screen, and
 * MSG_ONRESUME, after the version-dialog and firmware checks, calls bleOnResume to attach the
 * callback and resume. The state for one test (ecgData, ecgDataDb, ecgReport, the cloud sample
 * buffer and the quality flags) is created on MSG_CONNECT and must exist before samples and
 * analysis results arrive.
 */
package com.rentara.ecgapplication.ui.fragment.check;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.rentara.blesettings.BleAdatapterSetting;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.BloodPresureConstent;
import com.rentara.ecgapplication.app.Constant;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.app.ECGFile;
import com.rentara.ecgapplication.bean.ECGReport;
import com.rentara.ecgapplication.bean.EcgDataStatisticsBean;
import com.rentara.ecgapplication.bean.EcgPBFileInfoBean;
import com.rentara.ecgapplication.bean.EcgSympEngineBean;
import com.rentara.ecgapplication.bean.FwUpgradeBean;
import com.rentara.ecgapplication.bean.eventBean.TimeChangeEvent;
import com.rentara.ecgapplication.bean.http3.EcgDataBean;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.bean.http3.bean.DetectDevEntity;
import com.rentara.ecgapplication.bean.http3.bean.EnvdataEntity;
import com.rentara.ecgapplication.bean.http3.bean.GpsdataEntity;
import com.rentara.ecgapplication.bean.http3.bean.SsinfoEntity;
import com.rentara.ecgapplication.bean.http3.requestbean.GetDiseaseFromCloudRequestBean;
import com.rentara.ecgapplication.bean.http3.responese.GetDiseaseFromCloudResponse;
import com.rentara.ecgapplication.bean.status.BasicType;
import com.rentara.ecgapplication.data.greendb3.BleDevice;
import com.rentara.ecgapplication.data.greendb3.EcgData;
import com.rentara.ecgapplication.data.greendb3.EcgDataStatistics;
import com.rentara.ecgapplication.data.greendb3.EcgPBFileInfo;
import com.rentara.ecgapplication.data.greendb3.SSProfile;
import com.rentara.ecgapplication.data.imp.greendao.DaoType;
import com.rentara.ecgapplication.data.imp.greendao.DataBaseChangeMsg;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.event.IKEventManager;
import com.rentara.ecgapplication.i_joggle.imp.BindDeviceImp;
import com.rentara.ecgapplication.i_joggle.imp.CheckAIPBVersionImp;
import com.rentara.ecgapplication.i_joggle.imp.CheckFWVersionImp;
import com.rentara.ecgapplication.i_joggle.imp.CheckVersionImp;
import com.rentara.ecgapplication.i_joggle.imp.RawPlayImp;
import com.rentara.ecgapplication.task.ECGCheckAction;
import com.rentara.ecgapplication.task.Task;
import com.rentara.ecgapplication.task.TaskManager;
import com.rentara.ecgapplication.task.TaskMsg;
import com.rentara.ecgapplication.ui.activity.BasicInfoActivity;
import com.rentara.ecgapplication.ui.activity.EditNNipActivity;
import com.rentara.ecgapplication.ui.activity.SelectSSprofileActivity;
import com.rentara.ecgapplication.ui.activity.check.WarningActivity;
import com.rentara.ecgapplication.ui.activity.mine.EcgDeviceActivity;
import com.rentara.ecgapplication.ui.fragment.BindDeviceFragment;
import com.rentara.ecgapplication.ui.fragment.base.BaseEcgFragment;
import com.rentara.ecgapplication.ui.mvp.model.CheckModel;
import com.rentara.ecgapplication.ui.mvp.presenter.CheckPresenter;
import com.rentara.ecgapplication.ui.rx.RxBus;
import com.rentara.ecgapplication.ui.view.PicPopupWindow;
import com.rentara.ecgapplication.utils.DateUtil;
import com.rentara.ecgapplication.utils.DialogUtils;
import com.rentara.ecgapplication.utils.DimenUtils;
import com.rentara.ecgapplication.utils.ECGTimer;
import com.rentara.ecgapplication.utils.GsonUtil;
import com.rentara.ecgapplication.utils.LogUtils;
import com.rentara.ecgapplication.utils.ShowAnimatorUtil;
import com.rentara.ecgapplication.utils.SsUtil;
import com.rentara.ecgapplication.utils.StringUtils;
import com.rentara.viewlibrary.view.AlerBgView;
import com.rentara.viewlibrary.view.ProgressView;
import com.rentara.viewlibrary.view.popup.OptionPopupWindow;
import com.rentara.viewlibrary.view.popup.TimeChooseMenuPopup;
import com.telrerex.ble.protocol.IBLEViewModel;
import com.telrerex.ble.protocol.IBLEViewModelCallBack;
import com.telrerex.ble.viewmodel.BLEViewModel;
import com.telrerex.blelibrary.BLEManager;
import com.telrerex.blelibrary.bean.BleDeviceBean;
import com.telrerex.blelibrary.tools.BLETools;
import com.telrerex.charting.charts.ECGChart;
import com.telrerex.charting.data.ECGEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import rx.functions.Action1;

import utils.UpgradeConfig;
import utils.UpgradeUtils;

/**
 * Implements the person-picker callbacks (onSelect, onAdd, onCancel, onDismiss) and the time-menu
 * callbacks (clickIndex, disMiss). The chart buffer yVals and its width xMax used below come from
 * BaseEcgFragment, and getECGView hands the base class ecgChartView.
 */
public class CheckFragment extends BaseEcgFragment<CheckPresenter, CheckModel, ECGChart> implements PicPopupWindow.PicPopupCallBack, TimeChooseMenuPopup.OnclikMenue {

    @BindView(R.id.img_show_check_menu)
    LinearLayout img_show_check_menu;
    private PicPopupWindow picPopupWindow;
    private TimeChooseMenuPopup timeChooseMenuPopup;
    private MaterialDialog materialDialog;
    @BindView(R.id.tvBleState)
    TextView tvBleState;
    @BindView(R.id.tvPerson)
    TextView tvPerson;
    @BindView(R.id.tvBmpRate)
    TextView tvBmpRate;
    @BindView(R.id.progressView)
    ProgressView progressView;
    @BindView(R.id.alerBgView)
    AlerBgView alerBgView;
    @BindView(R.id.reTitle)
    RelativeLayout reTitle;
    @BindView(R.id.reLayout_Heart)
    RelativeLayout reLayout_Heart;
    @BindView(R.id.ecgChartView)
    ECGChart ecgChartView;
    @BindView(R.id.containter)
    LinearLayout containter;

    @BindView(R.id.record_blood)
    LinearLayout record_blood;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Message ids for onUIHandleMessage. They share one id space with the raw SDK type codes that
     * onECGDataAnalysis posts (0 to 19, of which 0, 3 and 13 have cases) and with
     * ECGCheckAction.MSG_SHOW, so a new id must stay clear of those values.
     */
    private static final int MSG_UPDATE_CHART = 100;
    private static final int MSG_TIME = 200;
    private static final int MSG_GENERATER_RESULT = 300;
    private static final int MSG_CONNECT = 400;
    private static final int MSG_DISCONNECT = 500;
    private static final int MSG_DATA_CHANGE = 600;
    private static final int MSG_TIME_CHANGE = 800;
    private static final int MSG_CONNECTING = 700;
    private static final int MSG_PRESS_BUTTON = 900;
    private static final int MSG_STATE_ON = 1000;
    private static final int MSG_STATE_OFF = 1100;
    private static final int MSG_OPEN_BLE = 1200;
    private static final int MSG_ONRESUME = 1400;
    private static final int MSG_ONRESUME_TIME_CHECK = 9900;
    private static final int MSG_USB_IN = 1500;
    private static final int MSG_USB_OUT = 1600;
    private static final int MSG_BATTERY = 1700;
    private static final int MSG_START_WARNINGACTIVITY = 1800;
    private static final int MSG_NODATA = 1900;
    private static final int MSG_BLE_ONRESUME = 2000;
    private static final int MSG_FOUNDNOTBOUNDDEVICE = 2200;
    private static final int MSG_ECG_SSHP_RESULT = 2300;

    private static final int MSG_UPDATE_USER = 3000;
    private static final int MSG_UPDATE_USERS = 3001;
    private static final int MSG_OPEN_BLOOD = 2100;
    private static final int MSG_CHOICE_OVER = 4000;
    private static final int MSG_CHECK_OVER = 4001;
    private static final int MSG_CREATE_OVER = 4002;


    /**
     * Set in onCreate to each stored neural-network package path in turn, from the last record to
     * the first. The loop stops at the first existing file whose MD5 matches. An existing file
     * that fails the check is deleted and sets the field to null before the next record is tried.
     */
    String upgradefilePath;
    /**
     * One FULL_WAKE_LOCK held from bleOnResume until closeDetect, so the screen stays on while a
     * test may run.
     */
    private PowerManager.WakeLock m_wakeLockObj = null;
    private PowerManager pm;

    /**
     * Count of samples written since the last reset. Once it reaches xMax, addx modulo xMax is the
     * chart slot that gets overwritten.
     */
    private int addx = 0;
    private float addy = 0;

    /**
     * Both values are in milliseconds and are posted with MSG_NODATA. connect_timeDelay is the
     * wait after a connect or mode report, and timeDelay is the longest allowed gap between sample
     * batches before the link is torn down and retried.
     */
    private static final int connect_timeDelay = 8000;
    private static final int timeDelay = 2000;

    /**
     * Shared by all tests of this instance. doOpenSelectCheckUser, MSG_CHOICE_OVER and
     * MSG_CREATE_OVER fill it, and sshpResult reads it.
     */
    final EcgDataStatisticsBean ecgDataStatisticsBean = new EcgDataStatisticsBean();

    /**
     * ecgData is the upload bean and ecgDataDb is the database row for the running test. Both are
     * replaced on every MSG_CONNECT, and ecgResult receives the symptom-engine output from the
     * timer's stop callback.
     */
    private EcgDataBean ecgData;
    private EcgData ecgDataDb;
    private String ecgResult = "";
    private String heartprintdeepid = "";
    boolean ecg_result = false;


    private ECGTimer ecgTimer;
    /**
     * These stay at -1 unless this instance created the shared view model in onCreate. An instance
     * that finds ibleViewModel already set keeps -1, and sshpResult then writes a null aipbver.
     */
    private int ecgsdkver = -1;
    private int ecgpbver = -1;
    private ECGReport ecgReport = null;

    /**
     * ssProfilesTemp is filled on a pool thread by querySSProfiles, and MSG_DATA_CHANGE copies it
     * into ssProfiles on the UI thread. ssProfile_select is the profile the test is recorded for.
     */
    private List<SsProfileBean> ssProfiles = new ArrayList<>();
    private List<SsProfileBean> ssProfilesTemp = new ArrayList<>();
    private SsProfileBean ssProfile_select = null;

    /**
     * Key of the chosen test length, "1" to "4", read from preference "time_set" and turned into
     * seconds by ECGTimer.Range.getRange.
     */
    private String stamp = "1";
    /**
     * isHasPlayOFFVoice keeps the "Bluetooth off" prompt to one play until a STATE_OFF broadcast
     * clears it. isOnstop makes BLEReceiver ignore broadcasts between onStop and the next
     * bleOnResume.
     */
    boolean isHasPlayOFFVoice = false;
    private boolean isOnstop = false;
    private int battery_level = 0;
    /**
     * Device mode from the last type-1 report in onTypeDouble: 0 gives Nomal and 1 gives Lead. It
     * is null until the first report and is cleared by closeDetect and clearVoice.
     */
    private ECGType ecgType = null;
    private boolean usb_state = false;

    private String filePath;
    /**
     * Static, so every instance shares one view model. onCreate creates it only when it is null,
     * and onDestroy destroys it and sets it back to null.
     */
    private static IBLEViewModel ibleViewModel;
    private Executor bleExecutor = Executors.newSingleThreadExecutor();
    private TaskManager taskManager;
    private com.rentara.ecgapplication.bean.BleDeviceBean bleDeviceBean;
    private String deviceMacAdd;
    private String deviceName;
    private BLEReceiver bleReceiver;
    private SettingChangeReceiver settingChangeReceiver;
    private BluetoothManager bluetoothManager;

    private int lib_select = -1;

    private Map<String, String> mapMap3 = new HashMap<String, String>();

    /**
     * isInterference is set by analysis type 16 with value 1. bad_quality and isSuspectedFlag are
     * written by the cloud thread. All three are reset on MSG_CONNECT.
     */
    private boolean isInterference = false;
    private String diseaseFromCloud;
    private boolean isPlayedVoice = false;
    /**
     * isStartTime is true once the first sample batch has started the timer. isTestStart is true
     * from MSG_CONNECT until the test ends or the link is closed. isRemaining is true after
     * toGetDiease, and from then on no more samples are buffered for the cloud.
     */
    private boolean isStartTime = false;
    private boolean isTestStart = false;
    private boolean isRemaining = false;
    /**
     * Every sample received from connect until toGetDiease, sent to the cloud in one request. It
     * is created on the first MSG_CONNECT and cleared on each later one.
     */
    private List<Integer> ecgDataForGetDiseaseByCloud;
    private boolean isSuspectedFlag = false;
    private boolean bad_quality = false;


    /**
     * Timer callbacks. They may run off the UI thread, which is why they reach the views only
     * through the handler or runOnUiThread.
     */
    private ECGTimer.ResultListener resultListener = new ECGTimer.ResultListener() {
        @Override
        public void currentSeconds(int seconds) {
            LogUtils.i(TAG, "<-------currentSeconds-------->" + seconds);
            // MSG_TIME_CHANGE moves the progress bar to the elapsed second count.
            getUIHandler().send(MSG_TIME_CHANGE, new Integer(seconds));
        }

        @Override
        public void toGetDiease() {
            LogUtils.i(TAG, "<-----------10s remaining--------->");
            // isRemaining is set before the request starts, so onECGDataArray stops adding to the
            // buffer while the request thread serializes it.
            isRemaining = true;
            toGetDiseaseByCloud();
        }

        @Override
        public void stop() {
            // The test is over, so the flags are cleared first. A sample batch arriving later is
            // then dropped by onECGDataArray and MSG_UPDATE_CHART, and the no-data watchdog is
            // removed so it cannot tear down the link during report building.
            isStartTime = false;
            isTestStart = false;
            isPlayedVoice = false;
            playRaw(13);
            getUIHandler().removeMessages(MSG_NODATA);

            String report = "";

            // The SDK builds its report and returns a string. When it is not empty, ecgSympEngine
            // turns it into the symptom JSON that saveEcgDataToDB later parses as
            // EcgSympEngineBean. An empty report leaves result as "".
            report = ibleViewModel.ecgAnalyzeSdkCheckMakeReportFileEx();//生成评测报告
            LogUtils.i(TAG, " ecgAnalyzeSdkCheckMakeReportFileEx= " + report);

            String result = "";
            if (!TextUtils.isEmpty(report)) {
                result = ibleViewModel.ecgSympEngine(report);
                LogUtils.i(TAG, " result= " + result);
            }

            // If the SDK reported interference (type 16), or the cloud reported bad quality, the
            // result is thrown away. After a 1 s delay, BLE is closed and the reconnect cycle
            // starts again. bad_quality is set by the cloud thread, so its value depends on
            // whether that request has finished by this point.
            if (isInterference || bad_quality) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getUIHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                IKEventManager.getEvent().event("DetectError");
                                taskManager.clearAllTask();

                                showTextAnimationIn(tvBleState, 7, 7000l);
                                closeBle();
                                getUIHandler().send(MSG_ONRESUME);
                            }
                        }, 1000l);
                    }
                });

            } else {
                // MSG_CHECK_OVER continues on the UI thread: it closes BLE, picks the current
                // profile, saves the record and opens WarningActivity.
                ecgResult = result;
                getUIHandler().sendEmptyMessage(MSG_CHECK_OVER);
            }
        }
    };

    /**
     * Returns true while a version-check dialog is open and reschedules MSG_ONRESUME_TIME_CHECK
     * for 1 s later. That message calls isHasCVDialog_OpenBle, which calls this again, so
     * reconnecting is polled once a second until the dialog closes. Removing the old message first
     * keeps at most one poll pending.
     */
    private boolean isHasDialogCheckVersion() {
        getUIHandler().removeMessages(MSG_ONRESUME_TIME_CHECK);
        if (CheckVersionImp.getInstance().isHasDialogOpen()) {
            getUIHandler().sendEmptyMessageDelayed(MSG_ONRESUME_TIME_CHECK, 1000L);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes one sample into the chart's ring of xMax entries. Until addx reaches xMax a new entry
     * is appended with x = addx, and after that the existing entry at addx % xMax is overwritten
     * in place and keeps its original x. For example, with xMax 1536, sample number 1600
     * overwrites slot 64. The chart is redrawn after every sample.
     */
    private synchronized void upDateChart(int val) {
        if (addx >= xMax) {
            int idx = addx % (int) xMax;
            addy = val;
            ECGEntry mapPoint = yVals.get(idx);
            mapPoint.setIsVisisble(true);
            mapPoint.setVal(addy);
            ecgChartView.invalidate();
            addx++;
        } else {
            addy = val;
            ECGEntry mapPoint = new ECGEntry(addy, addx, true);
            yVals.add(mapPoint);
            ecgChartView.invalidate();
            addx++;
        }


    }

    /**
     * Same ring-buffer writes as upDateChart for a whole batch, but with one invalidate at the end
     * instead of one per sample. It is synchronized with upDateChart on this fragment.
     */
    private synchronized void upDateCharts(ArrayList<Integer> vals) {
        for (Integer val : vals) {
            if (addx >= xMax) {
                int idx = addx % (int) xMax;
                addy = val;
                ECGEntry mapPoint = yVals.get(idx);
                mapPoint.setIsVisisble(true);
                mapPoint.setVal(addy);
                addx++;
            } else {
                addy = val;
                ECGEntry mapPoint = new ECGEntry(addy, addx, true);
                yVals.add(mapPoint);
                addx++;
            }
        }
        ecgChartView.invalidate();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(TAG, "<---CheckFragment---onCreate()------->");
        // The progress view starts at the saved test length before any device connects.
        stamp = ECGApplication.getSpUtils().getString("time_set", "1");
        getUIHandler().send(MSG_TIME, new Integer(ECGTimer.Range.getRange(stamp).getSeconds()));
        pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

        // Chart width in samples, at 512 samples per 25 mm of screen width. For example, a 75 mm
        // wide screen gives 75 / 25 * 512 = 1536 points.
        xMax = Math.round(DimenUtils.px2mm(mContext, getResources().getDisplayMetrics().widthPixels) / 25 * 512);
        bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        initBLEReceiver();
        initSettingReceiver();
        // Only the instance that finds no shared view model picks the neural-network package,
        // creates the view model and reads the network versions.
        if (ibleViewModel == null) {
            List<EcgPBFileInfo> ecgPBFileInfos = DataManager.getInstance().queryAll("/api/v2/add_ecg_pbfile_info");
            Log.i(TAG, "ecgPBFileInfos.isEmpty=====" + ecgPBFileInfos.isEmpty());
            // With no stored package record, a record with version "0.0" and the bundled file path
            // is written. upgradefilePath stays null in this branch, so the view model is created
            // without a file path.
            if (ecgPBFileInfos.isEmpty()) {
                EcgPBFileInfoBean ecgPBFileInfoBean = new EcgPBFileInfoBean();
                ecgPBFileInfoBean.setVersion("0.0");
                ecgPBFileInfoBean.setUpgradepath(UpgradeConfig.AIPBFILT_DIR_PATH + "ai_neuronetwork_ver_1_01_01.tar");
                ecgPBFileInfoBean.setUpgradecont("");
                ecgPBFileInfoBean.setForceupgrade(false);
                ecgPBFileInfoBean.setUpgradeurl("");
                ecgPBFileInfoBean.setUpgradetime(System.currentTimeMillis());
                EcgPBFileInfo ecgPBFileInfo = new EcgPBFileInfo();
                ecgPBFileInfo.setData(GsonUtil.buildGsonI().toJson(ecgPBFileInfoBean));
                DataManager.getInstance().addOne("/api/v2/add_ecg_pbfile_info", ecgPBFileInfo, false, false);
            } else {
                int size = ecgPBFileInfos.size();
                for (int i = size - 1; i >= 0; i--) {
                    EcgPBFileInfo ecgPBFileInfo = ecgPBFileInfos.get(i);
                    EcgPBFileInfoBean ecgPBFileInfoBean = GsonUtil.buildGsonI().fromJson(ecgPBFileInfo.getData(), EcgPBFileInfoBean.class);
                    Log.i(TAG, "upgradefilePath=====" + i + "==" + ecgPBFileInfoBean.getUpgradepath());
                }
                // Checks records from the last to the first. The first existing file whose MD5
                // equals the stored one wins. A missing file is skipped without clearing the
                // field, so if every file is missing, the path of the first record is what
                // remains.
                for (int i = size - 1; i >= 0; i--) {
                    EcgPBFileInfo ecgPBFileInfo = ecgPBFileInfos.get(i);
                    EcgPBFileInfoBean ecgPBFileInfoBean = GsonUtil.buildGsonI().fromJson(ecgPBFileInfo.getData(), EcgPBFileInfoBean.class);
                    upgradefilePath = ecgPBFileInfoBean.getUpgradepath();
                    Log.i(TAG, "upgradefilePath=====" + upgradefilePath);
                    String localMD5 = null;
                    File updateFile = new File(upgradefilePath);
                    try {
                        localMD5 = UpgradeUtils.getFileMD5(updateFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (updateFile.exists()) {
                        // Runs only when the file exists. localMD5 is null if hashing threw an
                        // exception, and such a file counts as not matching.
                        if (localMD5 != null && localMD5.equals(ecgPBFileInfoBean.getFileMD5())) {
                            break;
                        } else {
                            UpgradeUtils.clearTemp(upgradefilePath);
                            upgradefilePath = null;
                        }
                    }

                }

            }
            Log.i(TAG, "upgradefilePath=====" + upgradefilePath);
            // The view model is built with the chosen path, or null, before any BLE call.
            // addBLEDeviceSupport(0) and the adapter setting callback configure it. When the
            // setting callback reports true, its connection count and interval go to the view
            // model.
            ibleViewModel = BLEViewModel.getInstance(ECGApplication.getECGApplicationContext(), upgradefilePath);
            ibleViewModel.addBLEDeviceSupport(0);
            BleAdatapterSetting.setBleAdatapter(mContext, new BleAdatapterSetting.OnSettingLinster() {
                @Override
                public void isHuaWeiModel(boolean is, int maxConn, int interval) {
                    if (is)
                        ibleViewModel.setHuaWeiInterval(maxConn, interval);
                }
            });
            // The network versions are reported to CheckAIPBVersionImp only when the SDK version
            // is positive. Otherwise the values stay as logged, and sshpResult uses ecgsdkver to
            // fill aipbver.
            ecgsdkver = ibleViewModel.GetAiNeuralNetWorkVersion();
            ecgpbver = ibleViewModel.GetAiNeuralNetWorkPBVersion();
            Log.i(TAG, "ecgsdkver=====" + ecgsdkver);
            Log.i(TAG, "ecgpbver=====" + ecgpbver);
            if (ecgsdkver > 0) {//上传神经网络版本
                CheckAIPBVersionImp.getInstance().check_aipb_version(ecgsdkver, ecgpbver);
            }
        }


        // One timer per instance that counts up. Its listener drives the progress bar, the cloud
        // request and the end of the test.
        if (ecgTimer == null) {
            ecgTimer = new ECGTimer();
            ecgTimer.setType(ECGTimer.Type.UP);
            ecgTimer.setResultListener(resultListener);
        }
        initRaw();
        LogUtils.i(TAG, "<---CheckFragment---onCreate()---return---->");
    }

    private void initRaw() {
        // Reads the voice preference before any prompt plays, and fetches the shared TaskManager
        // that showTextAnimationIn queues into.
        setTagRaw();
        taskManager = TaskManager.getInstance();
    }

    private void playRaw(int what) {
        // Plays the sound stored under this index in RawPlayImp. The same index also selects the
        // prompt text in showTextAnimationIn.
        RawPlayImp.getInstance().play(what);
    }

    private void stopRaw() {
        RawPlayImp.getInstance().stop();
    }

    private void setTagRaw() {
        // Voice prompts are on unless preference "is_open" is false. The flag is reread in
        // bleOnResume, so a change applies on the next reconnect.
        boolean isVoiceOn = ECGApplication.getSpUtils().getBoolean("is_open", true);
        RawPlayImp.getInstance().setTag(isVoiceOn);
    }

    /**
     * 添加任务,由外部Handler 发送到主线程
     *
     * @param tv
     * @param textContent
     * @param fileName
     * @param millis
     */
    private void showTextAnimationIn(TextView tv, String textContent, String fileName, long millis) {
        // No task is queued if the view is gone. The text is shown later by message
        // ECGCheckAction.MSG_SHOW, on the UI handler, when TaskManager runs this task.
        if (tv == null) return;
        LogUtils.i(TAG, "---------showTextAnimationIn:" + (getUIHandler() == null));
        // ECGCheckAction later posts ECGCheckAction.MSG_SHOW with this TaskMsg to the UI handler.
        // An empty fileName there means the text is shown without sound.
        ECGCheckAction task = new ECGCheckAction(new TaskMsg(fileName, textContent), getUIHandler());
        // taskManager is null until initRaw in onCreate, and prompts requested before that are
        // dropped.
        if (taskManager != null)
            taskManager.addTask(new Task(millis, task));
    }

    /**
     * 添加任务,由外部Handler 发送到主线程
     *
     * @param tv
     * @param indexState
     * @param millis
     */
    private void showTextAnimationIn(TextView tv, int indexState, long millis) {
        // Shows the text of prompt indexState and also plays the sound with the same index.
        showTextAnimationIn(tv, indexState, true, millis);
    }

    /**
     * 添加任务,由外部Handler 发送到主线程
     *
     * @param tv
     * @param indexState
     * @param put        是否放音频
     * @param millis
     */
    private void showTextAnimationIn(TextView tv, int indexState, boolean put, long millis) {
        // The sound is carried as the index in text form and parsed back with Integer.parseInt in
        // MSG_SHOW. For example, index 6 becomes "6" and then playRaw(6). When put is false the
        // name is empty and MSG_SHOW skips the sound.
        String fileName = indexState + "";
        if (!put) {
            fileName = "";
        }
        //获取字符串---Fragment
        String textContent = getFragmentString(RawPlayImp.getInstance().getStringOfSparseKey(indexState));
        showTextAnimationIn(tv, textContent, fileName, millis);
    }

    /**
     * 判断距上次检查是否已满24小时
     *
     * @param fwIsUpgrade
     * @return true:需要检查
     */
    private boolean isNeed2CheckFWUpgrade(FwUpgradeBean fwIsUpgrade) {
        // Returns true when at least Constant.ONE_DAY ms have passed since the stored time. For
        // example, a stored time of 0 always gives true. The new time is saved before the caller
        // runs the check, so the next check waits a full day whatever its outcome.
        boolean isNeed2Check = false;
        long nowtime = System.currentTimeMillis();
        long lastCheckTime = fwIsUpgrade.getFwIsUpgrade();
        Log.i(TAG, "lastCheckTime====" + lastCheckTime);
        Log.i(TAG, "nowtime====" + nowtime);
        if ((nowtime - lastCheckTime) >= Constant.ONE_DAY) {
            isNeed2Check = true;
        }
        if (isNeed2Check) {
            fwIsUpgrade.setFwIsUpgrade(nowtime);
            CheckFWVersionImp.getInstance().setFwUpdateBean(mContext, fwIsUpgrade);
        }
        Log.i(TAG, "isNeed2CheckUpgrade=====" + isNeed2Check);
        return isNeed2Check;
    }

    /**
     * Same once-per-day rule as isNeed2CheckFWUpgrade, but the last check time sits in
     * SharedPreferences under the given name. A name never stored reads as 0, so the first call
     * returns true and saves the current time.
     */
    private boolean isNeed2CheckUpgrade(String name) {
        boolean isNeed2Check = false;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("upgrade_sharedpreference", Context.MODE_PRIVATE);
        long lastCheckTime = sharedPreferences.getLong(name, 0);
        long nowtime = System.currentTimeMillis();
        Log.i(TAG, "lastCheckTime====" + lastCheckTime);
        Log.i(TAG, "nowtime====" + nowtime);
        if ((nowtime - lastCheckTime) >= Constant.ONE_DAY) {
            isNeed2Check = true;
        }
        if (isNeed2Check) {
            sharedPreferences.edit().putLong(name, nowtime).apply();
        }
        Log.i(TAG, "isNeed2CheckUpgrade=====" + isNeed2Check);
        return isNeed2Check;
    }

    @Override
    protected void initEvent() {


        // A version-check request stops detection completely, then waits for the version dialog
        // before MSG_ONRESUME reconnects. Both steps run on the UI thread because closeDetect
        // touches views.
        rxManager.on("main_check_version", new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getUIHandler().removeMessages(MSG_ONRESUME);
                        closeDetect(true);
                        isHasCVDialog_OpenBle();
                    }
                });
            }
        });

        // Both profile events only post a message, so the label and the list are refreshed on the
        // UI thread whatever thread posted the event.
        rxManager.on("ssprofile_select", new Action1<SsProfileBean>() {
            @Override
            public void call(SsProfileBean ssProfileBeanNoSelfCheck) {
                getUIHandler().sendEmptyMessage(MSG_UPDATE_USER);
            }
        });
        rxManager.on("ssprofile_db_update", new Action1<List<SsProfileBean>>() {
            @Override
            public void call(List<SsProfileBean> ssProfileBeans) {
                getUIHandler().sendEmptyMessage(MSG_UPDATE_USERS);
            }
        });

        rxManager.on("update_time_stamp", new Action1<TimeChangeEvent>() {
            @Override
            public void call(TimeChangeEvent timeChangeEvent) {
                // A null event is ignored. Otherwise the progress view is reset to the new length
                // through MSG_TIME, which also logs the length event.
                if (timeChangeEvent == null) return;
                int sceonds = timeChangeEvent.getTimeStamp();
                LogUtils.i(TAG, "------UPDATE_TIME_STAMP---------->" + sceonds);
                getUIHandler().send(MSG_TIME, new Integer(sceonds));
            }
        });

        rxManager.on("/api/v2/user/get_ss_profile_list", new Action1<String>() {
            @Override
            public void call(String type) {
                querySSProfiles();
            }
        });


        // Raw Action1 casts whatever was posted to SsProfileBean, so anything else posted on these
        // two keys throws ClassCastException. The profile is handed to MSG_CHOICE_OVER or
        // MSG_CREATE_OVER.
        Action1 Selectaction = new Action1() {
            @Override
            public void call(Object o) {
                SsProfileBean profile = (SsProfileBean) o;
                getUIHandler().send(MSG_CHOICE_OVER, profile);
            }
        };
        Action1 Createaction = new Action1() {
            @Override
            public void call(Object o) {
                SsProfileBean profile = (SsProfileBean) o;
                getUIHandler().send(MSG_CREATE_OVER, profile);
            }
        };
        rxManager.on("goto_select_ssprofile", Selectaction);
        rxManager.on("goto_create_ssprofile", Createaction);
    }


    @Override
    protected DaoType getDataChangeType() {
        return DaoType.EcgSsProfile;
    }

    @Override
    protected void initView() {
        super.initView();

        // Height of the background arc. idDis is the screen height minus 50 dp and 40 mm, plus 5
        // mm, and the arc height is sqrt(idDis² - (width/2)²). For example, idDis 1500 px and half
        // width 540 px give sqrt(2250000 - 291600), about 1399 px. When idDis is shorter than half
        // the width, the root is NaN.
        double idipconver = DimenUtils.dip2px(mContext, 50);
        double idreTitle = DimenUtils.mm2px(mContext, 40);
        double mm5 = DimenUtils.mm2px(mContext, 5);
        double idDis = mContext.getResources().getDisplayMetrics().heightPixels - idipconver - idreTitle + mm5;
        double idDis2 = idDis * idDis;
        double idAlerBg = mContext.getResources().getDisplayMetrics().widthPixels / 2;
        double idW = idAlerBg * idAlerBg;
        double idTotal = Math.sqrt(idDis2 - idW);

        alerBgView.setArcHeight((float) idTotal);

        // The popups are built once. PicPopupWindow answers through onSelect, onAdd, onCancel and
        // onDismiss, and TimeChooseMenuPopup through clickIndex and disMiss.
        if (picPopupWindow == null) {
            picPopupWindow = new PicPopupWindow();
            picPopupWindow.setCurrentSelet(0);
            //选择窗口

            picPopupWindow.setPopupView(mContext, R.layout.choose_test_person_layout);
            picPopupWindow.setPicPopupCallBack(this);
        }

        if (timeChooseMenuPopup == null) {
            timeChooseMenuPopup = new TimeChooseMenuPopup();
            timeChooseMenuPopup.setPopupView(mContext, R.layout.time_choose_menue_item);
            timeChooseMenuPopup.setOnclikMenue(this);
        }

        tvBleState.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // Sets the person label from the current profile and starts a background reload of the
        // profile list.
        getUIHandler().sendEmptyMessage(MSG_UPDATE_USER);
        getUIHandler().sendEmptyMessage(MSG_UPDATE_USERS);

    }


    /**
     * Sends the buffered samples and the selected ssid to the cloud endpoint on a new thread, with
     * 6 s connect and 10 s read timeouts. Only an HTTP 200, unredirected answer whose resultcode
     * is 200 sets diseaseFromCloud, isSuspectedFlag and bad_quality. Every other outcome leaves
     * diseaseFromCloud "" and the flags as MSG_CONNECT set them. ssProfile_select must be
     * non-null, because that line runs outside the try blocks.
     */
    private void toGetDiseaseByCloud() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                diseaseFromCloud = "";
                GetDiseaseFromCloudRequestBean requestBean = new GetDiseaseFromCloudRequestBean(ssProfile_select.getSsid(), ecgDataForGetDiseaseByCloud);

                String dataStr = GsonUtil.buildGsonI().toJson(requestBean);
                Log.i(TAG, "dataStr===" + dataStr.length());
                Log.i(TAG, "dataStr===" + dataStr);
                Log.i(TAG, "sendRequestTime==111==" + System.currentTimeMillis());

                URL url ;
                try {
                    url = new URL(getFragmentString(R.string.ecg_cloud_disease_url));
                    try {
                        Log.i(TAG, "sendRequestTime==333==" + System.currentTimeMillis());
                        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                        conn.setConnectTimeout(6000);
                        conn.setReadTimeout(10000);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("User-Agent", "Fiddler");
                        //发送POST请求必须设置允许输出
                        conn.setDoOutput(true);
                        //setDoInput的默认值就是true
                        conn.setDoInput(true);
                        //设置请求头的信息
                        conn.setRequestProperty("Content-Type", "application/json");
                        //获取输出流
                        OutputStream os = conn.getOutputStream();
                        PrintWriter out = new PrintWriter(os);
                        out.print(dataStr);
                        out.flush();
                        out.close();
                        Log.i(TAG, "sendRequestTime==222==" + System.currentTimeMillis());
                        int status = conn.getResponseCode();
                        if (status == HttpURLConnection.HTTP_OK) {
                            // A redirected connection reports a URL different from the one opened,
                            // and such a response is not read.
                            if (url.toString().equals(conn.getURL().toString())) {
                                InputStream inputStream = conn.getInputStream();
                                String response = readInStream(inputStream);
                                // The body is URL-decoded before parsing, so a '+' in it turns
                                // into a space.
                                String response2 = URLDecoder.decode(response,"utf-8");
                                inputStream.close();
                                if (!StringUtils.isEmpty(response2)) {
                                    Log.i(TAG, "response===" + response2);
                                    Log.i(TAG, "sendRequestTime==444==" + System.currentTimeMillis());
                                    GetDiseaseFromCloudResponse responseBean = GsonUtil.buildGsonI().fromJson(response2, GetDiseaseFromCloudResponse.class);
                                    if (responseBean != null) {
                                        int resultCode = responseBean.getResultcode();
                                        Log.i(TAG, "resultCode=======" + resultCode);
                                        if (resultCode == 200) {
                                            Log.i(TAG, "responseData==" + responseBean.getData());
                                            isSuspectedFlag = responseBean.isSuspected_flag();
                                            Log.i(TAG, "isSuspectedFlag==" + isSuspectedFlag);
                                            diseaseFromCloud = responseBean.getData().toJSONString();
                                            bad_quality = responseBean.isBad_quality();
                                            // The return skips the failure logs below, which every
                                            // other path falls through to.
                                            return;
                                        } else {
                                            Log.i(TAG, "data error --> resultCode == " + resultCode);
                                        }
                                    }
                                    Log.i(TAG, "gson analyse faild");
                                }
                                Log.i(TAG, "response is null");
                            }
                        }
                        Log.i(TAG, "visit faild");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //输入流读取字符串数据的方法
    private String readInStream(InputStream inStream) {
        // Joins all lines with no separators between them. On an IOException the text read so far
        // is returned. The caller closes the stream.
        StringBuilder totalString = null;
        BufferedReader bufferReader;

        totalString = new StringBuilder();
        bufferReader = new BufferedReader(new InputStreamReader(inStream));
        String line = null;

        try {
            while ((line = bufferReader.readLine()) != null) {
                totalString.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String str = totalString.toString();
        System.out.println("str====" + str);
        return str;
    }


    private long saveEcgDataToDB(String heartprintdeepid, String ecgSymp) {
        // Requires the ecgData and ecgDataDb created on MSG_CONNECT. Returns the row id from
        // addOne, which MSG_START_WARNINGACTIVITY passes on as "ecg_db_id".
        ecgData.setRecordmode("10000");
        EcgSympEngineBean ecgSympEngineBean = null;
        // With no symptom JSON, no cloud result is merged and the ecgval and ecgsymp values
        // already on ecgData are kept.
        if (!TextUtils.isEmpty(ecgSymp)) {
            ecgSympEngineBean = GsonUtil.buildGsonI().fromJson(ecgSymp, EcgSympEngineBean.class);
        }

        if (ecgSympEngineBean != null) {
            addDiseaseFromCloud(ecgSympEngineBean);
            ecgData.setEcgval(ecgSympEngineBean.getEcgval());
            ecgData.setEcgsymp(ecgSympEngineBean.getEcgsymp());
        }
        // The SDK version and deep id are written into ecgval after it may have been replaced
        // above, so they are never lost.
        ecgData.getEcgval().setEcgsdkver(ecgsdkver);
        ecgData.getEcgval().setHeartprintdeepid(heartprintdeepid);

        // The bound device record is copied into DetectDevEntity by a JSON round trip, so only
        // fields whose names match carry over.
        com.rentara.ecgapplication.bean.BleDeviceBean bleDeviceBean = BindDeviceImp.getInstance().getBindDeviceWithType("30000");
        if (bleDeviceBean != null) {
            String json = GsonUtil.buildGsonI().toJson(bleDeviceBean);
            DetectDevEntity detectdev = GsonUtil.buildGsonI().fromJson(json, DetectDevEntity.class);
            ecgData.setDetectdev(detectdev);
        }

        // GPS and environment blocks are sent as new, unfilled entities.
        GpsdataEntity gpsdata = new GpsdataEntity();
        ecgData.setGpsdata(gpsdata);

        EnvdataEntity envdata = new EnvdataEntity();
        ecgData.setEnvdata(envdata);

        ecgData.setGpsdata(gpsdata);

        ecgDataDb.setEcgdataid(ecgData.getEcgdataid());
        // The row key is ssid followed by timestamp with no separator. For example, ssid "s9" and
        // timestamp "123" give "s9123".
        ecgDataDb.setSsidtimestamp(ecgDataDb.getSsid() + ecgDataDb.getTimestamp());
        ecgDataDb.setData(GsonUtil.buildGsonI().toJson(ecgData));

        return DataManager.getInstance().addOne("/api/v2/user/add_ecg_data", ecgDataDb, true, true);
    }

    private void addDiseaseFromCloud(EcgSympEngineBean ecgSympEngineBean) {
        // Merges the cloud disease map into the symptom list. A code with a value above 0 is added
        // if missing, and one with 0 or less is removed. For example, {"R00.101":1,"I47.102":0}
        // adds R00.101 and removes I47.102. An empty diseaseFromCloud leaves the symptoms and the
        // suspected flag untouched.
        List<String> symp = ecgSympEngineBean.getEcgsymp();
        if (!TextUtils.isEmpty(diseaseFromCloud)) {
            Set<Map.Entry<String, Object>> diseaseSet = JSONObject.parseObject(diseaseFromCloud).entrySet();
            // An empty cloud object returns before the suspected-flag rules, so the bean keeps the
            // symptoms from the SDK.
            if (diseaseSet.size() == 0) return;
            for (Map.Entry<String, Object> disease : diseaseSet) {
                // The cast needs each map value to be an Integer. Any other JSON value type throws
                // ClassCastException.
                if ((int) disease.getValue() > 0) {
                    if (!symp.contains(disease.getKey())) symp.add(disease.getKey());
                } else {
                    if (symp.contains(disease.getKey())) symp.remove(disease.getKey());
                }
            }
            // When the cloud did not flag the test, the code flags it locally if either listed
            // code is present or the pbcnt count is above 3. For example, pbcnt "5" sets the flag
            // and adds "0.001". A pbcnt that is not a number throws NumberFormatException.
            if (!isSuspectedFlag) {
                String pbcnt = ecgSympEngineBean.getEcgval().getPbcnt();
                if (symp.contains("R00.101") || symp.contains("I47.102")) {
                    isSuspectedFlag = true;
                }
                if (Integer.parseInt(pbcnt) > 3) {
                    isSuspectedFlag = true;
                    symp.add("0.001");
                }
            }
            // Once the test is flagged, "0.0" is taken out of the list.
            if (isSuspectedFlag && symp.contains("0.0")) {
                symp.remove("0.0");
            }
            ecgSympEngineBean.setEcgsymp(symp);
            ecgSympEngineBean.getEcgval().setSuspectedflag(isSuspectedFlag);
        }
    }

    @Override
    protected ECGChart getECGView() {
        return ecgChartView;
    }

    @Override
    protected void onUIHandleMessage(Message msg) {
        // Runs on the main thread for every message id. All view, chart, timer and test-state
        // changes from other threads arrive here.
        super.onUIHandleMessage(msg);
        switch (msg.what) {
            // what 0 and 3 come from onECGDataAnalysis, which forwards the SDK's type code as
            // the message id.
            case 0:
                Integer data = (Integer) msg.obj;
                tvBmpRate.setText(String.valueOf(data));
                break;
            case 3:
                Integer leadState = (Integer) msg.obj;
                if (isTestStart && !usb_state) {
                    if (leadState == 1) {
                        showTextAnimationIn(tvBleState, 6, 5000l);
                    } else if (leadState == 2) {
                        if (ecgType == ECGType.Lead) {
                            showTextAnimationIn(tvBleState, 3, false, 4000l);
                        } else {
                            showTextAnimationIn(tvBleState, 18, 2000l);
                        }
                    }
                }
                break;
            case 13:
                // SDK type 13 resets the chart, the timer, the progress view and the heart-rate
                // text without touching the connection or isTestStart.
                addx = 0;
                stamp = ECGApplication.getSpUtils().getString("time_set", "1");
                ecgTimer.stop();
                getUIHandler().send(MSG_TIME, new Integer(ECGTimer.Range.getRange(stamp).getSeconds()));
                isStartTime = false;
                tvBmpRate.setText("00");
                yVals.clear();
                ecgChartView.postInvalidate();
                break;
            case MSG_TIME:
                Integer sceonds = (Integer) msg.obj;
                // Each MSG_TIME restarts the progress view at 0 with the given length. Only the
                // lengths 40, 60, 120 and 240 s are logged as events.
                setProgressView(sceonds);

                switch (sceonds) {
                    case 40:
                        IKEventManager.getEvent().event("ChangeTestTime40s");
                        break;
                    case 60:
                        IKEventManager.getEvent().event("ChangeTestTime60s");

                        break;
                    case 120:
                        IKEventManager.getEvent().event("ChangeTestTime120s");
                        break;
                    case 240:
                        IKEventManager.getEvent().event("ChangeTestTime240s");
                        break;

                }
                break;
            case MSG_CONNECT:
                //已连接
                isRemaining = false;
                if (ecgDataForGetDiseaseByCloud == null) {
                    ecgDataForGetDiseaseByCloud = new ArrayList<>();
                }
                ecgDataForGetDiseaseByCloud.clear();

                isSuspectedFlag = false;
                bad_quality = false;
                getUIHandler().removeMessages(MSG_NODATA);
                getUIHandler().send(MSG_NODATA, connect_timeDelay);
                if (timeChooseMenuPopup != null) {
                    timeChooseMenuPopup.dismiss();
                }
                ecgType = null;
                isTestStart = true;
                isInterference = false;
                // The test length is reread here, so a menu change takes effect at the next
                // connect.
                stamp = ECGApplication.getSpUtils().getString("time_set", "1");
                ecgTimer.setStamp(stamp);
                ecgData = new EcgDataBean();
                long timemillis = DateUtil.currentSubtleTime();
                String ts = "" + timemillis;
                String datetime = DateUtil.timeWithMS(timemillis / 1000);

                ecgData.setTimestamp(ts);
                ecgData.setDetecttime(datetime);

                filePath = ECGFile.getInstance().getECGDataPathByName(ecgData.getTimestamp() + "");
                ibleViewModel.ecgAnalyzeSdkStart(filePath);
                ecgReport = new ECGReport();
                ecgDataDb = new EcgData();
                ecgDataDb.setChecktime(ecgData.getTimestamp());
                ecgDataDb.setTimestamp(ecgData.getTimestamp());
                ecgDataDb.setDetecttime(ecgData.getDetecttime());

                // Runs after ecgData and ecgDataDb are created, because setEcgDataUser writes into
                // both.
                setEcgDataUser(ssProfile_select);

                File file = new File(filePath);
                ecgData.setEcgfile(file.getName());
                // The recorded duration is the chosen length, not the time measured.
                ecgData.setDetectdur(ECGTimer.Range.getRange(stamp).getSeconds() + "");
                ecgReport.setFilePath(file.getName());
                ecgReport.setDuration(ECGTimer.Range.getRange(stamp).getSeconds() + "");
                break;
            case MSG_UPDATE_CHART:
                ArrayList<Integer> vals = (ArrayList<Integer>) msg.obj;
                // Samples that arrive when no test is running are dropped. The return leaves the
                // whole method.
                if (!isTestStart) return;
                upDateCharts(vals);
                // Each batch moves the watchdog 2 s ahead, so MSG_NODATA fires only after a 2 s
                // gap in data.
                getUIHandler().removeMessages(MSG_NODATA);
                getUIHandler().send(MSG_NODATA, timeDelay);
                // On the first batch of a test, the prompt for the current mode and sound 12 play
                // once. isPlayedVoice is reset when the test ends or the link closes.
                if (!isPlayedVoice) {
                    if (ecgType == ECGType.Lead) {
                        showTextAnimationIn(tvBleState, 3, 4000l);
                    } else if (ecgType == ECGType.Nomal) {
                        showTextAnimationIn(tvBleState, 18, 2000l);
                    }
                    playRaw(12);
                    isPlayedVoice = true;
                }
                break;
            case MSG_TIME_CHANGE:
                Integer progress = (Integer) msg.obj;
                progressView.setProgress(progress);
                break;
            case MSG_DISCONNECT:
                //断开连接

                LogUtils.i(TAG, "--------MSG_DISCONNECT------->");
                getUIHandler().removeMessages(MSG_NODATA);
                stamp = ECGApplication.getSpUtils().getString("time_set", "1");
                getUIHandler().send(MSG_TIME, new Integer(ECGTimer.Range.getRange(stamp).getSeconds()));
                tvBmpRate.setText("00");
                isPlayedVoice = false;
                isStartTime = false;
                isTestStart = false;
                battery_level = 0;
                ecgTimer.stop();
                ibleViewModel.ecgAnalyzeSdkStop();
                yVals.clear();
                addx = 0;
                ecgChartView.invalidate();
                break;
            case MSG_OPEN_BLOOD:
                Intent intent = new Intent(mContext, EditNNipActivity.class);
                startActivity(intent);
                break;
            case MSG_DATA_CHANGE:
                // The visible list is replaced by the freshly loaded one. When the load found no
                // profiles, the list ends up empty and the popup keeps its earlier data.
                ssProfiles.clear();
                if (ssProfilesTemp.size() > 0) {
                    ssProfiles.addAll(ssProfilesTemp);
                    if (picPopupWindow != null && ssProfiles.size() > 0)
                        picPopupWindow.setPicData(ssProfiles);
                }
                setCurrentSSProfile();
                break;
            case MSG_ONRESUME_TIME_CHECK:
                isHasCVDialog_OpenBle();
                break;
            case MSG_ONRESUME:

                if (isHasDialogCheckVersion()) {
                    getUIHandler().removeMessages(MSG_ONRESUME_TIME_CHECK);
                    getUIHandler().sendEmptyMessageDelayed(MSG_ONRESUME_TIME_CHECK, 1000L);
                    break;
                }
                if (isNeed2CheckFWUpgrade(CheckFWVersionImp.getInstance().getFwUpdateBean(mContext))) {//检测版本
                    CheckFWVersionImp.getInstance().checkfw_version(bleDeviceBean);
                }
                if (materialDialog != null && materialDialog.isShowing()) return;
                if (isResumed()) {
                    getUIHandler().removeMessages(MSG_ONRESUME);
                    bleOnResume(deviceMacAdd, deviceName);
                }
                break;
            case MSG_OPEN_BLE:
                checkBLE();
                break;
            case MSG_STATE_ON:
                // Bluetooth just turned on, so any pending reconnect is replaced by one immediate
                // MSG_ONRESUME.
                getUIHandler().removeMessages(MSG_ONRESUME);
                getUIHandler().send(MSG_ONRESUME);
                break;
            case MSG_STATE_OFF:
                // Bluetooth turned off: while the fragment is visible, queued prompts are cleared
                // and checkBLE plays the "off" prompt.
                if (!isVisible()) return;
                initStartVoice();
                break;
            case MSG_PRESS_BUTTON:

                // Prompt 11 is shown only when the adapter is on. With it off, checkBLE has
                // already played the "off" prompt.
                if (bluetoothAdapter.isEnabled()) {
                    showTextAnimationIn(tvBleState, 11, 4000);
                }
                break;
            case MSG_USB_IN:
                showTextAnimationIn(tvBleState, 16, 4000l);
                break;
            case MSG_USB_OUT:
                showTextAnimationIn(tvBleState, 17, 4000l);
                break;
            case MSG_BATTERY:
                String battery_msg = (String) msg.obj;
                // A battery text that is not a number keeps the previous level. The level is used
                // only for the low-battery prompt in onTypeDouble.
                try {
                    battery_level = Integer.parseInt(battery_msg);
                } catch (Exception e) {
                }
                break;
            case MSG_START_WARNINGACTIVITY:
                // Opens the result screen with the saved row id and the cloud result and flag.
                // Those two come from the cloud thread and are whatever it had written by now.
                Long ecgid = (Long) msg.obj;
                IKEventManager.getEvent().event("DetectOnce");
                Intent warningIntent = new Intent(mContext, WarningActivity.class);
                warningIntent.putExtra("ecg_db_id", ecgid);
                warningIntent.putExtra("diseaseFromCloud", diseaseFromCloud);
                warningIntent.putExtra("isSuspectedFlag", isSuspectedFlag);
                startActivity(warningIntent);
                break;
            case MSG_NODATA:
                // The watchdog fired because no data came in time, so the link is torn down and
                // MSG_ONRESUME retries 1 s later.
                LogUtils.i(TAG, "setCallBackNull MSG_NODATA");
                taskManager.clearAllTask();
                closeBle();
                getUIHandler().send(MSG_ONRESUME, 1000);
                break;
            // Detection stops, and the dialog leads either to the device screen or back to the
            // reconnect loop.
            case MSG_FOUNDNOTBOUNDDEVICE:
                playRaw(4);
                closeDetect(false);
                if (isResumed()) {
                    materialDialog = DialogUtils.createDialog(mContext, getFragmentString(R.string.string_found_not_bond_device),
                            R.string.uvl_okay, R.string.uvl_cancel, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent intent = new Intent(mContext.getApplicationContext(), EcgDeviceActivity.class);
                                    startActivity(intent);
                                }
                            }, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    getUIHandler().send(MSG_ONRESUME);
                                }
                            }, false);
                }
                break;
            case MSG_ECG_SSHP_RESULT:
                sshpResult();
                break;
            case MSG_CHOICE_OVER:
                // The user picked an existing profile for the finished test. With lib_select at
                // -1, the recognition result is true only when that profile has no heart-print
                // deep id yet.
                SsProfileBean ssProfile = (SsProfileBean) msg.obj;
                setEcgDataUser(ssProfile);
                if (lib_select == -1) {
                    ecg_result = TextUtils.isEmpty(ssProfile.getSsinfo().getHeartprintdeepid());
                } else {
                    ecg_result = false;
                }
                ecgDataStatisticsBean.setRecognresult(ecg_result);
                ecgDataStatisticsBean.setSsid(ssProfile.getSsid());
                ecgDataStatisticsBean.setTimestamp(String.valueOf(System.currentTimeMillis()));
                sshpResult();
                // Saves the profile and the ECG record, then opens WarningActivity through
                // MSG_START_WARNINGACTIVITY.
                saveDeepidAndGotoWaring(ssProfile, heartprintdeepid, ecgResult);

                break;
            case MSG_CHECK_OVER:
                // End of the test. BLE is closed first so that no new connect can replace ecgData
                // while the record is saved.
                closeBle();
                doOpenSelectCheckUser(heartprintdeepid, SsUtil.getInstance().getAllDeepids(), ecgResult);
                break;
            case MSG_CREATE_OVER:
                // A newly created profile counts as recognized when lib_select is -1. It is then
                // saved and shown like a picked one.
                SsProfileBean createdProfile = (SsProfileBean) msg.obj;
                setEcgDataUser(createdProfile);
                if (lib_select == -1) {
                    ecg_result = true;
                } else {
                    ecg_result = false;
                }
                ecgDataStatisticsBean.setRecognresult(ecg_result);
                ecgDataStatisticsBean.setSsid(createdProfile.getSsid());
                ecgDataStatisticsBean.setTimestamp(String.valueOf(System.currentTimeMillis()));
                sshpResult();
                saveDeepidAndGotoWaring(createdProfile, heartprintdeepid, ecgResult);
                break;
            case MSG_UPDATE_USERS:
                querySSProfiles();
                break;
            case MSG_UPDATE_USER:
                setCurrentSSProfile();
                break;
            // MSG_SHOW is the message ECGCheckAction sends to the UI handler. It shows the task's
            // text and, if a file name is set, plays the sound with that number.
            case ECGCheckAction.MSG_SHOW:
                TaskMsg tm = (TaskMsg) msg.obj;
                if (tm != null) {
                    String contentText = tm.getTextContent();
                    String raw = tm.getFileName();
                    if (!TextUtils.isEmpty(contentText)) {
                        ShowAnimatorUtil.showTextAnimationSet(tvBleState, contentText);
                    }
                    if (!TextUtils.isEmpty(raw)) {
                        // The sound name is the prompt index as text, set by showTextAnimationIn.
                        playRaw(Integer.parseInt(raw));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts reconnecting 1 s later when no version dialog is open. When one is open,
     * isHasDialogCheckVersion has already scheduled the next poll.
     */
    private void isHasCVDialog_OpenBle() {
        if (!isHasDialogCheckVersion())
            getUIHandler().sendEmptyMessageDelayed(MSG_ONRESUME, 1000L);
    }

    @Override
    protected String getEventTitle() {
        return getFragmentString(R.string.string_test);
    }

    /**
     * With Bluetooth off, prompt 8 plays once until a STATE_OFF broadcast clears
     * isHasPlayOFFVoice. With it on and the fragment visible, MSG_PRESS_BUTTON is posted again
     * with 1000, replacing any pending one.
     */
    private synchronized void checkBLE() {
        if (!bluetoothAdapter.isEnabled()) {
            if (!isHasPlayOFFVoice) {
                isHasPlayOFFVoice = true;
                showTextAnimationIn(tvBleState, 8, 4000l);
            }
        } else {
            if (isVisible()) {
                getUIHandler().removeMessages(MSG_PRESS_BUTTON);
                getUIHandler().send(MSG_PRESS_BUTTON, 1000);
            }
        }
    }

    private void setProgressView(int sceonds) {
        // The bar's maximum becomes the given seconds and its progress goes back to 0.
        // MSG_TIME_CHANGE then advances it once a second.
        if (progressView == null) return;
        progressView.setRightText(String.valueOf(sceonds) + "s");
        progressView.setProgress_max(sceonds);
        progressView.setProgress(0);
        LogUtils.i(TAG, "------setProgressView---------->" + sceonds);
    }


    @Override
    public void onResume() {
        Log.i(TAG, "onresume===========");
        super.onResume();
        // Drops any pending reconnect. checkAndOpenGps and initDeviceConnect each post a new one
        // when their conditions allow.
        getUIHandler().removeMessages(MSG_ONRESUME);
        checkAndOpenGps();
        initDeviceConnect();
        initShowEditBp();
    }


    private void initShowEditBp() {
        // The blood-pressure button is hidden while the preference is true, which is also its
        // value when unset.
        if (ECGApplication.getSpUtils().getBoolean(BloodPresureConstent.IS_SHOW_BP, true)) {
            record_blood.setVisibility(View.GONE);
        } else {
            record_blood.setVisibility(View.VISIBLE);
        }
    }

    private void initDeviceConnect() {
        // Runs on a pool thread. It looks up the bound device of type "30000" and stores its MAC
        // and name. With no device, the firmware flag is cleared and the main screen is asked to
        // show BindDeviceFragment. Otherwise reconnecting starts 1 s later.
        mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                bleDeviceBean = BindDeviceImp.getInstance().getBindDeviceWithType("30000");
                deviceMacAdd = bleDeviceBean != null ? bleDeviceBean.getMacaddr() : "";
                deviceName = bleDeviceBean != null ? bleDeviceBean.getDevMacName() : "";
                LogUtils.i(TAG, "initDeviceConnect() deviceName==" + deviceName);
                boolean isNoDeviceBound = bleDeviceBean != null ? false : true;
                if (isNoDeviceBound) {
                    cleanFWVersionSP();
                    RxBus.getInstance().post("show_fragment_tab", BindDeviceFragment.class);
                } else {
                    getUIHandler().sendEmptyMessageDelayed(MSG_ONRESUME, 1000L);
                }
            }
        });

    }

    private void cleanFWVersionSP() {
        // Clears the "upgrade available" flag on screen and in the stored firmware bean when no
        // device is bound.
        rxManager.post("check_upgrade", false);
        FwUpgradeBean fwUpdateBean = CheckFWVersionImp.getInstance().getFwUpdateBean(mContext);
        fwUpdateBean.setUpgrade(false);
        CheckFWVersionImp.getInstance().setFwUpdateBean(mContext, fwUpdateBean);
    }

    private synchronized void bleOnResume(String deviceMacAdd, String deviceName) {
        // The callback is attached before bleResume, so the first connect and data events of the
        // resumed link are received. MSG_OPEN_BLE plays the prompt for the adapter state.
        isOnstop = false;
        acquireWakeLock();
        setTagRaw();
        getUIHandler().send(MSG_OPEN_BLE);
        if (ibleViewModel != null) {
            ibleViewModel.setIBLEViewModelCallBack(ibleViewModelCallBack);
            bleResume("bleOnResume", deviceMacAdd, deviceName);
        }
    }

    private void OPPO_checkAndOpenGps() {
        String BRAND = android.os.Build.BRAND;
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                && BRAND.equalsIgnoreCase("oppo")) {//open gps
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (materialDialog != null && materialDialog.isShowing()) return;
                materialDialog = DialogUtils.onPenGps(mContext);
            }
        }
    }

    private void checkAndOpenGps() {
        // On API 23 and higher, a dialog asks for GPS while it is off, unless a dialog is already
        // shown. When GPS is on, the dialog is closed and MSG_ONRESUME is posted 1 s later. Below
        // API 23 nothing happens.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {//open gps
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // 判断是否已经打开GPS模块，true代表已经的打开，否则false。
            if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                if (materialDialog != null && materialDialog.isShowing()) return;
                materialDialog = DialogUtils.Gps(mContext,getString(R.string.string_loction_permissions));
            }else {

                if (materialDialog != null && materialDialog.isShowing()){
                    materialDialog.dismiss();
                }
                getUIHandler().sendEmptyMessageDelayed(MSG_ONRESUME, 1000L);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.i(TAG, "<------onPause()------->");
        // Leaving the screen stops detection completely, including the sound that is playing.
        closeDetect(true);
    }

    private void closeDetect(boolean isNeedClearFileRaw) {
        // Full stop. It clears the device's user-change mode, releases the wake lock, shows the
        // prompt 11 text at once without sound, closes BLE and drops queued prompts.
        // isNeedClearFileRaw also stops the sound that is playing. Any open dialog is dismissed,
        // and the version poll and the unbound-device message are removed.
        clearUserMode();
        releaseWakeLock();
        String textContent = getFragmentString(RawPlayImp.getInstance().getStringOfSparseKey(11));
        ShowAnimatorUtil.showTextAnimationSet(tvBleState, textContent);
        closeBle();

        taskManager.clearAllTask();
        if (tvBleState != null) {
            tvBleState.clearAnimation();
        }
        if (isNeedClearFileRaw) {
            stopRaw();
        }
        ecgType = null;
        if (materialDialog != null)
            materialDialog.dismiss();
        getUIHandler().removeMessages(MSG_ONRESUME_TIME_CHECK);
        getUIHandler().removeMessages(MSG_FOUNDNOTBOUNDDEVICE);
    }

    private synchronized void closeBle() {
        // Resets state and removes pending reconnect messages before detaching the callback, so
        // neither a late message nor a late BLE event restarts a test. After onDestroy has nulled
        // the view model, a new instance is fetched without a file path.
        resetState();
        reMoveMsg();
        if (ibleViewModel == null)
            ibleViewModel = BLEViewModel.getInstance(ECGApplication.getECGApplicationContext());
        ibleViewModel.setIBLEViewModelCallBack(null);
        ibleViewModel.onPause();
        ibleViewModel.ecgAnalyzeSdkStop();
    }

    private void reMoveMsg() {
        // Removes the watchdog, prompt and reconnect messages. MSG_ONRESUME_TIME_CHECK and
        // MSG_FOUNDNOTBOUNDDEVICE are left for closeDetect to remove.
        getUIHandler().removeMessages(MSG_NODATA);
        getUIHandler().removeMessages(MSG_PRESS_BUTTON);
        getUIHandler().removeMessages(MSG_STATE_OFF);
        getUIHandler().removeMessages(MSG_OPEN_BLE);
        getUIHandler().removeMessages(MSG_ONRESUME);
        getUIHandler().removeMessages(MSG_BLE_ONRESUME);
    }

    private void resetState() {
        // The flags change at once on the calling thread, so sample batches already in flight are
        // dropped. The timer, chart and progress view are reset on the UI thread, since closeBle
        // is also called from BLE callbacks.
        isStartTime = false;
        isTestStart = false;
        isPlayedVoice = false;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tvBmpRate != null) {
                    tvBmpRate.setText("00");
                }
                ecgTimer.stop();
                battery_level = 0;

                addx = 0;
                yVals.clear();

                if (ecgChartView != null) {
                    ecgChartView.postInvalidate();
                }

                stamp = ECGApplication.getSpUtils().getString("time_set", "1");
                setProgressView(ECGTimer.Range.getRange(stamp).getSeconds());
                getUIHandler().send(MSG_TIME, new Integer(ECGTimer.Range.getRange(stamp).getSeconds()));
            }
        });

    }

    private void clearUserMode() {
        BLEManager.getInstace(mContext).clearUserChangeMode();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Makes BLEReceiver ignore adapter broadcasts until bleOnResume clears the flag.
        isOnstop = true;
        LogUtils.i(TAG, "<------onStop()------->");
    }

    @OnClick({R.id.img_show_check_menu, R.id.rightClick, R.id.spinner, R.id.record_blood})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_show_check_menu:
                // The time menu and the person picker cannot open while a test runs. Opening the
                // picker closes BLE, and onDismiss reconnects.
                if (isTestStart) return;
                img_show_check_menu.setVisibility(View.GONE);
                timeChooseMenuPopup.reBg(0.4f);
                timeChooseMenuPopup.showAtLocation(containter, Gravity.LEFT | Gravity.TOP, 0, 0);
                break;
            case R.id.rightClick:
                if (isTestStart) return;
                if (ssProfile_select == null) return;
                Log.i(TAG, "onClick===name:" + ssProfile_select.getSsinfo().getSsname() + "====ssid:" + ssProfile_select.getSsid()
                        + "index:" + getSelection(ssProfile_select));
                picPopupWindow.setCurrentSelet(getSelection(ssProfile_select));
                LogUtils.i(TAG, "setCallBackNull null");
                closeBle();
                picPopupWindow.reBg(0.4f);
                picPopupWindow.setAnimationStyle(R.style.AnimationPreview_window);
                picPopupWindow.showAtLocation(containter, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.spinner:

                final Button btn = (Button) v;

                final List<String> mStrs = new ArrayList<>();
                mStrs.add("NORMAL");
                mStrs.add("CHECK");
                mStrs.add("DRIFT");
                mStrs.add("NATURAL");

                // The list position (0 to 3) is passed to setMode, and the button shows the chosen
                // label.
                OptionPopupWindow.getInstance().openPopupView(mContext, mStrs, new OptionPopupWindow.OnOptionSelect() {
                    @Override
                    public void onOptionSelect(int index) {
                        if (ibleViewModel != null)
                            ibleViewModel.setMode(index);
                        OptionPopupWindow.getInstance().dismiss();
                        btn.setText(mStrs.get(index));
                    }
                });
                break;
            case R.id.record_blood:
                getUIHandler().sendEmptyMessage(MSG_OPEN_BLOOD);
                break;
            default:
                break;
        }
    }

    public enum ConnecState {
        Disconnect, Connecting, Connected
    }

    /**
     * Mode reported by type 1 in onTypeDouble: value 0 gives Nomal and 1 gives Lead.
     */
    public enum ECGType {
        Lead, Nomal
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bleReceiver != null) {
            mContext.unregisterReceiver(bleReceiver);
        }
        if (settingChangeReceiver != null) {
            mContext.unregisterReceiver(settingChangeReceiver);
        }
        taskManager.onDestroy();
        if (ibleViewModel != null) {
            ibleViewModel.onDestroy();
            ibleViewModel = null;
        }
        LogUtils.i(TAG, "<------onDestroy()------->");
    }

    private int getSelection(SsProfileBean ssProfile_select) {
        // Position in ssProfiles of the profile with the same ssid. Entries with an empty ssid are
        // skipped, and 0 is returned when nothing matches. For example, ssids ["a","","b"] and "b"
        // give 2.
        int selection = 0;
        for (int i = 0; i < ssProfiles.size(); i++) {
            if (TextUtils.isEmpty(ssProfile_select.getSsid()) || TextUtils.isEmpty(ssProfiles.get(i).getSsid()))
                continue;
            if (ssProfile_select.getSsid().equals(ssProfiles.get(i).getSsid())) {
                selection = i;
                break;
            }
        }
        return selection;

    }

    private int getSelectionBySsid(String ssid) {
        // Same search as getSelection but by ssid string. An empty ssid never matches and gives 0.
        int selection = 0;
        for (int i = 0; i < ssProfiles.size(); i++) {
            if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(ssProfiles.get(i).getSsid()))
                continue;
            if (ssid.equals(ssProfiles.get(i).getSsid())) {
                selection = i;
                break;
            }
        }
        return selection;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.i(TAG, "<------onDestroyView()------->");
    }


    private void setEcgDataUser(SsProfileBean ssProfileBean) {
        // A null profile changes nothing. An empty user id falls back to the logged-in id. Both
        // ecgData and ecgDataDb must already exist from MSG_CONNECT.
        if (ssProfileBean != null) {
            String userId = ssProfileBean.getUserid();
            if (TextUtils.isEmpty(ssProfileBean.getUserid()))
                userId = ECGApplication.getSPUID();
            String ssid = ssProfileBean.getSsid();
            ecgData.setSsid(ssid);
            ecgData.setUserid(userId);

            ecgDataDb.setUserid(userId);
            ecgDataDb.setSsid(ssid);
        }
    }


    private void doOpenSelectCheckUser(String heartPrintDeepId, List<String> alldeepids, String ecgResult) {

        // Records each profile's heart-print deep id into the statistics bean. The test is then
        // saved for the current profile and marked recognized, and the statistics are handled
        // through MSG_ECG_SSHP_RESULT.
        ecgDataStatisticsBean.setUserid(ECGApplication.getSPUID());

        List<EcgDataStatisticsBean.sshp> sshpsets = new ArrayList<>();
        List<SsProfileBean> ssProfileBeans = SsUtil.getInstance().getAllUserOfDeepids();
        for (SsProfileBean bean : ssProfileBeans) {
            EcgDataStatisticsBean.sshp sshp = new EcgDataStatisticsBean.sshp();
            sshp.setSsid(bean.getSsid());
            String ssdeepid = bean.getSsinfo().getHeartprintdeepid();
            if (TextUtils.isEmpty(ssdeepid)) Log.i("TAG", "ssdeepid:" + "---------------->nullllll");
            sshp.setHpdeepid(ssdeepid);
            sshpsets.add(sshp);

        }
        ecgDataStatisticsBean.setSshpsets(sshpsets);

        ssProfile_select = SsUtil.getInstance().getCurrentUser();
        saveDeepidAndGotoWaring(ssProfile_select, heartPrintDeepId, ecgResult);
        ecgDataStatisticsBean.setRecognresult(true);
        ecgDataStatisticsBean.setSsid(ssProfile_select.getSsid());
        ecgDataStatisticsBean.setTimestamp(System.currentTimeMillis() + "");

        getUIHandler().sendEmptyMessage(MSG_ECG_SSHP_RESULT);
    }

    private void sshpResult() {
        // Stores the key userid + ssid + timestamp under "ecg_data_statistic_timestamp". For
        // example, "u1", "s2" and "99" give "u1s299". The bean then gets a null ecgdataid, ratio 1
        // and the SDK version as aipbver, or null when ecgsdkver is -1, and is serialized into an
        // EcgDataStatistics.
        if (ecgDataStatisticsBean != null) {
            Log.i(TAG, "ecgDataStatisticsBean=========");

            Log.i(TAG, "ecgDataStatisticsBean=====getUserid====" + ecgDataStatisticsBean.getUserid());
            Log.i(TAG, "ecgDataStatisticsBean=====getSsid====" + ecgDataStatisticsBean.getSsid());
            Log.i(TAG, "ecgDataStatisticsBean=====getHpdeepid====" + ecgDataStatisticsBean.getHpdeepid());
            Log.i(TAG, "ecgDataStatisticsBean=====getTimestamp====" + ecgDataStatisticsBean.getTimestamp());
            Log.i(TAG, "ecgDataStatisticsBean=====getRecognindex====" + ecgDataStatisticsBean.getRecognindex());
            Log.i(TAG, "ecgDataStatisticsBean=====getRecognresult====" + ecgDataStatisticsBean.getRecognresult());

            SharedPreferences sharedPreferences = mContext.getSharedPreferences("upgrade_sharedpreference", Context.MODE_PRIVATE);
            String useridssidtimestamp = ecgDataStatisticsBean.getUserid() + ecgDataStatisticsBean.getSsid() + ecgDataStatisticsBean.getTimestamp();
            if (useridssidtimestamp != null) {
                sharedPreferences.edit().putString("ecg_data_statistic_timestamp", useridssidtimestamp).apply();
                ecgDataStatisticsBean.setEcgdataid(null);
                ecgDataStatisticsBean.setRecognratios(1f);
                String aipbver = ecgsdkver >= 0 ? ecgsdkver + "" : null;
                ecgDataStatisticsBean.setAipbver(aipbver);
                EcgDataStatistics ecgDataStatistics = new EcgDataStatistics();
                ecgDataStatistics.setData(GsonUtil.buildGsonI().toJson(ecgDataStatisticsBean));
                ecgDataStatistics.setUseridssidtimestamp(useridssidtimestamp);
            } else {
                Log.i(TAG, "useridssidtimestamp != null=====" + (useridssidtimestamp != null));
            }
        }

    }

    private void gotoSelectSsprofile() {
        Intent intentSetUserName = new Intent(mContext, SelectSSprofileActivity.class);
        intentSetUserName.putExtra("check_mode_bol", true);
        startActivity(intentSetUserName);
    }

    private void saveDeepidAndGotoWaring(SsProfileBean ssProfileBean, String deepId, String ecgResult) {
        // A profile with no local database row gets only a toast. Nothing is saved and
        // WarningActivity does not open.
        SsinfoEntity ssinfo = ssProfileBean.getSsinfo();
        if (ssinfo != null) {
            ssProfileBean.setSsinfo(ssinfo);
        }
        SSProfile ssProfile = (SSProfile) DataManager.getInstance().queryOne("/api/v2/user/get_ss_profile_list", ssProfileBean.getSsid());
        if (ssProfile != null) {
            ssProfile.setData(GsonUtil.buildGsonI().toJson(ssProfileBean));
            DataManager.getInstance().updateOne("/api/v2/user/update_ss_profile", ssProfile, false, true);
            // The profile becomes the current one and the cached list is rebuilt before the ECG
            // record is saved under it.
            SsUtil.getInstance().setCurrentUser(ssProfileBean);
            SsUtil.getInstance().updateAllUser();
            sendGotoWaring(deepId, ecgResult);
        } else {
            showToastMsg(getFragmentString(R.string.biz_error_ss_not_exist));
        }

    }

    private void sendGotoWaring(String heartPrintDeepId, String ecgSymp) {
        // The database insert runs on the calling thread, and the new row id goes to
        // MSG_START_WARNINGACTIVITY.
        long ecgid = saveEcgDataToDB(heartPrintDeepId, ecgSymp);
        getUIHandler().send(MSG_START_WARNINGACTIVITY, new Long(ecgid));
    }


    public void releaseWakeLock() {
        // Releases only a lock that is held, then drops it so acquireWakeLock makes a new one.
        if (m_wakeLockObj != null && m_wakeLockObj.isHeld()) {
            m_wakeLockObj.release();
            m_wakeLockObj = null;
        }
    }

    public void acquireWakeLock() {
        // At most one lock exists. It is acquired with no timeout, so it stays on until
        // releaseWakeLock runs.
        if (m_wakeLockObj == null) {
            m_wakeLockObj = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, TAG);
            m_wakeLockObj.acquire();
        }
    }

    @Override
    public void onDataBaseChanged(DataBaseChangeMsg changeMsg) {

        if (changeMsg == null) return;
        LogUtils.i(TAG, changeMsg.toString());
        switch (changeMsg.daoType) {
            case EcgSsProfile:
                querySSProfiles();
                break;
            default:
                break;
        }
    }


    private void querySSProfiles() {
        // Reloads all profiles on a pool thread into ssProfilesTemp, then hands them to
        // MSG_DATA_CHANGE on the UI thread.
        mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                ssProfilesTemp.clear();
                List<SsProfileBean> ssProfileBeans = SsUtil.getInstance().getAllUser();
                ssProfilesTemp.addAll(ssProfileBeans);
                getUIHandler().sendEmptyMessage(MSG_DATA_CHANGE);
            }
        });
    }

    private void setCurrentSSProfile() {
        // The person label changes only when the current profile has a non-empty name. The popup
        // selection follows the profile even without one.
        ssProfile_select = SsUtil.getInstance().getCurrentUser();
        if (ssProfile_select != null) {
            Log.i(TAG, "setCurrentSSProfile===name:" + ssProfile_select.getSsinfo().getSsname() + "====ssid:" + ssProfile_select.getSsid()
                    + "index:" + getSelection(ssProfile_select));
            picPopupWindow.setCurrentSelet(getSelection(ssProfile_select));
            SsinfoEntity ssinfo = ssProfile_select.getSsinfo();
            if (ssinfo != null && !TextUtils.isEmpty(ssinfo.getSsname())) {
                String userName = SsUtil.getUserName(ssProfile_select);
                if (tvPerson != null) tvPerson.setText(userName);
            }
        }
    }

    @Override
    public void onSelect(Object profile) {
        IKEventManager.getEvent().event("ChangeDetector");
        // Makes the chosen profile current. The "ssprofile_select" event returns through initEvent
        // as MSG_UPDATE_USER, which refreshes the label.
        SsUtil.getInstance().setCurrentUser(profile);
        rxManager.post("ssprofile_select", profile);
        picPopupWindow.dismiss();
    }

    @Override
    public void onAdd() {
        IKEventManager.getEvent().event("addHealthRecord");
        // Request code 1 is matched in onActivityResult to preselect the new profile.
        Intent intent = new Intent(this.getActivity(), BasicInfoActivity.class);
        intent.putExtra("BASICINFO_TYPE", BasicType.Add);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onCancel() {
        picPopupWindow.dismiss();
    }

    @Override
    public void onDismiss() {//重新设置监听
        ibleViewModel.setIBLEViewModelCallBack(ibleViewModelCallBack);
        bleResume("onDismiss", deviceMacAdd, deviceName);
        initStartVoice();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode 1 is onAdd. resultCode RESULT_CREATED returns the new profile's ssid in the
        // intent action.
        if (requestCode == 1 && resultCode == BasicInfoActivity.RESULT_CREATED) {
            picPopupWindow.setCurrentSelet(getSelectionBySsid(data.getAction()));
        }

    }

    private void initStartVoice() {
        // Drops queued prompts and the current sound, then posts exactly one MSG_OPEN_BLE to play
        // the prompt for the adapter state.
        clearVoice();

        getUIHandler().removeMessages(MSG_OPEN_BLE);
        getUIHandler().sendEmptyMessage(MSG_OPEN_BLE);
    }

    private void clearVoice() {
        if (taskManager != null){
            taskManager.clearAllTask();
            taskManager.notifyTask();
        }
        ShowAnimatorUtil.clearAnimator();
        if (tvBleState != null&&isVisible()) {
            tvBleState.clearAnimation();
            tvBleState.setTranslationX(0);
            tvBleState.invalidate();
        }
        stopRaw();
        ecgType = null;
    }

    @Override
    public void clickIndex(int index) {
        switch (index) {
            case 1:
                ECGApplication.getSpUtils().putString("time_set", "1");
                rxManager.post("update_time_stamp", new TimeChangeEvent(ECGTimer.Range.getRange("1").getSeconds()));
                IKEventManager.getEvent().event("ChangeTestTime40s");
                break;
            case 2:
                ECGApplication.getSpUtils().putString("time_set", "2");
                rxManager.post("update_time_stamp", new TimeChangeEvent(ECGTimer.Range.getRange("2").getSeconds()));
                IKEventManager.getEvent().event("ChangeTestTime60s");

                break;
            case 3:
                ECGApplication.getSpUtils().putString("time_set", "3");
                rxManager.post("update_time_stamp", new TimeChangeEvent(ECGTimer.Range.getRange("3").getSeconds()));
                IKEventManager.getEvent().event("ChangeTestTime120s");

                break;
            case 4:
                ECGApplication.getSpUtils().putString("time_set", "4");
                rxManager.post("update_time_stamp", new TimeChangeEvent(ECGTimer.Range.getRange("4").getSeconds()));
                IKEventManager.getEvent().event("ChangeTestTime240s");
                break;
        }
    }

    @Override
    public void disMiss() {
        // The menu button hidden in onClick comes back, and the start prompts replay.
        img_show_check_menu.setVisibility(View.VISIBLE);
        initStartVoice();
    }


    private void initBLEReceiver() {
        // Registered once in onCreate with top priority and unregistered in onDestroy.
        if (bleReceiver == null) {
            bleReceiver = new BLEReceiver();
            IntentFilter filter = new IntentFilter();
            filter.setPriority(Integer.MAX_VALUE);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            mContext.registerReceiver(bleReceiver, filter);
        }
    }

    private void initSettingReceiver() {
        if (settingChangeReceiver == null) {
            settingChangeReceiver = new SettingChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.setPriority(Integer.MAX_VALUE);
            filter.addAction(LocationManager.MODE_CHANGED_ACTION);
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            mContext.registerReceiver(settingChangeReceiver, filter);
        }
    }

    /**
     * A MAC that is not a valid Bluetooth address is rebuilt from the bound device's serial
     * number, or emptied when there is none. An empty MAC is passed through unchanged.
     */
    private void bleResume(String from, String macAddr, String name) {
        LogUtils.i(TAG, "CheckFragmentBle        bleOnResume ---->" + from);
        if (ibleViewModel != null) {
            // 地址无效时由设备序列号还原MAC地址
            if (!TextUtils.isEmpty(macAddr) && !BluetoothAdapter.checkBluetoothAddress(macAddr)) {
                if (bleDeviceBean != null && !TextUtils.isEmpty(bleDeviceBean.getDevsn())) {
                    macAddr = BLETools.DevSn2Mac(bleDeviceBean.getDevsn());
                } else {
                    macAddr = "";
                }
            }
            ibleViewModel.onResume(macAddr, name);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_check;
    }

    private class BLEReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (isOnstop) return;

            if (null != intent && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                final int bleFlag = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (bleFlag) {
                    // Bluetooth off allows the "off" prompt to play again. Bluetooth on marks it
                    // as played and, while resumed, triggers a reconnect.
                    case BluetoothAdapter.STATE_OFF:
                        //蓝牙已关闭
                        isHasPlayOFFVoice = false;
                        getUIHandler().send(MSG_STATE_OFF);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        //蓝牙打开完毕
                        isHasPlayOFFVoice = true;
                        if (isResumed()) {
                            getUIHandler().send(MSG_STATE_ON);
                        }
                        break;
                }
            }
        }
    }

    private class SettingChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i(TAG, "SettingChangeReceiver = " + intent.getAction());
            String action = intent.getAction();
            // Any location mode or provider change reruns the GPS check, which posts MSG_ONRESUME
            // once GPS is on.
            if (action.equals(LocationManager.MODE_CHANGED_ACTION)) {// 位置信息改变广播
                checkAndOpenGps();
            } else if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {// 位置信息改变广播
                checkAndOpenGps();
            }
        }
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i(TAG, "SettingChangeReceiver = " + intent.getAction());
            String action = intent.getAction();
            if (action.equals(LocationManager.MODE_CHANGED_ACTION)) {// 位置信息改变广播
                checkAndOpenGps();
            } else if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {// 位置信息改变广播
                checkAndOpenGps();
            }
        }
    }

    /**
     * BLE events may arrive off the UI thread. Most methods only post a message, while
     * onDeviceInfo and onTypeDouble also act directly.
     */
    private IBLEViewModelCallBack ibleViewModelCallBack = new IBLEViewModelCallBack() {
        @Override
        public void onConnect() {
            LogUtils.i(TAG, "manuSpecData = " + "onConnect()");
            getUIHandler().send(MSG_CONNECT);
        }

        @Override
        public void onDisconnect() {
            getUIHandler().send(MSG_DISCONNECT);
        }

        @Override
        public void onDeviceBattery(String deviceId, String info) {
            getUIHandler().send(MSG_BATTERY, info);

        }

        @Override
        public void bleViewModelCallBackFoundNotBondDevice(String device_mac, BluetoothDevice device) {
            //未绑定设备
            getUIHandler().send(MSG_FOUNDNOTBOUNDDEVICE, device);
            LogUtils.i("BLEManagerble", "<--------bleViewModelCallBackFoundNotBondDevice------deviceId--->" + device_mac);
            LogUtils.i("BLEManagerble", "<--------bleViewModelCallBackFoundNotBondDevice-----deviceAddress---->" + device.getAddress());


        }

        //设备信息回调
        @Override
        public void onDeviceInfo(String macAddr, BleDeviceBean deviceBean) {
            // Missing or old firmware info is filled with fixed defaults; firmware below 210 is
            // raised to 210. The bound record is written only when it is not stored or a field
            // differs from the stored one (a field stored as null differs).
            if (deviceBean == null) return;
            com.rentara.ecgapplication.bean.BleDeviceBean deviceBeansp = BindDeviceImp.getInstance().getBindDeviceWithType("30000");
            if (deviceBeansp == null) {
                deviceBeansp = new com.rentara.ecgapplication.bean.BleDeviceBean();
            }
            deviceBeansp.setUserid(ECGApplication.getSPUID());
            deviceBeansp.setDevMacName(deviceName);
            deviceBeansp.setMacaddr(deviceMacAdd);
            // The serial number is derived from the stored MAC, and userid + devsn forms the
            // database key below.
            deviceBeansp.setDevsn(UpgradeUtils.Mac2DevSn(deviceMacAdd));//先通过mac地址生成devsn

            // For example, "205" or an empty version becomes "210" and "230" is kept. A version
            // that is not a number makes Integer.valueOf throw NumberFormatException.
            if (TextUtils.isEmpty(deviceBean.getDevfwver()) || Integer.valueOf(deviceBean.getDevfwver()) < 210)
                deviceBean.setDevfwver("210");
            deviceBeansp.setDevfwver(deviceBean.getDevfwver());

            if (deviceBean.getDevmode() == null) deviceBean.setDevmode("Z3518A");
            deviceBeansp.setDevmode(deviceBean.getDevmode());

            if (deviceBean.getDevmanuid() == null) deviceBean.setDevmanuid("00001");
            deviceBeansp.setDevmanuid(deviceBean.getDevmanuid());

            if (deviceBean.getDevtype() == null) deviceBean.setDevtype("30000");
            deviceBeansp.setDevtype(deviceBean.getDevtype());

            if (deviceBean.getDevHdver() == null) deviceBean.setDevHdver("20000");
            deviceBeansp.setDevHdver(deviceBean.getDevHdver());

            // The firmware check receives the device bean with the defaults applied above.
            CheckFWVersionImp.getInstance().checkfw_version(deviceBean);

            //重新读取已绑定设备，与本次设备信息比较
            com.rentara.ecgapplication.bean.BleDeviceBean deviceBeanStored = BindDeviceImp.getInstance().getBindDeviceWithType("30000");
            if (deviceBeanStored == null || !(TextUtils.equals(deviceBeanStored.getDevfwver(), deviceBeansp.getDevfwver()) &&
                    TextUtils.equals(deviceBeanStored.getDevtype(), deviceBeansp.getDevtype()) &&
                    TextUtils.equals(deviceBeanStored.getDevHdver(), deviceBeansp.getDevHdver()) &&
                    TextUtils.equals(deviceBeanStored.getDevmode(), deviceBeansp.getDevmode()) &&
                    TextUtils.equals(deviceBeanStored.getDevmanuid(), deviceBeansp.getDevmanuid()))) {
                BleDevice ikbloodDevice = new BleDevice();

                ikbloodDevice.setData(GsonUtil.buildGsonI().toJson(deviceBeansp));
                // The key joins user id and serial number with no separator.
                ikbloodDevice.setUseriddevsn(deviceBeansp.getUserid() + deviceBeansp.getDevsn());

                DataManager.getInstance().updateOne("/api/v2/user/update_bind_device_info", ikbloodDevice, false, true);
            }

        }

        @Override
        public void onTypeDouble(String deviceId, int type, double info) {
            LogUtils.i(TAG, "manuSpecData = " + deviceId + "  type = " + type + "  value = " + info);
            if (type == 1) {
                LogUtils.i(TAG, "<--------onTypeDouble-----in---->" + ecgType);
                ECGType tempType = ecgType;
                if (info == 0) {
                    usb_state = false;
                    ecgType = ECGType.Nomal;
                } else if (info == 1) {
                    usb_state = false;
                    ecgType = ECGType.Lead;
                }
                if (ecgType != null && ecgType == tempType) {
                    return;
                } else {
                    LogUtils.i(TAG, "<--------onTypeDouble------change--->" + ecgType);
                    if (tempType == null || tempType == ecgType) {
                        if (ecgType == ECGType.Nomal) {
                            showTextAnimationIn(tvBleState, 14, 4000l);

                            if (battery_level < 35 && battery_level > 0) {
                                showTextAnimationIn(tvBleState, 5, 4000l);
                            }
                        } else if (ecgType == ECGType.Lead) {
                            showTextAnimationIn(tvBleState, 10, 5000l);
                            if (battery_level < 35 && battery_level > 0) {
                                showTextAnimationIn(tvBleState, 5, 4000l);
                            }
                        }
                        getUIHandler().removeMessages(MSG_NODATA);
                        getUIHandler().send(MSG_NODATA, connect_timeDelay);

                    } else {
                        LogUtils.i(TAG, "manuSpecData = " + deviceId + "  type = " + type + "  value = " + info + "   (tempType != ecgType)=" + ((tempType != ecgType)));
                        // For example, Nomal followed by a report of 1 becomes Lead: usb_state
                        // turns true, BLE closes, MSG_USB_IN shows prompt 16 and MSG_ONRESUME
                        // reconnects.
                        if (ecgType == ECGType.Lead) {
                            usb_state = true;
                            taskManager.clearAllTask();
                            closeBle();
                            getUIHandler().removeMessages(MSG_USB_IN);
                            getUIHandler().send(MSG_USB_IN);
                            getUIHandler().send(MSG_ONRESUME);
                        } else if (ecgType == ECGType.Nomal) {
                            usb_state = true;
                            taskManager.clearAllTask();
                            closeBle();
                            getUIHandler().removeMessages(MSG_USB_OUT);
                            getUIHandler().send(MSG_USB_OUT);
                            getUIHandler().send(MSG_ONRESUME);
                        }
                    }
                }
            }
        }

        @Override
        public void onECGData(int info) {
        }

        @Override
        public void onECGDataAnalysis(int type, int value) {
            LogUtils.i(TAG, "common = " + type + "  message = " + value);
            // Every analysis result is also sent to the UI handler with type as the message id.
            // That is how what 0 (heart rate) and 3 (leads) reach the screen.
            getUIHandler().send(type, new Integer(value));
            switch (type) {
                case 0://心率
                    // Needs the ecgReport made on MSG_CONNECT. Types 3 and 13 are not stored here,
                    // only handled by the UI handler.
                    ecgReport.setHeartRate(value + "");
                    break;
                case 1:
                    ecgReport.setRRInterval(value + "");
                    break;
                case 2://呼吸率
                    ecgReport.setBreatheRate(value + "");
                    break;
                case 4:
                    //情绪
                    ecgReport.setMood(value + "");
                    break;
                case 5:
                    //S神经
                    ecgReport.setSNS(value + "");
                    break;
                case 6:
                   //P神经
                    ecgReport.setPNS(value + "");
                    break;
                case 7:
                    //压力
                    ecgReport.setPressure(value + "");
                    break;
                case 8:
                    //平衡
                    ecgReport.setHarmony(value + "");
                    break;
                case 9:
                    //心脏年龄
                    ecgReport.setHeartAge(value + "");
                    break;
                case 10:
                    //变异性
                    ecgReport.setHRV(value + "");
                    break;
                case 11:
                    //期前收缩频率
                    ecgReport.setPrematureBeat(value + "");
                    break;

                case 12:
                    //平均心率
                    ecgReport.setAverageHR(value + "");
                    break;

                case 14:
                    //最大心率
                    ecgReport.setMaxHeartRate(value + "");
                    break;
                case 15:
                    //最小心率
                    ecgReport.setMinHeartRate(value + "");
                    break;
                case 17:
                    //房颤
                    ecgReport.setAtrialFibrillation(value+"");
                    break;
                case 16:
                    //干扰值
                    if(value==1) {
                        // Only value 1 sets the flag. It stays set until the next MSG_CONNECT, and
                        // the timer's stop callback then discards the result.
                        isInterference = true;
                    }
                    break;
                case 18:
                    //快慢性
                    ecgReport.setBradycardia("0");
                    ecgReport.setTachycardia("0");
                    if(value==1) {
                        ecgReport.setTachycardia("1");
                    }else if(value==2){
                        ecgReport.setBradycardia("1");
                    }

                    break;
                case 19:
                    //心律不齐
                    ecgReport.setArrhythmia(value + "");
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onECGDataArray(ArrayList<Integer> ecgdata) {
            Log.i(TAG, "onECGDataArray----------------------" + ecgdata.size());
            // Samples are buffered for the cloud until toGetDiease sets isRemaining. The first
            // batch of a test starts the timer, so the test length is counted from the first data,
            // not from the connect.
            if (!isTestStart) return;

            if (!isRemaining) {
                ecgDataForGetDiseaseByCloud.addAll(ecgdata);
            }

            if (!isStartTime) {
                Log.i(TAG, "ecgTimer.Stamp---" + ecgTimer.getStamp());
                if ("10".equals(ecgTimer.getStamp())) {
                    Log.i(TAG, "ecgTimer.Stamp===" + "10");
                }
                ecgTimer.startTask();
                isStartTime = true;
            }
            // The batch goes to MSG_UPDATE_CHART, which draws it and moves the no-data watchdog
            // ahead.
            getUIHandler().send(MSG_UPDATE_CHART, ecgdata);
        }


        @Override
        public void onBLEDeviceFound() {
            getUIHandler().send(MSG_CONNECTING);
        }
    };
}

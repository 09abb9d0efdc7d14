/*
 * Sets up process-wide services when the app starts and exposes them through static accessors.
 * attachBaseContext installs MultiDex first. onCreate then stores the application context in a
 * static field and sets up, in order, activity tracking, HTTP codes, the VM policy, download and
 * debugging libraries, a cached thread pool, event registration, the message-client callback,
 * logging and the crash handler. The static getters depend on that stored context, so they work
 * only after onCreate has run; user id and token are kept in the SPUtils store, and file paths
 * come from the ECGFile singleton.
 */
package com.rentara.ecgapplication.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.facebook.stetho.Stetho;
import com.rentara.ecgapplication.HttpService.Utils.DownDataUtil;
import com.rentara.ecgapplication.event.IKEventManager;
import com.rentara.ecgapplication.mqtt.MqttMessageCallBack;
import com.rentara.ecgapplication.utils.DeviceUtil;
import com.rentara.ecgapplication.utils.LogUtils;
import com.rentara.ecgapplication.utils.SPUtils;
import com.rentara.ecgapplication.utils.Utils;
import com.rentara.ecgapplication.utils.act_manager.ActUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.telrerex.ecg.kmqlibrary.KMQClient;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ECGApplication extends Application {
    private static Context context;
    private static String userid;
    private static String usertoken;

    private static Utils utils;
    private static SPUtils spUtils;
    public static final String FILE_NAME = "ecg_data";

    /**
     * Created once in onCreate. A cached pool starts threads on demand and reuses idle ones, with
     * no upper bound on concurrent tasks.
     */
    public static ExecutorService mCachedService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first because most setup calls below, and the static getters, use this context.
        context = this.getApplicationContext();
        ActUtils.init(this);
        URLCODE.initHttpCode(context);
        solveNougatPhoto();

        DownDataUtil.initSPUtils(context);

        Stetho.initializeWithDefaults(this);

        FileDownloader.init(context);
        // Utils is fetched and then initialized with the context; the null check skips both steps
        // if the static field is already set.
        if (utils == null) {
            utils = Utils.getInstance();
            Utils.init(context);
        }
        if (mCachedService == null) {
            mCachedService = Executors.newCachedThreadPool();
        }
        IKEventManager.getEvent().registerAll();

        KMQClient.getInstance().setKMQMsgCbkInterface(MqttMessageCallBack.getInstance());


        // Any failure in logger setup is swallowed so the rest of startup still runs.
        try {

            boolean isDebug = true;
            boolean isWriteFile = false;

            LogUtils.init(isDebug, isWriteFile, 'v', "EcgApplication", ECGFile.Logcat_rx, context);
        } catch (Exception e){

        }

        // Registered last, so exceptions thrown by the setup steps above happen before the crash
        // handler is in place.
        addCrashLog();

    }

    private void setDefaultCheckTime () {
        String oldDefaultTime = getSpUtils().getString("time_set", "1");
        if (!TextUtils.equals(oldDefaultTime, "1" )) {
            getSpUtils().putString("time_set", "1");
        }
    }

    private void solveNougatPhoto(){
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        //Android7.0文件共享 适配全局设置
    }

    public static File getCameraFile() {
        return new File(ECGFile.imageCache, getPhotoFileName());
    }

    public static String getSPUID() {
        return getSpUtils().getString("userid");
    }

    public static void setUserid(String userid) {
        getSpUtils().putString("userid", userid);
    }

    public static String getUsertoken() {
        return getSpUtils().getString("token");
    }

    public static void setUsertoken(String usertoken) {
        getSpUtils().putString("token", usertoken);
    }

    public static String getPhotoFileName() {
        return ECGFile.getInstance().getPhotoFileName();
    }

    public static Context getECGApplicationContext() {
        return context;
    }

    /**
     * Returns the current locale's language code, for example "en", or an empty string when the
     * configuration or its locale is null.
     */
    public static String getLocaleLanguage() {
        String lan = "";
        Configuration config = context.getResources().getConfiguration();
        if (config != null && config.locale != null) {
            lan = config.locale.getLanguage();
        }
        return lan;
    }

    /**
     * Lazily builds one SPUtils over the FILE_NAME store and caches it. The first call must come
     * after onCreate, because before then the cached instance would be built with a null context.
     */
    public static SPUtils getSpUtils() {
        if (spUtils == null) {
            spUtils = new SPUtils(FILE_NAME, context);
        }
        return spUtils;
    }

    public static Utils getUtils(){
        return utils;
    }

    public static String getAppver() {
        return DeviceUtil.getVersionName(context);
    }

    public static String getDeviceId_2() {
        return DeviceUtil.getDeviceId(context);
    }

    private void initDir(){
        ECGFile.getInstance().initDir();
    }

    public static String getECGDataName(){
        return ECGFile.getInstance().getECGDataName();
    }

    public static String getECGDataDir(){
        return ECGFile.getInstance().getECGDataDir();
    }

    public static String getFilePath(String fileName){
        return ECGFile.getInstance().getFilePath(fileName);
    }

    public static String getECGDownLoadDir(){
        return ECGFile.getInstance().getECGDownLoadDir();
    }

    public static String getLogcatDir(){
        return ECGFile.getInstance().getLogcatDir();
    }

    public static String getECGCacheDir(){
        return ECGFile.getInstance().getECGCacheDir();
    }

    public static String getTarPath(String filePath){
        return ECGFile.getInstance().getTarPath(filePath);
    }

    public static String getECGPDFDir(){
        return ECGFile.getInstance().getECGPDFDir();
    }

    public static String getPDFPath(String fileName){
        return ECGFile.getInstance().getPDFPath(fileName);
    }

    public static String getECGDir(){
        return ECGFile.getInstance().getECGDir();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Runs before onCreate, so the initializers there can load classes from secondary dex
        // files.
        MultiDex.install(this);
    }

    private void addCrashLog () {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
    }
}

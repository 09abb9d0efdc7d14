/*
 * Builds the app's storage paths under an "ecg" folder at the top of external storage. The private
 * dir helper creates a folder before its path is returned. Directory getters go through it, and
 * getFilePath, getTarPath and getPDFPath build on those getters. The name getters return file
 * names only, made from a millisecond timestamp.
 */
package com.rentara.ecgapplication.app;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's folders under external storage. Each getter makes its folder when it is missing, so
 * nothing needs to create them at start-up.
 */
public class ECGFile {
    private static volatile ECGFile instance;

    private static final String ROOT = new File(Environment.getExternalStorageDirectory(), "ecg").getPath();
    public static final String imageCache = ROOT + "/image";
    public static final String Logcat_rx = ROOT + "/logcat";
    private static final String ECG_DATA = ROOT + "/data";
    private static final String DOWNLOAD = ROOT + "/download";
    private static final String CACHE = ROOT + "/cache";
    private static final String PDF = ROOT + "/pdf";
    private static final String PB = ROOT + "/pb";

    public static ECGFile getInstance() {
        if (instance == null) {
            synchronized (ECGFile.class) {
                if (instance == null) {
                    instance = new ECGFile();
                }
            }
        }
        return instance;
    }

    /**
     * The result of mkdirs is not checked, so the path is returned even if the folder could not be
     * made.
     */
    private static String dir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public void initDir() {
        // initDir makes all seven subfolders in one pass, and mkdirs also creates ROOT as their
        // parent.
        for (String path : new String[]{imageCache, Logcat_rx, ECG_DATA, DOWNLOAD, CACHE, PDF, PB}) {
            dir(path);
        }
    }

    private static String stamp() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
        // milliseconds keep names made within one second apart.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * Only the name is returned. The caller joins it to imageCache, which this call has just
     * created.
     */
    public String getPhotoFileName() {
        dir(imageCache);
        return "IMG_" + stamp() + ".jpg";
    }

    /**
     * The name is not joined to any folder. getFilePath or getECGDataPathByName gives its full
     * path.
     */
    public String getECGDataName() {
        return "ECG_" + stamp() + ".dat";
    }

    public String getECGDataDir() {
        return dir(ECG_DATA);
    }

    public String getFilePath(String fileName) {
        return getECGDataDir() + "/" + fileName;
    }

    public String getECGDataPathByName(String fileName) {
        return getFilePath(fileName);
    }

    public String getECGDownLoadDir() {
        return dir(DOWNLOAD);
    }

    public String getLogcatDir() {
        return dir(Logcat_rx);
    }

    public String getECGCacheDir() {
        return dir(CACHE);
    }

    /**
     * The tar archive beside the given file, in the cache folder.
     */
    public String getTarPath(String filePath) {
        // Only the name of the given file is kept. For example, "/a/rec.dat" becomes
        // "<cache>/rec.dat.tar".
        return getECGCacheDir() + "/" + new File(filePath).getName() + ".tar";
    }

    public String getECGPDFDir() {
        return dir(PDF);
    }

    public String getPDFPath(String fileName) {
        return getECGPDFDir() + "/" + fileName;
    }

    public String getECGDir() {
        return dir(ROOT);
    }
}

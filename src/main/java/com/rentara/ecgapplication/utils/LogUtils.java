/*
 * Logs at info level. init sets static switches that every later call reads. i writes to logcat
 * when debug is on and the minimum level allows info, and when file writing is on it also appends
 * the line to a file for the day under logDir. Before init runs, debug is on and file writing is
 * off.
 */
package com.rentara.ecgapplication.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logcat logger with a level filter; with isWriteFile the lines are also appended to a file in
 * the given directory.
 */
public class LogUtils {
    /**
     * The level letters in rank order, so the index of a letter is its rank: v 0, d 1, i 2, w 3, e
     * 4.
     */
    private static final String LEVELS = "vdiwe";
    private static boolean debug = true;
    private static boolean writeFile = false;
    private static int minLevel = 0;
    private static String defaultTag = "LogUtils";
    private static String logDir;

    public static void init(boolean isDebug, boolean isWriteFile, char level, String tag, String dir, Context context) {
        debug = isDebug;
        writeFile = isWriteFile;
        // The letter is matched without regard to case, and an unknown letter gives -1, which max
        // turns into 0 so every level passes. For example, 'W' gives 3, above info's 2, so i
        // prints nothing.
        minLevel = Math.max(0, LEVELS.indexOf(Character.toLowerCase(level)));
        defaultTag = tag;
        logDir = dir;
    }

    public static void i(String msg) {
        i(defaultTag, msg);
    }

    public static void i(String tag, String msg) {
        if (!debug || minLevel > LEVELS.indexOf('i')) {
            return;
        }
        // valueOf turns a null message into the text "null" before it reaches logcat.
        Log.i(tag, String.valueOf(msg));
        if (writeFile && logDir != null) {
            writeToFile(tag, msg);
        }
    }

    /**
     * Synchronized so that lines written from different threads do not interleave in the file.
     */
    private static synchronized void writeToFile(String tag, String msg) {
        File dir = new File(logDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // One file per calendar day, named from the current date; each line carries the time down
        // to milliseconds.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        // The file is opened in append mode. An IOException is swallowed, so a failed write never
        // reaches the caller, and that line is missing from the file.
        try (FileWriter writer = new FileWriter(new File(dir, day + ".log"), true)) {
            writer.write(time + " I/" + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
        }
    }
}

/*
 * Records crashes to files. init makes this handler the process-wide default and keeps the handler
 * that was there before. uncaughtException writes the thread name and the stack trace to
 * crash_<time>.log in the log folder, then passes the same exception to that earlier handler.
 */
package com.rentara.ecgapplication.app;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception to a crash log in the log folder, then hands it on to the handler
 * that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static volatile CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would store this handler as its own predecessor, and
        // uncaughtException would then call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        // The name has one-second resolution, so two crashes in the same second write to the same
        // name, and FileWriter truncates the earlier file.
        String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".log";
        // getLogcatDir creates the folder when it is missing, so the file can be opened even on a
        // first crash.
        try (FileWriter writer = new FileWriter(new File(ECGFile.getInstance().getLogcatDir(), name))) {
            writer.write("thread: " + thread.getName() + "\n" + trace);
        } catch (Exception ignored) {
        }
        // With no earlier handler, the exception goes no further than the log file.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}

/*
 * Records uncaught exceptions before the process ends. init installs the single instance as the
 * default handler and remembers the one it replaced. On a crash, uncaughtException builds a report
 * of the time, thread name, Android release, device model and stack trace, logs it, appends it to
 * a file, and then hands the exception to the remembered handler. The file write needs init to
 * have run first, because mContext is set only there.
 */
package com.zendatix.cpic.application;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zendatix.cpic.utilities.Logger;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default handler for uncaught exceptions: logs the crash, appends it to files/crash/crash.log
 * and then passes it on to the handler that was installed before (which ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is preferred so the static instance does not keep a short-lived
        // Activity alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check a second init would remember this handler as the previous one and
        // then chain to itself.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String report = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                + " thread " + thread.getName() + ", Android " + Build.VERSION.RELEASE + ", " + Build.MODEL
                + "\n" + Log.getStackTraceString(ex) + "\n";
        Logger.LogMessage(TAG, report);
        try {
            File dir = new File(mContext.getFilesDir(), "crash");
            // The report is written only if the crash directory exists or can be made; the writer
            // opens in append mode, so earlier reports stay in the file.
            if (dir.isDirectory() || dir.mkdirs()) {
                FileWriter writer = new FileWriter(new File(dir, "crash.log"), true);
                writer.write(report);
                writer.close();
            }
        } catch (Exception e) {
            Logger.LogMessage(TAG, "cannot write crash log: " + e);
        }
        // With no earlier handler recorded, the exception goes no further than this handler.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}

package com.zendatix.cpic.utilities;

import android.util.Log;

/**
 * App-wide logging through android.util.Log.
 */
public class Logger {

    public static void LogMessage(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void LogMessage(String tag, String message, Throwable error) {
        Log.i(tag, String.valueOf(message), error);
    }

    public static void LogDebugMessage(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * Called from catch blocks without the exception: logs the stack of the calling code.
     */
    public static void LogStackTrace(String tag) {
        Log.e(tag, Log.getStackTraceString(new Throwable("stack trace")));
    }
}

package com.evvirix.socialdriver.journeyapp.loggers;

import android.util.Log;

/**
 * Library log: i for the running trace (debug level), i2 for the findings worth keeping (peaks,
 * calibration vectors) at info level.
 */
public class Logging {

    public static void i(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i2(String tag, String msg) {
        Log.i(tag, msg);
    }
}

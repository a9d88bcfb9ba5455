/*
 * Runs as a background service that, on each start command, starts a Bluetooth LE scan when the
 * shared Helpers flags show nothing else is in progress. The 60-second repeating alarm set in
 * AlarmManagerReceiver starts it through a PendingIntent. The scanner used depends on the Android
 * version.
 */
package com.zendatix.cpic.listeners;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.core.BleScannerManagerForFive;
import com.zendatix.cpic.core.BleScannerManagerForFour;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;

/**
 * Has no state of its own: each start command reads the connection and scan flags fresh from
 * Helpers.
 */
public class AlarmManagerBLEService extends Service {
    private static final String TAG = "AlarmManagerBLEService";

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.LogMessage(TAG, "Entered AlarmManagerBLEService onStartCommand");

        // Logs the three flags in the same order as the check below, so a skipped scan can be
        // traced to its cause.
        Logger.LogMessage(TAG, "time dingshi");
        Logger.LogMessage(TAG, Helpers.getIsBLETryingToConnect() + "");
        Logger.LogMessage(TAG, Helpers.getIsConnectedBLE() + "");
        Logger.LogMessage(TAG, Helpers.getIsBLEScanRunning() + "");

        // Starts a scan only when no connection attempt is running, no link exists, no scan is
        // running and Bluetooth is on. Any one of these stops the start, so alarms every 60
        // seconds do not stack scans.
        if(!Helpers.getIsBLETryingToConnect() &&
                !Helpers.getIsConnectedBLE() &&
                !Helpers.getIsBLEScanRunning() &&
                Helpers.isBluetoothOn(SDApplication.getAppContext())) {

            // Lollipop is API level 21; older devices get the scanner manager written for the
            // pre-5.0 API.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Is running Android 5.0 or higher
                BleScannerManagerForFive.sharedManager().startScanning();
            } else {
                // Is running lower than Android 5.0
                BleScannerManagerForFour.sharedManager().startScanning();
            }

        }

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    /**
     * Returns null, so clients cannot bind to this service; it is only started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

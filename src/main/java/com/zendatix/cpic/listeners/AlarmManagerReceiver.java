/*
 * Schedules the repeating alarm that starts AlarmManagerBLEService every 60 seconds and, waking
 * the device if needed, drives the periodic BLE scan check. The receiver's own onReceive only
 * reads a preference and does not schedule anything.
 */
package com.zendatix.cpic.listeners;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendatix.cpic.utilities.UserPreferences;

import java.util.Calendar;

public class AlarmManagerReceiver extends BroadcastReceiver {

    private static final String TAG = "AlarmManagerReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        UserPreferences.getSharedInstance().getOptBoolForKey("isautocheckjourney", true);

    }


    /**
     * The PendingIntent uses request code 0 and no flags. Calling this again with the same context
     * produces a matching PendingIntent, and AlarmManager replaces the earlier alarm instead of
     * adding a second one.
     */
    public static void scheduleAlarm(Context context) {
        Calendar cal = Calendar.getInstance();
        Intent intent = new Intent(context, AlarmManagerBLEService.class);
        PendingIntent pIntent = PendingIntent.getService(context, 0, intent, 0);

        // Start every 60 seconds
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is the current time, so the service starts at once and then every
        // 60,000 ms.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                60*1000, pIntent);
    }
}

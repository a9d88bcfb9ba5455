/*
 * Static helpers that format UTC and London timestamps, test strings for null or empty, and read
 * the battery charge percentage from the sticky battery broadcast. They also map Play Services
 * activity types to localized strings. Each date call builds a new SimpleDateFormat.
 */
package com.evvirix.socialdriver.journeyapp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;

import com.google.android.gms.location.DetectedActivity;
import com.evvirix.socialdriver.journeyapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils
{
    public static String GetIsoDateTime(Date dateToFormat)
    {
        // The literal 'Z' is correct only because the next line forces the zone to UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.UK);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(dateToFormat);
    }

    public static String GetDateTimeForFilename()
    {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.UK);
        // Uses London time rather than the device zone, so file names follow the UK clock,
        // including summer time, wherever the device is.
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        return sdf.format(c.getTime());
    }

    public static boolean IsNullOrEmpty(String text)
    {
        return ((text == null) || (text.length() == 0));
    }

    public static int getBatteryLevel(Context context)
    {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent;
        // it does not subscribe to later changes.
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        // Scales the level to 0-100. For example, level 45 of scale 50 gives 45*100/50 = 90.
        // Integer division truncates any fraction.
        int batteryPct = level * 100 / scale;
        return batteryPct;
    }

    public static String getActivityString(Context context, int detectedActivityType)
    {
        Resources resources = context.getResources();
        String activityString;
        switch (detectedActivityType) {
            case DetectedActivity.ON_BICYCLE:
                activityString = resources.getString(R.string.on_bicycle);
                break;
            case DetectedActivity.ON_FOOT:
                activityString = resources.getString(R.string.on_foot);
                break;
            case DetectedActivity.RUNNING:
                activityString = resources.getString(R.string.running);
                break;
            case DetectedActivity.WALKING:
                activityString = resources.getString(R.string.walking);
                break;
            case DetectedActivity.IN_VEHICLE:
                activityString = resources.getString(R.string.in_vehicle);
                break;
            case DetectedActivity.STILL:
                activityString = resources.getString(R.string.still);
                break;
            case DetectedActivity.TILTING:
                activityString = resources.getString(R.string.tilting);
                break;
            case DetectedActivity.UNKNOWN:
                activityString = resources.getString(R.string.unknown);
                break;
            default:
                // Types not listed above fall back to the unidentifiable_activity string, which is
                // formatted with the numeric type as its argument.
                activityString = resources.getString(R.string.unidentifiable_activity, detectedActivityType);
                break;
        }

        return activityString;
    }
}

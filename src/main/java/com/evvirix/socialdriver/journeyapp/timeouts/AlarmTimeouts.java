/*
 * Manages two independent one-shot wake-up alarms, a journey timeout and a GPS timeout, through
 * AlarmManager, with all state in static fields. Each start call stores the context and period,
 * cancels any pending alarm of that kind, and schedules a broadcast to the matching receiver class
 * after the period. When a receiver fires, it calls the matching Reached method. That method
 * clears the stored PendingIntent so the Active check turns false, logs the period in seconds, and
 * posts an event on the default EventBus.
 */
package com.evvirix.socialdriver.journeyapp.timeouts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evvirix.socialdriver.journeyapp.events.GpsGetNewFixEvent;
import com.evvirix.socialdriver.journeyapp.events.JourneyTimeoutEvent;
import com.evvirix.socialdriver.journeyapp.loggers.Logging;

import de.greenrobot.event.EventBus;

public class AlarmTimeouts
{
    private final static String TAG = "AlarmTimeouts";
    private static AlarmTimeouts mAlarm = null;
    /**
     * Set only by the start methods. A stop call made before any start does nothing, because the
     * stored PendingIntent is still null and the context is never used.
     */
    protected static Context mContext;
    private static long mJourneyPeriod;
    private static long mGpsPeriod;
    private static PendingIntent mJourneyWakeUpOperation = null;
    private static PendingIntent mGpsWakeUpOperation = null;

    protected AlarmTimeouts()
    {
    }

    private static void init(Context context)
    {
        if (mAlarm == null)
            mAlarm = new AlarmTimeouts();
        mContext = context;
    }

    /**
     * Both alarm kinds use request code 0 and FLAG_CANCEL_CURRENT. Their intents differ in target
     * class, so they give separate PendingIntents. RTC_WAKEUP with now plus timeout means a
     * timeout of 30000 fires about 30 s later and wakes the device.
     */
    protected static PendingIntent setWakeUpAlarm(PendingIntent pIntent, long timeout, Class<?> cls)
    {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext, cls);
        intent.putExtra("Timeout", true);
        //if previous alarm exists then cancel it
        cancelWakeUpAlarm(pIntent);
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeout, pi);
        return pi;
    }

    /**
     * Setting the parameter to null changes only the local copy. Callers must store the returned
     * null back into their field, as the stop methods do, or the Active checks stay true.
     */
    private static PendingIntent cancelWakeUpAlarm(PendingIntent pIntent)
    {
        if (pIntent != null)
        {
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pIntent);
            pIntent = null;
        }
        return pIntent;
    }


    /**
     * journey timeout
     **/
    public static void startJourneyTimeout(Context context, long Period)
    {
        init(context);
        mJourneyPeriod = Period;
        mJourneyWakeUpOperation = setWakeUpAlarm(mJourneyWakeUpOperation, mJourneyPeriod, AlarmBroadcastReceiverJourney.class);
    }

    public static void stopJourneyTimeout()
    {
        mJourneyWakeUpOperation = cancelWakeUpAlarm(mJourneyWakeUpOperation);
    }

    /**
     * True from start until the alarm fires or is stopped.
     */
    public static boolean isJourneyTimeoutActive()
    {
        return (mJourneyWakeUpOperation != null);
    }

    public static void JourneyTimeoutReached()
    {
        mJourneyWakeUpOperation = null;
        // Integer division, so a period of 90500 is logged as 90sec.
        Logging.i(TAG, "Journey timeout: " + mJourneyPeriod / 1000 + "sec");
        EventBus.getDefault().post(new JourneyTimeoutEvent());
    }

    /**
     * gps timeout
     **/
    public static void startGpsTimeout(Context context, long Period)
    {
        init(context);
        mGpsPeriod = Period;
        mGpsWakeUpOperation = setWakeUpAlarm(mGpsWakeUpOperation, mGpsPeriod, AlarmBroadcastReceiverGps.class);
    }

    public static void stopGpsTimeout()
    {
        mGpsWakeUpOperation = cancelWakeUpAlarm(mGpsWakeUpOperation);
    }

    public static boolean isGpsTimeoutActive()
    {
        return (mGpsWakeUpOperation != null);
    }

    public static void GpsTimeoutReached()
    {
        mGpsWakeUpOperation = null;
        Logging.i(TAG, "Gps timeout: " + mGpsPeriod / 1000 + "sec");
        EventBus.getDefault().post(new GpsGetNewFixEvent());
    }
}

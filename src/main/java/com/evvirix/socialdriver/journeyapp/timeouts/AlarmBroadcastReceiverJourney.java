/*
 * Receives the journey alarm broadcast scheduled by AlarmTimeouts. On any delivery it logs and
 * calls AlarmTimeouts.JourneyTimeoutReached, which clears the pending alarm and posts the timeout
 * event.
 */
package com.evvirix.socialdriver.journeyapp.timeouts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

//this receiver is only called after journey timeout
public class AlarmBroadcastReceiverJourney extends BroadcastReceiver
{
    private static final String TAG = "AlarmReceiverJourney";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i(TAG, "expired");
        AlarmTimeouts.JourneyTimeoutReached();
    }
}

package com.evvirix.socialdriver.journeyapp.timeouts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

//this receiver is only called after the gps sleep timeout
public class AlarmBroadcastReceiverGps extends BroadcastReceiver
{
    private static final String TAG = "AlarmReceiverGps";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i(TAG, "expired");
        // Clears the pending GPS alarm and posts GpsGetNewFixEvent, which wakes the GPS again.
        AlarmTimeouts.GpsTimeoutReached();
    }
}

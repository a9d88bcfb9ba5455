/*
 * Hosts the notification of a running journey as a foreground service. JourneyManager starts it
 * when recording begins and stops it when recording ends. onCreate keeps the live instance in a
 * static field and shows the notification, configure re-posts it through that instance, and
 * onDestroy clears the instance and ends a journey still marked running. Any text or icon left
 * unset falls back to the app label, a string resource or a system location icon.
 */
package com.evvirix.zendatix.journey;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.evvirix.socialdriver.journeyapp.R;

/**
 * Foreground host of a running journey. JourneyManager starts it when recording starts and stops it
 * when the journey ends; its notification keeps GPS and accelerometer recording alive in the
 * background. Stopped from outside (the forced re-login), it ends the running journey.
 */
public class AutoTravelService extends Service {

    /**
     * One id is used for startForeground and for notify in configure, so an update replaces the
     * shown notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 0x7A1;
    private static final String CHANNEL_ID = "journey";

    // Set by JourneyManager.ConfigureNotification; defaults apply while unset.
    private static String sTitle;
    private static String sTicker;
    private static String sText;
    private static int sSmallIcon;
    private static int sLargeIcon;
    /**
     * Non-null only between onCreate and onDestroy; configure uses it to redraw the notification
     * that is already showing.
     */
    private static AutoTravelService sRunningService;

    /**
     * Values are stored first so that a service created later also uses them; a running service
     * gets the new notification at once, under the same id.
     */
    static void configure(String title, String ticker, String text, int smallIcon, int largeIcon) {
        sTitle = title;
        sTicker = ticker;
        sText = text;
        sSmallIcon = smallIcon;
        sLargeIcon = largeIcon;
        AutoTravelService service = sRunningService;
        if (service != null) {
            ((NotificationManager) service.getSystemService(NOTIFICATION_SERVICE))
                    .notify(NOTIFICATION_ID, buildNotification(service));
        }
    }

    /**
     * On Android O and later a service started with startForegroundService must call
     * startForeground promptly, so the notification is built here and not when a command arrives.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        sRunningService = this;
        startForeground(NOTIFICATION_ID, buildNotification(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted process has no journey to host, so the service is not recreated.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared first, so a configure call from here on no longer posts to a service that is
        // going away.
        sRunningService = null;
        stopForeground(true);
        // When JourneyManager stopped the service itself, the running flag is already false and
        // this is skipped; only an outside stop ends the journey here.
        if (JourneyManager.isRunning()) {
            JourneyManager.sharedManager().stopJourney();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static Notification buildNotification(Context context) {
        // Android O and later need the channel to exist before posting to it; creating it again
        // with the same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, context.getString(R.string.journey_channel_name),
                            NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(sTitle != null ? sTitle : context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(sText != null ? sText : context.getString(R.string.journey_recording_text))
                .setTicker(sTicker)
                .setSmallIcon(sSmallIcon != 0 ? sSmallIcon : android.R.drawable.ic_menu_mylocation)
                .setOngoing(true);
        // Zero means no large icon was configured, so nothing is decoded.
        if (sLargeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), sLargeIcon));
        }
        // Tapping the notification opens an activity only after setActivityContext has recorded
        // one; until then the notification has no tap action.
        Class<?> activityClass = JourneyManager.sharedManager().mActivityClass;
        if (activityClass != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, activityClass),
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder.build();
    }
}

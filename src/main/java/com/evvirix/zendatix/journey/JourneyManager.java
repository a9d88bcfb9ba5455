package com.evvirix.zendatix.journey;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evvirix.socialdriver.journeyapp.JourneyConfig;
import com.evvirix.socialdriver.journeyapp.JourneyData;
import com.evvirix.socialdriver.journeyapp.accel.AccelMonitoring;
import com.evvirix.socialdriver.journeyapp.events.GpsGetNewFixEvent;
import com.evvirix.socialdriver.journeyapp.events.HighAccelerationEvent;
import com.evvirix.socialdriver.journeyapp.events.HighBrakingEvent;
import com.evvirix.socialdriver.journeyapp.events.JourneyDataEvent;
import com.evvirix.socialdriver.journeyapp.events.JourneyListEvent;
import com.evvirix.socialdriver.journeyapp.events.JourneyStartEvent;
import com.evvirix.socialdriver.journeyapp.events.JourneyTimeoutEvent;
import com.evvirix.socialdriver.journeyapp.events.NewLocationEvent;
import com.evvirix.socialdriver.journeyapp.events.RemoveAccelBrakeEvent;
import com.evvirix.socialdriver.journeyapp.gps.GpsManager;
import com.evvirix.socialdriver.journeyapp.loggers.Logging;
import com.evvirix.socialdriver.journeyapp.timeouts.AlarmTimeouts;
import com.zendatix.cpic.utilities.FileManager;

import java.util.ArrayList;
import java.util.Iterator;

import de.greenrobot.event.EventBus;

/**
 * Runs the journey library. A journey starts with bluetoothStartJourney() and ends with
 * stopJourney(), a journey timeout (no moving GPS fix for JourneyConfig.getJourneyTimeout() ms)
 * or the AutoTravelService being stopped. While it runs, GPS fixes and the accelerometer's
 * braking and acceleration peaks are recorded as JourneyData points. Finished journeys are kept
 * (also in the file journeys.sdf) until deleteAllJourneys(). GPS, accelerometer and listeners run
 * on the main thread; start and stop may be called from any thread.
 */
public class JourneyManager {

    private static final String TAG = "JourneyManager";
    private static final String JOURNEYS_FILE = "journeys.sdf";
    /** m/s from which a fix counts as moving and restarts the journey timeout. */
    private static final float MOVING_SPEED = 2.0f;
    private static final int REQUEST_LOCATION_PERMISSION = 0x1A7;

    private static JourneyManager sInstance;
    private static volatile boolean sRunning = false;

    public interface OnTravelStartListener {
        void onTravelStart();
    }

    public interface OnTravelEndListener {
        /** Called on the main thread with the points of the journey that just ended. */
        void onTravelEnd(ArrayList<JourneyData> journeyDataList);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    Class<?> mActivityClass;
    private OnTravelStartListener mOnTravelStartListener;
    private OnTravelEndListener mOnTravelEndListener;
    private GpsManager mGpsManager;
    private AccelMonitoring mAccelMonitoring;
    private boolean mRecording = false;
    private ArrayList<JourneyData> mCurrentJourney = new ArrayList<>();
    private ArrayList<JourneyData> mJourneys = new ArrayList<>();

    public static synchronized JourneyManager sharedManager() {
        if (sInstance == null) {
            sInstance = new JourneyManager();
        }
        return sInstance;
    }

    /** True from a journey start until its stop. */
    public static boolean isRunning() {
        return sRunning;
    }

    /**
     * True when the running (or last) journey was started automatically rather than by a Bluetooth
     * connection. This build starts journeys only through bluetoothStartJourney().
     */
    public static boolean isInAutoMode() {
        return false;
    }

    /** Sets text and icons of the notification shown while a journey is recorded. */
    public static void ConfigureNotification(String title, String ticker, String text, int smallIconRes, int largeIconRes) {
        AutoTravelService.configure(title, ticker, text, smallIconRes, largeIconRes);
    }

    /** Binds the manager to the application; later calls do nothing. Loads the kept journeys. */
    @SuppressWarnings("unchecked")
    public synchronized void prepare(Context context) {
        if (mContext != null) {
            return;
        }
        mContext = context.getApplicationContext();
        Object stored = FileManager.getObject(JOURNEYS_FILE, mContext);
        if (stored instanceof ArrayList) {
            mJourneys = (ArrayList<JourneyData>) stored;
        }
    }

    /**
     * The activity the journey notification opens. Asks it for the location permission that GPS
     * recording (and BLE scanning) needs.
     */
    public void setActivityContext(Activity activity) {
        mActivityClass = activity.getClass();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    public void setOnTravelStartListener(OnTravelStartListener listener) {
        mOnTravelStartListener = listener;
    }

    public void setOnTravelEndListener(OnTravelEndListener listener) {
        mOnTravelEndListener = listener;
    }

    /** Starts a journey for a connected Bluetooth device, unless one runs or prepare was not called. */
    public void bluetoothStartJourney() {
        synchronized (this) {
            if (sRunning || mContext == null) {
                return;
            }
            sRunning = true;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                startRecording();
            }
        });
    }

    /** Ends the running journey: its points are kept and handed to the OnTravelEndListener. */
    public void stopJourney() {
        synchronized (this) {
            if (!sRunning) {
                return;
            }
            sRunning = false;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                stopRecording();
            }
        });
    }

    /** Ends a running journey (its points are kept). */
    public void shutdown() {
        stopJourney();
    }

    /** A copy of the points of all kept journeys, oldest first. */
    public synchronized ArrayList<JourneyData> getAllJourneys() {
        return new ArrayList<>(mJourneys);
    }

    public synchronized void deleteAllJourneys() {
        mJourneys.clear();
        if (mContext != null) {
            FileManager.saveObject(null, JOURNEYS_FILE, mContext);
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    // Main thread. The flags make a start and a stop that were posted out of order harmless.
    private void startRecording() {
        if (!sRunning || mRecording) {
            return;
        }
        mRecording = true;
        Logging.i2(TAG, "journey started");
        mCurrentJourney = new ArrayList<>();
        EventBus.getDefault().register(this);
        if (mGpsManager == null) {
            mGpsManager = new GpsManager(mContext);
            mAccelMonitoring = new AccelMonitoring(mContext);
        }
        // AccelMonitoring first: it asks GPS for 1 s fixes until calibrated.
        mAccelMonitoring.start();
        startGps();
        AlarmTimeouts.startJourneyTimeout(mContext, JourneyConfig.getJourneyTimeout());
        Intent service = new Intent(mContext, AutoTravelService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(service);
        } else {
            mContext.startService(service);
        }
        EventBus.getDefault().post(new JourneyStartEvent(true));
        if (mOnTravelStartListener != null) {
            mOnTravelStartListener.onTravelStart();
        }
    }

    private void stopRecording() {
        if (sRunning || !mRecording) {
            return;
        }
        mRecording = false;
        mAccelMonitoring.stop();
        try {
            mGpsManager.stopGpsMonitoring();
        } catch (UnsupportedOperationException e) {
            // GpsStatus listeners are refused on platforms built for SDK 31+; updates were removed.
            Log.w(TAG, "stop GPS: " + e.getMessage());
        }
        AlarmTimeouts.stopJourneyTimeout();
        EventBus.getDefault().unregister(this);
        ArrayList<JourneyData> journey = mCurrentJourney;
        synchronized (this) {
            mJourneys.addAll(journey);
            FileManager.saveObject(mJourneys, JOURNEYS_FILE, mContext);
        }
        Logging.i2(TAG, "journey stopped, points: " + journey.size());
        mContext.stopService(new Intent(mContext, AutoTravelService.class));
        EventBus.getDefault().post(new JourneyStartEvent(false));
        EventBus.getDefault().post(new JourneyListEvent(journey));
        if (mOnTravelEndListener != null) {
            mOnTravelEndListener.onTravelEnd(new ArrayList<>(journey));
        }
    }

    private void startGps() {
        try {
            mGpsManager.startGpsMonitoring();
        } catch (SecurityException e) {
            Log.e(TAG, "no location permission, journey records no GPS", e);
        } catch (UnsupportedOperationException e) {
            // Thrown by addGpsStatusListener after the location updates were requested, so fixes
            // still arrive; satellite counts and the fix timeout are missing.
            Log.w(TAG, "start GPS: " + e.getMessage());
        }
    }

    private void addPoint(JourneyData point) {
        mCurrentJourney.add(point);
        EventBus.getDefault().post(new JourneyDataEvent(point));
    }

    public void onEventMainThread(NewLocationEvent event) {
        addPoint(new JourneyData(JourneyData.TYPE_POINT, event.loc, 0f));
        if (event.loc.hasSpeed() && event.loc.getSpeed() >= MOVING_SPEED) {
            AlarmTimeouts.startJourneyTimeout(mContext, JourneyConfig.getJourneyTimeout());
        }
    }

    public void onEventMainThread(HighAccelerationEvent event) {
        addPoint(new JourneyData(JourneyData.TYPE_ACCEL, GpsManager.getLastGps(), event.value));
    }

    public void onEventMainThread(HighBrakingEvent event) {
        addPoint(new JourneyData(JourneyData.TYPE_BRAKE, GpsManager.getLastGps(), event.value));
    }

    /** AccelMonitoring recalibrates: peaks of the last mTime seconds were sustained, not real. */
    public void onEventMainThread(RemoveAccelBrakeEvent event) {
        long since = System.currentTimeMillis() - event.mTime * 1000L;
        Iterator<JourneyData> it = mCurrentJourney.iterator();
        while (it.hasNext()) {
            JourneyData point = it.next();
            if ((JourneyData.TYPE_ACCEL.equals(point.type) || JourneyData.TYPE_BRAKE.equals(point.type))
                    && point.getTimeMillis() >= since) {
                it.remove();
            }
        }
    }

    /** The GPS sleep alarm fired: listen for the next fix. */
    public void onEventMainThread(GpsGetNewFixEvent event) {
        startGps();
    }

    public void onEventMainThread(JourneyTimeoutEvent event) {
        Logging.i2(TAG, "journey timeout, no movement");
        stopJourney();
    }
}

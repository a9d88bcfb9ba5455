package com.evvirix.socialdriver.journeyapp.accel;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.evvirix.socialdriver.journeyapp.JourneyConfig;
import com.evvirix.socialdriver.journeyapp.events.ActivityStatusEvent;
import com.evvirix.socialdriver.journeyapp.events.HighAccelerationEvent;
import com.evvirix.socialdriver.journeyapp.events.HighBrakingEvent;
import com.evvirix.socialdriver.journeyapp.events.PeakAccelerationEvent;
import com.evvirix.socialdriver.journeyapp.events.RemoveAccelBrakeEvent;
import com.evvirix.socialdriver.journeyapp.events.accelCalibratedVector;
import com.evvirix.socialdriver.journeyapp.events.gFoundEvent;
import com.evvirix.socialdriver.journeyapp.gps.GpsManager;
import com.evvirix.socialdriver.journeyapp.loggers.Logging;
import com.evvirix.socialdriver.journeyapp.loggers.csvLogger;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

//
//  AccelMonitoring collects accelerometer readings, calibrates the gravity
//  and acceleration vectors and then detects high acceleration and braking peaks.
//
//  The stateMachine checks that we are above 4m/s, then looks for a reference
//  gravity vector and finally for an acceleration/braking vector.
//
public class AccelMonitoring {

    private static final String TAG = "AccelMonitoring";
    private static final String csvHeader = "time,x,y,z,speed,lat,lon";
    private SensorManager mySensorManager = null;
    private accelCalibration mAccelalibration = null;
    /**
     * 10 hours is 36,000,000 ms, which fits in an int. It only bounds one run of the sampling
     * timer, which restarts itself.
     */
    private long maxTime = 1000 * 60 * 60 * 10; // 10 hours
    private csvLogger myCsvLogger = null;
    private float lastX = 0.0f;
    private float lastY = 0.0f;
    private float lastZ = 0.0f;
    private boolean gFound = false;
    private boolean gSpeed = false;
    private boolean calibrationDone = false;
    private int mInterval = 1 * 1000; // 1 second
    /**
     * This is compared with accelValueG, so it is in units of g.
     */
    private float ACCELERATION_THRESHOLD;
    private int ACCEL_DETECTION_TIMEOUT;
    private int ACCEL_EVENT_REPEAT_TIMEOUT;
    private int ACCEL_CALIBRATION_COUNTER;
    private float ACCEL_CALIBRATION_THRESHOLD;
    private accelData highAccelVect = new accelData();
    private int mRecalibrateMonitoring = 0;
    private CountDownTimer mTimerAccelInterval = null;
    private CountDownTimer mTimerDetection = null;
    private CountDownTimer mTimerIgnore = null;
    private Handler mHandler = new Handler();
    private int mGravityCalibrationCounter = 0;
    private final static boolean log2Csv = false;

    private boolean highAccelerationWaitForTimeout = false;
    private boolean ignoreAccelEvents = false;
    private float accelValueG = 0f;
    private float accelValueEventG = 0f;
    private boolean accelHigh = false;

    /**
     * The Handler binds to the constructing thread's looper, so the state machine runs on that
     * thread.
     */
    public AccelMonitoring(Context context) {
        mySensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {

        mySensorManager.registerListener(mySensorEventListener, mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

        Logging.i(TAG, "Calibration started");
        // Every stage flag is cleared, so a restart from runPeakDetection begins again by waiting
        // for speed.
        gFound = false;
        gSpeed = false;
        calibrationDone = false;
        highAccelerationWaitForTimeout = false;
        ignoreAccelEvents = false;
        accelValueG = 0f;
        accelValueEventG = 0f;
        accelHigh = false;

        //Set the Gps update to only 1 second initially
        //only reverts to the original interval when calibrated
        GpsManager.requestNewUpdateInterval(1L);

        // A fresh calibration drops any previously found gravity and calibration vectors.
        mAccelalibration = new accelCalibration();

        //Every 40ms set the raw accel values into the accelCalibration.
        //The timer restarts itself when finished so it keeps running
        //through the lifetime of the class.
        mTimerAccelInterval = new CountDownTimer(maxTime, accelCalibration.accelSampleInterval) {

            public void onTick(long millisUntilFinished) {
                mAccelalibration.newAccelData(lastX, lastY, lastZ);
            }

            public void onFinish() {
                mTimerAccelInterval.start();
            }
        };

        // One threshold serves both acceleration and braking. The direction is decided later, in
        // peakDetected.
        ACCELERATION_THRESHOLD = JourneyConfig.getBrakingThreshold();
        ACCEL_DETECTION_TIMEOUT = JourneyConfig.getAccelerationExceedTime();
        ACCEL_EVENT_REPEAT_TIMEOUT = JourneyConfig.getAccelerationIgnoreTime();
        ACCEL_CALIBRATION_COUNTER = JourneyConfig.getAccelCalibrationCounter();
        ACCEL_CALIBRATION_THRESHOLD = JourneyConfig.getAccelCalibrationGravityThreshold();

        Logging.i(TAG, "Calibration counter=" + ACCEL_CALIBRATION_COUNTER);
        Logging.i(TAG, "Accel repeat counter=" + ACCEL_EVENT_REPEAT_TIMEOUT);

        //Check after a certain time period if the acceleration is above the
        //threshold. Fire an event if a peak is detected.
        mTimerDetection = new CountDownTimer(ACCEL_DETECTION_TIMEOUT, 100) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Log.i(TAG, "Event timeout reached");
                peakDetected();
            }
        };

        //Just check the timeout for ignoring events if the acceleration
        //sensor generates a number of high values.
        mTimerIgnore = new CountDownTimer(ACCEL_EVENT_REPEAT_TIMEOUT, 1000) { // Check every 1 second

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                ignoreAccelEvents = false;
                Log.i(TAG, "Ignore timeout reached");
            }
        };


        mTimerAccelInterval.start();

        startStateMachine();

        Logging.i(TAG, "Calibration start state machine");
    }

    //Stop the state machine and
    //unregister from the sensor service
    public void stop() {

        stopStateMachine();
        mySensorManager.unregisterListener(mySensorEventListener);

        Logging.i(TAG, "stopped");
        // The sampling timer restarts itself in onFinish, so without this cancel it would keep
        // feeding the discarded calibration forever.
        if (mTimerAccelInterval != null) mTimerAccelInterval.cancel();
        if (mTimerDetection != null) mTimerDetection.cancel();
        if (mTimerIgnore != null) mTimerIgnore.cancel();

        if (myCsvLogger != null) {
            myCsvLogger.close();
            myCsvLogger = null;
        }
    }

    /**
     * This is the last computed gravity-removed magnitude in g. It is 0 after start() until peak
     * detection runs.
     */
    public float getLastValue() {
        return accelValueG;
    }

    //
    //  Logs the current accel reading and gps data to CSV - this is
    //  not called in the app.
    //
    private void logToCSV() {
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss:SSS");

        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        Calendar c = Calendar.getInstance();
        Date date = new Date();
        c.getTime();

        date = c.getTime();
        String timedate = dateFormat.format(date);

        String log1 = timedate + "," + lastX + "," + lastY + "," + lastZ;
        float speed = 0.0f;
        float lat = 0.0f;
        float lon = 0.0f;
        float bearing = 0.0f;

        String log2 = "";
        //
        //  Add on the Speed, Lat, Lon, Bearing
        //
        Location myLoc = GpsManager.getLastGps();
        if (myLoc != null) {
            if (myLoc.hasSpeed()) {
                speed = myLoc.getSpeed();
                lat = (float) myLoc.getLatitude();
            }
            lat = (float) myLoc.getLatitude();
            lon = (float) myLoc.getLongitude();
            if (myLoc.hasBearing()) {
                bearing = myLoc.getBearing();
            }
            log2 = "," + speed + "," + lat + "," + lon + "," + bearing;
        }
        myCsvLogger.log(log1 + log2);
    }

    //
    //  The detection timeout has expired after a high G exceeded the threshold.
    //  Classify the peak, fire an event for logging and ignore further events
    //  for a defined period of time.
    //
    private void peakDetected() {

        highAccelerationWaitForTimeout = false;

        PeakAccelerationEvent mEvent = new PeakAccelerationEvent(highAccelVect);

        String logVectStr = "" + accelValueEventG + " x:" + highAccelVect.x + " y:" + highAccelVect.y + " z:" + highAccelVect.z;

        // Without a calibration vector the direction cannot be classified, so only a plain peak is
        // posted.
        if(calibrationDone) {
            float cosA = getCosA();

            // A magnitude above 0.5 means the peak lies within 60 degrees of the calibration axis,
            // in either direction. Sideways peaks are posted as plain peaks. So is a NaN cosine
            // from a zero-length vector, because it fails both comparisons.
            if((cosA>0.5f) || (cosA< -0.5f)) {
                boolean currentOrientationAcceleration = false;

                if (cosA>0.5f)
                    currentOrientationAcceleration = true;


                // The direction is judged relative to the kind of calibration vector found. For
                // example, with a braking calibration (false), a peak within 60 degrees of it
                // (true) is braking, and a peak opposite it (false) is acceleration.
                if (mAccelalibration.calibrationIsAcceleration != currentOrientationAcceleration) {
                    Logging.i2(TAG, "high braking: " + logVectStr);
                    EventBus.getDefault().post(new HighBrakingEvent(accelValueEventG));
                } else {
                    Logging.i2(TAG, "high acceleration: " + logVectStr);

                    EventBus.getDefault().post(new HighAccelerationEvent(accelValueEventG));
                }
            } else {
                Logging.i2(TAG, "peak detected: " + logVectStr);
                EventBus.getDefault().post(mEvent);
            }
        }
        else {
            Logging.i2(TAG, "peak detected: " + logVectStr);
            EventBus.getDefault().post(mEvent);
        }
        // No new detection can start until mTimerIgnore finishes and clears this flag.
        ignoreAccelEvents = true;

        mTimerIgnore.start();

        Log.i(TAG, "ignoring high accel for a while");
    }

    //
    //  Checks the reading against the acceleration threshold and starts
    //  the detection timeout when a peak is found.
    //  Recalibrates if the high acceleration is maintained, or if the
    //  reading drifts away from the gravity reference for too long.
    //
    private void runPeakDetection(float x, float y, float z) {
        if (gFound) {

            float dx = x - mAccelalibration.gVect.x;
            float dy = y - mAccelalibration.gVect.y;
            float dz = z - mAccelalibration.gVect.z;

            float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);

            // The size of the reading minus gravity, in units of g. For example, with gVect
            // (0,0,9.8), gVal 9.8 and a reading of (4.9,0,9.8), the result is 0.5.
            accelValueG = len / mAccelalibration.gVal;

            if (accelValueG > ACCELERATION_THRESHOLD) {

                // Only the rising edge above the threshold can start a detection. While accelHigh
                // stays set, later readings can only raise the stored peak.
                if (!accelHigh) {
                    accelHigh = true;

                    if (!highAccelerationWaitForTimeout) {
                        if (!ignoreAccelEvents) {
                            //
                            //  Found a peak
                            //
                            accelValueEventG = accelValueG;

                            highAccelVect.x = dx;
                            highAccelVect.y = dy;
                            highAccelVect.z = dz;

                            highAccelerationWaitForTimeout = true;

                            mTimerDetection.start();

                            Log.i(TAG, "Event timeout started");
                        }
                    }

                }

                //
                //  We are still waiting for timeout, check to see if there is a larger
                //
                if (highAccelerationWaitForTimeout) {
                    // This keeps the largest reading, and its gravity-removed vector, seen during
                    // the detection window.
                    if (accelValueG > accelValueEventG) {
                        accelValueEventG = accelValueG;

                        highAccelVect.x = dx;
                        highAccelVect.y = dy;
                        highAccelVect.z = dz;
                    }
                }

                // This counts consecutive sensor events above the threshold, not time. stop() must
                // come before start() so the listener is not registered twice and the
                // self-restarting sampling timer is not left running alongside the new one.
                if (mRecalibrateMonitoring > ACCEL_CALIBRATION_COUNTER) {
                    //High acceleration has been maintained, so recalibrate
                    stop();
                    Logging.i(TAG, "We need to Recalibrate counter=" + mRecalibrateMonitoring);
                    start();
                    EventBus.getDefault().post(new RemoveAccelBrakeEvent(10));

                    // start() does not clear this counter, so it is reset here after the restart.
                    mRecalibrateMonitoring = 0;
                } else {
                    mRecalibrateMonitoring++;
                }
            } else {
                // If we have registered an acceleration earlier we will
                // need to revert back to the acceleration and braking
                // check.

                mRecalibrateMonitoring = 0;

                if (accelHigh) {
                    accelHigh = false;
                    highAccelerationWaitForTimeout = false;
                    mTimerDetection.cancel();

                    Log.i(TAG, "Event timeout stopped");
                }



                // This uses the raw reading, with gravity still in it, against the stored gravity
                // vector. A low cosine means the device's orientation has changed since gravity
                // was found.
                float cosA = getGravityCosA(x, y, z);

                Logging.i(TAG, "CosA=" + cosA);

                // Only consecutive low readings count, and any reading at or above the threshold
                // resets the run. The check runs only while the reading is below the acceleration
                // threshold.
                if(cosA < ACCEL_CALIBRATION_THRESHOLD) {

                    mGravityCalibrationCounter++;

                    if (mGravityCalibrationCounter > ACCEL_CALIBRATION_COUNTER) {
                        mGravityCalibrationCounter = 0;
                        Logging.i(TAG, "Gravity recalibration="+ cosA);

                        stop();
                        start();
                    }
                }
                else {
                    mGravityCalibrationCounter = 0;
                }
            }
        }
    }

    /**
     * This is the cosine of the angle between the peak vector and the calibration vector: their
     * dot product over the product of their lengths, computed in double.
     */
    private float getCosA() {
        double cosA = 0.0f;
        double aVect2 = highAccelVect.x*highAccelVect.x + highAccelVect.y*highAccelVect.y + highAccelVect.z*highAccelVect.z;
        double bVect2 = mAccelalibration.calibrationVector.x*mAccelalibration.calibrationVector.x +
                mAccelalibration.calibrationVector.y*mAccelalibration.calibrationVector.y +
                mAccelalibration.calibrationVector.z*mAccelalibration.calibrationVector.z;

        double axbVect = highAccelVect.x*mAccelalibration.calibrationVector.x +
                highAccelVect.y*mAccelalibration.calibrationVector.y +
                highAccelVect.z*mAccelalibration.calibrationVector.z;

        cosA = axbVect / (Math.sqrt(aVect2) * Math.sqrt(bVect2));

        return (float) cosA;

    }

    private float getGravityCosA(float x, float y, float z)     {
        double cosA = 0.0f;
        double aVect2 = x*x + y*y + z*z;
        double bVect2 = mAccelalibration.gVect.x*mAccelalibration.gVect.x +
                mAccelalibration.gVect.y*mAccelalibration.gVect.y +
                mAccelalibration.gVect.z*mAccelalibration.gVect.z;

        double axbVect = mAccelalibration.gVect.x*x +
                mAccelalibration.gVect.y*y +
                mAccelalibration.gVect.z*z;

        cosA = axbVect / (Math.sqrt(aVect2) * Math.sqrt(bVect2));

        return (float) cosA;

    }


    private void startStateMachine() {
        mHandler.postDelayed(stateMachine, mInterval);
    }

    private void stopStateMachine() {
        mHandler.removeCallbacks(stateMachine);
    }

    /*
     * Accelerometer Event
     *
     */
    private final SensorEventListener mySensorEventListener = new SensorEventListener() {

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            lastX = event.values[0];
            lastY = event.values[1];
            lastZ = event.values[2];

            // Before both stages complete, readings are only stored for the sampling timer.
            if (gFound && calibrationDone) {
                //We have an identified gravity vector so check for acceleration peaks
                runPeakDetection(lastX, lastY, lastZ);
            }
        }

    };


    //
    //  State machine is responsible for keeping a check of the activity
    //  status of the device.
    //  (i.e. waiting for speed or waiting for gravity vector).
    //  Called every second.
    //
    Runnable stateMachine = new Runnable() {
        @Override
        public void run() {

            // elapsedRealtime keeps counting through sleep and is not affected by changes to the
            // wall clock.
            long currTime = SystemClock.elapsedRealtime();

            //Maintain the window buffer of collected data
            mAccelalibration.updateWindowBuffer(currTime);

            // The stages advance in order: speed, then gravity, then the acceleration vector. The
            // flags only go back when start() runs again.
            if (!gSpeed) {
                Logging.i(TAG, "StateMachine=Speed");

                //Give the UI some visual feedback
                EventBus.getDefault().post(new ActivityStatusEvent("Speed"));

                //Look for any gps data that
                //indicates the device is moving...
                //Assume the Gps speed is correct
                //and the measurement is accurate
                Location loc = GpsManager.getLastGps();
                if (loc != null && loc.hasSpeed()) {
                    // A single fix above 4 m/s is enough, and gSpeed is not cleared if the vehicle
                    // later slows down.
                    if (loc.getSpeed() > 4.0)  // 4m/secs = 14.4Kph
                    {
                        gSpeed = true;
                    }
                }
            } else if (!gFound) {
                Logging.i(TAG, "StateMachine=Gravity");

                //Give the UI some visual feedback
                EventBus.getDefault().post(new ActivityStatusEvent("Gravity"));

                //If we are travelling at a reasonable speed but have
                //not identified the gravity vector within the data
                //then check now....
                if (mAccelalibration.lookForG(currTime) != null) {
                    gFound = true;

                    Logging.i2(TAG, "g vector found: " + currTime + ", x: " + mAccelalibration.gVect.x
                            + ", y: " + mAccelalibration.gVect.y
                            + ", z: " + mAccelalibration.gVect.z);

                    EventBus.getDefault().post(new gFoundEvent(mAccelalibration.gVect));
                }
            } else {
                if (!calibrationDone) {
                    EventBus.getDefault().post(new ActivityStatusEvent("Accel Vector"));
                    Logging.i(TAG, "StateMachine=Accel Vector");

                    if (mAccelalibration.lookForAccelVector(currTime) != null) {
                        calibrationDone = true;

                        String log3 = currTime + ", x: " + mAccelalibration.calibrationVector.x
                                + ", y: " + mAccelalibration.calibrationVector.y
                                + ", z: " + mAccelalibration.calibrationVector.z;

                        if(mAccelalibration.calibrationIsAcceleration) {
                            Logging.i2(TAG, "acceleration vector found:" + log3);
                        }
                        else {
                            Logging.i2(TAG, "braking vector found:" + log3);
                        }
                        //Once we have calibrated fire our broadcast event now
                        EventBus.getDefault().post(new accelCalibratedVector(mAccelalibration.calibrationVector));
                        // The faster 1 second GPS interval set in start() is needed only until
                        // calibration completes.
                        GpsManager.requestOriginalUpdateInterval();

                        //Give the UI some visual feedback
                        EventBus.getDefault().post(new ActivityStatusEvent("Complete"));
                        Logging.i(TAG, "StateMachine=Complete");
                    }
                }
            }

            // The state machine reschedules itself every second, even after calibration completes.
            // Only stopStateMachine removes the pending post.
            mHandler.postDelayed(stateMachine, mInterval);
        }
    };

}

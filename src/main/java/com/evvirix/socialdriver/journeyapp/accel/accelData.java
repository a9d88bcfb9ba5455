/*
 * Holds one accelerometer sample: three axes, a speed, and a time that defaults to
 * SystemClock.elapsedRealtime() at creation. The three-argument constructor reads speed from
 * GpsManager. copy takes the axes and speed but restamps time with now, and clear zeroes only the
 * axes.
 */
package com.evvirix.socialdriver.journeyapp.accel;

import android.os.SystemClock;

import com.evvirix.socialdriver.journeyapp.gps.GpsManager;

public class accelData {
    public float x;
    public float y;
    public float z;
    float speed;
    public long time = SystemClock.elapsedRealtime();

    public accelData(float xval, float yval, float zval) {
        x = xval;
        y = yval;
        z = zval;
        speed = GpsManager.getCurrentSpeed();
    }
    public accelData(float xval, float yval, float zval, float speedval) {
        x = xval;
        y = yval;
        z = zval;
        speed = speedval;
    }
    public accelData() {
    }
    public void clear()
    {
        x = 0;
        y = 0;
        z = 0;
    }
    public void copy(accelData data)
    {
        x = data.x;
        y = data.y;
        z = data.z;
        speed = data.speed;
        time = SystemClock.elapsedRealtime();
    }
}

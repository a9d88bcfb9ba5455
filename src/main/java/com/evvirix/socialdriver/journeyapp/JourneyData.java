package com.evvirix.socialdriver.journeyapp;

import android.location.Location;

import java.io.Serializable;

/**
 * One recorded journey point: a GPS fix or a driving event at the last known position. All values
 * are text, as they are sent. A point recorded without a valid fix has lat and lon "0.0".
 */
public class JourneyData implements Serializable {

    private static final long serialVersionUID = 1L;

    /** GPS fix taken while driving. */
    public static final String TYPE_POINT = "1";
    /** High acceleration found by AccelMonitoring; value holds the peak in g. */
    public static final String TYPE_ACCEL = "2";
    /** First point of a journey (set by the uploader). */
    public static final String TYPE_START = "3";
    /** Last point of a journey (set by the uploader). */
    public static final String TYPE_END = "4";
    /** High braking found by AccelMonitoring; value holds the peak in g. */
    public static final String TYPE_BRAKE = "5";

    public String type;
    /** Decimal degrees. */
    public String lat;
    public String lon;
    /** m/s, "0.0" when the fix has no speed. */
    public String speed;
    /** Degrees, "0.0" when the fix has no bearing. */
    public String bearing;
    /** Wall-clock time of recording, ms since 1970. */
    public String time;
    /** Peak in g for TYPE_ACCEL and TYPE_BRAKE, otherwise "0.0". */
    public String value;

    public JourneyData(String type, Location loc, float value) {
        this.type = type;
        lat = String.valueOf(loc != null ? loc.getLatitude() : 0.0);
        lon = String.valueOf(loc != null ? loc.getLongitude() : 0.0);
        speed = String.valueOf(loc != null && loc.hasSpeed() ? loc.getSpeed() : 0f);
        bearing = String.valueOf(loc != null && loc.hasBearing() ? loc.getBearing() : 0f);
        time = String.valueOf(System.currentTimeMillis());
        this.value = String.valueOf(value);
    }

    public long getTimeMillis() {
        return Long.parseLong(time);
    }
}

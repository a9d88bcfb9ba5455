package com.evvirix.socialdriver.journeyapp;

/**
 * Tuning values of the journey library: accelerometer peak detection, GPS sampling and the journey
 * timeout, read through the getters below.
 */
public class JourneyConfig {

    /** Gravity-removed acceleration, in g, above which a peak starts (acceleration and braking). */
    private static float sBrakingThreshold = 0.35f;
    /** ms the reading must stay above the threshold before the peak is reported. */
    private static int sAccelerationExceedTime = 500;
    /** ms during which further peaks are ignored after one was reported. */
    private static int sAccelerationIgnoreTime = 10000;
    /** Consecutive sensor readings (high, or tilted away from gravity) that force a recalibration. */
    private static int sAccelCalibrationCounter = 50;
    /** Cosine to the gravity vector below which a reading counts as tilted. */
    private static float sAccelCalibrationGravityThreshold = 0.9f;
    /** ms without a moving GPS fix after which a running journey ends. */
    private static long sJourneyTimeout = 15 * 60 * 1000L;
    private static final GpsConfig sGpsConfig = new GpsConfig();

    /** GPS sampling settings read by GpsManager; times in seconds. */
    public static class GpsConfig {
        /** Seconds between used fixes; GPS sleeps between them at this interval. */
        public long updateInterval = 5;
        /** SNR (dB) for a satellite to count as strong. */
        public float snrThreshold = 30f;
        /** Seconds after start before the strong-satellite count may raise the fix timeout. */
        public int timeCheckSnr = 10;
        /** Strong satellites needed to wait the longer fix timeout. */
        public int minSatsCnt = 4;
        /** Seconds to wait for a fix when enough strong satellites are seen. */
        public int fixTimeoutHigh = 60;
        /** Seconds to wait for a fix otherwise. */
        public int fixTimeoutLow = 20;
        /** Seconds a last known fix stays valid. */
        public long oldGpsValidTime = 15;
    }

    public static float getBrakingThreshold() {
        return sBrakingThreshold;
    }

    public static int getAccelerationExceedTime() {
        return sAccelerationExceedTime;
    }

    public static int getAccelerationIgnoreTime() {
        return sAccelerationIgnoreTime;
    }

    public static int getAccelCalibrationCounter() {
        return sAccelCalibrationCounter;
    }

    public static float getAccelCalibrationGravityThreshold() {
        return sAccelCalibrationGravityThreshold;
    }

    public static long getJourneyTimeout() {
        return sJourneyTimeout;
    }

    public static GpsConfig getGpsConfiguration() {
        return sGpsConfig;
    }
}

// Stand-in for the Baidu map SDK's com.baidu.mapapi.utils.CoordinateConverter (not the vendor's
// code). It converts a WGS-84 GPS point to the map's BD-09 datum by the published formulas: first
// to China's GCJ-02 (the offset applies inside China only), then GCJ-02 to BD-09.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public enum CoordType {
        GPS
    }

    private CoordType mFrom;
    private LatLng mCoord;

    public CoordinateConverter from(CoordType from) {
        mFrom = from;
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        mCoord = coord;
        return this;
    }

    /** The point in BD-09; null when no point or no source type was given. */
    public LatLng convert() {
        if (mCoord == null || mFrom == null) {
            return null;
        }
        return gcjToBd(wgsToGcj(mCoord));
    }

    private static LatLng wgsToGcj(LatLng p) {
        double lat = p.latitude, lon = p.longitude;
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return p;
        }
        double x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + wave(x) + (20.0 * sin(y, 1) + 40.0 * sin(y, 3)) * 2.0 / 3.0
                + (160.0 * sin(y, 12) + 320.0 * sin(y, 30)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + wave(x) + (20.0 * sin(x, 1) + 40.0 * sin(x, 3)) * 2.0 / 3.0
                + (150.0 * sin(x, 12) + 300.0 * sin(x, 30)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = dLat * 180.0 / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = dLon * 180.0 / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new LatLng(lat + dLat, lon + dLon);
    }

    private static double wave(double x) {
        return (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
    }

    /** sin(v * pi / d) */
    private static double sin(double v, double d) {
        return Math.sin(v * Math.PI / d);
    }

    private static LatLng gcjToBd(LatLng p) {
        double x = p.longitude, y = p.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}

// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Circle (not the vendor's code).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {
    final LatLng mCenter;
    final int mRadius;

    Circle(LatLng center, int radius) {
        mCenter = center;
        mRadius = radius;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    /** In metres. */
    public int getRadius() {
        return mRadius;
    }
}

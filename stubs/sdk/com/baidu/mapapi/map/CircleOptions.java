// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.CircleOptions (not the vendor's code).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
    private LatLng mCenter;
    private int mRadius;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    /** @param radius in metres */
    public CircleOptions radius(int radius) {
        mRadius = radius;
        return this;
    }

    /** Outline and fill only colour the circle when drawn; nothing is drawn here. */
    public CircleOptions stroke(Stroke stroke) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    @Override
    Overlay newOverlay() {
        if (mCenter == null) {
            throw new IllegalArgumentException("circle center can not be null");
        }
        return new Circle(mCenter, mRadius);
    }
}

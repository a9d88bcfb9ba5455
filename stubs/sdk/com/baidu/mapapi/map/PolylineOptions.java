// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.PolylineOptions (not the vendor's code).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> mPoints;
    private int mWidth = 5;
    private int mColor = 0xFF000000;

    public PolylineOptions points(List<LatLng> points) {
        mPoints = points;
        return this;
    }

    /** @param width in pixels */
    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    @Override
    Overlay newOverlay() {
        if (mPoints == null || mPoints.size() < 2) {
            throw new IllegalArgumentException("points count can not less than 2");
        }
        return new Polyline(new ArrayList<>(mPoints), mWidth, mColor);
    }
}

// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.PolylineOptions (not the vendor's code).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> mPoints;

    public PolylineOptions points(List<LatLng> points) {
        mPoints = points;
        return this;
    }

    /** Width (pixels) and colour only style the line when drawn; nothing is drawn here. */
    public PolylineOptions width(int width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    @Override
    Overlay newOverlay() {
        if (mPoints == null || mPoints.size() < 2) {
            throw new IllegalArgumentException("points count can not less than 2");
        }
        return new Polyline(new ArrayList<>(mPoints));
    }
}

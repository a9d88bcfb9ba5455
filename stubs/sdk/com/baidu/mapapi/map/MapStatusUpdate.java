// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate (not the vendor's code).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    final MapStatus mMapStatus;
    final LatLngBounds mBounds;

    MapStatusUpdate(MapStatus status) {
        mMapStatus = status;
        mBounds = null;
    }

    MapStatusUpdate(LatLngBounds bounds) {
        mMapStatus = null;
        mBounds = bounds;
    }
}

// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate (not the vendor's code).
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    final MapStatus mMapStatus;

    MapStatusUpdate(MapStatus status) {
        mMapStatus = status;
    }
}

// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor (not the vendor's code): a
// marker picture, kept as the resource id it came from.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}

// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Overlay (not the vendor's code): something
// added to a BaiduMap.
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap mMap;

    /** Takes it off its map; a second call does nothing. */
    public void remove() {
        if (mMap != null) {
            mMap.remove(this);
            mMap = null;
        }
    }
}

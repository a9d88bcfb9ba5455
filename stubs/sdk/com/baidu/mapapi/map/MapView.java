// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (not the vendor's code). No map is
// drawn: the view holds a BaiduMap that keeps the overlays and map status it is given.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Drops the overlays, as the real view frees its map. */
    public void onDestroy() {
        mMap.clear();
    }
}

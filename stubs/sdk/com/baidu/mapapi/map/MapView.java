// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (not the vendor's code). No map is
// drawn: the view holds a BaiduMap that keeps the overlays and map status it is given, and counts
// as loaded once it is attached to a window.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                mMap.loaded();
            }
        });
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

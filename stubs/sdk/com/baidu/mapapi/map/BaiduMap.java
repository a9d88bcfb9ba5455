// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (not the vendor's code): it keeps
// the overlays on the map and the last map status, and renders nothing.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final List<Overlay> mOverlays = new ArrayList<>();
    private MapStatus mMapStatus;

    BaiduMap() {
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        return overlay;
    }

    /** Removes every overlay. */
    public void clear() {
        for (Overlay o : mOverlays) {
            o.mMap = null;
        }
        mOverlays.clear();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mMapStatus = update.mMapStatus;
    }

    public MapStatus getMapStatus() {
        return mMapStatus;
    }

    /** Stand-in only: the overlays now on the map, in the order added, for tests to read. */
    public List<Overlay> getOverlays() {
        return new ArrayList<>(mOverlays);
    }

    void remove(Overlay overlay) {
        mOverlays.remove(overlay);
    }
}

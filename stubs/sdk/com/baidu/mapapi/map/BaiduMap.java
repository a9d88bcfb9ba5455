// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (not the vendor's code): it keeps
// the overlays on the map and the last map status, renders nothing, and
// calls its OnMapLoadedCallback once its MapView is on screen.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final List<Overlay> mOverlays = new ArrayList<>();
    private MapStatus mMapStatus;
    private final UiSettings mUiSettings = new UiSettings();
    private OnMapLoadedCallback mLoadedCallback;
    private boolean mLoaded;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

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
        setMapStatus(update);
    }

    /** A bounds update centres on the bounds; the zoom stays as it was. */
    public void setMapStatus(MapStatusUpdate update) {
        LatLngBounds b = update.mBounds;
        mMapStatus = b == null ? update.mMapStatus : new MapStatus(b.getCenter(),
                mMapStatus == null ? new MapStatus.Builder().build().zoom : mMapStatus.zoom);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** Called once the map has loaded; at once when it already has. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
        if (mLoaded && callback != null) {
            callback.onMapLoaded();
        }
    }

    void loaded() {
        if (mLoaded) {
            return;
        }
        mLoaded = true;
        if (mLoadedCallback != null) {
            mLoadedCallback.onMapLoaded();
        }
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

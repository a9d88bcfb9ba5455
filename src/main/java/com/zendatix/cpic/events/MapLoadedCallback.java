package com.zendatix.cpic.events;

import com.baidu.mapapi.map.BaiduMap;

/**
 * Callback for when the map has finished loading.
 */
public interface MapLoadedCallback {
    /**
     * Receives the BaiduMap instance once the map has finished loading.
     */
    void onLoaded(BaiduMap baiduMap);
}

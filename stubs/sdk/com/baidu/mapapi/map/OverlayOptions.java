// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.OverlayOptions (not the vendor's code): the
// description from which BaiduMap.addOverlay makes an overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}

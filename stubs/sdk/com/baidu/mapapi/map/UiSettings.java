// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.UiSettings (not the vendor's code): the map
// takes no gestures here, so the settings have nothing to change.
package com.baidu.mapapi.map;

public final class UiSettings {
    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }
}

// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker (not the vendor's code).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    final LatLng mPosition;
    final BitmapDescriptor mIcon;
    final String mTitle;

    Marker(LatLng position, BitmapDescriptor icon, String title) {
        mPosition = position;
        mIcon = icon;
        mTitle = title;
    }

    /** Stand-in only: the resource id of the marker's picture, for tests to read. */
    public int getIconResource() {
        return mIcon.mResourceId;
    }

    public String getTitle() {
        return mTitle;
    }

    /** Degrees, counter-clockwise; nothing is drawn here, so nothing turns. */
    public void setRotate(float rotate) {
    }

    public LatLng getPosition() {
        return mPosition;
    }
}

// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MarkerOptions (not the vendor's code).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    public enum MarkerAnimateType {
        grow
    }

    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private String mTitle;

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    /** Flat and anchor only place the picture when drawn; nothing is drawn here. */
    public MarkerOptions flat(boolean flat) {
        return this;
    }

    public MarkerOptions anchor(float x, float y) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    /** Nothing is animated here. */
    public MarkerOptions animateType(MarkerAnimateType type) {
        return this;
    }

    @Override
    Overlay newOverlay() {
        if (mPosition == null || mIcon == null) {
            throw new IllegalArgumentException("marker's position and icon can not be null");
        }
        return new Marker(mPosition, mIcon, mTitle);
    }
}

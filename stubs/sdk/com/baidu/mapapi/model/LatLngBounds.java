// Stand-in for the Baidu map SDK's com.baidu.mapapi.model.LatLngBounds (not the vendor's code): the
// smallest box holding the points included.
package com.baidu.mapapi.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2,
                (southwest.longitude + northeast.longitude) / 2);
    }

    public static final class Builder {
        private double mMinLat = Double.MAX_VALUE, mMinLon = Double.MAX_VALUE;
        private double mMaxLat = -Double.MAX_VALUE, mMaxLon = -Double.MAX_VALUE;

        public Builder include(LatLng point) {
            mMinLat = Math.min(mMinLat, point.latitude);
            mMinLon = Math.min(mMinLon, point.longitude);
            mMaxLat = Math.max(mMaxLat, point.latitude);
            mMaxLon = Math.max(mMaxLon, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(mMinLat, mMinLon), new LatLng(mMaxLat, mMaxLon));
        }
    }
}

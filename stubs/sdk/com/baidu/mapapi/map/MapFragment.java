// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapFragment (not the vendor's code): a
// framework fragment whose view is a MapView (see there: nothing is drawn).
package com.baidu.mapapi.map;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private MapView mMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMapView = new MapView(getActivity());
        return mMapView;
    }

    /** The map, or null before the view is made. */
    public BaiduMap getBaiduMap() {
        return mMapView == null ? null : mMapView.getMap();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }
}

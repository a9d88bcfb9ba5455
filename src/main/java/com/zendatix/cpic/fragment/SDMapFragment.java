/*
 * Wraps Baidu's MapFragment. Once the activity is created it turns off the rotate and overlook
 * gestures, then passes the BaiduMap to the registered MapLoadedCallback, so setLoadedCallback
 * must be called before onActivityCreated.
 */
package com.zendatix.cpic.fragment;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapFragment;
import com.baidu.mapapi.map.UiSettings;
import com.zendatix.cpic.events.MapLoadedCallback;

public class SDMapFragment extends MapFragment {

	BaiduMap mMap;
	
	MapLoadedCallback mCallback;
	
	public void setLoadedCallback(MapLoadedCallback callback) {
		mCallback = callback;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mMap = this.getBaiduMap();
		if (mMap != null) {
			UiSettings settings = mMap.getUiSettings();
			settings.setRotateGesturesEnabled(false);
			settings.setOverlookingGesturesEnabled(false);
		}
		
		if (mCallback != null) {
			// The callback receives null if getBaiduMap returned null.
			mCallback.onLoaded(mMap);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mMap = null;
	}
}

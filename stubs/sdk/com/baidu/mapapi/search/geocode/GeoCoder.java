// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.geocode.GeoCoder (not the vendor's code).
// Baidu's reverse geocoding is an online search service that can't be had here: this one answers
// from the point itself, with an address text made of its coordinates ("北纬… 东经…"), and delivers
// it to the listener on the main thread, as the real search does. An invalid point gets
// RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    /** False when no point is given; otherwise the answer follows on the main thread. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng p = option == null ? null : option.mLocation;
        if (p == null) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        if (Math.abs(p.latitude) > 90 || Math.abs(p.longitude) > 180) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.mAddress = String.format(Locale.US, "%s%.5f° %s%.5f°",
                    p.latitude < 0 ? "南纬" : "北纬", Math.abs(p.latitude),
                    p.longitude < 0 ? "西经" : "东经", Math.abs(p.longitude));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** After this no answer is delivered. */
    public void destroy() {
        mListener = null;
    }
}

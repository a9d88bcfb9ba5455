// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (not the vendor's code).
// It checks, as the real SDK does at start-up, that the manifest carries the map API key
// (meta-data "com.baidu.lbsapi.API_KEY"), and warns in the log when it does not.
package com.baidu.mapapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class SDKInitializer {
    private static final String TAG = "SDKInitializer";

    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        String key = null;
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                key = info.metaData.getString("com.baidu.lbsapi.API_KEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
        }
        if (key == null || key.length() == 0) {
            Log.w(TAG, "no com.baidu.lbsapi.API_KEY meta-data in the manifest");
        }
    }
}

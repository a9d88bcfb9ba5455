// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (not the vendor's code). The
// stand-in map needs no API key and no native library, so there is nothing to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}

package com.zendatix.cpic.utilities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

/**
 * Runtime permission checks (API 23 and later).
 */
public class ManagePermissions {

    public static final int REQUEST_CAMERA = 101;

    /**
     * True when the camera and reading photos are both allowed. Otherwise, with request set, asks
     * for the missing ones (the user then taps again).
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean doWeHaveCameraPermissions(Activity activity, boolean request) {
        ArrayList<String> missing = new ArrayList<>();
        for (String p : new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (!missing.isEmpty() && request) {
            activity.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CAMERA);
        }
        return missing.isEmpty();
    }
}

// Stand-in for the JPush push SDK's cn.jpush.android.api.JPushInterface (not the vendor's code).
// It does not talk to any push service: it gives each install a registration id, generated once
// and kept in SharedPreferences, which the app sends to its server as the device token.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_standin";
    private static final String KEY_ID = "registration_id";
    private static boolean sDebug;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /** Registers this install, i.e. makes sure its registration id exists. */
    public static void init(Context context) {
        String id = getRegistrationID(context);
        if (sDebug) {
            Log.d(TAG, "init, registration id " + id);
        }
    }

    /** The id of this install; the same value on every call until the app's data is cleared. */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            byte[] b = new byte[10];
            new SecureRandom().nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append(String.format("%02x", x & 0xff));
            }
            id = sb.toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}

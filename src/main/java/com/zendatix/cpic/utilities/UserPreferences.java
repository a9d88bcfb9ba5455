package com.zendatix.cpic.utilities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zendatix.cpic.application.SDApplication;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Key/value settings of the app, in one SharedPreferences file whichever accessor is used.
 * Setters take the value first and the key second: putX(value, key).
 * Lists are stored as JSON arrays; a BluetoothDevice is stored by its MAC address and rebuilt
 * with BluetoothAdapter.getRemoteDevice (devices compare equal by address).
 */
public class UserPreferences {

    private static final String PREFERENCES_NAME = "user_preferences";

    private static UserPreferences sInstance;

    private final SharedPreferences mPreferences;

    private UserPreferences(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UserPreferences getSharedInstance() {
        return getSharedInstance(SDApplication.getAppContext());
    }

    public static synchronized UserPreferences getSharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserPreferences(context);
        }
        return sInstance;
    }

    public boolean getOptBoolForKey(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(boolean value, String key) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    /**
     * Returns the string stored under key, or null.
     */
    public String getStringForKey(String key) {
        if (key == null) {
            return null;
        }
        return mPreferences.getString(key, null);
    }

    public void putString(String value, String key) {
        if (key == null) {
            return;
        }
        mPreferences.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).commit();
    }

    /**
     * Stores the list under key; a null list removes the key.
     */
    public void putArrayList(ArrayList<?> list, String key) {
        if (list == null) {
            remove(key);
            return;
        }
        JSONArray array = new JSONArray();
        Gson gson = new Gson();
        for (Object item : list) {
            if (item instanceof BluetoothDevice) {
                array.put(((BluetoothDevice) item).getAddress());
            } else {
                array.put(gson.toJson(item));
            }
        }
        mPreferences.edit().putString(key, array.toString()).commit();
    }

    /**
     * The list stored under key, with elements of arrayClass's component type (e.g.
     * BluetoothDevice[].class), or null when nothing is stored.
     */
    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> getArrayForKey(String key, Class<T[]> arrayClass) {
        String json = mPreferences.getString(key, null);
        if (json == null) {
            return null;
        }
        ArrayList<T> result = new ArrayList<T>();
        try {
            JSONArray array = new JSONArray(json);
            Class<?> type = arrayClass.getComponentType();
            BluetoothAdapter adapter = type == BluetoothDevice.class ? BluetoothAdapter.getDefaultAdapter() : null;
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                if (type == BluetoothDevice.class) {
                    String address = array.getString(i);
                    if (adapter != null && BluetoothAdapter.checkBluetoothAddress(address)) {
                        result.add((T) adapter.getRemoteDevice(address));
                    }
                } else {
                    result.add((T) gson.fromJson(array.getString(i), type));
                }
            }
        } catch (Exception e) {
            Logger.LogMessage("UserPreferences", "getArrayForKey " + key + " failed: " + e);
        }
        return result;
    }
}

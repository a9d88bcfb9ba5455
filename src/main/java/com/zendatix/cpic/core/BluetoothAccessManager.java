package com.zendatix.cpic.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evvirix.zendatix.journey.JourneyManager;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;
import com.zendatix.cpic.utilities.UserPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * This manager is to handle bluetooth devices and add or remove them based on a user's preference.
 * It keeps the allowed/blocked lists shown by the Bluetooth settings screens (the same
 * UserPreferences keys as BleListenerManager, in its own list objects, so that swapping a device in
 * both managers moves it once in each) and follows classic ACL links: a journey is started
 * (mode 300) while an allowed device is connected, and a journey it started is stopped when the
 * last allowed device disconnects or is blocked.
 */
public class BluetoothAccessManager {

    private static final String TAG = "BluetoothAccessManager";
    private static final String ALLOWED_BLUETOOTH_DEVICE_KEY = "allowed_bluetooth_devices";
    private static final String BLOCKED_BLUETOOTH_DEVICE_KEY = "blocked_bluetooth_devices";
    public static final int MODE_BLUETOOTH_JOURNEY = 300;
    public static final int MODE_IDLE = 500;

    private static BluetoothAccessManager sInstance;

    private BluetoothAdapter mBluetoothAdapter;
    private ArrayList<BluetoothDevice> mAllowedBluetoothDevices;
    private ArrayList<BluetoothDevice> mBlockedBluetoothDevices;
    /** Addresses of the devices with an ACL link up now. */
    private final Set<String> mConnectedAddresses = new HashSet<String>();
    private BroadcastReceiver mRegisteredReceiver;

    public static synchronized BluetoothAccessManager sharedManager() {
        if (sInstance == null) {
            sInstance = new BluetoothAccessManager();
        }
        return sInstance;
    }

    private BluetoothAccessManager() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        loadDevices();
        findDevices();
        setupListeners();
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) && device != null) {
                mConnectedAddresses.add(device.getAddress());
                Logger.LogMessage(TAG, "ACL connected: " + device.getAddress());
                startJourneyIfConnectedToADevice();
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) && device != null) {
                mConnectedAddresses.remove(device.getAddress());
                Logger.LogMessage(TAG, "ACL disconnected: " + device.getAddress());
                stopJourneyIfNoDeviceConnected();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF) {
                mConnectedAddresses.clear();
                stopJourneyIfNoDeviceConnected();
            }
        }
    };

    private void setupListeners() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        SDApplication.getAppContext().registerReceiver(mBroadcastReceiver, filter);
        mRegisteredReceiver = mBroadcastReceiver;
    }

    /**
     * Load the allowed and blocked devices from User Preferences (empty lists when none stored).
     */
    public void loadDevices() {
        mAllowedBluetoothDevices = UserPreferences.getSharedInstance().getArrayForKey(ALLOWED_BLUETOOTH_DEVICE_KEY, BluetoothDevice[].class);
        if (mAllowedBluetoothDevices == null) {
            mAllowedBluetoothDevices = new ArrayList<BluetoothDevice>();
        }
        mBlockedBluetoothDevices = UserPreferences.getSharedInstance().getArrayForKey(BLOCKED_BLUETOOTH_DEVICE_KEY, BluetoothDevice[].class);
        if (mBlockedBluetoothDevices == null) {
            mBlockedBluetoothDevices = new ArrayList<BluetoothDevice>();
        }
    }

    /**
     * Saves both lists, and each named device's name under its address (read by the list adapters).
     */
    private void saveDevices() {
        UserPreferences.getSharedInstance().putArrayList(mAllowedBluetoothDevices, ALLOWED_BLUETOOTH_DEVICE_KEY);
        UserPreferences.getSharedInstance().putArrayList(mBlockedBluetoothDevices, BLOCKED_BLUETOOTH_DEVICE_KEY);
        ArrayList<BluetoothDevice> all = new ArrayList<BluetoothDevice>(mAllowedBluetoothDevices);
        all.addAll(mBlockedBluetoothDevices);
        for (BluetoothDevice bd : all) {
            if (bd.getName() != null) {
                UserPreferences.getSharedInstance().putString(bd.getName(), bd.getAddress());
            }
        }
    }

    /**
     * Bonded devices and devices stored in the blocked list by the scanners that are in neither
     * list go to the blocked list; then both lists are saved. Nothing happens without an adapter.
     */
    private void findDevices() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (mBluetoothAdapter == null) {
            return;
        }
        ArrayList<BluetoothDevice> candidates = new ArrayList<BluetoothDevice>();
        Set<BluetoothDevice> bonded = mBluetoothAdapter.getBondedDevices();
        if (bonded != null) {
            candidates.addAll(bonded);
        }
        ArrayList<BluetoothDevice> stored = UserPreferences.getSharedInstance().getArrayForKey(BLOCKED_BLUETOOTH_DEVICE_KEY, BluetoothDevice[].class);
        if (stored != null) {
            candidates.addAll(stored);
        }
        for (BluetoothDevice bd : candidates) {
            if (!mAllowedBluetoothDevices.contains(bd) && !mBlockedBluetoothDevices.contains(bd)) {
                mBlockedBluetoothDevices.add(bd);
            }
        }
        saveDevices();
    }

    public ArrayList<BluetoothDevice> getAllowedBluetoothDevices() {
        return mAllowedBluetoothDevices;
    }

    public ArrayList<BluetoothDevice> getBlockedBluetoothDevices() {
        return mBlockedBluetoothDevices;
    }

    /**
     * Moves a device from allowed to blocked or vice-versa, then saves.
     */
    public void swapDevice(BluetoothDevice bluetoothDevice) {
        if (mAllowedBluetoothDevices.contains(bluetoothDevice)) {
            mAllowedBluetoothDevices.remove(bluetoothDevice);
            mBlockedBluetoothDevices.add(bluetoothDevice);
            saveDevices();
            stopJourneyIfNoDeviceConnected();
        } else if (mBlockedBluetoothDevices.contains(bluetoothDevice)) {
            mBlockedBluetoothDevices.remove(bluetoothDevice);
            mAllowedBluetoothDevices.add(bluetoothDevice);
            saveDevices();
        }
    }

    public void refreshDevices() {
        findDevices();
    }

    /**
     * An allowed device linked now: a classic ACL link, or the BLE device the scanner holds.
     */
    private BluetoothDevice getConnectedAllowedDevice() {
        for (BluetoothDevice bd : mAllowedBluetoothDevices) {
            if (mConnectedAddresses.contains(bd.getAddress())) {
                return bd;
            }
        }
        if (Helpers.getIsConnectedBLE() && BleListenerManager.mBluetoothLEConnected != null) {
            BluetoothDevice bd = BleListenerManager.mBluetoothLEConnected.getDevice();
            if (bd != null && mAllowedBluetoothDevices.contains(bd)) {
                return bd;
            }
        }
        return null;
    }

    /**
     * Starts a journey (mode 300) when Bluetooth is on, an allowed device is connected and no
     * journey runs; otherwise does nothing.
     */
    public void startJourneyIfConnectedToADevice() {
        if (!Helpers.isBluetoothOn(SDApplication.getAppContext())) {
            return;
        }
        BluetoothDevice device = getConnectedAllowedDevice();
        if (device != null && !JourneyManager.isRunning()) {
            Logger.LogMessage(TAG, "Connected to allowed device " + device.getAddress() + ", starting journey");
            SDApplication.MYJOURNEYMODE = MODE_BLUETOOTH_JOURNEY;
            JourneyManager.sharedManager().bluetoothStartJourney();
        }
    }

    /**
     * Ends a Bluetooth-started journey once no allowed device is connected any more.
     */
    private void stopJourneyIfNoDeviceConnected() {
        if (SDApplication.MYJOURNEYMODE == MODE_BLUETOOTH_JOURNEY && JourneyManager.isRunning()
                && getConnectedAllowedDevice() == null) {
            Logger.LogMessage(TAG, "No allowed device connected, stopping journey");
            JourneyManager.sharedManager().stopJourney();
            SDApplication.MYJOURNEYMODE = MODE_IDLE;
        }
    }

    /**
     * Shut down the manager: unregister the broadcast receiver.
     */
    public void shutdown() {
        Logger.LogMessage(TAG, "Shutting down bluetooth access manager");
        if (mRegisteredReceiver != null) {
            try {
                SDApplication.getAppContext().unregisterReceiver(mRegisteredReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            mRegisteredReceiver = null;
        }
    }
}

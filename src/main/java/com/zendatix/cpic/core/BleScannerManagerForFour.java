/*
 * Scans for Bluetooth LE devices with the API 18 LeScan calls and keeps the last device reported.
 * After a fixed period it rebuilds the stored device lists and opens an auto-connecting GATT
 * connection to that device. The GATT callback reports connection state through Helpers flags,
 * local broadcasts and EventBus events. It also re-reads the remote RSSI three seconds after each
 * reading, and a weak signal that lasts ten seconds ends a Bluetooth journey and disconnects. A
 * receiver registered at construction turns adapter on/off and bond completion into this class's
 * own local broadcast actions. mBluetoothGatt and mBluetoothDeviceBellowLollipop are shared
 * between scan, connect and callback code and are rewritten as those steps run.
 */
package com.zendatix.cpic.core;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.events.BluetoothLEConnected;
import com.zendatix.cpic.events.BluetoothListUpdated;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;
import com.zendatix.cpic.utilities.UserPreferences;
import com.evvirix.zendatix.journey.JourneyManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Set;

/**
 * Holds at most one GATT connection at a time in mBluetoothGatt, and one candidate device that the
 * scan, the connect callback and the RSSI check all read and overwrite.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleScannerManagerForFour {
    public static final String TAG = "BleScannerForFour";
    /**
     * Milliseconds a scan runs before it is stopped and a connect is tried; 20000 ms is 20 s.
     */
    public static final int SCAN_PERIOD = 20000;// 20 sec.

    /**
     * These action strings go out through LocalBroadcastManager, so only receivers inside this
     * process see them.
     */
    public static final String ACTION_BLUETOOTH_ENABLED = "action.bluetooth.enabled";
    public static final String ACTION_BLUETOOTH_DISABLED = "action.bluetooth.disabled";
    public static final String ACTION_DEVICE_FOUND = "action.device.found";
    public static final String ACTION_DEVICE_CONNECTED = "action.device.connected";
    public static final String ACTION_DEVICE_DISCONNECTED = "action.device.disconnected";
    /**
     * Sent only on a BONDING to BONDED transition while a GATT object exists, and it carries that
     * GATT's device.
     */
    public static final String ACTION_DEVICE_BONDED = "action.device.bonded";
    /**
     * Threshold in dBm. A reading above -90 counts as in range and one below as weak. A reading of
     * exactly -90 matches neither check, so it neither cancels nor arms the out-of-range timer.
     */
    private static final int RSSI_MIN_VALUE = -90;

    /**
     * Extra key under which the connected or bonded BluetoothDevice is put into the broadcast
     * intent.
     */
    public static final String EXTRA_BLUETOOTH_DEVICE = "extra.bluetooth.device";
    /**
     * Preference keys under which UserPreferences stores the allowed and blocked device lists as
     * BluetoothDevice arrays.
     */
    private static final String ALLOWED_BLUETOOTH_DEVICE_KEY = "allowed_bluetooth_devices";
    private static final String BLOCKED_BLUETOOTH_DEVICE_KEY = "blocked_bluetooth_devices";

    private Context mContext;
    private LocalBroadcastManager mBroadcastManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * First set to the last device the scan reported, then replaced by the connected GATT's
     * device; RSSI readings are matched against it.
     */
    private BluetoothDevice mBluetoothDeviceBellowLollipop;
    private IntentFilter mIntentFilter;
    /**
     * Each Handler is created with the manager, so it is bound to the looper of the thread that
     * constructs it; shutdown clears only the scan and connect handlers.
     */
    private final Handler mRSSIHandler = new Handler();
    private final Handler mConnectHandler = new Handler();
    private final Handler mBLEHandlerScanAboveLollipop = new Handler();
    private final Handler mBLEHandlerScanBelowLollipop = new Handler();
    /**
     * Pending out-of-range timer, or null when none is armed.
     */
    private Runnable mRSSIRunnable;

    private static BleScannerManagerForFour sInstance;
    /**
     * The current connection; connect closes it and puts a new one in its place.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Posts the next readRemoteRssi call three seconds after each reading, which keeps the RSSI
     * poll going.
     */
    private final Handler mCallReadRemoteRSSIHandler = new Handler();

    /**
     * Sets no filter on name, address or signal, so whichever device is reported last before the
     * scan stops becomes the connect target.
     */
    private BluetoothAdapter.LeScanCallback mScanCallbackBellowLollipop = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            Logger.LogMessage("FUNKY STUFF", "-----> ENTERED onLeScan version < 21");
            try {
                // The write goes through the scan handler so the field is set on that handler's
                // thread; a failure to post is only logged.
                mBLEHandlerScanBelowLollipop.post(new Runnable() {

                    @Override
                    public void run() {
                        if(device != null) {
                            Logger.LogMessage("FUNKY STUFF", "-----> ENTERED onLeScan RUN version < 21");
                            Logger.LogMessage("onLeScan", device.toString());
                            mBluetoothDeviceBellowLollipop = device;
                        }
                    }
                });
            }
            catch (Exception e){
                Logger.LogMessage("FUNKY STUFF", "-----> ENTERED onLeScan Exception version < 21");
                Logger.LogMessage("---", "Exception in thread");
            }
        }
    };

    /**
     * Drives connection state: connected, disconnected and failed states update the Helpers flags
     * and broadcasts, and RSSI readings feed the out-of-range timer.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // Status 133 is handled before the success check so this path only drops the link,
            // closes this gatt and never reaches the GATT_SUCCESS or generic failure branches.
            if(status == 133){
                // Generic GATT error: drop the connection
                disconnectDevice();
                gatt.close();
            }
            else if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.LogMessage("FUNKYSTUFF", "onConnectionStateChange BluetoothGattCallback GATT SUCCESS, Status is: " + status);
                if (newState == BluetoothProfile.STATE_CONNECTED) {

                    Logger.LogMessage("FUNKYSTUFF", "onConnectionStateChange BluetoothProfile.STATE_CONNECTED, NewState is: " + newState);
                    Logger.LogMessage("FUNKYSTUFF", "BluetoothGattCallback - BluetoothProfile.STATE_CONNECTED" + mBluetoothDeviceBellowLollipop);
                    if(gatt == null) {
                        try {
                            throw new Throwable("Missing gatt");
                        }
                        catch (Throwable t) {
                            disconnectDevice();
                            return;
                        }
                    }

                    // The connected GATT's own device replaces the scanned one, so later RSSI
                    // comparisons use the device actually connected.
                    mBluetoothDeviceBellowLollipop = gatt.getDevice();
                    if(mBluetoothDeviceBellowLollipop == null) {
                        try {
                            throw new Throwable("Missing mCurrentlyConnectedBLE");
                        }
                        catch (Throwable t) {
                            disconnectDevice();
                            return;
                        }
                    }
                    Helpers.setIsConnectedBLE(true);

                    // One BluetoothLEConnected object in BleListenerManager is shared and updated
                    // in place; it is created only the first time.
                    if (BleListenerManager.mBluetoothLEConnected == null) {
                        BleListenerManager.mBluetoothLEConnected = new BluetoothLEConnected(mBluetoothDeviceBellowLollipop);
                        BleListenerManager.mBluetoothLEConnected.setDevice(mBluetoothDeviceBellowLollipop);
                    } else {
                        BleListenerManager.mBluetoothLEConnected.setDevice(mBluetoothDeviceBellowLollipop);
                    }

                    // The first RSSI read starts the polling loop, which onReadRemoteRssi then
                    // keeps going.
                    gatt.readRemoteRssi();
                    Intent i = new Intent(ACTION_DEVICE_CONNECTED);
                    i.putExtra(EXTRA_BLUETOOTH_DEVICE, mBluetoothDeviceBellowLollipop);
                    mBroadcastManager.sendBroadcast(i);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Logger.LogMessage(TAG, "BluetoothGattCallback - BluetoothProfile.STATE_DISCONNECTED");
                    Intent i = new Intent(ACTION_DEVICE_DISCONNECTED);
                    mBroadcastManager.sendBroadcast(i);
                    try {

                        gatt.close();
                    }
                    catch (Exception ee) {
                        Logger.LogMessage(TAG, "close ignoring: " + ee);
                    }
                    Helpers.setIsConnectedBLE(false);
                }
            }
            else {
                // Any status other than 133 or success clears the trying flag, drops the link and
                // closes this GATT.
                Helpers.setIsBLETryingToConnect(false);
                disconnectDevice();
                gatt.close();
            }

            Logger.LogMessage("FUNKYSTUFF", "Entered onConnectionStateChange BluetoothGattCallback");

            // This runs after every branch, including the 133 and failure paths, so the
            // trying-to-connect flag ends up true only when newState is STATE_CONNECTING.
            if (newState == BluetoothProfile.STATE_CONNECTING) {
                Logger.LogMessage("FUNKYSTUFF", "BluetoothGattCallback - BluetoothProfile.STATE_CONNECTING" + "Status: " + status);
                Helpers.setIsBLETryingToConnect(true);
            } else {
                Helpers.setIsBLETryingToConnect(false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // After logging every service and characteristic UUID, it calls shutdown, which
            // unregisters the receiver and cancels pending scan stops and connects.
            if (gatt != null) {
                for (BluetoothGattService service : gatt.getServices()) {
                    Logger.LogMessage(TAG, "service: " + service.getUuid());
                    for (BluetoothGattCharacteristic chr : service.getCharacteristics()) {
                        Logger.LogMessage(TAG, "char: " + chr.getUuid());
                    }
                }
                shutdown();
            }
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, int rssi, int status) {
            Logger.LogMessage("FUNKYSTUFF", "onReadRemoteRssi - RSSI: " + rssi + ";    Device: " + gatt.getDevice().getName());

            // Extra detail is logged only for weak readings.
            if (rssi < RSSI_MIN_VALUE) {
                Logger.LogMessage(TAG, "onReadRemoteRssi() called with: " + "gatt = [" + gatt + "], rssi = [" + rssi + "], status = [" + status + "]");
            }

            // This event is posted on every strong reading from the current device while no
            // journey runs, so subscribers get it about every three seconds.
            if(gatt.getDevice().equals(mBluetoothDeviceBellowLollipop) && rssi > (RSSI_MIN_VALUE))
            {
                if(!JourneyManager.isRunning()) {
                    EventBus.getDefault().post(new BluetoothLEConnected(mBluetoothDeviceBellowLollipop));
                }
            }

            // Any strong reading cancels the timer, whichever device it comes from.
            if (mRSSIRunnable != null && rssi > (RSSI_MIN_VALUE)) {
                mRSSIHandler.removeCallbacks(mRSSIRunnable);
                mRSSIRunnable = null;
            }

            // Signal too weak: treat the device as out of range if it stays weak for 10 seconds
            if (gatt.getDevice().equals(mBluetoothDeviceBellowLollipop) && rssi < (RSSI_MIN_VALUE)) {

                // The timer is armed only once; a strong read or the timer's run clears
                // mRSSIRunnable, so a later weak read arms a new one.
                if (mRSSIRunnable == null) {
                    mRSSIRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The timer checks the field again when it runs, so a timer that was
                            // cleared but is still queued does nothing.
                            if (mRSSIRunnable != null) {
                                mRSSIRunnable = null;
                                outOfRange();
                            }
                        }
                    };
                    mRSSIHandler.postDelayed(mRSSIRunnable, 10 * 1000L);
                }
            }

            // This runs after every reading, whatever its status, so polling goes on while
            // readings keep arriving.
            mCallReadRemoteRSSIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gatt.readRemoteRssi();
                    Logger.LogMessage("FUNKYSTUFF", "Entered post delayed for gatt.readRemoteRssi call");
                }
            }, 3000L);
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Adapter state changes are mapped to ACTION_BLUETOOTH_ENABLED or
            // ACTION_BLUETOOTH_DISABLED; the turning states are only logged.
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Determine state
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Logger.LogMessage(TAG, "BluetoothAdapter.STATE_OFF");
                        Intent i = new Intent(ACTION_BLUETOOTH_DISABLED);
                        mBroadcastManager.sendBroadcast(i);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Logger.LogMessage(TAG, "BluetoothAdapter.STATE_TURNING_ON");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Logger.LogMessage(TAG, "BluetoothAdapter.STATE_ON");
                        Intent intent1 = new Intent(ACTION_BLUETOOTH_ENABLED);
                        mBroadcastManager.sendBroadcast(intent1);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Logger.LogMessage(TAG, "BluetoothAdapter.STATE_TURNING_OFF");
                        break;
                }
            }
            else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final int state     = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                // The bonded broadcast needs both the previous and the new state and an existing
                // GATT; a device that goes straight to bonded without BONDING is ignored.
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING && mBluetoothGatt != null) {
                    BluetoothDevice device = mBluetoothGatt.getDevice();
                    if (device != null) {
                        Intent i = new Intent(ACTION_DEVICE_BONDED);
                        i.putExtra(EXTRA_BLUETOOTH_DEVICE, device);
                        mBroadcastManager.sendBroadcast(i);
                    }
                }
            }
        }
    };

    /**
     * Lazily creates the shared instance on the application context; synchronized so concurrent
     * first calls build only one.
     */
    public synchronized static BleScannerManagerForFour sharedManager() {
        if (sInstance == null) {
            sInstance = new BleScannerManagerForFour(SDApplication.getAppContext());
        }
        return sInstance;
    }

    /**
     * If BLE is unsupported or there is no adapter, mBluetoothAdapter and mBroadcastManager stay
     * null and no receiver is registered. The scan, callback and broadcast paths rely on this
     * constructor having succeeded.
     */
    public BleScannerManagerForFour(Context context) {
        mContext = context;
        BluetoothManager bluetoothManager;

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        // check for bluetooth support in device
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Logger.LogMessage(TAG, "BLE not supported");
        } else {

            bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                Logger.LogMessage(TAG, "BLE not accessible");
            } else {
                mBroadcastManager = LocalBroadcastManager.getInstance(context);
                // The receiver is registered only when an adapter exists.
                startup();
            }
        }
    }

    /**
     * Does nothing while Helpers reports Bluetooth off. Each call posts its own delayed stop, so
     * repeated calls queue several stop-and-connect runs.
     */
    public void startScanning() {
        Logger.LogMessage(TAG, "startScanning");
        if(Helpers.isBluetoothOn(mContext)) {

            // startLeScan is the API 18 (JELLY_BEAN_MR2) scan call, which matches the class's @TargetApi.
            mBluetoothAdapter.startLeScan(mScanCallbackBellowLollipop);


            // After SCAN_PERIOD the scan is stopped. If any device was seen, the stored lists are
            // updated and a connect is queued.
            mBLEHandlerScanBelowLollipop.postDelayed(new Runnable() {
                @Override
                public void run() {

                    mBluetoothAdapter.stopLeScan(mScanCallbackBellowLollipop);
                    if(mBluetoothDeviceBellowLollipop != null) {
                        // The allowed list is read fresh from preferences on each scan end.
                        ArrayList<BluetoothDevice> mAllowedBluetoothDevices = UserPreferences.getSharedInstance().getArrayForKey(ALLOWED_BLUETOOTH_DEVICE_KEY, BluetoothDevice[].class);
                        // No allowed list stored yet: nothing is allowed.
                        if (mAllowedBluetoothDevices == null) {
                            mAllowedBluetoothDevices = new ArrayList<>();
                        }

                        updateBluetoothDevicesList(mAllowedBluetoothDevices);

                        connect(mBluetoothDeviceBellowLollipop);
                    }
                }
            }, SCAN_PERIOD);
        }
    }

    /**
     * Posted to mConnectHandler so that shutdown can cancel a connect that has not run yet.
     */
    public void connect(final BluetoothDevice device) {
        mConnectHandler.post(new Runnable() {
            @Override
            public void run() {
                // autoConnect true lets the system connect whenever the device comes in range.
                // Each connect closes and replaces mBluetoothGatt.
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.close();
                }
                mBluetoothGatt = device.connectGatt(mContext, true, mGattCallback);
                Logger.LogMessage(TAG, "connect: " + device.getAddress() + ", mBluetoothGatt: " + mBluetoothGatt);
            }
        });
    }

    /**
     * Rebuilds the blocked list from the bonded devices, adds the scanned device unless it is
     * allowed, then takes out every allowed device. Example: bonded {A,B}, allowed {B}, scanned C
     * gives blocked {A,C}.
     */
    private void updateBluetoothDevicesList(ArrayList<BluetoothDevice> mAllowedBluetoothDevices) {
        ArrayList<BluetoothDevice> blockedBluetoothDevices = UserPreferences.getSharedInstance().getArrayForKey(BLOCKED_BLUETOOTH_DEVICE_KEY, BluetoothDevice[].class);
        // The rebuild runs only when a blocked list is already stored; otherwise the key is
        // removed and written with the null list.
        if(blockedBluetoothDevices != null) {
            Set<BluetoothDevice>  pairedDevicesSetList = mBluetoothAdapter.getBondedDevices();
            // The stored blocked list is replaced wholesale by the currently bonded devices that
            // are not allowed.
            blockedBluetoothDevices.clear();
            if(pairedDevicesSetList != null) {
                for (BluetoothDevice bluetoothDevice : pairedDevicesSetList) {
                    blockedBluetoothDevices.add(bluetoothDevice);
                }
            }

            for(BluetoothDevice bd : blockedBluetoothDevices){

                // Devices without a name are not put in the name-to-address mapping; two devices
                // with the same name leave only the last address.
                if(bd.getName() == null){

                    continue;
                }
                UserPreferences.getSharedInstance().putString(bd.getName(),bd.getAddress());//Mapping MAC ID here
            }

            // The scanned device is added once, and only if it appears in neither list.
            if(!mAllowedBluetoothDevices.contains(mBluetoothDeviceBellowLollipop) && !blockedBluetoothDevices.contains(mBluetoothDeviceBellowLollipop)){
                blockedBluetoothDevices.add(mBluetoothDeviceBellowLollipop);
            }
            blockedBluetoothDevices.removeAll(mAllowedBluetoothDevices);
        }
        // The old entry is removed before the new list is written, and BluetoothListUpdated tells
        // listeners to reload.
        UserPreferences.getSharedInstance().remove(BLOCKED_BLUETOOTH_DEVICE_KEY);
        UserPreferences.getSharedInstance().putArrayList(blockedBluetoothDevices, BLOCKED_BLUETOOTH_DEVICE_KEY);
        EventBus.getDefault().post(new BluetoothListUpdated());

    }

    /**
     * Returns false when no adapter was obtained, as well as when Bluetooth is off.
     */
    public boolean isEnabled() {
        boolean isEnabled = false;

        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            isEnabled = true;
        }

        return isEnabled;
    }

    /**
     * Any exception, including one from a null adapter, is logged and swallowed.
     */
    public void stopScanning() {
        Logger.LogMessage(TAG, "stopScanning");
        try {
            mBluetoothAdapter.stopLeScan(mScanCallbackBellowLollipop);
        } catch (Exception ee) {
            Logger.LogMessage(TAG, ": " + ee);
        }
    }

    /**
     * Registration failures are logged and not rethrown; the receiver listens for adapter state
     * and bond state changes.
     */
    public void startup() {
        try {
            mContext.registerReceiver(mReceiver, mIntentFilter);
        } catch (Exception ee) {
            Logger.LogMessage(TAG, "registerReceiver ignoring: " + ee);
        }
    }

    /**
     * Unregistering a receiver that is not registered throws, and that is caught here and logged.
     */
    public void shutdown() {
        Logger.LogMessage(TAG, "BleScannerManager shutdown");
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception ee) {
            Logger.LogMessage(TAG, "unregisterReceiver ignoring: " + ee);
        }
        try {
            stopScanning();
        } catch (Exception ee) {
            Logger.LogMessage(TAG, "stopScanning ignoring: " + ee);
        }
        // Pending scan ends and connects are cancelled. RSSI polls and the out-of-range timer stay
        // queued.
        mBLEHandlerScanBelowLollipop.removeCallbacksAndMessages(null);
        mConnectHandler.removeCallbacksAndMessages(null);
    }


    /**
     * A running Bluetooth journey is stopped and the mode reset to idle before the link is
     * dropped; in other modes it only disconnects.
     */
    public void outOfRange(){

        if(SDApplication.MYJOURNEYMODE == BluetoothAccessManager.MODE_BLUETOOTH_JOURNEY) {
            JourneyManager.sharedManager().stopJourney();
            SDApplication.MYJOURNEYMODE = BluetoothAccessManager.MODE_IDLE;
        }
        disconnectDevice();
    }

    /**
     * Clears the shared connected device and all three BLE flags before asking the GATT to
     * disconnect. The GATT is not closed here; the callback's disconnected branch does that.
     */
    public void disconnectDevice(){
        try {
            BluetoothLEConnected mBluetoothLEConnected = BleListenerManager.mBluetoothLEConnected;
            if(mBluetoothLEConnected != null){
                mBluetoothLEConnected.setDevice(null);
            }
            Helpers.setIsBLETryingToConnect(false);
            Helpers.setIsBLEScanRunning(false);
            Helpers.setIsConnectedBLE(false);
            if(mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
            }
        }
        catch (Exception e){
            Logger.LogMessage(TAG, "disconnect ignoring: " + e);
        }
    }

    /**
     * Acts only when the current GATT's device equals the argument. Unlike disconnectDevice, it
     * leaves the Helpers flags and the shared device for the callback to update.
     */
    public void disconnectDeviceIfConnected(BluetoothDevice bluetoothDevice){
        if(mBluetoothGatt != null) {
            if (mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().equals(bluetoothDevice)){
                mBluetoothGatt.disconnect();
                if (SDApplication.MYJOURNEYMODE == BluetoothAccessManager.MODE_BLUETOOTH_JOURNEY) {
                    JourneyManager.sharedManager().stopJourney();
                    SDApplication.MYJOURNEYMODE = BluetoothAccessManager.MODE_IDLE;
                }
            }
        }
    }
}

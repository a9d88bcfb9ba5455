package com.zendatix.cpic.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.events.BluetoothConnectionChangedEvent;
import com.zendatix.cpic.events.BluetoothLEConnected;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;
import com.zendatix.cpic.utilities.UserPreferences;
import com.evvirix.zendatix.journey.JourneyManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * This manager is to handle bluetooth devices and add or remove them based on a user's preference
 */
public class BleListenerManager{

    /**
     * Bluetooth manager instance
     */
    private static BleListenerManager sInstance;
    private Intent intent;
    /**
     * The broadcast receiver currently registered by this manager
     */
    private BroadcastReceiver mRegisteredReceiver;
    /**
     * Bluetooth adapter
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Bluetooth devices that are allowed to start a journey
     */
    private ArrayList<BluetoothDevice> mAllowedBluetoothDevices;
    /**
     * Bluetooth devices that aren't allowed to start a journey
     */
    private ArrayList<BluetoothDevice> mBlockedBluetoothDevices;
    /**
     * Keeps track of whether we are connected to device
     */
    private boolean mBluetoothActivated;
    /**
     * Keeps track of whether we are attempting to connect to a device
     */
    private boolean mAttemptingToConnect;
    /**
     * Constants for storing the devices in User Preferences
     */
    private static final String TAG = "BleListenerManager";
    private static final String ALLOWED_BLUETOOTH_DEVICE_KEY = "allowed_bluetooth_devices";
    private static final String BLOCKED_BLUETOOTH_DEVICE_KEY = "blocked_bluetooth_devices";
    /**
     * Constants for detecting Bluetooth actions
     */
    public static final String ACTION_DEVICE_BONDED = "action.device.bonded";

    /**
     * Single shared instance, created on first call. The constructor registers broadcast receivers
     * and EventBus, so creating a second instance registers them again.
     */
    public static synchronized BleListenerManager sharedManager() {
        if (sInstance == null) {
            sInstance = new BleListenerManager();
        }
        return sInstance;
    }

    /**
     * Order matters. loadDevices must run first so findDevices sees non-null lists. setupListeners
     * uses SDApplication.getAppContext(), which must already be set. onEvent is only delivered
     * after the EventBus registration.
     */
    public BleListenerManager() {
        //Load our devices from User Preferences
        loadDevices();

        //Initiate the BluetoothManager and find devices that are saved
        findDevices();

        //Detects changes in Bluetooth state
        setupListeners();
        EventBus.getDefault().register(this); //注册eventbus
    }

    /**
     * Called by EventBus. It keeps the event in the static field and starts a journey only when
     * Bluetooth is on, a BLE connection exists and the device is in the allowed list.
     */
    public void onEvent(BluetoothLEConnected event){
        Logger.LogMessage(TAG,"BluetoothLEConnected event");
        mBluetoothLEConnected = event;
        if(Helpers.isBluetoothOn(SDApplication.getAppContext())
                && Helpers.getIsConnectedBLE() && isBLEInListToConnect(mBluetoothLEConnected.getDevice())
                ){
            Logger.LogMessage(TAG,"isBLEInListToConnect");
            startJourneyWithBLE(mBluetoothLEConnected.getDevice());
        }
    }

    /**
     * Returns true only if the device is in the allowed list. An empty allowed list gives false.
     */
    private boolean isBLEInListToConnect(BluetoothDevice bleDevice){
        boolean condition = false;
        for(BluetoothDevice device : mAllowedBluetoothDevices){
            if(mAllowedBluetoothDevices.contains(bleDevice)){
                condition = true;
                break;
            }
        }

        return condition;
    }

    /**
     * This Broadcast Receiver sets up the listeners on the system.
     */
    public final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //If the app hasn't registered a receiver, unregister ours
            if (this != mRegisteredReceiver) {
                SDApplication.getAppContext().unregisterReceiver(this);
            } else { //The receiver has registered -- let's continue
                // Posted for every broadcast this receiver gets, including bond and ACL connect or
                // disconnect broadcasts. Only adapter state changes go further.
                EventBus.getDefault().post(new BluetoothConnectionChangedEvent());

                String incomingAction = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(incomingAction)) {
                    // If the extra is missing, ERROR is returned and the default branch does
                    // nothing.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF: //Bluetooth turned OFF
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            // TURNING_OFF is grouped with OFF, but the work only runs once Helpers
                            // reports Bluetooth as off.
                            if(!Helpers.isBluetoothOn(SDApplication.getAppContext())) {
                                Logger.LogMessage(TAG, "Bluetooth as been turned off!");
                              
                                // 低功耗
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    BleScannerManagerForFive.sharedManager().outOfRange();
                                }else{
                                	BleScannerManagerForFour.sharedManager().outOfRange();
                                }
                                mBluetoothActivated = false;
                            }
                            break;
                        case BluetoothAdapter.STATE_ON: //When Bluetooth is turned ON
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Logger.LogMessage(TAG, "Bluetooth as been STATE_ON!");

                            //We will only look for devices if they are turned on.
                            if(!Helpers.getIsBLETryingToConnect() && !Helpers.getIsConnectedBLE()
                                    && !Helpers.getIsBLEScanRunning()
                                    && Helpers.isBluetoothOn(SDApplication.getAppContext())){
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    BleScannerManagerForFive.sharedManager().startScanning();
                                }else {
                                    BleScannerManagerForFour.sharedManager().startScanning();
                            }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };
    
    /**
     * Holds only the most recent BluetoothLEConnected event; each new event overwrites it.
     */
    public static BluetoothLEConnected mBluetoothLEConnected;

    /**
     * Enables the broadcasters required to properly start a journey with
     * Bluetooth.
     */
    private void setupListeners() {
        Logger.LogMessage(TAG, "Adding intent filters for detecting bluetooth connections");

        //Detects if we have enabled Bluetooth
        final IntentFilter bluetoothAdapterStateChangeFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        final IntentFilter bluetoothAdapterActionStateChange = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        final IntentFilter disconnectedFitler = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        final IntentFilter connectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);

        //Get the Broadcasts and Receivers we need.
        SDApplication.getAppContext().registerReceiver(mBroadcastReceiver, bluetoothAdapterStateChangeFilter);
        SDApplication.getAppContext().registerReceiver(mBroadcastReceiver, bluetoothAdapterActionStateChange);
        SDApplication.getAppContext().registerReceiver(mBroadcastReceiver, disconnectedFitler);
        SDApplication.getAppContext().registerReceiver(mBroadcastReceiver, connectedFilter);
        //android.bluetooth.device.extra.PREVIOUS_BOND_STATE
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE);

        SDApplication.getAppContext().registerReceiver(mBroadcastReceiver, intentFilter);

        // Set after registration. onReceive compares itself against this field.
        mRegisteredReceiver = mBroadcastReceiver;
    }

    /**
     * Load the allowed and blocked devices from User Preferences
     */
    public void loadDevices() {
        // Nothing is stored on first run, so null is replaced by an empty list. Later contains and
        // add calls then never see null.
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
     * Save the devices
     */
    private void saveDevices() {
        UserPreferences.getSharedInstance().putArrayList(mAllowedBluetoothDevices, ALLOWED_BLUETOOTH_DEVICE_KEY);
        // Besides the lists, each named device's address is stored under its name. Devices with a
        // null name are skipped, and two devices with the same name overwrite each other's entry.
        for (BluetoothDevice bd : mAllowedBluetoothDevices) {
            if (bd.getName() != null) {
                UserPreferences.getSharedInstance().putString(bd.getName(), bd.getAddress());
            }
        }

        UserPreferences.getSharedInstance().putArrayList(mBlockedBluetoothDevices, BLOCKED_BLUETOOTH_DEVICE_KEY);
        for (BluetoothDevice bd : mBlockedBluetoothDevices) {
            if (bd.getName() != null) {
                UserPreferences.getSharedInstance().putString(bd.getName(), bd.getAddress());
            }
        }
    }

    /**
     * Starts a journey for this device if none is running.
     * The bluetooth adapter state must be ON
     */
    public void startJourneyWithBLE(BluetoothDevice device) {
        // Does nothing if Bluetooth is off or a journey is already running.
        if (Helpers.isBluetoothOn(SDApplication.getAppContext())) {

            Logger.LogMessage(TAG, "Connected to available device: " + device.getName());

            //If the journey is not running, then we need to start it
            if (JourneyManager.isRunning() == false) {
            	SDApplication.MYJOURNEYMODE = BluetoothAccessManager.MODE_BLUETOOTH_JOURNEY;
                //Device has been connected -- start the journey
                mBluetoothActivated = true;
                mAttemptingToConnect = false;
                JourneyManager.sharedManager().bluetoothStartJourney();
            }
        }
    }

    /**
     * Find paired and saved devices that are in neither list yet and add them to the blocked list
     */
    private void findDevices() {
        // Every bonded or saved device that is in neither list goes into the blocked list. A newly
        // paired device therefore stays blocked until swapDevice moves it. Without an adapter
        // nothing is changed or saved.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (mBluetoothAdapter != null) {
            // Reads the saved blocked list under BLOCKED_BLUETOOTH_DEVICE_KEY. When it is null,
            // only the bonded devices are checked.
            ArrayList<BluetoothDevice> savedBlockedDevices = UserPreferences.getSharedInstance().getArrayForKey(BLOCKED_BLUETOOTH_DEVICE_KEY, BluetoothDevice[].class);
            if (savedBlockedDevices != null) {
                //Get the devices paired with the adapter
                Object[] mBondedDevices = mBluetoothAdapter.getBondedDevices().toArray();
                ArrayList<Object> allDevices = new ArrayList<Object>();
                Collections.addAll(allDevices, mBondedDevices);

                //Merge the list of existing saved devices and add those to the new list
                ArrayList<BluetoothDevice> mCleanedListOfDevices = new ArrayList<BluetoothDevice>();
                for (Object o : savedBlockedDevices) {
                    // Drops duplicates and entries that are not BluetoothDevice.
                    if (o instanceof BluetoothDevice && !mCleanedListOfDevices.contains(o)) {
                        mCleanedListOfDevices.add((BluetoothDevice) o);
                    }
                }

                for(BluetoothDevice savedDevice : mCleanedListOfDevices) {
                    if (!allDevices.contains(savedDevice)) {
                        allDevices.add(savedDevice);
                    }
                }

                //Add the unknown devices to the blocked list
                for (Object bluetoothDevice : allDevices) {
                    if (bluetoothDevice instanceof BluetoothDevice) {
                        if (!mAllowedBluetoothDevices.contains(bluetoothDevice) && !mBlockedBluetoothDevices.contains(bluetoothDevice)) {
                            mBlockedBluetoothDevices.add((BluetoothDevice) bluetoothDevice);
                        }
                    }
                }
            } else {
                Set<BluetoothDevice> bluetoothDeviceList = mBluetoothAdapter.getBondedDevices();
                if (bluetoothDeviceList != null) {
                    for (BluetoothDevice bd : bluetoothDeviceList) {
                        if (!mAllowedBluetoothDevices.contains(bd) && !mBlockedBluetoothDevices.contains(bd)) {
                            mBlockedBluetoothDevices.add(bd);
                        }
                    }
                }
            }

            // Saves on every run, even when no device was added.
            saveDevices();
        }
    }

    /**
     * Get the list of devices allowed to start a journey
     */
    public ArrayList<BluetoothDevice> getAllowedBluetoothDevices() {
        return mAllowedBluetoothDevices;
    }

    /**
     * Get the list of devices to block
     */
    public ArrayList<BluetoothDevice> getBlockedBluetoothDevices() {
        return mBlockedBluetoothDevices;
    }

    /**
     * Swap device from allowed to blocked or vice-versa
     */
    public void swapDevice(BluetoothDevice bluetoothDevice) {
        if (mAllowedBluetoothDevices.contains(bluetoothDevice)) {
            mAllowedBluetoothDevices.remove(bluetoothDevice);
            mBlockedBluetoothDevices.add(bluetoothDevice);

            //We need to disconnect the device if it's connected
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BleScannerManagerForFive.sharedManager().disconnectDeviceIfConnected(bluetoothDevice);
            }else
                BleScannerManagerForFour.sharedManager().disconnectDeviceIfConnected(bluetoothDevice);
        } else if (mBlockedBluetoothDevices.contains(bluetoothDevice)) {
            mBlockedBluetoothDevices.remove(bluetoothDevice);
            mAllowedBluetoothDevices.add(bluetoothDevice);
        }

        saveDevices();
    }

    /**
     * Refresh the devices in the global list
     */
    public void refreshDevices() {
        findDevices();
    }

    /**
     * Shut down the manager. Safely unregister our broadcast receiver and the EventBus subscription
     */
    public void shutdown() {
        Logger.LogMessage(TAG, "Shutting down bluetooth manager");
        // Only unregisters once setupListeners has set the receiver.
        if (mRegisteredReceiver != null) {
            SDApplication.getAppContext().unregisterReceiver(mRegisteredReceiver);
        }
        EventBus.getDefault().unregister(this);
    }
}

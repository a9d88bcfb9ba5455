/*
 * Scans for Bluetooth LE devices and keeps the scan results. After a fixed scan window it connects
 * over GATT to the first scanned device that is on the stored allowed list. startScanning starts a
 * scan and posts a delayed task that stops it, rebuilds the stored blocked list through
 * updateBluetoothDevicesList, and then calls connect. The GATT callbacks set the shared connection
 * flags in Helpers, broadcast connect and disconnect locally, and read the signal strength again
 * three seconds after each reading. A signal below the RSSI floor that lasts ten seconds calls
 * outOfRange, which ends a Bluetooth journey and disconnects. Adapter on/off and bond changes are
 * rebroadcast through LocalBroadcastManager by a receiver that startup registers and shutdown
 * removes.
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
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Our bluetooth scanner that looks for allowed bluetooth devices
 * It will automatically connect itself once a match is found
 *
 * The implementation for phones running Android 5.x.x or above
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleScannerManagerForFive {

    public static final String TAG = "BleScanneForFive";

    /**
     * Preference keys under which the allowed and blocked device lists are stored through
     * UserPreferences as BluetoothDevice arrays.
     */
    private static final String ALLOWED_BLUETOOTH_DEVICE_KEY = "allowed_bluetooth_devices";
    private static final String BLOCKED_BLUETOOTH_DEVICE_KEY = "blocked_bluetooth_devices";
    /**
     * Local broadcast actions sent through mBroadcastManager. The connected and bonded broadcasts
     * carry the device under EXTRA_BLUETOOTH_DEVICE, and the disconnected one carries no extra.
     */
    public static final String ACTION_DEVICE_FOUND = "action.device.found";
    public static final String ACTION_BLUETOOTH_ENABLED = "action.bluetooth.enabled";
    public static final String ACTION_BLUETOOTH_DISABLED = "action.bluetooth.disabled";
    public static final String ACTION_DEVICE_BONDED = "action.device.bonded";
    public static final String ACTION_DEVICE_CONNECTED = "action.device.connected";
    public static final String ACTION_DEVICE_DISCONNECTED = "action.device.disconnected";
    public static final String EXTRA_BLUETOOTH_DEVICE    = "extra.bluetooth.device";


    /**
     * Scan window in milliseconds: 20 * 1000 = 20000, so the stop-and-connect task runs 20 seconds
     * after startScanning posts it.
     */
    public static final int SCAN_PERIOD = 20 * 1000;
    /**
     * Created lazily; sharedManager is synchronized, so two threads calling it at once get the
     * same instance.
     */
    private static BleScannerManagerForFive sInstance;
    /**
     * Stays null when the device lacks the BLE feature or has no adapter; the constructor then
     * returns before mSettings, mScanFilters and mBroadcastManager are set.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private IntentFilter mIntentFilter;
    private ScanSettings mSettings;
    private List<ScanFilter> mScanFilters;
    /**
     * Set by startScanning and cleared by stopScanning. A non-null value tells startScanning that
     * an earlier scan exists, so it runs shutdown and startup before scanning again.
     */
    private BluetoothLeScanner mScanner;
    private Context mContext;
    /**
     * Device of the current GATT connection, set when a connection succeeds. RSSI readings only
     * post events or start the out-of-range timer when they come from this device.
     */
    private BluetoothDevice mCurrentlyConnectedBLE;


    /*
    The further below 0 an RSSI value is, the further something is from a device, while values closer to 0 are
    those that are very close to the device
     */
    private static final int RSSI_MIN_VALUE = -90;



    /**
     * The no-argument Handler binds to the looper of the thread that constructs the instance, so
     * every task posted to these handlers runs on that thread.
     */
    private final Handler mRSSIHandler = new Handler();
    /**
     * Pending out-of-range timer; null means no timer is waiting.
     */
    private Runnable mRSSIRunnable;
    private final Handler mConnectHandler = new Handler();
    private final Handler mBLEHandlerScanAboveLollipop = new Handler();
    private final Handler mBLEHandlerScanBelowLollipop = new Handler();
    private final Handler mCallReadRemoteRSSIHandler = new Handler();
    /**
     * The single GATT client kept here. connect closes the old one before replacing it, and the
     * bond receiver and both disconnect methods read its device.
     */
    private BluetoothGatt mBluetoothGatt;
    private LocalBroadcastManager mBroadcastManager;

    /**
     * Scan results with at most one entry per address from onScanResult. It is cleared when a scan
     * starts, when a connection succeeds and in disconnectDevice.
     */
    private List<ScanResult> mResults = new ArrayList<>();
    /**
     * Latest single result; the stop task only walks mResults when this is non-null.
     */
    private ScanResult mResult;
    /**
     * Last device reported by the legacy LeScanCallback; it is connected to when the legacy scan
     * window ends.
     */
    private BluetoothDevice mBluetoothDeviceBellowLollipop;




    /**
     * Returns the shared instance, created on first use
     */
    public static synchronized BleScannerManagerForFive sharedManager() {
        if (sInstance == null) {
            sInstance = new BleScannerManagerForFive(SDApplication.getAppContext());
        }
        return sInstance;
    }

    /**
     * Each sighting is posted to mBLEHandlerScanBelowLollipop and overwrites
     * mBluetoothDeviceBellowLollipop, so only the last device seen before the window ends is kept.
     */
    private BluetoothAdapter.LeScanCallback mScanCallbackBellowLollipop = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            Logger.LogMessage("FUNKY STUFF", "-----> ENTERED onLeScan" + " version < 21");
            try {
                mBLEHandlerScanBelowLollipop.post(new Runnable() {
                    @Override
                    public void run() {
                        if (device != null) {
                            Logger.LogMessage("FUNKY STUFF", "-----> ENTERED onLeScan RUN" + " version < 21");
                            Logger.LogMessage("onLeScan", device.toString());
                            mBluetoothDeviceBellowLollipop = device;
                        }
                    }
                });
            } catch (Exception e) {
                // An exception while posting is only logged, and that sighting is dropped.
                Logger.LogMessage("FUNKY STUFF", "-----> ENTERED onLeScan Exception" + " version < 21");
                Logger.LogMessage("---","Exception in thread");
            }
        }

    };

    /**
     * The building of the ScanCallback
     */
    private ScanCallback mScanCallbackAboveLollipop = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Stored even for a repeat sighting, so mResult always holds the latest callback's
            // result.
            mResult = result;
            //force a condition that makes sure we don't add duplicate devices to the array list

            if(mResults.size() > 0){
                // Matches by address because each sighting arrives as its own ScanResult. If the
                // same address is reported twice, only the first result is kept, so the stored
                // RSSI and record come from the first sighting.
                boolean mResultFound = false;
                for (ScanResult mResultExisting : mResults){
                    if(mResultExisting.getDevice().getAddress().equals(mResult.getDevice().getAddress())){
                        mResultFound = true;
                    }
                }
                if(!mResultFound){
                    mResults.add(mResult);
                }
            }
            else{
                mResults.add(mResult);

            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // A batch replaces the whole list, so entries gathered by onScanResult are dropped and
            // the batch is kept as delivered, duplicates included.
            mResults = results;
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Failures are not recorded here; the scan-running flag in Helpers is cleared only by
            // the stop task, stopScanning or disconnectDevice.
            super.onScanFailed(errorCode);
        }
    };


    /**
     * The callbacks for the bluetooth we are monitoring
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // Status 133 is handled before every other branch: it disconnects and closes this gatt
            // and returns early. This also skips the trying-to-connect flag update at the end of
            // the method.
            if (status == 133) {
                disconnectDevice();
                gatt.close();
                return;
            }
            // On success, newState picks the branch. STATE_CONNECTED records the device, sets the
            // shared connected flag and starts the RSSI polling.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.LogMessage("FUNKYSTUFF", "onConnectionStateChange BluetoothGattCallback" + " GATT SUCCESS, Status is: " + status);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Logger.LogMessage("FUNKYSTUFF", "onConnectionStateChange BluetoothProfile.STATE_CONNECTED" + ", NewState is: " + newState);
                    Logger.LogMessage("FUNKYSTUFF", "BluetoothGattCallback - BluetoothProfile.STATE_CONNECTED" + String.valueOf(mCurrentlyConnectedBLE));
                    // The Throwable is caught at once, so the only effect of this block is
                    // disconnectDevice followed by return; the same holds for the device check
                    // below.
                    if (gatt == null) {
                        try {
                            throw new Throwable("Missing gatt");
                        } catch (Throwable t) {
                            disconnectDevice();
                            return;
                        }
                    }
                    mCurrentlyConnectedBLE = gatt.getDevice();

                    if (mCurrentlyConnectedBLE == null) {
                        try {
                            throw new Throwable("Missing mCurrentlyConnectedBLE");
                        } catch (Throwable t) {
                            disconnectDevice();
                            return;
                        }
                    }
                    Helpers.setIsConnectedBLE(true);
                    // BleListenerManager holds one shared BluetoothLEConnected. It is created on
                    // the first connection and afterwards only has its device replaced.
                    if(BleListenerManager.mBluetoothLEConnected == null){
                        BleListenerManager.mBluetoothLEConnected = new BluetoothLEConnected(mCurrentlyConnectedBLE);
                        BleListenerManager.mBluetoothLEConnected.setDevice(mCurrentlyConnectedBLE);
                    }
                    else{
                        BleListenerManager.mBluetoothLEConnected.setDevice(mCurrentlyConnectedBLE);
                    }
                    // With the results cleared, a stop task that runs during this connection finds
                    // nothing to connect to.
                    if(mResults != null){
                        mResults.clear();
                    }

                    // First RSSI read. Each onReadRemoteRssi schedules the next read, so this call
                    // starts the three-second polling.
                    gatt.readRemoteRssi();
                    Intent i = new Intent(ACTION_DEVICE_CONNECTED);
                    i.putExtra(EXTRA_BLUETOOTH_DEVICE, mCurrentlyConnectedBLE);
                    mBroadcastManager.sendBroadcast(i);
                }
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Logger.LogMessage(TAG, "BluetoothGattCallback - BluetoothProfile.STATE_DISCONNECTED");
                    Intent i = new Intent(ACTION_DEVICE_DISCONNECTED);
                    mBroadcastManager.sendBroadcast(i);

                    try {
                        // A failed close is only logged, so the connected flag below is still
                        // cleared.
                        gatt.close();
                    } catch (Exception ex) {
                        Logger.LogMessage(TAG, "close ignoring: " + ex);
                    }
                    Helpers.setIsConnectedBLE(false);
                }
            } else {
                // Any status other than success disconnects and closes this gatt, whatever
                // newState is.
                Helpers.setIsBLETryingToConnect(false);
                disconnectDevice();
                gatt.close();
            }
            Logger.LogMessage("FUNKYSTUFF", "Entered onConnectionStateChange BluetoothGattCallback");

            // Reached for every status except 133. The trying-to-connect flag is true only while
            // the reported state is CONNECTING; a successful STATE_CONNECTED, for example, sets it
            // back to false.
            if (newState == BluetoothProfile.STATE_CONNECTING) {
                Logger.LogMessage("FUNKYSTUFF", "BluetoothGattCallback - BluetoothProfile.STATE_CONNECTING" + "Status: " + status);
                Helpers.setIsBLETryingToConnect(true);
            } else {
                Helpers.setIsBLETryingToConnect(false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Logs every service and characteristic UUID, then calls shutdown, which removes the
            // receiver, stops any scan and drops pending connect tasks without closing the gatt.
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

            if(rssi < RSSI_MIN_VALUE){
                Logger.LogMessage(TAG,  "onReadRemoteRssi() called with: gatt = [" + gatt + "], rssi = [" + rssi + "], status = [" + status + "]");
            }
            // While no journey runs, each reading above the floor from the connected device posts
            // a fresh BluetoothLEConnected event; at -70 this happens on every three-second poll.
            if(gatt.getDevice().equals(mCurrentlyConnectedBLE) && rssi > RSSI_MIN_VALUE && !JourneyManager.isRunning()) {
                EventBus.getDefault().post(new BluetoothLEConnected(mCurrentlyConnectedBLE));
            }
            // A strong reading cancels the pending out-of-range timer. A reading of exactly -90
            // neither cancels nor starts a timer, because both tests are strict.
            if (mRSSIRunnable != null && rssi > RSSI_MIN_VALUE) {
                mRSSIHandler.removeCallbacks(mRSSIRunnable);
                mRSSIRunnable = null;
            }
            // A timer starts only when none is pending, so a run of weak readings keeps the first
            // deadline. Readings of -95 at 0, 3 and 6 seconds call outOfRange at 10 seconds unless
            // a reading above -90 arrives first.
            if (gatt.getDevice().equals(mCurrentlyConnectedBLE) && rssi < RSSI_MIN_VALUE && mRSSIRunnable == null) {
                mRSSIRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Cancelling sets the field to null, so a run that slipped past
                        // removeCallbacks still does nothing. A run clears it too, so a later
                        // weak reading starts a new timer.
                        if (mRSSIRunnable != null) {
                            mRSSIRunnable = null;
                            outOfRange();
                        }
                    }
                };
                // The weak signal must last 10000 ms, ten seconds, before the device counts as out
                // of range.
                mRSSIHandler.postDelayed(mRSSIRunnable, 10000);
            }

            // we perpetuate the reading of the RSSI every 3 secs
            mCallReadRemoteRSSIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each reading schedules exactly one more read on this handler, so the chain
                    // goes on as long as reads keep producing callbacks.
                    gatt.readRemoteRssi();
                    Logger.LogMessage("FUNKYSTUFF", "Entered post delayed for gatt.readRemoteRssi call");
                }
            }, 3000);
        }
    };

    /**
     * Listens for adapter state and bond state changes and rebroadcasts them locally
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent i;
            String action = intent.getAction();
            // Only the settled ON and OFF states are rebroadcast. The turning states are just
            // logged, and ERROR or other values match no case.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Logger.LogMessage(TAG, "BluetoothAdapter.STATE_OFF");
                        i = new Intent(ACTION_BLUETOOTH_DISABLED);
                        mBroadcastManager.sendBroadcast(i);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Logger.LogMessage(TAG, "BluetoothAdapter.STATE_TURNING_OFF");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Logger.LogMessage(TAG, "BluetoothAdapter.STATE_ON");
                        i = new Intent(ACTION_BLUETOOTH_ENABLED);
                        mBroadcastManager.sendBroadcast(i);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Logger.LogMessage(TAG, "BluetoothAdapter.STATE_TURNING_ON");
                        break;
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);

                int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                // Only a BONDING to BONDED change counts. The intent's own device is not read; the
                // device sent out is the one from mBluetoothGatt.
                if (state == BluetoothDevice.BOND_BONDED &&
                        prevState == BluetoothDevice.BOND_BONDING) {
                    if (mBluetoothGatt == null) {
                        return;
                    } else {
                        BluetoothDevice device = mBluetoothGatt.getDevice();
                        if (device != null) {
                            // bonding complete, notify listeners
                            i = new Intent(ACTION_DEVICE_BONDED);
                            i.putExtra(EXTRA_BLUETOOTH_DEVICE, device);
                            mBroadcastManager.sendBroadcast(i);
                        }
                    }
                }
            }
        }
    };

    /**
     * The building of my objects
     * @param context any context to access a {@link BluetoothManager BluetoothManager}.
     **/
    @SuppressWarnings("MissingPermission")
    public BleScannerManagerForFive(Context context) {
        // The intent filter is built before the BLE checks, but the receiver is registered only
        // through startup at the end, so only when both checks pass.
        mContext = context;
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        // On early return the adapter, scan settings, filter list and broadcast manager all stay
        // null.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Logger.LogMessage(TAG, "BLE not supported");
            return;
        }
        final BluetoothManager mBluetoothManager = (BluetoothManager)
                mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Logger.LogMessage(TAG, "BLE not accessible");
            return;
        }
        // Balanced scan mode with an empty filter list, so every advertising device is reported.
        mSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .build();
        mScanFilters = new ArrayList<>();
        mResults.clear();

        mBroadcastManager = LocalBroadcastManager.getInstance(context);
        startup();
    }

    @SuppressWarnings("MissingPermission")
    public void startScanning() {
        Logger.LogMessage(TAG, "startScanning");

        // Does nothing when Helpers reports Bluetooth off, so no scan starts and no stop task is
        // posted.
        if(Helpers.isBluetoothOn(mContext)){

            // The filter list is emptied on each start, so scans stay unfiltered.
            mScanFilters.clear();

            // Restarting goes through shutdown(), which also unregisters the receiver, so startup()
            // registers it again.
            if (mScanner != null) {
                shutdown();
                startup();
            }

            // getBluetoothLeScanner returns null while the adapter is off; the Bluetooth-on check
            // above comes first for that reason.
            mScanner = mBluetoothAdapter.getBluetoothLeScanner();

            //below lollipop
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mScanCallbackAboveLollipop = null;
                mBluetoothAdapter.startLeScan(mScanCallbackBellowLollipop);
            }
            else
                //above lollipop
                if(!Helpers.getIsBLEScanRunning()  && Helpers.isBluetoothOn(mContext)) {
                    // The shared scan-running flag keeps a second call from starting a parallel
                    // scan. That call still posts its own stop task below.
                    Helpers.setIsBLEScanRunning(true);
                    mScanCallbackBellowLollipop = null;
                    if(mResults != null)
                        mResults.clear();
                    mScanner.startScan(mScanFilters, mSettings, mScanCallbackAboveLollipop);
                }

            //stop the scanner after SCAN_PERIOD and connect to the device if one is found
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mBLEHandlerScanBelowLollipop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothAdapter.stopLeScan(mScanCallbackBellowLollipop);
                        if(mBluetoothDeviceBellowLollipop != null)
                            connect(mBluetoothDeviceBellowLollipop);
                    }
                }, SCAN_PERIOD);
            }
            else{
                // This task runs SCAN_PERIOD later even when no new scan was started here because
                // the flag was already set.
                mBLEHandlerScanAboveLollipop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If Bluetooth went off during the window, the task only clears the
                        // running flag and connects to nothing.
                        if(Helpers.isBluetoothOn(mContext)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (mScanner != null && mScanCallbackAboveLollipop != null) {
                                    mScanner.stopScan(mScanCallbackAboveLollipop);
                                    Helpers.setIsBLEScanRunning(false);
                                }
                                // contains below relies on BluetoothDevice equality, which
                                // compares addresses, so stored devices match scanned ones by
                                // address.
                                ArrayList<BluetoothDevice> mAllowedBluetoothDevices =
                                        UserPreferences.getSharedInstance().getArrayForKey(ALLOWED_BLUETOOTH_DEVICE_KEY, BluetoothDevice[].class);
                                // No allowed list stored yet: nothing is allowed.
                                if (mAllowedBluetoothDevices == null) {
                                    mAllowedBluetoothDevices = new ArrayList<>();
                                }
                                // The blocked list is rebuilt and BluetoothListUpdated is posted
                                // at the end of every window, before any connect.
                                updateBluetoothDevicesList(mAllowedBluetoothDevices);
                                // Connects only when not already connected, to the first result in
                                // mResults order whose device is allowed, and the loop stops
                                // there. With results [A, B] and only B allowed, it connects to B.
                                // If the scanner was cleared meanwhile, it still stops at the
                                // match but does not connect.
                                if(!Helpers.getIsConnectedBLE())
                                    if(mResult != null)
                                        if(mResults.size() != 0)
                                            for (ScanResult result : mResults) {
                                                if (mAllowedBluetoothDevices.contains(result.getDevice())) {
                                                    if (mScanner != null && mScanCallbackAboveLollipop != null)
                                                        connect(result.getDevice());
                                                    break;
                                                }
                                            }
                            }
                        }
                        else
                            Helpers.setIsBLEScanRunning(false);
                    }
                }, SCAN_PERIOD);
            }
        }
    }

    public void connect(final BluetoothDevice device) {
        // Posted to mConnectHandler, so connects run one at a time on its thread and shutdown can
        // drop one that has not run yet.
        mConnectHandler.post(new Runnable() {
            @SuppressWarnings("MissingPermission")
            @Override
            public void run() {
                // autoConnect is true, so the system keeps trying to reach the device instead of
                // failing fast. The previous gatt is closed first, so its client slot and pending
                // auto-connect are released.
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.close();
                }
                mBluetoothGatt = device.connectGatt(mContext, true, mGattCallback);
                Logger.LogMessage(TAG, "connect: " + device.getAddress() + ", mBluetoothGatt: " + mBluetoothGatt);
            }
        });
    }

    /**
     * update blocked devices against allowed devices
     */
    @SuppressWarnings("MissingPermission")
    private void updateBluetoothDevicesList(ArrayList<BluetoothDevice> mAllowedBluetoothDevices) {
        // The blocked list is rebuilt only when one is already stored. It is cleared, refilled
        // with all bonded devices, gets every scanned device, and then loses the allowed ones.
        ArrayList<BluetoothDevice> mBlockedBluetoothDevices =
        UserPreferences.getSharedInstance().getArrayForKey(BLOCKED_BLUETOOTH_DEVICE_KEY, BluetoothDevice[].class);
        if(mBlockedBluetoothDevices != null) {
            Set<BluetoothDevice> pairedDevicesSetList = mBluetoothAdapter.getBondedDevices();
            mBlockedBluetoothDevices.clear();
            if (pairedDevicesSetList != null) {
                Iterator<BluetoothDevice> pairedDevicesIterator = pairedDevicesSetList.iterator();
                while (pairedDevicesIterator.hasNext()) {
                    mBlockedBluetoothDevices.add(pairedDevicesIterator.next());
                }
            }
            // Each bonded device that has a name gets its address stored in preferences under that
            // name as the key.
            for(BluetoothDevice bd : mBlockedBluetoothDevices)
                if(bd.getName() != null)
                    UserPreferences.getSharedInstance().putString(bd.getName(), bd.getAddress());
            // Scanned devices that are not allowed and not yet listed are added, so an unbonded
            // device seen in a scan becomes blocked.
            if(mResults.size() > 0)
                for (ScanResult result : mResults) {
                    if(!mAllowedBluetoothDevices.contains(result.getDevice())){
                        if(!mBlockedBluetoothDevices.contains(result.getDevice()))
                            mBlockedBluetoothDevices.add(result.getDevice());
                    }
                }
            // With bonded {A, B}, scanned {C} and allowed {B}, the blocked list ends as {A, C}.
            mBlockedBluetoothDevices.removeAll(mAllowedBluetoothDevices);
        }
        // The stored list is replaced by removing the key and then writing the new list under it.
        UserPreferences.getSharedInstance().remove(BLOCKED_BLUETOOTH_DEVICE_KEY);
        UserPreferences.getSharedInstance().putArrayList(mBlockedBluetoothDevices, BLOCKED_BLUETOOTH_DEVICE_KEY);

        //notify the UI that the device lists changed
        EventBus.getDefault().post(new BluetoothListUpdated());
    }

    public boolean isEnabled() {
        // False when the constructor found no adapter, as well as when the adapter is off.
        return (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled());
    }

    @SuppressWarnings("MissingPermission")
    public void stopScanning() {
        Logger.LogMessage(TAG, "stopScanning");
        // Clearing mScanner makes the next startScanning skip its shutdown-and-startup step.
        if (mScanner != null) {
            mScanner.stopScan(mScanCallbackAboveLollipop);
            mScanner = null;
            Helpers.setIsBLEScanRunning(false);
        }
        mScanFilters.clear();
    }

    /**
     * Called by the constructor and by the restart step in startScanning, after shutdown has
     * unregistered the receiver.
     */
    public void startup() {
        try {
            mContext.registerReceiver(mReceiver, mIntentFilter);
        } catch (Exception ex) {
            Logger.LogMessage(TAG, "registerReceiver ignoring: " + ex);
        }
    }

    /**
     * Removes the receiver, stops the scan, then drops pending connects. Stop tasks and RSSI reads
     * queued on the other handlers stay queued, and the gatt stays open.
     */
    public void shutdown() {
        Logger.LogMessage(TAG, "BleScannerManager shutdown");
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception ex) {
            Logger.LogMessage(TAG, "unregisterReceiver ignoring: " + ex);
        }

        try {
            stopScanning();
        } catch (Exception ex) {
            Logger.LogMessage(TAG, "stopScanning ignoring: " + ex);
        }
        // Passing null removes every callback and message on mConnectHandler, so a connect that
        // was posted but has not run yet is dropped.
        mConnectHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Light disconnect, will end a running journey and disconnect
     */
    public void outOfRange() {
        //disconnect
        if(SDApplication.MYJOURNEYMODE == BluetoothAccessManager.MODE_BLUETOOTH_JOURNEY){
            // The journey is stopped only in Bluetooth journey mode. The mode then goes back to
            // idle, so a second out-of-range call only disconnects.
            JourneyManager.sharedManager().stopJourney();
            SDApplication.MYJOURNEYMODE = BluetoothAccessManager.MODE_IDLE;
        }
        disconnectDevice();
    }

    /**
     * Hard disconnect, clears the scan results and connection flags and disconnects the GATT
     */
    public void disconnectDevice() {
        // Clears the results and every shared flag before asking the gatt to disconnect. The gatt
        // is not closed here; the disconnected branch of onConnectionStateChange closes it.
        try {
            mResults.clear();
            if(BleListenerManager.mBluetoothLEConnected != null)
                BleListenerManager.mBluetoothLEConnected.setDevice(null);
            Helpers.setIsBLETryingToConnect(false);
            Helpers.setIsBLEScanRunning(false);
            Helpers.setIsConnectedBLE(false);

            if (mBluetoothGatt != null)
                mBluetoothGatt.disconnect();
        } catch (Exception ex) {
            Logger.LogMessage(TAG, "disconnect ignoring: " + ex);
        }
    }

    @SuppressWarnings("MissingPermission")
    public void disconnectDeviceIfConnected(BluetoothDevice device) {
        // Returns when there is no gatt or it has no device. Otherwise only a matching device is
        // disconnected, and a Bluetooth journey is ended as in outOfRange, but the shared flags
        // are left for the callback.
        if (mBluetoothGatt == null || mBluetoothGatt.getDevice() == null) {
            return;
        }
        if (mBluetoothGatt.getDevice().equals(device)) {
            mBluetoothGatt.disconnect();
            if(SDApplication.MYJOURNEYMODE == BluetoothAccessManager.MODE_BLUETOOTH_JOURNEY){
                JourneyManager.sharedManager().stopJourney();
                SDApplication.MYJOURNEYMODE = BluetoothAccessManager.MODE_IDLE;
            }
        }
    }
}

/*
 * Runs a sticky background service that turns finished journeys into upload requests, keeps them
 * in a queue persisted to a file and uploads them one at a time with growing retry delays. Each
 * start command prepares the journey library, restores the queue, initialises the Bluetooth
 * managers and, on the first start only, registers a broadcast receiver. When the journey library
 * reports a travel end, processCompletedJourney filters and labels the recorded packets and passes
 * a request to addToUploadQueue. That method saves the queue and calls processQueue, which sends
 * only the head item. The completion handler either removes the item, which re-enters processQueue
 * for the next one, or schedules a retry. mJourneysToUpload and mRetryDelay are shared by all
 * these steps.
 */
package com.zendatix.cpic.listeners;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.core.BleListenerManager;
import com.zendatix.cpic.core.BleScannerManagerForFive;
import com.zendatix.cpic.core.BleScannerManagerForFour;
import com.zendatix.cpic.core.BluetoothAccessManager;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.MobileTelemetryRequestModel;
import com.zendatix.cpic.models.requestModels.ProcessJourneyRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.ProcessJourneyRequest;
import com.zendatix.cpic.utilities.FileManager;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;
import com.evvirix.zendatix.journey.JourneyManager;
import com.evvirix.socialdriver.journeyapp.JourneyData;

import java.util.ArrayList;

public class CentralService extends Service {

    private static final String TAG = "CentralService";
    /**
     * File name under which FileManager saves and restores the whole pending-upload list.
     */
    private static final String PENDING_JOURNEYS = "pendingJourneys.sdf";

    /**
     * Both modes currently send zero minutes to trim; which one applies is chosen from
     * JourneyManager.isInAutoMode().
     */
    private static final Integer MINS_TO_TRIM_AUTO = 0;
    private static final Integer MINS_TO_TRIM_MANUAL = 0;


    public static final String ACTION_DEVICE_BONDED = "action.device.bonded";

    /**
     * Registered under several filters, but this code only acts on ACL_CONNECTED broadcasts.
     */
    public final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // mRegisteredReceiver is null until setupListeners finishes. A broadcast seen while it
            // is not set makes the receiver unregister itself instead of handling the broadcast.
            if (this != mRegisteredReceiver) {

                SDApplication.getAppContext().unregisterReceiver(this);

            } else {
                final String action = intent.getAction();
                Bundle extras = intent.getExtras();
                // Reads the device from the extras; the receiver assumes every delivered intent
                // carries an extras bundle.
                final BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);

                // A journey is started only when the newly connected device is in the access
                // manager's allowed list; other devices are ignored.
                if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    if (BluetoothAccessManager.sharedManager().getAllowedBluetoothDevices().contains(device)) {
                        BluetoothAccessManager.sharedManager().startJourneyIfConnectedToADevice();
                    }
                }
            }
        }
    };

    /**
     * Ordered queue of requests waiting to upload; index 0 is the one being sent or retried. It is
     * null until journeyManagerSetup runs.
     */
    private ArrayList<ProcessJourneyRequestModel> mJourneysToUpload;
    /**
     * Non-null once the receivers are registered. onStartCommand uses it to avoid registering
     * twice, and onDestroy uses it to unregister.
     */
    private BroadcastReceiver mRegisteredReceiver;

    /**
     * Each failed upload multiplies the delay by 1.5, rounded up, and caps it at 30 minutes.
     * Starting from 20000 ms this gives 20000, 30000, 45000, 67500 and so on.
     */
    private double mRetryBackoffFactor = 1.5;
    private long mRetryDelay = 20000;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (mRegisteredReceiver != null) {
            SDApplication.getAppContext().unregisterReceiver(mRegisteredReceiver);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Journey setup runs first, so the persisted queue is loaded and its first upload tried
        // before Bluetooth managers and receivers exist. The first three steps rerun on every
        // start command; the receivers are registered once, on the first.
        journeyManagerSetup();
        setupBluetoothAccessManager();
        setupBLEDevicesManager();
        if (mRegisteredReceiver == null) {
            setupListeners();
        }

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }



    /**
     * Creates the BLE scanner and listener singletons only if the device reports the BLE feature.
     * It records the result in Helpers so other code can check support without querying the
     * package manager.
     */
    private void setupBLEDevicesManager() {
        Logger.LogMessage(TAG, "setupBLEDevicesManager");
        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Is running Android 5.0 or higher
                BleScannerManagerForFive.sharedManager();
            } else {
                // Is running lower than Android 5.0
                BleScannerManagerForFour.sharedManager();
            }
            BleListenerManager.sharedManager();
            Helpers.setAsBLESupport(true);
        }
        else {
            Helpers.setAsBLESupport(false);
        }
    }


    private void setupBluetoothAccessManager() {
        Logger.LogMessage(TAG, "setupBluetoothAccessManager");
        BluetoothAccessManager.sharedManager();
    }

    private void journeyManagerSetup() {

        JourneyManager.sharedManager().prepare(getApplicationContext());
        // The file is read on the first start only; later starts keep the queue whose head is
        // already being uploaded or retried.
        if (mJourneysToUpload == null) {
            loadPendingJourneys();
        }
        if (mJourneysToUpload == null) {
            mJourneysToUpload = new ArrayList<>();
        }



        // The travel-start callback is empty; only travel end leads to any work here.
        JourneyManager.sharedManager().setOnTravelStartListener(new JourneyManager.OnTravelStartListener() {
            @Override
            public void onTravelStart() {

            }

        });

        // The list passed in is ignored; processCompletedJourney fetches all stored journeys from
        // JourneyManager itself.
        JourneyManager.sharedManager().setOnTravelEndListener(new JourneyManager.OnTravelEndListener() {
            @Override
            public void onTravelEnd(ArrayList<JourneyData> mJourneyDataList) {
                processCompletedJourney();
            }

        });
    }





    /**
     * Registers the same receiver object under each filter, so one unregisterReceiver call in
     * onDestroy removes every registration.
     */
    private void setupListeners() {
        Logger.LogMessage(TAG, "Adding intent filters for detecting bluetooth connections");
        IntentFilter connectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        IntentFilter disconnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        IntentFilter bluetoothAdapterStateChangeFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter actionFound = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        SDApplication.getAppContext().registerReceiver(mBroadcastReceiver, connectedFilter);
        SDApplication.getAppContext().registerReceiver(mBroadcastReceiver, disconnectedFilter);
        SDApplication.getAppContext().registerReceiver(mBroadcastReceiver, bluetoothAdapterStateChangeFilter);
        SDApplication.getAppContext().registerReceiver(mBroadcastReceiver, actionFound);

        // These filters are built from an extra key and bond-state numbers used as action strings.
        IntentFilter bluetoothDeviceExtraPreviousBondState = new IntentFilter(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE);
        bluetoothDeviceExtraPreviousBondState.addAction(String.valueOf(BluetoothDevice.BOND_BONDED));
        bluetoothDeviceExtraPreviousBondState.addAction(String.valueOf(BluetoothDevice.BOND_BONDING));
        bluetoothDeviceExtraPreviousBondState.addAction(String.valueOf(BluetoothDevice.BOND_NONE));
        SDApplication.getAppContext().registerReceiver(mBroadcastReceiver, bluetoothDeviceExtraPreviousBondState);


        IntentFilter bluetoothDeviceActionFound = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        bluetoothDeviceActionFound.addAction(BluetoothDevice.EXTRA_DEVICE);
        SDApplication.getAppContext().registerReceiver(mBroadcastReceiver, bluetoothDeviceActionFound);

        // Set last, so the receiver only handles broadcasts once every registration above has been
        // made.
        mRegisteredReceiver = mBroadcastReceiver;
    }

    /**
     * Synchronized so that two travel-end callbacks cannot build and enqueue requests from the
     * same journey data at once.
     */
    private synchronized void processCompletedJourney() {
        // create request model and then enqueue
        ArrayList<JourneyData> telemetryPackets = JourneyManager.sharedManager().getAllJourneys();


        // Drops packets whose latitude parses to 0.0; i-- makes sure the element that shifts into
        // slot i is also checked. A latitude that cannot be parsed is logged and the packet kept.
        // For example, latitudes "0", "31.2", "0.0" leave only the "31.2" packet.
        for(int i=0;i<telemetryPackets.size();i++)
        {
            Log.i(TAG,telemetryPackets.get(i).lat);
            try {
                if(Double.parseDouble(telemetryPackets.get(i).lat) == 0.0)
                {
                    telemetryPackets.remove(i);
                    i--;

                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }



        // Marks the first packet with type "3" and the last with "4"; packets in between keep
        // their own type. With a single packet, the first-packet branch wins, so it gets "3" and
        // never "4".
        ArrayList<MobileTelemetryRequestModel> requestTelemetries = new ArrayList<>();
        int cnt = 0;
        for (JourneyData journeyData : telemetryPackets) {
            MobileTelemetryRequestModel requestTelemetry = new MobileTelemetryRequestModel();
            if(cnt==0)
                journeyData.type= "3";
             else if (cnt == telemetryPackets.size()-1) {
                journeyData.type = "4";
            }
            requestTelemetry.populateFromJourneyData(journeyData);
            requestTelemetries.add(requestTelemetry);
            cnt++;

        }

        // If every packet was filtered out, nothing is enqueued and the stored journey data is
        // left in place.
        if (requestTelemetries.size() > 0) {
            Log.i(TAG, "telemetryRequestModels.size() : " + requestTelemetries.size());

            ProcessJourneyRequestModel requestModel = new ProcessJourneyRequestModel();

            requestModel.setMinsToTrim(JourneyManager.isInAutoMode() ? MINS_TO_TRIM_AUTO : MINS_TO_TRIM_MANUAL);
            requestModel.setMobileTelemetry(requestTelemetries);
            requestModel.setappId(UserModel.getInstance().getmAppId());

            // Store to pending journeys and process queue
            addToUploadQueue(requestModel);
        }
    }

    /**
     * The stored journeys are deleted only after the request holding them is in the queue. The
     * queue is saved before the upload starts, so a crash leaves the journey on disk for the next
     * loadPendingJourneys.
     */
    private void addToUploadQueue(ProcessJourneyRequestModel requestModel) {
        // Add to queue
        mJourneysToUpload.add(requestModel);
        // Clear the locally stored journey data and persist the pending queue
        JourneyManager.sharedManager().deleteAllJourneys();
        FileManager.saveObject(mJourneysToUpload, PENDING_JOURNEYS, SDApplication.getAppContext());

        // A new journey resets the backoff, so it is tried after the base delay instead of one
        // grown by earlier failures.
        mRetryDelay = 20000;
        processQueue();

    }

    /**
     * Saves the shortened queue, then resets the delay and calls processQueue, which chains on to
     * the next queued journey.
     */
    private void removeFromQueue(ProcessJourneyRequestModel requestModel) {
        mJourneysToUpload.remove(requestModel);
        FileManager.saveObject(mJourneysToUpload, PENDING_JOURNEYS, SDApplication.getAppContext());

        mRetryDelay = 20000;
        processQueue();
    }

    /**
     * Sent 8 seconds after a successful upload through refreshDataHandler to receivers listening
     * for the RefreshDataReceive action.
     */
    private Intent refreshDataIntent = new Intent("RefreshDataReceive");
    private Handler refreshDataHandler = new Handler();
    private Runnable refreshDataRunnable = new Runnable() {
        @Override
        public void run() {
            // Notify listeners that fresh data is available
            Log.i(TAG,"refreshDataRunnable START");
            sendBroadcast(refreshDataIntent);
        }
    };

    /**
     * Uploads only the head of the queue; later items wait until the head is removed. Does nothing
     * while the queue is null, and resets the delay when it is empty.
     */
    public void processQueue() {
        // Process queue
        if (mJourneysToUpload != null) {
            Logger.LogMessage(TAG, "mJourneysToUpload.size() = " + mJourneysToUpload.size());
            if (mJourneysToUpload.size() > 0) {
                final ProcessJourneyRequestModel requestModel = mJourneysToUpload.get(0);
                ProcessJourneyRequest request = new ProcessJourneyRequest(requestModel);

                // Every journey upload is sent with encryption turned on.
                request.setUseEncryption(true);

                request.setRequestHandler(new BaseRequest.RequestHandler() {
                    @Override
                    public void requestFinished(BaseRequest request) {
                        Logger.LogMessage(TAG, "request.getErrorStatusCode() = " + request.getErrorStatusCode());

                        // -1 is the status for an upload that succeeded; 601 also removes the
                        // item, but without the refresh broadcast.
                        if (request.getErrorStatusCode() == -1) {
                            removeFromQueue(requestModel);
                            // Update active data
                            refreshDataHandler.postDelayed(refreshDataRunnable, 8*1000);
                        }
                        else if (request.getErrorStatusCode() == 601) {
                            // Status 601: drop the journey from the queue without retrying
                            removeFromQueue(requestModel);
                        }
                        else {
                            // Processing failed, re-queue and increase retry delay.
                            Handler handler = new Handler();
                            // The retry waits the current delay, and the delay grows only
                            // afterwards. A first failure therefore waits 20000 ms, and the next
                            // failure waits 30000 ms.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    processQueue();
                                }
                            }, mRetryDelay);

                            // Math.min keeps the delay from growing past 1,800,000 ms.
                            mRetryDelay = (long)Math.min(Math.ceil(mRetryDelay * mRetryBackoffFactor), 30*60*1000);
                        }

                    }
                });
                request.executeRequest(SDApplication.getAppContext());

            }
            else {
                mRetryDelay = 20000;
            }
        }
    }

    private void loadPendingJourneys() {
        // Loads the queue from the file's contents; processQueue skips a null result.
        mJourneysToUpload = (ArrayList<ProcessJourneyRequestModel>)FileManager.getObject(PENDING_JOURNEYS, SDApplication.getAppContext());
        processQueue();
    }

    /**
     * Sets the journey library's notification title to the app name, uses the given text as the
     * body and the launcher icon for both icons.
     */
    public static void setNotificationText(String newText) {
        JourneyManager.ConfigureNotification(SDApplication.getAppContext().getString(R.string.app_name), "新的旅程开始" , newText, R.drawable.ic_launcher, R.drawable.ic_launcher);
    }

    /**
     * Returns the live queue list itself; it may be null before the service's first start command.
     */
    public ArrayList<ProcessJourneyRequestModel> getJourneysToUpload() {
        return mJourneysToUpload;
    }
}

/*
 * Exercises Bluetooth device lists, the scan-and-connect cycle and journey recording under
 * Robolectric, using shadowed Bluetooth, location, accelerometer and alarms, and the server object
 * from ServerTest. setUp clears process-wide singletons and static flags by reflection, then gives
 * each test an enabled adapter and a named OBD device. startJourneyByDevice walks the whole path
 * from an allowed-list entry through the periodic check, scan and GATT connection to the journey
 * start, and later tests build on that state. Time moves only when a helper advances the main
 * looper, so each idle length is set against a period the app waits for.
 */
package com.zendatix.cpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirix.socialdriver.journeyapp.JourneyData;
import com.evvirix.socialdriver.journeyapp.gps.GpsManager;
import com.evvirix.zendatix.journey.JourneyManager;
import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.core.BleListenerManager;
import com.zendatix.cpic.core.BleScannerManagerForFive;
import com.zendatix.cpic.core.BleScannerManagerForFour;
import com.zendatix.cpic.core.BluetoothAccessManager;
import com.zendatix.cpic.fragment.BluetoothOptions2Fragment;
import com.zendatix.cpic.listeners.AlarmManagerBLEService;
import com.zendatix.cpic.listeners.CentralService;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.ui_elements.MenuButton;
import com.zendatix.cpic.utilities.FileManager;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.UserPreferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Journey;

/** Bluetooth devices and journeys: the OBD device starts and stops a journey that is recorded and uploaded. */
public class BluetoothJourneyTest extends ServerTest {

    private static final String PHONE = "13800138006", PASSWORD = "abc123", OBD = "00:11:22:33:44:55";

    private Application mApp;
    private BluetoothAdapter mAdapter;
    private BluetoothDevice mObd;
    private BluetoothGatt mGatt;
    private MainActivity mMain;

    @Before
    public void setUp() {
        // process-wide singletons, started afresh on each test's application
        for (Class<?> c : new Class<?>[]{BluetoothAccessManager.class, BleListenerManager.class,
                BleScannerManagerForFive.class, BleScannerManagerForFour.class, JourneyManager.class, UserPreferences.class,
                UserModel.class}) {
            // Each listed class must have a static field of this name or the reflection fails;
            // without clearing them, a test would reuse the previous test's instances.
            ReflectionHelpers.setStaticField(c, "sInstance", null);
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(JourneyManager.class, "sRunning", false);
        ReflectionHelpers.setStaticField(GpsManager.class, "lastSpeed", 0f);
        BleListenerManager.mBluetoothLEConnected = null;
        Helpers.setIsConnectedBLE(false);
        Helpers.setIsBLEScanRunning(false);
        Helpers.setIsBLETryingToConnect(false);
        // Tests assert that this value becomes 300 while a journey runs and 500 once it stops; 500
        // is set here as the starting value.
        SDApplication.MYJOURNEYMODE = 500;

        mApp = RuntimeEnvironment.getApplication();
        // Declares the LE feature and adds an accelerometer, so the shadowed system reports both.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(mAdapter).setEnabled(true);
        mObd = mAdapter.getRemoteDevice(OBD);
        shadowOf(mObd).setName("OBD-6");
        // Registers the account that startMain logs in with.
        mServer.addUser(PHONE, PASSWORD);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The scan under way reports device at rssi. */
    private void scanFinds(BluetoothDevice device, int rssi) {
        // Delivers the result to every callback registered on the LE scanner; callback type 1 is
        // ScanSettings.CALLBACK_TYPE_ALL_MATCHES.
        for (ScanCallback cb : shadowOf(mAdapter.getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(1, new ScanResult(device, null, rssi, 0L));
        }
    }

    private void startMain() throws Exception {
        // The intent returned by logIn starts MainActivity, so the activity runs as it would after
        // a real login.
        mMain = Robolectric.buildActivity(MainActivity.class, logIn(PHONE, PASSWORD)).setup().get();
    }

    /** The OBD device allowed; MainActivity's check starts the scan service; found, connected, in range: journey. */
    private CentralService startJourneyByDevice() throws Exception {
        // Stored before the services and MainActivity start, so the scan that follows treats the
        // OBD device as allowed.
        UserPreferences.getSharedInstance().putArrayList(new ArrayList<>(Collections.singletonList(mObd)), "allowed_bluetooth_devices");
        CentralService central = Robolectric.buildService(CentralService.class).create().startCommand(0, 1).get();
        startMain();
        // Clearing first makes the next started service the one that the check starts after 60 s
        // of looper time.
        shadowOf(mApp).clearStartedServices();
        idleFor(60000);
        Intent check = shadowOf(mApp).getNextStartedService();
        assertEquals(AlarmManagerBLEService.class.getName(), check.getComponent().getClassName());
        Robolectric.buildService(AlarmManagerBLEService.class, check).create().startCommand(0, 2);
        assertTrue(Helpers.getIsBLEScanRunning());
        // An unlisted device at -70 and the OBD device at -60; after the 20 s idle exactly one
        // GATT exists, on the OBD device, so only the allowed device gets a connection.
        scanFinds(mAdapter.getRemoteDevice("00:11:22:33:44:99"), -70);
        scanFinds(mObd, -60);
        idleFor(20000);
        assertEquals(1, shadowOf(mObd).getBluetoothGatts().size());
        mGatt = shadowOf(mObd).getBluetoothGatts().get(0);
        assertFalse(JourneyManager.isRunning());
        // The connection report is what starts the journey; before it, no journey runs.
        shadowOf(mGatt).notifyConnection(OBD);
        assertTrue(Helpers.getIsConnectedBLE());
        assertTrue(JourneyManager.isRunning());
        assertEquals(300, SDApplication.MYJOURNEYMODE);
        return central;
    }

    /** A GPS fix at lat (lon 121.5) and speed m/s, a second or more after the last; the main looper delivers it. */
    private void fix(double lat, float speed) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(121.5);
        loc.setSpeed(speed);
        loc.setBearing(90);
        // Both timestamps come from clocks the looper advances, so consecutive readings are as far
        // apart as the idling between them.
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Accelerometer readings (x, 0, 9.81) every 40 ms for ms. */
    private void accel(float x, int ms) {
        SensorManager sm = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
        // One reading per 40 ms of looper time: 1040 ms gives 26 readings and 600 ms gives 15.
        for (int t = 0; t < ms; t += 40) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[]{x, 0f, 9.81f}).build());
            idleFor(40);
        }
    }

    @SuppressWarnings("unchecked")
    private ArrayList<JourneyData> currentPoints() {
        // Read by reflection from JourneyManager's field mCurrentJourney; the tests treat index 0
        // as the first recorded point.
        return (ArrayList<JourneyData>) ReflectionHelpers.getField(JourneyManager.sharedManager(), "mCurrentJourney");
    }

    private static ArrayList<String> names(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, with no recycled view, and its tv_bluename
            // text is read.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_bluename)).getText().toString());
        }
        return names;
    }

    private static List<String> addresses(ArrayList<BluetoothDevice> devices) {
        return devices.stream().map(BluetoothDevice::getAddress).collect(Collectors.toList());
    }

    /** Both managers and the stored preferences hold these addresses as allowed and as blocked. */
    private static void assertLists(List<String> allowed, List<String> blocked) {
        UserPreferences prefs = UserPreferences.getSharedInstance();
        // Each pair is compared by address in stored order, so order matters as much as content.
        assertEquals(allowed, addresses(prefs.getArrayForKey("allowed_bluetooth_devices", BluetoothDevice[].class)));
        assertEquals(blocked, addresses(prefs.getArrayForKey("blocked_bluetooth_devices", BluetoothDevice[].class)));
        assertEquals(allowed, addresses(BluetoothAccessManager.sharedManager().getAllowedBluetoothDevices()));
        assertEquals(blocked, addresses(BluetoothAccessManager.sharedManager().getBlockedBluetoothDevices()));
        assertEquals(allowed, addresses(BleListenerManager.sharedManager().getAllowedBluetoothDevices()));
        assertEquals(blocked, addresses(BleListenerManager.sharedManager().getBlockedBluetoothDevices()));
    }

    @Test
    public void settingsMoveDevicesBetweenAllowedAndBlocked() throws Exception {
        String paired = "00:11:22:33:44:66";
        // A bonded device that the known list must show by name, alongside the scanned OBD device.
        shadowOf(mAdapter.getRemoteDevice(paired)).setName("车载音响");
        shadowOf(mAdapter).setBondedDevices(new HashSet<>(Collections.singletonList(mAdapter.getRemoteDevice(paired))));
        startMain();
        mMain.findViewById(R.id.bt_setting).performClick();
        idleFor(0);
        mMain.findViewById(R.id.setting_bluetooth).performClick();
        idleFor(0);
        View first = mMain.mBluetoothOptions1Fragment.getView();
        assertEquals("添加蓝牙", ((TextView) first.findViewById(R.id.txt_title)).getText().toString());
        first.findViewById(R.id.add_bluetooth).performClick();
        idleFor(0);
        Fragment second = mMain.getFragmentManager().findFragmentById(R.id.fragmen);
        assertTrue(second instanceof BluetoothOptions2Fragment);
        // Bluetooth switched on: a scan runs and finds the OBD device; the known list gets it
        mApp.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idleFor(0);
        scanFinds(mObd, -60);
        idleFor(20000);
        ListView known = (ListView) second.getView().findViewById(R.id.lv_bluetooth);
        assertEquals(Arrays.asList("车载音响", "OBD-6"), names(known));
        // Before any tap, both devices count as blocked and nothing is allowed.
        assertLists(Arrays.<String>asList(), Arrays.asList(paired, OBD));
        // a tap allows a device; the move starts a scan, whose end rewrites the stored blocked list
        known.performItemClick(null, 1, 1);
        // After position 1, the OBD device, moves out, the paired device is at position 0, so the
        // OBD device ends up first in the allowed list.
        known.performItemClick(null, 0, 0);
        idleFor(20000);
        assertEquals(Collections.emptyList(), names(known));
        assertEquals(Arrays.asList("OBD-6", "车载音响"), names((ListView) second.getView().findViewById(R.id.allowed_lv)));
        assertLists(Arrays.asList(OBD, paired), Arrays.<String>asList());
        // back (MenuButton): the allowed list shows both; a long press and 确定 blocks the OBD device
        assertTrue(second.getView().findViewById(R.id.ib_left) instanceof MenuButton);
        second.getView().findViewById(R.id.ib_left).performClick();
        idleFor(0);
        // The back tap removes the second fragment, and the first shows its list title again.
        assertTrue(second.isRemoving() || !second.isAdded());
        assertEquals("蓝牙列表", ((TextView) first.findViewById(R.id.txt_title)).getText().toString());
        ListView allowed = (ListView) first.findViewById(R.id.lv_bluetooth_list);
        assertEquals(Arrays.asList("OBD-6", "车载音响"), names(allowed));
        // Long-pressing position 0, the OBD device, and confirming moves it back to blocked in
        // every store.
        allowed.getOnItemLongClickListener().onItemLongClick(allowed, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(Collections.singletonList("车载音响"), names(allowed));
        assertLists(Collections.singletonList(paired), Collections.singletonList(OBD));
    }

    @Test
    public void deviceInRangeStartsJourneyThatRecordsFixesAndBraking() throws Exception {
        startJourneyByDevice();
        // steady at 5 m/s: speed, then gravity found; then 1.5 m/s² while GPS sees 5 -> 8 m/s: calibrated
        for (int s = 0; s < 7; s++) {
            // Each step is one GPS reading followed by 1040 ms of level accelerometer data, so the
            // seven steady steps span about 7.3 s.
            fix(31.2 + s * 0.0001, 5f);
            accel(0f, 1040);
        }
        // Speeds change by 1.5 m/s per 1.04 s step, about 1.44 m/s², close to the 1.5 reported on
        // x; the braking below is measured against that direction.
        float[] speeds = {5f, 6.5f, 8f, 8f, 8f};
        for (int s = 0; s < speeds.length; s++) {
            fix(31.21 + s * 0.0001, speeds[s]);
            accel(1.5f, 1040);
        }
        // braking: 5 m/s² against the calibrated direction for 600 ms
        accel(-5f, 600);
        accel(0f, 200);
        int fixes = 0, brakes = 0;
        for (JourneyData p : currentPoints()) {
            if (JourneyData.TYPE_POINT.equals(p.type)) {
                fixes++;
            } else {
                assertEquals(JourneyData.TYPE_BRAKE, p.type);
                // 0.51 equals 5 / 9.81 rounded; the brake carries the latitude of the last
                // reading, 31.21 + 4 × 0.0001 = 31.2104.
                assertEquals(0.51, Double.parseDouble(p.value), 0.01);
                assertEquals(31.2104, Double.parseDouble(p.lat), 1e-6);
                brakes++;
            }
        }
        // 12 fixes 1.04 s apart: a point is kept per configured interval (5 s), the first one at once
        assertEquals(3, fixes);
        JourneyData first = currentPoints().get(0);
        // The first kept point is the very first reading, at 31.2 and 5 m/s.
        assertEquals("31.2 121.5 5.0", first.lat + " " + first.lon + " " + first.speed);
        assertEquals(1, brakes);
        assertTrue(JourneyManager.isRunning());
    }

    @Test
    public void rssiOutOfRangeFor10sStopsJourney() throws Exception {
        startJourneyByDevice();
        // A reading at 10 m/s gives the journey a point before the signal changes.
        idleFor(1000);
        fix(31.2, 10f);
        // weak for 4 s, then back in range: the journey goes on
        shadowOf(mGatt).setRssi(-95);
        idleFor(4000);
        shadowOf(mGatt).setRssi(-60);
        // 12 s back in range, then 14 s weak: only the second weak spell outlasts the limit.
        idleFor(12000);
        assertTrue(JourneyManager.isRunning());
        shadowOf(mGatt).setRssi(-95);
        idleFor(14000);
        assertFalse(JourneyManager.isRunning());
        assertEquals(500, SDApplication.MYJOURNEYMODE);
        // Ending the journey also clears the connected flag and restores mode 500.
        assertFalse(Helpers.getIsConnectedBLE());
        // its one point is refused by the server (601): the upload is dropped, not retried
        waitFor(() -> pending() == 0);
        assertEquals(0, mServer.journeys(PHONE).size());
    }

    /** Journeys in CentralService's upload queue file, -1 without a file. */
    private int pending() {
        // Reads the queue file that CentralService keeps; null means the file does not exist.
        Object queue = FileManager.getObject("pendingJourneys.sdf", mApp);
        return queue == null ? -1 : ((List<?>) queue).size();
    }

    @Test
    public void finishedJourneyIsUploadedAndAFailedUploadRetried() throws Exception {
        final CentralService central = startJourneyByDevice();
        for (int s = 0; s < 3; s++) {
            // Three readings 5 s apart, each of them kept as a point.
            idleFor(5000);
            fix(31.2 + s * 0.001, 10f + s);
        }
        long start = currentPoints().get(0).getTimeMillis(), end = currentPoints().get(2).getTimeMillis();
        // The server is down when the journey ends, so the upload fails and stays queued.
        mServer.stop();
        shadowOf(mGatt).setRssi(-95);
        idleFor(14000);
        assertFalse(JourneyManager.isRunning());
        // Waits until the retry delay has grown past 20 s while the journey is still queued.
        waitFor(() -> (Long) ReflectionHelpers.getField(central, "mRetryDelay") > 20000);
        assertEquals(1, pending());
        mServer.start();
        // With the server up again, 20 s of looper time lets the retry run.
        idleFor(20000);
        // started again while the retry's upload runs: the journey is uploaded once, so one refresh follows
        central.onStartCommand(null, 0, 2);
        waitFor(() -> pending() == 0);
        Journey j = mServer.journeys(PHONE).get(0);
        assertEquals(start, j.startTime);
        assertEquals(end, j.endTime);
        // Duration is in whole seconds: points 5 s apart give end minus start of about 10000 ms,
        // which divides by 1000 to 10.
        assertEquals((end - start) / 1000, j.duration);
        assertEquals(3, j.points.size());
        // No refresh broadcast is sent right after the upload; exactly one follows within the next
        // 8 s.
        assertEquals(0, refreshBroadcasts());
        idleFor(8000);
        assertEquals(1, refreshBroadcasts());
    }

    private long refreshBroadcasts() {
        return shadowOf(mApp).getBroadcastIntents().stream().filter(i -> "RefreshDataReceive".equals(i.getAction())).count();
    }

    @Test
    public void remoteDisconnectLetsTheAlarmScanAgainAndBluetoothOffStopsJourney() throws Exception {
        startJourneyByDevice();
        // the device drops the link: no longer "connected", so the next alarm tick scans again
        shadowOf(mGatt).notifyDisconnection(OBD);
        assertFalse(Helpers.getIsConnectedBLE());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm tick = null;
        // Keeps the last scheduled alarm whose PendingIntent targets a service; that alarm is the
        // periodic check, repeating every 60 s.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (shadowOf(a.operation).isServiceIntent()) {
                tick = a;
            }
        }
        assertEquals(60000, tick.interval);
        shadowOf(mApp).clearStartedServices();
        alarms.fireAlarm(tick);
        Intent start = shadowOf(mApp).getNextStartedService();
        assertEquals(AlarmManagerBLEService.class.getName(), start.getComponent().getClassName());
        // The tick's service starts a new scan because the device is no longer connected, while
        // the journey keeps running.
        Robolectric.buildService(AlarmManagerBLEService.class, start).create().startCommand(0, 3);
        assertTrue(Helpers.getIsBLEScanRunning());
        assertTrue(JourneyManager.isRunning());
        // Bluetooth turned off ends the journey
        shadowOf(mAdapter).setEnabled(false);
        mApp.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idleFor(0);
        // The Bluetooth-off broadcast ends the journey and restores mode 500.
        assertFalse(JourneyManager.isRunning());
        assertEquals(500, SDApplication.MYJOURNEYMODE);
    }

    @Test
    public void stoppedCentralServiceNoLongerReceivesBluetoothBroadcasts() {
        ServiceController<CentralService> c = Robolectric.buildService(CentralService.class).create().startCommand(0, 1);
        c.destroy();
        // After destroy, the service's receiver must no longer be registered for ACL connection
        // broadcasts.
        assertFalse(shadowOf(mApp).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)).contains(c.get().mBroadcastReceiver));
    }

    @Test
    public void gravityIsFoundOnlyWhileTheSpeedIsSteady() throws Exception {
        startJourneyByDevice();
        Object accel = ReflectionHelpers.getField(JourneyManager.sharedManager(), "mAccelMonitoring");
        for (int s = 0; s < 8; s++) {
            // Speed rising 1.5 m/s per reading, from 5 to 15.5, is never steady, so gravity stays
            // unfound.
            fix(31.2 + s * 0.0001, 5f + 1.5f * s);
            accel(0f, 1040);
        }
        assertFalse((Boolean) ReflectionHelpers.getField(accel, "gFound"));
        for (int s = 0; s < 6; s++) {
            // Six readings at a constant 17 m/s are enough to find it.
            fix(31.21 + s * 0.0001, 17f);
            accel(0f, 1040);
        }
        assertTrue((Boolean) ReflectionHelpers.getField(accel, "gFound"));
    }

    @Test
    public void scannerScansAgainAfterAStopOrARescanAndClosesAGattThatFailed() {
        BleScannerManagerForFive scanner = BleScannerManagerForFive.sharedManager();
        scanner.startScanning();
        scanner.stopScanning();
        scanner.startScanning();
        // Only one callback remains, so stopScanning removed the first one before the second
        // start.
        assertEquals(1, shadowOf(mAdapter.getBluetoothLeScanner()).getScanCallbacks().size());
        // a rescan after the scan period still relays Bluetooth switched off
        idleFor(20000);
        scanner.startScanning();
        final List<Intent> relayed = new ArrayList<>();
        // Captures the local broadcast that the scanner sends when it sees Bluetooth switched off.
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                relayed.add(intent);
            }
        }, new IntentFilter(BleScannerManagerForFive.ACTION_BLUETOOTH_DISABLED));
        mApp.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idleFor(0);
        assertEquals(1, relayed.size());
        // a connect attempt failing with the generic error 133 closes its gatt
        scanner.connect(mObd);
        idleFor(0);
        shadowOf(mObd).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        // The failed attempt's GATT is closed.
        assertTrue(shadowOf(shadowOf(mObd).getBluetoothGatts().get(0)).isClosed());
    }

    @Test
    public void olderScannerConnectsWithNoAllowedListClosesReplacedAndFailedGattsAndStopsOnShutdown() {
        // An empty blocked list and no allowed list stored: the older scanner still connects to
        // the OBD device it finds.
        UserPreferences.getSharedInstance().putArrayList(new ArrayList<BluetoothDevice>(), "blocked_bluetooth_devices");
        BleScannerManagerForFour scanner = BleScannerManagerForFour.sharedManager();
        scanner.startScanning();
        // The adapter's legacy LE scan callback receives the OBD device at -60.
        shadowOf(mAdapter).getSingleLeScanCallback().onLeScan(mObd, -60, null);
        idleFor(20000);
        List<BluetoothGatt> gatts = shadowOf(mObd).getBluetoothGatts();
        assertEquals(1, gatts.size());
        scanner.connect(mObd);
        idleFor(0);
        // A second connect opens a new GATT and closes the one it replaces; error 133 then closes
        // the new one too.
        assertTrue(shadowOf(gatts.get(0)).isClosed());
        shadowOf(mObd).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadowOf(gatts.get(1)).isClosed());
        scanner.startScanning();
        scanner.shutdown();
        // A scan started and shut down at once connects nothing more: after 20 s there are still
        // two GATTs.
        idleFor(20000);
        assertEquals(2, gatts.size());
    }
}

/*
 * Covers binding an OBD device and a car for a logged-in user, and checks the result on the
 * screens, in UserModel's stored user, in MainActivity and on the test server. Before each test a
 * new user is added and logged in from a blank stored user, and MainActivity is built. With no
 * device bound, MainActivity starts a scanner, whose intent is kept in mScan. Robolectric only
 * records started activities, so tests read them with next or started and build them by hand. The
 * helpers bindDevice, bindCar and openBindCar each go through a fresh screen, so later tests can
 * start from a bound state.
 */
package com.zendatix.cpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zendatix.cpic.activity.BarcodeScanActivity;
import com.zendatix.cpic.activity.BindCarActivity;
import com.zendatix.cpic.activity.BindDeviceActivity;
import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.activity.MyCarData;
import com.zendatix.cpic.models.UserModel;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 4: scan or type and bind the OBD device, bind the car, device info and my car, unbind. */
public class DeviceCarTest extends ServerTest {

    private static final String PHONE = "13800138000", PASSWORD = "abc123", OBD = "OBD2024A1";
    private static final String VIN = "LSVAB2BR5EN123456";
    /**
     * Keeps the controller rather than the activity, so a test can drive pause and resume.
     */
    private ActivityController<MainActivity> mMain;
    /** The scanner MainActivity opened for want of a device. */
    private Intent mScan;

    @Before
    public void logInToMain() throws Exception {
        mServer.addUser(PHONE, PASSWORD);
        mMain = Robolectric.buildActivity(MainActivity.class, logInAs(PHONE)).setup();
        // started fails the setup unless MainActivity has asked for a scanner.
        mScan = started(mMain.get(), BarcodeScanActivity.class);
    }

    @Test
    public void scannedQrCodeBindsTheDeviceAndOpensBindCar() throws Exception {
        final BarcodeScanActivity scanner = Robolectric.buildActivity(BarcodeScanActivity.class, mScan).setup().get();
        scanner.findViewById(R.id.barcode_bind).performClick();
        // Binding with an empty field is stopped with a toast.
        assertEquals("设备号不能为空", ShadowToast.getTextOfLatestToast());

        // the screen asks for the camera; the user grants it
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(scanner.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The test delivers the permission result itself with the grant.
        scanner.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) scanner.findViewById(R.id.barcode_surfaceView)).getFakeSurfaceHolder();
        // The fake holder never creates a surface on its own, and firing surfaceCreated is what
        // lets the scanner start its camera preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reaches the scanner's private camera through reflection, so that a preview frame can be
        // fed in.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "cameraManage"), "mCamera");
        // The decoded text ends with a query mark followed by OBD.
        shadowOf(camera).invokePreviewCallback(qrFrame("http://weixin.qq.com/r/ikychD-Ef2IArXvn9xmY?" + OBD));
        // The field ends up holding only OBD, not the whole scanned text.
        waitFor(() -> OBD.equals(text(scanner, R.id.barcode_edit)));

        scanner.findViewById(R.id.barcode_bind).performClick();
        waitFor(scanner::isFinishing);
        started(scanner, BindCarActivity.class);
        assertEquals(OBD, UserModel.getInstance().getmOBDid());
        assertEquals(OBD, mMain.get().getOBDId());
        // The device id must agree in all three places: UserModel, MainActivity and the server.
        assertEquals(OBD, mServer.userInfo(PHONE).get("obdId").getAsString());
        mMain.pause().resume();
        // After a resume, MainActivity no longer opens a scanner now that a device is bound.
        assertNull(next(mMain.get(), BarcodeScanActivity.class));
    }

    @Test
    public void aDeviceOfAnotherUserIsRefused() throws Exception {
        bindDevice(OBD);
        mServer.addUser("13900139000", PASSWORD);
        logInAs("13900139000");
        BarcodeScanActivity scanner = Robolectric.buildActivity(BarcodeScanActivity.class).setup().get();
        type(scanner, R.id.barcode_edit, OBD);
        scanner.findViewById(R.id.barcode_bind).performClick();
        alert("该设备已被其他用户绑定");
        // A refused bind leaves the scanner open and the second user's id empty, both locally and
        // on the server.
        assertFalse(scanner.isFinishing());
        assertEquals("", UserModel.getInstance().getmOBDid());
        assertEquals("", mServer.userInfo("13900139000").get("obdId").getAsString());
    }

    @Test
    public void bindsTheCarWithPickedProvinceAfterCheckingTheForm() throws Exception {
        bindDevice(OBD);
        final BindCarActivity car = openBindCar();
        car.findViewById(R.id.bt_uploud).performClick();
        // The province is checked first, before the plate and the VIN.
        assertEquals("请选择省简称", ShadowToast.getTextOfLatestToast());
        car.findViewById(R.id.chenumber_sheng_tv).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ViewGroup) picker.findViewById(R.id.sexangleView)).getChildAt(2).performClick();
        assertFalse(picker.isShowing());
        assertEquals("沪", text(car, R.id.chenumber_sheng_tv));

        type(car, R.id.chenumber_et, "A1");
        type(car, R.id.et_chejiahao, "LSVAB2BR5EN");
        car.findViewById(R.id.bt_uploud).performClick();
        // An 11-character VIN is rejected with a toast, while the 17-character VIN passes.
        assertEquals("请输入正确的车架号", ShadowToast.getTextOfLatestToast());
        type(car, R.id.et_chejiahao, VIN);
        car.findViewById(R.id.bt_uploud).performClick();
        // Plate A1 gets past the toast checks, and its refusal arrives as an alert after the
        // upload.
        alert("汽车信息上传失败，请输入正确的车牌号");

        type(car, R.id.chenumber_et, "A12345");
        car.findViewById(R.id.bt_uploud).performClick();
        waitFor(car::isFinishing);
        started(car, BindDeviceActivity.class);
        // The server stores the plate as the province followed by the typed plate.
        assertEquals("沪A12345", mServer.userInfo(PHONE).get("carNo").getAsString());
        assertEquals(VIN, mServer.userInfo(PHONE).get("vCode").getAsString());
    }

    @Test
    public void bindCarPrefillsTheBoundCar() throws Exception {
        bindCar("A12345");
        BindCarActivity car = openBindCar();
        assertEquals("沪", text(car, R.id.chenumber_sheng_tv));
        assertEquals("A12345", text(car, R.id.chenumber_et));
        assertEquals(VIN, text(car, R.id.et_chejiahao));
        // With a car already bound, the form is filled in and the button text changes.
        assertEquals("车辆信息确认", text(car, R.id.bt_uploud));
    }

    @Test
    public void deviceInfoShowsTheDeviceAndMyCarShowsTheCar() throws Exception {
        bindDevice(OBD);
        bindCar("A12345");
        BindDeviceActivity device = Robolectric.buildActivity(BindDeviceActivity.class).setup().get();
        assertEquals(OBD, text(device, R.id.bind_id));
        // The bound section shows only when a device is bound.
        assertEquals(View.VISIBLE, device.findViewById(R.id.l_binded).getVisibility());
        device.findViewById(R.id.tv_my_car).performClick();
        // MyCarData loads the car asynchronously, hence the wait on the plate.
        final MyCarData data = Robolectric.buildActivity(MyCarData.class, started(device, MyCarData.class)).setup().get();
        waitFor(() -> "沪A12345".equals(text(data, R.id.tv_carID)));
        assertEquals(VIN, text(data, R.id.tv_frame));
    }

    @Test
    public void unbindClearsTheDeviceOnBothSidesAndReturnsToScanning() throws Exception {
        bindDevice(OBD);
        BindDeviceActivity device = Robolectric.buildActivity(BindDeviceActivity.class).setup().get();
        device.findViewById(R.id.unbind_btn).performClick();
        AlertDialog done = alert("您需要重新绑定OBD设备才能继续使用本软件");
        // Unbinding clears the id in UserModel, MainActivity and on the server, hides the unbind
        // button, and shows this titled alert.
        assertEquals("解绑成功", shadowOf(done).getTitle().toString());
        assertEquals("", UserModel.getInstance().getmOBDid());
        assertEquals("", mMain.get().getOBDId());
        assertEquals("", mServer.userInfo(PHONE).get("obdId").getAsString());
        assertEquals(View.GONE, device.findViewById(R.id.unbind_btn).getVisibility());
        // Only the positive button closes the device screen and leads back to scanning.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(device::isFinishing);
        started(device, BarcodeScanActivity.class);
    }

    @Test
    public void deviceInfoWithoutADeviceLeadsToScanning() throws Exception {
        BindDeviceActivity device = Robolectric.buildActivity(BindDeviceActivity.class).setup().get();
        // With nothing bound, the screen alerts and keeps the bound section hidden, and its
        // positive button leads to the scanner.
        AlertDialog prompt = alert("您还没有绑定OBD设备");
        assertEquals(View.GONE, device.findViewById(R.id.l_binded).getVisibility());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(device::isFinishing);
        started(device, BarcodeScanActivity.class);
    }

    // ---- helpers ----

    /** Types obd into a new scanner screen and binds it. */
    private void bindDevice(String obd) throws Exception {
        BarcodeScanActivity scanner = Robolectric.buildActivity(BarcodeScanActivity.class).setup().get();
        type(scanner, R.id.barcode_edit, obd);
        scanner.findViewById(R.id.barcode_bind).performClick();
        waitFor(scanner::isFinishing);
    }

    /** Binds 沪 + plate with VIN through a new BindCar screen. */
    private void bindCar(String plate) throws Exception {
        BindCarActivity car = openBindCar();
        // Types the province straight into its field instead of going through the picker.
        type(car, R.id.chenumber_sheng_tv, "沪");
        type(car, R.id.chenumber_et, plate);
        type(car, R.id.et_chejiahao, VIN);
        car.findViewById(R.id.bt_uploud).performClick();
        waitFor(car::isFinishing);
    }

    /** A new BindCar screen once its prefill request has come back. */
    private BindCarActivity openBindCar() throws Exception {
        BindCarActivity car = Robolectric.buildActivity(BindCarActivity.class).setup().get();
        // Taken right after setup, this is the dialog shown while the screen loads, and its
        // closing signals that the prefill has arrived.
        final Dialog hud = ShadowDialog.getLatestDialog();
        waitFor(() -> !hud.isShowing());
        return car;
    }

    /** Logs phone in from a blank stored user (UserModel outlives a test; Login skips itself for a stored one). */
    private Intent logInAs(String phone) throws Exception {
        UserModel.getInstance().logout();
        return logIn(phone, PASSWORD);
    }

    /** The intent of the next activity a started of class c, skipping others (such as the advert); null if none. */
    private static Intent next(Activity a, Class<?> c) {
        // Drains the queue until a match is found, so intents skipped on the way are lost to later
        // calls.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                return i;
            }
        }
        return null;
    }

    private static Intent started(Activity a, Class<?> c) {
        Intent i = next(a, c);
        assertNotNull(c.getSimpleName() + " not started", i);
        return i;
    }

    /** Waits for a shown alert with this message (MainActivity's own alerts may come meanwhile). */
    private static AlertDialog alert(String message) throws Exception {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            // Scans every shown dialog, not only the latest, so alerts from MainActivity that open
            // meanwhile cannot hide the wanted one. When several dialogs match, the last one wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A 640x480 NV21 preview frame (the camera's default size) showing a QR code of text on white. */
    private static byte[] qrFrame(String text) throws Exception {
        // Frames the code in 400 by 400 pixels so it fits centred in the frame, with (640 − 400) /
        // 2 = 120 on each side and (480 − 400) / 2 = 40 above and below.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // NV21 holds 640 × 480 = 307200 luma bytes followed by 153600 chroma bytes, for 460800
        // bytes in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // 128 is the neutral chroma value, and the loop below overwrites only the luma plane, so
        // the frame stays grey-scale.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                boolean dark = x >= 120 && x < 520 && y >= 40 && y < 440 && qr.get(x - 120, y - 40);
                // Dark modules get luma 0 and everything else gets luma 255, giving a black code
                // on a white background.
                frame[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }
}

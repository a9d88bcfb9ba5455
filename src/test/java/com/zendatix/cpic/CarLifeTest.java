/*
 * Drives the car life tab of MainActivity end to end under Robolectric, against the test server
 * that ServerTest provides as mServer. Each test first calls enter to log a new user in and reach
 * the tab, may bind the OBD device through the scan screen, and seeds the device position on the
 * server. It then opens the tab's screens with open. Robolectric only records started activities,
 * so next pulls the wanted intent off the queue and open builds that activity by hand. Map checks
 * read marker and circle overlays from the Baidu map view, and waitFor covers the asynchronous
 * server replies.
 */
package com.zendatix.cpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.zendatix.cpic.activity.BarcodeScanActivity;
import com.zendatix.cpic.activity.CarLocationActivity;
import com.zendatix.cpic.activity.EFenceActivity;
import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.activity.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The car life tab: car location, electronic fence, find page. */
public class CarLifeTest extends ServerTest {
    private static final String PHONE = "13800001234", PASSWORD = "abc123", OBD = "OBD20160801";
    // a published WGS-84 point and its BD-09 conversion
    private static final double GPS_LAT = 30.6107779, GPS_LON = 121.0917077;
    /**
     * The position the marker and circle are expected at, after conversion. The address line shows
     * it rounded to five decimals, so 30.61484572… becomes 30.61485 and 121.10271732… becomes
     * 121.10272.
     */
    private static final double MAP_LAT = 30.61484572185035, MAP_LON = 121.10271732371203;

    /**
     * Set only by enter, and read by open, next's callers and findPage, so every test must call
     * enter before those helpers.
     */
    private MainActivity mMain;

    /** A new user logged in, on the car life tab. */
    private void enter() throws Exception {
        mServer.addUser(PHONE, PASSWORD);
        // setup takes the activity through create, start and resume, so its first server calls are
        // already sent.
        mMain = Robolectric.buildActivity(MainActivity.class, logIn(PHONE, PASSWORD)).setup().get();
        mMain.findViewById(R.id.bt_weizhang).performClick();
        // Runs the tasks that the tab click posted to the main looper, so the car life views exist
        // before any test taps them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds OBD through the scan screen. */
    private void bindDevice() throws Exception {
        final BarcodeScanActivity scan = Robolectric.buildActivity(BarcodeScanActivity.class).setup().get();
        ((EditText) scan.findViewById(R.id.barcode_edit)).setText(OBD);
        scan.findViewById(R.id.barcode_bind).performClick();
        // The scanner finishes only after the bind is accepted, so this wait is what makes the
        // device bound for the steps that follow.
        waitFor(scan::isFinishing);
    }

    /** The next activity of type that from started, skipping others. */
    private static Intent next(Activity from, Class<?> type) {
        Intent i;
        // Each call consumes one queued intent, so intents for other screens that were started
        // meanwhile are dropped for good.
        do {
            i = shadowOf(from).getNextStartedActivity();
        } while (i.getComponent() == null || !i.getComponent().getClassName().equals(type.getName()));
        return i;
    }

    /** Taps the car life entry id and starts the screen it opens. */
    private <T extends Activity> T open(int id, Class<T> type) {
        mMain.findViewById(id).performClick();
        // The intent the tap queued is what gets built, so the new screen receives the same extras
        // the app put in.
        return Robolectric.buildActivity(type, next(mMain, type)).setup().get();
    }

    private static BaiduMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.efence_mapView)).getMap();
    }

    private static <T extends Overlay> List<T> overlays(BaiduMap map, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (type.isInstance(o)) {
                out.add(type.cast(o));
            }
        }
        return out;
    }

    /** Waits for an alert saying message (other screens' alerts may come and go meanwhile). */
    private static AlertDialog alert(String message) throws Exception {
        // Only the latest alert is compared, so the wait ends once the wanted alert is the most
        // recent one shown.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void carLocationAsksToBindThenShowsTheCarWhereTheDeviceSaysAndFollowsIt() throws Exception {
        enter();
        CarLocationActivity loc = open(R.id.car_life_location, CarLocationActivity.class);
        // With no device bound, the location screen alerts, and its positive button must lead to
        // the scanner, which the next line pulls from the queue.
        alert("您还没有绑定车载设备，请先绑定设备").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(loc, BarcodeScanActivity.class);

        bindDevice();
        // The server is given raw GPS coordinates, so the screen must convert them before placing
        // the marker.
        mServer.devicePosition(OBD, GPS_LAT, GPS_LON);
        loc = open(R.id.car_life_location, CarLocationActivity.class);
        final TextView address = (TextView) loc.findViewById(R.id.efence_address);
        waitFor(() -> address.getText().toString().startsWith("北纬"));
        BaiduMap map = map(loc);
        Marker marker = overlays(map, Marker.class).get(0);
        assertEquals(MAP_LAT, marker.getPosition().latitude, 1e-6);
        assertEquals(MAP_LON, marker.getPosition().longitude, 1e-6);
        assertEquals("北纬30.61485° 东经121.10272°", address.getText().toString());
        // The map camera is centred on the car marker.
        assertEquals(marker.getPosition(), map.getMapStatus().target);

        // the refresh icon asks again: one marker, at the new place
        mServer.devicePosition(OBD, 31.2, 121.5);
        loc.findViewById(R.id.image_refresh).performClick();
        waitFor(() -> address.getText().toString().startsWith("北纬31.2"));
        // The total overlay count stays at one, so a refresh replaces the old marker rather than
        // adding a second.
        assertEquals(1, map.getOverlays().size());
        assertEquals(31.2, overlays(map, Marker.class).get(0).getPosition().latitude, 0.01);
    }

    @Test
    public void fenceOpensAroundTheCarIsKeptByTheServerAndCloses() throws Exception {
        enter();
        bindDevice();
        mServer.devicePosition(OBD, GPS_LAT, GPS_LON);
        EFenceActivity fence = open(R.id.car_life_efence, EFenceActivity.class);
        // This second screen loads while the fence is still closed, and it is left untouched until
        // the server already holds a fence.
        EFenceActivity stale = open(R.id.car_life_efence, EFenceActivity.class);
        final Button toggle = (Button) fence.findViewById(R.id.efence_open_close);
        final BaiduMap map = map(fence);
        // Waits until both screens have drawn their car marker, which shows that their status
        // replies have arrived before the fence is toggled.
        waitFor(() -> !map.getOverlays().isEmpty() && !map(stale).getOverlays().isEmpty());
        assertEquals("打开电子围栏", toggle.getText().toString());
        assertEquals("北纬30.61485° 东经121.10272°",
                ((TextView) fence.findViewById(R.id.efence_address)).getText().toString());
        // While the fence is closed, only the car marker is on the map.
        assertTrue(overlays(map, Circle.class).isEmpty());

        toggle.performClick();
        // Tapping the toggle on a closed fence first shows the range panel, and the fence is only
        // requested after a range is picked and confirmed.
        assertEquals(View.VISIBLE, fence.findViewById(R.id.r_range).getVisibility());
        fence.findViewById(R.id.btn_500).performClick();
        fence.findViewById(R.id.btn_ensure).performClick();
        waitFor(() -> toggle.getText().toString().equals("关闭电子围栏"));
        Circle circle = overlays(map, Circle.class).get(0);
        assertEquals(MAP_LAT, circle.getCenter().latitude, 1e-6);
        assertEquals(MAP_LON, circle.getCenter().longitude, 1e-6);
        // The fence circle is added next to the marker and does not replace it.
        assertEquals(1, overlays(map, Marker.class).size());

        // a screen opened before still offers to open: the server refuses a second fence
        stale.findViewById(R.id.efence_open_close).performClick();
        stale.findViewById(R.id.btn_ensure).performClick();
        // The stale screen still offers to open the fence, and the server's refusal comes back as
        // this alert.
        alert("电子围栏已打开");

        // the fence is the server's: a new screen shows it open
        EFenceActivity again = open(R.id.car_life_efence, EFenceActivity.class);
        final Button againToggle = (Button) again.findViewById(R.id.efence_open_close);
        waitFor(() -> againToggle.getText().toString().equals("关闭电子围栏"));
        Circle kept = overlays(map(again), Circle.class).get(0);
        assertEquals(MAP_LAT, kept.getCenter().latitude, 1e-6);
        // A fresh screen redraws the fence from the server's data with the same radius as the
        // screen that opened it.
        assertEquals(circle.getRadius(), kept.getRadius());

        toggle.performClick();
        waitFor(() -> toggle.getText().toString().equals("打开电子围栏"));
        assertTrue(overlays(map, Circle.class).isEmpty());
        // Closing removes the circle but keeps the single car marker.
        assertEquals(1, overlays(map, Marker.class).size());
    }

    @Test
    public void fenceWithoutACarPositionSaysSo() throws Exception {
        enter();
        bindDevice();
        EFenceActivity fence = open(R.id.car_life_efence, EFenceActivity.class);
        // No position was seeded for the device, so opening the fence screen alerts at once.
        alert("暂无车辆位置信息，请稍后再试").dismiss();
        fence.findViewById(R.id.efence_open_close).performClick();
        // Tapping the toggle without a position only shows a toast, and the range panel stays
        // hidden.
        assertEquals("暂无车辆信息，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, fence.findViewById(R.id.r_range).getVisibility());
    }

    @Test
    public void findPageShowsTheUserAndEightTilesThatOpenTheirLinks() throws Exception {
        enter();
        mServer.giveMoney(PHONE, "0.51");
        // The user's portrait arrives asynchronously, and the find page reads it when it is built,
        // so the wait must come before findPage.
        waitFor(() -> mMain.getUserBitmap() != null);
        final View page = findPage();
        // The phone number shows with only its first three and last four digits, so 13800001234
        // becomes 138****1234.
        assertEquals("138****1234", ((TextView) page.findViewById(R.id.find_text_name)).getText().toString());
        assertEquals("0.51", ((TextView) page.findViewById(R.id.find_text_money)).getText().toString());
        assertTrue(((ImageView) page.findViewById(R.id.user_portrait)).getDrawable() != null);
        // Tile images load asynchronously, so the test waits for the last tile before tapping it.
        waitFor(() -> ((ImageView) page.findViewById(R.id.find_image7)).getDrawable() != null);

        page.findViewById(R.id.find_image7).performClick();
        // Each tile opens a WebViewActivity with its own linkUrl extra.
        assertEquals("http://points.example/api/img/find-club-detail.png",
                next(mMain, WebViewActivity.class).getStringExtra("linkUrl"));
        page.findViewById(R.id.find_image0).performClick();
        assertEquals("http://points.example/api/img/find-washing-detail.png",
                next(mMain, WebViewActivity.class).getStringExtra("linkUrl"));

        // a later gift shows the next time the page is opened
        mServer.giveMoney(PHONE, "1.2");
        mMain.onBackPressed();
        // The page rereads the balance when it is opened again, so 0.51 plus 1.2 shows as 1.71.
        assertEquals("1.71", ((TextView) findPage().findViewById(R.id.find_text_money)).getText().toString());
    }

    /** Taps the find entry and waits for the find page to be on top. */
    private View findPage() throws Exception {
        // Keeps the view that is showing now, so the wait below can notice when the container
        // holds a different one.
        final View before = mMain.getFragmentManager().findFragmentById(R.id.fragmen).getView();
        mMain.findViewById(R.id.car_life_find).performClick();
        // Compares by identity, so the helper would wait forever if the find page were already on
        // top.
        waitFor(() -> mMain.getFragmentManager().findFragmentById(R.id.fragmen).getView() != before);
        return mMain.getFragmentManager().findFragmentById(R.id.fragmen).getView();
    }
}

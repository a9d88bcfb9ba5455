/*
 * Exercises the home charts, the journey history list, the journey details screen and the
 * week/month/year screen under Robolectric, against the stub server that ServerTest provides. Each
 * test logs the signed-up user in and puts journeys on the server through upload, which sends five
 * telemetry points through the app's own request model. It then builds the screens and polls with
 * waitFor until their asynchronous loads show the expected text. bj renders an instant as the
 * server words it in Beijing time, and start renders a journey's start in the default zone;
 * comparing the two checks that the app picked the right journey. next, chart and row pull started
 * intents, the charts fragment and list rows out of the built activities.
 */
package com.zendatix.cpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.evvirix.socialdriver.journeyapp.JourneyData;
import com.zendatix.cpic.activity.BarcodeScanActivity;
import com.zendatix.cpic.activity.HistoryActivity;
import com.zendatix.cpic.activity.JourneyDetailsActivity2;
import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.activity.WMY_JourneyActivity;
import com.zendatix.cpic.fragment.HistoryFragment1;
import com.zendatix.cpic.fragment.SDMapFragment;
import com.zendatix.cpic.models.JourneyDetailsModel;
import com.zendatix.cpic.models.requestModels.MobileTelemetryRequestModel;
import com.zendatix.cpic.ui_elements.ZhexianView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Home tab and journey history: charts, list, details with the route, week/month/year. */
public class HistoryTest extends ServerTest {

    /**
     * Credentials registered before each test; OBD is the code typed into the scan screen to bind
     * a device to this user.
     */
    private static final String PHONE = "13800138007", PASSWORD = "abc123", OBD = "OBD7007";
    /** 2024-03-05 09:00 Beijing time. */
    private static final long DAY = 86400000L, HOUR = 3600000L, T0 = 1709600400000L;

    /**
     * Registers the user before every test; each test then logs in on its own.
     */
    @Before
    public void signUp() {
        mServer.addUser(PHONE, PASSWORD);
    }

    /** ms as the server words it (Beijing time). */
    private static String bj(String pattern, long ms) {
        // Locale.US keeps the digits fixed whatever the default locale, and the explicit zone
        // makes the result independent of the device zone: bj("yyyy-MM-dd HH:mm:ss", T0 + 2 *
        // HOUR) gives 2024-03-05 11:00:00.
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(ms);
    }

    /**
     * Puts a 4-minute journey from start on the server, through the app's upload: start, a fix over
     * the speed limit, high acceleration, high braking, end; 0.001° of latitude apart.
     */
    private static void upload(long start) throws Exception {
        // Each point's event code sits at the same index as the step the doc comment lists. Speeds
        // are in metres per second, as Location.setSpeed takes them, so the fastest fix, 40, is
        // the 144 km/h the details test expects.
        String[] types = {"3", "1", "2", "5", "4"};
        float[] speeds = {10, 40, 20, 10, 0};
        ArrayList<MobileTelemetryRequestModel> points = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Location loc = new Location("gps");
            // Five fixes run from 31.200 to 31.204 degrees north, about 0.44 km in all, which the
            // details test reads back as the distance, the start and end addresses and the map
            // centre.
            loc.setLatitude(31.2 + i * 0.001);
            loc.setLongitude(121.5);
            loc.setSpeed(speeds[i]);
            JourneyData d = new JourneyData(types[i], loc, 0.5f);
            // Fixes are 60 s apart, so the journey lasts 4 minutes, shown as 00:04:00 on the
            // details screen.
            d.time = String.valueOf(start + i * 60000L);
            MobileTelemetryRequestModel m = new MobileTelemetryRequestModel();
            // Filling the request model from JourneyData sends the same fields the app itself
            // uploads.
            m.populateFromJourneyData(d);
            points.add(m);
        }
        // The test fails at once unless the upload call returns -1.
        assertEquals(-1, uploadJourney(points));
    }

    /** The next activity of type that from started, skipping others. */
    private static Intent next(Activity from, Class<?> type) {
        // Drains the started-activity queue until an intent for the wanted class turns up. Once
        // the queue is empty, getNextStartedActivity returns null and the getComponent call
        // throws, failing the test.
        Intent i;
        do {
            i = shadowOf(from).getNextStartedActivity();
        } while (!i.getComponent().getClassName().equals(type.getName()));
        return i;
    }

    /** Binds the device on the scan screen, back to home: its charts, once they show a journey. */
    private static View bindAndResume(ActivityController<MainActivity> home) throws Exception {
        // The scan screen is built on its own. Binding is done when that screen finishes, and only
        // then does pausing and resuming home make it load the bound state.
        BarcodeScanActivity scan = Robolectric.buildActivity(BarcodeScanActivity.class).setup().get();
        ((EditText) scan.findViewById(R.id.barcode_edit)).setText(OBD);
        scan.findViewById(R.id.barcode_bind).performClick();
        waitFor(scan::isFinishing);
        // Resuming home re-reads the binding, which hides the unbound layout checked next.
        home.pause().resume();
        assertEquals(View.GONE, home.get().findViewById(R.id.main_layout_unbound).getVisibility());
        // Running pending main-looper work lets the chart fragments attach before chart looks them
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        final View charts = chart(home.get()).getView();
        // The newest slot gets text only once a journey has loaded, so this waits out the
        // asynchronous chart load.
        waitFor(() -> text(charts, R.id.top_tv4).length() > 0);
        return charts;
    }

    /** Start time as the app read it (device time zone). */
    private static String start(JourneyDetailsModel j) {
        // Uses the default time zone, unlike bj, so the comparisons in the tests hold only where
        // that zone gives the same wall-clock time as Asia/Shanghai.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(j.getStartTime());
    }

    private static void waitForText(final View root, final int id, final String expected) throws Exception {
        // Polls until the view with id under root shows exactly expected.
        waitFor(() -> expected.equals(text(root, id)));
    }

    private static HistoryFragment1 chart(Activity main) {
        // Takes the first top-level fragment that has child fragments and returns that fragment's
        // first child. get throws NoSuchElementException if no fragment has children yet;
        // bindAndResume idles the looper before calling this.
        return (HistoryFragment1) main.getFragmentManager().getFragments().stream()
                .filter(f -> f.getChildFragmentManager().getFragments().size() > 0).findFirst().get()
                .getChildFragmentManager().getFragments().get(0);
    }

    /**
     * With three journeys the four chart slots fill from the right: top_tv4 holds the newest
     * start, T0 + 2h, and top_tv1 stays empty. After a fourth upload, a plain pause and resume
     * reloads them, with T0 + 3h in top_tv4 and T0 in top_tv1, and shows no further dialog.
     */
    @Test
    public void homeShowsTheChartsOnceADeviceIsBoundReloadsThemWithoutADialogAndOpensTheList() throws Exception {
        Intent main = logIn(PHONE, PASSWORD);
        for (int k = 0; k < 3; k++) {
            upload(T0 + k * HOUR);
        }
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity home = c.get();
        // Before a device is bound, home shows the unbound layout and hides the charts.
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_layout_unbound).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.main_layout_chart).getVisibility());

        View charts = bindAndResume(c);
        assertEquals(bj("yyyy-MM-dd HH:mm:ss", T0 + 2 * HOUR), text(charts, R.id.top_tv4));
        assertEquals("", text(charts, R.id.top_tv1));

        // a fourth journey meanwhile: the next resume shows it, with no progress dialog
        upload(T0 + 3 * HOUR);
        // Counted before the resume, so the check below proves the reload added no dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        c.pause().resume();
        waitForText(charts, R.id.top_tv4, bj("yyyy-MM-dd HH:mm:ss", T0 + 3 * HOUR));
        assertEquals(bj("yyyy-MM-dd HH:mm:ss", T0), text(charts, R.id.top_tv1));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // exactly four journeys: this page is the last, no page button
        assertEquals(View.GONE, charts.findViewById(R.id.btn_left).getVisibility());
        assertEquals(View.GONE, charts.findViewById(R.id.btn_right).getVisibility());

        home.findViewById(R.id.main_btn_history).performClick();
        // next fails the test unless the history button started HistoryActivity.
        next(home, HistoryActivity.class);
    }

    /**
     * Five journeys give two pages. The first holds the newest four, T0 + 1h to T0 + 4h, and has
     * no right button. The older page holds only T0 in top_tv4, clears top_tv3 and hides the left
     * button.
     */
    @Test
    public void chartsPageFourJourneysAtATimeOpenATappedJourneyAndReloadOnBroadcast() throws Exception {
        Intent main = logIn(PHONE, PASSWORD);
        for (int k = 0; k < 5; k++) {
            upload(T0 + k * HOUR);
        }
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity home = c.get();
        View charts = bindAndResume(c);
        assertEquals(bj("yyyy-MM-dd HH:mm:ss", T0 + 4 * HOUR), text(charts, R.id.top_tv4));
        assertEquals(bj("yyyy-MM-dd HH:mm:ss", T0 + HOUR), text(charts, R.id.top_tv1));
        assertEquals(View.GONE, charts.findViewById(R.id.btn_right).getVisibility());

        // left: the older page, with one journey; the other date labels are cleared
        charts.findViewById(R.id.btn_left).performClick();
        waitForText(charts, R.id.top_tv4, bj("yyyy-MM-dd HH:mm:ss", T0));
        assertEquals("", text(charts, R.id.top_tv3));
        assertEquals(View.GONE, charts.findViewById(R.id.btn_left).getVisibility());
        charts.findViewById(R.id.btn_right).performClick();
        // Checked without waiting, so going back to the newer page must show its labels by the
        // time performClick returns.
        assertEquals(bj("yyyy-MM-dd HH:mm:ss", T0 + HOUR), text(charts, R.id.top_tv1));

        // a tap on the rightmost point of a chart opens the newest journey
        ZhexianView z = (ZhexianView) charts.findViewById(R.id.zhexian_view2);
        // Drawn once into an off-screen bitmap of its own size, so the view has been through a
        // draw pass before it is tapped.
        z.draw(new Canvas(Bitmap.createBitmap(z.getWidth(), z.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // A down and an up at x = XScale * 4, 50 ms apart, form a tap on the fourth point, the
        // newest on the page; the journey handed to the details screen therefore starts at T0 +
        // 4h.
        z.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, z.XScale * 4, 20, 0));
        z.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, z.XScale * 4, 20, 0));
        JourneyDetailsModel j = next(home, JourneyDetailsActivity2.class).getExtras().getParcelable("Journey");
        assertEquals(bj("yyyy-MM-dd HH:mm:ss", T0 + 4 * HOUR), start(j));

        upload(T0 + 5 * HOUR);
        // The RefreshDataReceive broadcast alone must make home reload, bringing the sixth
        // journey, T0 + 5h, into the newest slot.
        home.sendBroadcast(new Intent("RefreshDataReceive"));
        waitForText(charts, R.id.top_tv4, bj("yyyy-MM-dd HH:mm:ss", T0 + 5 * HOUR));
    }

    @Test
    public void shortStyledDateTakesItsDayInUtcLikeItsMonthAndTime() {
        // The default zone is swapped for Asia/Shanghai and restored in finally, so later tests
        // keep the original.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            JourneyDetailsModel j = new JourneyDetailsModel();
            j.setStartTime(new Date(T0 - 2 * HOUR));
            // T0 - 2h is 07:00 on 5 March in Shanghai but 23:00 on 4 March in UTC; the expected
            // text takes its day, month and time all from UTC.
            assertEquals("4th Mar 23:00", j.getShortStyledReadableDate());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** HistoryActivity, loaded. */
    private HistoryActivity list(int rows) throws Exception {
        // rows counts date headers as well as journeys, so three journeys over two days wait for
        // five rows.
        final HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final ListView lv = (ListView) a.findViewById(R.id.lv_history);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        return a;
    }

    private static View row(Activity a, int listId, int position) {
        ListView lv = (ListView) a.findViewById(listId);
        // A fresh row from the adapter, with no view to reuse, can be read even if the list never
        // laid that position out.
        return lv.getAdapter().getView(position, null, lv);
    }

    /**
     * In Beijing time, T0 - 13h is 20:00 on 4 March, T0 is 09:00 on 5 March and T0 + 6h is 15:00
     * on 5 March. The rows therefore run newest first: 5 March header, 15:00, 09:00, 4 March
     * header, 20:00.
     */
    @Test
    public void listHasADateHeaderBeforeEachDayRefreshesOnPullAndOpensAJourney() throws Exception {
        logIn(PHONE, PASSWORD);
        upload(T0 - 13 * HOUR);
        upload(T0);
        upload(T0 + 6 * HOUR);
        HistoryActivity a = list(5);
        assertEquals("2024年03月05日", text(row(a, R.id.lv_history, 0), R.id.tv_history_days));
        assertEquals("15:00", text(row(a, R.id.lv_history, 1), R.id.tv_startTime));
        assertEquals("92", text(row(a, R.id.lv_history, 1), R.id.tv_riskScore));
        assertEquals("2024年03月04日", text(row(a, R.id.lv_history, 3), R.id.tv_history_days));

        // A journey at 10:00 on 5 March lands between 15:00 and 09:00, making six rows once the
        // list refreshes.
        upload(T0 + HOUR);
        View pull = a.findViewById(R.id.listview_pullrefersh);
        long t = SystemClock.uptimeMillis();
        // A drag from y = 10 down to y = 300, then release, triggers the pull-to-refresh layout.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
        final ListView lv = (ListView) a.findViewById(R.id.lv_history);
        waitFor(() -> lv.getAdapter().getCount() == 6);

        // Position 0 is a date header and must open nothing; position 2 is now the 10:00 journey,
        // T0 + 1h.
        lv.performItemClick(null, 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        lv.performItemClick(null, 2, 2);
        JourneyDetailsModel j = next(a, JourneyDetailsActivity2.class).getExtras().getParcelable("Journey");
        assertEquals(bj("yyyy-MM-dd HH:mm:ss", T0 + HOUR), start(j));
    }

    /**
     * The one journey uploaded at T0 is row 1, after its date header.
     */
    @Test
    public void detailsShowTheScoresAndDrawTheRouteWithItsEventsAndSpeeds() throws Exception {
        logIn(PHONE, PASSWORD);
        upload(T0);
        HistoryActivity a = list(2);
        ((ListView) a.findViewById(R.id.lv_history)).performItemClick(null, 1, 1);
        JourneyDetailsActivity2 d = Robolectric.buildActivity(JourneyDetailsActivity2.class,
                next(a, JourneyDetailsActivity2.class)).setup().get();
        View root = d.findViewById(R.id.rootView);
        assertEquals("92", text(root, R.id.pointsLabel));
        assertEquals("90 90 95", text(root, R.id.accelerationLabel) + " " + text(root, R.id.decelerationLabel)
                + " " + text(root, R.id.speedLabel));
        assertEquals("1 1", text(root, R.id.tv_item_history_acce_message3) + " " + text(root, R.id.tv_item_history_decel_message3));
        // one distance, in km, in both places
        assertEquals("0.44km", text(root, R.id.distanceLabel));
        assertEquals("0.44km", text(root, R.id.tv_item_history_distance_message3));
        assertEquals("00:04:00", text(root, R.id.travelTimeLabel));
        // The start and end addresses show the first and last fixes as coordinates to five
        // decimals.
        assertEquals("北纬31.20000° 东经121.50000°", text(root, R.id.startAddress));
        assertEquals("北纬31.20400° 东经121.50000°", text(root, R.id.endAddress));
        assertEquals("03月05日 09:00", text(root, R.id.journeyDateLabel));

        final BaiduMap map = ((SDMapFragment) d.getFragmentManager().findFragmentByTag("JourneyMap")).getBaiduMap();
        // Six overlays are expected: the route polyline through all five fixes, and one marker per
        // fix, which the loop checks in order.
        waitFor(() -> map.getOverlays().size() == 6);
        StringBuilder icons = new StringBuilder();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Polyline) {
                assertEquals(5, ((Polyline) o).getPoints().size());
            } else {
                // Only the first marker may carry the start address as its title.
                assertEquals(icons.length() == 0, text(root, R.id.startAddress).equals(((Marker) o).getTitle()));
                icons.append(d.getResources().getResourceEntryName(((Marker) o).getIconResource())).append(' ');
            }
        }
        // The marker icons follow the upload's event order: start, over speed, acceleration,
        // braking, end.
        assertEquals("icon_start enent_bearing_speedover event_bearing_acceleration event_bearing_deceleration icon_end ",
                icons.toString());
        // 40 m/s is 144 km/h; the average is the mean of the five fix speeds, 80 / 5 = 16 m/s, or
        // 57.6 km/h.
        assertEquals("最高速度：144.0km/h", text(root, R.id.tv_item_history_speed_message1));
        assertEquals("平均速度：57.6km/h", text(root, R.id.tv_item_history_speed_message2));
        // The map is centred on 31.202, halfway between the first and last fix.
        assertEquals(31.202, map.getMapStatus().target.latitude, 1e-9);

        // a journey the server does not hold: its scores show, the route stays empty
        JourneyDetailsModel other = new JourneyDetailsModel();
        // The lenient org.json parser accepts the unquoted keys and values. No journey with these
        // times was uploaded, so the server has no route for it.
        other.populateFromJSON(new JSONObject("{distanceTravelled:1,distanceUnits:km,riskScore:50,accelScore:50,"
                + "decelScore:50,speedScore:50,idlingTime:'00:00:00',startAddress:a,endAddress:b,giveMoney:0,"
                + "nightScore:100,areaScore:100,durationScore:100,distanceScore:100,nightFlag:0,integral:0,accelCount:0,"
                + "decelCount:0,overSpeedCount:0,startTime:'2024-03-05 09:00:00',endTime:'2024-03-05 09:04:01',duration:x}"));
        Intent i = new Intent().putExtra("Journey", (android.os.Parcelable) other);
        // Taking the latest dialog before launch lets the wait below see a new loading dialog
        // appear and then close, which marks the end of the route request.
        final Dialog before = ShadowDialog.getLatestDialog();
        JourneyDetailsActivity2 none = Robolectric.buildActivity(JourneyDetailsActivity2.class, i).setup().get();
        assertEquals("50", text(none.findViewById(R.id.rootView), R.id.pointsLabel));
        final BaiduMap empty = ((SDMapFragment) none.getFragmentManager().findFragmentByTag("JourneyMap")).getBaiduMap();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(empty.getOverlays().isEmpty());
        assertEquals("", text(none.findViewById(R.id.rootView), R.id.tv_item_history_speed_message1));
    }

    /**
     * Four journeys on four different days make eight history rows. The week tab lists only the
     * journey from an hour ago, the month tab adds the one from 10 days ago, the year tab adds the
     * one from 100 days ago, and the one 400 days back never shows.
     */
    @Test
    public void periodTabsListTheJourneysOfTheLastWeekMonthAndYear() throws Exception {
        logIn(PHONE, PASSWORD);
        long now = System.currentTimeMillis();
        for (long ago : new long[]{400 * DAY, 100 * DAY, 10 * DAY, HOUR}) {
            upload(now - ago);
        }
        HistoryActivity a = list(8);
        a.findViewById(R.id.btn_collect).performClick();
        final WMY_JourneyActivity w = Robolectric.buildActivity(WMY_JourneyActivity.class,
                next(a, WMY_JourneyActivity.class)).setup().get();
        final ListView lv = (ListView) w.findViewById(R.id.wmy_listView);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        assertEquals(bj("yyyy-MM-dd HH:mm:ss", now - HOUR), text(row(w, R.id.wmy_listView, 0), R.id.tv_startTime));
        assertEquals("行驶距离：0.44km", text(row(w, R.id.wmy_listView, 0), R.id.tv_distanceTravelled));
        w.findViewById(R.id.wmy_btn_m).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 2);
        w.findViewById(R.id.wmy_btn_y).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 3);
        // Rows run newest first, so the year tab's third row is the journey from 100 days ago.
        assertEquals(bj("yyyy-MM-dd HH:mm:ss", now - 100 * DAY), text(row(w, R.id.wmy_listView, 2), R.id.tv_startTime));
    }
}

/*
 * Checks the points tab, the points history, the ranking and the gift money screens against the
 * stub server. Before each test a user is registered and logged in, and the static
 * PresentMoneyFrangment.PRESENT_MONEY is reset to "0", since a static keeps its value from one
 * test to the next. journey uploads telemetry through the app's request model, and earnAndSpend
 * changes the points three ways by sending the app's requests directly; the screens are then built
 * and polled with waitFor. pull fakes the pull-to-refresh gesture, while rows, row and started
 * read lists and the started-activity queue.
 */
package com.zendatix.cpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvirix.socialdriver.journeyapp.JourneyData;
import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.activity.MoneyDetailActivity;
import com.zendatix.cpic.activity.PointDetailActivity;
import com.zendatix.cpic.activity.PointRankingActivity;
import com.zendatix.cpic.fragment.PresentMoneyFrangment;
import com.zendatix.cpic.models.requestModels.ExchangeGoodsRequestModel;
import com.zendatix.cpic.models.requestModels.MobileTelemetryRequestModel;
import com.zendatix.cpic.models.requestModels.RedBagRequestModel;
import com.zendatix.cpic.models.requestModels.ShopAddressEditRequestModel;
import com.zendatix.cpic.requests.ExchangeGoodsRequest;
import com.zendatix.cpic.requests.RedBagRequest;
import com.zendatix.cpic.requests.ShopAddressEditRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Points and gift money: the points tab, points history, ranking and gift money, against the stub server. */
public class PointsTest extends ServerTest {

    private static final String PHONE = "13800138008", PASSWORD = "abc123";
    private Intent mMainIntent;
    /**
     * Counts the journeys uploaded so far in this test. JUnit makes a new instance per test, so
     * the count restarts at 0, and each journey starts an hour after the last.
     */
    private int mJourneys;

    @Before
    public void logInUser() throws Exception {
        mServer.addUser(PHONE, PASSWORD);
        mMainIntent = logIn(PHONE, PASSWORD);
        PresentMoneyFrangment.PRESENT_MONEY = "0";
    }

    /** Uploads a new journey 0.1° due north (11.1 km) with events of type ("2" speeding up, "5" braking). */
    private void journey(int events, String type) throws Exception {
        List<MobileTelemetryRequestModel> points = new ArrayList<>();
        long t0 = 1700000000000L + 3600000L * mJourneys++;
        // Makes events + 2 fixes: a plain first and last fix with the event fixes between, spread
        // evenly so the last always lands at 31.3. For events = 3 the latitudes are 31.2, 31.225,
        // 31.25, 31.275 and 31.3.
        for (int i = 0; i <= events + 1; i++) {
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            loc.setLatitude(31.2 + 0.1 * i / (events + 1));
            loc.setLongitude(121.5);
            loc.setSpeed(10);
            // Only the inner fixes carry type; the first fix and the last (i > events) are "1".
            JourneyData d = new JourneyData(i == 0 || i > events ? "1" : type, loc, 0.5f);
            d.time = String.valueOf(t0 + i * 60000L);
            MobileTelemetryRequestModel m = new MobileTelemetryRequestModel();
            m.populateFromJourneyData(d);
            points.add(m);
        }
        assertEquals(-1, uploadJourney(points));
    }

    /** A safe journey (+111), the red bag (+100) and an exchange (-150): 61 left, 211 earned. */
    private void earnAndSpend() throws Exception {
        journey(0, "1");
        // The red bag is claimed with a request model left at its defaults.
        send(new RedBagRequest(new RedBagRequestModel()));
        ShopAddressEditRequestModel address = new ShopAddressEditRequestModel();
        address.setUserName("张三");
        address.setTel("13900139000");
        address.setAddress("哈尔滨市道里区中央大街1号");
        // The address sent here supplies the user's city, which the ranking screen shows.
        send(new ShopAddressEditRequest(address));
        ExchangeGoodsRequestModel goods = new ExchangeGoodsRequestModel();
        goods.setProductId("1002");
        goods.setArea("0");
        // The test fails unless the exchange returns error code -1.
        assertEquals(-1, send(new ExchangeGoodsRequest(goods)).getErrorStatusCode());
    }

    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        // A down at y = 10, a short move to 60, a long move to 400 and an up, all at x = 50 and
        // one timestamp, drag the layout far enough to start a refresh.
        float[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
        for (float[] m : moves) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) m[0], 50, m[1], 0));
        }
    }

    private static int rows(ListView list) {
        // Returns 0 until an adapter is set, so waitFor can poll before the first load ends.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Clearing the rest of the queue means the next call sees only activities started after
        // this one.
        shadowOf(from).clearNextStartedActivities();
        return next;
    }

    /**
     * 120 points show both as the tab's usable points and in the shop figure. After 30 more,
     * leaving the tab and coming back reloads the figure to 150.
     */
    @Test
    public void pointsTabShowsUsablePointsGivesThemToTheShopAndOpensThePointsScreens() throws Exception {
        mServer.givePoints(PHONE, 120);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mMainIntent).setup().get();
        waitFor(() -> text(main, R.id.point_text_usable).equals("120"));
        assertEquals("120", main.getShopPoint());
        assertEquals("120", text(main, R.id.useable_point));
        // shown again: loaded again
        mServer.givePoints(PHONE, 30);
        main.findViewById(R.id.bt_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.bt_money).performClick();
        waitFor(() -> text(main, R.id.point_text_usable).equals("150"));
        assertEquals("150", text(main, R.id.useable_point));

        shadowOf(main).clearNextStartedActivities();
        // The detail and ranking buttons open their own activities, while the gift money button
        // swaps in a page inside MainActivity; the looper is therefore idled before that page's
        // detail button is looked up.
        main.findViewById(R.id.point_bt_detail).performClick();
        assertEquals(PointDetailActivity.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(R.id.point_bt_ranking).performClick();
        assertEquals(PointRankingActivity.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(R.id.point_bt_present_money).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View detail = main.findViewById(R.id.money_point_bt_detail);
        detail.performClick();
        assertEquals(MoneyDetailActivity.class.getName(), started(main).getComponent().getClassName());
        ((View) detail.getParent()).findViewById(R.id.ib_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.findViewById(R.id.money_point_bt_detail));
    }

    /**
     * Rows run newest first: exchange -150, red bag +100, journey +111, leaving 111 + 100 - 150 =
     * 61.
     */
    @Test
    public void historyListsEachChangeNewestFirstAndAFailedRefreshKeepsIt() throws Exception {
        earnAndSpend();
        PointDetailActivity a = Robolectric.buildActivity(PointDetailActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.present_money_listview);
        waitFor(() -> rows(list) == 3);
        assertEquals("61", text(a, R.id.present_textview_money));
        View spent = row(list, 0);
        assertEquals("-150", text(spent, R.id.item_present_money));
        assertEquals("兑换商品：汽车防冻玻璃水", text(spent, R.id.item_present_comment));
        assertTrue(text(spent, R.id.item_present_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("+100", text(row(list, 1), R.id.item_present_money));
        assertEquals("抢红包", text(row(list, 1), R.id.item_present_comment));
        assertEquals("+111", text(row(list, 2), R.id.item_present_money));
        assertEquals("驾驶积分：行程11.1公里，评分100", text(row(list, 2), R.id.item_present_comment));

        // a refresh that fails leaves the rows shown
        mServer.stop();
        pull(a.findViewById(R.id.pullrefersh));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("网络连接失败，请检查网络后重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(3, rows(list));
        mServer.start();
        mServer.givePoints(PHONE, 5);
        pull(a.findViewById(R.id.pullrefersh));
        waitFor(() -> rows(list) == 4);
        assertEquals("+5", text(row(list, 0), R.id.item_present_money));
        assertEquals("66", text(a, R.id.present_textview_money));
    }

    @Test
    public void rankingOrdersTheCitysUsersByPointsEarned() throws Exception {
        mServer.addUser("13800138009", PASSWORD);
        mServer.addUser("13800138007", PASSWORD);
        mServer.givePoints("13800138009", 211);
        mServer.givePoints("13800138007", 300);
        // 211 earned, 61 left: spending does not lower the rank; the tie goes to the earlier user
        earnAndSpend();
        PointRankingActivity a = Robolectric.buildActivity(PointRankingActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lv_point_ranking);
        waitFor(() -> rows(list) == 3);
        assertEquals("哈尔滨", text(a, R.id.tv_address));
        assertEquals("2", text(a, R.id.tv_ranking2));
        assertEquals("总积分：211分", text(a, R.id.tv_ranking3));
        // The user's own account appears with the middle four digits masked.
        assertEquals("账号：138****8008", text(a, R.id.tv_username));
        String[][] expected = {{"1", "138****8007", "300"}, {"2", "138****8008", "211"}, {"3", "138****8009", "211"}};
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(expected[i][0], text(row, R.id.tv_PointRanking));
            assertEquals(expected[i][1], text(row, R.id.tv_user_name));
            assertEquals(expected[i][2], text(row, R.id.tv_user_point));
        }
        ImageView portrait = (ImageView) row(list, 0).findViewById(R.id.item_user_portrait);
        // The portrait loads asynchronously, so the test waits for it.
        waitFor(() -> portrait.getDrawable() != null);
    }

    @Test
    public void giftMoneyComesFromSafeJourneysAndReloadsOnTheRefreshBroadcast() throws Exception {
        // Two plain journeys, one with eight accelerations and one with three brakings. Three of
        // them earn gift money: three rows totalling 1.68, the newest 0.56.
        journey(0, "1");
        journey(0, "1");
        journey(8, "2");
        journey(3, "5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mMainIntent).setup().get();
        main.findViewById(R.id.point_bt_present_money).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = main.findViewById(R.id.money_point_present);
        ListView list = (ListView) page.findViewById(R.id.present_money_listview);
        // a score under 80 (73 with eight hard accelerations) earns no gift money
        waitFor(() -> rows(list) == 3);
        assertEquals("1.68", text(page, R.id.present_textview_money));
        assertEquals("0.56", text(row(list, 0), R.id.item_present_money));

        journey(3, "5");
        // The refresh broadcast reloads the page: a fourth row and 1.68 + 0.56 = 2.24, which is
        // also written to the static PRESENT_MONEY.
        main.sendBroadcast(new Intent("RefreshDataReceive"));
        waitFor(() -> rows(list) == 4);
        assertEquals("2.24", text(page, R.id.present_textview_money));
        assertEquals("2.24", PresentMoneyFrangment.PRESENT_MONEY);

        // MoneyDetailActivity lists the same four rows newest first: the latest braking journey
        // scored 90 and the oldest plain one scored 100.
        MoneyDetailActivity d = Robolectric.buildActivity(MoneyDetailActivity.class).setup().get();
        ListView history = (ListView) d.findViewById(R.id.present_money_listview);
        waitFor(() -> rows(history) == 4);
        assertEquals("2.24", text(d, R.id.present_textview_money));
        assertEquals("+0.56", text(row(history, 0), R.id.item_present_money));
        assertEquals("安全驾驶礼金：行程11.1公里，评分90", text(row(history, 0), R.id.item_present_comment));
        assertEquals("安全驾驶礼金：行程11.1公里，评分100", text(row(history, 3), R.id.item_present_comment));
    }
}

/*
 * Tests the points shop of the app under Robolectric: each test registers the user PHONE in
 * freshUser, logs in, then builds the shop screens with Robolectric controllers and clicks through
 * them. Screens load from server answers, so each step waits with waitFor on a visible result
 * before asserting. started() and alert() read what a click produced, the queue of started
 * activities or the message of a showing alert. openAddress and exchange drive the address form.
 * Point balances are read back from the server through points(). openShop must run first in any
 * test that reads mMain.
 */
package com.zendatix.cpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.cpic.activity.ChooseAreaActivity;
import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.activity.ShopAddressActivity;
import com.zendatix.cpic.activity.ShopDetailActivity;
import com.zendatix.cpic.activity.ShopOrderActivity;
import com.zendatix.cpic.activity.ShopRedBagActivity;
import com.zendatix.cpic.activity.WebViewActivity;
import com.zendatix.cpic.models.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The points shop: goods, detail, exchange, orders, red bag and area, against the stub server. */
public class ShopTest extends ServerTest {
    /**
     * The account registered before each test; every login and every server lookup in this class
     * uses it.
     */
    private static final String PHONE = "13800138000";
    /**
     * Assigned only by openShop, so a test that reads the main screen through it must call
     * openShop first.
     */
    private ActivityController<MainActivity> mMain;

    @Before
    public void freshUser() throws Exception {
        // Runs before each test, so logIn and the server's userInfo lookup for PHONE find an
        // existing account.
        mServer.addUser(PHONE, "abc12345");
    }

    /** Logs in, opens the shop tab and waits for its goods grid. */
    private GridView openShop() throws Exception {
        // The intent returned by logIn is the main screen's launch intent; setup takes the
        // activity through create, start, resume and visible.
        mMain = Robolectric.buildActivity(MainActivity.class, logIn(PHONE, "abc12345")).setup();
        mMain.get().findViewById(R.id.bt_finds).performClick();
        final GridView grid = (GridView) mMain.get().findViewById(R.id.shop_grid);
        // The tiles come from a server answer, so the adapter is empty until that answer arrives;
        // returning only after a nonzero count lets callers index tiles at once.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        return grid;
    }

    private static String tile(GridView grid, int i) {
        // Inflates the tile at index i without a recycled view and reads its title, so the text
        // reflects the adapter's current data.
        return text(grid.getAdapter().getView(i, null, grid), R.id.item_shop_text_title);
    }

    /** The activity started last (the newest comes first); forgets the others. */
    private static Intent started(Class<? extends Activity> expected) {
        // The first entry is taken before draining, so the drain below cannot discard it; with
        // nothing started, last is null.
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Empties the queue so the next started() call sees only activities started after this
        // one.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the start-up ones (advert, device scan, permissions)
        }
        // An intent carries only a component name, so the check compares class names.
        assertEquals(expected.getName(), last.getComponent().getClassName());
        return last;
    }

    private static String alert() {
        // The latest dialog may be of another kind, or already dismissed; both cases read as "".
        Dialog d = ShadowDialog.getLatestDialog();
        // Callers use isEmpty() to mean that no alert is showing.
        return !(d instanceof AlertDialog) || !d.isShowing() ? "" : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens the address screen for productId once its address query has been answered. */
    private ShopAddressActivity openAddress(String productId) throws Exception {
        // Only create() runs here, so the comment field exists before the screen starts its
        // address query.
        ActivityController<ShopAddressActivity> c = Robolectric.buildActivity(ShopAddressActivity.class,
                new Intent().putExtra("productId", productId)).create();
        // the looper has not run yet: the answer overwrites this mark
        final EditText comment = (EditText) c.get().findViewById(R.id.edit_comment);
        // The stored comment may itself be empty, so the field is seeded with a mark the answer
        // will replace; "" still differs from "#".
        comment.setText("#");
        // The remaining lifecycle steps let the screen send its query and apply the answer.
        c.start().postCreate(null).resume().visible();
        waitFor(() -> !comment.getText().toString().equals("#"));
        return c.get();
    }

    /** Fills the address form and confirms; returns the screen once the exchange has answered. */
    private ShopAddressActivity exchange(String productId) throws Exception {
        final ShopAddressActivity a = openAddress(productId);
        // These values are what the exchange stores; a later openAddress for the same user shows
        // them again, as the exchange test checks.
        type(a, R.id.edit_userName, "张三");
        type(a, R.id.edit_tel, "13900139000");
        type(a, R.id.edit_address, "哈尔滨市道里区中央大街1号");
        type(a, R.id.edit_comment, "工作日送货");
        a.findViewById(R.id.btn_ok).performClick();
        // Success finishes the screen and refusal shows an alert, so either ends the wait; callers
        // tell them apart with isFinishing().
        waitFor(() -> a.isFinishing() || !alert().isEmpty());
        return a;
    }

    private int points() {
        // The balance is read from the server's record, so assertions see what was actually
        // charged rather than what a screen shows.
        return mServer.userInfo(PHONE).get("points").getAsInt();
    }

    @Test
    public void shopTabShowsTheAreaGoodsAndBannersOpenTheirScreens() throws Exception {
        GridView grid = openShop();
        // The logged-in user's area offers two goods.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("车载手机支架", tile(grid, 0));
        View tile = grid.getAdapter().getView(1, null, grid);
        // The tile shows the price in points and the market price with a prefix and a half-width
        // colon.
        assertEquals("150", text(tile, R.id.item_shop_text_price));
        assertEquals("市场价:59元", text(tile, R.id.item_shop_text_market_price));

        ViewPager pager = (ViewPager) mMain.get().findViewById(R.id.shop_index_viewpage);
        assertEquals(2, pager.getAdapter().getCount());
        ((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
        // Banner 1 opens the web view with its link; banner 0 opens the red bag. Each started()
        // call drains the queue, so the second check cannot see the first start.
        assertEquals("http://points.example/api/img/banner-hlj-winter-detail.png",
                started(WebViewActivity.class).getStringExtra("linkUrl"));
        ((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
        started(ShopRedBagActivity.class);
    }

    @Test
    public void goodsTileOpensItsDetailWhichLeadsToTheExchange() throws Exception {
        GridView grid = openShop();
        // Position 1 is the second tile, whose detail is product 1002.
        grid.performItemClick(null, 1, 1);
        final ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class,
                started(ShopDetailActivity.class)).setup().get();
        // The detail loads from a server answer, so the name is awaited before the other fields
        // are read.
        waitFor(() -> text(detail, R.id.tv_name).equals("汽车防冻玻璃水"));
        assertEquals("150", text(detail, R.id.tv_integral));
        // Unlike the tile, the detail screen shows the market price with a full-width colon.
        assertEquals("市场价：59元", text(detail, R.id.tv_marketPrice));
        assertEquals("零下40度不结冰，2升装", text(detail, R.id.tv_memo));
        detail.findViewById(R.id.shop_btn_exchange).performClick();
        assertEquals("1002", started(ShopAddressActivity.class).getStringExtra("productId"));

        // goods of another area are refused
        Robolectric.buildActivity(ShopDetailActivity.class, new Intent().putExtra("productId", "2001")).setup();
        // Product 2001 belongs to another area, so the detail screen shows the refusal alert
        // instead of the goods.
        waitFor(() -> alert().equals("本地区没有该商品"));
    }

    @Test
    public void exchangeSavesTheAddressSpendsThePointsAndRefusesWhenTooFew() throws Exception {
        // Only logs in; this test never builds the main screen, so mMain stays unset.
        logIn(PHONE, "abc12345");
        mServer.givePoints(PHONE, 100);
        // With no address stored yet, the form opens empty.
        ShopAddressActivity empty = openAddress("1001");
        assertEquals("", text(empty, R.id.edit_address));
        empty.findViewById(R.id.btn_ok).performClick();
        // The form refuses an empty name with a toast before any exchange.
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());

        // Item 1001 costs 80 points, so 100 − 80 leaves the 20 asserted below, and the finished
        // screen goes on to the order list.
        assertTrue(exchange("1001").isFinishing());
        started(ShopOrderActivity.class);
        assertEquals(20, points());

        // the stored address comes back; 20 points do not buy an 80-point item
        ShopAddressActivity again = openAddress("1001");
        assertEquals("13900139000", text(again, R.id.edit_tel));
        assertEquals("哈尔滨市道里区中央大街1号", text(again, R.id.edit_address));
        // The stored name, tel and address are sent again, but 20 < 80, so the server refuses.
        again.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> !alert().isEmpty());
        assertEquals("积分不足，兑换该商品需要80积分", alert());
        assertFalse(again.isFinishing());
        // The refusal leaves the balance untouched.
        assertEquals(20, points());
    }

    @Test
    public void ordersShowTheirStatusAndConfirmingReceiptCompletesOne() throws Exception {
        logIn(PHONE, "abc12345");
        mServer.givePoints(PHONE, 100);
        // One exchange of 1001 leaves exactly one order.
        exchange("1001");
        final ListView list = (ListView) Robolectric.buildActivity(ShopOrderActivity.class)
                .setup().get().findViewById(R.id.order_listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("车载手机支架", text(row, R.id.item_order_text_title));
        assertEquals("待发货", text(row, R.id.item_order_text_status));
        // The confirm button stays hidden while the order awaits shipping.
        assertEquals(View.GONE, row.findViewById(R.id.order_btn_confirm).getVisibility());

        // The server marks the orders shipped; a new order screen is built to load the new state.
        mServer.shipOrders(PHONE);
        final ListView shipped = (ListView) Robolectric.buildActivity(ShopOrderActivity.class)
                .setup().get().findViewById(R.id.order_listView);
        waitFor(() -> shipped.getAdapter().getCount() == 1);
        row = shipped.getAdapter().getView(0, null, shipped);
        assertEquals("已发货", text(row, R.id.item_order_text_status));
        assertEquals("运单编号：SF00000001", text(row, R.id.order_express_number));
        row.findViewById(R.id.order_btn_confirm).performClick();
        // Confirming receipt changes the order; the row is inflated again each check so the status
        // comes from the adapter's current data.
        waitFor(() -> text(shipped.getAdapter().getView(0, null, shipped), R.id.item_order_text_status).equals("已完成"));
    }

    @Test
    public void redBagGrantsPointsOnceADayAndTheShopShowsThem() throws Exception {
        // Called for mMain, whose point label is checked after the grab.
        openShop();
        final ShopRedBagActivity bag = Robolectric.buildActivity(ShopRedBagActivity.class).setup().get();
        bag.findViewById(R.id.red_get_point).performClick();
        // The result text appears only once the server has answered the grab.
        waitFor(() -> bag.findViewById(R.id.red_point).getVisibility() == View.VISIBLE);
        assertEquals("恭喜您本次抢得100积分", text(bag, R.id.red_point));
        assertEquals(View.INVISIBLE, bag.findViewById(R.id.red_get_point).getVisibility());
        // The main screen's label shows the new balance without being rebuilt, and the server
        // holds the same 100.
        assertEquals("100", text(mMain.get(), R.id.useable_point));
        assertEquals(100, points());

        final ShopRedBagActivity again = Robolectric.buildActivity(ShopRedBagActivity.class).setup().get();
        again.findViewById(R.id.red_get_point).performClick();
        // A second grab on the same day is refused by the server.
        waitFor(() -> alert().equals("今天的红包已经抢过了，明天再来吧"));
        // After a refusal the grab button stays visible, unlike after a success.
        assertEquals(View.VISIBLE, again.findViewById(R.id.red_get_point).getVisibility());
        assertEquals("100", text(mMain.get(), R.id.useable_point));
        assertEquals(100, points());
    }

    @Test
    public void areaButtonPicksJilinAndTheGoodsFollow() throws Exception {
        final GridView grid = openShop();
        mMain.get().findViewById(R.id.btn_area).performClick();
        ChooseAreaActivity choose = Robolectric.buildActivity(ChooseAreaActivity.class,
                started(ChooseAreaActivity.class)).setup().get();
        // the login's area: the user's city 哈尔滨 is in 黑龙江
        ImageView heilongjiang = (ImageView) choose.findViewById(R.id.image_heilongjiang);
        // The login's area is shown as pressed when the picker opens.
        assertEquals(R.drawable.area_press, shadowOf(heilongjiang.getDrawable()).getCreatedFromResId());
        // Tapping the Jilin row moves the pressed image to it.
        choose.findViewById(R.id.r_jilin).performClick();
        ImageView jilin = (ImageView) choose.findViewById(R.id.image_jilin);
        assertEquals(R.drawable.area_press, shadowOf(jilin.getDrawable()).getCreatedFromResId());
        choose.findViewById(R.id.btn_ok).performClick();
        assertTrue(choose.isFinishing());
        // Confirming stores area code 1 and its name in the UserModel singleton.
        assertEquals(1, UserModel.getInstance().getAreaCode());
        assertEquals("吉林", UserModel.getInstance().getAreaName());

        // Pausing and resuming the main screen reloads the goods for the newly stored area.
        mMain.pause().resume();
        waitFor(() -> tile(grid, 0).equals("洗车券"));
        assertEquals(2, grid.getAdapter().getCount());
    }
}

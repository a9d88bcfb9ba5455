/*
 * Tests the violation screens under Robolectric: a car is added through the add screen, which
 * needs a province picked in a dialog and a city picked through one or two picker screens. The car
 * is then listed, shown with its violations, edited and deleted. Screens are chained by taking the
 * intent that one activity started (next) and building the target activity from it; pickCity stops
 * the add screen and restarts it to mimic returning. Car and city choices pass between screens
 * through the shared AppModel instance, whose fields are cleared before each test. The last test
 * checks GetCitylistRequest.convert directly.
 */
package com.zendatix.cpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.activity.SpecificationActivity;
import com.zendatix.cpic.activity.WeizhangAddCarActivity;
import com.zendatix.cpic.activity.WeizhangCitySelectActivity;
import com.zendatix.cpic.activity.WeizhangCitySelectTwoActivity;
import com.zendatix.cpic.activity.WeizhangListActivity;
import com.zendatix.cpic.activity.WeizhangShowActivity;
import com.zendatix.cpic.application.AppModel;
import com.zendatix.cpic.fragment.BreakRulesFrangment;
import com.zendatix.cpic.models.requestModels.ThirdGetCitylistRequestModel;
import com.zendatix.cpic.requeststhirdparty.GetCitylistRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The violation screens: cars listed, added, edited and deleted, the city picker, a car's violations. */
public class WeizhangTest extends ServerTest {

    @Before
    public void clearAppModel() throws Exception {
        // Clears the fields the screens share, so a city, car or request left by an earlier test
        // cannot prefill this one.
        AppModel m = AppModel.getInstance();
        m.citybean = null;
        m.selecedListBean = null;
        m.noWeizhangtRequestModel = null;
        m.noWeizhangbeanList = null;
        mServer.addUser("13800000011", "abc123");
        // Registers and logs in a fresh account, so its car list starts empty.
        logIn("13800000011", "abc123");
    }

    @Test
    public void carLifeEntryListsTheCarsAndFollowsAnAdd() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bt_weizhang).performClick();
        drainStarts(); // the advert
        // The entry button of the car-life page leads to the car list.
        main.findViewById(R.id.bt_weizhang_entry).performClick();
        Intent toList = next(main, WeizhangListActivity.class);
        ActivityController<WeizhangListActivity> listCtrl = Robolectric.buildActivity(WeizhangListActivity.class, toList).setup();
        // loaded() waits for the list's answer, so the count reflects the server.
        ListView cars = loaded(listCtrl.get());
        assertEquals(0, cars.getAdapter().getCount());

        listCtrl.get().findViewById(R.id.btn_add).performClick();
        ActivityController<WeizhangAddCarActivity> add = Robolectric.buildActivity(WeizhangAddCarActivity.class,
                next(listCtrl.get(), WeizhangAddCarActivity.class)).setup();
        WeizhangAddCarActivity a = add.get();
        // Province index 2 with A12345 makes the plate 沪A12345, as asserted after submit.
        fillPlate(a, 2, "A12345");
        // City 0 with no sub-city is 上海.
        pickCity(add, 0, -1);
        assertEquals("上海", text(a, R.id.city_tv));
        // The field hints depend on the city: for 上海 the full engine number and the last 6 VIN
        // digits, and no owner row.
        assertEquals("请完整输入", ((TextView) a.findViewById(R.id.ecode_et)).getHint().toString());
        assertEquals("请输入后6位", ((TextView) a.findViewById(R.id.vcode_et)).getHint().toString());
        assertEquals(View.GONE, a.findViewById(R.id.owner_rl).getVisibility());
        type(a, R.id.vcode_et, "654321");
        a.findViewById(R.id.btn_submit).performClick();
        // With the engine number missing, the form is refused with a toast.
        assertEquals("请输入发动机号", ShadowToast.getTextOfLatestToast());

        // the agreement opens; coming back keeps the city and what was typed
        a.findViewById(R.id.m_text_xieyi).performClick();
        next(a, SpecificationActivity.class);
        // Stopping and restarting the add screen stands for coming back from the agreement screen.
        add.pause().stop().restart().resume();
        assertEquals("上海", text(a, R.id.city_tv));
        assertEquals("654321", text(a, R.id.vcode_et));

        type(a, R.id.ecode_et, "E998877");
        // submit() returns once the add screen has finished after its server answer.
        submit(a);
        next(a, WeizhangShowActivity.class);
        // The request for the show screen carries the full plate, province and number together.
        assertEquals("沪A12345", AppModel.getInstance().noWeizhangtRequestModel.carno);

        // Restarting the list makes it load again and include the new car.
        listCtrl.pause().stop().restart().resume();
        cars = loaded(listCtrl.get());
        assertEquals(1, cars.getAdapter().getCount());
        View row = cars.getAdapter().getView(0, null, cars);
        assertEquals("沪A12345", text(row, R.id.tv_car_no));
        // A car added without choosing a size shows as 小型车, along with its query city.
        assertEquals("小型车 · 查询城市：上海", text(row, R.id.tv_car_info));

        // the violation page lists the same cars and leads to them
        BreakRulesFrangment rules = new BreakRulesFrangment();
        main.showFragment(rules, false, false);
        // The fragment's view and list appear only after it is shown and its data arrives, so both
        // are awaited.
        waitFor(() -> rules.getView() != null && ((ListView) rules.getView().findViewById(R.id.lv_cars)).getCount() == 1);
        rules.getView().findViewById(R.id.bt_my_cars).performClick();
        next(main, WeizhangListActivity.class);
    }

    @Test
    public void carIsFilledFromItsDetailEditedAndDeleted() throws Exception {
        addCar();
        ActivityController<WeizhangListActivity> listCtrl = Robolectric.buildActivity(WeizhangListActivity.class).setup();
        ListView cars = loaded(listCtrl.get());
        // Taps the first row, the car just added.
        cars.performItemClick(null, 0, 0);
        Intent toShow = next(listCtrl.get(), WeizhangShowActivity.class);
        WeizhangShowActivity show = Robolectric.buildActivity(WeizhangShowActivity.class, toShow).setup().get();
        show.findViewById(R.id.txt_editcar).performClick();
        WeizhangAddCarActivity edit = Robolectric.buildActivity(WeizhangAddCarActivity.class,
                next(show, WeizhangAddCarActivity.class)).setup().get();
        // The edit screen is prefilled from the car's detail: province, number, city and engine
        // number.
        assertEquals("沪", text(edit, R.id.chenumber_sheng_tv));
        assertEquals("A12345", text(edit, R.id.chenumber_et));
        assertEquals("上海", text(edit, R.id.city_tv));
        assertEquals("E1", text(edit, R.id.ecode_et));
        assertEquals(View.GONE, edit.findViewById(R.id.owner_rl).getVisibility());

        type(edit, R.id.chenumber_et, "B67890");
        // dache_bt switches the car to 大型车, as the list row shows after saving.
        edit.findViewById(R.id.dache_bt).performClick();
        submit(edit);
        next(edit, WeizhangShowActivity.class);
        // The restart reloads the list, which shows the edited plate and size.
        listCtrl.pause().stop().restart().resume();
        cars = loaded(listCtrl.get());
        View row = cars.getAdapter().getView(0, null, cars);
        assertEquals("沪B67890", text(row, R.id.tv_car_no));
        assertEquals("大型车 · 查询城市：上海", text(row, R.id.tv_car_info));

        ListView list = cars;
        // The adapter object is remembered, so the wait below can tell when it has been replaced.
        Object before = cars.getAdapter();
        // The long-click listener is called directly with a null view for row 0, which brings up
        // the delete confirmation.
        cars.getOnItemLongClickListener().onItemLongClick(cars, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only a replacement adapter ends the wait, so the count below is the list after the
        // deletion.
        waitFor(() -> list.getAdapter() != before);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void showListsTheUnhandledViolationsWithTotals() throws Exception {
        Intent toShow = addCar();
        WeizhangShowActivity show = Robolectric.buildActivity(WeizhangShowActivity.class, toShow).setup().get();
        final TextView number = (TextView) show.findViewById(R.id.weizhang_number_tv);
        // The totals are empty until the violations arrive.
        waitFor(() -> number.getText().length() > 0);
        assertEquals("沪A12345", text(show, R.id.txt_title));
        // Two violations, with fines 200 + 0 = 200 and 3 points deducted.
        assertEquals("违章2", number.getText().toString());
        assertEquals("罚款200", text(show, R.id.weizhang_money_tv));
        assertEquals("扣分3", text(show, R.id.weizhang_koufen_tv));

        ViewPager pager = (ViewPager) show.findViewById(R.id.menu_viewpager);
        // The first fragment of the pager holds the unhandled violations.
        ListView rows = (ListView) show.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.lv_bluetooth_list);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("上海市延安高架路华山路口", text(row, R.id.pinglun_name));
        assertEquals("机动车违反禁令标志指示的", text(row, R.id.pinglun_content));
        // Only the start of the time is checked, so later digits and the rest of the format are
        // left open.
        assertTrue(text(row, R.id.pinglun_time).startsWith("2017年07月1"));
        assertEquals("200", text(row, R.id.pinglun_money));
        assertEquals("3", text(row, R.id.pinglun_fen));
        // The second violation carries no fine, so the total of 200 comes from the first.
        assertEquals("0", text(rows.getAdapter().getView(1, null, rows), R.id.pinglun_money));

        show.findViewById(R.id.recommendItem).performClick();
        // Tapping recommendItem moves the pager to page 1, the handled violations.
        assertEquals(1, pager.getCurrentItem());
        View handled = show.getSupportFragmentManager().getFragments().get(1).getView();
        // This car has no handled violations, so the empty view is shown.
        assertEquals(View.VISIBLE, handled.findViewById(R.id.rl_null).getVisibility());
    }

    @Test
    public void subCityAndCityWithoutSubCitiesAndARefusedDuplicate() throws Exception {
        // The existing 沪A12345 makes the later duplicate submit fail.
        addCar();
        ActivityController<WeizhangAddCarActivity> add = openAdd();
        WeizhangAddCarActivity a = add.get();
        // City 2 with sub-city 1 is 深圳, which needs the VIN but not the engine number.
        pickCity(add, 2, 1);
        assertEquals("深圳", text(a, R.id.city_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.vcode_rl).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ecode_rl).getVisibility());
        // City 3 has no sub-cities; 杭州 needs no VIN.
        pickCity(add, 3, -1);
        assertEquals("杭州", text(a, R.id.city_tv));
        assertEquals(View.GONE, a.findViewById(R.id.vcode_rl).getVisibility());

        // the plate of the car already there is refused, another one is added
        fillPlate(a, 2, "A12345");
        // Reset so the wait below can only end on the alert from this submit.
        ShadowAlertDialog.reset();
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("汽车信息上传失败，该车辆已添加", alertText());
        assertFalse(a.isFinishing());
        // After a refusal the screen stays open and starts nothing.
        assertNull(shadowOf(a).peekNextStartedActivity());
        type(a, R.id.chenumber_et, "A12346");
        submit(a);
        // The saved car keeps the last city picked, 杭州, not 深圳.
        assertEquals("杭州", AppModel.getInstance().noWeizhangtRequestModel.listBean.getName());
    }

    @Test
    public void cityPickerTellsWhenTheServerIsUnreachable() throws Exception {
        // The server is stopped before the picker is built, so its city query fails.
        mServer.stop();
        final WeizhangCitySelectActivity pick = Robolectric.buildActivity(WeizhangCitySelectActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("无法连接服务器，请检查网络后重试", alertText());
        // The failed query leaves the city list empty.
        assertEquals(0, ((ListView) pick.findViewById(R.id.lv_bluetooth_list)).getAdapter().getCount());
    }

    @Test
    public void cityRequestConvertKeepsABackslashUWithoutHexDigits() {
        assertEquals("C:\\users 上", new GetCitylistRequest(new ThirdGetCitylistRequestModel()).convert("C:\\users \\u4e0a"));
    }

    // ---- steps through the screens ----

    private ActivityController<WeizhangAddCarActivity> openAdd() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WeizhangAddCarActivity.class);
        // Opened with the type_into extra at 10.
        return Robolectric.buildActivity(WeizhangAddCarActivity.class, i.putExtra("type_into", 10)).setup();
    }

    /** Adds the Shanghai car 沪A12345 through the add screen; returns the intent that opens WeizhangShowActivity. */
    private Intent addCar() throws Exception {
        ActivityController<WeizhangAddCarActivity> add = openAdd();
        WeizhangAddCarActivity a = add.get();
        fillPlate(a, 2, "A12345");
        pickCity(add, 0, -1);
        type(a, R.id.ecode_et, "E1");
        type(a, R.id.vcode_et, "123456");
        // The engine number and VIN are both filled, as 上海 requires.
        submit(a);
        return next(a, WeizhangShowActivity.class);
    }

    /** Picks the province at index in the picker dialog and types the plate. */
    private void fillPlate(Activity a, int province, String plate) {
        // The province tap opens a picker dialog whose sexangleView children are the choices,
        // indexed by province.
        a.findViewById(R.id.chenumber_sheng_tv).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ViewGroup) picker.findViewById(R.id.sexangleView)).getChildAt(province).performClick();
        // Picking a province closes the dialog.
        assertTrue(!picker.isShowing());
        type(a, R.id.chenumber_et, plate);
    }

    /** Opens the city picker, taps city (and sub-city, unless -1), and comes back to the add screen. */
    private void pickCity(ActivityController<WeizhangAddCarActivity> add, int city, int sub) throws Exception {
        add.get().findViewById(R.id.city_rl).performClick();
        // The add screen is paused and stopped while the picker is in front.
        add.pause().stop();
        WeizhangCitySelectActivity pick = Robolectric.buildActivity(WeizhangCitySelectActivity.class,
                next(add.get(), WeizhangCitySelectActivity.class)).setup().get();
        final ListView cities = (ListView) pick.findViewById(R.id.lv_bluetooth_list);
        // The cities come from the server; four are expected before any index is tapped.
        waitFor(() -> cities.getAdapter().getCount() == 4);
        // Tapping a city finishes the picker, and for a city with sub-cities it starts the second
        // picker.
        cities.performItemClick(null, city, 0);
        assertTrue(pick.isFinishing());
        if (sub >= 0) {
            WeizhangCitySelectTwoActivity two = Robolectric.buildActivity(WeizhangCitySelectTwoActivity.class,
                    next(pick, WeizhangCitySelectTwoActivity.class)).setup().get();
            ((ListView) two.findViewById(R.id.lv_bluetooth_list)).performItemClick(null, sub, 0);
            assertTrue(two.isFinishing());
        }
        // Restarting and resuming the add screen picks up the chosen city.
        add.restart().resume();
    }

    private void submit(final Activity a) throws Exception {
        a.findViewById(R.id.btn_submit).performClick();
        // The add screen finishes only on a successful answer, so a refusal keeps the wait going.
        waitFor(() -> a.isFinishing());
    }

    /** The car list once its CarListRequest has answered (the answer closes the HUD it showed). */
    private ListView loaded(Activity list) throws Exception {
        // The dialog is taken before waiting, so only the list's own HUD closing ends the wait.
        final Dialog hud = ShadowDialog.getLatestDialog();
        waitFor(() -> !hud.isShowing());
        return (ListView) list.findViewById(R.id.lv_bluetooth_list);
    }

    /** The next activity started (waiting for it), which must be a to. */
    private static Intent next(Activity from, Class<?> to) throws Exception {
        // Peeking leaves the entry queued while waiting; the get below then takes it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void drainStarts() {
        // Empties the application's queue of started activities.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    private static String alertText() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }
}

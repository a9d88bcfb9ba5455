/*
 * Walks the flows behind the gift money intro screen: binding a policy and its review, withdrawing
 * cash, the withdrawal history, booking a renewal, buying insurance and the server's refusals.
 * Before each test a user is registered and logged in, MainActivity is built, its started-activity
 * queue is emptied and the intro is opened from the points tab. askPolicy taps the intro's
 * withdraw button and waits for the look-up dialog to close. Depending on the policy state the
 * server holds, the look-up shows a toast or starts the bind or withdraw screen, which start then
 * builds. reviewPolicy on the stub server moves a bound policy to rejected, or to approved with
 * the given amounts.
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
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zendatix.cpic.activity.BindPolicyActivity;
import com.zendatix.cpic.activity.BuyInsuranceActivity;
import com.zendatix.cpic.activity.ContinueInsureActivity;
import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.activity.MoneyIntroduceActivity;
import com.zendatix.cpic.activity.WebViewActivity;
import com.zendatix.cpic.activity.WithdrawDetailActivity;
import com.zendatix.cpic.activity.WithdrawHistoryActivity;
import com.zendatix.cpic.activity.WithdrawIndexActivity;
import com.zendatix.cpic.models.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Gift money, policy, withdrawal, renewal booking and buying insurance, from the points tab on. */
public class PolicyTest extends ServerTest {

    private static final String PHONE = "13900000009", POLICY = "PDAA2024000123";
    /**
     * Built in logInAndOpenIntro for each test. start reads every started screen through this
     * activity's queue, including those opened from the intro and from later screens.
     */
    private MainActivity mMain;
    private MoneyIntroduceActivity mIntro;

    @Before
    public void logInAndOpenIntro() throws Exception {
        mServer.addUser(PHONE, "abc123");
        mMain = Robolectric.buildActivity(MainActivity.class, logIn(PHONE, "abc123")).setup().get();
        // Drops anything started while MainActivity was set up, so the intro is the next intent in
        // the queue.
        shadowOf(mMain).clearNextStartedActivities();
        mMain.findViewById(R.id.point_bt_money_introduce).performClick();
        mIntro = (MoneyIntroduceActivity) start(MoneyIntroduceActivity.class);
    }

    /**
     * With no policy, the look-up opens the bind screen; a pending policy gives the under-review
     * toast and starts nothing. A rejected policy gives the rebind toast and opens the bind screen
     * again. approved finally reaches the withdraw screen, which shows the policy number, the
     * premium and the withdrawable amount.
     */
    @Test
    public void withdrawButtonFollowsThePolicyState() throws Exception {
        askPolicy();
        start(BindPolicyActivity.class);
        bind(POLICY);
        askPolicy();
        assertTrue(ShadowToast.showedToast("保单正在审核中，请耐心等待"));
        assertNull(shadowOf(mMain).getNextStartedActivity());
        mServer.reviewPolicy(PHONE, false, 0, 0);
        askPolicy();
        assertTrue(ShadowToast.showedToast("保单审核不通过，请重新绑定"));
        start(BindPolicyActivity.class);
        WithdrawIndexActivity w = approved(500, 200);
        assertEquals("保单号：" + POLICY, text(w, R.id.text_policyNo));
        assertEquals("保费金额：500.0元", text(w, R.id.text_policyMoney));
        assertEquals("可提金额：200.0元", text(w, R.id.text_allowMoney));
    }

    @Test
    public void bindScreenShowsTheServersAnswer() throws Exception {
        // An empty number only toasts and leaves the screen open. A first bind gets a confirmation
        // dialog whose negative button closes the screen. Once the policy is approved, binding
        // again closes the screen at once with a success toast.
        assertFalse(bind("").isFinishing());
        assertTrue(ShadowToast.showedToast("保单号不能为空"));
        BindPolicyActivity b = bind(POLICY);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("我们将于5-7个工作日确认您的保单信息", message(d));
        ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(b.isFinishing());
        mServer.reviewPolicy(PHONE, true, 500, 200);
        assertTrue(bind(POLICY).isFinishing());
        assertTrue(ShadowToast.showedToast("绑定成功"));
    }

    /**
     * Empty, under-50 and unparsable amounts are refused on the screen, and no screen is started.
     * 120 closes the screen and opens the detail screen, and the next look-up passes 200 - 120 =
     * 80 as maxCash.
     */
    @Test
    public void withdrawChecksTheAmountAndLowersWhatIsLeft() throws Exception {
        WithdrawIndexActivity w = approved(500, 200);
        withdraw(w, "");
        assertTrue(ShadowToast.showedToast("金额不能为空"));
        withdraw(w, "49.9");
        assertTrue(ShadowToast.showedToast("单次提现金额不能少于50元"));
        withdraw(w, ".");
        assertTrue(ShadowToast.showedToast("请输入正确的金额"));
        assertNull(shadowOf(w).getNextStartedActivity());
        withdraw(w, "120");
        waitFor(w::isFinishing);
        Intent detail = shadowOf(w).getNextStartedActivity();
        assertEquals(WithdrawDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("120", detail.getStringExtra("money"));
        askPolicy();
        assertEquals(80.0, shadowOf(mMain).getNextStartedActivity().getDoubleExtra("maxCash", 0), 0.001);
    }

    /**
     * Each withdrawal closes the withdraw screen, so approved is called again; the second time the
     * policy is already approved and approved goes straight to the withdraw screen. The history
     * lists newest first: 60.5 waiting, then 50.
     */
    @Test
    public void historyListsTheWithdrawals() throws Exception {
        WithdrawIndexActivity w = approved(500, 200);
        withdraw(w, "50");
        waitFor(w::isFinishing);
        w = approved(500, 200);
        withdraw(w, "60.5");
        waitFor(w::isFinishing);
        w.findViewById(R.id.btn_history).performClick();
        WithdrawHistoryActivity h = (WithdrawHistoryActivity) start(WithdrawHistoryActivity.class);
        final ListView list = (ListView) h.findViewById(R.id.withdraw_history_listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("提现金额：¥60.5元", text(row, R.id.withdraw_history_money));
        assertEquals("等待中", text(row, R.id.withdraw_history_status));
        assertTrue(text(row, R.id.withdraw_history_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("提现金额：¥50元", text(list.getAdapter().getView(1, null, list), R.id.withdraw_history_money));
    }

    @Test
    public void renewalIsBookedOncePerCar() throws Exception {
        // A 16-character ID is refused with a dialog. An 18-character one ending in X is accepted,
        // and the success dialog's positive button closes the screen.
        ContinueInsureActivity c = renewal("A12345", "2301021990010112", "13900000009");
        assertEquals("请输入正确的身份证件号码！", message(ShadowDialog.getLatestDialog()));
        c = renewal("A12345", "23010219900101123X", "13900000009");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        final AlertDialog ok = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("我们的客服将尽快联系您", message(ok));
        ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.isFinishing());
        // The same plate in lower case is refused as already booked and the screen stays open, so
        // the booking check ignores letter case.
        ContinueInsureActivity again = renewal("a12345", "23010219900101123X", "13900000009");
        waitFor(() -> ShadowDialog.getLatestDialog() != ok);
        assertEquals("该车辆已提交续保预约，请等待客服联系", message(ShadowDialog.getLatestDialog()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void firstInsurerOpensItsPurchasePage() throws Exception {
        // Two insurers are listed. Tapping the first opens WebViewActivity with a link that
        // carries the user's appId from the stub server and entrance=2.
        mMain.findViewById(R.id.point_bt_buy_insurance).performClick();
        BuyInsuranceActivity b = (BuyInsuranceActivity) start(BuyInsuranceActivity.class);
        ListView list = (ListView) b.findViewById(R.id.lv_insurance_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("远航财产", text(list.getChildAt(0), R.id.tv_insurance_name));
        assertEquals("青松人寿", text(list.getChildAt(1), R.id.tv_insurance_name));
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        Intent web = shadowOf(b).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        int appId = mServer.userInfo(PHONE).get("appId").getAsInt();
        assertEquals("http://points.example/insure/101?appId=" + appId + "&entrance=2", web.getStringExtra("linkUrl"));
    }

    @Test
    public void serverRefusesTooMuchCashAndAnotherUsersPolicy() throws Exception {
        // 200.01 passes the screen's checks, but the server refuses it as more than the 200
        // allowed, and the screen stays open.
        WithdrawIndexActivity w = approved(500, 200);
        withdraw(w, "200.01");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("可提金额不足", message(ShadowDialog.getLatestDialog()));
        assertFalse(w.isFinishing());
        UserModel.getInstance().setSecretKey("");
        mServer.addUser("13900000010", "abc123");
        logIn("13900000010", "abc123");
        // A second user binding the same number in lower case is refused as already taken, so the
        // server matches policy numbers regardless of case.
        bind(POLICY.toLowerCase());
        assertEquals("该保单已被其他用户绑定", message(ShadowDialog.getLatestDialog()));
    }

    // ---- the steps ----

    /** The next started screen must be of class cls; it is built and returned. */
    private Activity start(Class<? extends Activity> cls) {
        // Fails unless the next started intent targets cls, then builds cls from that intent so
        // its extras reach the screen.
        Intent next = shadowOf(mMain).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Taps the intro's withdraw button and waits for MainActivity's policy look-up to end. */
    private void askPolicy() throws Exception {
        ShadowToast.reset();
        mIntro.findViewById(R.id.bt_withdraw_money).performClick();
        // The latest dialog right after the tap is taken as the look-up's progress dialog; once it
        // hides, the answer has been handled.
        final Dialog hud = ShadowDialog.getLatestDialog();
        waitFor(() -> !hud.isShowing());
    }

    /** Sends number from a new bind screen and waits for its answer (a dialog, or the screen closing). */
    private BindPolicyActivity bind(String number) throws Exception {
        final BindPolicyActivity b = Robolectric.buildActivity(BindPolicyActivity.class).setup().get();
        ((EditText) b.findViewById(R.id.edit_policy)).setText(number);
        ShadowToast.reset();
        // Recorded before the tap so the wait can tell a new answer dialog from an old one. An
        // empty number is not waited on, as it only toasts.
        final Dialog before = ShadowDialog.getLatestDialog();
        b.findViewById(R.id.btn_ok).performClick();
        if (!number.isEmpty()) {
            waitFor(() -> ShadowDialog.getLatestDialog() != before || b.isFinishing());
        }
        return b;
    }

    /** Binds POLICY if needed, has it approved, and returns the withdraw screen the intro then opens. */
    private WithdrawIndexActivity approved(double benefit, double cash) throws Exception {
        askPolicy();
        // Peeked, not taken, so start below can still take the withdraw intent when the policy is
        // already approved.
        Intent next = shadowOf(mMain).peekNextStartedActivity();
        if (!next.getComponent().getClassName().equals(WithdrawIndexActivity.class.getName())) {
            shadowOf(mMain).clearNextStartedActivities();
            bind(POLICY);
            mServer.reviewPolicy(PHONE, true, benefit, cash);
            askPolicy();
        }
        return (WithdrawIndexActivity) start(WithdrawIndexActivity.class);
    }

    private void withdraw(WithdrawIndexActivity w, String money) {
        // Reset so showedToast checks see only this attempt's toast.
        ShadowToast.reset();
        ((EditText) w.findViewById(R.id.edti_money)).setText(money);
        w.findViewById(R.id.btn_ok).performClick();
    }

    /** Fills a new renewal screen (plate after the prefix 黑) and submits it. */
    private ContinueInsureActivity renewal(String plate, String id, String phone) {
        mIntro.findViewById(R.id.bt_continue).performClick();
        ContinueInsureActivity c = (ContinueInsureActivity) start(ContinueInsureActivity.class);
        ((EditText) c.findViewById(R.id.et_continue_plate_number)).setText(plate);
        ((EditText) c.findViewById(R.id.et_continue_id_number)).setText(id);
        ((EditText) c.findViewById(R.id.et_continue_phone_number)).setText(phone);
        c.findViewById(R.id.bt_continue).performClick();
        return c;
    }

    private static String message(Dialog d) {
        // Reads the standard message view in the dialog's window; the tests use it for both
        // platform and support AlertDialogs.
        return text(d.getWindow().getDecorView(), android.R.id.message);
    }
}

/*
 * Drives the Login, registration and forgotten-password screens under Robolectric against the
 * server object that ServerTest provides. Each test checks the alert or toast text that every
 * refusal shows, and the account state the server records. Helpers capture the newest alert around
 * a click, so each step asserts on the message that step caused. A registration screen is reached
 * through Login's register button, whose intent must carry five cities.
 */
package com.zendatix.cpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.zendatix.cpic.activity.CheheiRegisterActivity;
import com.zendatix.cpic.activity.ForgetPassword;
import com.zendatix.cpic.activity.Login;
import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.activity.TaiBaoUserAgreementActivity;
import com.zendatix.cpic.models.UserModel;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register and reset the password through the real screens against the stub server. */
public class AccountTest extends ServerTest {

    private static final String PHONE = "13912345678";

    /** Waits for an alert newer than the one showing now; returns its message. */
    static String nextAlert(Runnable action) throws Exception {
        // Taking the current alert first lets the wait tell a new dialog from one left by an
        // earlier step; without it, an earlier dialog's message could be read as this step's.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Tries the phone and password on a Login screen that must refuse them; returns the alert. */
    static String refusedLogin(String phone, String password) throws Exception {
        final Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.et_login_username, phone);
        type(login, R.id.et_login_password, password);
        String message = nextAlert(() -> login.findViewById(R.id.btn_login1).performClick());
        // A refused login must leave the screen open; this is what tells a refusal from a login
        // that went through.
        assertFalse(login.isFinishing());
        return message;
    }

    @Test
    public void logInStoresTheSessionWhichLogsInByItselfOnTheNextStart() throws Exception {
        int appId = mServer.addUser(PHONE, "pass1234");
        // The right number with a wrong password gets the server's error message; a ten-digit
        // number gets its own message instead.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_username_password_server_error),
                refusedLogin(PHONE, "pass9999"));
        assertEquals("请输入正确的手机号码", refusedLogin("1391234567", "pass1234"));

        logIn(PHONE, "pass1234");
        UserModel user = UserModel.getInstance();
        assertEquals(appId, user.getmAppId());
        // A successful login leaves the server's app id, a secret key and an empty OBD id in the
        // model, and the server marks the user as logged in.
        assertFalse(user.getSecretKey().isEmpty());
        assertEquals("", user.getmOBDid());
        assertTrue(mServer.userInfo(PHONE).get("loggedIn").getAsBoolean());

        // The next start: the model is read back from its file (as UserModel.getInstance() does
        // at start), and Login goes on to MainActivity without asking the server.
        user.setmAppId(0);
        user.setSecretKey("");
        // Clearing the two fields and reloading checks that they come back from the saved file
        // rather than from memory.
        user.load();
        // With the server stopped, Login can only finish and start MainActivity from the restored
        // session.
        mServer.stop();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerAsksForTheCodeChecksTheFormAndHandsTheAccountToLogin() throws Exception {
        final CheheiRegisterActivity reg = registerScreen();

        type(reg, R.id.et_login_username, PHONE);
        // Requesting a code disables the button at once and puts a 60-second countdown in its
        // label; advancing the main looper's clock by 60 s must re-enable it with its original
        // text.
        reg.findViewById(R.id.bt_judge).performClick();
        Button timer = (Button) reg.findViewById(R.id.button1);
        assertFalse(timer.isEnabled());
        assertEquals("60秒后重新发送", timer.getText().toString());
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(timer.isEnabled());
        assertEquals("发送验证码", timer.getText().toString());

        // Uses the code the server last issued for this number; each submit below is then refused
        // for one missing condition in turn: matching passwords, a chosen city, the accepted
        // agreement.
        type(reg, R.id.et_auth_code, mServer.lastCode(PHONE));
        type(reg, R.id.et_login_password1, "drive2024");
        type(reg, R.id.et_login_password2, "drive2025");
        final Button submit = (Button) reg.findViewById(R.id.btn_logon);
        assertEquals(reg.getString(R.string.passwords_dont_match_text), nextAlert(submit::performClick));
        type(reg, R.id.et_login_password2, "drive2024");
        assertEquals("请选择用户所在地", nextAlert(submit::performClick));
        ((Spinner) reg.findViewById(R.id.spinner_register_city)).setSelection(3);
        assertEquals("您需要选中用户协议", nextAlert(submit::performClick));

        // The agreement link opens its own screen, whose back button finishes it.
        reg.findViewById(R.id.tv_user_agreement).performClick();
        Intent agreement = shadowOf(reg).getNextStartedActivity();
        assertEquals(TaiBaoUserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        TaiBaoUserAgreementActivity page = Robolectric.buildActivity(TaiBaoUserAgreementActivity.class, agreement).setup().get();
        page.findViewById(R.id.ib_left).performClick();
        assertTrue(page.isFinishing());

        ((CheckBox) reg.findViewById(R.id.cb_logon)).setChecked(true);
        submit.performClick();
        waitFor(reg::isFinishing);
        // The city at spinner position 3 is recorded as code 220100, and the used code is gone
        // from the server afterwards.
        assertEquals(220100, mServer.userInfo(PHONE).get("cityCode").getAsInt());
        assertNull(mServer.lastCode(PHONE));
        Intent back = shadowOf(reg).getNextStartedActivity();
        // Login gets the phone number as the username extra and goes on to MainActivity without
        // any typing.
        assertEquals(PHONE, back.getStringExtra("username"));
        final Login again = Robolectric.buildActivity(Login.class, back).setup().get();
        waitFor(again::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // 长春's shop area: 吉林
        assertEquals(1, UserModel.getInstance().getAreaCode());
    }

    @Test
    public void registerShowsTheServersRefusalsAndKeepsTheCountdownOverARecreate() throws Exception {
        mServer.addUser(PHONE, "pass1234");
        final CheheiRegisterActivity taken = registerScreen();
        // A ten-digit number is refused with a toast; the already registered number then gets the
        // server's refusal in an alert.
        type(taken, R.id.et_login_username, "1380000000");
        taken.findViewById(R.id.bt_judge).performClick();
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        type(taken, R.id.et_login_username, PHONE);
        assertEquals(taken.getString(R.string.invalid_user_register_error),
                nextAlert(() -> taken.findViewById(R.id.bt_judge).performClick()));

        String other = "13800000000";
        // A fresh screen is built from the same intent so it keeps the city list; it is recreated
        // after the code request, and the countdown must still run on the new instance.
        ActivityController<CheheiRegisterActivity> screen = Robolectric.buildActivity(
                CheheiRegisterActivity.class, taken.getIntent()).setup();
        type(screen.get(), R.id.et_login_username, other);
        screen.get().findViewById(R.id.bt_judge).performClick();
        waitFor(() -> mServer.lastCode(other) != null);
        screen.recreate();
        final CheheiRegisterActivity reg = screen.get();
        Button timer = (Button) reg.findViewById(R.id.button1);
        assertFalse(timer.isEnabled());
        assertTrue(timer.getText().toString().endsWith("秒后重新发送"));

        ((Spinner) reg.findViewById(R.id.spinner_register_city)).setSelection(1);
        ((CheckBox) reg.findViewById(R.id.cb_logon)).setChecked(true);
        // Appending a digit makes the code wrong; the correct code then passes that check, but the
        // letters-only password gets the complexity message.
        type(reg, R.id.et_auth_code, mServer.lastCode(other) + "0");
        type(reg, R.id.et_login_password1, "abcdefgh");
        type(reg, R.id.et_login_password2, "abcdefgh");
        final Button submit = (Button) reg.findViewById(R.id.btn_logon);
        assertEquals("验证码错误", nextAlert(submit::performClick));
        type(reg, R.id.et_auth_code, mServer.lastCode(other));
        assertEquals(reg.getString(R.string.invalid_complexity_password_error) + " "
                + reg.getString(R.string.password_validation_text), nextAlert(submit::performClick));
        // No account exists for the other number after both refusals.
        assertNull(mServer.userInfo(other));
    }

    @Test
    public void forgottenPasswordSetsANewOneAndTheOldOneNoLongerWorks() throws Exception {
        mServer.addUser(PHONE, "pass1234");
        final Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.tv_losspassword).performClick();
        // Going to the reset screen finishes Login.
        assertTrue(login.isFinishing());
        final ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(forget, R.id.et_login_username, PHONE);
        forget.findViewById(R.id.bt_judge).performClick();
        waitFor(() -> mServer.lastCode(PHONE) != null);

        final Button submit = (Button) forget.findViewById(R.id.btn_login);
        type(forget, R.id.et_auth_code, mServer.lastCode(PHONE) + "0");
        type(forget, R.id.et_login_password1, "fresh5678");
        type(forget, R.id.et_login_password2, "fresh5678");
        assertEquals("验证码错误", nextAlert(submit::performClick));
        type(forget, R.id.et_auth_code, mServer.lastCode(PHONE));
        // With the right code the reset succeeds and the alert's positive button returns to Login;
        // idling lets the click's work run before finishing is checked.
        assertEquals("前往登录界面，重新登录！", nextAlert(submit::performClick));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forget.isFinishing());
        assertEquals(Login.class.getName(),
                shadowOf(forget).getNextStartedActivity().getComponent().getClassName());

        // The old password is now refused and the new one logs in.
        assertEquals(login.getString(R.string.invalid_username_password_server_error),
                refusedLogin(PHONE, "pass1234"));
        logIn(PHONE, "fresh5678");
    }

    private static CheheiRegisterActivity registerScreen() throws Exception {
        final Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        // Login finishes only once its register step completes; the intent it starts must carry
        // exactly five cities.
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(5, ((List<?>) next.getSerializableExtra("cityList")).size());
        return Robolectric.buildActivity(CheheiRegisterActivity.class, next).setup().get();
    }
}

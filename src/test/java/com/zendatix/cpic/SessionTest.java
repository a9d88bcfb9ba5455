/*
 * Drives the ways a session ends through Robolectric, against the stub server that ServerTest
 * starts before each test. Each test logs in through the real Login screen, acts on one activity,
 * then checks the server's record, the in-memory or reloaded UserModel, and the next activity
 * started. withExitRefused installs a SecurityManager only while its body runs and counts the exit
 * attempts the app makes while leaving. started pops the shadow's queue of started intents, so
 * screens opened earlier do not break the checks. freshInstall needs mServer, which JUnit has
 * created by then because superclass @Before methods run first.
 */
package com.zendatix.cpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.webkit.WebView;

import com.zendatix.cpic.activity.AdvertActivity;
import com.zendatix.cpic.activity.BarcodeScanActivity;
import com.zendatix.cpic.activity.Login;
import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.activity.WebViewActivity;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.fragment.MainFragment;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.utilities.UserPreferences;

import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** Log out, the "logged in elsewhere" push, and the one-time advert after login. */
public class SessionTest extends ServerTest {

    /**
     * Registered on the stub server in freshInstall and used by every logIn in this class.
     */
    private static final String PHONE = "13700001111";
    private static final String PASSWORD = "road2024";

    /** The tests of a class share the app's singletons: each starts as a fresh install. */
    @Before
    public void freshInstall() {
        // Sets the stored isShowAdvert flag to true, so advertShowsOnceAndOpensItsLink starts as
        // if the advert had never been shown.
        UserPreferences.getSharedInstance().putBoolean(true, "isShowAdvert");
        // Registers the account on this test's new server.
        mServer.addUser(PHONE, PASSWORD);
    }

    /**
     * Runs body with System.exit refused (the app exits after opening Login), then allows it
     * again; fails unless the app asked to exit.
     */
    private static void withExitRefused(Callable<?> body) throws Exception {
        // An array, so the anonymous SecurityManager can change the count; a plain local int could
        // not be changed from inside it.
        final int[] exits = {0};
        // Kept so that the finally block puts back whatever manager was installed before.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // The empty check lets every other permission through, so only exit is refused while
            // the body runs.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Counted before throwing, so the assertion below sees the attempt even if the app
                // catches the exception.
                exits[0]++;
                throw new SecurityException("exit " + status);
            }
        });
        // The finally block restores the manager even when body throws, so a failing test does not
        // leave exit refused for the tests after it.
        try {
            body.call();
        } finally {
            System.setSecurityManager(before);
        }
        // Exactly one: zero means the app never tried to exit, and two means the exit path ran
        // twice.
        assertEquals(1, exits[0]);
    }

    /** The next started activity of that class, skipping others started before it. */
    private static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity removes each intent it returns, so skipped intents are consumed
        // and a later call resumes after the match.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            // Implicit intents have no component and are skipped instead of dereferenced.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        // Reached when the queue is empty and no intent matched.
        throw new AssertionError(type.getName() + " not started");
    }

    @Test
    public void barcodeBackButtonAndBackKeyLogOut() throws Exception {
        // Two passes: false clicks the on-screen back button, true sends a back key press and
        // release. The second pass logs in again because the first one logged out.
        for (final boolean key : new boolean[] {false, true}) {
            logIn(PHONE, PASSWORD);
            final BarcodeScanActivity scan = Robolectric.buildActivity(BarcodeScanActivity.class).setup().get();
            withExitRefused(() -> {
                if (key) {
                    // Both a down and an up event are sent, so the test passes whichever of the
                    // two the activity acts on.
                    scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else {
                    scan.findViewById(R.id.btn_back).performClick();
                }
                // Polls, running the main looper between polls, until the in-memory model no
                // longer holds a positive app id.
                waitFor(() -> UserModel.getInstance().getmAppId() <= 0);
                return null;
            });
            // The server's own record must show the session ended, not only the local state.
            assertFalse(mServer.userInfo(PHONE).get("loggedIn").getAsBoolean());
            // Reloading from storage checks that the saved copy was cleared as well, not only the
            // fields in memory.
            UserModel.getInstance().load();
            assertEquals("", UserModel.getInstance().getSecretKey());
            // Login must be among the activities the scan screen started; starts made before it
            // are skipped.
            started(scan, Login.class);
        }
    }

    @Test
    public void loggedInElsewhereDialogClearsTheSessionAndOpensLogin() throws Exception {
        // Opened with the intent that logIn returns, as the Login screen would open it.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(PHONE, PASSWORD)).setup().get();
        // Sent under the push permission, so only receivers registered with it get the broadcast;
        // the errcode extra is the text the dialog must show.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.zendatix.cpic.LOGINAGAINBROADCAST").putExtra("errcode", "您的账号已在其他设备登录"),
                Manifest.permission.JPUSH_MESSAGE);
        // Lets the receiver run and show its dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog shown = null;
        // Dialogs from other screens may also be in the shown list. Matching the base context to
        // main and the title picks the one this screen showed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // one per live screen: MainActivity's
            if (d instanceof AlertDialog && ((ContextWrapper) d.getContext()).getBaseContext() == main
                    && "警告".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                shown = (AlertDialog) d;
            }
        }
        final AlertDialog dialog = shown;
        // A null here means MainActivity showed no warning dialog.
        assertNotNull(dialog);
        assertEquals("您的账号已在其他设备登录", shadowOf(dialog).getMessage().toString());
        // The dialog must not be cancelable, so its button is the only way out.
        assertFalse(shadowOf(dialog).isCancelable());

        withExitRefused(() -> {
            // The button's handler may call exit directly or post work that does so when the
            // looper runs; either way the exit is refused and counted.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            try {
                // A SecurityException thrown by a posted task surfaces here and is swallowed,
                // since withExitRefused already counts the attempt.
                shadowOf(Looper.getMainLooper()).idle();
            } catch (SecurityException expected) {
                // System.exit(0), refused
            }
            return null;
        });
        // The id must be exactly zero after the reset, not merely zero or below.
        assertEquals(0, UserModel.getInstance().getmAppId());
        assertEquals("", UserModel.getInstance().getSecretKey());
        // Login is looked up among the intents main started.
        started(main, Login.class);
    }

    @Test
    public void homeShowsAloneAndMainLeavesNothingBehindWhenTheSystemDestroysIt() throws Exception {
        // setup runs create, start and resume, so MainActivity's fragments get attached.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, logIn(PHONE, PASSWORD)).setup();
        // Lets posted fragment transactions commit before the fragments are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment f : c.get().getFragmentManager().getFragments()) {
            // Counts only fragments in the main container that are not hidden; a second visible
            // one makes assertNull fail.
            if (f.getId() == R.id.fragmen && !f.isHidden()) {
                assertNull(shown);
                shown = f;
            }
        }
        assertTrue(shown instanceof MainFragment);

        // Takes MainActivity through the teardown the system performs when it destroys the screen.
        c.pause().stop().destroy();
        // The app keeps a static stack of live activities, and the destroyed one must have left
        // it.
        assertFalse(SDApplication.activityStack.contains(c.get()));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drains the service start and stop records made so far, so the checks below see only
        // those made after destruction.
        while (app.getNextStoppedService() != null || app.getNextStartedService() != null) {
        }
        // Moves the main looper's clock three minutes ahead so delayed tasks run now; any that
        // start or stop a service would show up below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertNull(app.getNextStoppedService());
        assertNull(app.getNextStartedService());
    }

    @Test
    public void advertShowsOnceAndOpensItsLink() throws Exception {
        // Kept so MainActivity can be opened a second time after the advert is closed.
        Intent toMain = logIn(PHONE, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // Built from the intent MainActivity really started, so the advert screen gets that
        // intent's extras.
        final AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class,
                started(main, AdvertActivity.class)).setup().get();
        final View root = advert.findViewById(R.id.ad_root);
        // The test waits because the root becomes visible only after the advert content loads.
        waitFor(() -> root.getVisibility() == View.VISIBLE);

        ViewPager pager = (ViewPager) advert.findViewById(R.id.ad_viewPage);
        // Two adverts are expected, with one pager page and one indicator dot each.
        assertEquals(2, pager.getAdapter().getCount());
        LinearLayout dots = (LinearLayout) advert.findViewById(R.id.viewGroup);
        assertEquals(2, dots.getChildCount());
        // Selecting page 1 must move the highlighted dot to index 1.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The selected dot uses red_cluster and the others stop_icon.
        assertEquals(R.drawable.red_cluster, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.stop_icon, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

        // Clicking a page starts a link activity whose intent carries the target in its linkUrl
        // extra.
        pager.getChildAt(1).performClick();
        Intent link = shadowOf(advert).getNextStartedActivity();
        String url = "http://points.example/api/img/advert-obd-detail.png";
        assertEquals(url, link.getStringExtra("linkUrl"));
        // WebViewActivity must load the linkUrl extra into its web view.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        // The close image must finish the advert screen.
        advert.findViewById(R.id.ad_image_close).performClick();
        assertTrue(advert.isFinishing());

        // The same intent again, as on a later launch: no AdvertActivity may come before the scan
        // screen.
        MainActivity second = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // The advert would open in onCreate, before the device scan that onResume opens.
        assertEquals(BarcodeScanActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}

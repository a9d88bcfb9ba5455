package com.zendatix.cpic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatix.cpic.activity.Login;
import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.MobileTelemetryRequestModel;
import com.zendatix.cpic.models.requestModels.ProcessJourneyRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.ProcessJourneyRequest;

import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Base of the tests that talk to the replacement server: starts it on port 80 around each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected StubServer mServer;

    /** Each test starts as a fresh install: no user kept from the test before. */
    @Before
    public void startServer() throws Exception {
        UserModel.getInstance().logout();
        mServer = new StubServer();
        mServer.start();
    }

    /** Answers to requests still under way are first let in, so they reach this test, not the next one. */
    @After
    public void stopServer() throws Exception {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        mServer.stop();
    }

    /** Runs the main looper, with short sleeps, until done holds; fails after 15 s. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Logs the phone in through the real Login screen; returns the intent that opens MainActivity. */
    protected Intent logIn(String phone, String password) throws Exception {
        final Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login1).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        Intent main = shadowOf(login).getNextStartedActivity();
        assertTrue(main.getComponent().getClassName().equals(MainActivity.class.getName()));
        return main;
    }

    /** Sends request signed with the session and waits for its reply. */
    protected static BaseRequest send(BaseRequest request) throws Exception {
        final boolean[] done = new boolean[1];
        request.setUseEncryption(true);
        request.setRequestHandler(r -> done[0] = true);
        request.executeRequest(RuntimeEnvironment.getApplication());
        waitFor(() -> done[0]);
        return request;
    }

    /** Uploads points as one journey of the logged-in user with ProcessJourneyRequest; answers its error status code. */
    protected static int uploadJourney(List<MobileTelemetryRequestModel> points) throws Exception {
        ProcessJourneyRequestModel model = new ProcessJourneyRequestModel();
        model.setMinsToTrim(0);
        model.setMobileTelemetry(new ArrayList<>(points));
        model.setappId(UserModel.getInstance().getmAppId());
        return send(new ProcessJourneyRequest(model)).getErrorStatusCode();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}

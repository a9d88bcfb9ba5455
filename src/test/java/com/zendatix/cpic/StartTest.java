/*
 * Follows the first-run path: the guide pager's last page starts Login and finishes the guide, and
 * Login refuses an empty phone with an alert. Both screens are built from Robolectric controllers,
 * with the intent started by the guide used to build Login.
 */
package com.zendatix.cpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zendatix.cpic.activity.GuideActivity;
import com.zendatix.cpic.activity.Login;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (the README's start command): the replacement server comes up (ServerTest), then the application and
 * the guide; the guide leads to Login, Login checks its phone field.
 */
public class StartTest extends ServerTest {

    @Test
    public void guideLeadsToLoginWhichRefusesAnEmptyPhone() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        assertEquals(3, pager.getAdapter().getCount());
        // The guide button is clicked only after the pager is on its last page, index 2.
        pager.setCurrentItem(2);
        guide.findViewById(R.id.bt_guide).performClick();
        // Pops from the guide's own queue of started activities.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        Login login = Robolectric.buildActivity(Login.class, next).setup().get();
        // The phone field is left untouched, so the click sends an empty phone.
        login.findViewById(R.id.btn_login1).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The expected text comes from the string resource, so the check follows whatever that
        // resource holds.
        assertEquals(login.getString(R.string.please_enter_email_text),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}

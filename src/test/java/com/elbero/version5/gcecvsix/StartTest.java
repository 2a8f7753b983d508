package com.elbero.version5.gcecvsix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 1: the start, through Splash, the database service and the privacy policy. */
@RunWith(AppRunner.class)
public class StartTest {
    @Test
    public void firstStartShowsPolicyThenLoginForm() {
        Host host = new Host();
        Activity shown = host.start();
        assertTrue("first start: " + shown, shown instanceof PrivacyPolicy);

        shown.findViewById(R.id.accept_privacy).performClick();
        shown = host.follow();
        assertTrue(shown instanceof MainActivity);

        shown = host.start();
        assertTrue("next start: " + shown, shown instanceof MainActivity);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.loginPage).getVisibility());
        Spinner timezones = shown.findViewById(R.id.dd_timezones);
        assertEquals(shown.getResources().getStringArray(R.array.tzlist).length, timezones.getCount());
    }
}

/*
 * Checks the app's first and later starts: the privacy policy appears once, and after it is
 * accepted each start goes straight to the login form. A second test denies location permissions
 * so that Splash has to ask for them, then answers the request and checks that Splash moves on
 * instead of finishing or stalling. Host does the starting and follows each launched screen.
 */
package com.elbero.version5.gcecvsix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The start, through Splash, the database service and the privacy policy. */
@RunWith(AppRunner.class)
public class StartTest {
    @Test
    public void firstStartShowsPolicyThenLoginForm() {
        Host host = new Host();
        Activity shown = host.start();
        assertTrue("first start: " + shown, shown instanceof PrivacyPolicy);

        // Accepting the policy launches the login screen, which host.follow returns.
        shown.findViewById(R.id.accept_privacy).performClick();
        shown = host.follow();
        assertTrue(shown instanceof MainActivity);

        // A second start on the same Host must skip the policy, since acceptance was stored by the
        // first run.
        shown = host.start();
        assertTrue("next start: " + shown, shown instanceof MainActivity);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.loginPage).getVisibility());
        Spinner timezones = shown.findViewById(R.id.dd_timezones);
        // The timezone spinner lists exactly the entries of R.array.tzlist.
        assertEquals(shown.getResources().getStringArray(R.array.tzlist).length, timezones.getCount());
    }

    @Test
    public void permissionsAskedOnFirstStartLeadOn() {
        Host host = new Host();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Denying both location permissions makes Splash request them on opening.
        shadowOf(host.app).denyPermissions(location);
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class);
        host.open(splash);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash.get()).getLastRequestedPermission();
        // Pausing mirrors the system dialog covering Splash. Splash must not finish while it waits
        // for the answer.
        splash.pause(); // the permission dialog covers the splash
        assertFalse(splash.get().isFinishing());

        shadowOf(host.app).grantPermissions(location);
        int[] granted = new int[asked.requestedPermissions.length]; // PERMISSION_GRANTED is 0
        // The request code and permission names are passed back unchanged, as the system does when
        // both are granted.
        splash.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        splash.resume();
        Activity shown = host.follow();
        // Either screen is accepted here, because the earlier start may or may not have recorded
        // the privacy acceptance.
        assertTrue("after the answer: " + shown, shown instanceof PrivacyPolicy || shown instanceof MainActivity);
    }
}

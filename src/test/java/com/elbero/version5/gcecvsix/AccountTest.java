/*
 * Robolectric tests that drive the app's screens against the replacement server through Host. Each
 * test builds a fresh Host, starts a screen, clicks or types into views, and waits with Host.until
 * for effects that happen in the background, such as stored values or refreshed tracker rows. The
 * static helpers read state back from the app's content provider or its views, and they chain the
 * sign-in and ID steps. The last test sends login requests directly through the app's HttpContext
 * to check the hash rule.
 */
package com.elbero.version5.gcecvsix;

import static com.elbero.version5.gcecvsix.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.net.http.AndroidHttpClient;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

/** The privacy policy declined, sign in, the tracker list, auto sign-in, sign out, change device ID. */
@RunWith(AppRunner.class)
public class AccountTest {
    /** Signs in from the login form with "remember me" ticked; returns once the tracker list shows its rows. */
    static MainActivity signInRemembered(MainActivity main, String user, String password) {
        ((CheckBox) main.findViewById(R.id.remember)).setChecked(true);
        // Host.submit types into the login form and sends it, and Host.listed waits until the rows
        // appear.
        Host.submit(main, user, password);
        return Host.listed(main);
    }

    static boolean shows(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A value of the app's database (FNSDatabase, the table the database service keeps). */
    static String stored(Activity a, String param) {
        // try-with-resources closes the cursor. A missing param row gives null, which later tests
        // use to detect cleared credentials.
        try (Cursor c = a.getContentResolver().query(V5GlobalVariables.CONTENT_URI, new String[] {"value"}, "param=?",
                new String[] {param}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void declinedPolicyIsStoredAndCloses() {
        Host host = new Host();
        Activity policy = host.start();
        policy.findViewById(R.id.decline_privacy).performClick();
        assertTrue(policy.isFinishing());
        // The value is written in the background, so the test polls for it instead of reading it
        // at once.
        until("stored", () -> "FALSE".equals(stored(policy, "PRIVACY")));
    }

    @Test
    public void signInShowsTrackerListRefreshed() {
        Host host = new Host();
        MainActivity main = host.loginForm();
        // A 1-second refresh makes TrackersLoader send a new list quickly, which the final until
        // below waits for.
        V5GlobalVariables.Settings.networkRefreshTime = "1";
        // The eye checkbox switches the password field to visible text.
        main.findViewById(R.id.checkbox_eye).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((TextView) main.findViewById(R.id.ti_password)).getInputType());
        Host.submit(main, "demo", "demo123");
        Host.listed(main);
        assertFalse(shows(main, R.id.loginPage));

        // TrackersDisplay.UIElements maps tracker ids to their row views.
        MiscClasses.TrackerUIElements van = TrackersDisplay.UIElements.get("0000000101");
        assertEquals("V1", van.iconText.getText().toString());
        assertNotNull(van.icon.getBackground());
        assertEquals("Delivery Van 1", ((GlobalClass) main.getApplication()).getTrackerNames()[0]);
        // Each tracker adds two children to trackersTable, so 8 children are 4 trackers; sara's 2
        // children below are one tracker.
        assertEquals(4, TrackersDisplay.trackersTable.getChildCount() / 2);
        until("addresses", () -> van.tinfo.getText().toString().endsWith("Iran"));
        Object first = van.record;
        // The record object is replaced when a refreshed list arrives, so an identity change
        // proves a refresh happened.
        until("a refresh", () -> van.record != first);
    }

    @Test
    public void wrongPasswordShowsFormWithToast() {
        Host host = new Host();
        MainActivity main = host.loginForm();
        Host.submit(main, "demo", "demo12");
        until("login form", () -> shows(main, R.id.loginPage));
        assertEquals("The username and password you entered don't match", ShadowToast.getTextOfLatestToast());
        assertFalse(shows(main, R.id.trackersGrid));
    }

    @Test
    public void rememberedCredentialsSignInOnNextStart() {
        Host host = new Host();
        MainActivity main = signInRemembered(host.loginForm(), "sara", "sara123");
        // A remembered sign-in also stores the default timezone.
        assertEquals(V5GlobalVariables.DEFAULT_TIMEZONE, stored(main, "timezone"));

        // A second start on the same Host stands for relaunching the app, where the stored
        // credentials sign in without the form.
        MainActivity next = (MainActivity) host.start();
        assertNotSame(main, next);
        Host.listed(next); // signed in by itself
        assertEquals("sara's one tracker", 2, TrackersDisplay.trackersTable.getChildCount());
    }

    static int chatCounts() {
        return Host.server().calls("totalChatCount");
    }

    @Test
    public void signOutFromMenuDrawerAndSettingsScreen() {
        Host host = new Host();
        shadowOf(host.app).setUnbindServiceCallsOnServiceDisconnected(false); // as Android: only a service's death calls it
        Activity shown = host.loginForm();
        // The three passes sign out from the options menu, the navigation drawer and the settings
        // screen. Each pass signs in again from the form the previous one left.
        for (int place = 0; place < 3; place++) {
            MainActivity main = signInRemembered((MainActivity) shown, "demo", "demo123");
            assertEquals("demo", stored(main, "username"));
            if (place == 0) shadowOf(main).clickMenuItem(R.id.sign_out);
            if (place == 1) {
                int counts = chatCounts();
                Host.idle(5000);
                // Over 5 s at one count every 2 s, about 2 counts plus the first poll give the
                // bound of 3.
                assertTrue("one badge poll after the second sign-in, a count every 2 s", chatCounts() - counts <= 3);
                ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_Logout, 0);
            }
            if (place == 2) {
                // the server's session ends: each chat count fails, then waits a minute to try again
                Host.endSession("60", "totalChatCount");
                int failed = chatCounts();
                Host.idle(2500);
                // During 2.5 s no new count is made, because the failed one waits a minute before
                // its retry.
                assertEquals("the retrying count is the only one", failed, chatCounts());
                ((BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.nav_settings);
                // host.follow returns the activity that the last intent started.
                host.follow().findViewById(R.id.btn_log_out).performClick();
            }
            MainActivity old = main;
            if (place > 0) {
                // the logout's reply recreates the screen; its restart (CLEAR_TOP) then replaces that one
                until("recreated", () -> MainActivity.iActivity != main);
                old = MainActivity.iActivity;
            }
            shown = host.follow();
            if (place > 0) { // the old screen finished, destroyed after the new one's onCreate as Android does
                old.finish();
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(old);
                assertNotNull("the new screen's locator", MainActivity.locatorServiceMessenger);
            }
            // Sign-out deletes the stored username in the background, so the test polls for it.
            until("credentials cleared", () -> stored(main, "username") == null);
            assertTrue("place " + place, shows(shown, R.id.loginPage));
        }
    }

    /** Types an ID into the uuid dialog that the screen's menu item opens and saves it. */
    static Dialog changeId(Activity screen, String id) {
        shadowOf(screen).clickMenuItem(R.id.uuid);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.uuidfield)).setText(id);
        dialog.findViewById(R.id.saveButton).performClick();
        // APP_UUID is set in the background after the click, so the test waits before returning
        // the dialog.
        until("ID stored", () -> id.equals(V5GlobalVariables.APP_UUID));
        return dialog;
    }

    @Test
    public void changeDeviceIdOnMainAndGeofenceScreens() {
        Host host = new Host();
        MainActivity main = host.signIn("demo", "demo123");
        // The dialog closes once the ID is saved.
        assertFalse(changeId(main, "phone-main").isShowing());
        assertEquals("phone-main", stored(main, "UUID"));

        Activity geofences = host.open(Robolectric.buildActivity(GeofenceList.class)); // one whose static iActivity is unset
        assertFalse(changeId(geofences, "phone-geofences").isShowing());
        // Read through main's resolver: the ID saved from either screen lands in the same store.
        assertEquals("phone-geofences", stored(main, "UUID"));
    }

    /** A login request in the app's session, by the app's client (each getSeed starts a new session). */
    static String login(String fx, String hash) throws IOException {
        String url = V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=login&hh=1&fx=" + fx;
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("uname", "demo"), new BasicNameValuePair("hash", hash))));
        AndroidHttpClient client = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
        try {
            // A null hash sends a GET, as getSeed does; otherwise the form with uname and hash is
            // POSTed.
            return client.execute(hash == null ? new HttpGet(url) : post, new BasicResponseHandler(), FNSApplication.httpContext);
        } finally {
            client.close();
        }
    }

    @Test
    public void hashIsZeroPaddedMd5OfPasswordAndTheSessionsSeed() throws IOException {
        new Host();
        Login login = new Login(null, 2);
        // The expected value begins with "00", so this checks that leading zeros are kept in the
        // 32-character result.
        assertEquals("006f52e9102a8d3be2fe5614f42ba989", login.getMD5("168"));
        // Installing the cookie store on the shared context makes the direct requests below keep
        // one session.
        FNSApplication.httpContext.setAttribute(ClientContext.COOKIE_STORE, FNSApplication.httpCookie);
        String stale = login("getSeed", null);
        login("getSeed", null);
        // A hash over the seed of a superseded session must fail; one over the latest seed must
        // succeed, which the reply shows by starting with "au".
        assertFalse(login("authenticate", login.getMD5("demo123" + stale)).startsWith("au"));
        assertTrue(login("authenticate", login.getMD5("demo123" + login("getSeed", null))).startsWith("au"));
    }
}

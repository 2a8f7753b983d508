/*
 * Walks one signed-in session through MainActivity's navigation in a fixed order: bottom bar
 * screens, the settings hub, contacts, the drawer's help, Rate and finally Exit. Intents the test
 * must not follow are read straight off the activity's started queue. The exit step runs while the
 * server session is gone, then checks that destroying MainActivity stops the badge poll; finally
 * restores the static settings that other tests read.
 */
package com.elbero.version5.gcecvsix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The bottom bar, the settings hub, contacts, the drawer, Rate and Exit. */
@RunWith(AppRunner.class)
public class NavigationTest {
    @Test
    public void bottomBarHubContactsDrawerRateAndExit() {
        Host host = new Host();
        MainActivity main = host.signIn("demo", "demo123");
        BottomNavigationView bar = main.findViewById(R.id.bottomNav);

        // Selecting a bottom bar item starts its screen, which follow then opens.
        bar.setSelectedItemId(R.id.nav_mobile_tracking);
        assertTrue(host.follow() instanceof Settings);
        bar.setSelectedItemId(R.id.nav_settings);
        Activity hub = host.follow();
        assertTrue(hub instanceof SettingActivity);
        hub.findViewById(R.id.relativelayout).performClick();
        assertTrue(host.follow() instanceof Settings);
        // The hub finishes itself once it has opened Settings.
        assertTrue(hub.isFinishing());

        bar.setSelectedItemId(R.id.nav_contact);
        Activity contacts = host.follow();
        contacts.findViewById(R.id.relativelayout3).performClick();
        Intent chat = shadowOf(contacts).getNextStartedActivity(); // not opened: its poll outlives the test
        assertEquals(ChatLayout.class.getName(), chat.getComponent().getClassName());
        // The chat screen gets the contact's displayed name as its Username extra.
        assertEquals(((TextView) contacts.findViewById(R.id.tv_select_map_marker)).getText().toString(), chat.getStringExtra("Username"));

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_help, 0);
        assertEquals("help", ShadowToast.getTextOfLatestToast());

        shadowOf(main).clickMenuItem(R.id.Rating);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the store page for the app's own package.
        assertEquals("market://details?id=com.elbero.version5.gcecvsix", rate.getDataString());

        // Exit while the chat users request is retrying (the server's session ended): once the
        // screen is destroyed, the request ends quietly and the badge poll stops.
        String refresh = V5GlobalVariables.Settings.networkRefreshTime;
        try {
            // With a 1 s retry wait, the chat users request keeps failing and retrying while the
            // exit runs.
            Host.endSession("1");
            ((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.badge).getActionView()
                    .findViewById(R.id.imagebuttonid).performClick();
            AccountTest.changeId(main, "phone-nav"); // the database service answers meanwhile
            shadowOf(main).clickMenuItem(R.id.exit);
            assertTrue(main.isFinishing());
            // Host never destroys activities, so onDestroy is called here to take the finished
            // screen to its end.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
            // The poll's last scheduled run time is noted; if it is unchanged after 2.5 s, the
            // poll has not run again.
            long tick = MainActivity.doAsynchronousTaskMain.scheduledExecutionTime();
            Host.idle(2500);
            assertEquals("no badge poll after the exit", tick, MainActivity.doAsynchronousTaskMain.scheduledExecutionTime());
        } finally {
            V5GlobalVariables.Settings.networkRefreshTime = refresh;
            // The static exit flag is cleared so that later tests start with it false.
            V5GlobalVariables.EXIT_APP = false;
        }
    }
}

/*
 * Plays the part of Android and the device for tests: a shared stub server started once from the
 * app's settings, and a constructor that resets per-test state and registers the app's bound
 * services. open pauses the current screen and sets up the next; follow watches the
 * started-activity queue and opens each new activity in turn; idle runs the main looper while real
 * background threads work. signIn, tile, menu and tap chain these to reach a screen, while
 * endSession and restoreSession take the server session away and give it back. Every wait is
 * bounded by wall-clock time.
 */
package com.elbero.version5.gcecvsix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.apache.http.cookie.Cookie;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import fleetstub.FleetServer;

/**
 * The host's part of running the app under Robolectric, which Android and the device do for a
 * real app: permissions granted, the bound services created, each started activity of the app
 * created and resumed (the one it covers paused), the main looper run while the app's threads work.
 */
public class Host {
    /**
     * Shared by every Host and every test, so the stored data and call counts carry over between
     * tests.
     */
    private static FleetServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity now shown; open replaces it, and follow returns it when nothing new starts.
     */
    private ActivityController<? extends Activity> current;

    /** The replacement server of stubs/server, started once for the whole run where the app's settings point. */
    public static synchronized FleetServer server() {
        if (server == null) {
            try {
                List<String> settings = Files.readAllLines(Paths.get("src/main/assets/txtSettings.txt"));
                // The first settings line is a URL whose port is the server's HTTP port; the third
                // line is the port that report sends tracker lines to.
                server = FleetServer.start(URI.create(settings.get(0)).getPort(), Integer.parseInt(settings.get(2)),
                        Paths.get("stubs/server/fleet-data.json"));
            } catch (IOException e) {
                // A missing or unreadable settings file fails the test at once.
                throw new AssertionError(e);
            }
        }
        return server;
    }

    public Host() {
        // The server must be up before any activity starts making requests.
        server();
        // the chat badge poll (a Timer, started at sign-in) outlives a test: stop one left by an earlier test
        if (MainActivity.doAsynchronousTaskMain != null) MainActivity.doAsynchronousTaskMain.cancel();
        // Granted up front, so the app's location permission checks pass without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CookieSyncManager.createInstance(app); // the device's WebView does this, Robolectric's doesn't
        // Each bound service is created here, before any activity binds, so the app's bindService
        // calls get its binder.
        bindable(new Intent(app, DatabaseActivity.class).setData(V5GlobalVariables.DATABASE_URI));
        bindable(new Intent(app, FNSLocator.class));
    }

    /** Creates the service that the intent names and answers the app's bindService calls for it. */
    private void bindable(Intent intent) {
        Class<? extends Service> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Registers the binder that onBind returned, so every bindService with a matching intent
        // connects to this one service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                Robolectric.setupService(cls).onBind(intent));
    }

    /** Starts the launcher activity and follows the activities it starts; returns the one shown. */
    public Activity start() {
        return open(Robolectric.buildActivity(Splash.class));
    }

    public Activity open(ActivityController<? extends Activity> next) {
        // The covered screen is paused and stopped, as Android would do; one that is already
        // finishing is left alone.
        if (current != null && !current.get().isFinishing()) current.pause().stop();
        // setup takes the new activity through create, start and resume and makes it visible.
        current = next.setup();
        return follow();
    }

    /** Runs the app until it has started no activity for a while; returns the activity shown. */
    public Activity follow() {
        // The quiet window is fixed on entry, so when nothing starts, a call returns the current
        // activity after at least 1.5 s.
        long quietUntil = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < quietUntil) {
            idle(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents without a component, such as a view intent for a link, are taken off the
            // queue and skipped.
            if (next == null || next.getComponent() == null) continue;
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // open calls follow again, so activities started one after another are followed to
                // the last; each is built with the intent it was started with.
                return open(Robolectric.buildActivity(cls, next));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return current.get();
    }

    /** Starts the app and accepts the privacy policy if it shows: MainActivity with its login form. */
    public MainActivity loginForm() {
        Activity shown = start();
        // Either way the result must be MainActivity, or the cast fails the test.
        if (shown instanceof PrivacyPolicy) {
            shown.findViewById(R.id.accept_privacy).performClick();
            shown = follow();
        }
        return (MainActivity) shown;
    }

    /** Types the credentials into the login form and taps Sign in. */
    public static void submit(Activity form, String user, String password) {
        ((TextView) form.findViewById(R.id.ti_username)).setText(user);
        ((TextView) form.findViewById(R.id.ti_password)).setText(password);
        form.findViewById(R.id.b_signin).performClick();
    }

    /** Runs the app until main shows the tracker list with its rows. */
    public static MainActivity listed(MainActivity main) {
        ViewGroup list = main.findViewById(R.id.trackersGrid);
        // Sign-in counts as done once the grid is visible and has at least one row.
        until("tracker list", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        return main;
    }

    /** Starts the app, accepts the policy if shown, signs in and waits for the tracker list's rows. */
    public MainActivity signIn(String user, String password) {
        MainActivity main = loginForm();
        submit(main, user, password);
        return listed(main);
    }

    /**
     * Taps the tracker's row in the shown list, the map's menu button and the tile; returns the screen
     * opened (some tiles fetch first: up to 15 s).
     */
    public Activity tile(int tid, int position) {
        // tid is the view id of a tracker's row in the shown list; tapping it leads to that
        // tracker's map.
        current.get().findViewById(tid).performClick();
        follow();
        Activity grid = menu(position), shown = follow();
        // A tile that fetches before starting its screen leaves the grid shown, so following
        // repeats until another screen appears; after 15 s the grid itself is returned.
        for (long end = System.currentTimeMillis() + 15000; shown == grid && System.currentTimeMillis() < end; ) shown = follow();
        return shown;
    }

    /** Opens the shown map's tracker menu grid and taps the tile at position; returns the grid. */
    public Activity menu(int position) {
        current.get().findViewById(R.id.iv_action).performClick();
        Activity grid = follow();
        tap(grid, position);
        return grid;
    }

    /** Taps the grid's tile at position, bound as the grid binds it (no layout needed). */
    public static void tap(Activity grid, int position) {
        RecyclerView tiles = grid.findViewById(R.id.recycler_view);
        // Creates a holder of view type 0 and binds it outside layout, so the click listener set
        // during binding exists without the grid being measured.
        RecyclerView.ViewHolder tile = tiles.getAdapter().createViewHolder(tiles, 0);
        tiles.getAdapter().bindViewHolder(tile, position);
        tile.itemView.performClick();
    }

    /**
     * Ends the app's session with the server: its requests fail and wait `seconds` to try again.
     * Returns the cookies that put the session back (restoreSession).
     */
    public static List<Cookie> endSession(String seconds) {
        // The cookies are read before the store is cleared, so the caller can put the same session
        // back later.
        List<Cookie> session = FNSApplication.httpCookie.getCookies();
        // The retry wait is kept as a string in the app's settings; callers that change it must
        // restore it themselves.
        V5GlobalVariables.Settings.networkRefreshTime = seconds;
        FNSApplication.httpCookie.clear();
        return session;
    }

    /** endSession, then runs the app until a request of the kind fx has failed. */
    public static List<Cookie> endSession(String seconds, String fx) {
        List<Cookie> session = endSession(seconds);
        try {
            Thread.sleep(100); // a request already under way ends (the main looper, which starts new ones, waits)
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Counted after the pause, so only a request made without the session raises the count.
        int calls = server().calls(fx);
        until("a failed " + fx, () -> server().calls(fx) > calls);
        return session;
    }

    public static void restoreSession(List<Cookie> session) {
        // Adds each saved cookie back to the app's store.
        session.forEach(FNSApplication.httpCookie::addCookie);
    }

    /** Runs the app until the condition holds (15 s at most). */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Fails with the label, for example "timed out: tracker list".
            if (System.currentTimeMillis() >= end) throw new AssertionError("timed out: " + what);
            idle(50);
        }
    }

    /** Runs the main looper for about ms milliseconds, letting background threads post to it. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            // Each pass runs everything due on the main looper, then sleeps 10 ms so background
            // threads can work and post their results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        // A last run after the deadline handles whatever was posted during the final sleep; even
        // with ms of 0, the looper runs twice.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.elbero.version5.gcecvsix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieSyncManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import fleetstub.FleetServer;

/**
 * The host's part of running the app under Robolectric, which Android and the device do for a
 * real app: permissions granted, the bound services created, each started activity of the app
 * created and resumed (the one it covers paused), the main looper run while the app's threads work.
 */
public class Host {
    private static FleetServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> current;

    /** The replacement server of stubs/server, started once for the whole run where the app's settings point. */
    public static synchronized FleetServer server() {
        if (server == null) {
            try {
                List<String> settings = Files.readAllLines(Paths.get("src/main/assets/txtSettings.txt"));
                server = FleetServer.start(URI.create(settings.get(0)).getPort(), Integer.parseInt(settings.get(2)),
                        Paths.get("stubs/server/fleet-data.json"));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return server;
    }

    public Host() {
        server();
        // the chat badge poll (a Timer, started at sign-in) outlives a test: stop one left by an earlier test
        if (MainActivity.doAsynchronousTaskMain != null) MainActivity.doAsynchronousTaskMain.cancel();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CookieSyncManager.createInstance(app); // the device's WebView does this, Robolectric's doesn't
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
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                Robolectric.setupService(cls).onBind(intent));
    }

    /** Starts the launcher activity and follows the activities it starts; returns the one shown. */
    public Activity start() {
        return open(Robolectric.buildActivity(Splash.class));
    }

    public Activity open(ActivityController<? extends Activity> next) {
        if (current != null && !current.get().isFinishing()) current.pause().stop();
        current = next.setup();
        return follow();
    }

    /** Runs the app until it has started no activity for a while; returns the activity shown. */
    public Activity follow() {
        long quietUntil = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < quietUntil) {
            idle(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) continue;
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                return open(Robolectric.buildActivity(cls, next));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return current.get();
    }

    /** Runs the main looper for about ms milliseconds, letting background threads post to it. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

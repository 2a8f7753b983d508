/*
 * Robolectric tests that drive the app as a user and the device would: they fill and save the
 * tracking settings screen, feed simulated fixes to the shadow LocationManager, send broadcasts
 * and change shadow network states. After each action they wait with until(description, condition)
 * or Host.idle, then check the stored settings, the registered location requests or the packets
 * recorded by Host.server(). The static helpers are shared across tests. saveSettings writes
 * values in FIELDS order, requests lists the shadow's LocationRequests for one provider, packets
 * splits the received lines and keeps this phone's lines with one code, and running counts live
 * threads inside a class's run(). Tests change static V5GlobalVariables fields, so one of them
 * puts the server address back in a finally block.
 */
package com.elbero.version5.gcecvsix;

import static com.elbero.version5.gcecvsix.AccountTest.stored;
import static com.elbero.version5.gcecvsix.Host.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Tracking settings, the phone as a tracker (#FNSLOC over TCP), fnsBroadcastReceiver. */
@RunWith(AppRunner.class)
public class TrackingTest {
    /**
     * FIELDS and PARAMS are parallel: the view at FIELDS[i] is stored under the setting PARAMS[i],
     * and callers of saveSettings pass their values in this same order, so reordering one array
     * without the other breaks settingsAreStoredAndApplied.
     */
    static final int[] FIELDS = {R.id.refreshtime, R.id.movement, R.id.stopped, R.id.mfilter, R.id.oslimit};
    static final String[] PARAMS = {"networkRefreshTime", "movementReport", "stoppedReport", "movementFilter", "overspeedLimit"};

    /** Fills the Settings screen (from the bottom bar) and saves it. */
    static void saveSettings(Host host, MainActivity main, boolean tracking, String... values) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.nav_mobile_tracking);
        // The settings activity comes from host.follow() after the bottom-bar selection, and the
        // field ids are looked up on it rather than on main.
        Activity settings = host.follow();
        // values needs at least FIELDS.length entries, or this throws
        // ArrayIndexOutOfBoundsException; extra entries are ignored.
        for (int i = 0; i < FIELDS.length; i++) ((TextView) settings.findViewById(FIELDS[i])).setText(values[i]);
        ((Switch) settings.findViewById(R.id.mobileTracking)).setChecked(tracking);
        settings.findViewById(R.id.save).performClick();
        // The test expects the save click to finish the settings activity and fails if the screen
        // stays open.
        assertTrue(settings.isFinishing());
    }

    static List<LocationRequest> requests(String provider) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // An empty list means nothing is registered for that provider, which is how the tests
        // detect that listeners were removed.
        return shadowOf(lm).getLocationRequests(provider);
    }

    @Test
    public void settingsAreStoredAndApplied() {
        Host host = new Host();
        MainActivity main = host.loginForm();
        String[] values = {"30", "50", "15", "5", "90"};
        saveSettings(host, main, true, values);
        until("stored", () -> "5".equals(stored(main, "movementFilter"))); // the 7th of 8 written
        for (int i = 0; i < PARAMS.length; i++) assertEquals(values[i], stored(main, PARAMS[i]));
        // The asserts below tie the network request to the saved values: an interval of 15000 ms
        // matches stoppedReport "15" times 1000, and a minimum distance of 50 m matches
        // movementReport "50".
        until("locator re-registered", () -> requests("gps").size() == 2 && requests("network").size() == 1);
        assertEquals(15000, requests("network").get(0).getIntervalMillis());
        assertEquals(50, requests("network").get(0).getMinUpdateDistanceMeters(), 0);

        // The same values are saved again with the switch off, and the test expects mobileTracking
        // to be stored as "0" and every gps and network request to be withdrawn.
        saveSettings(host, main, false, values);
        until("tracking off", () -> "0".equals(stored(main, "mobileTracking")));
        until("listeners removed", () -> requests("gps").isEmpty() && requests("network").isEmpty());
    }

    /**
     * Coordinates, altitude, bearing and time are fixed so packet fields can be compared exactly;
     * only the speed changes, and the elapsed-realtime stamp is taken from the clock at creation.
     */
    static Location fix(float metresPerSecond) {
        Location l = new Location("gps");
        l.setLatitude(35.7036);
        l.setLongitude(51.3958);
        l.setAltitude(1200);
        l.setBearing(90);
        l.setSpeed(metresPerSecond);
        l.setTime(1700000000000L);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** The packets the server has received from this phone, by code. */
    static List<String[]> packets(String code) {
        List<String[]> out = new ArrayList<>();
        for (String p : Host.server().packets()) {
            // A packet is a comma-separated line in which field 1 is the sender id and field 2 the
            // code, so a line with fewer than three fields throws ArrayIndexOutOfBoundsException
            // here.
            String[] f = p.split(",");
            if (f[1].equals(V5GlobalVariables.APP_UUID) && f[2].equals(code)) out.add(f);
        }
        return out;
    }

    @Test
    public void locationFixReachesServerWithCode99PastOverspeed() {
        Host host = new Host();
        MainActivity main = host.loginForm();
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        until("locator listening", () -> !requests("gps").isEmpty());
        // A 10 m/s fix is expected as a code 0 packet, and the array below gives the field order:
        // header, APP_UUID, code, latitude, longitude, "1", altitude, bearing, provider, speed and
        // time.
        shadowOf(lm).simulateLocation(fix(10));
        until("packet", () -> !packets("0").isEmpty());
        assertArrayEquals(new String[] {"#FNSLOC", V5GlobalVariables.APP_UUID, "0", "35.7036", "51.3958", "1", "1200.0", "90.0",
                "gps", "10.0", "1700000000000"}, packets("0").get(0));
        assertEquals(1, Host.server().positions(V5GlobalVariables.APP_UUID).size());

        // The values follow FIELDS order, so overspeedLimit becomes "50". The two fixes below fall
        // on either side of that limit, and only the 15 m/s fix is expected to produce a code 99
        // packet.
        saveSettings(host, main, true, "60", "0", "20", "10", "50");
        until("overspeed listener", () -> requests("gps").size() == 2);
        shadowOf(lm).simulateLocation(fix(13)); // 46.8 km/h
        shadowOf(lm).simulateLocation(fix(15)); // 54 km/h
        until("overspeed packet", () -> !packets("99").isEmpty());
        // The extra 2.5 s gives any second code 99 packet time to arrive, so the count of exactly
        // one is checked after it; field 9 holds the speed.
        Host.idle(2500);
        assertEquals(1, packets("99").size());
        assertEquals("15.0", packets("99").get(0)[9]);
    }

    /** Live threads running cls's run() (the app's loops end only when it exits). */
    static int running(Class<?> cls) {
        // Each thread is counted at most once, because the stack scan stops at the first frame
        // that is cls's run(). Threads left over from earlier tests in the same JVM are counted
        // too.
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getClassName().equals(cls.getName()) && e.getMethodName().equals("run")) {
                    n++;
                    break;
                }
        return n;
    }

    @Test
    public void fixWaitsWhileTheServerCannotBeReached() {
        // The count is taken before the new Host starts, so the assertion below can check for
        // exactly one additional sender thread.
        int senders = running(FNSSend.class);
        Host host = new Host();
        String serverHost = V5GlobalVariables.SERVER_HOST;
        int port = V5GlobalVariables.SERVER_PORT;
        try {
            V5GlobalVariables.SERVER_PORT = 1; // nothing listens there: the new sender starts unconnected
            MainActivity main = host.loginForm();
            until("locator listening", () -> !requests("gps").isEmpty());
            Host.idle(500);
            assertEquals("one sender for the new locator", senders + 1, running(FNSSend.class));
            Location fix = fix(10);
            // A time 600 s after the one set in fix lets the final wait pick out this fix among
            // packets from other tests.
            fix.setTime(1700000600000L);
            shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            // The fix arrives while nothing listens on the port. The port is then restored but the
            // host name fails, so two different connection failures pass before both values are
            // put back.
            Host.idle(2500);
            V5GlobalVariables.SERVER_PORT = port;
            V5GlobalVariables.SERVER_HOST = "fleet.invalid"; // a name that does not resolve
            Host.idle(2500);
        } finally {
            V5GlobalVariables.SERVER_HOST = serverHost;
            V5GlobalVariables.SERVER_PORT = port;
        }
        // Field 10 is the fix time, so the wait ends only when a code 0 packet carrying this fix's
        // time reaches the server.
        until("the fix sent once the server is reachable", () -> packets("0").stream().anyMatch(f -> f[10].equals("1700000600000")));
    }

    @Test
    public void destroyedLocatorStopsListeningAndUnbinds() {
        Host host = new Host();
        until("locator listening", () -> !requests("gps").isEmpty());
        // The current static listener1 is saved so the wait below can tell when the second locator
        // has registered its own listener.
        LocationListener first = FNSLocator.listener1;
        ServiceController<FNSLocator> locator = Robolectric.buildService(FNSLocator.class).create();
        until("new locator listening", () -> FNSLocator.listener1 != first && !requests("gps").isEmpty());
        locator.destroy();
        // After the second locator is destroyed, the test expects no gps or network request at
        // all, and expects its mConnection among the app's unbound connections.
        assertTrue(requests("gps").isEmpty() && requests("network").isEmpty());
        assertTrue(shadowOf(host.app).getUnboundServiceConnections().contains(locator.get().mConnection));
    }

    @Test
    public void signingInAgainLeavesOneAddressWorker() {
        Host host = new Host();
        host.signIn("demo", "demo123");
        host.signIn("demo", "demo123");
        until("one address worker", () -> running(GeoLocation.class) == 1);
    }

    @Test
    public void broadcastStartsBothServicesAndRecordsConnectivity() {
        Application app = new Host().app;
        while (shadowOf(app).getNextStartedService() != null) ; // the services' own bindings
        app.sendBroadcast(new Intent("android.intent.action.STARTFNS"));
        Host.idle(100);
        // Order matters here: the first service started after the broadcast is expected to be
        // DatabaseActivity and the second FNSLocator.
        Intent db = shadowOf(app).getNextStartedService(), locator = shadowOf(app).getNextStartedService();
        assertEquals(app.getPackageName(), db.getComponent().getPackageName());
        assertEquals(DatabaseActivity.class.getName(), db.getComponent().getClassName());
        assertEquals(FNSLocator.class.getName(), locator.getComponent().getClassName());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networks = cm.getAllNetworkInfo();
        for (NetworkInfo n : networks) { // a device's networks are named by their type
            ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            // With every network DISCONNECTED, the first broadcast must leave IS_NETWORK_CONNECTED
            // false; connecting only networks[0] must then make it true.
            shadowOf(n).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle(100);
        assertFalse(V5GlobalVariables.IS_NETWORK_CONNECTED);
        shadowOf(networks[0]).setConnectionStatus(NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle(100);
        assertTrue(V5GlobalVariables.IS_NETWORK_CONNECTED);
    }

    @Test
    public void everySettingRoundTripsThroughTheDatabaseService() throws RemoteException {
        Host host = new Host();
        MainActivity main = host.loginForm();
        // Eight distinct values, one per SettingsParams field, so swapping any two fields on the
        // save or load path shows up in the final array comparison.
        String[] values = {"250", "40", "25", "110", "45", "0", "7", "MILE"};
        MiscClasses.SettingsParams s = V5GlobalVariables.Settings;
        s.distanceReport = values[0]; s.movementReport = values[1]; s.stoppedReport = values[2]; s.overspeedLimit = values[3];
        s.networkRefreshTime = values[4]; s.mobileTracking = values[5]; s.movementFilter = values[6]; s.metricSystem = values[7];
        MainActivity.mainMessenger.send(Message.obtain(null, 9)); // as the Settings screen saves
        until("saved", () -> "MILE".equals(stored(main, "metricSystem")));

        // A fresh SettingsParams replaces the filled one, and the wait below relies on its
        // metricSystem being null until host.start() leads to a read from the database.
        V5GlobalVariables.Settings = s = new MiscClasses.SettingsParams();
        host.start();
        until("read back", () -> V5GlobalVariables.Settings.metricSystem != null);
        s = V5GlobalVariables.Settings;
        assertArrayEquals(values, new String[] {s.distanceReport, s.movementReport, s.stoppedReport, s.overspeedLimit,
                s.networkRefreshTime, s.mobileTracking, s.movementFilter, s.metricSystem});
    }
}

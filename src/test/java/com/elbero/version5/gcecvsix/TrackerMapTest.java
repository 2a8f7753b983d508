/*
 * Tests tracker search, the live map and its ETA route, map types, the tracker menu grid and the
 * info screens the grid opens, all against the running test server. Most tests sign in as demo,
 * tap a tracker row and wait for LiveMaps to draw the current trip. After that they read the map,
 * its static fields and the rows of the opened screens. LiveMaps and V5GlobalVariables keep state
 * in static fields shared across tests, so helpers reset the ETA fields and set the unit system
 * before each sign-in. A few tests skip sign-in and push hand-built records into LiveMaps through
 * its messenger.
 */
package com.elbero.version5.gcecvsix;

import static com.elbero.version5.gcecvsix.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/** Search, the live map, ETA, map type, the tracker menu grid and its info screens. */
@RunWith(AppRunner.class)
public class TrackerMapTest {

    /** Signs in as demo through the login form (list refreshes every refreshSeconds if given). */
    static MainActivity signIn(Host host, String refreshSeconds) {
        MainActivity main = host.loginForm();
        // A null refreshSeconds leaves whatever refresh time an earlier test set, because the
        // setting is static.
        if (refreshSeconds != null) V5GlobalVariables.Settings.networkRefreshTime = refreshSeconds;
        V5GlobalVariables.Settings.metricSystem = "KILOMETER";
        // Clears ETA state left by an earlier test. A stale destination would otherwise draw an
        // ETA route as soon as the map opens.
        LiveMaps.ETAPoint = null;
        LiveMaps.ETATime = LiveMaps.ETADistance = null;
        Host.submit(main, "demo", "demo123");
        return Host.listed(main);
    }

    /** Signs in and taps the tracker's row; returns once the map has drawn the current trip. */
    static Host onMap(String tid, String refreshSeconds) {
        Host host = new Host();
        signIn(host, refreshSeconds);
        // Tracker rows use the tracker id as their view id, so "000101" parses to 101.
        TrackersDisplay.mainActivity.findViewById(Integer.parseInt(tid)).performClick();
        assertTrue(host.follow() instanceof LiveMaps);
        until("current trip", () -> !LiveMaps.map.getPolylines().isEmpty());
        return host;
    }

    /** The screen the tile opened, created by the test so that it can also be finished. */
    static <T extends Activity> ActivityController<T> tileScreen(Host host, int position, Class<T> screen) {
        host.menu(position);
        // Takes the intent the tile started, which consumes it, and builds the screen from that
        // intent so it gets the same extras. The test owns the returned controller and can drive
        // its lifecycle.
        return Robolectric.buildActivity(screen, shadowOf(host.app).getNextStartedActivity()).setup();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The label -> value rows of an info screen. */
    static Map<String, String> rows(Activity screen) {
        RecyclerView rv = screen.findViewById(R.id.rv);
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Binds every position into a new holder of view type 0, so rows beyond the visible
            // area are read as well. textView2 becomes the key and textView the value. A repeated
            // label keeps its last value, and LinkedHashMap keeps screen order.
            RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(row, i);
            rows.put(text(row.itemView, R.id.textView2), text(row.itemView, R.id.textView));
        }
        return rows;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static double[] lastReport(String tid) {
        List<double[]> reports = Host.server().positions(tid);
        // The newest report is the last entry. Its layout as used here: [0] seconds since the
        // epoch, [1] latitude, [2] longitude, [3] speed.
        return reports.get(reports.size() - 1);
    }

    static void near(LatLng expected, LatLng actual) {
        // A tolerance of 1e-4 degrees is about 11 m of latitude.
        assertEquals(expected.latitude, actual.latitude, 1e-4);
        assertEquals(expected.longitude, actual.longitude, 1e-4);
    }

    static LatLng end(Polyline line) {
        return line.getPoints().get(line.getPoints().size() - 1);
    }

    /** The last route drawn in the ETA colour (live updates may add route segments after it). */
    static Polyline etaLine() {
        List<Polyline> lines = LiveMaps.map.getPolylines();
        // Scans from the newest polyline backwards, so a later ETA route wins over an older one in
        // the same colour.
        for (int i = lines.size() - 1; i >= 0; i--) if (lines.get(i).getColor() == 0xff0099cc) return lines.get(i);
        throw new AssertionError("no ETA route");
    }

    static Marker vehicle() {
        // The vehicle's marker is assumed to be the first one added.
        return LiveMaps.map.getMarkers().get(0);
    }

    @Test
    public void searchKeepsMatchingTrackerRows() {
        MainActivity main = signIn(new Host(), null);
        Toolbar bar = main.findViewById(R.id.toolbar_actionbar);
        assertNotNull(bar.getMenu().findItem(R.id.badge));
        assertTrue(bar.getMenu().performIdentifierAction(R.id.action_search, 0));
        EditText text = main.getSupportActionBar().getCustomView().findViewById(R.id.edtSearch);
        text.setText("TRUCK");
        // Filtering "TRUCK" leaves only row 102 visible.
        assertEquals(View.GONE, main.findViewById(101).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(102).getVisibility());
        assertEquals(View.GONE, main.findViewById(103).getVisibility());

        // one character deleted shows the matching row again; the keyboard's search action ignores case too
        text.setText("TRUCKS");
        assertEquals(View.GONE, main.findViewById(102).getVisibility());
        // Deleting characters 5 to 6 removes the final S, leaving "TRUCK" again. Row 102
        // reappears, so filtering reacts to deletions, not only to typing.
        text.getText().delete(5, 6);
        assertEquals(View.VISIBLE, main.findViewById(102).getVisibility());
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, main.findViewById(102).getVisibility());
        assertEquals(View.GONE, main.findViewById(101).getVisibility());

        // Closing search shows every row again, whatever the filter was.
        bar.getMenu().performIdentifierAction(R.id.action_search, 0);
        assertEquals(View.VISIBLE, main.findViewById(101).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(103).getVisibility());

        // Back closes an open search bar, and only that
        bar.getMenu().performIdentifierAction(R.id.action_search, 0);
        ((EditText) main.getSupportActionBar().getCustomView().findViewById(R.id.edtSearch)).setText("van");
        // With search open, Back must only close the bar and clear the "van" filter. Row 102 is
        // visible again and the activity stays open.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(102).getVisibility());
    }

    @Test
    public void liveMapShowsVehicleAndCurrentTrip() {
        onMap("000101", null);
        Activity map = LiveMaps.parentActivity;
        double[] report = lastReport("000101");
        assertEquals("Delivery Van 1", vehicle().getTitle());
        assertEquals(R.drawable.mmoving, vehicle().getIcon().getResourceId());
        Polyline route = LiveMaps.map.getPolylines().get(0);
        assertTrue(route.getPoints().size() > 20);
        near(vehicle().getPosition(), end(route));
        // The timestamp is in seconds, so it is multiplied by 1000 for Date. The format uses
        // Locale.US to match the map's date text.
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date((long) report[0] * 1000)), text(map, R.id.a));
        assertTrue(text(map, R.id.b).matches("\\d\\d:\\d\\d:\\d\\d"));
        // Sign-in sets KILOMETER, so the reported speed is multiplied by the mph-to-km/h factor.
        // For example, 30 becomes "48.28 km/h".
        assertEquals(String.format(Locale.getDefault(), "%.2f km/h", report[3] * 1.60934), text(map, R.id.c));
        assertTrue(Double.parseDouble(text(map, R.id.d)) > 125.4);
        // Duration is shown as hh:mm:ss and must be under two hours.
        assertTrue(text(map, R.id.e).matches("0[01]:\\d\\d:\\d\\d"));
    }

    @Test
    public void liveUpdateMovesMarkerAndExtendsRouteInPersian() throws Exception {
        Locale before = Locale.getDefault();
        // Locale.setDefault is JVM-wide, so the finally block restores it for the tests that
        // follow.
        Locale.setDefault(new Locale("fa")); // a phone set to Persian: formatted numbers in Persian digits
        try {
            liveUpdateMovesMarkerAndExtendsRoute();
        } finally {
            Locale.setDefault(before);
        }
    }

    static void liveUpdateMovesMarkerAndExtendsRoute() throws Exception {
        onMap("000104", "1");
        int lines = LiveMaps.map.getPolylines().size();
        double[] before = lastReport("000104");
        // The new fix lies 0.001 degrees north and east of the last report, far enough to be told
        // apart within the 1e-4 tolerance.
        final LatLng next = new LatLng(before[1] + 0.001, before[2] + 0.001);
        // Sends a location line to the server's TCP port. Locale.US keeps '.' as the decimal point
        // while the default locale is Persian.
        try (Socket tcp = new Socket("127.0.0.1", V5GlobalVariables.SERVER_PORT); OutputStream out = tcp.getOutputStream()) {
            out.write(String.format(Locale.US, "#FNSLOC,fleet-phone-4,1,%.6f,%.6f,1,1200,90,gps,10,%d\n",
                    next.latitude, next.longitude, System.currentTimeMillis()).getBytes("US-ASCII"));
        }
        // Polls until the marker has moved, since the update arrives through the server and a list
        // refresh.
        until("marker moved", () -> Math.abs(vehicle().getPosition().latitude - next.latitude) < 1e-4);
        near(next, vehicle().getPosition());
        assertEquals(R.drawable.mmoving, vehicle().getIcon().getResourceId());
        assertTrue(LiveMaps.map.getPolylines().size() > lines);
        // the segment from the last report to the new one (a later refresh may add one more)
        boolean extended = false;
        // Only polylines added after the update are checked. One of them must run from the
        // previous report to the new fix.
        for (Polyline line : LiveMaps.map.getPolylines().subList(lines, LiveMaps.map.getPolylines().size()))
            extended |= Math.abs(line.getPoints().get(0).latitude - before[1]) < 1e-4 && Math.abs(end(line).latitude - next.latitude) < 1e-4
                    && Math.abs(line.getPoints().get(0).longitude - before[2]) < 1e-4 && Math.abs(end(line).longitude - next.longitude) < 1e-4;
        assertTrue("route extended to the new report", extended);
        // The expected speed is 22.4 mph shown in km/h and formatted in the current default
        // locale, so it uses Persian digits here.
        assertEquals(String.format(Locale.getDefault(), "%.2f km/h", 22.4 * 1.60934), text(LiveMaps.parentActivity, R.id.c));
    }

    @Test
    public void etaFromTappedPointAndFromMyLocation() throws Exception {
        onMap("000101", null);
        LatLng from = vehicle().getPosition(), dest = new LatLng(35.7575, 51.4097);
        // Tapping the map sets the ETA destination and starts a route request from the vehicle.
        LiveMaps.map.performMapClick(dest);
        until("ETA", () -> LiveMaps.ETADistance != null);
        near(from, etaLine().getPoints().get(0));
        near(dest, end(etaLine()));
        assertEquals(R.drawable.etaflag, LiveMaps.marker.getIcon().getResourceId());
        assertEquals(" Duration " + LiveMaps.ETATime + System.getProperty("line.separator") + " Distance " + LiveMaps.ETADistance,
                ShadowToast.getTextOfLatestToast());
        // Flat-earth estimate of the straight-line distance: 111.195 km per degree, with longitude
        // shortened by cos(latitude). At 35.76° that factor is about 0.81.
        double km = Math.hypot(dest.latitude - from.latitude, (dest.longitude - from.longitude) * Math.cos(Math.toRadians(dest.latitude))) * 111.195;
        // Allows 0.1 km plus 2% of the estimate, leaving room for the difference between the route
        // and the straight line.
        assertEquals(km, Double.parseDouble(LiveMaps.ETADistance.replace(" km", "")), 0.1 + km * 0.02);

        Location here = new Location("gps");
        here.setLatitude(35.70);
        here.setLongitude(51.34);
        LiveMaps.map.setMyLocation(here);
        LiveMaps.ETADistance = null;
        assertTrue(LiveMaps.map.performMyLocationButtonClick());
        // The positive button routes to the device location, so the ETA line must end at 35.70,
        // 51.34.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("ETA", () -> LiveMaps.ETADistance != null);
        near(new LatLng(35.70, 51.34), end(etaLine()));

        assertTrue(LiveMaps.map.performMyLocationButtonClick());
        // The negative button ends ETA. The next refresh must then leave ETADistance null instead
        // of recomputing a route.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LiveMaps.ETADistance = null;
        update(record("30", 60, "{}")); // the next refresh
        Host.idle(1500);
        assertNull(LiveMaps.ETADistance);
    }

    @Test
    public void myLocationFixesEndWithTheMap() {
        LiveMaps.ETAPoint = null;
        // Opens the map on its own, without signing in, just to observe the location listener.
        ActivityController<LiveMaps> map = Robolectric.buildActivity(LiveMaps.class).setup();
        assertTrue(LiveMaps.map.performMyLocationButtonClick());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LocationManager locations = (LocationManager) map.get().getSystemService(Context.LOCATION_SERVICE);
        // Choosing not to route still registers exactly one location listener. Destroying the map
        // must remove it.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        map.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void mapTypeFromBottomSheetAndMenu() {
        onMap("000101", null);
        LiveMaps map = LiveMaps.parentActivity;
        // Pairs of sheet button and expected map type. The sheet is reopened through iv_pan before
        // each button.
        int[][] sheet = {{R.id.btnSatellite, GoogleMap.MAP_TYPE_SATELLITE}, {R.id.btnHybrid, GoogleMap.MAP_TYPE_HYBRID},
                {R.id.btnNormal, GoogleMap.MAP_TYPE_NORMAL}};
        for (int[] button : sheet) {
            map.findViewById(R.id.iv_pan).performClick();
            ShadowDialog.getLatestDialog().findViewById(button[0]).performClick();
            assertEquals(button[1], LiveMaps.map.getMapType());
        }
        int[][] menu = {{R.id.terrain_map, GoogleMap.MAP_TYPE_TERRAIN}, {R.id.satellite_map, GoogleMap.MAP_TYPE_SATELLITE},
                {R.id.hybrid_map, GoogleMap.MAP_TYPE_HYBRID}, {R.id.normal_map, GoogleMap.MAP_TYPE_NORMAL}};
        for (int[] item : menu) {
            assertTrue(shadowOf(map).clickMenuItem(item[0]));
            assertEquals(item[1], LiveMaps.map.getMapType());
        }
    }

    @Test
    public void trackerMenuTilesOpenTheirScreens() {
        Host host = onMap("000101", null);
        Activity grid = host.menu(0);
        // Tile indexes mapped to the screens they start. At 4 the ETA tile, with no destination
        // set, shows a prompt instead. At 7 the gallery tile is handled separately.
        Class<?>[] screens = {LogInfoActivity.class, LiveInfoActivity.class, SensorsInfoActivity.class, AlertsInfoActivity.class,
                null, HistoryTimeDate.class, GetReports.class, null, GeofenceList.class, LandmarkList.class};
        for (int i = 0; i < screens.length; i++) {
            if (i == 7) { // the gallery tile, tapped as the app exits: its fetch ends and opens nothing
                // EXIT_APP is reset in the finally block so a failure here cannot leave later
                // tests running with the app exiting.
                V5GlobalVariables.EXIT_APP = true;
                try {
                    Host.tap(grid, i);
                    Host.idle(500);
                } finally {
                    V5GlobalVariables.EXIT_APP = false;
                }
                assertNull(shadowOf(host.app).getNextStartedActivity());
                continue;
            }
            // host.menu(0) has already tapped tile 0, so its intent is already waiting.
            if (i > 0) Host.tap(grid, i);
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // current tap's intent.
            Intent started = shadowOf(host.app).getNextStartedActivity();
            if (screens[i] == null) {
                assertNull(started);
                assertEquals("Please set a marker on map for ETA Destination Point",
                        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.verfication_msg));
            } else {
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
            }
        }
    }

    @Test
    public void logInfoDecodesTelemetryAndLeavesLoopsRunning() {
        ActivityController<LogInfoActivity> log = tileScreen(onMap("000101", null), 0, LogInfoActivity.class);
        Map<String, String> rows = rows(log.get());
        assertEquals("9", rows.get("No. of Satellites Visible"));
        assertEquals("12V", rows.get("External Power Voltage"));
        assertEquals("Moving", rows.get("Moving Status"));
        assertEquals("On", rows.get("Digital Input Status 1"));
        assertEquals("3 V", rows.get("Analog Input 1"));
        // Finishing the screen and running its lifecycle to destroy must not set EXIT_APP, which
        // would stop the app's loops.
        log.get().finish();
        log.pause().stop().destroy();
        assertFalse(V5GlobalVariables.EXIT_APP);
    }

    @Test
    public void trackerDetailsShowLiveInfo() {
        Map<String, String> rows = rows(tileScreen(onMap("000101", null), 1, LiveInfoActivity.class).get());
        assertEquals(13, rows.size());
        assertEquals("Delivery Van 1", rows.get("Name"));
        assertEquals("FS-101", rows.get("FSCode"));
        assertEquals("000101", rows.get("Tracker ID"));
        near(vehicle().getPosition(), new LatLng(Double.parseDouble(rows.get("Latitude")), Double.parseDouble(rows.get("Longitude"))));
        assertEquals(text(LiveMaps.parentActivity, R.id.c), rows.get("Speed"));
        assertEquals(text(LiveMaps.parentActivity, R.id.a), rows.get("Date"));
        assertTrue(rows.get("Date Time").startsWith(rows.get("Date") + " "));
        assertTrue(rows.get("Duration").matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void sensorsShowInputsAndFuel() {
        Activity sensors = tileScreen(onMap("000101", null), 2, SensorsInfoActivity.class).get();
        // A TreeMap sorts the rows by label, so the comparison does not depend on screen order.
        assertEquals("{Digital Inputs 1=On, Digital Inputs 2=Off}", new TreeMap<>(rows(sensors)).toString());
        // The fuel bar shows the sensor's reading of 62.
        assertEquals(62, ((ProgressBar) sensors.findViewById(R.id.progressBar2)).getProgress());

        // a fuel sensor without a reading hides the bar
        HashMap<String, ArrayList> groups = new HashMap<>();
        // A fuel group whose only sensor maps to null, meaning the sensor has no reading.
        groups.put("Fuel Sensors", new ArrayList<>(Collections.singletonList(new HashMap<>(Collections.singletonMap("Fuel Sensor 1", null)))));
        Intent noReading = new Intent(sensors, SensorsInfoActivity.class).putExtra("SensorsInfo", new ArrayList<>(Collections.singletonList(groups)));
        assertEquals(View.GONE, Robolectric.buildActivity(SensorsInfoActivity.class, noReading).setup().get().findViewById(R.id.progressBar2).getVisibility());
    }

    @Test
    public void alertsListTheTrackersEvents() {
        AlertsInfoActivity alerts = tileScreen(onMap("000101", null), 3, AlertsInfoActivity.class).get();
        assertNotNull(alerts.getSupportActionBar());
        Map<String, String> rows = rows(alerts);
        assertEquals(4, rows.size());
        assertEquals("Overspeed", rows.values().iterator().next());
        // Each alert row is keyed by the alert's dateString with the event name as its value. The
        // first row must be the first alert in LiveMaps.alertlist.
        assertEquals(LiveMaps.alertlist.get(0).get("dateString"), rows.keySet().iterator().next());
    }

    @Test
    public void etaInfoShowsTheRoute() {
        Host host = onMap("000101", null);
        LiveMaps.map.performMapClick(new LatLng(35.7575, 51.4097));
        until("ETA", () -> LiveMaps.ETADistance != null);
        // Tile 4 opens ETA info only because a destination was tapped first.
        ActivityController<ETAInfoActivity> eta = tileScreen(host, 4, ETAInfoActivity.class);
        Map<String, String> rows = rows(eta.get());
        assertEquals(LiveMaps.ETATime, rows.get("ETA Time"));
        assertEquals(LiveMaps.ETADistance, rows.get("ETA Distance"));
        assertTrue(rows.get("ETA Distance").endsWith(" km"));
        eta.get().finish();
        eta.pause().stop().destroy();
        assertFalse(V5GlobalVariables.EXIT_APP);
    }

    /** A getCurrentTrip record of the server's form, for the rules below. */
    static JSONObject record(String speed, long duration, String jstr) throws Exception {
        // cStamp minus durationStamp is the trip duration in seconds. For example, duration 3725
        // gives cStamp "1003725". Speed is given in mph.
        return new JSONObject().put("tid", "000109").put("name", "Test").put("status", "moving").put("iconIndex", "0")
                .put("latitude", "35.7").put("longitude", "51.4").put("dateString", "01 Mar 2025 10:20:30").put("speed", speed)
                .put("direction", "135").put("cStamp", String.valueOf(1000000 + duration)).put("durationStamp", "1000000")
                .put("odometer", "123456").put("fscode", "FS").put("hLocations", new JSONArray()).put("events", new JSONArray())
                .put("JStr", new JSONObject(jstr));
    }

    /** Hands a record to the map as MainActivity hands on a tracker list refresh (what=4). */
    static void update(JSONObject record) throws Exception {
        // Message code 4 carries a single tracker record, the same kind of update a list refresh
        // delivers. Host.idle lets the map handle it.
        LiveMaps.mainMessenger.send(Message.obtain(null, 4, record));
        Host.idle(0);
    }

    @Test
    public void speedUnitsDurationAndDirectionRules() throws Exception {
        LiveMaps.ETAPoint = null;
        LiveMaps map = Robolectric.buildActivity(LiveMaps.class).setup().get();
        // 60 mph in each unit: ×1.60934 = 96.56 km/h, ×0.868976 = 52.14 knots, ×0.44704 = 26.82
        // m/s, ×1.46667 = 88.00 ft/s.
        String[][] units = {{"KILOMETER", "96.56 km/h"}, {"KNOTS", "52.14 knots"}, {"METERS", "26.82 m/s"}, {"FEET", "88.00 ft/s"},
                {"MILES", "60.00 mph"}};
        for (String[] unit : units) {
            V5GlobalVariables.Settings.metricSystem = unit[0];
            update(record("60", 3725, "{}"));
            assertEquals(unit[1], text(map, R.id.c));
        }
        // Duration 3725 s reads 01:02:05, and odometer 123456 shows as 123.46.
        assertEquals("01 Mar 2025|10:20:30|01:02:05|123.46",
                text(map, R.id.a) + "|" + text(map, R.id.b) + "|" + text(map, R.id.e) + "|" + text(map, R.id.d));
        // A record with direction 135 must leave the direction arrow rotated to 45 degrees.
        assertEquals(45f, LiveMaps.Direction1.getRotation(), 0f);
        update(record("0", 25 * 3600, "{}"));
        assertEquals(">24 hours", text(map, R.id.e));
        // MILES is still set from the last pass of the loop, so zero speed reads "0.00 mph".
        assertEquals("0.00 mph", text(map, R.id.c));
        // First resets the duration to one minute, so the check that follows can only pass if the
        // trip message itself applies the over-24-hours rule.
        update(record("0", 60, "{}"));
        MiscClasses.MapsMessage trip = new MiscClasses.MapsMessage(); // the current trip, as the map gets it on opening
        trip.object = record("0", 25 * 3600, "{}");
        // Message code 5 carries a MapsMessage wrapping the record, the form the current trip
        // arrives in when the map opens.
        LiveMaps.mainMessenger.send(Message.obtain(null, 5, trip));
        Host.idle(0);
        assertEquals(">24 hours", text(map, R.id.e));
    }

    @Test
    public void telemetryDecodedFromJStr() throws Exception {
        LiveMaps.ETAPoint = null;
        Robolectric.buildActivity(LiveMaps.class).setup();
        // Each JStr key must produce exactly the row shown below. The sorted map's string form
        // compares the whole set at once, so extra or missing rows fail.
        update(record("0", 60, "{sats:'B', gpspow:'1', epv:'2EE0', altitude:'FFFF', pdop:'1F', hdop:'9', move:'2', di3:'1',"
                + " do2:'0', ai2:'1388', gsmlevel:'1C', dmode:'1', cellid:'1A2B'}"));
        assertEquals("{Altitude=65535, Analog Input 2=5 V, Digital Input Status 3=On, Digital Output Status 2=Off,"
                + " External Power Voltage=12V, GPS HDOP=0.9, GPS PDOP=3.1, GPS Power=Short Circuit, GSM Signal Level=28,"
                + " Moving Status=Not moving, No. of Satellites Visible=11}",
                new TreeMap<>(rows(Robolectric.buildActivity(LogInfoActivity.class).setup().get())).toString());
    }

    @Test
    public void directionParserReadsEveryStep() throws Exception {
        // One route with one leg, a distance, a duration and two steps, each carrying an encoded
        // polyline.
        JSONObject answer = new JSONObject("{routes:[{legs:[{distance:{text:'310 km'}, duration:{text:'4 hours 5 mins'}, steps:["
                + "{polyline:{points:'_p~iF~ps|U_ulLnnqC'}}, {polyline:{points:'_flwFn`faV_mqNvxq`@'}}]}]}], status:'OK'}");
        // The result is one list per route: distance, duration, then every decoded point of each
        // step in order. The point where the steps meet appears twice.
        assertEquals("[[{distance=310 km}, {duration=4 hours 5 mins}, {lng=-120.2, lat=38.5}, {lng=-120.95, lat=40.7},"
                + " {lng=-120.95, lat=40.7}, {lng=-126.453, lat=43.252}]]", new DirectionJSONParser().parse(answer).toString());
        // A status with no routes gives an empty list instead of an error.
        assertTrue(new DirectionJSONParser().parse(new JSONObject("{routes:[], status:'ZERO_RESULTS'}")).isEmpty());
    }
}

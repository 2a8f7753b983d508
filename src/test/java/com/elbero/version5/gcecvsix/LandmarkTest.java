/*
 * Tests the landmark screens against the stub server's stored points of interest, using
 * GeofenceTest helpers to open a screen from a tile, find cards by label and read their icons.
 * Each test opens the landmark list (tile 9) or the place-search screen (tile 8), acts through
 * views, the map and the toolbar search, then checks both the screen and the server's records
 * through poi. The delete and early-exit tests hold AsyncTask's serial queue with a latch so a
 * request stays pending while the screen changes, and they release it in finally. The parser test
 * feeds fixed JSON straight to the place parsers.
 */
package com.elbero.version5.gcecvsix;

import static com.elbero.version5.gcecvsix.GeofenceTest.card;
import static com.elbero.version5.gcecvsix.GeofenceTest.icon;
import static com.elbero.version5.gcecvsix.GeofenceTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** Landmark list and search, create, open, delete; place search and its parsers. */
@RunWith(AppRunner.class)
public class LandmarkTest {

    /**
     * Finds a user's point of interest on the server by short name, or returns null when none
     * matches; tests use this to check whether a landmark was stored.
     */
    static Map<String, Object> poi(String user, String shortName) {
        for (Map<String, Object> m : Host.server().pois(user)) if (shortName.equals(m.get("shortName"))) return m;
        return null;
    }

    @Test
    public void listShowsIconsByIcontypeAndSearchFiltersByName() {
        Activity list = tile(new Host(), "demo", 9);
        RecyclerView cards = list.findViewById(R.id.cardList);
        int all = Host.server().pois("demo").size();
        // One card per landmark the server holds for this account.
        assertEquals(all, cards.getAdapter().getItemCount());
        // A card's label is the name plus the radius in km, such as "Milad (1 km.)", and its icon
        // follows the landmark's icontype.
        assertEquals(R.drawable.monument, icon(card(cards, R.id.landmarkname, "Milad (1 km.)"), R.id.landmarkImage));
        assertEquals(R.drawable.warehouse, icon(card(cards, R.id.landmarkname, "Depot"), R.id.landmarkImage));
        assertEquals(R.drawable.fillingstation, icon(card(cards, R.id.landmarkname, "Fuel"), R.id.landmarkImage));

        SearchView search = search(list);
        // The filter ignores case: "airp" keeps only Airport.
        search.setQuery("airp", false);
        assertEquals(1, cards.getAdapter().getItemCount());
        search.setQuery("p", false); // Depot, Airport
        assertEquals(2, cards.getAdapter().getItemCount());
        search.setQuery("", false);
        Host.idle(500);
        // Clearing the query brings every card back once the looper has run.
        assertEquals(all, cards.getAdapter().getItemCount());
    }

    @Test
    public void setLandmarkSavesAndListsIt() {
        Host host = new Host();
        tile(host, "demo", 9).findViewById(R.id.imageButton).performClick();
        SetLandmark set = (SetLandmark) host.follow();
        ((EditText) set.findViewById(R.id.landmarkName)).setText("Gate");
        ((EditText) set.findViewById(R.id.landmarkDescription)).setText("North gate");
        ((EditText) set.findViewById(R.id.landmarkRadius)).setText("0.3");
        ((Spinner) set.findViewById(R.id.landmarkIcon)).setSelection(2); // Airport
        Host.idle(100);
        set.findViewById(R.id.imageButton).performClick(); // no point tapped: the server answers 0
        Host.idle(500);
        // Without a map point the save fails with this toast, and nothing is stored under the
        // name.
        assertEquals("Sorry ! There is a problem occures", ShadowToast.getTextOfLatestToast());
        assertNull(poi("demo", "Gate"));

        // A map tap places the marker, drawn with the icon chosen in the spinner.
        set.map.performMapClick(new LatLng(35.75, 51.41));
        assertEquals(R.drawable.airport, set.map.getMarkers().get(0).getIcon().getResourceId());
        set.findViewById(R.id.imageButton).performClick();
        Activity list = host.follow();
        // The server stores the icontype name, and the latitude as a string.
        assertEquals("airport", poi("demo", "Gate").get("icontype"));
        assertEquals("35.75", poi("demo", "Gate").get("latitude"));
        assertEquals(R.drawable.airport, icon(card(list.findViewById(R.id.cardList), R.id.landmarkname, "Gate (0.3 km.)"), R.id.landmarkImage));
    }

    @Test
    public void openShowsTheLandmarkWithIconAndRadius() {
        Host host = new Host();
        card(tile(host, "demo", 9).findViewById(R.id.cardList), R.id.landmarkname, "Milad").performClick();
        GetLandmark shown = (GetLandmark) host.follow();
        Marker marker = shown.map.getMarkers().get(0);
        assertEquals(R.drawable.monument, marker.getIcon().getResourceId());
        assertEquals(51.3753, marker.getPosition().longitude, 1e-6);
        // The stored 1 km radius is drawn as a 1000 m circle around the marker.
        assertEquals(1000, shown.map.getCircles().get(0).getRadius(), 1e-6);
    }

    static SearchView search(Activity list) {
        // The search field is the action view of the toolbar's search menu item.
        return (SearchView) ((Toolbar) list.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.action_search).getActionView();
    }

    @Test
    public void longPressAndYesDeletesTheLandmarkFoundOnTheServer() {
        Activity list = tile(new Host(), "ali", 9);
        RecyclerView cards = list.findViewById(R.id.cardList);
        card(cards, 0); // laid out: Tajrish, Cargo, Carwash
        assertEquals(R.drawable.iv_flag, icon(card(cards, R.id.landmarkname, "Cargo"), R.id.landmarkImage)); // icontype unknown to the app
        search(list).setQuery("car", false);
        // the request waits behind another task on AsyncTask's serial queue while the rows are bound again
        CountDownLatch gate = GeofenceTest.hold();
        try {
            // Long-presses the Cargo card and answers yes; the delete request then waits on the
            // held queue while card binds the rows again.
            GeofenceTest.deleteFirst(cards, R.id.landmarkname, "Cargo");
            card(cards, 0);
        } finally {
            // Released in finally so that a failed step never leaves the queue blocked for later
            // tests.
            gate.countDown();
        }
        // Only Cargo is removed on the server; with "car" still typed, the filtered list keeps
        // only Carwash.
        Host.until("deleted", () -> poi("ali", "Cargo") == null);
        assertNotNull(poi("ali", "Carwash"));
        assertNotNull(poi("ali", "Tajrish"));
        assertEquals(1, cards.getAdapter().getItemCount());
        card(cards, R.id.landmarkname, "Carwash");
    }

    @Test
    public void beforeTheListComesPlusSearchAndScrollDownWaitAndExitShowsNothing() {
        Host host = new Host();
        host.signIn("ali", "ali123");
        CountDownLatch gate = GeofenceTest.hold();
        try {
            // The list's own fetch waits behind the latch, so the taps below happen before any
            // data arrives.
            Activity list = host.open(Robolectric.buildActivity(LandmarkList.class));
            list.findViewById(R.id.iv_plus).performClick();
            // Before the list arrives, the plus button only shows this toast.
            assertEquals("Landmark List", ShadowToast.getTextOfLatestToast());
            search(list).setQuery("car", false);
            list.findViewById(R.id.down).performClick();
            // The exit flag is raised before the fetch is released, so when its answer arrives the
            // list sets no adapter.
            V5GlobalVariables.EXIT_APP = true;
            gate.countDown();
            Host.idle(500);
            assertNull(((RecyclerView) list.findViewById(R.id.cardList)).getAdapter());
        } finally {
            // The flag is static and must be reset for later tests; counting down a released latch
            // again does nothing.
            V5GlobalVariables.EXIT_APP = false;
            gate.countDown();
        }
    }

    @Test
    public void placeSearchMovesTheMapToTheChosenPlace() {
        Host host = new Host();
        tile(host, "demo", 8).findViewById(R.id.imageButton).performClick();
        CustomAutoCompleteTextView places = host.follow().findViewById(R.id.atv_places);
        // Typing fetches suggestions; the first suggestion's text is read after the looper has
        // run.
        places.setText("Milad");
        Host.idle(500);
        assertEquals("Milad Tower, Hemmat Expressway, Tehran, Iran", places.convertSelectionToString(places.getAdapter().getItem(0)));
        places.getOnItemClickListener().onItemClick(null, null, 0, 0); // the tap on the first suggestion
        Host.idle(500);
        // After the suggestion is chosen, the camera of the static GetGeofence.map must be centred
        // on the place's coordinates.
        LatLng target = GetGeofence.map.getCameraPosition().target;
        assertEquals(35.7448, target.latitude, 1e-6);
        assertEquals(51.3753, target.longitude, 1e-6);
    }

    @Test
    public void placeParsersReadGoogleShapedAnswers() throws Exception {
        // Each prediction becomes one map; the second has no place_id, terms or types, yet it
        // still parses and keeps its description and reference.
        List<HashMap<String, String>> places = new PlaceJSONParser().parse(new JSONObject("{\"predictions\":[{\"description\":\"Paris, France\","
                + "\"id\":\"691b237b\",\"place_id\":\"ChIJD7fi\",\"reference\":\"CjQlAAAA\",\"terms\":[{\"offset\":0,\"value\":\"Paris\"}],"
                + "\"types\":[\"locality\"]},{\"description\":\"Paris, TX, USA\",\"id\":\"518e47f3\",\"reference\":\"CjQmAAAA\"}],\"status\":\"OK\"}"));
        assertEquals(2, places.size());
        assertEquals("Paris, France", places.get(0).get("description"));
        assertEquals("CjQmAAAA", places.get(1).get("reference"));

        Map<String, String> point = new PlaceDetailsJSONParser().parse(new JSONObject("{\"result\":{\"geometry\":{\"location\":"
                + "{\"lat\":48.856614,\"lng\":2.3522219},\"viewport\":{\"northeast\":{\"lat\":48.90,\"lng\":2.46}}},\"name\":\"Paris\"},\"status\":\"OK\"}")).get(0);
        // The details parser returns a list whose first map holds the location's lat and lng as
        // text, every digit kept.
        assertEquals("48.856614", point.get("lat"));
        assertEquals("2.3522219", point.get("lng"));
    }
}

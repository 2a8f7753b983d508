package com.elbero.version5.gcecvsix;

import static com.elbero.version5.gcecvsix.GeofenceTest.card;
import static com.elbero.version5.gcecvsix.GeofenceTest.icon;
import static com.elbero.version5.gcecvsix.GeofenceTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 29-33: the landmark list and its search, creating, opening and deleting a landmark; place search. */
@RunWith(AppRunner.class)
public class LandmarkTest {

    static Map<String, Object> poi(String user, String shortName) {
        for (Map<String, Object> m : Host.server().pois(user)) if (shortName.equals(m.get("shortName"))) return m;
        return null;
    }

    @Test
    public void listShowsIconsByIcontypeAndSearchFiltersByName() {
        Activity list = tile(new Host(), "demo", 9);
        assertTrue(list instanceof LandmarkList);
        RecyclerView cards = list.findViewById(R.id.cardList);
        int all = Host.server().pois("demo").size();
        assertEquals(all, cards.getAdapter().getItemCount());
        assertEquals(R.drawable.monument, icon(card(cards, R.id.landmarkname, "Milad (1 km.)"), R.id.landmarkImage));
        assertEquals(R.drawable.warehouse, icon(card(cards, R.id.landmarkname, "Depot"), R.id.landmarkImage));
        assertEquals(R.drawable.fillingstation, icon(card(cards, R.id.landmarkname, "Fuel"), R.id.landmarkImage));

        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("airp", false);
        assertEquals(1, cards.getAdapter().getItemCount());
        search.setQuery("p", false); // Depot, Airport
        assertEquals(2, cards.getAdapter().getItemCount());
        search.setQuery("", false);
        Host.idle(500);
        assertEquals(all, cards.getAdapter().getItemCount());
    }

    @Test
    public void setLandmarkSavesAndListsIt() {
        Host host = new Host();
        Activity list = tile(host, "demo", 9);
        list.findViewById(R.id.imageButton).performClick();
        SetLandmark set = (SetLandmark) host.follow();
        ((EditText) set.findViewById(R.id.landmarkName)).setText("Gate");
        ((EditText) set.findViewById(R.id.landmarkDescription)).setText("North gate");
        ((EditText) set.findViewById(R.id.landmarkRadius)).setText("0.3");
        ((Spinner) set.findViewById(R.id.landmarkIcon)).setSelection(2); // Airport
        Host.idle(100);
        set.findViewById(R.id.imageButton).performClick(); // no point tapped yet: refused
        Host.idle(500);
        assertEquals("Sorry ! There is a problem occures", ShadowToast.getTextOfLatestToast());
        assertNull(poi("demo", "Gate"));

        set.map.performMapClick(new LatLng(35.75, 51.41));
        assertEquals(R.drawable.airport, set.map.getMarkers().get(0).getIcon().getResourceId());
        set.findViewById(R.id.imageButton).performClick();
        list = host.follow();
        Map<String, Object> saved = poi("demo", "Gate");
        assertEquals("airport", saved.get("icontype"));
        assertEquals("35.75", saved.get("latitude"));
        assertEquals("0.3", saved.get("radius"));
        assertTrue(list instanceof LandmarkList);
        assertEquals(R.drawable.airport, icon(card((RecyclerView) list.findViewById(R.id.cardList), R.id.landmarkname, "Gate (0.3 km.)"), R.id.landmarkImage));
    }

    @Test
    public void openShowsTheLandmarkWithIconAndRadius() {
        Host host = new Host();
        Activity list = tile(host, "demo", 9);
        card((RecyclerView) list.findViewById(R.id.cardList), R.id.landmarkname, "Milad").performClick();
        GetLandmark shown = (GetLandmark) host.follow();
        Marker marker = shown.map.getMarkers().get(0);
        assertEquals(R.drawable.monument, marker.getIcon().getResourceId());
        assertEquals(51.3753, marker.getPosition().longitude, 1e-6);
        Circle circle = shown.map.getCircles().get(0);
        assertEquals(1000, circle.getRadius(), 1e-6);
    }

    @Test
    public void longPressAndYesDeletesOnTheServer() {
        Activity list = tile(new Host(), "ali", 9);
        RecyclerView cards = list.findViewById(R.id.cardList);
        int before = cards.getAdapter().getItemCount();
        card(cards, R.id.landmarkname, "Tajrish").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_uninstall).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(500);
        assertNull(poi("ali", "Tajrish"));
        assertEquals(before - 1, cards.getAdapter().getItemCount());
    }

    @Test
    public void placeSearchMovesTheMapToTheChosenPlace() {
        Host host = new Host();
        tile(host, "demo", 8).findViewById(R.id.imageButton).performClick();
        GetGeofence screen = (GetGeofence) host.follow();
        CustomAutoCompleteTextView places = screen.findViewById(R.id.atv_places);
        places.setText("Milad");
        Host.idle(500);
        assertEquals("Milad Tower, Hemmat Expressway, Tehran, Iran", places.convertSelectionToString(places.getAdapter().getItem(0)));
        places.getOnItemClickListener().onItemClick(null, null, 0, 0); // the tap on the first suggestion
        Host.idle(500);
        LatLng target = GetGeofence.map.getCameraPosition().target;
        assertEquals(35.7448, target.latitude, 1e-6);
        assertEquals(51.3753, target.longitude, 1e-6);
    }

    @Test
    public void placeParsersReadGoogleShapedAnswers() throws Exception {
        List<HashMap<String, String>> places = new PlaceJSONParser().parse(new JSONObject("{\"predictions\":[{\"description\":\"Paris, France\","
                + "\"id\":\"691b237b0322f28988f3ce03e321ff72a12167fd\",\"matched_substrings\":[{\"length\":5,\"offset\":0}],"
                + "\"place_id\":\"ChIJD7fiBh9u5kcRYJSMaMOCCwQ\",\"reference\":\"CjQlAAAA\",\"terms\":[{\"offset\":0,\"value\":\"Paris\"}],"
                + "\"types\":[\"locality\",\"political\",\"geocode\"]},{\"description\":\"Paris, TX, USA\",\"id\":\"518e47f3\",\"reference\":\"CjQmAAAA\"}],"
                + "\"status\":\"OK\"}"));
        assertEquals(2, places.size());
        assertEquals("Paris, France", places.get(0).get("description"));
        assertEquals("CjQmAAAA", places.get(1).get("reference"));

        List<HashMap<String, String>> details = new PlaceDetailsJSONParser().parse(new JSONObject("{\"html_attributions\":[],\"result\":{"
                + "\"formatted_address\":\"Paris, France\",\"geometry\":{\"location\":{\"lat\":48.856614,\"lng\":2.3522219},"
                + "\"viewport\":{\"northeast\":{\"lat\":48.9021449,\"lng\":2.4699208},\"southwest\":{\"lat\":48.815573,\"lng\":2.225193}}},"
                + "\"name\":\"Paris\"},\"status\":\"OK\"}"));
        assertEquals("48.856614", details.get(0).get("lat"));
        assertEquals("2.3522219", details.get(0).get("lng"));
    }
}

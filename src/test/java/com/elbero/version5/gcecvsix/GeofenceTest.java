package com.elbero.version5.gcecvsix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Jobs 25-28: the geofence list, creating, opening and deleting a geofence; the saveGeofence bodies. */
@RunWith(AppRunner.class)
public class GeofenceTest {

    /** Signs in, opens the first tracker's map, its menu grid and the tile at position. */
    static Activity tile(Host host, String user, int position) {
        Activity shown = host.start();
        if (shown instanceof PrivacyPolicy) {
            shown.findViewById(R.id.accept_privacy).performClick();
            shown = host.follow();
        }
        ((TextView) shown.findViewById(R.id.ti_username)).setText(user);
        ((TextView) shown.findViewById(R.id.ti_password)).setText(user.equals("demo") ? "demo123" : user + "123");
        shown.findViewById(R.id.b_signin).performClick();
        Host.idle(2500);
        TrackersDisplay.trackersTable.getChildAt(0).performClick();
        shown = host.follow();
        shown.findViewById(R.id.iv_action).performClick();
        shown = host.follow();
        RecyclerView tiles = laidOut(shown.findViewById(R.id.recycler_view));
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
        return host.follow();
    }

    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1200);
        return list;
    }

    /** The card whose text view named id shows text. */
    static View card(RecyclerView list, int id, String text) {
        laidOut(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) v.findViewById(id)).getText().toString().startsWith(text)) return v;
        }
        throw new AssertionError("no card " + text);
    }

    static int icon(View card, int id) {
        return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static Map<String, Object> fence(String user, String name) {
        for (Map<String, Object> m : Host.server().geofences(user)) if (name.equals(m.get("fencename"))) return m;
        return null;
    }

    /** Job 26 from the list's + button: type, taps on the map, name (and radius); returns the list shown after. */
    static Activity create(Host host, Activity list, boolean polygon, String name, String radius, LatLng... taps) {
        list.findViewById(R.id.imageButton).performClick();
        GetGeofence screen = (GetGeofence) host.follow();
        AlertDialog type = (AlertDialog) ((GeofenceTypeFragment) screen.getSupportFragmentManager().findFragmentByTag("GeofenceTypeFragment")).getDialog();
        ((RadioButton) type.findViewById(polygon ? R.id.polygon : R.id.circle)).setChecked(true);
        type.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (LatLng tap : taps) GetGeofence.map.performMapClick(tap);
        screen.findViewById(R.id.imageButton).performClick();
        Host.idle(100);
        AlertDialog add = (AlertDialog) ((AddGeofenceFragment) screen.getSupportFragmentManager().findFragmentByTag("AddGeofenceFragment")).getDialog();
        ((EditText) add.findViewById(R.id.fragment_add_geofence_name)).setText(name);
        ((EditText) add.findViewById(R.id.fragment_add_geofence_radius)).setText(radius);
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return host.follow();
    }

    @Test
    public void listShowsCardsWithIconsAndScrollButtons() {
        Activity list = tile(new Host(), "demo", 8);
        assertTrue(list instanceof GeofenceList);
        RecyclerView cards = list.findViewById(R.id.cardList);
        assertEquals(Host.server().geofences("demo").size(), cards.getAdapter().getItemCount());
        assertEquals(R.drawable.geofence_circle, icon(card(cards, R.id.fencename, "Depot"), R.id.fenceImage));
        assertEquals(R.drawable.poly_icon, icon(card(cards, R.id.fencename, "Bazaar zone"), R.id.fenceImage));

        View up = list.findViewById(R.id.up), down = list.findViewById(R.id.down);
        assertEquals(View.GONE, up.getVisibility());
        down.performClick();
        laidOut(cards);
        assertEquals(View.VISIBLE, up.getVisibility());
        assertEquals(View.GONE, down.getVisibility());
        assertEquals(cards.getAdapter().getItemCount() - 1, ((LinearLayoutManager) cards.getLayoutManager()).findLastVisibleItemPosition());
        up.performClick();
        laidOut(cards);
        assertEquals(View.VISIBLE, down.getVisibility());
        assertEquals(0, ((LinearLayoutManager) cards.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void createPolygonIsSavedAndListed() {
        Host host = new Host();
        Activity list = create(host, tile(host, "demo", 8), true, "Park polygon", "",
                new LatLng(35.70, 51.40), new LatLng(35.71, 51.41), new LatLng(35.70, 51.42));
        assertEquals("Geofence is successfully saved", ShadowToast.getTextOfLatestToast());
        Map<String, Object> saved = fence("demo", "Park polygon");
        assertEquals("0", saved.get("type"));
        assertEquals(3, ((List<?>) saved.get("locations")).size());
        assertEquals("35.710000", ((Map<?, ?>) ((List<?>) saved.get("locations")).get(1)).get("latitude"));
        assertTrue(list instanceof GeofenceList);
        assertEquals(R.drawable.poly_icon, icon(card((RecyclerView) list.findViewById(R.id.cardList), R.id.fencename, "Park polygon"), R.id.fenceImage));
    }

    @Test
    public void circleBodyCarriesTappedCentreAndTypedRadius() {
        Host host = new Host();
        create(host, tile(host, "demo", 8), false, "Gate circle", "0.25", new LatLng(35.60, 51.30), new LatLng(35.65, 51.35));
        Map<String, Object> saved = fence("demo", "Gate circle");
        assertEquals("1", saved.get("type"));
        assertEquals("0.25", saved.get("radius"));
        assertEquals(1, ((List<?>) saved.get("locations")).size());
        assertEquals("51.350000", ((Map<?, ?>) ((List<?>) saved.get("locations")).get(0)).get("longitude"));
    }

    @Test
    public void openShowsTheStoredCircleAndPolygon() {
        Host host = new Host();
        Activity list = tile(host, "demo", 8);
        RecyclerView cards = list.findViewById(R.id.cardList);
        card(cards, R.id.fencename, "Depot").performClick();
        GetGeofence shown = (GetGeofence) host.follow();
        Circle circle = GetGeofence.map.getCircles().get(0);
        assertEquals(35.6997, circle.getCenter().latitude, 1e-6);
        assertEquals(300000, circle.getRadius(), 1e-6);
        assertEquals(0, GetGeofence.map.getPolygons().size());

        card(cards, R.id.fencename, "Bazaar zone").performClick();
        shown = (GetGeofence) host.follow();
        Polygon polygon = GetGeofence.map.getPolygons().get(0);
        assertEquals(4, polygon.getPoints().size());
        assertEquals(51.427, polygon.getPoints().get(1).longitude, 1e-6);
        assertEquals("Bazaar zone", ((TextView) shown.findViewById(R.id.headerText)).getText().toString());
    }

    @Test
    public void longPressAndYesDeletesOnTheServer() {
        Activity list = tile(new Host(), "ali", 8);
        RecyclerView cards = list.findViewById(R.id.cardList);
        int before = cards.getAdapter().getItemCount();
        card(cards, R.id.fencename, "Airport").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_uninstall).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(500);
        assertNull(fence("ali", "Airport"));
        assertEquals(before - 1, cards.getAdapter().getItemCount());
    }
}

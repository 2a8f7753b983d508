/*
 * Exercises tracker 000101's geofences: the card list with its type icons and scroll buttons,
 * creating circles and polygons through the type and add dialogs plus map taps, opening a stored
 * fence on the map, and deleting by long press. The static helpers work on a list screen returned
 * by tile or create and are also used by other tests. Two tests block AsyncTask's serial executor
 * with hold, so requests queue while the UI acts. They count the latch down in finally, so a
 * failure never leaves the queue blocked. Saved fences are checked in the server's records through
 * fence.
 */
package com.elbero.version5.gcecvsix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** Geofence list, create (circle and polygon bodies), open, delete. */
@RunWith(AppRunner.class)
public class GeofenceTest {

    /** Signs in, opens the first tracker's (000101's) map, its menu grid and the tile at position. */
    static Activity tile(Host host, String user, int position) {
        // Position 8 of the menu grid is the geofence list in every caller here.
        host.signIn(user, user + "123");
        return host.tile(101, position);
    }

    static View card(RecyclerView list, int position) {
        // Views get no size here until measured and laid out, so the list is laid out at a fixed
        // 1080 by 1600 before asking for the holder. A position that doesn't fit in that height
        // has no holder, and reading its itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The card whose text view id starts with text. */
    static View card(RecyclerView list, int id, String text) {
        // Every adapter position is laid out and read in turn; startsWith lets a caller pass the
        // first part of a longer name.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (((TextView) card(list, i).findViewById(id)).getText().toString().startsWith(text)) return card(list, i);
        throw new AssertionError("no card " + text);
    }

    static int icon(View card, int id) {
        // Robolectric's shadow reports the resource id the drawable was created from, so icons are
        // compared by R.drawable id.
        return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static Map<String, Object> fence(String user, String name) {
        // Returns the first of the user's records with that fence name, or null; tests use null to
        // prove a fence was never saved or was deleted.
        for (Map<String, Object> m : Host.server().geofences(user)) if (name.equals(m.get("fencename"))) return m;
        return null;
    }

    static AlertDialog dialog(GetGeofence screen, String tag) {
        // The type and add dialogs are DialogFragments on the screen's fragment manager, looked up
        // by their tag.
        return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The list's + button, the type, taps on the map and the save button; returns the Add dialog shown. */
    static AlertDialog addDialog(Host host, Activity list, int type, LatLng... taps) {
        // follow returns the map screen, where the type dialog is already showing.
        list.findViewById(R.id.imageButton).performClick();
        GetGeofence screen = (GetGeofence) host.follow();
        ((RadioButton) dialog(screen, "GeofenceTypeFragment").findViewById(type)).setChecked(true);
        // The radio button is checked before Ok, so the screen knows which shape the map taps
        // build.
        dialog(screen, "GeofenceTypeFragment").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Taps go to the static map in order; what each tap means depends on the chosen type.
        for (LatLng tap : taps) GetGeofence.map.performMapClick(tap);
        screen.findViewById(R.id.imageButton).performClick();
        // 100 ms lets the Add dialog fragment be shown before it is looked up by tag.
        Host.idle(100);
        return dialog(screen, "AddGeofenceFragment");
    }

    /** The Add dialog of addDialog with name and radius typed; returns the screen shown after. */
    static Activity create(Host host, Activity list, int type, String name, String radius, LatLng... taps) {
        AlertDialog add = addDialog(host, list, type, taps);
        ((EditText) add.findViewById(R.id.fragment_add_geofence_name)).setText(name);
        ((EditText) add.findViewById(R.id.fragment_add_geofence_radius)).setText(radius);
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // follow returns the list screen shown after the save.
        return host.follow();
    }

    @Test
    public void listShowsCardsWithIconsAndScrollButtons() {
        Activity list = tile(new Host(), "demo", 8);
        RecyclerView cards = list.findViewById(R.id.cardList);
        // The list shows one card per fence the server holds for the user.
        assertEquals(Host.server().geofences("demo").size(), cards.getAdapter().getItemCount());
        assertEquals(R.drawable.geofence_circle, icon(card(cards, R.id.fencename, "Depot"), R.id.fenceImage));
        assertEquals(R.drawable.poly_icon, icon(card(cards, R.id.fencename, "Bazaar zone"), R.id.fenceImage));
        View up = list.findViewById(R.id.up), down = list.findViewById(R.id.down);
        // At the top, only down shows; down jumps to the end and swaps the buttons, and up brings
        // them back.
        assertEquals(View.GONE, up.getVisibility());
        down.performClick();
        assertEquals(View.VISIBLE, up.getVisibility());
        assertEquals(View.GONE, down.getVisibility());
        up.performClick();
        assertEquals(View.VISIBLE, down.getVisibility());
    }

    @Test
    public void createPolygonIsSavedAndListed() {
        Host host = new Host();
        Activity list = create(host, tile(host, "demo", 8), R.id.polygon, "Park polygon", "",
                new LatLng(35.70, 51.40), new LatLng(35.71, 51.41), new LatLng(35.70, 51.42));
        assertEquals("Geofence is successfully saved", ShadowToast.getTextOfLatestToast());
        Map<String, Object> saved = fence("demo", "Park polygon");
        // Polygons are stored as type "0", circles as "1".
        assertEquals("0", saved.get("type"));
        List<?> corners = (List<?>) saved.get("locations");
        assertEquals(3, corners.size());
        // Each tap is one corner, in tap order, stored as text with six decimals: the second tap's
        // 35.71 becomes "35.710000".
        assertEquals("35.710000", ((Map<?, ?>) corners.get(1)).get("latitude"));
        assertEquals(R.drawable.poly_icon, icon(card(list.findViewById(R.id.cardList), R.id.fencename, "Park polygon"), R.id.fenceImage));
    }

    @Test
    public void circleBodyCarriesLastTappedCentreAndTypedRadius() {
        Host host = new Host();
        // Two taps, but only the last is kept as the centre: 51.35 becomes "51.350000", and the
        // radius goes as typed, "0.25".
        create(host, tile(host, "demo", 8), R.id.circle, "Gate circle", "0.25", new LatLng(35.60, 51.30), new LatLng(35.65, 51.35));
        Map<String, Object> saved = fence("demo", "Gate circle");
        assertEquals("1", saved.get("type"));
        assertEquals("0.25", saved.get("radius"));
        List<?> centre = (List<?>) saved.get("locations");
        assertEquals(1, centre.size());
        assertEquals("51.350000", ((Map<?, ?>) centre.get(0)).get("longitude"));
    }

    @Test
    public void addRefusesAnInvalidCircleAndSendsTheTypedCentre() {
        Host host = new Host();
        Activity list = tile(host, "demo", 8);
        AlertDialog add = addDialog(host, list, R.id.circle, new LatLng(35.60, 51.30));
        // The refused dialog stays open, so the same buttons and fields are used for the retries
        // below.
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // no name
        assertEquals(list.getString(R.string.Toast_Validation), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.fragment_add_geofence_name)).setText("Typed centre");
        ((EditText) add.findViewById(R.id.fragment_add_geofence_radius)).setText("9000"); // past 5000 km
        // Reset so the next check sees a toast from this click, not the one left by the first
        // refusal.
        ShadowToast.reset();
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(list.getString(R.string.Toast_Validation), ShadowToast.getTextOfLatestToast());
        // Neither refusal started a screen.
        assertNull(shadowOf(host.app).peekNextStartedActivity());

        ((EditText) add.findViewById(R.id.fragment_add_geofence_radius)).setText("0.4");
        ((EditText) add.findViewById(R.id.fragment_add_geofence_longitude)).setText("51.45");
        // The typed longitude replaces the tapped one while the latitude stays from the tap: 35.60
        // becomes "35.600000" and the typed 51.45 "51.450000".
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.follow();
        Host.until("saved", () -> fence("demo", "Typed centre") != null);
        Map<?, ?> centre = (Map<?, ?>) ((List<?>) fence("demo", "Typed centre").get("locations")).get(0);
        assertEquals("35.600000", centre.get("latitude"));
        assertEquals("51.450000", centre.get("longitude"));
    }

    /** Holds AsyncTask's serial queue, where the app's tasks run one at a time, until the latch is counted down. */
    static CountDownLatch hold() {
        // The blocking task is queued on the serial executor, so every task queued after it waits;
        // the caller must count the latch down, and counting down again is harmless.
        CountDownLatch gate = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return gate;
    }

    @Test
    public void exitWhileTheSavesAndTheListWaitShowsNothing() {
        Host host = new Host();
        Activity list = tile(host, "demo", 8);
        CountDownLatch gate = hold();
        try {
            // Both saves queue behind the gate, yet create still returns the list screen shown
            // after each.
            list = create(host, list, R.id.circle, "Exit circle", "0.5", new LatLng(35.60, 51.30));
            list = create(host, list, R.id.polygon, "Exit polygon", "",
                    new LatLng(35.70, 51.40), new LatLng(35.71, 51.41), new LatLng(35.70, 51.42));
            list.findViewById(R.id.down).performClick(); // before the list has come: nothing to jump to
            // Down stays visible after the click because no cards have loaded to jump to.
            assertEquals(View.VISIBLE, list.findViewById(R.id.down).getVisibility());
            // The flag is set before the gate opens, so the queued saves and the list load all run
            // with EXIT_APP already true.
            V5GlobalVariables.EXIT_APP = true;
            gate.countDown();
            Host.idle(500);
        } finally {
            V5GlobalVariables.EXIT_APP = false;
            // Opens the gate too when an assertion failed before the countDown in the try block.
            gate.countDown();
        }
        // Neither queued save reached the server.
        assertNull(fence("demo", "Exit circle"));
        assertNull(fence("demo", "Exit polygon"));
    }

    @Test
    public void openShowsTheStoredCircleAndPolygon() {
        Host host = new Host();
        RecyclerView cards = tile(host, "demo", 8).findViewById(R.id.cardList);
        card(cards, R.id.fencename, "Depot").performClick();
        host.follow();
        // Depot's stored centre and radius are drawn as one circle, and no polygon is shown.
        assertEquals(35.6997, GetGeofence.map.getCircles().get(0).getCenter().latitude, 1e-6);
        assertEquals(300, GetGeofence.map.getCircles().get(0).getRadius(), 1e-6); // km
        assertEquals(0, GetGeofence.map.getPolygons().size());

        // The list screen is still usable after a fence was opened from it, so the second card is
        // tapped on the same list.
        card(cards, R.id.fencename, "Bazaar zone").performClick();
        Activity shown = host.follow();
        List<LatLng> corners = GetGeofence.map.getPolygons().get(0).getPoints();
        // The stored polygon is drawn with all four corners, in stored order.
        assertEquals(4, corners.size());
        assertEquals(51.427, corners.get(1).longitude, 1e-6);
        assertEquals("Bazaar zone", ((TextView) shown.findViewById(R.id.headerText)).getText().toString());
    }

    /** A finger held on the view past the long-press timeout and lifted; the release must not tap it too. */
    static void longPress(View view) {
        // Down, then the main looper is advanced 100 ms past the long-press timeout so the
        // long-press callback fires, then up with the same down time.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Host.idle(100);
        // peek, not getNext, so a screen the caller expects later is left to be checked.
        assertNull("the release opened a screen", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** Yes after a long press; ali's own fence, so the other tests' lists don't depend on the order. */
    static void deleteFirst(RecyclerView cards, int id, String text) {
        // Each step takes the latest dialog: the long press opens the sheet, and its delete item
        // opens the Yes/No dialog.
        longPress(card(cards, id, text));
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_uninstall).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(500);
    }

    @Test
    public void longPressAndYesDeletesOnTheServer() {
        RecyclerView cards = tile(new Host(), "ali", 8).findViewById(R.id.cardList);
        int before = cards.getAdapter().getItemCount();
        // The delete request waits behind the gate while another card is long-pressed, which must
        // not change which fence is deleted.
        CountDownLatch gate = hold(); // the request waits while another card is pressed
        try {
            deleteFirst(cards, R.id.fencename, "Airport");
            longPress(card(cards, R.id.fencename, "Cargo yard"));
        } finally {
            gate.countDown();
        }
        // Only the confirmed fence is gone; the card pressed afterwards stays, and the list shows
        // one card fewer.
        Host.until("deleted", () -> fence("ali", "Airport") == null);
        assertNotNull(fence("ali", "Cargo yard"));
        assertEquals(before - 1, cards.getAdapter().getItemCount());
    }
}

/*
 * Exercises tracker 000101's gallery: listing, creating and deleting folders, showing images once
 * they have loaded, and uploading a picked image. The helpers act as a user would, tapping tiles,
 * long-pressing, and pressing dialog buttons found through Robolectric's shadows. host.follow
 * returns each screen started, and results are checked against Host.server() records for the
 * tracker. Two tests end the session so requests fail and retry, and restore the session, the
 * refresh time and EXIT_APP in finally blocks, since those outlive the test.
 */
package com.elbero.version5.gcecvsix;

import static com.elbero.version5.gcecvsix.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Tracker 000101's gallery, from the Gallery tile of its menu grid. */
@RunWith(AppRunner.class)
public class GalleryTest {
    private final Host host = new Host();

    /** Signs in as demo, taps tracker 000101's row, opens its menu grid and taps the Gallery tile. */
    private Activity folders() {
        host.signIn("demo", "demo123");
        Activity shown = host.tile(101, 7);
        assertTrue("gallery tile: " + shown, shown instanceof FolderGridMainActivity);
        return shown;
    }

    private static List<String> names(Activity folders) {
        // Reads titles of the laid-out tiles in order, so the list reflects what the screen shows.
        RecyclerView rv = folders.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.country_name)).getText().toString());
        return names;
    }

    private static android.view.View tile(Activity folders, String name) {
        // An unknown name gives index -1, and getChildAt returns null for it, so a missing folder
        // fails at the caller's click.
        RecyclerView rv = folders.findViewById(R.id.recycler_view);
        return rv.getChildAt(names(folders).indexOf(name));
    }

    /** Taps a folder's tile; returns the titles its gallery screen shows once each image has loaded from its URL. */
    private List<String> gallery(Activity folders, String name, Class<? extends Activity> screen) {
        // Both galleries share this flow; screen says which activity class the folder must open.
        Activity gallery;
        synchronized (Host.server()) { // the server answers after the screen's first layout, as over a phone's network
            tile(folders, name).performClick();
            gallery = host.follow();
        }
        assertTrue(name + ": " + gallery, screen.isInstance(gallery));
        GridView grid = gallery.findViewById(R.id.gridView);
        List<String> titles = new ArrayList<>();
        // Checks every 100 ms for up to 5 s until every tile in the grid has a drawable; if the
        // time runs out, an empty list is returned.
        for (long end = System.currentTimeMillis() + 5000; titles.isEmpty() && System.currentTimeMillis() < end; ) {
            Host.idle(100);
            for (int i = 0; i < grid.getChildCount(); i++)
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.grid_item_image)).getDrawable() != null)
                    titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.grid_item_title)).getText().toString());
            // Only a complete pass is kept: if any tile lacks its image, the titles are dropped
            // and the next pass starts again. An empty grid never adds a title, so it waits the
            // full 5 s and returns an empty list.
            if (titles.size() < grid.getChildCount()) titles.clear();
        }
        return titles;
    }

    /** The camera icon, a name and Ok: the folders screen opens again, listing the new folder. */
    private Activity create(Activity folders, String name) {
        // The dialog the camera icon opens is the latest AlertDialog; follow returns the folders
        // screen started again after Ok.
        folders.findViewById(R.id.iv_camera).performClick();
        AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) create.findViewById(R.id.create_folder)).setText(name);
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return host.follow();
    }

    /** Long press on a folder, "delete" and Yes. */
    private static void delete(Activity folders, String name) {
        // Each step takes the latest dialog, so the order matters: the long press opens the sheet,
        // and its delete item opens the Yes/No dialog.
        tile(folders, name).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_uninstall).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Deletes the folder; returns once the request has failed, to be retried. */
    private static void failedDelete(Activity folders, String name) {
        // The baseline is taken before the delete, so the wait ends only once this delete's
        // request has reached the server.
        int calls = Host.server().calls("removeDirectory");
        delete(folders, name);
        until("a failed delete", () -> Host.server().calls("removeDirectory") > calls);
    }

    @Test
    public void foldersAreListedCreatedAndDeleted() {
        Activity folders = folders();
        // Others comes first on the screen, though it is not among the server's folder records, as
        // the later checks on the server's list show.
        assertEquals(List.of("Others", "Deliveries", "Damage"), names(folders));

        folders = create(folders, "Fuel");
        assertEquals(List.of("Others", "Deliveries", "Damage", "Fuel"), names(folders));

        delete(folders, "Fuel");
        // The server holds two folder records while the screen lists three names, Others among
        // them.
        until("folder deleted", () -> Host.server().folders("000101").size() == 2);
        assertEquals(List.of("Others", "Deliveries", "Damage"), names(folders));
        assertEquals(2, Host.server().folders("000101").size());
    }

    /**
     * A delete that fails waits to be retried: meanwhile a long press on another folder opens its
     * sheet alone, and the retry deletes the confirmed folder. Then the app exits while a delete
     * and both galleries' requests wait to be retried: the screens stay as they are.
     */
    @Test
    public void failedDeleteIsRetriedForTheConfirmedFolder() {
        // create returns the folders screen started again, which already lists the new folder.
        Activity folders = create(folders(), "Tyres");
        String refresh = V5GlobalVariables.Settings.networkRefreshTime;
        // The refresh time is restored in finally along with the session, so a failing step leaves
        // later steps and tests unchanged.
        List<Cookie> session = Host.endSession("1"); // each request fails and is retried a second later
        try {
            failedDelete(folders, "Tyres");
            // While the failed delete waits, a long press on another folder must open only its
            // sheet; longPress itself checks that the release started no screen.
            GeofenceTest.longPress(tile(folders, "Deliveries"));
            assertNull("no gallery opened", shadowOf(host.app).getNextStartedActivity());
            assertNotNull("the sheet", ShadowDialog.getLatestDialog().findViewById(R.id.txt_uninstall));
            // Dismissed without choosing, so the only delete pending is the one confirmed for the
            // folder just created.
            ShadowDialog.getLatestDialog().dismiss();
        } finally {
            Host.restoreSession(session);
            V5GlobalVariables.Settings.networkRefreshTime = refresh;
        }
        // Once the session is back, the retry removes the folder created here and not the one
        // long-pressed after it.
        until("folder deleted", () -> Host.server().folders("000101").size() == 2);
        assertEquals(List.of("Deliveries", "Damage"),
                Host.server().folders("000101").stream().map(m -> m.get("directoryName")).collect(Collectors.toList()));

        session = Host.endSession("1");
        try {
            failedDelete(folders, "Damage");
            // the galleries' requests queue behind the delete
            tile(folders, "Others").performClick();
            // The gallery screens still start while their requests queue; Others opens
            // GridGallery, a named folder Folder_Gallery.
            assertTrue(host.follow() instanceof GridGallery);
            tile(folders, "Deliveries").performClick();
            assertTrue(host.follow() instanceof Folder_Gallery);
            V5GlobalVariables.EXIT_APP = true;
            // 2.5 s with the exit flag set covers more than one retry at a second apart, so the
            // queued delete and gallery requests have their chance to run.
            Host.idle(2500);
        } finally {
            V5GlobalVariables.EXIT_APP = false;
            Host.restoreSession(session);
            V5GlobalVariables.Settings.networkRefreshTime = refresh;
        }
        // The folder whose delete was pending is still on the server, so the retry ended without
        // deleting once the app exited.
        assertEquals(2, Host.server().folders("000101").size());
    }

    @Test
    public void folderAndUnfiledImagesShowOnceLoaded() {
        Activity folders = folders();
        // the first image's file name has a space and brackets, which its URL carries escaped
        assertEquals(List.of("Load plan", "Front door", "Receipt"), gallery(folders, "Deliveries", Folder_Gallery.class));
        // Others opens GridGallery, which shows the image filed in no folder.
        assertEquals(List.of("Dashboard"), gallery(folders, "Others", GridGallery.class));
    }

    /** Long press on a folder, "upload", the picker answers with an image; the folder then lists it. */
    private Activity upload(Activity folders, String folder, Uri picked) {
        // The long press opens the sheet, and its upload item starts UploadingData, which launches
        // the picker at once.
        tile(folders, folder).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_open).performClick();
        Activity upload = host.follow();
        assertTrue(upload instanceof UploadingData);
        // The picker request must ask for any image through ACTION_GET_CONTENT; the same intent is
        // answered below.
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(upload).receiveResult(pick, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(picked));
        // The screen finishes itself whether the pick was cancelled, uploaded or refused, so this
        // wait covers all three outcomes.
        until("upload finished", upload::isFinishing);
        assertTrue(upload.isFinishing());
        return upload;
    }

    @Test
    public void uploadedImageIsListedInItsFolder() throws Exception {
        Activity folders = folders();
        // A sample PNG is copied into a fresh temporary folder as dent.png; the server records
        // that file name as the image's description.
        File png = new File(Files.createTempDirectory("pick").toFile(), "dent.png");
        Files.copy(Paths.get("stubs/server/gallery/scratch.png"), png.toPath());
        upload(folders, "Damage", Uri.fromFile(png));
        assertEquals("Image uploaded", ShadowToast.getTextOfLatestToast());
        Map<String, Object> image = Host.server().images("000101").stream()
                .filter(m -> m.get("description").equals("dent.png")).findFirst().orElse(null);
        assertNotNull(image);
        // The image is filed under the folder id the server uses for Damage, "2".
        assertEquals("2", image.get("dirid"));

        // The folder's gallery then shows the new image, titled by its description.
        assertTrue(gallery(folders, "Damage", Folder_Gallery.class).contains("dent.png"));
    }

    @Test
    public void uploadCancelledOrRefusedAddsNothing() throws Exception {
        Activity folders = folders();
        int before = Host.server().images("000101").size();
        // A null pick answers the picker with RESULT_CANCELED and no data.
        upload(folders, "Damage", null);

        // A zero-byte file is offered as an image; the count check below covers both the cancel
        // and the refusal.
        File empty = File.createTempFile("empty", ".png");
        upload(folders, "Damage", Uri.fromFile(empty));
        assertEquals("Upload failed", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Host.server().images("000101").size());
    }
}

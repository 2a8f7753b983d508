/*
 * Runs in two modes, chosen by whether the intent carries "geofenceId". In create mode, onCreate
 * resets the shared polygon corners and shows GeofenceTypeFragment. Map taps then store a circle
 * centre or polygon corners in AddGeofenceFragment's static fields, and the button copies the type
 * there before opening that dialog. In show mode, the save button is hidden, no tap listener is
 * set, and getGeofenceAsync fetches the server list through post and hands the matching fence to
 * showGeofence. Because map, marker and geofenceType are static, each onCreate resets them before
 * use.
 */
package com.elbero.version5.gcecvsix;

import android.graphics.Color;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a geofence (no extra) or shows the one named by "geofenceId". Creating: the type comes
 * from GeofenceTypeFragment (geofenceType), a tap on the map gives the centre of a circle or a
 * corner of a polygon, and the button hands both to AddGeofenceFragment, which names and saves it.
 * Showing: the fence is taken from the server's geofence list and drawn.
 */
public class GetGeofence extends AppCompatActivity {
    /**
     * Static so GeofenceTypeFragment can set it; every map tap reads its current value.
     */
    public static String geofenceType;
    /**
     * Static and replaced on every onCreate, so it always points at the newest screen's map.
     */
    public static GoogleMap map;
    /**
     * Static, so it outlives the activity; onCreate clears it so an old screen's marker is never
     * removed from the new map.
     */
    public static Marker marker;
    public String geofenceId;
    /**
     * Polygon corners in tap order, used to redraw the outline; AddGeofenceFragment.polyLocations
     * keeps the same points as JSON for saving.
     */
    public List<LatLng> corners = new ArrayList<LatLng>();
    /**
     * The polygon currently drawn, kept so the next tap can remove it before drawing the larger
     * one.
     */
    public Polygon polygon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_geofence);

        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.the_map)).getMap();
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        marker = null;
        PlaceSearch.attach((CustomAutoCompleteTextView) findViewById(R.id.atv_places), map);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        FloatingActionButton save = (FloatingActionButton) findViewById(R.id.imageButton);
        // A present id means show mode: the method returns before the tap and save listeners are
        // set, so the map cannot change any saved fence.
        geofenceId = getIntent().getStringExtra("geofenceId");
        if (geofenceId != null) {
            save.setVisibility(View.GONE);
            new getGeofenceAsync().execute("");
            return;
        }

        // The type dialog starts on Circle.
        geofenceType = "Circle";
        // Resetting here keeps corners of an earlier fence from leaking into this one through the
        // static array.
        AddGeofenceFragment.polyLocations = new JSONArray();
        new GeofenceTypeFragment().show(getSupportFragmentManager(), "GeofenceTypeFragment");

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // The type is read on each tap, so switching to Polygon part-way only affects the
                // taps that follow.
                if (geofenceType.equals("Polygon")) {
                    JSONObject corner = new JSONObject();
                    try {
                        // JSONObject.put rejects NaN and infinite doubles; that exception is
                        // ignored, and the corner is still appended to both lists.
                        corner.put("latitude", point.latitude);
                        corner.put("longitude", point.longitude);
                    } catch (JSONException ignored) {
                    }
                    AddGeofenceFragment.polyLocations.put(corner);
                    corners.add(point);
                    map.addMarker(new MarkerOptions().position(point));
                    // The whole outline is drawn again from the full corner list on every tap, so
                    // it always closes through the newest point.
                    if (polygon != null) polygon.remove();
                    polygon = map.addPolygon(new PolygonOptions().addAll(corners).strokeColor(Color.RED).fillColor(Color.parseColor("#55B2A9F6")));
                } else {
                    // Circle mode keeps a single marker: each tap replaces it and overwrites the
                    // centre that AddGeofenceFragment will save.
                    if (marker != null) marker.remove();
                    marker = map.addMarker(new MarkerOptions().position(point).draggable(true));
                    // The centre is passed as strings, and only through these static fields;
                    // dragging the marker does not update them.
                    AddGeofenceFragment.Latitude1 = String.valueOf(point.latitude);
                    AddGeofenceFragment.Longitude1 = String.valueOf(point.longitude);
                }
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AddGeofenceFragment reads the chosen type from its own field.
                AddGeofenceFragment.geofenceType1 = geofenceType;
                // A second press opens another dialog that reads the same static fields.
                new AddGeofenceFragment().show(getSupportFragmentManager(), "AddGeofenceFragment");
            }
        });
    }

    /** Draws the fence: type "0" a polygon through its locations, else a circle of radius km. */
    public void showGeofence(JSONObject fence) throws JSONException {
        ((TextView) findViewById(R.id.headerText)).setText(fence.getString("fencename"));
        // A fence without a "color" key is drawn in red.
        int color = Color.parseColor(fence.optString("color", "#ff0000"));
        JSONArray locations = fence.getJSONArray("locations");
        // The first location is the circle centre and the camera target; an empty locations array
        // throws here, before anything is drawn.
        LatLng first = new LatLng(locations.getJSONObject(0).getDouble("latitude"), locations.getJSONObject(0).getDouble("longitude"));
        if (fence.getString("type").equals("0")) {
            // Type "0" is drawn as a polygon; every other type value falls to the circle branch.
            PolygonOptions polygonOptions = new PolygonOptions().strokeColor(color).fillColor(Color.argb(0x55, Color.red(color), Color.green(color), Color.blue(color)));
            for (int i = 0; i < locations.length(); i++) {
                polygonOptions.add(new LatLng(locations.getJSONObject(i).getDouble("latitude"), locations.getJSONObject(i).getDouble("longitude")));
            }
            polygon = map.addPolygon(polygonOptions);
        } else {
            marker = map.addMarker(new MarkerOptions().position(first).title(fence.getString("fencename")));
            // The radius is taken in kilometres and CircleOptions wants metres, so a radius of 0.5
            // becomes 500.
            map.addCircle(new CircleOptions().center(first).radius(fence.getDouble("radius") * 1000)
                    .strokeColor(color).fillColor(Color.argb(0x55, Color.red(color), Color.green(color), Color.blue(color))));
        }
        // Zoom level 14 centred on the first location, for both shapes.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(first, 14));
    }

    /**
     * Posts pairs (no body when null) to the server's fleet function fx, retrying until a reply
     * comes or the app exits (then null).
     */
    static String post(String fx, List<NameValuePair> pairs) {
        BasicResponseHandler responseHandler = new BasicResponseHandler();
        // Loops until the app exits: a network failure never returns an error, only a delay and
        // another try.
        while (!V5GlobalVariables.EXIT_APP) {
            try {
                AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                // The fleet function name goes into the query string without encoding, so fx must
                // already be URL-safe.
                HttpPost httppost = new HttpPost(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=" + fx);
                try {
                    if (pairs != null) httppost.setEntity(new UrlEncodedFormEntity(pairs));
                    String response = httpclient.execute(httppost, responseHandler, FNSApplication.httpContext);
                    // The client is closed before returning, since the finally-less path would
                    // otherwise leak it.
                    httpclient.close();
                    return response;
                } catch (ClientProtocolException e) {
                    FNSV5Log.e("Error", e.getMessage());
                } catch (IOException e) {
                    FNSV5Log.e("Error", e.getMessage());
                }
                // Reached only after a caught protocol or I/O error; a status of 300 or more
                // reaches here as well, because the handler throws for it.
                httpclient.close();
                // networkRefreshTime is in seconds: "5" gives 5000 ms. A null setting gives 0,
                // which the next line replaces with 10000.
                Integer refreshTime = V5GlobalVariables.Settings.networkRefreshTime != null ? Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000 : 0;
                if (refreshTime <= 0) refreshTime = 10000;
                // The wait applies only after a failed try; a success returns at once.
                Thread.sleep(refreshTime);
            } catch (InterruptedException e) {
                // An interrupt cuts the wait short, but the loop carries on and retries at once.
                System.out.println("Interrupted Exception " + e);
            }
        }
        // Null only when EXIT_APP became true; callers must handle it.
        return null;
    }

    /** Fetches the geofence list, retrying until it comes or the app exits, and shows geofenceId's fence. */
    private class getGeofenceAsync extends AsyncTask<String, String, String> {

        protected String doInBackground(String... params) {
            // The fence list is fetched with no request body.
            return post("listGeofence", null);
        }

        protected void onPostExecute(String result) {
            try {
                // Any failure here — a null result, a body that is not an array, or a bad fence —
                // is only logged, and the map stays empty.
                JSONArray ja = new JSONArray(result);
                for (int i = 0; i < ja.length(); i++) {
                    // Every entry whose id matches is drawn, so duplicate ids draw more than one
                    // shape.
                    if (ja.getJSONObject(i).getString("id").equals(geofenceId)) {
                        showGeofence(ja.getJSONObject(i));
                    }
                }
            } catch (Exception e) {
                FNSV5Log.e("Error", "" + e.getMessage());
            }
        }
    }
}

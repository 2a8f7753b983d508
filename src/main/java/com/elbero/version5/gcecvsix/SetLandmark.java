/*
 * Builds a landmark from form fields, a spinner choice and a map tap, then posts it. The spinner
 * sets icontype and icon, which the preview image and the single map marker share. A map tap
 * records position and replaces the marker with one using the current icon. Saving runs
 * saveLandmarkAsync, which gathers every field on the UI thread, posts in the background and
 * either opens LandmarkList or shows an error toast.
 */
package com.elbero.version5.gcecvsix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Creates a landmark: name, description, radius (km), an icon of LandmarkList's lists and the
 * point tapped on the map, saved with savePOI; the server answers the new id, "0" when it refuses.
 */
public class SetLandmark extends AppCompatActivity {
    public GoogleMap map;
    /**
     * Only one marker exists at a time: a map tap removes the old one and an icon change recolours
     * it.
     */
    public Marker marker;
    /**
     * Stays null until the first map tap, and is then sent as empty latitude and longitude
     * strings.
     */
    public LatLng position;
    /**
     * A key into LandmarkList.parentSpinner, set only by the spinner's selection.
     */
    public String icontype;
    /**
     * A drawable resource id; it is 0 until the spinner reports a selection.
     */
    public int icon;
    public EditText landmarkName, landmarkDescription, landmarkRadius;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_landmark);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        landmarkName = (EditText) findViewById(R.id.landmarkName);
        landmarkDescription = (EditText) findViewById(R.id.landmarkDescription);
        landmarkRadius = (EditText) findViewById(R.id.landmarkRadius);
        final ImageView landmarkImage = (ImageView) findViewById(R.id.landmarkImage);

        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.the_map)).getMap();
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The search field only moves the camera; the landmark point still comes from a tap.
        PlaceSearch.attach((CustomAutoCompleteTextView) findViewById(R.id.atv_places), map);

        Spinner landmarkIcon = (Spinner) findViewById(R.id.landmarkIcon);
        landmarkIcon.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, LandmarkList.iconNames));
        landmarkIcon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // Subnames is indexed in step with iconNames, so position i picks both the shown
                // name and the type key.
                icontype = LandmarkList.Subnames[i];
                // The icon comes from the "img" field of the chosen type's entry, resolved to a
                // drawable by GetLandmark.iconOf.
                icon = GetLandmark.iconOf(SetLandmark.this, LandmarkList.parentSpinner.optJSONObject(icontype).optString("img"));
                landmarkImage.setImageResource(icon);
                // Updates a marker that is already placed, so the map matches the preview without
                // a new tap.
                if (marker != null) marker.setIcon(BitmapDescriptorFactory.fromResource(icon));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                position = point;
                if (marker != null) marker.remove();
                marker = map.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(icon)));
            }
        });

        FloatingActionButton save = (FloatingActionButton) findViewById(R.id.imageButton);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doInBackground ignores this argument; every field is read in onPreExecute.
                new saveLandmarkAsync().execute("");
            }
        });
    }

    /** Posts the landmark to savePOI, retrying until a reply comes or the app exits. */
    private class saveLandmarkAsync extends AsyncTask<String, String, String> {
        /**
         * Capacity 9 matches the nine pairs added below.
         */
        List<NameValuePair> pairs = new ArrayList<NameValuePair>(9);

        @Override
        protected void onPreExecute() {
            pairs.add(new BasicNameValuePair("latitude", position == null ? "" : String.valueOf(position.latitude)));
            pairs.add(new BasicNameValuePair("longitude", position == null ? "" : String.valueOf(position.longitude)));
            pairs.add(new BasicNameValuePair("radius", landmarkRadius.getText().toString()));
            // Colour and metric are fixed, so the radius typed in is always sent as kilometres.
            pairs.add(new BasicNameValuePair("color", "#ff0000"));
            pairs.add(new BasicNameValuePair("description", landmarkDescription.getText().toString()));
            pairs.add(new BasicNameValuePair("metric", "km"));
            pairs.add(new BasicNameValuePair("keywords", ""));
            pairs.add(new BasicNameValuePair("shortName", landmarkName.getText().toString()));
            pairs.add(new BasicNameValuePair("icontype", icontype));
        }

        @Override
        protected String doInBackground(String... params) {
            return GetGeofence.post("savePOI", pairs);
        }

        @Override
        protected void onPostExecute(String result) {
            // Null and "0" both count as failure; any other reply, such as a new id like "42",
            // counts as success.
            if (result != null && !result.equals("0")) {
                Toast.makeText(getApplicationContext(), "Landmark is successfully saved", Toast.LENGTH_LONG).show();
                // Opening the list and finishing keeps back navigation from returning to the
                // filled form.
                startActivity(new Intent(SetLandmark.this, LandmarkList.class));
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Sorry ! There is a problem occures", Toast.LENGTH_LONG).show();
            }
        }
    }
}

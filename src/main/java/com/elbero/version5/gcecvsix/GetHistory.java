/*
 * Draws a history trip as a green polyline, with a start marker on the first point and an end
 * marker on the last. onCreate first builds the point list: from GlobalClass for "full", or from
 * the "tripselected" maps otherwise. With no points it shows "No History" and returns. Otherwise
 * it sets the header to a date range and draws.
 */
package com.elbero.version5.gcecvsix;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Draws a trip of the history on the map with its start and end: the "tripselected" points for
 * "triptype" "selected", every trip's points (GetHistoryList keeps them in GlobalClass) for "full".
 */
public class GetHistory extends AppCompatActivity {
    /**
     * Each map needs "Latitude", "Longitude" and, for the header, "DateString"; the list comes
     * from the intent as a serializable extra.
     */
    public ArrayList<HashMap<String, String>> tripselected;
    public String triptype;
    public GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_history);

        ImageView back_button = (ImageView) findViewById(R.id.iv_back);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Unchecked cast; a missing extra leaves the field null, which the branch below checks.
        tripselected = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("tripselected");
        triptype = getIntent().getStringExtra("triptype");
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.the_map)).getMap();
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        List<LatLng> points = new ArrayList<LatLng>();
        // "full" ignores tripselected and takes every trip's points from GlobalClass, which may
        // return null.
        if ("full".equals(triptype)) {
            points = ((GlobalClass) getApplicationContext()).getAllPointsInfo();
        } else if (tripselected != null) {
            for (HashMap<String, String> info : tripselected) {
                // A missing or non-numeric coordinate throws here and ends onCreate.
                points.add(new LatLng(Double.parseDouble(info.get("Latitude")), Double.parseDouble(info.get("Longitude"))));
            }
        }

        TextView headerText = (TextView) findViewById(R.id.headerText);
        // Checked before the header and drawing, because both index points.get(0) and the trip
        // list.
        if (points == null || points.size() == 0) {
            headerText.setText("No History");
            return;
        }
        GlobalClass myApp = (GlobalClass) getApplicationContext();
        // "selected" shows the first and last DateString of the trip; any other type shows
        // GlobalClass's start and end dates.
        headerText.setText("selected".equals(triptype) ? tripselected.get(0).get("DateString") + " - "
                + tripselected.get(tripselected.size() - 1).get("DateString") : myApp.getsDate() + " - " + myApp.geteDate());

        PolylineOptions plo = new PolylineOptions();
        plo.color(Color.parseColor("#02df6a"));
        // Points are joined in list order, so the list order is the drawn path.
        for (LatLng point : points) {
            plo.add(point);
        }
        map.addPolyline(plo);
        // With a single point, the Start and End markers sit on the same spot.
        map.addMarker(new MarkerOptions().position(points.get(0)).title("Start")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mmoving)));
        map.addMarker(new MarkerOptions().position(points.get(points.size() - 1)).title("End")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mstopped)));
        // The camera centres on the start point at zoom 14, not on the whole trip.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), 14));
    }
}

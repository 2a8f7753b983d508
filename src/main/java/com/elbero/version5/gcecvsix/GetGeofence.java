package com.elbero.version5.gcecvsix;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Creates a geofence (no extra) or opens the one named by "geofenceId". GeofenceTypeFragment sets
 * geofenceType; AddGeofenceFragment draws on map and marker. For now it shows which one it is.
 */
public class GetGeofence extends AppCompatActivity {
    public static String geofenceType;
    public static GoogleMap map;
    public static Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_geofence);

        TextView headerText = (TextView) findViewById(R.id.headerText);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.get("geofenceId") != null) {
            headerText.setText("Geofence " + extras.get("geofenceId"));
        } else {
            headerText.setText("New Geofence");
        }
    }
}

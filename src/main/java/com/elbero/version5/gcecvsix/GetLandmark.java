/*
 * Shows one landmark on the map from the first map of the "poiData" extra. It places a marker with
 * an icon from iconOf, draws a translucent circle in the landmark's colour sized by its radius,
 * and centres the camera. iconOf is static, so other classes can use the same
 * image-name-to-drawable lookup.
 */
package com.elbero.version5.gcecvsix;

import android.content.Context;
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
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the landmark in the "poiData" extra (one HashMap, as LandmarkAdapter builds it) on the map:
 * a marker with the landmark's icon and a circle of its radius in km.
 */
public class GetLandmark extends AppCompatActivity {
    /**
     * Only element 0 is used; later maps in the list are ignored.
     */
    public ArrayList<HashMap<String, String>> poiData;
    public GoogleMap map;

    /** The drawable of an icon image name of LandmarkList.strImages; iv_flag when there is none. */
    public static int iconOf(Context context, String imageName) {
        // Strips ".png" and looks the name up among the app's drawables; for example, "pin.png"
        // looks up a drawable named pin, and getIdentifier returns 0 when there is none.
        int id = imageName == null ? 0 : context.getResources().getIdentifier(imageName.replace(".png", ""), "drawable", context.getPackageName());
        // Both a null name and an unknown name fall back to iv_flag, so the marker always has an
        // icon.
        return id != 0 ? id : R.drawable.iv_flag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_landmark);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other map screens, the back arrow finishes the activity directly.
                finish();
            }
        });

        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.the_map)).getMap();
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        poiData = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("poiData");
        // A missing extra or an empty list throws here, before anything is drawn.
        HashMap<String, String> poi = poiData.get(0);
        ((TextView) findViewById(R.id.headerText)).setText(poi.get("shortName"));

        LatLng point = new LatLng(Double.parseDouble(poi.get("latitude")), Double.parseDouble(poi.get("longitude")));
        // Color.parseColor throws on a missing or malformed colour, so every landmark needs a
        // valid "color".
        int color = Color.parseColor(poi.get("color"));
        map.addMarker(new MarkerOptions().position(point).title(poi.get("shortName")).snippet(poi.get("description"))
                .icon(BitmapDescriptorFactory.fromResource(iconOf(this, poi.get("imageName")))));
        // The radius is in kilometres and is multiplied to metres; the fill is the same colour
        // with alpha 0x55, so the map shows through.
        map.addCircle(new CircleOptions().center(point).radius(Double.parseDouble(poi.get("radius")) * 1000)
                .strokeColor(color).fillColor(Color.argb(0x55, Color.red(color), Color.green(color), Color.blue(color))));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 14));
    }
}

package com.elbero.version5.gcecvsix;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the landmark in the "poiData" extra (one HashMap). For now its name and position.
 */
public class GetLandmark extends AppCompatActivity {
    public ArrayList<HashMap<String, String>> poiData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_landmark);

        poiData = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("poiData");

        TextView headerText = (TextView) findViewById(R.id.headerText);
        if (poiData == null || poiData.size() == 0) {
            headerText.setText("No Landmark");
        } else {
            HashMap<String, String> poi = poiData.get(0);
            headerText.setText(poi.get("shortName") + ": " + poi.get("description") + " ("
                    + poi.get("latitude") + ", " + poi.get("longitude") + ")");
        }
    }
}

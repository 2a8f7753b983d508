package com.elbero.version5.gcecvsix;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A trip of the history ("tripselected" points, "triptype" selected or full). For now it shows
 * the trip's span and number of points.
 */
public class GetHistory extends AppCompatActivity {
    public ArrayList<HashMap<String, String>> tripselected;
    public String triptype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_history);

        tripselected = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("tripselected");
        triptype = getIntent().getStringExtra("triptype");

        TextView headerText = (TextView) findViewById(R.id.headerText);
        if (tripselected == null || tripselected.size() == 0) {
            headerText.setText("No History");
        } else {
            headerText.setText("History (" + triptype + "): " + tripselected.get(0).get("DateString") + " - "
                    + tripselected.get(tripselected.size() - 1).get("DateString") + ", " + tripselected.size() + " points");
        }
    }
}

package com.elbero.version5.gcecvsix;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Creates a landmark.
 */
public class SetLandmark extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_landmark);

        TextView headerText = (TextView) findViewById(R.id.headerText);
        headerText.setText("New Landmark");
    }
}

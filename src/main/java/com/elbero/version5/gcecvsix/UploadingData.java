package com.elbero.version5.gcecvsix;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Uploads an image into the gallery folder named by the "Folder_Id" extra.
 */
public class UploadingData extends AppCompatActivity {
    public String Folder_Id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uploading_data);

        Folder_Id = getIntent().getStringExtra("Folder_Id");

        TextView headerText = (TextView) findViewById(R.id.headerText);
        headerText.setText("Upload to folder " + Folder_Id);
    }
}

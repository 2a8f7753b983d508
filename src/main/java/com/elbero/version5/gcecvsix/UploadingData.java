/*
 * Lets the user pick one image and uploads it. On first creation the screen opens the system
 * picker. onActivityResult passes the picked Uri to uploadImageAsync, which reads the file's
 * display name and bytes through the ContentResolver, base64-encodes them and posts them with the
 * folder id and the current tracker id via GetGeofence.post. The activity finishes in every case:
 * after a toast with the outcome, or at once when nothing was picked.
 */
package com.elbero.version5.gcecvsix;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Uploads an image that the user picks into the gallery folder named by the "Folder_Id" extra.
 */
public class UploadingData extends AppCompatActivity {
    /**
     * The request code that onActivityResult checks, so only the picker's result starts an upload.
     */
    private static final int PICK_IMAGE = 1;
    public String Folder_Id, TrackerIDSelectedFromMap;
    private TextView headerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uploading_data);

        Folder_Id = getIntent().getStringExtra("Folder_Id");

        headerText = (TextView) findViewById(R.id.headerText);
        headerText.setText("Upload to folder " + Folder_Id);

        // After recreation, for example on rotation, the state bundle is non-null, so the picker
        // is not opened a second time while its result is pending.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing picked: back to the folders.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        headerText.setText("Uploading...");
        new uploadImageAsync().execute(data.getData());
    }

    /**
     * Reads the picked image and posts it, base64-encoded, with its name and the folder id. The
     * request repeats until the server answers or EXIT_APP is set.
     */
    private class uploadImageAsync extends AsyncTask<Uri, String, String> {

        @Override
        protected String doInBackground(Uri... uri) {
            // The Uri's last path segment is the fallback name when the provider returns no
            // DISPLAY_NAME row.
            String name = uri[0].getLastPathSegment();
            String image;
            try {
                Cursor cursor = getContentResolver().query(uri[0], new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) name = cursor.getString(0);
                    cursor.close();
                }
                InputStream in = getContentResolver().openInputStream(uri[0]);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The whole file is buffered in memory in 8 KB reads; base64 then adds about a
                // third, so a 3 MB image becomes a string of about 4 MB.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                // NO_WRAP keeps line breaks out of the encoded form value.
                image = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            } catch (IOException e) {
                FNSV5Log.e("Error", e.getMessage());
                // Returning null makes onPostExecute show "Upload failed".
                return null;
            }

            // The tracker id is read at upload time and added to the action string as tid.
            TrackerIDSelectedFromMap = ((GlobalClass) getApplicationContext()).getTrackingId();
            List<NameValuePair> postParams = new ArrayList<NameValuePair>(3);
            postParams.add(new BasicNameValuePair("dirid", Folder_Id));
            postParams.add(new BasicNameValuePair("name", name));
            postParams.add(new BasicNameValuePair("image", image));
            return GetGeofence.post("uploadImage&tid=" + TrackerIDSelectedFromMap, postParams);
        }

        @Override
        protected void onPostExecute(String result) {
            // Only an exact "success" counts; calling equals on the literal also handles a null
            // result.
            if ("success".equals(result)) {
                Toast.makeText(UploadingData.this, "Image uploaded", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(UploadingData.this, "Upload failed", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }
}

package com.elbero.version5.gcecvsix;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;

/**
 * Uploads an image that the user picks into the gallery folder named by the "Folder_Id" extra.
 */
public class UploadingData extends AppCompatActivity {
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
        String response = "";

        @Override
        protected String doInBackground(Uri... uri) {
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
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                image = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            } catch (IOException e) {
                FNSV5Log.e("Error", e.getMessage());
                return null;
            }

            ResponseHandler<String> responseHandler = new BasicResponseHandler();

            /** Retrying until the request succeeds or the app exits **/
            while (!V5GlobalVariables.EXIT_APP) {
                try {
                    AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    GlobalClass ctx = (GlobalClass) getApplicationContext();
                    TrackerIDSelectedFromMap = ctx.getTrackingId();
                    HttpPost httppost = new HttpPost(V5GlobalVariables.SERVER_URL
                            + "/php/mob_getpage.php?mode=fleet&fx=uploadImage&tid=" + TrackerIDSelectedFromMap);
                    try {
                        List<NameValuePair> postParams = new ArrayList<NameValuePair>(3);
                        postParams.add(new BasicNameValuePair("dirid", Folder_Id));
                        postParams.add(new BasicNameValuePair("name", name));
                        postParams.add(new BasicNameValuePair("image", image));
                        httppost.setEntity(new UrlEncodedFormEntity(postParams));
                        response = httpClient.execute(httppost, responseHandler, FNSApplication.httpContext);
                        httpClient.close();
                        return response;
                    } catch (ClientProtocolException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IllegalStateException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IOException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    }
                    httpClient.close();
                    Integer sleepTime = 0;
                    if (V5GlobalVariables.Settings.networkRefreshTime != null)
                        sleepTime = (Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000);
                    if (sleepTime <= 0)
                        sleepTime = 10000;
                    Thread.sleep(sleepTime);
                } catch (InterruptedException ie) {
                    System.out.println("Interrupted Exception " + ie);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if ("success".equals(result)) {
                Toast.makeText(UploadingData.this, "Image uploaded", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(UploadingData.this, "Upload failed", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }
}

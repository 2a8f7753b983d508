/*
 * Shows the images of one folder in a grid. onCreate takes the folder id from the "FolderID"
 * extra, builds FEED_URL with the application's tracking id and starts AsyncHttpTask, which posts
 * the id as "dirid" until the server answers. On the main thread its onPostExecute hands the JSON
 * reply to parseResult, which turns each element into a GridItem, then notifies the grid adapter
 * and hides the progress bar. The options menu handles rating, settings, exit, sign-out and a
 * change-ID dialog, several of them using static state taken from MainActivity.
 */
package com.elbero.version5.gcecvsix;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class Folder_Gallery extends AppCompatActivity {

    private static final String TAG = GridGallery.class.getSimpleName();
    private GridView mGridView;
    private ProgressBar mProgressBar;
    private GridViewAdapter mGridAdapter;
    private ArrayList<GridItem> mGridData;
    private Toolbar mToolbar;
    private String FEED_URL = "";

    public static MainActivity iActivity = null;
    /**
     * Copied from MainActivity in onCreate and checked in sign-out before the Login thread starts.
     */
    public static IBinder dbService = null;
    /**
     * Holds the URI built for the most recent item in parseResult; each item's image string is
     * taken from it.
     */
    public URI urlImage2;
    /**
     * Raw body of the last 2xx gallery reply.
     */
    public String imageArray;

    public MainActivity parentActivity;
    public Folder_Gallery foldergallery;
    public Login loginScheduler;
    public Boolean loggedin = true;
    public Dialog muid;
    public static Messenger mainMessenger = null;

    public String TrackerIDSelectedFromMap, image_url = "", Folder_Id;
    public String urlImage, queryImage;
    public Bundle extras;
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gridview);

        foldergallery = this;
        // MainActivity's static iActivity and dbService are read once here, so sign-out uses
        // whatever MainActivity held when this activity was created.
        parentActivity = MainActivity.iActivity;
        foldergallery.loggedin = true;
        dbService = MainActivity.dbService;

        mToolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        TrackerIDSelectedFromMap = globalVariable.getTrackingId();

        extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so this activity must be
        // started with the "FolderID" extra, as the folder adapter's tap does.
        Folder_Id = extras.getString("FolderID");

        // tid and device go in the query string while dirid goes in the POST body; e.g. tracking
        // id 42 gives ...&fx=getTrackerGallery&tid=42&device=android.
        FEED_URL = V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=getTrackerGallery&tid="
                + TrackerIDSelectedFromMap + "&device=android";

        mGridView = (GridView) findViewById(R.id.gridView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        //Initialize with empty data
        mGridData = new ArrayList<>();
        // The adapter holds mGridData itself, so parseResult fills the grid by adding to that
        // list, and onPostExecute notifies it.
        mGridAdapter = new GridViewAdapter(this, R.layout.grid_item_layout, mGridData);
        mGridView.setAdapter(mGridAdapter);

        //Start download
        new AsyncHttpTask().execute(FEED_URL);

        // Shown after the task starts; onPostExecute runs on this main thread only after onCreate
        // returns, so it cannot hide the bar first. The bar stays visible when the task returns
        // null.
        mProgressBar.setVisibility(View.VISIBLE);
}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.Rating:
                // The market: scheme needs an installed store app; if none handles it,
                // startActivity throws ActivityNotFoundException and the catch opens the store's
                // web page instead.
                Uri uri = Uri.parse("market://details?id=" + this.getApplicationContext().getPackageName());
                System.out.println("URI " + uri);
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // NO_HISTORY keeps the store out of the back stack once left, and NEW_DOCUMENT
                // with MULTIPLE_TASK opens it as its own task.
                myAppLinkToMarket.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName())));
                }

                return true;

            case R.id.action_settings:
                Intent intent = new Intent(this,Settings.class);
                startActivity(intent);
                return true;

            case R.id.exit:
                // Finishes only this activity; other activities in the task remain.
                foldergallery.finish();
                return true;

            case R.id.sign_out:
                foldergallery.loggedin = false;

                if (dbService.isBinderAlive()) {
                    // Login is given the MainActivity captured in onCreate, not this activity.
                    loginScheduler = new Login(parentActivity, 6);
                    (new Thread(loginScheduler)).start();
                }

                foldergallery.invalidateOptionsMenu();

                Intent redirect = new Intent(getApplicationContext(),
                        MainActivity.class);
                // CLEAR_TOP finishes every activity above an existing MainActivity in the task,
                // this one included.
                redirect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(redirect);
                return true;

            case R.id.uuid:
                // custom dialog
                muid = new Dialog(Folder_Gallery.this);
                muid.setTitle(R.string.changeID);
                muid.setContentView(R.layout.changeid);

                Button saveButton = (Button) muid.findViewById(R.id.saveButton);
                Button cancelButton = (Button) muid.findViewById(R.id.cancelButton);

                // save stores the UUID, cancel closes the dialog
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving goes through MainActivity's static instance, which is passed the
                        // dialog itself.
                        MainActivity.iActivity.saveUUID(muid);
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        muid.cancel();
                    }
                });


                EditText uuid = (EditText) muid.findViewById(R.id.uuidfield);
                // The field starts with the current APP_UUID, so the user edits the existing
                // value.
                uuid.setText(V5GlobalVariables.APP_UUID);

                muid.show();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Joins every line read from in with no separator, so line breaks are lost: "a\nb" becomes
     * "ab". The stream is closed only after a full read; an IOException from readLine propagates
     * before the close.
     */
    String streamToString(InputStream in) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            total.append( line );
        }

        String rtn = total.toString();
        if (in != null) {
            in.close();
        }

        return rtn;
    }

    /**
     * Expects a JSON array of objects, each with string fields description, id and image.
     * getString throws on a missing field and the outer catch only prints the trace, so items
     * added before the failing element stay in mGridData and later ones are skipped. Each call
     * appends; nothing is cleared first.
     */
    private void parseResult(String result) {
        try {
            JSONArray response = new JSONArray(result);

            for (int i = 0; i < response.length(); i++) {
                String title = response.getJSONObject(i).getString("description");

                GridItem item = new GridItem();
                item.setTitle(title);

                item.setTAG(response.getJSONObject(i).getString("id"));

                // replaceAll takes a regex; "''" matches two apostrophes in a row, so "it''s.jpg"
                // becomes "its.jpg".
                String image = response.getJSONObject(i).getString("image").replaceAll("''","");

                // The image value is appended escaped, so it must start with "/". E.g. "/a [b].jpg"
                // becomes SERVER_URL + "/images/tracker_gallery/a%20%5Bb%5D.jpg".
                String image_path = V5GlobalVariables.SERVER_URL + "/images/tracker_gallery" + Uri.encode(image, "/");

                try {
                    // Round-tripping the path through URI checks its syntax; a URISyntaxException
                    // is caught and ignored.
                    urlImage2 = new URI(image_path);
                }catch(java.net.URISyntaxException e) {

                }
                item.setImage(urlImage2.toString());

                mGridData.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getFolderImages() {
    }

    /**
     * Posts Folder_Id as "directoryName" to createDirectory with the tracking id in the query
     * string, retrying like AsyncHttpTask; it has no onPostExecute, so nothing in this class acts
     * on the reply.
     */
    private class createFolderAsync extends AsyncTask<String, String, String> {

        String response = "";

        @Override
        protected String doInBackground(String... uri) {

            BasicResponseHandler responseHandler = new BasicResponseHandler();

            // Retries until the server answers or the app exits
            while (!V5GlobalVariables.EXIT_APP) {
                try {

                    AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");

                    // Runs on the background thread and writes the activity's
                    // TrackerIDSelectedFromMap field.
                    GlobalClass globalVariable = (GlobalClass) getApplicationContext();
                    TrackerIDSelectedFromMap = globalVariable.getTrackingId();

                    String url = V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=createDirectory" + "&tid=" + TrackerIDSelectedFromMap;
                    HttpPost httppost = new HttpPost(url);

                    try {
                        httpClient.close();
                        httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");

                        List<NameValuePair> postParameters = new ArrayList<NameValuePair>(1);
                        postParameters.add(new BasicNameValuePair("directoryName", Folder_Id));
                        httppost.setEntity(new UrlEncodedFormEntity(postParameters));

                        response = httpClient.execute(httppost, responseHandler, FNSApplication.httpContext);

                        return response;

                    } catch (ClientProtocolException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IllegalStateException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IOException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } finally {
                        httpClient.close();
                    }
                    // Same wait rule as the other tasks: networkRefreshTime seconds times 1000, or
                    // 10000 ms when it is unset or not positive.
                    Integer networkTimeout = 0;
                    if (V5GlobalVariables.Settings.networkRefreshTime != null) {
                        networkTimeout = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                    }
                    if (networkTimeout <= 0) {
                        networkTimeout = 10 * 1000;
                    }

                    Thread.sleep(networkTimeout);
                } catch (InterruptedException e) {
                    System.out.println("Interrupted Exception " + e);
                }

            }

            return null;
        }

    }

    /**
     * Ignores its execute argument and posts to the FEED_URL field, so one request carries tid and
     * device in the URL and dirid in the body.
     */
    public class AsyncHttpTask extends AsyncTask<String, Void, String> {

        HttpGet getMethod;
        JSONArray jarr;

        @Override
        protected String doInBackground(String... uri) {

            BasicResponseHandler responseHandler = new BasicResponseHandler();

            // Retries until the server answers or the app exits
            while (!V5GlobalVariables.EXIT_APP) {
                try {

                    AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");

                    GlobalClass globalVariable = (GlobalClass) getApplicationContext();
                    // The tracking id is reread each attempt, but FEED_URL was built in onCreate,
                    // so a changed id does not reach this request.
                    TrackerIDSelectedFromMap = globalVariable.getTrackingId();

                    HttpPost httppost = new HttpPost(FEED_URL);

                    try {
                        httpClient.close();
                        // The first client is closed and replaced before use, and finally closes
                        // the current one, so no client outlives an attempt.
                        httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");

                        List<NameValuePair> postParameters = new ArrayList<NameValuePair>(1);
                        postParameters.add(new BasicNameValuePair("dirid", Folder_Id));
                        httppost.setEntity(new UrlEncodedFormEntity(postParameters));

                        // A non-2xx status makes BasicResponseHandler throw, so it is logged and
                        // retried after the wait; only a 2xx body reaches imageArray.
                        imageArray = httpClient.execute(httppost, responseHandler, FNSApplication.httpContext);

                        return imageArray;

                    } catch (ClientProtocolException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IllegalStateException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IOException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } finally {
                        httpClient.close();
                    }
                    // E.g. networkRefreshTime "3" waits 3000 ms; null or "0" waits 10000 ms.
                    Integer networkTimeout = 0;
                    if (V5GlobalVariables.Settings.networkRefreshTime != null) {
                        networkTimeout = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                    }
                    if (networkTimeout <= 0) {
                        networkTimeout = 10 * 1000;
                    }

                    Thread.sleep(networkTimeout);
                } catch (InterruptedException e) {
                    // Interruption only ends the current wait; the loop retries while EXIT_APP is
                    // false.
                    System.out.println("Interrupted Exception " + e);
                }

            }

            // Reached only when EXIT_APP becomes true; onPostExecute then leaves the grid and
            // progress bar unchanged.
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) return;
            parseResult(result);
            mGridAdapter.notifyDataSetChanged();
            mProgressBar.setVisibility(View.GONE);
        }
    }
}

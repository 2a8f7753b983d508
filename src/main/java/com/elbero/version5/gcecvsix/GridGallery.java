/*
 * Shows a grid of gallery images for the tracker whose id was stored in GlobalClass. onCreate
 * builds the gallery URL from that id, binds GridViewAdapter to mGridData and starts
 * AsyncHttpTask. The task fetches the JSON text on a background thread, retrying after a wait
 * until a request succeeds or V5GlobalVariables.EXIT_APP is set. onPostExecute then parses it into
 * GridItems added to mGridData, refreshes the adapter and hides the progress bar. The options menu
 * offers the same actions as the other activities.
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
import android.util.Log;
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
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;

public class GridGallery extends AppCompatActivity {

    public MainActivity parentActivity;
    public Login loginScheduler;
    public GridGallery gridgallery;
    public Context context;
    public Boolean loggedin = true;
    public static Messenger mainMessenger;
    public static IBinder dbService;
    public Dialog muid;
    public static MainActivity iActivity;
   /**
    * Read from GlobalClass in onCreate; when it is null, the request in AsyncHttpTask is never
    * built.
    */
   public String TrackerIDSelectedFromMap;
    /**
     * Response body of the last successful request; it is also the task's return value when the
     * loop ends without one.
     */
    public String imageArray;
    private static final String TAG = GridGallery.class.getSimpleName();


    private GridView mGridView;
    private ProgressBar mProgressBar;
    private String FEED_URL = "";
    private Toolbar mToolbar;
    public String image_url = "";

    //Gridview adapter
    private GridViewAdapter mGridAdapter;

    //Grid data array list
    private ArrayList<GridItem> mGridData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gridview);
        gridgallery = this;
        parentActivity = MainActivity.iActivity;
        gridgallery.loggedin = true;
        dbService = MainActivity.dbService;
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        getSupportActionBar().setDisplayUseLogoEnabled(true);

        TrackerIDSelectedFromMap = ((GlobalClass) this.getApplicationContext()).getTrackingId();
        // The tracker id is appended as is, without URL encoding.
        FEED_URL = V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=getTrackerGallery&tid="+TrackerIDSelectedFromMap+"&device=android";
        mGridView = (GridView) findViewById(R.id.gridView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mGridData = new ArrayList<>();
        mGridAdapter = new GridViewAdapter(this, R.layout.grid_item_layout, mGridData);
        // The adapter wraps mGridData itself, so items added by parseResult land in the list the
        // grid shows once onPostExecute notifies it.
        mGridView.setAdapter(mGridAdapter);
        //to run asynchronous execution of thread
        AsyncHttpTask task1 = new AsyncHttpTask();
        // onPostExecute is posted to the main thread, so it cannot run before onCreate returns; a
        // progress bar shown after execute is therefore still hidden when results arrive.
        task1.execute(FEED_URL);
        mProgressBar.setVisibility(View.VISIBLE);


    }
    //overriding onCreateOptionsMenu for menu by executing onCreateOptionsMenu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        return true;
    }
    //to handle items or options of menu by overriding onOptionsItemSelected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu handling mirrors GetReports: UUID dialog, settings, store rating, exit, and a
        // sign-out that runs Login with argument 6 and returns to MainActivity.
        switch(item.getItemId()) {
            case R.id.uuid:
                //loading view of dialog box
                muid = new Dialog(this);
                muid.setTitle(R.string.changeID);
                muid.setContentView(R.layout.changeid);
                Button saveBtn = muid.findViewById(R.id.saveButton);
                Button cancelBtn = muid.findViewById(R.id.cancelButton);
                /*
                 * Listener to handle save button
                 * */
                saveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.iActivity.saveUUID(muid);
                    }
                });
                /*
                 * Here handle the cancel button,wherein it
                 * must be closed the dialog box.
                 * */
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        muid.cancel();
                    }
                });
                // Setting text on the text box before the view is shown is OK and will show the text in the box.
                EditText uuidtext;
                uuidtext = muid.findViewById(R.id.uuidfield);
                uuidtext.setText(V5GlobalVariables.APP_UUID);

                muid.show();
                return true;
            case R.id.action_settings:
                //Intent to switch to settings option
                Intent setNotActivity = new Intent(this, Settings.class);
                // Start NewActivity.class
                this.startActivity(setNotActivity);
                return true;

            case R.id.Rating:
                //Intent to switch to market (rating option)
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                System.out.println("URI " + uri);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    this.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
                return true;

            case R.id.exit:
                gridgallery.finish();
                return true;

            case R.id.sign_out:
                gridgallery.loggedin = false;

                if (GridGallery.dbService.isBinderAlive()) {
                    GridGallery.this.loginScheduler = new Login(parentActivity, 6);
                    new Thread(GridGallery.this.loginScheduler).start();
                }

                GridGallery.this.invalidateOptionsMenu();
                Intent goBack = new Intent(getApplicationContext(), MainActivity.class);
                goBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goBack);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Used for background execution of the gallery request

    public class AsyncHttpTask extends AsyncTask<String, Void, String> {
        JSONArray jarr;
        /**
         * A field, so a request built in one attempt is reused by later ones. If
         * TrackerIDSelectedFromMap is null it stays null, setParams throws, and the outer catch
         * ends the task with imageArray.
         */
        HttpGet getMethod;
        @Override
        protected String doInBackground(String... params) {

            Integer result = 0;
            try {
                // Create a new HTTP Client and Get Method
                BasicResponseHandler handler = new BasicResponseHandler();

                // Each attempt builds a new client and closes it. After a failure it waits before
                // retrying.
                while (true && !(V5GlobalVariables.EXIT_APP)) {
                    // When V5GlobalVariables.EXIT_APP is already true, the loop body never runs
                    // and imageArray is returned as it is.
                    try {

                        AndroidHttpClient httpclient = AndroidHttpClient
                                .newInstance("Android/1.0/FNS+Client");
                        if(TrackerIDSelectedFromMap!= null)
                        {
                             getMethod = new HttpGet(FEED_URL);
                        }

                        BasicHttpParams httpParameters = new BasicHttpParams();
                        // Allows 3 s to connect and 5 s between reads.
                        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
                        HttpConnectionParams
                                .setSoTimeout(httpParameters, 5000);
                        getMethod.setParams(httpParameters);

                        try {
                            // BasicResponseHandler returns the body for statuses below 300 and
                            // throws a ClientProtocolException otherwise, so an error status is
                            // logged and retried like a network failure. The shared
                            // FNSApplication.httpContext is passed to every request.
                            imageArray = httpclient.execute(getMethod,
                                    handler, FNSApplication.httpContext);
                          return  imageArray;

                        }

                       catch (ClientProtocolException e) {
                            FNSV5Log.e("Error", e.getMessage());
                        } catch (IOException e) {
                            FNSV5Log.e("Error", e.getMessage());
                        }
                        catch (IllegalStateException e) {
                            FNSV5Log.e("Error", e.getMessage());
                        }
                        finally {
                            // Runs after the return as well, so each attempt's client is closed.
                            httpclient.close();
                        }

                        // networkRefreshTime is in seconds, so "5" gives 5000 ms; null, zero or a
                        // negative value falls back to 10000 ms. A non-numeric value throws
                        // NumberFormatException, which the outer catch turns into the end of the
                        // task.
                        Integer refreshTime = 0;
                        if (V5GlobalVariables.Settings.networkRefreshTime != null) {
                            refreshTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                        }
                        if (refreshTime > 0) {
                            Thread.sleep(refreshTime);
                        } else {
                            Thread.sleep(10000);
                        }


                    } catch (InterruptedException f) {
                    }
                }




            } catch (Exception e ) {
                Log.d(TAG, e.getLocalizedMessage());
            }

            return  imageArray;
        }



        @Override
        protected void onPostExecute(String result) {
            // Null means no body was fetched; the grid stays empty and the progress bar stays
            // visible.
            if (result == null) return;
            parseResult(result);
            mGridAdapter.notifyDataSetChanged();

            mProgressBar.setVisibility(View.GONE);
        }
    }
    /**
     * Joins lines with no separator, so "a\nb" becomes "ab", then closes the stream.
     */
    String streamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(is));
        String str = "";
        String line;
        while ((line = reader.readLine()) != null) {
            str = str + line;
        }
        if (is != null) {
            is.close();
        }
        return str;
    }




    /**
     * Parsing the feed results and get the list
     *
     * @param result
     */


    private void parseResult(String result) {

        // Each element needs the string fields description, id and image. A missing field throws
        // JSONException, which is printed and stops parsing while keeping the items added before
        // it. The image value has every pair of single quotes removed and is appended directly
        // after "/images/tracker_gallery", so any separating slash must come from the value.
        try {

            JSONArray jArray = new JSONArray(result);
            for (int j=0;j<jArray.length();j++) {
                String description = jArray.getJSONObject(j).getString("description");
                GridItem item = new GridItem();
                item.setTitle(description);
                item.setTAG(jArray.getJSONObject(j).getString("id"));

                String imageNames = jArray.getJSONObject(j).getString("image").replaceAll("''","");
                item.setImage(V5GlobalVariables.SERVER_URL+"/images/tracker_gallery"+imageNames);


                // Items are appended rather than replacing earlier ones; the adapter shows them
                // after notifyDataSetChanged in onPostExecute.
                mGridData.add(item);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}

/*
 * Shows the user's geofences in a vertical RecyclerView, loaded from the server by a background
 * POST that onCreate starts last, after the views are set up. The task retries at the network
 * refresh interval until a response arrives or V5GlobalVariables.EXIT_APP is set. onPostExecute
 * then parses the JSON array into GeofenceInfo objects in result1 and installs a new
 * GeofenceAdapter. Two floating buttons jump to the top or bottom of the list, and they swap
 * visibility with each other on click and by scroll direction. The action bar menu handles sign
 * out, rating, settings, a UUID dialog and exit, and Back returns to StaggeredGridMainActivity.
 */
package com.elbero.version5.gcecvsix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONArray;

public class GeofenceList extends AppCompatActivity implements GeofenceTypeFragment.GeofenceTypeFragmentListener {

    public FloatingActionButton CreateGeofence;
    public Context context;

    public GeofenceList geofenceListActivity;
    public Login loginScheduler;
    public Dialog muid;
    public MainActivity parentActivity;
    /**
     * Static and copied from MainActivity in onCreate; sign out checks isBinderAlive() on it
     * before scheduling the logout thread.
     */
    public static IBinder dbService;
    public static Messenger mainMessenger;
    public Boolean loggedin = true;

    public RecyclerView recList;
    /**
     * Stays null until the first fetched response is parsed; the scroll-down button reads its size
     * to find the last position.
     */
    public List<GeofenceInfo> result1;
    public String username;
    public String fencename;

    public String radius;
    /**
     * Static, so the label chosen in AlertDialogView stays visible to other instances and classes.
     */
    public static String geofenceType;
    public static MainActivity iActivity;
    private Toolbar mToolbar;

    public String geofence_id;
    /**
     * Refreshed from the application's GlobalClass on every fetch attempt in the background task.
     */
    public String TrackerIDSelectedFromMap;
    public FloatingActionButton scrollUp, scrollDown;

    /**
     * Holds the most recently parsed response array.
     */
    public JSONArray ja;


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geofencelist);
        // Kept as a field because the menu handlers use geofenceListActivity to reset loggedin,
        // refresh the menu and finish.
        geofenceListActivity = this;
        parentActivity = MainActivity.iActivity;
        geofenceListActivity.loggedin = true;
        dbService = MainActivity.dbService;

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GeofenceList.this.onBackPressed();
            }
        });

        ImageView iv_plus = (ImageView) findViewById(R.id.iv_plus);
        iv_plus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(GeofenceList.this, "hello", Toast.LENGTH_SHORT).show();
            }
        });
        recList = (RecyclerView) findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);


        // The sign of dy gives the direction: negative (up) shows only the up arrow, positive
        // (down) only the down arrow, and zero changes nothing. The arrow fields are assigned
        // below, before any scroll callback can run.
        recList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (dy < 0) {
                    //Scrolling Up
                    scrollUp.setVisibility(View.VISIBLE);
                    scrollDown.setVisibility(View.GONE);

                }
                if (dy > 0) {
                    //Scrolling down
                    scrollUp.setVisibility(View.GONE);
                    scrollDown.setVisibility(View.VISIBLE);

                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        CreateGeofence = (FloatingActionButton) findViewById(R.id.imageButton);
        // The add button opens the GetGeofence activity.
        CreateGeofence.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent launchCustom = new Intent(v.getContext(), GetGeofence.class);
                v.getContext().startActivity(launchCustom);
            }
        });

        scrollDown = (FloatingActionButton) findViewById(R.id.down);


        scrollUp = (FloatingActionButton) findViewById(R.id.up);
        // The list starts at its top, so only the down arrow is shown at first.
        scrollUp.setVisibility(View.GONE);


        scrollDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // result1 is filled only by the background fetch; until then there is nothing to
                // jump to.
                if (result1 == null) return;
                scrollUp.setVisibility(View.VISIBLE);
                scrollDown.setVisibility(View.GONE);
                // Jumps to the last index, so 12 geofences scroll to position 11.
                recList.scrollToPosition(result1.size() - 1);

            }
        });

        // Jumps to position 0 and swaps the arrows back, mirroring the scroll-down handler.
        scrollUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                recList.scrollToPosition(0);
                scrollUp.setVisibility(View.GONE);
                scrollDown.setVisibility(View.VISIBLE);
            }
        });

        // Started last because onPostExecute sets the adapter on recList, which must already be
        // configured.
        getGeofence();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.sign_out:

                // Marks the user as logged out. Login(parentActivity, 6) runs on its own thread
                // only while the database service binder is alive. CLEAR_TOP then brings
                // MainActivity forward and removes the activities above it.
                geofenceListActivity.loggedin = false;
                if (dbService.isBinderAlive()) {
                    loginScheduler = new Login(parentActivity, 6);
                    new Thread(loginScheduler).start();
                }
                geofenceListActivity.invalidateOptionsMenu();
                Intent intent =
                        new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;

            case R.id.Rating:

                // Opens the store app through the market scheme. If no activity handles that URI,
                // the catch block opens the web store page for the same package name.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                System.out.println("URI " + uri);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
                return true;

            case R.id.action_settings:

                intent = new Intent(this, Settings.class);
                startActivity(intent);

                return true;

            case R.id.uuid:

                // The dialog is rebuilt on every selection and kept in muid so both button
                // handlers can reach it.
                muid = new Dialog(this);
                muid.setTitle(R.string.changeID);
                muid.setContentView(R.layout.changeid);
                Button saveButton = (Button) muid.findViewById(R.id.saveButton);
                Button cancel = (Button) muid.findViewById(R.id.cancelButton);
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.iActivity.saveUUID(muid);
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        muid.cancel();
                    }
                });

                EditText uuidfield = (EditText) muid.findViewById(R.id.uuidfield);
                // Prefilled with the current app UUID; saving is handled by MainActivity's saveUUID(),
                // and Cancel closes the dialog without saving.
                uuidfield.setText(V5GlobalVariables.APP_UUID);

                muid.show();
                return true;

            case R.id.exit:
                // Finishes only this activity, not the whole app.
                geofenceListActivity.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back never just pops this activity; it navigates to
        // StaggeredGridMainActivity with CLEAR_TOP instead.
        Intent intent = new Intent(this, StaggeredGridMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);

    }

    /**
     * Required by GeofenceTypeFragmentListener; both callbacks do nothing here.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog, NamedGeofence data) {

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    /**
     * Offers a single-choice list with nothing preselected (-1). Picking an entry toasts its label
     * and stores it in the static geofenceType; Yes and No only show a toast.
     */
    private void AlertDialogView() {

        //creating array of string for list.
        final CharSequence[] items = new CharSequence[]{"Polygon", "Circle"};

        //Create the builder and call the setter methods.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Alert Dialog with ListView and Radio button");
        b.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Toast.makeText(getApplicationContext(), items[which], Toast.LENGTH_SHORT).show();
                geofenceType = items[which].toString();

            }
        });
        b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Toast.makeText(GeofenceList.this, "Success", Toast.LENGTH_SHORT).show();
            }
        });
        b.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Toast.makeText(GeofenceList.this, "Fail", Toast.LENGTH_SHORT).show();
            }
        });


        AlertDialog dialog = b.create();
        dialog.show();

    }

    public void getGeofence() {
        // The empty string argument is passed to doInBackground but never read there.
        new getGeofenceAsync().execute("");
    }

    private class getGeofenceAsync extends AsyncTask<String, String, String> {
        String response = "";

        protected String doInBackground(String... params) {
            BasicResponseHandler responseHandler = new BasicResponseHandler();
            // Each pass makes one request attempt. A successful call returns at once. A failed one
            // is logged, then the thread sleeps and retries, until EXIT_APP becomes true.
            while (!V5GlobalVariables.EXIT_APP) {
                try {


                    AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");

                    GlobalClass globalVariable = (GlobalClass) getApplicationContext();
                    TrackerIDSelectedFromMap = globalVariable.getTrackingId();

                    HttpPost httppost;
                    // Asks the server's listGeofence function in fleet mode; the response body is
                    // expected to be a JSON array or the literal "error".
                    httppost = new HttpPost(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=listGeofence");
                    try {
                        // The client created above is closed without use, and the request runs on
                        // a new instance. That instance is closed after each attempt.
                        httpclient.close();
                        httpclient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");

                        // BasicResponseHandler returns the body as a string and throws
                        // HttpResponseException, a ClientProtocolException, for status codes of
                        // 300 and above, so such replies take the retry path. The request uses
                        // FNSApplication's shared HttpContext.
                        response = httpclient.execute(httppost, responseHandler, FNSApplication.httpContext);
                        // Returning inside the try still runs the finally block, so the client is
                        // closed before the result reaches onPostExecute.
                        return response;
                    } catch (ClientProtocolException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IllegalStateException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IOException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } finally {
                        httpclient.close();
                    }

// Network refresh time is in seconds and sleep() is in milliseconds.
                    Integer refreshTime = V5GlobalVariables.Settings.networkRefreshTime != null ? Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000 : 0;
                    // Zero or negative values, including the null case, fall back to 10000 ms.
                    if (refreshTime <= 0) refreshTime = 10000;
                    Thread.sleep(refreshTime);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged; the loop keeps going unless EXIT_APP is
                    // set.
                    System.out.println("Interrupted Exception " + e);
                }

            }

            // Reached only when EXIT_APP ends the loop before any request succeeds.
            return null;
        }

        protected void onPostExecute(String result) {
            // Runs on the UI thread; a null result, from the loop ending, leaves the list as it
            // was.
            if (result == null) return;

            // The literal body "error" means there are no geofences, and only the toast below is
            // shown.
            if (!result.equals("error")) {

                try {
                    // Each element needs the string keys username, fencename, radius, id and type.
                    // If getString or the array parse throws, the empty catch stops the loop, and
                    // the entries added so far stay in result1. If the array itself fails to
                    // parse, result1 keeps its previous value.
                    ja = new JSONArray(result);
                    result1 = new ArrayList<GeofenceInfo>();
                    for (int i = 0; i < ja.length(); i++) {
                        // These activity fields are overwritten on each pass, so after the loop
                        // they hold the last element's values.
                        username = ja.getJSONObject(i).getString("username");
                        fencename = ja.getJSONObject(i).getString("fencename");
                        radius = ja.getJSONObject(i).getString("radius");
                        geofence_id = ja.getJSONObject(i).getString("id");
                        GeofenceInfo geofenceInfo = new GeofenceInfo();
                        geofenceInfo.username = username;
                        geofenceInfo.fencename = fencename;
                        geofenceInfo.radius = radius;
                        geofenceInfo.geofence_id = geofence_id;
                        geofenceInfo.geofence_type = ja.getJSONObject(i).getString("type");
                        result1.add(geofenceInfo);
                    }

                } catch (Exception e) {

                }

                // A new adapter is created for every result rather than updating the existing one.
                GeofenceAdapter mAdapter = new GeofenceAdapter(GeofenceList.this, result1);
                recList.setAdapter(mAdapter);


            } else
                Toast.makeText(getApplicationContext(), "Geofences are not present.", Toast.LENGTH_LONG).show();

        }

    }
}

/*
 * Shows a list of recorded trips for a date range held by the application-wide GlobalClass.
 * onCreate starts a background task that walks the shared trip list, collects every "LatLngString"
 * point of the trips it matches into a list stored back on GlobalClass, and then, on the UI
 * thread, builds a RecyclerView. Each row of that list shows a trip's summed distance in
 * kilometres and its first and last date strings. Tapping a row, or the Show button (visible only
 * while the checkbox is ticked), starts GetHistory with a trip's point list. The fields key and
 * value are shared and overwritten by every loop here, so they always hold the last entry visited.
 */
package com.elbero.version5.gcecvsix;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GetHistoryList extends AppCompatActivity {

    public Button Show;
    public TextView headerText;
    /**
     * Each map links a trip key such as "Trip 0" to that trip's list of per-point string maps;
     * filled in doInBackground and read by getDataSet and the row click handler.
     */
    public ArrayList<HashMap<String,ArrayList>> historyInfo;
    public List<LatLng> pointsAll = null;
    /**
     * Set to this activity in onCreate; the menu handlers go through it to read and change
     * loggedin, to finish and to refresh the menu.
     */
    public GetHistoryList GetHistoryListActivity;
    public static IBinder dbService;
    public Login loginScheduler;
    public Boolean loggedin = true;
    /**
     * Overwritten by each loop over historyInfo; after the list is built it holds the last trip
     * list that getDataSet visited, which is what the Show button sends.
     */
    ArrayList<HashMap<String,String>> value;
    String key;
    private static String LOG_TAG = "RecyclerViewActivity";
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    public static Messenger mainMessenger;
    public Context context;
    private Toolbar mToolbar;
    public static IBinder locatorService;
    public MainActivity parentActivity;
    public static ProgressBar pbar1;
    public Dialog muid;
    public CheckBox CompleteTrips;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        System.out.println("GetHistoryListActivity");
        setContentView(R.layout.historylist);
        CompleteTrips = findViewById(R.id.full_history);
        Show = (Button) findViewById(R.id.complete_trips);
        headerText = (TextView) findViewById(R.id.headerText);
        ImageView icon = (ImageView) findViewById(R.id.iv_back);
        icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        GetHistoryListActivity = this;
        // parentActivity is handed to Login on sign out, and dbService is checked for a live
        // binder there, so both must be set by MainActivity before this screen opens.
        parentActivity = MainActivity.iActivity;
        GetHistoryListActivity.loggedin = true;
        this.dbService = MainActivity.dbService;

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // The header reads, for example, "Trips  (a - b)" with the stored start and end dates.
        String sDate = ((GlobalClass) this.getApplicationContext()).getsDate();
        String eDate = ((GlobalClass) this.getApplicationContext()).geteDate();
        headerText.setText("Trips  (" + sDate + " - " + eDate + ")");
        ProcessHistoryData processHistoryData = new ProcessHistoryData();
        // The loading overlay stays visible until configureHistoryList hides it after the
        // background task ends; the "" argument is ignored by doInBackground.
        findViewById(R.id.loadingPage).setVisibility(View.VISIBLE);
        processHistoryData.execute("");


    }

    /**
     * Runs on the UI thread from onPostExecute, so historyInfo is already filled when getDataSet
     * reads it.
     */
    private void configureHistoryList() {
        findViewById(R.id.loadingPage).setVisibility(View.GONE);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new LogInfoRecyclerViewAdapter(getDataSet());
        mRecyclerView.setAdapter(mAdapter);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecorator);
        // INVISIBLE rather than GONE keeps the button's space in the layout when the box is
        // unticked.
        CompleteTrips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true)
                    Show.setVisibility(View.VISIBLE);
                else
                    Show.setVisibility(View.INVISIBLE);
            }
        });
        Show.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // value stays null only when no trip entry has been visited at all; otherwise the
                // whole last-visited trip list is sent with triptype "full".
                if (value == null)
                    Toast.makeText(getApplicationContext(), "Sorry, No History is available", Toast.LENGTH_LONG).show();
                else {
                    Intent intent = new Intent(v.getContext(), GetHistory.class);
                    intent.putExtra("tripselected", value);
                    intent.putExtra("triptype", "full");
                    v.getContext().startActivity(intent);
                }
            }
        });
        // configureListeners casts mAdapter, so it must run after the adapter is created above.
        configureListeners();
    }

    private void configureListeners() {
        ((LogInfoRecyclerViewAdapter) mAdapter).setOnItemClickListener(new LogInfoRecyclerViewAdapter.MyClickListener() {
            @Override

            public void onItemClick(int position, View v) {
                // Searches every trip map for the key "Trip <position>" and starts GetHistory with
                // triptype "selected" for each match; the loops keep running after a match, so key
                // and value end as the last entry visited, not the matched one.
                Iterator<HashMap<String,ArrayList>> historyInfo_iter = historyInfo.iterator();
                while(historyInfo_iter.hasNext()) {
                    HashMap<String,ArrayList> trip = historyInfo_iter.next();
                    for (Map.Entry<String,ArrayList> tripdetails : trip.entrySet()) {
                        key = tripdetails.getKey();
                        value = tripdetails.getValue();
                        if (key.equals("Trip " + position)) {
                            Intent intent = new Intent(v.getContext(), GetHistory.class);
                            intent.putExtra("tripselected", value);
                            intent.putExtra("triptype", "selected");
                            v.getContext().startActivity(intent);
                        }
                    }
                }
                Log.i(LOG_TAG, " Clicked on Item " + position);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {

            case R.id.Rating:
                // The market scheme is tried first; if no installed app handles it, the catch
                // opens the same package page as a web URL.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                System.out.println("URI "+uri);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Opens the store in its own task and keeps it out of this app's back stack.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
                return true;
            case R.id.action_settings:
                Intent intent = new Intent(this, Settings.class);
                startActivity(intent);
                return true;
            case R.id.uuid:
                // A new dialog is built on each selection; Save hands the dialog to
                // MainActivity.iActivity.saveUUID, and the field is pre-filled with the current
                // APP_UUID.
                muid = new Dialog(this);
                muid.setTitle(R.string.changeID);
                muid.setContentView(R.layout.changeid);
                final Button saveid = (Button) muid.findViewById(R.id.saveButton);
                final Button cancelid = (Button) muid.findViewById(R.id.cancelButton);
                saveid.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        MainActivity.iActivity.saveUUID(muid);
                    }
                });
                cancelid.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        muid.cancel();
                    }
                });

                final EditText Aid = (EditText) muid.findViewById(R.id.uuidfield);
                Aid.setText(V5GlobalVariables.APP_UUID);
                muid.show();
                return true;
            case R.id.exit:
                GetHistoryListActivity.finish();
                return true;
            case R.id.sign_out:
                // Clearing loggedin makes onPrepareOptionsMenu empty the menu after
                // invalidateOptionsMenu. Login with code 6 is run on a new thread only while the
                // database binder is alive, and then MainActivity is brought to the top with the
                // activities above it cleared.
                GetHistoryListActivity.loggedin = false;
                if (dbService.isBinderAlive()) {
                    loginScheduler = new Login( parentActivity, 6);
                    new Thread(loginScheduler).start();
                }

                GetHistoryListActivity.invalidateOptionsMenu();
                Intent i = new Intent( getApplicationContext(), MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Keeps the menu in step with loggedin: it inflates the menu when it is empty and the user is
     * logged in, and clears it when the user is logged out.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.size() == 0 && GetHistoryListActivity.loggedin) {
            getMenuInflater().inflate(R.menu.main_menu, menu);
        }
        if (menu.size()>0 && !GetHistoryListActivity.loggedin){
            menu.clear();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    // Great-circle distance in miles (spherical law of cosines).
    private double distance(double lat1, double lon1, double lat2, double lon2){
        // Worked example: (0,0) to (0,1) gives acos(cos 1°) = 1°, so 1 × 60 × 1.1515 = 69.09
        // miles.
        return radiansToDegrees(Math.acos(Math.sin(degreesToRadians(lat1))*Math.sin(degreesToRadians(lat2)) + Math.cos(degreesToRadians(lat1))*Math.cos(degreesToRadians(lat2))*Math.cos(degreesToRadians(lon1-lon2))))* 60 * 1.1515;
    }
    private float distanceInFloat(float lat1, float lon1, float lat2, float lon2){
        // Same formula with float inputs; the double result is turned into a float through its
        // string form. For equal or nearly equal points, rounding can push the acos argument above
        // 1 and give NaN, which getDataSet skips.
        return Float.parseFloat(String.valueOf(radiansToDegrees(Math.acos(Math.sin(degreesToRadians(lat1))*Math.sin(degreesToRadians(lat2)) + Math.cos(degreesToRadians(lat1))*Math.cos(degreesToRadians(lat2))*Math.cos(degreesToRadians(lon1-lon2))))* 60 * 1.1515));
    }
    /**
     * doInBackground runs off the UI thread; onPostExecute runs on the UI thread once it returns.
     */
    private class ProcessHistoryData extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            GlobalClass globalClass = (GlobalClass) getApplicationContext();
            historyInfo = (ArrayList<HashMap<String, ArrayList>>) globalClass.getMyData();
            pointsAll = new ArrayList<LatLng>();
            Iterator<HashMap<String,ArrayList>> historyInfo_iter = historyInfo.iterator();
            // counter rises once per entry visited, not once per matched trip, so an entry is read
            // only when its key is "Trip n" and it is the nth entry visited; for example, if "Trip
            // 1" is visited first, it is compared with "Trip 0" and skipped.
            int counter = 0;
            while(historyInfo_iter.hasNext()){
                HashMap<String,ArrayList> trip =historyInfo_iter.next();
                for (Map.Entry<String,ArrayList> tripdetails : trip.entrySet()){
                    FNSV5Log.d("HistoryInfo", historyInfo.toString());
                    key = tripdetails.getKey();
                    value = tripdetails.getValue();
                    FNSV5Log.d("HistoryDicValue",key.toString());
                    FNSV5Log.d("HistoryDicValue",value.toString());
                    if (key.equals("Trip "+counter)){
                        Iterator<HashMap<String, String>> value_iter = value.iterator();
                        while(value_iter.hasNext()){
                            HashMap<String, String> infodetail = value_iter.next();
                            for (Map.Entry<String, String> infotrip : infodetail.entrySet()) {
                                String infokey = infotrip.getKey();
                                String infovalue = infotrip.getValue();

                                if (infokey.equals("LatLngString")) {
                                    // Expects "lat,lng", e.g. "12.5,77.6" gives the point (12.5,
                                    // 77.6); the parts are parsed as float and widened to double
                                    // by LatLng, and a value with no comma throws.
                                    String[] split = infovalue.split(",");
                                    float mlatitude = Float.parseFloat(split[0]);
                                    float mlongitude = Float.parseFloat(split[1]);
                                    LatLng derivedPoint = new LatLng(mlatitude, mlongitude);

                                    pointsAll.add(derivedPoint);
                                }
                            }
                        }
                    }
                    counter++;

                }
            }
            // Stores the collected points, possibly an empty list, on GlobalClass before the task
            // returns.
            globalClass.setAllPointsInfo(pointsAll);
            return null;
        }

        @Override
        protected void onPostExecute(String str ) {
            super.onPostExecute(str);
            // Building the list here rather than in onCreate ensures historyInfo has been loaded
            // first.
            configureHistoryList();
        }
    }
    private double degreesToRadians(double degrees) {
        // For example, 180 degrees gives π radians.
        return (degrees * Math.PI)/180.0;
    }
    private double radiansToDegrees(double radians) {
        return (radians *180.0)/Math.PI;
    }
    /**
     * Builds one row per trip entry, in the same iteration order the click handler uses for
     * positions, by summing the distances between consecutive points.
     */
    private ArrayList<LogInfoObject> getDataSet() {
        ArrayList results = new ArrayList<LogInfoObject>();
        Iterator<HashMap<String,ArrayList>> historyInfo_iter = historyInfo.iterator();
        int counter = 0;
        String inttostring;
        while(historyInfo_iter.hasNext()){
            HashMap<String,ArrayList> trip =historyInfo_iter.next();
            for (Map.Entry<String, ArrayList> tripdetails : trip.entrySet()) {
                key = tripdetails.getKey();
                value = tripdetails.getValue();
                float distanceMilesFull = 0;
                // A list of n points gives n-1 legs, so a single point sums to 0; the list still
                // needs at least one point, because the row label reads the first point.
                for (int i=0;i< value.size()-1;i++){
                    float flatitude = Float.parseFloat(value.get(i).get("Latitude"));
                    float flongitude = Float.parseFloat(value.get(i).get("Longitude"));
                    float floatlatitude = Float.parseFloat(value.get(i+1).get("Latitude"));
                    float floatlongitude = Float.parseFloat(value.get(i+1).get("Longitude"));
                    float distance = distanceInFloat(flatitude, flongitude, floatlatitude, floatlongitude);
                    if (!Float.isNaN(distance)){
                        distanceMilesFull = distanceMilesFull + distance;
                    }
                }
                DecimalFormat df2 = new DecimalFormat("0.00");
                // Miles to kilometres.
                float distanceKm = distanceMilesFull * 1.6F;
                inttostring = String.valueOf(distanceKm);
                // Locale.US keeps the decimal separator a dot whatever the device locale is.
                String distanceFull = String.format(Locale.US,"%.2f",distanceKm);
                System.out.println("distanceFull"+distanceFull);
                // The title reads, for example, "Trip Distance : 16.00 kms", and the subtitle
                // joins the DateString of the first and last points.
                LogInfoObject obj = new LogInfoObject("Trip Distance : "+distanceFull+" kms", value.get(0).get("DateString")+"  -  "+value.get(value.size()-1).get("DateString"));
                // counter always equals the current size, so each row is appended at the end.
                results.add(counter , obj);
                counter = counter + 1;
            }
        }
        return results;
    }
}

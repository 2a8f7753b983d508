/*
 * Shows the user's landmarks in a scrolling card list that can be filtered by name, jumped to
 * either end, or extended through a create button. onCreate builds the static parentSpinner lookup
 * from the three parallel icon arrays, wires the buttons and list, then calls getLandmarks. That
 * starts getLandmarksAsync, whose background step posts to the server until a reply arrives. Its
 * onPostExecute turns the JSON array into LandmarkInfo rows, resolves each row's icon through a
 * copy of parentSpinner, and installs a fresh LandmarkAdapter. result1 holds the full list from
 * the latest fetch; the search box filters it into the adapter and refetches when cleared or
 * closed.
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
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Both GeofenceTypeFragment callbacks at the bottom have empty bodies, so that fragment's results
 * change nothing here; SearchView text events drive the list filter.
 */
public class LandmarkList extends AppCompatActivity implements GeofenceTypeFragment.GeofenceTypeFragmentListener, SearchView.OnQueryTextListener {

    public Context context;
    /**
     * Set to this in onCreate; the menu handlers finish, invalidate and flip loggedin through it.
     */
    public LandmarkList landmarkListActivity;
    /**
     * Static copy of MainActivity.dbService taken in onCreate; sign-out checks isBinderAlive on it
     * before scheduling Login.
     */
    public static IBinder dbService;
    public Login loginScheduler;
    public static Messenger mainMessenger;
    public Intent starterIntent;
    public RecyclerView recList;
    public FloatingActionButton CreateGeofence;
    private Toolbar mToolbar;
    public String TrackerIDSelectedFromMap;
    /**
     * These scratch fields, with the ones down to keywords, are overwritten for every JSON entry
     * in onPostExecute before being copied into a LandmarkInfo, so after a fetch they hold the
     * last entry's values.
     */
    protected String description;
    protected String radius;
    protected String longitude;
    protected String shortName;
    protected String latitude;
    protected String landmark_id;
    private ImageView iv_plus;
    /**
     * Copy of parentSpinner remade on each fetch result; row image names are read from this copy,
     * and iconEntry holds the last entry looked up in it.
     */
    public JSONObject iconTypes;
    public JSONObject iconEntry;
    public FloatingActionButton scrollDown;
    public FloatingActionButton scrollUp;
    protected String colour;
    protected String icontype;
    protected String metric;
    protected String keywords;
    /**
     * ImageName and spinnerName are scratch as well, reset to the Default icon type for every
     * entry before its lookup.
     */
    public String ImageName;
    public String spinnerName;
    /**
     * Static, so the last choice made in AlertDialogView outlives this activity instance.
     */
    public static String geofenceType;
    /**
     * Unfiltered rows from the latest successful parse, null before one. filter always reads this
     * full list, so each keystroke filters from scratch instead of narrowing the previous result.
     */
    public List<LandmarkInfo> result1;
    public JSONArray ja;
    private ImageView iv_back;
    /**
     * Replaced by a new adapter on every fetch result; the search filter calls animateTo on
     * whichever adapter is current.
     */
    public LandmarkAdapter la;

    /**
     * iconNames, Subnames and strImages are parallel arrays: index i in each describes one icon type.
     * They must keep the same length and order. onCreate walks iconNames.length and indexes the other
     * two with it, so a missing entry throws and a shifted one pairs the wrong name or image.
     */
    public static String[] iconNames = {    "Default",         "Administrative Boundry",    "Airport",     "Airport Runway",   "Alligator",        "Amphitheater",    "Apartment Building",     "Art Gallery",
            "ATM",                     "Bank",                      "Barbecue",    "Barber",          "Beach",           "Bowling",        "Bus Station",         "Cafe",
            "Car Rental",              "Car Wash",                  "Chiropractor","Church",          "Coffee",          "Company",        "Department Store",    "Filling Station",
            "Fitness Center",          "Ghost Town",                "Harbor",      "Hospital",        "House",           "Lake",           "Landmark",            "Library",
            "Mall",                    "Market",                    "Medical Store","Monument",       "Movie Theater",   "Park & Ride",    "Pizzaria",            "Postal Code",
            "Prison",                  "Rail",                      "Restaurant",  "Road",            "School",          "SuperMarket",    "Taxi",                "Telephone",
            "University",              "Warehouse",                 "Water",       "Work Office",
            "Bakery",                  "Butcher",                   "Convenience Store", "Day Care",  "Dentist",         "Fast Food",      "Food Truck",          "Grocery",
            "Kiosk",                   "High School",               "Jazz Club",   "Jewelery Store",  "Kayak",           "Art Museum",     "Science Museum",      "Outlet",
            "Planetarium",             "Sandwich Shop",             "Stadium",     "Spa",             "Tea House",       "Tennis Club",    "Workshop",            "Zoo",



    };
        public static String[] Subnames = {               "de",    "adminbound",        "airport",      "airportrun",   "alligator",    "amphi",    "aprtbldg",                      "artgal",
            "atm",                  "bank",                 "barbecue",    "barber",     "beach",        "bowling",   "busst",                     "cafe",
            "carrental",            "carwash",              "chiro",       "church",     "coffee",       "company",   "deptstore",                    "fillst",
            "fitness",              "ghosttwn",             "harbor",      "hosp",       "house",        "lake",      "landmark",                      "library",
            "mall",                 "market",               "medic",       "monument",   "movieth",      "parkride",  "pizzaria",           "zip",
            "prison",               "rail",                 "rest",        "rd",         "school",       "supermark", "taxi",                     "tele",
            "university",           "wareh",                "water",       "workoff",
            "bakery",           "butcher",	            "convenience",	"daycare",               "dentist",		"fastfood",	         "foodtruck",	        "grocery",
            "kiosk",	        "highschool",	        "jazzclub",	    "jewelry",               "kayak",		"artmuseum", 		 "sciencemuseum",		"outlet",
            "planetarium",	    "sandwich",	 	        "stadium",		"spa",	                 "teahouse",	 "tennis",	         "workshop",	        "zoo",



    };
        /**
         * Image file name for the icon type at the same index in iconNames and Subnames.
         */
        public static String[] strImages = {
            "dafault1.png",			"administrativeboundary.png",	"airport.png",		"airport_runway.png",
            "alligator.png",        "amphitheater.png",             "apartment.png",	"artgallery.png",
            "atm.png",  			"bank.png", 	                "barbecue.png",		"barber.png",
            "beach.png",			"bowling.png",                  "busstop.png",		"cafetaria.png",
            "carrental.png",		"carwash.png",	                "chiropractor.png",	"church.png",
            "coffee.png",			"company.png", 	                "departmentstore.png",		"fillingstation.png",
            "fitness.png",			"ghosttown.png",                "harbor.png",		"hospital_building.png",
            "house.png",			"lake.png",	                    "landmark.png",		"library.png",
            "mall.png",				"market.png",                   "medicalstore.png",	"monument.png",
            "theater.png",			"parkandride.png",	            "pizzaria.png",		"postal.png",
            "prison.png",			"train.png",                    "restaurant.png",	"road.png",
            "school.png",			"supermarket.png",	            "taxi.png",			"telephone.png",
            "university.png",		"warehouse.png",                "water.png",		"workoffice.png",
            "bread.png",			"butcher.png",	             	"conveniencestore.png",	"daycare.png",
            "dentist.png",		    "fastfood.png",                 "foodtruck.png", 		"grocery.png",
            "kiosk.png",		    "highschool.png",  	        	"jazzclub.png",	        "jewelry.png",
            "kayak.png", 		    "museum_art.png",             	"museum_science.png",	"outlet.png",
            "planetarium.png", 	 	"sandwich.png",                 "stadium.png", 		    "spa.png",
            "teahouse.png", 		"tennis.png",      	        	"workshop.png",	        "zoo.png",


    };

    /**
     * Maps each Subnames code to {"name": iconNames[i], "img": strImages[i]}. It is rebuilt on every
     * onCreate.
     */
    public static JSONObject parentSpinner;


    /**
     * Set true in onCreate and false on sign-out.
     */
    public Boolean loggedin = true;
    public Dialog muid;
    public MainActivity parentActivity;
    public static MainActivity iActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geofencelist);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_plus = (ImageView) findViewById(R.id.iv_plus);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(LandmarkList.this, "Landmark List", Toast.LENGTH_SHORT).show();
            }
        });
        landmarkListActivity = this;
        // Taken from MainActivity's static field; it is handed to Login on sign-out.
        parentActivity = MainActivity.iActivity;
        landmarkListActivity.loggedin = true;
        dbService = MainActivity.dbService;
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        starterIntent = getIntent();
        // Rebuilt from scratch each time, keyed by code, e.g. "bank" maps to
        // {"name":"Bank","img":"bank.png"}.
        parentSpinner = new JSONObject();
        try {
            for (int i = 0; i < iconNames.length; i++) {

                JSONObject values = new JSONObject();
                values.put("name", iconNames[i]);
                values.put("img", strImages[i]);

                parentSpinner.put(Subnames[i], values);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        recList = (RecyclerView) findViewById(R.id.cardList);

        // Tells RecyclerView that content changes do not alter the view's own size, so it can skip
        // a full relayout on updates.
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        // Shows the button for the direction the user is scrolling: up (dy < 0) shows scrollUp,
        // down shows scrollDown, and a zero dy leaves both as they are.
        recList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if(dy < 0 )
                {
                    scrollUp.setVisibility(View.VISIBLE);
                    scrollDown.setVisibility(View.GONE);
                }
                if(dy > 0)
                {
                    scrollUp.setVisibility(View.GONE);
                    scrollDown.setVisibility(View.VISIBLE);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        CreateGeofence = (FloatingActionButton) findViewById(R.id.imageButton);

        // Starts SetLandmark through the clicked view's context, with no extras.
        CreateGeofence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), SetLandmark.class);
                v.getContext().startActivity(intent);
            }
        });

        scrollDown = (FloatingActionButton) findViewById(R.id.down);
        scrollUp = (FloatingActionButton) findViewById(R.id.up);
        // The list starts at the top, so only the jump-down button is visible at first.
        scrollUp.setVisibility(View.GONE);

        scrollDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // result1 is assigned only when a fetch has completed; until then there is
                // nothing to jump to.
                if (result1 == null) return;

                scrollUp.setVisibility(View.VISIBLE);
                scrollDown.setVisibility(View.GONE);

                // The last index is result1.size() - 1.
                recList.scrollToPosition(result1.size() - 1);
            }
        });


        scrollUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recList.scrollToPosition(0);
                scrollUp.setVisibility(View.GONE);
                scrollDown.setVisibility(View.VISIBLE);
            }
        });

        // The fetch runs asynchronously; until its onPostExecute finishes, the list is empty and
        // result1 is null.
        getLandmarks();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.landmark_menu_with_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // This activity is the query listener, so every change to the search text reaches
        // onQueryTextChange.
        SearchView search = (SearchView) MenuItemCompat.getActionView(searchItem);
        search.setOnQueryTextListener(this);

        // Closing the search refetches from the server, which replaces result1 and the adapter and
        // so drops any filter.
        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                getLandmarks();
                // Returning false keeps the SearchView's default close behaviour of clearing and
                // dismissing the field.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Nothing to filter until the first fetch has filled result1 and la.
        if (result1 == null) return true;
        // Filters locally and shows the result at once. An empty query matches every row and also
        // starts a server fetch, whose result later replaces the adapter.
        List<LandmarkInfo> filteredModelList = filter(result1, newText);
        la.animateTo(filteredModelList);
        // Jump to the top so the first matches are in view.
        recList.scrollToPosition(0);

        if(newText.equals("")){
            getLandmarks();
        }

        return true;
    }

    /**
     * Case-insensitive substring match on shortName only, e.g. "PAR" keeps "City Park" and
     * "Parking" but not a row whose description alone contains it. Input order is kept and the
     * input list is not changed.
     */
    private List<LandmarkInfo> filter(List<LandmarkInfo> models, String query) {
        query = query.toLowerCase();

        final List<LandmarkInfo> filteredModelList = new ArrayList<>();
        for (LandmarkInfo model : models) {
            final String name = model.shortName.toLowerCase();
            if (name.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.Rating: {
                // Tries a store app first through the market: scheme; these flags open it as a
                // separate task kept out of history, so Back returns here.
                Uri uri = Uri.parse("market://details?id=" + this.getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // When no app handles market:, the same listing is opened as a web page
                    // through ACTION_VIEW.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName())));
                }
                return true;
            }
            case R.id.action_settings: {
                startActivity(new Intent(this, Settings.class));
                return true;
            }

            case R.id.exit: {
                // Only this activity is finished.
                landmarkListActivity.finish();
                return true;
            }
            case R.id.sign_out: {
                // loggedin is cleared first; a Login built with parentActivity and 6 runs on a new
                // thread only while the service binder is alive, and navigation back to
                // MainActivity happens either way.
                landmarkListActivity.loggedin = false;
                if (dbService.isBinderAlive()) {
                    loginScheduler = new Login(parentActivity, 6);
                    new Thread(loginScheduler).start();
                }
                landmarkListActivity.invalidateOptionsMenu();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP finishes whatever sits above an existing MainActivity in the task,
                // including this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            }
            // The dialog is prefilled with the current V5GlobalVariables.APP_UUID. Saving is
            // handed to MainActivity's saveUUID().
            case R.id.uuid: {
                // Custom Dialog
                muid = new Dialog(this);

                muid.setTitle(R.string.changeID);
                muid.setContentView(R.layout.changeid);

                Button saveButton = (Button) muid.findViewById(R.id.saveButton);
                Button cancelButton = (Button) muid.findViewById(R.id.cancelButton);
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog itself is passed to saveUUID; this handler does not dismiss
                        // it.
                        MainActivity.iActivity.saveUUID(muid);
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel closes the dialog without saving.
                        muid.cancel();
                    }
                });
                EditText etuid = (EditText) muid.findViewById(R.id.uuidfield);
                etuid.setText(V5GlobalVariables.APP_UUID);
                muid.show();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts StaggeredGridMainActivity with CLEAR_TOP, removing the activities stacked
        // above it when it is already in the task, instead of just closing this screen.
        Intent starterIntent = new Intent(this, StaggeredGridMainActivity.class);
        starterIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(starterIntent);
    }

    /**
     * Single-choice dialog between Polygon and Circle. Tapping a row stores its label in
     * geofenceType at once, before Yes or No; both buttons only show a toast and close the dialog,
     * so No does not undo the choice.
     */
    private void AlertDialogView() {
        final CharSequence[] items = {"Polygon", "Circle"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert Dialog with ListView and Radio button");
        // -1 means no row is preselected.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                Toast.makeText(getApplicationContext(),
                        items[item], Toast.LENGTH_SHORT).show();
                geofenceType = items[item].toString();
            }

        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                Toast.makeText(LandmarkList.this, "Success", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                Toast.makeText(LandmarkList.this, "Fail", Toast.LENGTH_SHORT).show();
            }
        });
        builder.create().show();
    }


    /**
     * Each call starts a new task; every one that finishes with a response replaces result1 and
     * the adapter.
     */
    public void getLandmarks() {
        new getLandmarksAsync().execute("");

    }

    private class getLandmarksAsync extends AsyncTask<String, String, String> {
        /**
         * Holds the body of the successful post.
         */
        String response = "";

        public getLandmarksAsync() {
        }

        @Override
        protected String doInBackground(String... params) {

            BasicResponseHandler responseHandler = new BasicResponseHandler();

            // Retries until a request succeeds or V5GlobalVariables.EXIT_APP is set; the latter
            // returns null, which onPostExecute ignores. BasicResponseHandler throws a
            // ClientProtocolException subtype for a status of 300 or more, so such replies are
            // logged and retried like network errors.
            while (!V5GlobalVariables.EXIT_APP) {
                try {
                    AndroidHttpClient httpclient =  AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    // The POST carries no body; the query string selects what the server returns.
                    HttpPost httppost = new HttpPost(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=getPOIList");
                    try {
                        // The first client is closed unused and the request runs on a fresh
                        // client, closed after each attempt. Every attempt shares
                        // FNSApplication.httpContext.
                        httpclient.close();
                        httpclient =  AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                        response = httpclient.execute(httppost, responseHandler, FNSApplication.httpContext);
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

                    //wait for refresh time.
                    Integer sleeptime = 0;
                    // networkRefreshTime is in seconds: "30" gives 30000 ms. A null value or a
                    // result of 0 or less falls back to 10000 ms.
                    if (V5GlobalVariables.Settings.networkRefreshTime != null)
                        sleeptime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                    if (sleeptime <= 0)
                        sleeptime = 10000;
                    Thread.sleep(sleeptime);

                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged; the loop goes on to the next attempt.
                    System.out.println("Interrupted Exception " + e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // null comes only from the loop ending on EXIT_APP.
            if (response == null) return;

            // iconTypes becomes a copy of parentSpinner, made by serializing and reparsing it. The icon
            // lookups below read this copy. If parsing fails, iconTypes keeps its previous value.
            try{
                JSONTokener jt = new JSONTokener(parentSpinner.toString());
                iconTypes = (JSONObject) jt.nextValue();
            } catch (Exception e) {
            }
            // A body of exactly "error" shows the not-available toast and leaves the current list
            // and adapter as they are.
            if(!(response.equals("error"))) {

                try {

                    // If the body is not a JSON array this throws before result1 is replaced, so
                    // the catch keeps the previous list, null before any successful parse, and
                    // that is what the new adapter receives.
                    ja = new JSONArray(response);
                    result1 = new ArrayList<>();
                    // Each entry needs every key read below, since getString throws on a missing
                    // one. The outer catch swallows that, so entries before it stay in result1 and
                    // the rest are dropped.
                    for (int i = 0; i < ja.length(); i++) {
                        latitude = ja.getJSONObject(i).getString("latitude");
                        longitude = ja.getJSONObject(i).getString("longitude");
                        radius = ja.getJSONObject(i).getString("radius");
                        colour = ja.getJSONObject(i).getString("color");
                        description = ja.getJSONObject(i).getString("description");
                        landmark_id = ja.getJSONObject(i).getString("id");
                        icontype = ja.getJSONObject(i).getString("icontype");
                        // An icontype not found in Subnames shows as Default, the first icon type,
                        // not as the previous entry's icon.
                        spinnerName = iconNames[0];
                        ImageName = strImages[0];
                        // Maps the code to its display name, e.g. "bank" matches index 9 and gives
                        // "Bank".
                        for (int k = 0; k < Subnames.length; k++) {
                            if (icontype.equals(Subnames[k])) {
                                spinnerName = iconNames[k];
                            }
                        }
                        try {

                            // Looks up the same code in the iconTypes copy for the image, e.g.
                            // "bank" gives "bank.png". A JSONException here is caught per entry,
                            // so the row keeps the Default image instead of being dropped.
                            for (int n = 0; n < Subnames.length; n++) {
                                if (icontype.equals(Subnames[n])) {
                                    iconEntry = iconTypes.getJSONObject(Subnames[n]);
                                    ImageName = (String) iconEntry.get("img");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        metric = ja.getJSONObject(i).getString("metric");
                        keywords = ja.getJSONObject(i).getString("keywords");
                        //get shortName of geofence
                        shortName = ja.getJSONObject(i).getString("shortName");

                        // Copies the scratch values into a fresh row so later entries cannot
                        // overwrite it.
                        LandmarkInfo ci = new LandmarkInfo();

                        ci.latitude = latitude;
                        ci.longitude = longitude;
                        ci.radius = radius;
                        ci.colour = colour;
                        ci.description = description;
                        ci.landmark_id = landmark_id;
                        ci.icontype = icontype;
                        ci.metric = metric;
                        ci.keywords = keywords;
                        ci.ImageName = ImageName;
                        ci.spinnerName = spinnerName;

                        if(!(shortName.equals(null))){
                            ci.shortName = shortName;
                        }

                        result1.add(ci);

                    }

                } catch (Exception e) {
                    // ignore malformed landmark data
                }

                // A new adapter is built for every response other than "error", even after a parse
                // failure, and it shows the whole list again even if a search filter was active.
                la = new LandmarkAdapter(LandmarkList.this, result1);
                recList.setAdapter(la);

            }else{
                    //No geofences are available.
                    Toast.makeText(getApplicationContext(), "Landmarks are not available.", Toast.LENGTH_LONG).show();

            }
        }
    }


    @Override
    public void onDialogPositiveClick(DialogFragment dialog, NamedGeofence namedGeofence) {

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialogFragment) {

    }
}

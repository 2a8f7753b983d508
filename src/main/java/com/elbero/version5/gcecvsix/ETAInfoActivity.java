/*
 * Shows an ETA summary as a four-row list built from the first map of the ETAInfo intent extra:
 * current position, destination, ETA time and ETA distance. onCreate binds to the database service
 * through Login.dbintent and mConnection, which stores the binder in the static dbService and a
 * Messenger in Login.mServiceMessenger; onDestroy unbinds it. The toolbar menu opens settings,
 * finishes the screen, opens the store rating page, edits the app ID in a dialog and signs out.
 * The loggedin flag, which sign-out clears, decides in onPrepareOptionsMenu whether the menu is
 * inflated or cleared.
 */
package com.elbero.version5.gcecvsix;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class ETAInfoActivity extends AppCompatActivity {
    /**
     * Tag used only by the item-click log in onResume.
     */
    private static String LOG_TAG = "RecyclerViewActivity";
    /**
     * Static, so it is shared by every instance. onCreate first copies MainActivity.dbService into
     * it, and mConnection later replaces it with the binder it receives; sign-out checks
     * isBinderAlive on it before starting the logout thread.
     */
    public static IBinder dbService;
    public static IBinder locatorService;
    public static Messenger mainMessenger;
    /**
     * Null when the intent carries no ETAInfo extra. Otherwise getDataSet reads only index 0, by
     * the keys current, destination, ETAtime and ETAdistance.
     */
    public ArrayList<HashMap<String,String>> ETAInfo;
    public TextView  headerText;
    /**
     * Reference to this same instance, used by the menu code and anonymous listeners.
     */
    public ETAInfoActivity etainfoActivity;
    public Login loginScheduler;
    public MainActivity parentActivity;
    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    public Context context;
    public Dialog muid;
    /**
     * Starts true. Sign-out sets it false, and the next onPrepareOptionsMenu then empties the
     * menu.
     */
    public Boolean loggedin = true;
    public ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,	IBinder service) {

            // Login code sends its messages to the database service through this Messenger.
            Login.mServiceMessenger = new Messenger(service);
            dbService = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the messenger is cleared; dbService keeps the last binder, so sign-out relies
            // on isBinderAlive to see that it is dead.
            Login.mServiceMessenger = null;
        }
    };
    protected void onDestroy()
    {
        // Unbinds the connection opened in onCreate. If that bind never registered, unbindService
        // throws IllegalArgumentException, which is a RuntimeException and so is caught below.
        super.onDestroy();
        //To unbind Database service from activity
        try
        {
            // Any RuntimeException from unbinding is logged and swallowed.
            unbindService(mConnection);
        }
        catch (RuntimeException e)
        {
            Log.e("Error",e.getMessage());
        }


    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginfo);
        this.etainfoActivity = this;
        // Relies on MainActivity having already published its instance; the value is handed to
        // Login on sign-out.
        this.parentActivity = MainActivity.iActivity;
        etainfoActivity.loggedin = true;
        // Gives sign-out a binder to test before the bind below has called back.
        dbService = MainActivity.dbService;
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // Unchecked cast of the serialized extra; null if the extra is absent.
        ETAInfo = (ArrayList<HashMap<String,String>>) getIntent().getSerializableExtra("ETAInfo");
        // Must be looked up before getDataSet runs, because getDataSet writes the header text.
        headerText = (TextView) findViewById(R.id.headerText);
        try
        {
            bindService(Login.dbintent,mConnection,Context.BIND_AUTO_CREATE);
        }
        catch (RuntimeException e)
        {
            Log.e("Error",e.getMessage());
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);

        // The list holds at most four rows that are never changed, so the RecyclerView's own size
        // need not be recalculated.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The rows are built once here; nothing later refreshes the adapter.
        mAdapter = new LogInfoRecyclerViewAdapter(getDataSet());
        mRecyclerView.setAdapter(mAdapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);
        FNSV5Log.i(FNSV5Log.Tags.INFO, "FNS MainActivity started");
        V5GlobalVariables.EXIT_APP = false;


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
        switch (id){
            case R.id.action_settings:
                Intent settingsIntent = new Intent(ETAInfoActivity.this, Settings.class);
                ETAInfoActivity.this.startActivity(settingsIntent);
                return true;
            case R.id.exit:
                // Finishes only this screen, not the whole task.
                etainfoActivity.finish();
                return true;
            case R.id.Rating:
                // Tries the store app's URI scheme first; the catch below falls back to a web page
                // when no app handles that scheme.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                System.out.println("URI " + uri);

                Intent ratingintent = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen off the back stack; MULTIPLE_TASK with
                // NEW_DOCUMENT opens it as a separate task.
                ratingintent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                try {
                    startActivity(ratingintent);

                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
                return true;
            case R.id.uuid:
                // A new dialog is built on each selection, and the field is overwritten so the
                // save and cancel listeners reach the current one.
                muid = new Dialog(ETAInfoActivity.this);
                muid.setTitle(R.string.changeID);
                muid.setContentView(R.layout.changeid);

                Button saveButton = (Button) muid.findViewById(R.id.saveButton);
                Button cancelButton = (Button) muid.findViewById(R.id.cancelButton);

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving is handed to MainActivity, which closes the dialog once the ID is stored.
                        MainActivity.iActivity.saveUUID(muid);

                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        muid.cancel();

                    }
                });
                EditText uuidfield = (EditText) muid.findViewById(R.id.uuidfield);
                // Pre-fills the field with the ID the app currently uses.
                uuidfield.setText(V5GlobalVariables.APP_UUID);
                muid.show();
                return true;

            case R.id.sign_out:
                // Sign-out order: clear the flag first, so that invalidateOptionsMenu below makes
                // onPrepareOptionsMenu empty the menu. Then start a Login run on its own thread
                // only if the database binder is alive, and finally return to MainActivity.
                etainfoActivity.loggedin = false;
                if (dbService.isBinderAlive())
                {
                    loginScheduler = new Login(etainfoActivity.parentActivity,6);
                    Thread loginThread = new Thread(loginScheduler);
                    loginThread.start();
                }
                etainfoActivity.invalidateOptionsMenu();
                Intent mainIntent = new Intent(getApplicationContext(),MainActivity.class);
                // CLEAR_TOP finishes every activity above an existing MainActivity in the task,
                // this screen included.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                return true;
        }



        // Ids not handled above, such as home, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the menu shown only while logged in. For example, after sign-out the menu still has
     * items and loggedin is false, so it is cleared; if loggedin is true again while the menu is
     * empty, it is inflated again.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.size() == 0 && etainfoActivity.loggedin)
        {
            getMenuInflater().inflate(R.menu.main_menu, menu);
        }
        if (menu.size() > 0 && !etainfoActivity.loggedin)
        {
            menu.clear();
        }
        return true;
    }


    @Override
    protected void onResume(){
        super.onResume();
        // With no ETA data, the list from getDataSet is empty, so the user gets a hint instead of
        // a click listener.
        if(ETAInfo ==null){
            Toast.makeText(getApplicationContext(),"Please set a marker on map for ETA Destination Point",Toast.LENGTH_LONG).show();
        }else {
            ((LogInfoRecyclerViewAdapter) mAdapter).setOnItemClickListener(new LogInfoRecyclerViewAdapter.MyClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    Log.i(LOG_TAG, " Clicked on Item " + position);
                }
            });
        }
    }

    /**
     * Builds the rows in a fixed order, with labels Current, Destination, ETA Time and ETA
     * Distance. For example, a map holding ETAtime "12 min" yields a row with value "12 min" and
     * label "ETA Time" at index 2. A missing key gives that row a null value, and an empty ETAInfo
     * list makes get(0) throw.
     */
    private ArrayList<LogInfoObject> getDataSet() {
        LogInfoObject obj;
        ArrayList results = new ArrayList<LogInfoObject>();
        // Set before the null check so the header appears even when the list is empty.
        headerText.setText("ETA ");
        // Without ETA data the list stays empty; onResume tells the user to set a destination
        if (ETAInfo == null)
            return results;
        obj = new LogInfoObject((ETAInfo.get(0).get("current")),"Current");
        results.add(0, obj);
        obj = new LogInfoObject(ETAInfo.get(0).get("destination"),"Destination");
        results.add(1, obj);
        obj = new LogInfoObject(ETAInfo.get(0).get("ETAtime"),"ETA Time");
        results.add(2, obj);
        obj = new LogInfoObject(ETAInfo.get(0).get("ETAdistance"),"ETA Distance");
        results.add(3, obj);

        return results;
    }
}

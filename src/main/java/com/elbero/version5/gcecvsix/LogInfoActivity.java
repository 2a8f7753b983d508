/*
 * Shows the current log values as a list of name/value rows and carries the shared main menu:
 * settings, exit, sign out, rating and ID change. onCreate reads the application's log map and
 * turns each raw hex entry into a readable label and value through parseLogInfoNames. It then
 * hands those rows to LogInfoRecyclerViewAdapter. It also binds the database service, writes that
 * service's Messenger into Login's static field, and unbinds in onDestroy. The loggedin flag links
 * sign-out to onPrepareOptionsMenu, which empties the menu once the flag is false.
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
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LogInfoActivity extends AppCompatActivity {
    private static String LOG_TAG = "RecyclerViewActivity";
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Toolbar mToolbar;
    /**
     * Read by onPrepareOptionsMenu; onCreate sets it true and sign-out sets it false, after which
     * the menu is invalidated and emptied.
     */
    public Boolean loggedin = true;
    public Dialog muid;
    public Context context;
    public String[] JstrStrings = new String[100];
    /**
     * Static, so every instance shares it; onCreate first copies MainActivity's binder, and
     * onServiceConnected later replaces it with the newly bound one. The sign-out path reads it to
     * check that the service process is still alive.
     */
    public static IBinder dbService;
    public static IBinder locatorService;
    public static Messenger mainMessenger;
    public Login loginScheduler;
    public MainActivity parentActivity;
    public LogInfoActivity loginfoActivity;

    /**
     * The Messenger made here is stored in Login's static field, so Login can message the service
     * once the bind completes. On disconnect only the Messenger is cleared, and dbService keeps
     * the old binder.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Login.mServiceMessenger = new Messenger(service);
            dbService = service;

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Login.mServiceMessenger = null;
        }
    };

    @Override
    protected void onDestroy() {

        super.onDestroy();
        try {
            // unbindService throws IllegalArgumentException when the connection was never
            // registered, for example if bindService failed in onCreate; catching RuntimeException
            // lets teardown carry on.
            unbindService(mConnection);
        } catch (RuntimeException e) {
            Log.e("Error", e.getMessage());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginfo);

        // The menu handlers act through loginfoActivity, so it must point at this instance before
        // any menu callback runs.
        loginfoActivity=this;
        parentActivity = MainActivity.iActivity;
        loginfoActivity.loggedin = true;
        LogInfoActivity.dbService = MainActivity.dbService;

        try {
            // BIND_AUTO_CREATE starts the service if it is not running. The connection arrives
            // later and asynchronously, so Login.mServiceMessenger keeps its old value until
            // onServiceConnected fires.
            bindService(Login.dbintent, mConnection, Context.BIND_AUTO_CREATE);

        } catch (RuntimeException e) {
            Log.e("Error", e.getMessage());
        }

        final ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        // Lets RecyclerView skip re-measuring itself when items change; the row list is built once
        // below by getDataSet.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // getDataSet runs only here, so the rows reflect the log map as it stood when the activity
        // was created.
        mAdapter = new LogInfoRecyclerViewAdapter(getDataSet());
        mRecyclerView.setAdapter(mAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(dividerItemDecoration);


        FNSV5Log.i(FNSV5Log.Tags.INFO, "FNS MainActivity started");
        V5GlobalVariables.EXIT_APP = false;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Handles the shared menu's items; any id not matched here goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings: {
                // User chose the "Settings" item, show the app settings UI...
                Intent intent = new Intent(this, Settings.class);
                startActivity(intent);
                return true;
            }

            case R.id.exit: {
                loginfoActivity.finish();
                return true;
            }
            case R.id.sign_out: {
                // The flag must be cleared before invalidateOptionsMenu, because the invalidation
                // re-runs onPrepareOptionsMenu, which empties the menu only when loggedin is
                // false.
                loginfoActivity.loggedin = false;
                // The Login task starts only when the bound binder's process is alive, but the
                // return to MainActivity happens either way. Login runs on a new thread, so this
                // handler returns at once.
                if (dbService.isBinderAlive()) {
                    loginScheduler = new Login(parentActivity, 6);
                    new Thread(loginScheduler).start();
                }
                loginfoActivity.invalidateOptionsMenu();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task is brought forward by
                // finishing the activities above it, this one included.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            }
            case R.id.Rating: {
                Uri uri = Uri.parse("market://details?id="+this.getApplicationContext().getPackageName());
                System.out.println("URI " + uri);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in a task of its own.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName())));
                }
                return true;
            }

            // A new dialog is built on each selection, and muid always holds the dialog opened
            // most recently, which is the one the save and cancel listeners act on.
            case R.id.uuid: {
                muid = new Dialog(this);
                muid.setTitle(R.string.changeID);
                muid.setContentView(R.layout.changeid);
                Button saveChange = (Button) muid.findViewById(R.id.saveButton);
                Button cancelChange = (Button) muid.findViewById(R.id.cancelButton);
                saveChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The whole dialog is passed to MainActivity's instance, so that code
                        // reads the edited text from the dialog itself.
                        MainActivity.iActivity.saveUUID(muid);
                    }
                });

                cancelChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        muid.cancel();
                    }
                });
                EditText uuidfield = (EditText) muid.findViewById(R.id.uuidfield);
                // Prefills the field with the current global ID so the user edits it rather than
                // retyping it.
                uuidfield.setText(V5GlobalVariables.APP_UUID);
                muid.show();
                return true;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Inflates only into an empty menu, so repeated calls add no duplicate items, and clears a
        // non-empty menu once signed out. Returning true keeps the menu shown even when it ends up
        // empty.
        if (menu.size() == 0 && loginfoActivity.loggedin) {
            getMenuInflater().inflate(R.menu.main_menu, menu);
        } else if (menu.size() > 0 && !loginfoActivity.loggedin) {
            menu.clear();
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        ((LogInfoRecyclerViewAdapter) mAdapter).setOnItemClickListener(new LogInfoRecyclerViewAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Log.i(LOG_TAG, " Clicked on Item " + position);
            }

        });
    }

    /**
     * Maps one raw log key and its hex string to a one-entry map from display name to display
     * value. Each numeric case parses the string in base 16, so "1A" becomes 26. A string that is
     * not valid hex makes parseInt throw NumberFormatException, and nothing here catches it. Keys
     * not listed get the empty name, which getDataSet skips.
     */
    private Map<String, String> parseLogInfoNames(String logInfoName, String mHexValue) {
        String parsedValue = "";
        String parsedName = "";
        Map<String, String> mapLogInfo = new HashMap<String, String>() ;

        switch (logInfoName) {
            case "sats":
                parsedValue = String.valueOf(Integer.parseInt(mHexValue, 16));
                parsedName = "No. of Satellites Visible";
                break;
            case "gpspow":
                int mval = Integer.parseInt(mHexValue, 16);
                // Only 0 and 1 have labels; any other number stores a null value under the GPS
                // Power name.
                if (mval == 0)
                    parsedValue = "Connected";
                else if (mval == 1)
                    parsedValue = "Short Circuit";
                else
                    parsedValue = null;
                parsedName = "GPS Power";
                break;
            case "epv":
                // Integer division runs before "V" is appended, so the result is whole volts:
                // "2EE0" is 12000 and shows 12V, and "3070" (12400) also shows 12V.
                parsedValue = String.valueOf(Integer.parseInt(mHexValue, 16) / 1000 + "V");
                parsedName = "External Power Voltage";
                break;
            case "altitude":
                parsedValue = String.valueOf(Integer.parseInt(mHexValue, 16));
                parsedName = "Altitude";
                break;
            case "gopcode":
                parsedValue = String.valueOf(Integer.parseInt(mHexValue, 16));
                parsedName = "Gopcode";
                break;
            case "move":
                int mmval = Integer.parseInt(mHexValue, 16);
                // Only 1 counts as moving; 0 and every other value show Not moving.
                if (mmval == 1)
                    parsedValue = "Moving";
                else
                    parsedValue = "Not moving";
                parsedName = "Moving Status";
                break;
            case "pdop":
                // The value is in tenths: "1F" = 31 shows 3.1.
                parsedValue = String.valueOf(Integer.parseInt(mHexValue, 16) / 10.0);
                parsedName = "GPS PDOP";
                break;
            case "gsmlevel":
                parsedValue = String.valueOf(Integer.parseInt(mHexValue, 16));
                parsedName = "GSM Signal Level";
                break;
            case "hdop":
                // Dividing by 10.0 gives a double with one decimal place, as for pdop: "0A" (10)
                // shows 1.0.
                parsedValue = String.valueOf(Integer.parseInt(mHexValue, 16) / 10.0);
                parsedName = "GPS HDOP";
                break;
            case "ibutton":
                parsedValue = String.valueOf(Integer.parseInt(mHexValue, 16));
                parsedName = "iButton ID";
                break;
            case "di1":
                int mdi1 = Integer.parseInt(mHexValue, 16);
                // The digital inputs and outputs all follow one rule: exactly 1 is On, and every
                // other value, 0 included, is Off.
                if (mdi1 == 1)
                    parsedValue = "On";
                else
                    parsedValue = "Off";
                parsedName = "Digital Input Status 1";
                break;
            case "di2":
                int mdi2 = Integer.parseInt(mHexValue, 16);
                if (mdi2 == 1)
                    parsedValue = "On";
                else
                    parsedValue = "Off";
                parsedName = "Digital Input Status 2";
                break;
            case "di3":
                int mdi3 = Integer.parseInt(mHexValue, 16);
                if (mdi3 == 1)
                    parsedValue = "On";
                else
                    parsedValue = "Off";
                parsedName = "Digital Input Status 3";
                break;
            case "do1":
                int mdo1 = Integer.parseInt(mHexValue, 16);
                if (mdo1 == 1)
                    parsedValue = "On";
                else
                    parsedValue = "Off";
                parsedName = "Digital Output Status 1";
                break;
            case "do2":
                int mdo2 = Integer.parseInt(mHexValue, 16);
                if (mdo2 == 1)
                    parsedValue = "On";
                else
                    parsedValue = "Off";
                parsedName = "Digital Output Status 2";
                break;
            case "do3":
                int mdo3 = Integer.parseInt(mHexValue, 16);
                if (mdo3 == 1)
                    parsedValue = "On";
                else
                    parsedValue = "Off";
                parsedName = "Digital Output Status 3";
                break;
            case "ai1":
                // Whole volts are truncated as for epv, but with a space before the unit: "0DAC"
                // (3500) shows 3 V.
                parsedValue = String.valueOf(Integer.parseInt(mHexValue, 16) / 1000 + " V");
                parsedName = "Analog Input 1";
                break;
            case "ai2":
                parsedValue = String.valueOf(Integer.parseInt(mHexValue, 16) / 1000 + " V");
                parsedName = "Analog Input 2";
                break;
            case "ai3":
                parsedValue = String.valueOf(Integer.parseInt(mHexValue, 16) / 1000 + " V");
                parsedName = "Analog Input 3";
                break;
            case "ai4":
                parsedValue = String.valueOf(Integer.parseInt(mHexValue, 16) / 1000 + " V");
                parsedName = "Analog Input 4";
                break;
            default:
                // An empty name marks a key with no case above; its value stays the empty string,
                // and getDataSet drops the entry.
                parsedName = "";
                break;

        }
        // There is one put per call, so the returned map always holds exactly one entry.
        mapLogInfo.put(parsedName,parsedValue);
        return mapLogInfo;
    }

    /**
     * Builds the adapter's rows by passing each entry of the application's log map through
     * parseLogInfoNames. Rows appear in the iteration order of the map that getLogMap returns.
     * Because index always equals the list size, add(index, obj) appends.
     */
    private ArrayList<LogInfoObject> getDataSet() {
        ArrayList results = new ArrayList<LogInfoObject>();
        int index = 0;
        Map<String, String> logInfoMap = ((GlobalClass) this.getApplicationContext()).getLogMap();
        for (Map.Entry<String, String> entry : logInfoMap.entrySet()) {
            System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
            Map<String, String> mLogInfo = parseLogInfoNames(entry.getKey(), entry.getValue());
            for(Map.Entry<String, String> mentry : mLogInfo.entrySet()) {
                if (!mentry.getKey().equals("")) {
                    // The adapter shows getmText1 in its label view and getmText2 in its second
                    // view, so this argument order decides which text lands in which view.
                    LogInfoObject obj = new LogInfoObject(mentry.getValue(), mentry.getKey() );
                    results.add(index, obj);
                    index++;
                }
            }
        }
        return results;
    }
    }

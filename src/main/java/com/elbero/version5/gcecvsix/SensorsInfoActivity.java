/*
 * Shows sensor readings passed in the launching Intent. The "SensorsInfo" extra is a list of maps,
 * each from a category name to a list of name-to-value maps. getDataSet turns each "Digital
 * Inputs" entry into a RecyclerView row, and both it and the loop in onCreate set the fuel
 * progress bar from "Fuel Sensors" values. The options menu opens settings, opens the store page,
 * opens a dialog for changing the ID, or signs out. Sign-out clears loggedin, which makes
 * onPrepareOptionsMenu empty the menu; services and the parent activity come from MainActivity's
 * static fields, so MainActivity must have set them first.
 */
package com.elbero.version5.gcecvsix;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SensorsInfoActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate; the menu handlers reach the login flag and finish() through it.
     */
    public SensorsInfoActivity sensorsInfoActivity;
    private Toolbar mToolbar;
    private static String LOG_TAG = "RecyclerViewActivity";
    /**
     * Scratch fields shared by the loops in getDataSet and onCreate; each keeps the last category
     * and list visited, and the later loop overwrites what the earlier one left.
     */
    String key;
    ArrayList<HashMap<String, String>> value;
    public ProgressBar pbar1;
    public TextView headerText;
    public Context context;
    public static Messenger mainMessenger;
    public static IBinder locatorService;
    public static IBinder dbService;
    public MainActivity parentActivity;
    /**
     * Read by onPrepareOptionsMenu, where true keeps or rebuilds the menu and false empties it; in
     * this class only sign-out sets it to false.
     */
    public Boolean loggedin = true;
    public Dialog muid;
    public Login loginScheduler;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Null when the Intent has no "SensorsInfo" extra, in which case the for-each in getDataSet
     * throws NullPointerException during onCreate.
     */
    public ArrayList<HashMap<String,ArrayList>> SensorsInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sensorsinfo);

        sensorsInfoActivity = this;
        parentActivity =  MainActivity.iActivity;
        sensorsInfoActivity.loggedin = true;
        dbService = MainActivity.dbService;
        mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        pbar1 = (ProgressBar)findViewById(R.id.progressBar2);

        Intent intent = getIntent();
        // Only the outer ArrayList type is checked at runtime; element types are erased, so a
        // wrong element type shows up later in the loops as a ClassCastException.
        this.SensorsInfo = (ArrayList<HashMap<String,ArrayList>>)intent.getSerializableExtra("SensorsInfo");

        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // getDataSet runs here, before the loop below, so its changes to pbar1 are followed by the
        // loop's own pass over the same data.
        mAdapter = new LogInfoRecyclerViewAdapter(getDataSet());
        mRecyclerView.setAdapter(mAdapter);
        DividerItemDecoration dividerItemDecoration = new
                DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // display each input
        for (HashMap<String,ArrayList> Info : SensorsInfo) {
            // Walks the same data as getDataSet but adds no rows; only the Fuel Sensors branch
            // changes the screen, through pbar1.
            for(Map.Entry<String,ArrayList> a : Info.entrySet()){
                key = a.getKey();
                value = a.getValue();
                if (key.equals("Digital Inputs")){
                    for(HashMap<String,String> b : value){
                        for(Map.Entry<String, String> c: b.entrySet()){
                            String name = c.getKey();
                            String status = c.getValue();
                        }
                    }
                }

                else if (key.equals("Fuel Sensors")){
                    for(HashMap<String,String> b : value){
                        for(Map.Entry<String, String> c: b.entrySet()){
                            String name = c.getKey();
                            String percent = c.getValue();
                            // With several fuel entries each one overwrites the bar, so the last
                            // in map iteration order wins; a null hides the bar, but a later
                            // number still sets its progress. parseInt throws
                            // NumberFormatException on text such as "45.5".
                            if (percent == null){
                               pbar1.setVisibility(View.GONE);
                            }
                            else{
                                pbar1.setProgress(Integer.parseInt(percent));
                            }
                        }
                    }
                }

                else if (key.equals("Temperature Sensors")){
                    for(HashMap<String,String> b : value){
                        for(Map.Entry<String, String> c: b.entrySet()){
                            String name = c.getKey();
                            String temp = c.getValue();
                        }
                    }
                }
            }
        }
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

        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, Settings.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.exit) {
            // Finishes only this screen; activities below it in the back stack stay.
            sensorsInfoActivity.finish();
            return true;
        }
        if (id == R.id.Rating) {
            // Tries the store app's market scheme first; if no app handles it, the catch opens the
            // web store page for the same package instead.
            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            System.out.println("URI " + uri);
            Intent link = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen out of the history; NEW_DOCUMENT with
            // MULTIPLE_TASK opens it in a task of its own.
            link.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {

                startActivity(link);
            } catch (ActivityNotFoundException e) {

                startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
            }
            return true;
        }
        if (id == R.id.sign_out) {
            sensorsInfoActivity.loggedin = false;
            // The Login job, built with MainActivity.iActivity and the code 6, starts only while
            // the database service binder is alive, and it runs on a new thread so the UI thread
            // does not wait for it.
            if(dbService.isBinderAlive()){
                loginScheduler = new Login(parentActivity, 6);
                Thread loginThread = new Thread(loginScheduler);
                loginThread.start();
            }

            // Makes the system call onPrepareOptionsMenu, which now sees loggedin false and clears
            // the menu.
            sensorsInfoActivity.invalidateOptionsMenu();

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // If MainActivity is already in this task, CLEAR_TOP finishes the activities above it,
            // this one included, and brings it to the front.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            return true;
        }else if(id == R.id.uuid){

            // A new dialog is built on each selection, and muid holds the latest one for the
            // cancel handler. Save calls MainActivity.iActivity.saveUUID, which closes the dialog
            // once the ID is stored.
            muid = new Dialog(this);
            muid.setTitle(R.string.changeID);
            muid.setContentView(R.layout.changeid);
            Button saveButton = (Button)muid.findViewById(R.id.saveButton);
            Button cancelButton = (Button)muid.findViewById(R.id.cancelButton);

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.iActivity.saveUUID(muid);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    muid.cancel();
                }
            });

            EditText uuid = (EditText)muid.findViewById(R.id.uuidfield);
            // Prefills the field with the current V5GlobalVariables.APP_UUID.
            uuid.setText(V5GlobalVariables.APP_UUID);
            muid.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Both checks use menu.size(), so the menu is inflated only when empty while logged in and
        // cleared only when non-empty after sign-out; returning true lets the menu be shown even
        // when it is empty.
        if (menu.size() == 0 && sensorsInfoActivity.loggedin){

            getMenuInflater().inflate(R.menu.main_menu, menu);
        }

        if( menu.size() > 0 && !sensorsInfoActivity.loggedin){
            menu.clear();
        }

        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();

        ((LogInfoRecyclerViewAdapter) mAdapter).setOnItemClickListener(new LogInfoRecyclerViewAdapter
                .MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Only logs the row position under LOG_TAG; a new listener object is set on every
                // resume.
                Log.i(LOG_TAG, " Clicked on Item " + position);
            }
        });
    }
    /**
     * Builds one LogInfoObject per Digital Inputs entry, passing the value as status first and the
     * key as name second. For example, [{"Digital Inputs": [{"Door":"1"},{"Ignition":"0"}]}] gives
     * the rows ("1","Door") and ("1"→"0","Ignition") at index 0 and 1. Fuel values only update
     * pbar1, and temperature entries add no rows.
     */
    private ArrayList<LogInfoObject> getDataSet() {
        ArrayList<LogInfoObject> results = new ArrayList<LogInfoObject>();

        int i = 0;
        // display each input
        for (HashMap<String,ArrayList> Info : SensorsInfo) {
            for(Map.Entry<String,ArrayList> a : Info.entrySet()){
                key = a.getKey();
                value = a.getValue();
                if (key.equals("Digital Inputs")){
                    for(HashMap<String,String> b : value){
                        for(Map.Entry<String, String> c: b.entrySet()){
                            String name = c.getKey();
                            String status = c.getValue();
                            // i always equals results.size(), so add(i, …) appends at the end, the
                            // same as add.
                            results.add(i, new LogInfoObject(status,name));
                            i++;
                        }
                    }
                }

                else if (key.equals("Fuel Sensors")){
                    for(HashMap<String,String> b : value){
                        for(Map.Entry<String, String> c: b.entrySet()){
                            String name = c.getKey();
                            String percent = c.getValue();
                            // A null percentage is left to the loop in onCreate, which hides the bar.
                            if (percent != null)
                                pbar1.setProgress(Integer.parseInt(percent));
                        }
                    }
                }

                else if (key.equals("Temperature Sensors")){
                    for(HashMap<String,String> b : value){
                        for(Map.Entry<String, String> c: b.entrySet()){
                            String name = c.getKey();
                            String temp = c.getValue();
                        }
                    }
                }
            }
        }
        return results;
    }
}

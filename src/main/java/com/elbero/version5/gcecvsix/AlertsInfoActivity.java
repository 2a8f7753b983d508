/*
 * Lists alerts passed in through the "AlertsInfo" intent extra in a RecyclerView, one row per
 * alert built from its "description" and "dateString" entries. It also handles the shared options
 * menu: settings, store rating, sign-out, exit and changing the app ID. It depends on
 * MainActivity's static iActivity and dbService being set before it starts, since sign-out uses
 * both.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertsInfoActivity extends AppCompatActivity{

	/**
	 * Tag for the item-click log lines written in onResume.
	 */
	private static String LOG_TAG = "RecyclerViewActivity";
	
	public static MainActivity iActivity;
	public static Messenger mainMessenger;
	public AlertsInfoActivity alertsInfoActivity;
	public MainActivity parentActivity;
	public Boolean loggedin = true; 
    public static IBinder dbService;
    public Context context;
    public ArrayList<HashMap<String, String>> AlertsInfo;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    public String[] LiveInfoKeys = new String[]{"Name", "FSCode","Tracker ID","Latitude","Longitude","Street Address","City","Country","Date Time" ,"Speed", "Date","Time","Duration"};
    public TextView headerText;
    private Toolbar mToolbar;
    public Login loginScheduler;
    public Dialog muid;

    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginfo);
        alertsInfoActivity = this;
        // Taken from MainActivity's statics; sign-out passes parentActivity to Login and checks
        // dbService, so both must already be set.
        parentActivity = MainActivity.iActivity;
        alertsInfoActivity.loggedin = true;
        dbService = MainActivity.dbService;
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        
        // The extra must be present, because getDataSet iterates the list without a null check.
        AlertsInfo = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("AlertsInfo");

        headerText = (TextView)findViewById(R.id.headerText); 
        
        mRecyclerView = (RecyclerView)findViewById(R.id.rv);
        // Tells the RecyclerView that its own size does not change when the content changes, so
        // item updates do not trigger a full relayout.
        mRecyclerView.setHasFixedSize(true);
        
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        
        // getDataSet writes to headerText, so headerText must be looked up before this line.
        mAdapter = new LogInfoRecyclerViewAdapter(getDataSet());
        mRecyclerView.setAdapter(mAdapter);
        
        //generic divider, vertical, etc
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        
        FNSV5Log.i(FNSV5Log.Tags.INFO, "FNS MainActivity started");
    	// Clears the global exit flag that the background upload loops check.
    	V5GlobalVariables.EXIT_APP = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
    	if(id == R.id.action_settings)
    	{
    		Intent settings = new Intent(this,Settings.class);
    		startActivity(settings);
    		return true;
    	}
		if (id == R.id.Rating)
		{
			
			// Tries the store app's market URI first; if no activity handles it, the web store
			// page for the same package is opened instead.
			Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            System.out.println("URI "+uri);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // These flags open the store in its own task and keep it off the history, so returning
            // lands back here.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_DOCUMENT|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);

            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));

            }
        	return true;
		}
		if(id == R.id.sign_out)
    	{
    		// Marks the user as logged out. If the service binder is still alive, Login is run on
    		// a new thread. The menu is then rebuilt, and MainActivity is brought to the front
    		// with CLEAR_TOP, which finishes the activities above it.
    		alertsInfoActivity.loggedin = false;
    		if(dbService.isBinderAlive())
            {
                loginScheduler = new Login(parentActivity, 6);
                new Thread(loginScheduler).start();
            }
    			
    		alertsInfoActivity.invalidateOptionsMenu();
    		
    		Intent mainIntent = new Intent(this.getApplicationContext(), MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
    		return true;
    	}
    	if(id == R.id.exit)
    	{
    		
    		alertsInfoActivity.finish();
            return true;
    	}
        if(id == R.id.uuid)
		{
			// Dialog for changing the app ID, prefilled with the current APP_UUID; Cancel only
			// closes it.
			muid = new Dialog(this);
			muid.setTitle(R.string.changeID);
			muid.setContentView(R.layout.changeid);
		    
		    Button saveButton = (Button) muid.findViewById(R.id.saveButton);
		    Button cancelButton = (Button)muid.findViewById(R.id.cancelButton);
		    
		    saveButton.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  	
		    	  	// Saving is delegated to MainActivity's saveUUID, which closes this dialog
		    	  	// once the ID is stored.
		    	  	MainActivity.iActivity.saveUUID(muid);
		        
		      }
		    });
		    cancelButton.setOnClickListener(new View.OnClickListener() {
			      public void onClick(View v) {
			    	  	
			    	muid.cancel();
			      }
			});
		    EditText uuidfield = (EditText)muid.findViewById(R.id.uuidfield);
		    uuidfield.setText(V5GlobalVariables.APP_UUID);
		    muid.show();
			return true;
		}
		return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onResume() {
        // Set in onResume, so the listener is re-attached each time the activity returns; a click
        // only logs the position.
        super.onResume();
        ((LogInfoRecyclerViewAdapter) mAdapter).setOnItemClickListener(new LogInfoRecyclerViewAdapter.MyClickListener() {
            
        	@Override
            public void onItemClick(int position, View v) {
                Log.i(LOG_TAG, " Clicked on Item " + position);
            }
        });
    }

    /**
     * Builds one LogInfoObject per alert in list order; a map that lacks a key yields a null
     * field. For example, two alerts give rows 0 and 1.
     */
    private ArrayList<LogInfoObject> getDataSet() {
        ArrayList results = new ArrayList<LogInfoObject>();
        headerText.setText("Alerts ");
        
       for (int index = 0; index < AlertsInfo.size(); index++) {
            
        	String des = AlertsInfo.get(index).get("description");
        	String dt = AlertsInfo.get(index).get("dateString");
        	
        	LogInfoObject obj = new LogInfoObject(des,dt);
            
            // index always equals the current size here, so this appends.
            results.add(index, obj);
        }
               
        return results;
    }
}

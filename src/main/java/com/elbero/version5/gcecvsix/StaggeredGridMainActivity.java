/*
 * Shows a three-column staggered grid of ten menu tiles and an overflow menu for exit, sign-out,
 * ID change, settings and store rating. onCreate builds the grid. It also copies the tracking data
 * from the starting Intent into the GlobalClass application object, where other screens can read
 * it. The activity reuses MainActivity's static iActivity and dbService, so MainActivity must have
 * set both before this screen opens. Sign-out uses them to run a Login job and then returns to
 * MainActivity.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class StaggeredGridMainActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private StaggeredGridLayoutManager gaggeredGridLayoutManager;
    public Dialog muid;
    private ImageView iv_back;
    public Login loginScheduler;
    public static Messenger mainMessenger;
    /**
     * Holds this activity once onCreate runs. Because the field shares the class name, code such
     * as StaggeredGridMainActivity.loggedin reads this field, not a static member.
     */
    public StaggeredGridMainActivity StaggeredGridMainActivity;
    public static IBinder dbService;
    public Context context;
    public MainActivity parentActivity;
    public Boolean loggedin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staggered_activity_main);
        iv_back = (ImageView) findViewById(R.id.iv_Arrow_back);
        // Must come before the loggedin write below, which goes through this field and would throw
        // if the field were still null.
        StaggeredGridMainActivity=this;
        parentActivity= MainActivity.iActivity;
        StaggeredGridMainActivity.loggedin=true;
        // Copies MainActivity's static binder so sign-out can check whether the service is still
        // alive.
        dbService = MainActivity.dbService;


        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        final RecyclerView recyclerView = (RecyclerView)
                findViewById(R.id.recycler_view);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The grid's own size does not depend on its items, so adapter changes don't force the
        // RecyclerView to re-measure itself.
        recyclerView.setHasFixedSize(true);

        gaggeredGridLayoutManager = new StaggeredGridLayoutManager
                (3, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(gaggeredGridLayoutManager);

        List<ItemObjects> itemList =getListItemData();

        SolventRecyclerViewAdapter rcAdapter = new SolventRecyclerViewAdapter(StaggeredGridMainActivity.this, itemList);
        recyclerView.setAdapter(rcAdapter);
        Intent originalIntent = getIntent();
         String[] liveInfo = originalIntent.getStringArrayExtra("LiveTrackinfo");
        // A missing extra comes back as null and is passed on as null. The application object must
        // be a GlobalClass, or the casts below throw ClassCastException.
        ArrayList alerts =(ArrayList)originalIntent.getSerializableExtra("AlertList");
        ArrayList eta =(ArrayList)originalIntent.getSerializableExtra("ETAlist");
        ArrayList sensors =(ArrayList)originalIntent.getSerializableExtra("SensorDetails");
        ((GlobalClass) this.getApplicationContext()).setLiveInfo(liveInfo);
        ((GlobalClass) this.getApplicationContext()).setAlertInfo(alerts);
        ((GlobalClass) this.getApplicationContext()).setEtaInfo(eta);
        ((GlobalClass) this.getApplicationContext()).setSensorsInfo(sensors);





    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {

        // Inflates only into an empty menu, so the repeated calls Android makes before each
        // display don't add duplicate items.
        if(menu.size()==0) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.main_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {



            case R.id.exit:
                // Goes through the self field, which holds this activity, so only this screen
                // closes.
                StaggeredGridMainActivity.finish();

                return true;
            case R.id.sign_out:

                // Marks this screen logged out. Then, only if the service binder is still alive,
                // runs Login with parentActivity and code 6 on a new thread, off the UI thread.
                StaggeredGridMainActivity.loggedin=false;

                if(dbService.isBinderAlive()) {
                    loginScheduler = new Login(parentActivity,6);
                    new Thread(loginScheduler).start();
                }


                StaggeredGridMainActivity.invalidateOptionsMenu();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // With CLEAR_TOP, if a MainActivity is already in this task, the activities above
                // it are finished, this one included, and that instance comes to the front.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);



                return true;

            case R.id.uuid:
                // A new dialog is built on each selection and kept in muid, which the save handler
                // passes to MainActivity.
                muid= new Dialog(this);
                muid.setTitle(R.string.changeID);
                muid.setContentView(R.layout.changeid);
                Button uuid, cancel;
                uuid = (Button) muid.findViewById(R.id.saveButton);
                cancel = (Button) muid.findViewById(R.id.cancelButton);
                uuid.setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View v) {

                        // Saving is delegated to MainActivity.iActivity, which closes the dialog
                        // once the ID is stored.
                        MainActivity.iActivity.saveUUID(muid);


                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        muid.cancel();

                    }
                });
                EditText mUUID = (EditText) muid.findViewById(R.id.uuidfield);
                // Pre-fills the field with the current APP_UUID so the user edits the existing
                // value.
                mUUID.setText(V5GlobalVariables.APP_UUID);
                muid.show();
                return true;


            case R.id.action_settings:
                Intent settingIntent = new Intent(StaggeredGridMainActivity.this, Settings.class);
                startActivity(settingIntent);

                return true;

            case R.id.Rating:

                // Tries the store app first through the market scheme with this package name. If
                // no activity handles it, ActivityNotFoundException leads to the web page fallback
                // below.
                String sampleURL = "market://details?id=" + getApplicationContext().getPackageName();
                Uri uri = Uri.parse(sampleURL);
                System.out.println("URI " + uri);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen out of the back stack once left, and
                // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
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

            default:
                return super.onOptionsItemSelected(item);
        }




    }

    /**
     * Returns true without inflating anything; the items are added in onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)

    {         return true;   }

    /*
     * Builds the items shown in the grid
     */
    private List<ItemObjects> getListItemData() {
        // Ten tiles, in grid order. Each pairs a label with a drawable, and two of them use fixed
        // English text.
        List<ItemObjects> listViewItems = new ArrayList<>();
        listViewItems.add(new ItemObjects(this.getString(R.string.log_info), R.drawable.log));
        listViewItems.add(new ItemObjects(this.getString(R.string.tracker_details), R.drawable.iv_tracker));
        listViewItems.add(new ItemObjects(this.getString(R.string.temp_details), R.drawable.iv_tem));
        listViewItems.add(new ItemObjects(this.getString(R.string.alerts), R.drawable.iv_alert));
        listViewItems.add(new ItemObjects("ETA", R.drawable.iv_eta1));
        listViewItems.add(new ItemObjects(this.getString(R.string.history), R.drawable.iv_eta));
        listViewItems.add(new ItemObjects(this.getString(R.string.reports), R.drawable.iv_report));
        listViewItems.add(new ItemObjects(this.getString(R.string.gallery), R.drawable.iv_gall));
        listViewItems.add(new ItemObjects("Geofence", R.drawable.iv_geofence));
        listViewItems.add(new ItemObjects(this.getString(R.string.landmark), R.drawable.iv_landmark));



        return listViewItems;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}

/*
 * Lists the tracker's folders in a single column, built from the JSON array in the "foldersData"
 * intent extra with a fixed "Others" entry first. The camera icon asks for a folder name and
 * starts a background POST that creates the folder. It then closes this screen and asks for the
 * folder list again. The options menu opens settings, edits the app UUID, signs out, exits or
 * opens the store listing. onCreate copies several references from MainActivity's static fields,
 * so MainActivity must have set them before this screen starts.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class FolderGridMainActivity extends AppCompatActivity {
    private ImageView iv_camera;
    private ImageView iv_back;
    private StaggeredGridLayoutManager gaggeredGridLayoutManager;
    private Toolbar mToolbar;
    public FloatingActionButton createFolder;
    /**
     * Foldername is set by the create dialog on the UI thread and read by createFolderAsync on its
     * background thread at each attempt.
     */
    public String FoldersData,Foldername,TrackerIDSelectedFromMap;
    public Bundle extras;
    public Context context;
    public MainActivity parentActivity;
    public FolderGridMainActivity folderGridMainActivity;
    public Login loginScheduler;
    public Dialog muid;
    public Boolean loggedin = true;
    /**
     * Copied from MainActivity in onCreate. Sign-out dereferences it, so it must be non-null by
     * then.
     */
    public static IBinder dbService;
    public static Messenger mainMessenger;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_staggered_main);
        iv_camera=(ImageView) findViewById(R.id.iv_camera);
        iv_back=(ImageView) findViewById(R.id.iv_back);
        folderGridMainActivity = this;
        // parentActivity is handed to the Login runnable on sign-out.
        parentActivity = MainActivity.iActivity;
        folderGridMainActivity.loggedin=true;
        dbService = MainActivity.dbService;
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FolderGridMainActivity.this.finish();
            }
        });
        iv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertFolderName();
            }
        });
        // getExtras returns null when the intent carries no extras, so whoever starts this screen
        // must supply "foldersData" or the next line fails.
        extras = getIntent().getExtras();
        FoldersData= extras.getString("foldersData");

        RecyclerView rv = (RecyclerView) this.findViewById(R.id.recycler_view);
        rv.setHasFixedSize(true);
        // A span count of 1 gives a single vertical column.
        gaggeredGridLayoutManager = new StaggeredGridLayoutManager(1 ,StaggeredGridLayoutManager.VERTICAL);
        rv.setLayoutManager(gaggeredGridLayoutManager);


        // Must run after FoldersData is read above, since the list is built from that string.
        List<FolderItemObjects> items = getListItemData();



        RecyclerView.Adapter adapter = new FolderGallaryRecyclerViewAdapter(this,items);
        rv.setAdapter(adapter);





    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Inflating only when the menu is empty keeps repeated prepare calls, such as after
        // invalidateOptionsMenu, from adding duplicate items; onCreateOptionsMenu inflates
        // nothing.
        if (menu.size() == 0){
            getMenuInflater().inflate(R.menu.main_menu, menu);
        }
        return true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
                // Handle item selection
                switch (item.getItemId()) {
                    case R.id.action_settings: {
                        Intent intent = new Intent(this, Settings.class);
                        startActivity(intent);
                        return true;
                    }
                    case R.id.uuid: {
                        // A new dialog is built each time. Save passes it to
                        // MainActivity.iActivity.saveUUID, and Cancel just closes it.
                        muid=new Dialog(this);
                        muid.setTitle(R.string.changeID);
                        muid.setContentView(R.layout.changeid);
                        Button savebtn = (Button) muid.findViewById(R.id.saveButton);
                        Button cancelbtn = (Button) muid.findViewById(R.id.cancelButton);

                        savebtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v1) {
                                MainActivity.iActivity.saveUUID(muid);
                            }
                        });

                        cancelbtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v1) {
                                muid.cancel();
                            }
                        });

                        EditText txt = (EditText) muid.findViewById(R.id.uuidfield);
                        // The field starts with the current APP_UUID so the user edits the
                        // existing value.
                        txt.setText(V5GlobalVariables.APP_UUID);
                        muid.show();
                        return true;
                    }
                    case R.id.sign_out: {
                        folderGridMainActivity.loggedin = false;
                        // The Login runnable is started on its own thread only when the service
                        // binder is alive. Either way the menu is invalidated and MainActivity is
                        // brought up.
                        if(dbService.isBinderAlive()){
                            loginScheduler = new Login(parentActivity, 6);
                            new Thread(loginScheduler).start();
                        }
                        folderGridMainActivity.invalidateOptionsMenu();
                        Intent main= new Intent(getApplicationContext(),MainActivity.class);
                        // With CLEAR_TOP, if MainActivity is already in the task, the activities
                        // above it, including this one, are finished.
                        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(main);
                        return true;
                    }
                    case R.id.exit: {
                        folderGridMainActivity.finish();
                        return true;
                    }
                    case R.id.Rating: {
                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                        System.out.println("URI " +uri);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        // If no installed app handles the market URI, the catch below opens the
                        // store's web page in a browser instead.
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                        }
                        return true;
                    }

                }
                // Any item not matched above is passed to the default handling.
                return super.onOptionsItemSelected(item);
    }

public void AlertFolderName() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Create Folder");
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.alertbox_edittext, null);
        alert.setView(view);
        final EditText input = (EditText) view.findViewById(R.id.create_folder);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
                     // The text is taken as typed, with no trimming or check, and stored in the
                     // field the create task reads.
                     Foldername=input.getText().toString();
                     createFolder();
                     // The activity relaunches with the folder list fetched again. AsyncTasks run
                     // one at a time, so the list is asked for after the create request.
                     FolderGridMainActivity.this.finish();
                     new SolventRecyclerViewAdapter(FolderGridMainActivity.this, null).getFolders();
                    }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        }
    });
        alert.show();
}
    /**
     * Example: [{"directoryName":"/trip/","id":"7"}] gives "Others" (id "#123") followed by "trip"
     * with id "7", since every "/" is removed. Any parse error is swallowed. If the array itself
     * can't be parsed, the list is empty and has no "Others" entry. If a later element lacks a
     * key, the entries before it are kept.
     */
    private List<FolderItemObjects> getListItemData(){
        List<FolderItemObjects> listViewItems = new ArrayList<FolderItemObjects>();
        JSONArray FolderlistData;
        try{
            FolderlistData = new JSONArray(FoldersData);
            listViewItems.add(new FolderItemObjects("Others", R.drawable.iv_folder,"#123"));
            for (int i = 0; i < (FolderlistData.length()); i++) {
                listViewItems.add(new FolderItemObjects(FolderlistData.getJSONObject(i).getString("directoryName").replaceAll("/","")
                    ,R.drawable.iv_folder,FolderlistData.getJSONObject(i).getString("id")));
        }

        }catch(Exception e){
        }
        return listViewItems;

    }
    /**
     * POSTs the folder name as "directoryName", with the tracker id in the query string, and
     * retries the same way as the adapter's tasks. No onPostExecute is defined, so the response
     * text is not used.
     */
    private class createFolderAsync extends AsyncTask<String, String, String> {
        String response = "";
        @Override
        protected String doInBackground(String... args) {
            ResponseHandler<String> responseHandler = new BasicResponseHandler();

            /** Retrying until the request succeeds or the app exits **/
            while(V5GlobalVariables.EXIT_APP!=true){
                try {
                    AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    /**Make a server call to the FNS server to create the folder **/
                    GlobalClass ctx = (GlobalClass)getApplicationContext();
                    // The tracker id is read again on every attempt, so a change between retries
                    // is picked up.
                    TrackerIDSelectedFromMap=ctx.getTrackingId();
                    HttpPost httppost = new HttpPost(V5GlobalVariables.SERVER_URL
                            + "/php/mob_getpage.php?mode=fleet&fx=createDirectory&tid="+ TrackerIDSelectedFromMap);
                    try {
                        /** Getting Server Response **/
                        httpClient.close();
                        httpClient =  AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                        List<NameValuePair> postParams = new ArrayList<NameValuePair>(5);
                        postParams.add(new BasicNameValuePair("directoryName",Foldername));
                        httppost.setEntity(new UrlEncodedFormEntity(postParams));
                        // A non-2xx reply throws from BasicResponseHandler and is retried after
                        // the sleep below.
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
                    // networkRefreshTime is read as whole seconds. For example, "3" gives 3000 ms,
                    // and a null, zero or negative value gives 10000 ms.
                    Integer sleepTime = 0;
                    if(V5GlobalVariables.Settings.networkRefreshTime!=null)
                        sleepTime = (Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime)*1000);
                    if(sleepTime<=0)
                        sleepTime = 10000;
                    Thread.sleep(sleepTime);
                } catch(InterruptedException ie){
                    System.out.println("Interrupted Exception "+ie);
                }
            }
            // Returned only after the exit flag is set, ending the retries without a response.
            return null;
        }
    }
    public void createFolder() {
        // The argument is ignored. The request reads Foldername instead, so that field must be set
        // before this call.
        new createFolderAsync().execute("");
    }
}

/*
 * Shows a list of chat users parsed from JSON array text passed in the "chatUserList" intent
 * extra, and hosts the app menu for settings, exit, change ID, sign out and rating. getDataSet
 * turns the text held in chatUserLists into ChatInfoObject rows for a ChatInfoRecyclerViewAdapter;
 * onCreate builds the first list from the extra, and getChatUsersAsync rebuilds it from a server
 * reply. Three AsyncTasks post to server endpoints and retry failed requests after a configurable
 * pause until V5GlobalVariables.EXIT_APP is true, which onCreate resets to false. The count poll
 * stores its parsed result in static fields that outlive the activity and are shared by every
 * instance. Sign-out calls dbService.isBinderAlive, so MainActivity.dbService must be set before
 * this screen starts.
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
import android.os.Handler;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatUsersList extends AppCompatActivity {

    /**
     * Raw JSON array text of users; the intent extra sets it in onCreate and getChatUsersAsync
     * replaces it, and getDataSet parses it again on each call.
     */
    public String chatUserLists;
    public Context context;
    public Boolean FLAG_CHAT;
    public TimerTask doAsynchronousTask;
    public Dialog muid;
    /**
     * Read by onPrepareOptionsMenu: true keeps the menu inflated, and false, set by sign-out,
     * makes it clear the menu.
     */
    public Boolean loggedin = true;
    public Login loginScheduler;
    public MainActivity parentActivity;
    public ChatUsersList chatuserslist;
    /**
     * The static fields down to usernames hold the latest newChatCount reply; each finished count
     * poll overwrites them for every instance of this screen.
     */
    public static int userCount;
    public static String numberCount, lastTimestamp, lastMessage;
    /**
     * One map per user, with keys "id", "Username", "Count", "LastMessage" and "LastTimeStamp",
     * built in key order by the count poll.
     */
    public static ArrayList<HashMap<String, String>> myHash;
    public static JSONObject userEntry;
    public static String usernames[];
    private static String LOG_TAG = "RecyclerViewActivity";
    /**
     * Swapped for a new adapter whenever getChatUsersAsync gets a non-empty list; onResume and
     * onDestroy cast it to ChatInfoRecyclerViewAdapter.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private Toolbar mToolbar;
    public JSONArray chatUsersArray;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public static ChatInfoRecyclerViewAdapter chatadapter;
    public static Messenger mainMessenger;

    public static IBinder locatorService, dbService;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatinfo);
        // Kept so the anonymous listeners and menu code can reach this instance through a named
        // field.
        chatuserslist = this;
        // The activity handed to Login when the user signs out.
        parentActivity = MainActivity.iActivity;
        chatuserslist.loggedin = true;

        dbService = MainActivity.dbService;
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        final TextView headertext = (TextView) findViewById(R.id.headerText);
        headertext.setVisibility(View.GONE);


        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Must be read before getDataSet runs on the adapter line below, because getDataSet parses
        // this field.
        chatUserLists = getIntent().getStringExtra("chatUserList");
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A swipe does not fetch anything: refreshItems only stops the spinner
                        // through onItemsLoadComplete.
                        refreshItems();
                    }
                }
        );
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The first rows come from the intent extra alone; no request is made here.
        mAdapter = new ChatInfoRecyclerViewAdapter(getDataSet());
        mRecyclerView.setAdapter(mAdapter);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(mDividerItemDecoration);
        FNSV5Log.i(FNSV5Log.Tags.INFO, "FNS MainActivity started");
        // Reset so the retry loops in the AsyncTasks below run; each loop ends once this flag
        // turns true.
        V5GlobalVariables.EXIT_APP = false;


    }

    /**
     * Starts one list request; the reply is applied on the UI thread in
     * getChatUsersAsync.onPostExecute.
     */
    public void getChatUsers() {
        getChatUsersAsync task = new getChatUsersAsync();
        task.execute("");
    }

    public void callAsynchronousTask() {
        // The Handler binds to the looper of the calling thread, so this must be called from a
        // looper thread such as the main thread; the Timer thread only posts to it.
        final Handler handler = new Handler();
        Timer timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Each tick starts a new count task; exceptions thrown while starting
                            // it are swallowed so later ticks still run.
                            getChatCount();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // The first run starts at once, then repeats every 2000 ms.
        timer.schedule(doAsynchronousTask, 0, 2000);
    }

    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_settings:
                Intent mainIntent = new Intent(this, Settings.class);
                this.startActivity(mainIntent);
                return true;

            case R.id.exit:
                // Finishes only this activity, not the app.
                chatuserslist.finish();
                return true;

            case R.id.uuid:
                // A new dialog is built on each tap; its field is prefilled with the current
                // APP_UUID, and Save hands the dialog to MainActivity.iActivity.saveUUID so it can
                // read the edited value.
                muid = new Dialog(this);
                muid.setTitle(R.string.changeID);
                muid.setContentView(R.layout.changeid);
                Button saveButton = (Button) muid.findViewById(R.id.saveButton);
                Button cancelButton = (Button) muid.findViewById(R.id.cancelButton);
                saveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        MainActivity.iActivity.saveUUID(muid);
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        muid.cancel();
                    }
                });

                EditText text = (EditText) muid.findViewById(R.id.uuidfield);
                text.setText(V5GlobalVariables.APP_UUID);
                muid.show();
                return true;

            case R.id.sign_out:
                // Cleared before invalidateOptionsMenu so the next onPrepareOptionsMenu empties
                // the menu.
                chatuserslist.loggedin = false;
                // The logout request is only sent when the database service binder is alive; Login
                // runs on its own thread so the UI thread does not wait for it.
                if (dbService.isBinderAlive()) {
                    // 6 = logout request
                    loginScheduler = new Login(parentActivity, 6);
                    (new Thread(loginScheduler)).start();
                }
                chatuserslist.invalidateOptionsMenu();
                Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
                // Closing all the Activities
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
                return true;


            case R.id.Rating:
                // The market scheme opens an installed store app; if nothing handles it,
                // ActivityNotFoundException leads to the same details page over the web.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                System.out.println("URI " + uri);
                Intent goToMarket1 = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_DOCUMENT with MULTIPLE_TASK opens the store in a separate task, and
                // NO_HISTORY keeps it off the back stack once left.
                goToMarket1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket1);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        // Back always returns to MainActivity with CLEAR_TOP, removing activities above it, before
        // the default back handling finishes this screen.
        Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
        // Closing all the Activities
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu follows loggedin: an empty menu is inflated while logged in, and a filled one
        // is cleared after sign-out, so after sign-out the bar shows no items.
        if (menu.size() == 0 && chatuserslist.loggedin == true) {
            getMenuInflater().inflate(R.menu.main_menu, menu);
        }
        if (menu.size() > 0 && chatuserslist.loggedin == false) {
            menu.clear();
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((ChatInfoRecyclerViewAdapter) mAdapter).setOnItemClickListener(new ChatInfoRecyclerViewAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Log.i(LOG_TAG, " Clicked on Item " + position);
            }
        });
    }

    /**
     * Builds one row per array element from its "message", "timestamp" and "username" fields; the
     * count and user ID are left empty.
     */
    private ArrayList<ChatInfoObject> getDataSet() {
        ArrayList results = new ArrayList<ChatInfoObject>();
        try {
            chatUsersArray = new JSONArray(chatUserLists);

            for (int x = 0; x < chatUsersArray.length(); x++) {
                Date date;
                String chatUserName, userID = "";
                String message = chatUsersArray.getJSONObject(x).getString("message");
                String messageCount = "";
                String lastMessageTime = chatUsersArray.getJSONObject(x).getString("timestamp");
                if (!lastMessageTime.isEmpty()) {
                    // The timestamp is in seconds and Date takes milliseconds, so "90" becomes
                    // 90000 ms; it is then formatted as MM/dd/yyyy HH:mm:ss in the device time
                    // zone. A non-numeric value throws NumberFormatException, which is not caught
                    // here.
                    date = new Date(Long.parseLong(lastMessageTime) * 1000);
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    lastMessageTime = sdf.format(date);
                } else {
                    lastMessageTime = "";
                }
                chatUserName = chatUsersArray.getJSONObject(x).getString("username");
                ChatInfoObject obj = new ChatInfoObject(chatUserName, messageCount, message, lastMessageTime, userID);
                // Rows are added in order, so inserting at index x appends.
                results.add(x, obj);
            }

        } catch (JSONException e) {
            // On a JSONException the rows built so far are returned: if element 3 lacks
            // "username", rows 0 to 2 remain.
            System.out.println("Json exception " + e);
        }

        return results;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws from the adapter's current data without parsing chatUserLists again.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list's count poll ends with the screen; it starts on the first row shown.
        Timer timer = ((ChatInfoRecyclerViewAdapter) mAdapter).timer;
        if (timer != null) timer.cancel();
    }

    /**
     * Needs myHash filled by a finished count poll; it walks the whole user array once for each
     * "Username" entry in myHash.
     */
    private ArrayList<ChatInfoObject> getDataSet1() {
        ArrayList results = new ArrayList<ChatInfoObject>();
        try {
            chatUsersArray = new JSONArray(chatUserLists);
            for (HashMap<String, String> hash : myHash) {
                Set<Map.Entry<String, String>> entrySet = hash.entrySet();
                for (Map.Entry<String, String> individual : entrySet) {
                    String key = individual.getKey();
                    String userName = individual.getValue();
                    if (key.equals("Username")) {
                        for (int x = 0; x < chatUsersArray.length(); x++) {
                            String chatUserName = chatUsersArray.getJSONObject(x).getString("username");
                            ChatInfoObject obj;
                            if (userName.equals(chatUserName)) {
                                obj = new ChatInfoObject(chatUserName, numberCount, lastMessage, lastTimestamp, "");
                            } else {
                                obj = new ChatInfoObject(chatUserName, "", "", "", "");
                            }
                            results.add(x, obj);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            System.out.println("Json exception " + e);
        }

        return results;
    }

    /**
     * Starts one count request; its reply fills the static fields in onPostExecute.
     */
    public void getChatCount() {
        getChatCountAsync task = new getChatCountAsync();
        task.execute("");
    }

    public void getMessage() {
        getMessageAsync task = new getMessageAsync();
        task.execute("");
    }


    /**
     * Posts to the newChatCount endpoint; doInBackground repeats the request until it gets a reply
     * or EXIT_APP is set, and onPostExecute parses the reply into myHash.
     */
    private class getChatCountAsync extends AsyncTask<String, String, String> {

        String response = "";

        @Override
        protected String doInBackground(String... params) {

            BasicResponseHandler responseHandler = new BasicResponseHandler();


            while (!V5GlobalVariables.EXIT_APP) {     // Retry until a response arrives
                try {

                    AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");

                    // Rebuilt on each attempt, so a SERVER_URL change between retries is used.
                    String URL = V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=newChatCount";

                    HttpPost httpPost = new HttpPost(URL);
                    try {
                        httpClient.close();
                        httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                        // BasicResponseHandler returns the body as a string and throws
                        // HttpResponseException, a ClientProtocolException, for status codes of
                        // 300 and up, so such replies are logged and retried. Every request shares
                        // FNSApplication.httpContext.
                        response = httpClient.execute(httpPost, responseHandler, FNSApplication.httpContext);
                        return response;

                    } catch (ClientProtocolException ex) {
                        FNSV5Log.e("Error", ex.getMessage());
                    } catch (IllegalStateException ex) {
                        FNSV5Log.e("Error", ex.getMessage());
                    } catch (IOException ex) {
                        FNSV5Log.e("Error", ex.getMessage());
                    } finally {
                        // Runs on both paths, including after the return above, so each attempt
                        // closes its client.
                        httpClient.close();
                    }

                    Integer refresh_time = 0;

                    if (V5GlobalVariables.Settings.networkRefreshTime != null) {
                        // networkRefreshTime is in seconds: "5" gives 5000 ms. A non-numeric value
                        // throws NumberFormatException, which this loop does not catch.
                        refresh_time = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000; //Converting to Milliseconds
                    }
                    if (refresh_time <= 0) {
                        // Covers a missing, zero or negative setting, and an int overflow:
                        // "3000000" times 1000 wraps to a negative number and falls back to 10000
                        // ms.
                        refresh_time = 10000;           //Default Value
                    }
                    Thread.sleep(refresh_time);        //Default 10 seconds
                } catch (InterruptedException ie) {
                    // An interrupt only cuts the pause short; the loop goes on unless EXIT_APP is
                    // set.
                    System.out.println("Interrupted Exception " + ie);
                }
            }
            // Reached only after EXIT_APP turns true; onPostExecute ignores the null.
            return null;
        }


        @Override
        protected void onPostExecute(String results) {
            if (results == null) return;
            // Replaced before parsing, so after a JSONException it holds only the users mapped
            // before the failure.
            myHash = new ArrayList<HashMap<String, String>>();

            if (!results.equals(false)) {
                try {

                    // The reply must be a JSON object keyed by username, each value holding "nm",
                    // "message" and "timestamp".
                    JSONObject getChatCount = new JSONObject(results);

                    usernames = new String[10000];
                    Iterator<String> keysToCopyIterator = getChatCount.keys();
                    int keyCount = 0;

                    // The first pass collects the key names in iterator order; userEntry ends as
                    // the last user's object.
                    while (keysToCopyIterator.hasNext()) {

                        usernames[keyCount] = keysToCopyIterator.next();
                        userEntry = getChatCount.getJSONObject(usernames[keyCount]);
                        keyCount++;
                        // userCount ends equal to the number of keys in the response.
                        userCount = keyCount;

                    }
                    // The second pass builds one map per user; "id" is the key's position, so the
                    // third key gets "2".
                    for (int i = 0; i < userCount; i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        JSONObject jObject = getChatCount.getJSONObject(usernames[i]);

                        // These statics are overwritten on each pass, so after the loop they hold
                        // the last user's values.
                        numberCount = jObject.getString("nm");
                        lastMessage = jObject.getString("message");
                        lastTimestamp = jObject.getString("timestamp");

                        // Seconds to milliseconds, then the same MM/dd/yyyy HH:mm:ss format that
                        // getDataSet uses.
                        Date date = new Date(Long.parseLong(lastTimestamp) * 1000);
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                        lastTimestamp = sdf.format(date);

                        map.put("id", String.valueOf(i));
                        map.put("Username", usernames[i]);
                        map.put("Count", numberCount);
                        map.put("LastMessage", lastMessage);
                        map.put("LastTimeStamp", lastTimestamp);
                        myHash.add(map);

                    }


                } catch (JSONException e) {
                }
            }
        }

    }

    /**
     * Same request and retry scheme as the count poll, against the messageUsersList endpoint; a
     * non-empty reply replaces the shown list.
     */
    private class getChatUsersAsync extends AsyncTask<String, String, String> {

        String response = "";

        @Override
        protected String doInBackground(String... params) {

            BasicResponseHandler responseHandler = new BasicResponseHandler();


            while (!V5GlobalVariables.EXIT_APP) {     // Retry until a response arrives
                try {

                    AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");

                    String URL = V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=messageUsersList";

                    HttpPost httpPost = new HttpPost(URL);
                    try {
                        httpClient.close();
                        httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                        response = httpClient.execute(httpPost, responseHandler, FNSApplication.httpContext);
                        return response;

                    } catch (ClientProtocolException ex) {
                        FNSV5Log.e("Error", ex.getMessage());
                    } catch (IllegalStateException ex) {
                        FNSV5Log.e("Error", ex.getMessage());
                    } catch (IOException ex) {
                        FNSV5Log.e("Error", ex.getMessage());
                    } finally {
                        httpClient.close();
                    }

                    Integer refresh_time = 0;

                    if (V5GlobalVariables.Settings.networkRefreshTime != null) {
                        refresh_time = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000; //Converting to Milliseconds
                    }
                    if (refresh_time <= 0) {
                        refresh_time = 10000;           //Default Value
                    }
                    Thread.sleep(refresh_time);        //Default 10 seconds
                } catch (InterruptedException ie) {
                    System.out.println("Interrupted Exception " + ie);
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(String results) {
            if (results == null) return;

            // An empty body leaves the current list and adapter as they are.
            if (!results.isEmpty()) {

                // Stored first because getDataSet parses this field when the new adapter is built.
                chatUserLists = results;
                mRecyclerView.setHasFixedSize(true);
                mLayoutManager = new LinearLayoutManager(getApplicationContext());
                mRecyclerView.setLayoutManager(mLayoutManager);
                // The new adapter has no click listener until onResume runs again and sets one.
                mAdapter = new ChatInfoRecyclerViewAdapter(getDataSet());
                mRecyclerView.setAdapter(mAdapter);
                DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getApplicationContext(),
                        DividerItemDecoration.VERTICAL);
                mRecyclerView.addItemDecoration(mDividerItemDecoration);

            }
        }
    }

    /**
     * Same request and retry scheme as the count poll, against the getMessage endpoint.
     */
    private class getMessageAsync extends AsyncTask<String, String, String> {

        String response = "";

        @Override
        protected String doInBackground(String... params) {

            BasicResponseHandler responseHandler = new BasicResponseHandler();


            while (!V5GlobalVariables.EXIT_APP) {     // Retry until a response arrives
                try {

                    AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");

                    String URL = V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=getMessage";

                    HttpPost httpPost = new HttpPost(URL);
                    try {
                        httpClient.close();
                        httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                        response = httpClient.execute(httpPost, responseHandler, FNSApplication.httpContext);
                        return response;

                    } catch (ClientProtocolException ex) {
                        FNSV5Log.e("Error", ex.getMessage());
                    } catch (IllegalStateException ex) {
                        FNSV5Log.e("Error", ex.getMessage());
                    } catch (IOException ex) {
                        FNSV5Log.e("Error", ex.getMessage());
                    } finally {
                        httpClient.close();
                    }

                    Integer refresh_time = 0;

                    if (V5GlobalVariables.Settings.networkRefreshTime != null) {
                        refresh_time = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000; //Converting to Milliseconds
                    }
                    if (refresh_time <= 0) {
                        refresh_time = 10000;           //Default Value
                    }
                    Thread.sleep(refresh_time);        //Default 10 seconds
                } catch (InterruptedException ie) {
                    System.out.println("Interrupted Exception " + ie);
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(String results) {

        }

    }

}

/*
 * Runs the app's main screen: a login form that a background Login worker fills and checks, then a
 * grid of trackers with a search bar, a drawer, a bottom bar and an options menu. onCreate binds a
 * database service and a locator service, keeps their messengers in static fields, and hands
 * IncomingHandler's messenger to Login so worker threads report back by message code: 2 refills
 * the login form, 1 finishes login and shows the menu, 3 builds the grid, 4 updates it. Once
 * logged in, the menu starts a timer that polls the server for an unread chat count every 2 s, and
 * tapping the badge fetches the chat user list. Both requests retry on failure until EXIT_APP is
 * set, which onDestroy does when the current instance finishes. Much of the state is static, so a
 * new instance created on logout takes it over and the old one's onDestroy leaves it alone.
 */
package com.elbero.version5.gcecvsix;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationDrawerCallbacks {
    /**
     * The current badge poll task. callAsynchronousTask replaces it on each call, and it runs on
     * badgeTimer.
     */
    public static TimerTask doAsynchronousTaskMain;
    /**
     * One timer for the whole process, shared by every instance. callAsynchronousTask cancels the
     * previous one before making another, and onDestroy cancels it only for the instance held in
     * iActivity.
     */
    private static Timer badgeTimer;
    /**
     * The last chat count task started. getChatCount starts another only when this is null or
     * FINISHED, and callAsynchronousTask resets it to null.
     */
    private static AsyncTask<String, String, String> chatCount;
    private String VUser_id,VUser_role;

    /**
     * Set true by IncomingHandler case 1 and false by the sign_out item. onPrepareOptionsMenu
     * fills the menu only while it is true and clears the menu while it is false.
     */
    public static Boolean loggedin = false;
    public  static Context context1;
    public static Boolean BindedOnCreate = true;
    /**
     * The page on show: loadingPage at start, trackersGrid after case 3, loginPage after case 2.
     */
    public static int currentPage = R.id.loadingPage;
    /**
     * Badge text in the action bar, found in onPrepareOptionsMenu. It stays hidden until a count
     * reply parses.
     */
    public static TextView CounterBadge;
    public static String userText;
    /**
     * The instance that last ran onCreate. onDestroy compares itself against it, and the toasts,
     * the UUID dialog's save button and case 9 of IncomingHandler go through it.
     */
    public static MainActivity iActivity;
    public static TrackersDisplay trackersDisplay;
    /**
     * Raw binders kept from the two connections. The logout paths test dbService with
     * isBinderAlive before starting a Login worker.
     */
    public static IBinder dbService, locatorService;
    public static Button continue1;
    public TrackersLoader trackersLoader;
    /**
     * The tracker list message last shown, stored by case 3.
     */
    public static MiscClasses.TrackersMessage msgForSearchEmpty;
    public Context context;
    public MainActivity parentActivity;
    /**
     * mainMessenger wraps IncomingHandler and is the address for replies to this screen.
     * locatorServiceMessenger is live only between the locator's connect and disconnect, and case
     * 8 checks it for null. Case 4 forwards map data to MapsMessenger only when it is non-null.
     */
    public static Messenger MapsMessenger, locatorServiceMessenger, mainMessenger;
    public static ScrollView trackersGrid;
    public static Intent locatorIntent;
    public static TableLayout trackersTable;
    public Login loginScheduler;
    public Dialog muid;
    public static String TrackingID;
    /**
     * Refreshed from cd just before each use, by the badge tap and by case 2.
     */
    public static Boolean isInternetPresent = false;
    public static ConnectionDetector cd;
    /**
     * The latest chat user list reply, passed on to ChatUsersList as an extra.
     */
    public static String chatUserList;
    BottomNavigationView bottomNav;
    DrawerLayout drawer;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    ImageView imageViewd;
    RelativeLayout parent_layout;
    private CheckBox checkbox_eye;
    private RelativeLayout mainLayout;
    private EditText et_password;
    private Toolbar mToolbar;
    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;
    private ImageView ivHomeMenu, iv_find_parking, ivSettingMenu, iv_booking_history, ivtrackingMenu, iv_rent_my_space, ivcontractMenu, iv_payments, iv_manage_my_listings, iv_my_earnings, iv_my_vehicles;
    private LinearLayout lvHome, lvSetting, lvTracking, lvContacts;
    private TextView tvHomeMenu, tvSettingMenu, tvMobileTrackingMenu, tvContactsMenu, tv_name, tv_log_out, tv_find_parking, tv_booking_history, tv_rent_my_space, tv_Edit_profile, tv_payments, tv_manage_my_listings, tv_my_earnings, tv_my_vehicles;
    public Button signInButton;
    public RelativeLayout menu;
    EditText edtSeach;
    MenuItem mSearchAction;
    /**
     * True while the search bar replaces the action bar title. handleMenuSearch flips it and
     * onBackPressed reads it.
     */
    boolean isSearchOpened = false;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Keeps the locator's messenger and binder while it is bound. On disconnect only the messenger
     * is cleared, so senders that check it for null stop sending.
     */
    public ServiceConnection locatorConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            locatorServiceMessenger = new Messenger(service);
            locatorService = service;
        }

        public void onServiceDisconnected(ComponentName name) {
            locatorServiceMessenger = null;
        }
    };


    /**
     * Stores the database service's messenger in Login.mServiceMessenger, through which saveUUID
     * sends its request. On disconnect dbService keeps the dead binder, so isBinderAlive then
     * reports false.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            Login.mServiceMessenger = new Messenger(service);
            dbService = service;
        }

        public void onServiceDisconnected(ComponentName name) {
            Login.mServiceMessenger = null;
        }
    };

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
        // unbindService throws IllegalArgumentException for a connection that is not bound. The
        // catch logs it; if the first call throws, the second is not reached and both fields keep
        // their values.
        try {
            FNSV5Log.i(FNSV5Log.Tags.INFO, "fNS_service_unbounded");
            unbindService(this.locatorConnection);
            unbindService(this.mConnection);
            this.mConnection = null;
            this.locatorConnection = null;
        } catch (RuntimeException e) {
            Log.e(getClass().getName() + "ErrorUnbind", e.getMessage());
        }

        // A logout's restart destroys the old instance after the new one ran onCreate. The exit
        // flag, the badge poll and the locator messenger are then the new one's, and stay.
        if (iActivity != this) return;
        // Stopping the timer ends further ticks. A count task already running keeps retrying until
        // EXIT_APP is set.
        if (badgeTimer != null) badgeTimer.cancel();
        // isFinishing is false for a destroy caused by a configuration change, so only a real
        // finish sets EXIT_APP, which ends the retry loops of both request tasks.
        if (isFinishing()) {
            FNSV5Log.e("Message","Activity is finishing");
            V5GlobalVariables.EXIT_APP = true;
        }

        locatorServiceMessenger = null;
    }

    /**
     * Builds the screen, binds both services and starts the first Login worker. The loading page,
     * the login form and the grid all live in one layout and are switched by visibility.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Static, so the newest instance's detector serves every user of cd.
        cd = new ConnectionDetector(getApplicationContext());
        // Settings are loaded once per process; a later onCreate finds SERVER_HOST set and keeps
        // them.
        if (V5GlobalVariables.SERVER_HOST == null) {
            MiscClasses.StaticSettings.loadSettings(this);
        }

        // An implicit broadcast with a custom action; whatever receivers are registered for that
        // action decide what follows.
        Intent mainBroadCast = new Intent();
        mainBroadCast.setAction("android.intent.action.STARTFNS");
        sendBroadcast(mainBroadCast);

        // Every findViewById below needs this layout set first.
        setContentView(R.layout.activity_main_topdrawer);
        imageViewd = (ImageView) findViewById(R.id.image_view1);
        parent_layout = (RelativeLayout) findViewById(R.id.parent_layout);
        checkbox_eye = (CheckBox) findViewById(R.id.checkbox_eye);
        et_password = (EditText) findViewById(R.id.ti_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        setSupportActionBar(toolbar);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer);
        FNSV5Log.i(FNSV5Log.Tags.INFO, "FNS MainActivity started");
        // Set before the services bind and the login thread starts, since the handler and the
        // toasts reach the activity through iActivity.
        iActivity = this;
        parentActivity = this;
        getWindowManager().getDefaultDisplay().getMetrics(DensityPixels.outMetrics);
        // Reset here so the retry loops run again after a previous instance finished and set it.
        V5GlobalVariables.EXIT_APP = false;
        // The handler is created on the main thread, so every message sent to mainMessenger, from
        // Login or from a service, is handled there. It must exist before Login.mainMessenger
        // wraps its binder.
        mainMessenger = new Messenger(new IncomingHandler());
        trackersLoader = new TrackersLoader(this);
        Login.dbintent = new Intent(this, DatabaseActivity.class);
        Login.dbintent.setData(V5GlobalVariables.DATABASE_URI);
        Login.mainMessenger = new Messenger(mainMessenger.getBinder());

        // BIND_AUTO_CREATE starts both services if they are not running. Binding errors are only
        // logged.
        try {
            FNSV5Log.i(FNSV5Log.Tags.INFO, "FNS_Activity_bound");
            bindService(Login.dbintent, this.mConnection, Context.BIND_AUTO_CREATE);
            locatorIntent = new Intent(this, FNSLocator.class);
            bindService(locatorIntent, this.locatorConnection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            Log.e(getClass().getName() + "ErrorBinding", e.getMessage());
        }

        // Preselects the default time zone. If no entry equals it, the loop ends without a
        // selection and the spinner keeps its first item.
        Spinner ddTimezones = (Spinner) findViewById(R.id.dd_timezones);
        String[] items = getResources().getStringArray(R.array.tzlist);

        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(V5GlobalVariables.DEFAULT_TIMEZONE)) {
                ddTimezones.setSelection(i);
                break;
            }
        }


        // Both callbacks grey the selected item's text; onItemSelected skips this when view is
        // null.
        ddTimezones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null)
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#727272"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.parseColor("#727272"));
            }

        });

        // A Login worker in mode 1 starts as soon as the screen is built, on its own thread so the
        // main thread is not blocked.
        this.loginScheduler = new Login(this, 1);
        new Thread(this.loginScheduler).start();
        this.signInButton = (Button) findViewById(R.id.b_signin);
        this.signInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Mode 2 is the sign-in attempt from the form; a fresh worker is built for each
                // click.
                MainActivity.this.loginScheduler = new Login(MainActivity.this.parentActivity, 2);
                // The loading page replaces the login form before the new login thread starts.
                MainActivity.this.parentActivity.findViewById(R.id.loadingPage).setVisibility(View.VISIBLE);
                MainActivity.this.parentActivity.findViewById(R.id.loginPage).setVisibility(View.INVISIBLE);
                MainActivity.this.parentActivity.findViewById(R.id.bg_login).setVisibility(View.INVISIBLE);
                parent_layout.setBackgroundResource(R.drawable.circle_back);
                new Thread(MainActivity.this.loginScheduler).start();
            }
        });
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        checkbox_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks whether the CheckBox is checked or not
                if (checkbox_eye.isChecked()) {
                    // When the CheckBox is checked, it will
                    // display password
                    et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    // If the CheckBox is not checked, it will
                    // hide the password
                    et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        // Every entry except logout only shows a toast with its name and returns false.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                int id = item.getItemId();
                item.setChecked(true);
                drawerLayout.closeDrawers();

                if (id == R.id.nav_find_parking) {
                    Toast.makeText(MainActivity.this, "find_parking", Toast.LENGTH_SHORT).show();
                } else if (id == R.id.nav_booking_history) {
                    Toast.makeText(MainActivity.this, "booking_history", Toast.LENGTH_SHORT).show();
                } else if (id == R.id.nav_rent_my_space) {
                    Toast.makeText(MainActivity.this, "rent_my_space", Toast.LENGTH_SHORT).show();
                } else if (id == R.id.nav_payments) {
                    Toast.makeText(MainActivity.this, "payments", Toast.LENGTH_SHORT).show();
                } else if (id == R.id.nav_mamage_my_listings) {
                    Toast.makeText(MainActivity.this, "mamage_my_listings", Toast.LENGTH_SHORT).show();
                } else if (id == R.id.nav_earning) {
                    Toast.makeText(MainActivity.this, "earning", Toast.LENGTH_SHORT).show();
                } else if (id == R.id.nav_vehicles) {
                    Toast.makeText(MainActivity.this, "vehicles", Toast.LENGTH_SHORT).show();
                } else if (id == R.id.nav_help) {
                    Toast.makeText(MainActivity.this, "help", Toast.LENGTH_SHORT).show();
                } else if (id == R.id.nav_ContactUs) {
                    Toast.makeText(MainActivity.this, "ContactUs", Toast.LENGTH_SHORT).show();
                } else if (id == R.id.nav_Logout) {
                    // Logout runs a mode 6 worker only while the database binder is alive, then
                    // relaunches MainActivity with CLEAR_TOP, which ends this instance and builds
                    // a fresh one.
                    if (dbService.isBinderAlive()) {
                        loginScheduler = new Login(MainActivity.this.parentActivity, 6);
                        new Thread(loginScheduler).start();
                    }
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //it clear the backstack
                    startActivity(i);
                    return true;
                }
                drawerLayout.closeDrawers();

                return false;
            }
        });


        bottomNav = findViewById(R.id.bottomNav);

        // Three items open their activities. Any item, matched or not, is reported as handled by
        // returning true.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.nav_settings:
                        Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.nav_contact:
                        Intent contactActivity = new Intent(MainActivity.this, ContactActivity.class);
                        startActivity(contactActivity);
                        break;
                    case R.id.nav_mobile_tracking:
                        Intent settings = new Intent(MainActivity.this, Settings.class);
                        startActivity(settings);
                        break;
                }

                return true;
            }
        });
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        getSupportFragmentManager();
    }

    public void onSectionAttached(int number) {
    }

    /**
     * Returns true with no items; the menu is filled later by onPrepareOptionsMenu once logged in.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;

    }

    /**
     * Runs each time the menu is prepared, including after invalidateOptionsMenu. Testing
     * menu.size() == 0 means inflation and the start of the badge poll happen once per filled
     * menu. After sign_out the menu is cleared, so the next login fills it again.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        if ((menu.size() == 0) && (this.loggedin)) {
            getMenuInflater().inflate(R.menu.main_menu_with_search, menu);
            mSearchAction = menu.findItem(R.id.action_search);

            MenuItem notificationBadge = menu.findItem(R.id.badge);
            MenuItemCompat.setActionView(notificationBadge, R.layout.badge_notification);
            View headerContainer = MenuItemCompat.getActionView(notificationBadge);
            RelativeLayout actionView = (RelativeLayout) headerContainer;
            // CounterBadge must be set here, before callAsynchronousTask's first tick can deliver
            // a count to it.
            CounterBadge = (TextView) actionView.findViewById(R.id.actionbar_notifcation_textview);
            CounterBadge.setVisibility(View.GONE);
            // Called on the main thread, so the poll's Handler posts there.
            callAsynchronousTask();

            ImageView imageButton = (ImageView) actionView.findViewById(R.id.imagebuttonid);

            imageButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Connectivity is checked at the moment of the tap; without it no request
                    // starts.
                    isInternetPresent = cd.isConnectingToInternet();

                    if (isInternetPresent) {
                        getChatUsers();
                    } else {
                        Toast.makeText(iActivity, "You don't have internet connection or it is too slow.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        if (menu.size() > 0 && !this.loggedin) {
            menu.clear();
        }
        return true;
    }

    public void getChatUsers() {

        // On the pool, as getChatCount: a retrying request must not hold up the database
        // service's requests on the serial queue.
        new getChatUsersAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Fetches the chat user list once per run. onPreExecute swaps the grid for the loading page,
     * doInBackground retries until it gets a reply, and onPostExecute opens the user list or shows
     * a toast.
     */
    private class getChatUsersAsync extends AsyncTask<String, String, String> {

        String response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity.this.parentActivity.findViewById(R.id.loadingPage).setVisibility(View.VISIBLE);
            MainActivity.this.parentActivity.findViewById(R.id.trackersGrid).setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            HttpPost httpPost;

            Integer refreshTime;

            BasicResponseHandler responseHandler = new BasicResponseHandler();


            // Each pass makes one attempt. A reply returns at once, and a failure waits and tries
            // again. The loop ends only when EXIT_APP is set, and null is then returned.
            while (!V5GlobalVariables.EXIT_APP) {

                try {

                    AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    httpPost = new HttpPost(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=messageUsersList");
                    try {
                        // The client made for this pass is closed and a second one is made for the
                        // request; that one is closed after a successful reply.
                        httpClient.close();
                        httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                        // BasicResponseHandler returns the body as a string for a status below 300
                        // and otherwise throws HttpResponseException, a ClientProtocolException,
                        // so an error status is logged and retried like a network failure. The
                        // request uses the shared FNSApplication.httpContext.
                        response = httpClient.execute(httpPost, responseHandler, FNSApplication.httpContext);
                        httpClient.close();
                        return response;
                    } catch (ClientProtocolException e) {
                        FNSV5Log.e("Error-1", e.getMessage());
                    } catch (IllegalStateException e) {
                        FNSV5Log.e("Error-2", e.getMessage());
                    } catch (IOException e) {
                        FNSV5Log.e("Error-3", e.getMessage());
                    }

                    // The wait between attempts is networkRefreshTime in seconds times 1000. For
                    // "5" it is 5000 ms; unset, "0" or a negative value falls back to 10000 ms.
                    refreshTime = 0;
                    if (V5GlobalVariables.Settings.networkRefreshTime != null)
                        refreshTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                    if (refreshTime <= 0)
                        refreshTime = 10000;
                    Thread.sleep(refreshTime);

                } catch (InterruptedException e) {
                    System.out.println("Interrupted Exception " + e);
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String paramchatUserList) {
            // Null means the loop ended on EXIT_APP, and the views are left as they are.
            if (paramchatUserList == null) return;

            chatUserList = paramchatUserList;

            // The grid returns in place of the loading page either way. An empty reply counts as
            // "no users".
            MainActivity.this.parentActivity.findViewById(R.id.loadingPage).setVisibility(View.INVISIBLE);
            MainActivity.this.parentActivity.findViewById(R.id.trackersGrid).setVisibility(View.VISIBLE);
            if (!chatUserList.isEmpty()) {
                Intent intent = new Intent(iActivity, ChatUsersList.class);
                intent.putExtra("chatUserList", chatUserList);
                MainActivity.this.startActivity(intent);
            } else {
                Toast.makeText(iActivity, "Users are not available.Try Again !", Toast.LENGTH_LONG).show();
            }


        }
    }

    /**
     * Call this from a thread with a Looper. The Handler is tied to that thread, and each tick
     * posts there to start the AsyncTask. One poll runs at a time: a new call stops the one before.
     */
    public static void callAsynchronousTask() {
        // The Handler takes the calling thread's Looper, and AsyncTask must be started from the
        // main thread. Calling this from onPrepareOptionsMenu therefore keeps getChatCount on the
        // main thread.
        final Handler handler = new Handler();
        if (badgeTimer != null) badgeTimer.cancel();
        badgeTimer = new Timer();
        chatCount = null; // a new poll does not wait for a count still retrying for the one before

        // Create a new TimerTask.
        doAsynchronousTaskMain = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Fetch the unread chat count
                            MainActivity.getChatCount();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };

        // Start scheduling.
        long delay = 0;
        // With a delay of 0 and a period of 2000, the count is fetched at once and then every 2 s.
        // Each tick starts a count unless one is still running, and any exception it throws is
        // dropped.
        long period = 2000;
        // Timer.schedule with a period runs at a fixed delay. Ticks come on the timer's own thread
        // and only post to the handler.
        badgeTimer.schedule(doAsynchronousTaskMain, delay, period);
    }


    public static void getChatCount() {
        // On the pool, so a retrying count never holds up the serial queue that the database
        // service's requests wait in. One count at a time, so retrying counts don't pile up.
        if (chatCount == null || chatCount.getStatus() == AsyncTask.Status.FINISHED)
            chatCount = new getChatCountAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }


    /**
     * Static, so it holds no reference to an activity and reaches the badge only through the
     * static CounterBadge. It runs the same retry loop as getChatUsersAsync, against the total
     * chat count request.
     */
    private static class getChatCountAsync extends AsyncTask<String, String, String> {

        String response = "";

        @Override
        protected String doInBackground(String... params) {

            HttpPost httpPost;


            Integer refreshTime;

            BasicResponseHandler responseHandler = new BasicResponseHandler();


            while (!V5GlobalVariables.EXIT_APP) {

                try {

                    AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    httpPost = new HttpPost(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=totalChatCount");
                    try {
                        httpClient.close();
                        httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                        response = httpClient.execute(httpPost, responseHandler, FNSApplication.httpContext);
                        httpClient.close();
                        return response;
                    } catch (ClientProtocolException e) {
                        FNSV5Log.e("Error-4", e.getMessage());
                    } catch (IllegalStateException e) {
                        FNSV5Log.e("Error-5", e.getMessage());
                    } catch (IOException e) {
                        FNSV5Log.e("Error-6", e.getMessage());
                    }

                    // The same wait rule as the list request: networkRefreshTime seconds, or 10000
                    // ms when unset or not positive.
                    refreshTime = 0;
                    if (V5GlobalVariables.Settings.networkRefreshTime != null)
                        refreshTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                    if (refreshTime <= 0)
                        refreshTime = 10000;
                    Thread.sleep(refreshTime);

                } catch (InterruptedException e) {
                    System.out.println("Interrupted Exception " + e);
                }

            }
            return null;
        }

        /**
         * The parameter chatCount shadows the static task field here; it is the reply text.
         */
        @Override
        protected void onPostExecute(String chatCount) {

            String CounterCount = "";

            // Null, "error" or an empty reply leaves the badge as it was.
            if (chatCount == null || chatCount.equals("error") || chatCount.isEmpty()) {

            } else {
                try {
                    // For a reply of {"totalCount":3} the badge turns visible with "3". A reply
                    // that is not JSON or lacks totalCount throws JSONException, which is dropped,
                    // and the badge stays unchanged.
                    JSONObject responseObj = new JSONObject(chatCount);
                    CounterCount = responseObj.getString("totalCount");
                    CounterBadge.setVisibility(View.VISIBLE);
                    CounterBadge.setText(CounterCount);
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Back closes an open search bar and restores all rows; otherwise super handles it.
     */
    public void onBackPressed() {
       if (this.isSearchOpened) {
           handleMenuSearch();
       } else {
           super.onBackPressed();
       }
    }

    /**
     * Toggles the search bar. Opening puts the search_bar layout in the action bar, hooks the text
     * listeners, shows the keyboard and switches the icon to close. Closing undoes each step and
     * restores every row with doVisible. It relies on mSearchAction, which onPrepareOptionsMenu
     * sets.
     */
    protected void handleMenuSearch() {
    ActionBar action = getSupportActionBar(); //get the actionbar

    if (isSearchOpened) { //test if the search is open

        action.setDisplayShowCustomEnabled(false); //disable a custom view inside the actionbar
        action.setDisplayShowTitleEnabled(true); //show the title in the action bar

        action.setDisplayUseLogoEnabled(true);

        //hides the keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtSeach.getWindowToken(), 0);

        //add the search icon in the action bar
        mSearchAction.setIcon(getResources().getDrawable(R.drawable.ic_search));

        doVisible();

        isSearchOpened = false;
    } else { //open the search entry

        action.setDisplayShowCustomEnabled(true); //enable it to display a
        // custom view in the action bar.
        action.setCustomView(R.layout.search_bar);
        action.setDisplayShowTitleEnabled(false); //hide the title

        action.setDisplayUseLogoEnabled(false);

        // The text field is looked up in the custom view just set, so the listeners below attach
        // to that view.
        edtSeach = (EditText) action.getCustomView().findViewById(R.id.edtSearch); //the text editor

        edtSeach.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                userText = s.toString().toLowerCase();
                // All rows are restored before each search, so rows hidden by earlier, longer
                // text show again.
                doVisible();
                doSearch();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text restores all rows first, so clearing the field shows the full list.
                if (charSequence.length() == 0)
                    doVisible();
                doSearch();
            }
        });


        edtSeach.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // Lower-cased, as afterTextChanged stores it, for doSearch's matching.
                    userText = edtSeach.getText().toString().toLowerCase();

                    // Method to search or filter the data
                    doSearch();
                    return true;
                }
                return false;
            }
        });

        edtSeach.requestFocus();

        //open the keyboard focused in the edtSearch
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(edtSeach, InputMethodManager.SHOW_IMPLICIT);


        //add the close icon in the action bar
        mSearchAction.setIcon(getResources().getDrawable(R.drawable.ic_close));

        isSearchOpened = true;
    }
}


    /**
     * Undoes doSearch. It walks the tracker table three levels deep: table rows, their
     * LinearLayout children, and those children's children. For each TextView found at the third
     * level whose grandparent is GONE, it shows that grandparent and the table row at i + 1.
     */
    public void doVisible() {
        TrackersDisplay trackersDisplay = new TrackersDisplay();
        View childView;
        for(int i=0; i < trackersDisplay.trackersTable.getChildCount(); i++)
        {
            childView = trackersDisplay.trackersTable.getChildAt(i);
            if(childView instanceof LinearLayout)
            {
                for(int j=0;j < ((LinearLayout) childView).getChildCount(); j++)
                {
                    View innerChild = ((LinearLayout) childView).getChildAt(j);
                    if(innerChild instanceof LinearLayout)
                    {
                        for(int k=0;k<((LinearLayout) innerChild).getChildCount(); k++)
                        {
                            View linLinearChild = ((LinearLayout) innerChild).getChildAt(k);
                            if(linLinearChild instanceof LinearLayout)
                            {
                                View linChild = ((LinearLayout) linLinearChild).getChildAt(k);
                                if(linChild instanceof TextView)
                                {
                                    String linearBaseViewName = ((TextView) linChild).getText().toString();

                                }
                            }
                            else if(linLinearChild instanceof TextView)
                            {
                                String linearBaseViewName = ((TextView) linLinearChild).getText().toString();
                                // Show the row again together with the row that follows it
                                if (((ViewGroup) linLinearChild.getParent().getParent()).getVisibility() == View.GONE) {

                                    ((ViewGroup) linLinearChild.getParent().getParent()).setVisibility(View.VISIBLE);
                                    trackersDisplay.trackersTable.getChildAt(i + 1).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    else if (innerChild instanceof TextView)
                    {
                        String innerText = ((TextView) innerChild).getText().toString();
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent Settings;
        // Handle item selection
        switch (item.getItemId()) {
            // Finishing this instance lets onDestroy set EXIT_APP, which ends the retry loops of
            // the request tasks.
            case R.id.exit:
                parentActivity.finish();
                return true;
            case R.id.sign_out:
                // Clearing loggedin before invalidateOptionsMenu makes onPrepareOptionsMenu clear
                // the menu.
                this.loggedin = false;
                if (dbService.isBinderAlive()) {
                    this.loginScheduler = new Login(this.parentActivity, 6);
                    new Thread(this.loginScheduler).start();
                }
                invalidateOptionsMenu();
                return true;
            case R.id.Rating:
                // Opens the app's store page. If no app handles the market scheme, startActivity
                // throws ActivityNotFoundException and the web page opens instead. The flags give
                // the viewer its own task and keep it out of history.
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
            case R.id.uuid:

                // The dialog is kept in muid because saveUUID and UUIDResult use it after this
                // method returns. Its field is prefilled with the current APP_UUID.
                muid = new Dialog(this);
                muid.setTitle(R.string.changeID);
                muid.setContentView(R.layout.changeid);
                Button saveButton = (Button) muid.findViewById(R.id.saveButton);
                Button cancelButton = (Button) muid.findViewById(R.id.cancelButton);
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        iActivity.saveUUID(muid);
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        muid.cancel();
                    }
                });
                EditText uuidfield = (EditText) muid.findViewById(R.id.uuidfield);
                uuidfield.setText(V5GlobalVariables.APP_UUID);
                muid.show();
                return true;
            // The badge item and action_settings both open Settings.
            case R.id.badge:
                Settings = new Intent(this, Settings.class);
                startActivity(Settings);
                return true;
            case R.id.action_search:
                handleMenuSearch();
                return true;
            case R.id.action_settings:
                Settings = new Intent(this, Settings.class);
                startActivity(Settings);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void displayPrivacyPolicy() {
        // The body ends in break, so it runs at most once: when the privacy flag is not set, the
        // policy page opens in a viewer.
        while (!privacyAccepted()) {
            Intent diplayPrivacyPolicy = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/privacypolicy.htm"));
            startActivity(diplayPrivacyPolicy);
            break;
        }
    }


    public boolean privacyAccepted() {

        if (V5GlobalVariables.PRIVACY_ACCEPTED) {
            return true;
        } else
            return false;

    }

    /**
     * Reached through IncomingHandler's reflective call. It must stay public, under this name and
     * with one Object parameter, or saveUUID's getMethod lookup fails. The result is cast to
     * String, stored as APP_UUID, and the dialog is closed.
     */
    public void UUIDResult(Object result) {
        V5GlobalVariables.APP_UUID = (String) result;
        muid.cancel();
    }

    /**
     * Saves the ID typed into the given dialog, which UUIDResult then closes.
     */
    public void saveUUID(Dialog dialog) {
        // Stored so that UUIDResult closes the same dialog.
        muid = dialog;
        EditText uuidfield = (EditText) muid.findViewById(R.id.uuidfield);
        try {
            // The invoker carries the database intent, the method to call back, this instance and
            // the typed ID. rMessenger is mainMessenger's binder, so a reply lands in
            // IncomingHandler.
            Message message = Message.obtain(null, SQLQueries.MSG_SAVE_UUID);
            MiscClasses.ResultInvoker invoker = new MiscClasses.ResultInvoker();
            invoker.cIntent = Login.dbintent;
            invoker.rMessenger = MainActivity.mainMessenger.getBinder();
            try {
                // Looked up by name so the database service can call it back
                invoker.method = getClass().getMethod("UUIDResult", Object.class);
                invoker.methodObject = this;
                invoker.isCallback = true;
                invoker.parameters = uuidfield.getText().toString();

            } catch (NoSuchMethodException e) {
            }
            message.obj = invoker;
            // Needs the database service connected, since mConnection sets
            // Login.mServiceMessenger. A RemoteException is dropped and the dialog stays open.
            Login.mServiceMessenger.send(message);
        } catch (RemoteException e) {
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, back included, goes on to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            isTaskRoot();
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Flattens a view tree recursively. A view that is not a group returns a one-item list of
     * itself. A group adds itself before each child's flattened list, so a group v with leaf
     * children A and B gives [v, A, v, B], and an empty group gives an empty list.
     */
    private ArrayList<View> getAllChildren(View v) {

        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup viewGroup = (ViewGroup) v;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {

            View child = viewGroup.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;
    }


    /**
     * Hides the tracker rows whose label does not contain userText, walking the table through the
     * same three levels as doVisible. userText is lower-cased where it is set and each label is
     * lower-cased here, so the row matching ignores case. Nothing happens while userText is null.
     */
    private void doSearch() {

        TrackersDisplay trackersDisplay = new TrackersDisplay();

        if (userText != null) {
            View childView;
            for (int i=0; i < trackersDisplay.trackersTable.getChildCount(); i++)
            {
                childView = trackersDisplay.trackersTable.getChildAt(i);
            }

            // Hiding a row also hides the row after it, and doVisible shows both again.
            for (int i=0; i < trackersDisplay.trackersTable.getChildCount(); i++) {


                childView = trackersDisplay.trackersTable.getChildAt(i);
                if (childView instanceof LinearLayout) {
                    for (int j = 0; j < ((LinearLayout) childView).getChildCount(); j++) {
                        View linearLayout = ((LinearLayout) childView).getChildAt(j);
                        if (linearLayout instanceof LinearLayout) {
                            for (int k = 0; k < ((LinearLayout) linearLayout).getChildCount(); k++) {
                                View linLinearChild = ((LinearLayout) linearLayout).getChildAt(k);
                                if (linLinearChild instanceof LinearLayout) {
                                    View linChild = ((LinearLayout) linLinearChild).getChildAt(k);
                                    if (linChild instanceof TextView) { //used to check for type
                                        String linearBaseViewName = ((TextView) linChild).getText().toString(); //stores the textbox content type text in a string
                                    }
                                } else if (linLinearChild instanceof TextView) {
                                    String linearBaseViewName = ((TextView) linLinearChild).getText().toString();
                                    // Hide rows that do not contain the search text, together with the row that follows
                                    if (!linearBaseViewName.toLowerCase().contains(userText)) {
                                        ((ViewGroup) linLinearChild.getParent().getParent()).setVisibility(View.GONE);
                                        trackersDisplay.trackersTable.getChildAt(i + 1).setVisibility(View.GONE);
                                    }
                                }
                            }
                        } else if (linearLayout instanceof TextView) { //used to check for type
                                String innerText = ((TextView) linearLayout).getText().toString(); //stores the textbox content type text in a string
                            }
                        }
                   }
                 else if (childView instanceof TextView) {
                    String parentText = ((TextView) childView).getText().toString();

                }
            }

            // This check only prints the indexes of names containing userText. The names are not
            // lower-cased here, so this match is case-sensitive.
            String[] trackerNames = ((GlobalClass) getApplicationContext()).getTrackerNames();
            for (int i = 0; i < trackerNames.length; i++) {
                if (trackerNames[i].contains(userText)) {
                    System.out.println("Found on index " + i);
                }
            }
            TrackersDisplay.cols.getId();
        }

    }

    /**
     * Replaces the container's fragment and adds the change to the back stack, so Back returns to
     * the previous fragment.
     */
    private void setFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void loginComplete() {

    }

    /**
     * Handles messages on the main thread by their what code. 9 starts a mode 9 Login worker, 8
     * sends code 16 to the locator, 4 refreshes the grid and forwards map data, 3 shows the grid,
     * 2 shows the login form, 1 finishes login, and 65533 runs a callback. Unmatched codes go to
     * super.
     */
    public class IncomingHandler extends Handler {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 9:
                    FNSV5Log.i(FNSV5Log.Tags.INFO, "Save setting called");
                    Login login = new Login(MainActivity.iActivity, 9);
                    new Thread(login).start();
                    return;
                case 8:
                    FNSV5Log.i(FNSV5Log.Tags.INFO, "Settings Updated");
                    // With no locator connected, the case breaks out of the switch and the message
                    // is dropped without reaching super.
                    if (locatorServiceMessenger != null) {
                        Message updateMessage = new Message();
                        updateMessage.what = 16;
                        try {
                            locatorServiceMessenger.send(updateMessage);
                            return;
                        } catch (RemoteException e) {
                            return;
                        }
                    }

                    break;
                case 4:
                    // When updateList returns null nothing is forwarded. Otherwise its JSON goes
                    // to MapsMessenger under code 4, and a RemoteException there is dropped.
                    JSONObject mapObject = TrackersDisplay.updateList(((MiscClasses.TrackersMessage) msg.obj).list);
                    MainActivity.this.imageViewd.setVisibility(View.GONE);
                    if (mapObject != null) {

                        Message message = new Message();
                        message.what = 4;
                        message.obj = mapObject;

                        if (MapsMessenger != null) {
                            try {
                                MapsMessenger.send(message);
                            } catch (RemoteException e) {
                            }
                        }
                    }
                    return;
                // Switches from login to the tracker grid and keeps the keyboard hidden. The login
                // fields are disabled and the message is kept in msgForSearchEmpty.
                case 3:
                    MiscClasses.TrackersMessage trackersList = (MiscClasses.TrackersMessage) msg.obj;
                    trackersList.activityObject.findViewById(R.id.loadingPage).setVisibility(View.INVISIBLE);
                    imageViewd.setVisibility(View.GONE);
                    trackersList.activityObject.findViewById(R.id.loginPage).setVisibility(View.GONE);
                    trackersList.activityObject.findViewById(R.id.bg_login).setVisibility(View.GONE);
                    trackersList.activityObject.findViewById(R.id.toolbar_actionbar).setVisibility(View.VISIBLE);
                    trackersList.activityObject.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    trackersList.activityObject.findViewById(R.id.ti_username).setEnabled(false);
                    trackersList.activityObject.findViewById(R.id.ti_password).setEnabled(false);
                    msgForSearchEmpty = trackersList;
                    trackersGrid = (ScrollView) trackersList.activityObject.findViewById(R.id.trackersGrid);
                    TrackersDisplay.createList(trackersList.activityObject, trackersGrid, trackersList.list);
                    trackersGrid.setVisibility(View.VISIBLE);
                    currentPage = R.id.trackersGrid;
                    // Once the grid is built, a GeoLocation worker starts in COMPLETE mode on its
                    // own thread.
                    new Thread(new GeoLocation(GeoLocation.COMPLETE)).start();
                    return;
                case 2:
                    // Shows the login form again, refilled with the values in loginMessage.gp.
                    MiscClasses.LoginMessage loginMessage = (MiscClasses.LoginMessage) msg.obj;
                    EditText usernameField = (EditText) loginMessage.activityObject.findViewById(R.id.ti_username);
                    EditText passwordField = (EditText) loginMessage.activityObject.findViewById(R.id.ti_password);
                    Spinner timezoneSpinner = (Spinner) loginMessage.activityObject.findViewById(R.id.dd_timezones);

                    usernameField.setText(loginMessage.gp.username);
                    passwordField.setText(loginMessage.gp.password);
                    String[] timezones = loginMessage.activityObject.getResources().getStringArray(R.array.tzlist);
                    int j = 0;

                    // A linear search for the saved time zone. If it is not in tzlist, j ends at
                    // timezones.length and is reset to 0, so the first entry is selected.
                    while (j < timezones.length) {
                        if (timezones[j].equals(loginMessage.gp.timezone)) {

                            break;
                        } else {
                            j++;
                        }
                    }

                    if (j == timezones.length)
                        j = 0;
                    timezoneSpinner.setSelection(j, true);
                    loginMessage.activityObject.findViewById(R.id.loadingPage).setVisibility(View.INVISIBLE);
                    loginMessage.activityObject.findViewById(R.id.image_view1).setVisibility(View.INVISIBLE);
                    loginMessage.activityObject.findViewById(R.id.loginPage).setVisibility(View.VISIBLE);
                    loginMessage.activityObject.findViewById(R.id.bg_login).setVisibility(View.VISIBLE);
                    currentPage = R.id.loginPage;
                    loginMessage.activityObject.loginScheduler = null;

                    // The toast depends on connectivity at this moment: connected shows the
                    // credential mismatch text, otherwise the missing connection is reported.
                    MainActivity.isInternetPresent = MainActivity.cd.isConnectingToInternet();

                    if (isInternetPresent) {
                        Toast.makeText(iActivity, "The username and password you entered don't match", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(iActivity, "You don't have internet connection.", Toast.LENGTH_LONG).show();
                    }
                    return;

                case 1:
                    MiscClasses.LoginMessage successMessage = (MiscClasses.LoginMessage) msg.obj;
                    // Tracker loading starts on its own thread. Setting loggedin before
                    // invalidateOptionsMenu lets onPrepareOptionsMenu fill the menu and start the
                    // badge poll.
                    new Thread(successMessage.activityObject.trackersLoader).start();
                    successMessage.activityObject.loginScheduler = null;
                    MainActivity.loggedin = true;
                    successMessage.activityObject.invalidateOptionsMenu();
                    return;
                // This reply carries a ResultInvoker, such as the one saveUUID builds. The named
                // method runs reflectively on this handler's thread, which is the main thread
                // because the handler was created in onCreate. Invocation failures are logged.
                case 65533:
                    MiscClasses.ResultInvoker invoker = (MiscClasses.ResultInvoker) msg.obj;
                    if (invoker.isCallback)
                        try {
                            invoker.method.invoke(invoker.methodObject, invoker.arguments);
                        } catch (IllegalAccessException e) {
                            FNSV5Log.e("Error", e.getMessage());
                        } catch (InvocationTargetException e) {
                            FNSV5Log.e("Error", String.valueOf(e.getCause()));
                        }
                    return;
                default:
                    super.handleMessage(msg);
                    return;
            }
        }
    }
}

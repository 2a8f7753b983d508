/*
 * A fragment that inflates the home list layout and drives the login, tracker grid and map updates
 * through a single Handler. Each onCreateView replaces the static mainMessenger, and messages sent
 * to it are dispatched by IncomingHandler on their what code: login success, login page fill, grid
 * display, map update, settings relay and reflective callbacks. Most state is held in static
 * fields shared by all instances, such as messengers, service binders and currentPage. The two
 * ServiceConnection objects publish the locator and database service messengers once those
 * services are bound, and clear them on disconnect.
 */
package com.elbero.version5.gcecvsix;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;

import androidx.fragment.app.Fragment;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

public class homelListFragment extends Fragment {

    /**
     * Replaced on every onCreateView, so senders holding an older reference reach the handler of
     * an earlier view.
     */
    public static Messenger mainMessenger;

    public static Messenger locatorServiceMessenger;
    public static Messenger MapsMessenger;
    public static Boolean BindedOnCreate = true;
    public Dialog muid;
    public static MainActivity iActivity;
    public static IBinder locatorService;
    public static IBinder dbService;
    public static String TrackingID;

    public MainActivity parentActivity;
    /**
     * Holds the layout id of the page now shown. It starts at the loading page, case 2 sets it to
     * the login page and case 3 sets it to the tracker grid.
     */
    public static int currentPage = R.id.loadingPage;
    public Button signInButton;
    public RelativeLayout menu;
    public Boolean loggedin = false;
    public TrackersLoader trackersLoader;

    public static Intent locatorIntent;

    public static TableLayout trackersTable; //dynamic table listing the trackers
    public static ScrollView trackersGrid;
    public static TrackersDisplay trackersDisplay;

    public static homelListFragment myhomelistFragment;

    public static homelListFragment newInstance() {
        return new homelListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.homelist, container,
                false);

        // The no-argument Handler constructor binds to the Looper of the calling thread, which
        // here is the UI thread, so every case below may touch views.
        mainMessenger = new Messenger(new IncomingHandler());

        trackersLoader = new TrackersLoader(getActivity());

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The attaching activity must be a MainActivity, otherwise this cast throws
        // ClassCastException.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(1);
    }

    /**
     * Declared static, so it keeps no reference to a fragment; each case reads its activity from
     * message.obj or from static fields.
     */
    public static class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case 1:
                    // login succeeded: start loading the trackers
                    final MiscClasses.LoginMessage lm = (MiscClasses.LoginMessage)message.obj;
                    // The loader runs on its own thread so the UI thread is not blocked. Clearing
                    // loginScheduler and setting the logged-in flag before invalidateOptionsMenu
                    // lets the rebuilt menu reflect the login.
                    Thread trackersloader = new Thread(lm.activityObject.trackersLoader);
                    trackersloader.start();
                    lm.activityObject.loginScheduler = null;
                    MainActivity.loggedin = true;
                    lm.activityObject.invalidateOptionsMenu();
                    break;

                case 3:
                    // show the trackers grid
                    MiscClasses.TrackersMessage tl = (MiscClasses.TrackersMessage)message.obj;
                    tl.activityObject.findViewById(R.id.loadingPage).setVisibility(View.INVISIBLE);
                    tl.activityObject.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    // Credentials are locked once the grid is shown.
                    tl.activityObject.findViewById(R.id.ti_username).setEnabled(false);
                    tl.activityObject.findViewById(R.id.ti_password).setEnabled(false);

                    // Kept in a static field so later code can reach the grid without a view
                    // lookup.
                    trackersGrid = (ScrollView) tl.activityObject.findViewById(R.id.trackersGrid);
                    TrackersDisplay.createList(tl.activityObject, trackersGrid, tl.list);
                    trackersGrid.setVisibility(View.VISIBLE);
                    currentPage = R.id.trackersGrid;


                    break;

                case 2:
                    // show the login page filled with the stored details
                    MiscClasses.LoginMessage lm1 = (MiscClasses.LoginMessage)message.obj;
                    EditText id = (EditText) lm1.activityObject.findViewById(R.id.ti_username);
                    EditText pw = (EditText) lm1.activityObject.findViewById(R.id.ti_password);
                    Spinner dd = (Spinner) lm1.activityObject.findViewById(R.id.dd_timezones);
                    String[] tz = lm1.activityObject.getResources().getStringArray(R.array.tzlist);
                    id.setText(lm1.gp.username);
                    pw.setText(lm1.gp.password);

                    int i;
                    // Linear search for the stored timezone. With tz = ["A","B","C"] and timezone
                    // "B" the loop breaks at i = 1. With an unknown timezone i ends at 3, equal to
                    // tz.length, and is reset to 0 so the first entry is selected.
                    for (i = 0; i < tz.length; i++) {
                        if (tz[i].equals(lm1.gp.timezone))
                            break;
                    }
                    if (i == tz.length)
                        i = 0;
                    dd.setSelection(i, true);

                    lm1.activityObject.findViewById(R.id.loadingPage).setVisibility(View.INVISIBLE);
                    lm1.activityObject.findViewById(R.id.loginPage).setVisibility(View.VISIBLE);
                    currentPage = R.id.loginPage;

                    lm1.activityObject.loginScheduler = null;

                    break;

                case 4:
                    // forward updated tracker data to the maps
                    JSONObject obj =
                            TrackersDisplay.updateList(((MiscClasses.TrackersMessage)message.obj).list);
                    // Nothing is sent when updateList returns null or when no maps messenger is
                    // registered. A RemoteException drops the update silently.
                    if(obj != null) {
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = obj;
                        if (homelListFragment.MapsMessenger != null) {
                            try {
                                homelListFragment.MapsMessenger.send(msg);
                            } catch (RemoteException e) {
                                // ignored
                            }
                        }
                    }
                    break;

                case 8:
                    FNSV5Log.i(FNSV5Log.Tags.INFO, "Settings Updated");
                    if (homelListFragment.locatorServiceMessenger != null) {
                        Message msg = new Message();
                        // The settings change is passed on to the locator service as what 16, but
                        // only while that service is bound.
                        msg.what = 16;

                        try {
                            homelListFragment.locatorServiceMessenger.send(msg);
                        } catch (RemoteException e) {
                            // ignored
                        }
                    }
                    break;

                case 65533:
                    MiscClasses.ResultInvoker result = (MiscClasses.ResultInvoker)message.obj;

                    // Only results flagged as callbacks are invoked; all others are consumed here
                    // without effect.
                    if(result.isCallback) {
                        try {
                            // Callback results are invoked by reflection. Exceptions from the
                            // target or from access checks are logged.
                            result.method.invoke(result.methodObject, result.arguments);
                        } catch (InvocationTargetException e) {
                            FNSV5Log.e("Error", String.valueOf(e.getCause()));
                        } catch (IllegalAccessException e) {
                            FNSV5Log.e("Error", e.getMessage());
                        }
                    }
                    break;

                default:
                    // Unrecognised codes fall through to the base Handler.
                    super.handleMessage(message);
                    break;
            }
        }
    }

    public ServiceConnection locatorConnection = new ServiceConnection() {

        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Case 8 sends only while this messenger is non-null.
            homelListFragment.locatorServiceMessenger = new Messenger(service);
            locatorService = service;

        }

        // Called when the connection with the service disconnects
        // unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the messenger stops further settings relays until the service reconnects.
            homelListFragment.locatorServiceMessenger = null;
        }
    };

    public ServiceConnection mConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The database service messenger is published on Login rather than on this fragment,
            // and it is cleared again on disconnect.
            Login.mServiceMessenger = new Messenger(service);
            dbService = service;

        }

        // Called when the connection with the service disconnects
        // unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            Login.mServiceMessenger = null;
        }
    };




}

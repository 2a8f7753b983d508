/*
 * Runs as a sticky background service that reads its parameters from the database service and
 * streams location fixes as text packets through FNSSend. onCreate binds to the database through
 * dbintent. Once connected, getGlobals and then getSettings each send a request Message whose
 * ResultInvoker carries this service's reply binder and a reflected callback. IncomingHandler
 * receives the replies on mServiceMessenger and invokes readGlobalParams or readSettingsParams.
 * The latter copies the settings into V5GlobalVariables.Settings and calls initiateService, which
 * starts an FNSSend thread and registers the location listeners.
 */
package com.elbero.version5.gcecvsix;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/***************************************************************************
   Locator.java - Service that streams location information to cloud server
 **************************************************************************/

public class FNSLocator extends Service{

    /**
     * Static so that initListeners can unregister the previous round's listeners before creating
     * new ones.
     */
    public static LocationListener listener1;
    public static LocationListener listener2;
    public static LocationListener listener3;
    public static final String tag = "FNSLocator";
    /**
     * Set in onCreate; the static handler uses it to reach the running service.
     */
    public static FNSLocator iLocator;
    /**
     * Incremented after each listener round that gets registered, and stamped into that round's
     * listeners so the location logs show which round produced a fix.
     */
    public static Integer callCounter = 0;
    public static Messenger databaseMessenger;
    public static Intent dbintent;
    private LocationManager mLocation;
    /**
     * Created at class load and shared by every instance; its binder is both the reply address in
     * requests and what onBind returns to clients.
     */
    public static Messenger mServiceMessenger = new Messenger(new IncomingHandler());

    public static class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg)
        {
            MiscClasses.ResultInvoker result;
            switch (msg.what)
            {
                // Result routed back from the database service: invoke the requested callback
                case 65533:
                    result = (MiscClasses.ResultInvoker) msg.obj;
                    // The callback runs on the handler's thread and receives result.arguments. A
                    // failure inside it is logged and does not reach the sender.
                    if (result.isCallback)
                    {
                        try {
                            result.method.invoke(result.methodObject,result.arguments);
                        } catch (InvocationTargetException | IllegalAccessException e) {
                            Log.e(tag, "Callback failed", e);
                        }
                    }
                    break;
                // Restart the location listeners
                case 16:
                    // Requires iLocator and its LocationManager to be set, that is, onCreate must
                    // already have run.
                    FNSLocator.iLocator.initListeners();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
    public void readSettingsParams(Object result)
    {
        HashMap<String, String> params = (HashMap<String, String>)result;
        // An empty map keeps the earlier settings, but initiateService still runs, so the
        // listeners start with whatever values are already in memory.
        if (params.size() > 0)
        {
            V5GlobalVariables.Settings.networkRefreshTime = params.get("networkRefreshTime");
            V5GlobalVariables.Settings.mobileTracking = params.get("mobileTracking");
            V5GlobalVariables.Settings.movementReport = params.get("movementReport");
            V5GlobalVariables.Settings.stoppedReport = params.get("stoppedReport");
            V5GlobalVariables.Settings.movementFilter = params.get("movementFilter");
            V5GlobalVariables.Settings.overspeedLimit = params.get("overspeedLimit");
            V5GlobalVariables.Settings.distanceReport = params.get("distanceReport");
            V5GlobalVariables.Settings.metricSystem = params.get("metricSystem");
            Log.e("FNSLocator",V5GlobalVariables.Settings.networkRefreshTime);
            Log.e("FNSLocator",V5GlobalVariables.Settings.metricSystem);
        }
        initiateService();

    }
    public void readGlobalParams(Object result)
    {
        // Only the UUID is taken; with an empty map APP_UUID keeps its current value.
        HashMap<String, String> params = (HashMap<String, String>)result;
        MiscClasses.GlobalParams globalParams = new MiscClasses.GlobalParams();
        if (params.size() > 0)
        {
            globalParams.UUID = params.get("UUID");
            V5GlobalVariables.APP_UUID = globalParams.UUID;
        }

    }

    private void getGlobals()
    {
        Message msg;
        try
        {
            // Request the global parameters from the database service
            msg = Message.obtain(null, SQLQueries.MSG_GET_GLOBALS);
            MiscClasses.ResultInvoker msgObj = new MiscClasses.ResultInvoker();
            msgObj.cIntent = dbintent;
            // Tells the database service where to send its reply, which lands in IncomingHandler.
            msgObj.rMessenger = mServiceMessenger.getBinder();
            try {
                // If the method cannot be found, the request is still sent, without the callback
                // fields being set here.
                msgObj.method = this.getClass().getMethod("readGlobalParams",
                        Object.class);
                msgObj.methodObject = this;
                msgObj.isCallback = true;
            } catch (NoSuchMethodException e) {
            }
            msg.obj = msgObj;
            try
            {
                databaseMessenger.send(msg);
            }
            catch (NullPointerException e)
            {
                FNSV5Log.e("Error",e.getMessage());
            }
        } catch (RemoteException rEx)
        {

        }
        // The settings request is sent after the globals request, whether or not that one
        // succeeded.
        getSettings();

    }
    /**
     * Same request pattern as getGlobals; the reply's callback, readSettingsParams, is what starts
     * tracking.
     */
    private void getSettings()
    {
        Message msg;
        try
        {
            // Request the local settings from the database service
            msg = Message.obtain(null, SQLQueries.MSG_GET_SETTINGS);
            MiscClasses.ResultInvoker msgObj = new MiscClasses.ResultInvoker();
            msgObj.cIntent = dbintent;
            msgObj.rMessenger = mServiceMessenger.getBinder();
            try {
                msgObj.method = this.getClass().getMethod("readSettingsParams",
                        Object.class);
                msgObj.methodObject = this;
                msgObj.isCallback = true;
            } catch (NoSuchMethodException e) {
            }
            msg.obj = msgObj;
            try
            {
                databaseMessenger.send(msg);
            }
            catch (NullPointerException e)
            {
                FNSV5Log.e("Error",e.getMessage());
            }
        } catch (RemoteException rEx)
        {

        }
    }

    public void initListeners()
    {
        // Unregisters and clears the earlier listeners first, so repeated calls, such as message
        // 16, do not leave duplicate registrations.
        if (listener1 != null)
        {
            mLocation.removeUpdates(listener1);
        }
        if (listener2 != null)
        {
            mLocation.removeUpdates(listener2);
        }
        if (listener3 != null)
        {
            mLocation.removeUpdates(listener3);
        }
        listener1 = listener2 = listener3 = null;
        // Tracking is off when mobileTracking is null or parses to 0. A non-numeric value in any
        // setting read here makes parseInt throw.
        if (V5GlobalVariables.Settings.mobileTracking != null && (Integer.parseInt(V5GlobalVariables.Settings.mobileTracking) != 0))
        {
            Integer minNotifyTime = 0,minNotifyDistance = 0;
            if (V5GlobalVariables.Settings.movementReport != null)
                minNotifyDistance = Integer.parseInt(V5GlobalVariables.Settings.movementReport);
            if (V5GlobalVariables.Settings.stoppedReport != null)
                minNotifyTime = Integer.parseInt(V5GlobalVariables.Settings.stoppedReport)*1000;

            listener1 = new LocationHandler("network",callCounter);
            listener2 = new LocationHandler("gps",callCounter);
            // If neither location permission is granted, the method returns before anything is
            // registered, and callCounter is not incremented.
            if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                // No location permission granted, so no updates can be requested
                return;
            }
            mLocation.requestLocationUpdates("network", minNotifyTime, minNotifyDistance, listener1);
            mLocation.requestLocationUpdates("gps", minNotifyTime, minNotifyDistance, listener2);
            // The extra gps listener asks for every fix, with no time or distance threshold, so
            // the over-speed check sees all of them.
            if (V5GlobalVariables.Settings.overspeedLimit != null && (Integer.parseInt(V5GlobalVariables.Settings.overspeedLimit) > 0))
            {
                listener3 = new LocationHandler("EVENT_HANDLER",callCounter);
                mLocation.requestLocationUpdates("gps", 0,0, listener3);
            }
            callCounter++;

        }
    }
    public class LocationHandler implements LocationListener
    {
        public String Provider;
        public Integer callCount;
        public LocationHandler(String provider,Integer callCount)
        {
            super();
            this.Provider = provider;
            this.callCount = callCount;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Code 0 marks a routine fix; only the over-speed listener can change it.
            String locationCode = "0";
            if (this.Provider.equals("EVENT_HANDLER"))
            {
                Log.i(tag, "Location Event Handler");
                // Speed is in m/s; 3.6 converts it to km/h
                if ((location.getSpeed()*3.6) > Float.parseFloat(V5GlobalVariables.Settings.overspeedLimit))
                {
                    locationCode = "99";
                }
                else
                    return;
            }
            location.getAccuracy();
            Log.i(tag,"New Location Jordan:["+this.Provider+"]["+callCount.toString()+"]"+location.getLatitude()+","+location.getLongitude());
            // Comma-separated packet: marker, app UUID, code, latitude, longitude, a constant 1,
            // altitude, bearing, the fix's own provider, speed in m/s as reported, and fix time in
            // milliseconds since the epoch.
            String locString = "#FNSLOC,"+V5GlobalVariables.APP_UUID+","+locationCode+","+Double.toString(location.getLatitude())+
                    ","+Double.toString(location.getLongitude())+","+"1"+","+Double.toString(location.getAltitude())+","+
                    Float.toString(location.getBearing())+","+location.getProvider()+","+Float.toString(location.getSpeed())+","+Long.toString(location.getTime());
            FNSSend.sendPacket(locString);

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    public ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,	IBinder service) {

            // Saved statically so that getGlobals and getSettings can send requests, then the
            // parameter reads begin.
            FNSLocator.databaseMessenger = new Messenger(service);
            getGlobals();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this, sends hit the NullPointerException handlers in getGlobals and
            // getSettings.
            FNSLocator.databaseMessenger = null;
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Loads static settings only if no server host has been loaded yet.
        if (V5GlobalVariables.SERVER_HOST == null)
            MiscClasses.StaticSettings.loadSettings(this);
        // Set before binding, because the replies that follow reach this instance through
        // iLocator.
        iLocator = this;
        Log.i(tag,"FNSLocator Service is being created");
        FNSLocator.dbintent = new Intent(this,DatabaseActivity.class);
        dbintent.setData(V5GlobalVariables.DATABASE_URI);
        V5GlobalVariables.EXIT_FNSLOCATOR_SERVICE = false;
        // Must be set before initListeners runs; initiateService fetches it again.
        mLocation = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        try
        {
            bindService(FNSLocator.dbintent,mConnection,Context.BIND_AUTO_CREATE);
        }
        catch (RuntimeException e)
        {
            Log.e("Error",e.getMessage());
        }

    }

    @Override
    public IBinder onBind(Intent intent) {

        // Clients bind to message this service; for example, message 16 restarts the listeners.
        return mServiceMessenger.getBinder();
    }

    @Override
    public void onDestroy()
    {
        // Stops all three listeners before unbinding, so no further fixes arrive once the service
        // is gone.
        for (LocationListener listener : new LocationListener[] {listener1, listener2, listener3})
            if (listener != null) mLocation.removeUpdates(listener);
        unbindService(mConnection);
        super.onDestroy();
    }


    public void initiateService()
    {
        // The sender runs on its own thread, started before the listeners, which hand their
        // packets to FNSSend.sendPacket.
        Thread sSocket = new Thread(new FNSSend());
        sSocket.start();
        mLocation = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        initListeners();
        Log.i(tag, "Locator Started for " + V5GlobalVariables.APP_UUID);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    /**
     * onCreateDialog returns whatever setDialog stored, so setDialog must be called before the
     * fragment is shown.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        // Global field to contain the error dialog
        private Dialog mDialog = null;

        // Set the dialog to display
        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        // Return a Dialog to the DialogFragment.
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }
}

/*
 * On boot completion or the custom STARTFNS action, two services of this app are started by
 * explicit class name. Any other broadcast triggers a scan of every network the
 * ConnectivityManager reports, and the result is stored in the shared static flag
 * V5GlobalVariables.IS_NETWORK_CONNECTED.
 */
package com.elbero.version5.gcecvsix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Intercepts Boot Completed achievement and starts FNS Locator;
 * other broadcasts refresh the network connection state
 */
public class fnsBroadcastReceiver extends BroadcastReceiver {

    /**
     * The loop visits every reported network without stopping early, so both the WIFI and the
     * MOBILE log lines can appear in one call. The result is true if either type is connected and
     * false when the array is empty.
     */
    private boolean haveNetworkConnection (Context context) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()) {
                    haveConnectedWifi = true;
                    FNSV5Log.i(FNSV5Log.Tags.INFO, "WIFI Connected");
                }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) {
                    haveConnectedMobile = true;
                    FNSV5Log.i(FNSV5Log.Tags.INFO, "Mobile Connected");
                }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") || intent.getAction().equals("android.intent.action.STARTFNS") )
        {
            Log.e("com.elbero", "Broadcast received : " + intent.getAction());
            Intent databaseIntent = new Intent();
            // The services are addressed by this app's package and class names. DatabaseActivity is
            // requested before FNSLocator.
            databaseIntent.setClassName("com.elbero.version5.gcecvsix", "com.elbero.version5.gcecvsix.DatabaseActivity");
            context.startService(databaseIntent);
            Intent locatorIntent = new Intent();
            locatorIntent.setClassName("com.elbero.version5.gcecvsix", "com.elbero.version5.gcecvsix.FNSLocator");
            context.startService(locatorIntent);

        }
        else {
            FNSV5Log.e(FNSV5Log.Tags.ERROR, "Broadcast received : " + intent.getAction());
            // The flag is overwritten on every non-start broadcast, so it always holds the state
            // seen by the most recent scan.
            V5GlobalVariables.IS_NETWORK_CONNECTED = haveNetworkConnection(context);
        }
    }
}

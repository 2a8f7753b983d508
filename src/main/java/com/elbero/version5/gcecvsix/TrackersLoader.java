/*
 * Polls the server for the fleet's tracker list on a background thread and hands each list to
 * MainActivity's messenger. run retries getTrackers every 3 s until the first list arrives and
 * sends it once. It then loops: sleep for refreshTime, check stopped again, fetch, and send only
 * non-null lists. stopped reads the global EXIT_APP flag and the owning activity's destroyed
 * state, so either one ends the thread. The activity passed in must be a MainActivity, because
 * sendList casts it.
 */
package com.elbero.version5.gcecvsix;

import android.app.Activity;
import android.net.http.AndroidHttpClient;
import android.os.Message;
import android.os.RemoteException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the tracker list for MainActivity. The first list goes to MainActivity.mainMessenger as
 * what=3, then a fresh list every networkRefreshTime seconds as what=4, until EXIT_APP is set or
 * the activity that started the loader is destroyed. A failed request is retried after a pause.
 */
public class TrackersLoader implements Runnable {

    /**
     * The destruction of this activity stops the loop, and it travels in every message.
     */
    private Activity activityObject;

    public TrackersLoader(Activity activity) {
        this.activityObject = activity;
    }

    private boolean stopped() {
        return V5GlobalVariables.EXIT_APP || activityObject.isDestroyed();
    }

    /**
     * Returns the tracker array, or null when the request or the JSON fails.
     */
    private JSONArray getTrackers() {
        BasicResponseHandler responseHandler = new BasicResponseHandler();
        // A new client is built for every request and closed after the catches, whether the
        // request succeeded or not.
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
        JSONArray result = null;

        try {
            HttpGet httpget = new HttpGet(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=display&hh=1");

            BasicHttpParams httpParameters = new BasicHttpParams();
            // Connect and read timeouts of 19 s each bound a single attempt.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 19000);
            HttpConnectionParams.setSoTimeout(httpParameters, 19000);
            httpget.setParams(httpParameters);

            // Uses FNSApplication.httpContext, the same context the app's other requests use.
            String responseText = httpClient.execute(httpget, responseHandler, FNSApplication.httpContext);
            // A reply that is not a JSON array throws JSONException, and the method returns null.
            result = new JSONArray(responseText);
        } catch (ClientProtocolException e) {
            FNSV5Log.e(TrackersLoader.this.getClass().getName() + "Error", e.getMessage());
        } catch (IOException e) {
            FNSV5Log.e(TrackersLoader.this.getClass().getName() + "Error", e.getMessage());
        } catch (IllegalStateException e) {
            FNSV5Log.e(TrackersLoader.this.getClass().getName() + "Error", e.getMessage());
        } catch (JSONException e) {
            FNSV5Log.e(TrackersLoader.this.getClass().getName() + "Error", e.getMessage());
        }

        httpClient.close();
        return result;
    }

    private void sendList(int what, JSONArray list) {
        try {
            // Message.obtain takes a pooled message; its target is whatever handler the messenger
            // wraps.
            Message msg = Message.obtain(null, what);
            MiscClasses.TrackersMessage tm = new MiscClasses.TrackersMessage();
            tm.list = list;
            tm.activityObject = (MainActivity) activityObject;
            msg.obj = tm;
            // A RemoteException is only logged, and that list is dropped.
            MainActivity.mainMessenger.send(msg);
        } catch (RemoteException re) {
            FNSV5Log.e("Error", re.getMessage());
        }
    }

    /**
     * networkRefreshTime in milliseconds; missing, zero or negative gives 10000 ms.
     */
    private int refreshTime() {
        // Examples: "5" gives 5000 ms, while null, "0", "-3" and "abc" give 10000 ms. "3000000"
        // times 1000 overflows int to a negative value, which also ends at 10000.
        int refreshTime = 0;
        try {
            if (V5GlobalVariables.Settings.networkRefreshTime != null) {
                refreshTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
            }
        } catch (NumberFormatException e) {
            FNSV5Log.e("Error", e.getMessage());
        }
        if (refreshTime <= 0) {
            refreshTime = 10000;
        }
        return refreshTime;
    }

    private void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void run() {
        JSONArray list = null;

        // The first list is awaited, retrying every 3 seconds.
        while (!stopped()) {
            list = getTrackers();
            if (list != null) {
                break;
            }
            pause(3000);
        }
        // Reached with null only when stopped became true before any list arrived, so nothing is
        // sent.
        if (list == null) {
            return;
        }
        FNSV5Log.i(FNSV5Log.Tags.INFO, "Trackers loaded: " + list.length());
        sendList(3, list);

        while (!stopped()) {
            // Read again every cycle, so a changed networkRefreshTime applies from the next pause
            // on.
            pause(refreshTime());
            // Checked again after the sleep, so a stop during the pause causes no extra request.
            if (stopped()) {
                break;
            }
            list = getTrackers();
            // A failed refresh sends nothing; the next try comes after another full pause.
            if (list != null) {
                sendList(4, list);
            }
        }
    }
}

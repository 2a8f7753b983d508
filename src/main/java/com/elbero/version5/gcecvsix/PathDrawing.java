/*
 * Fetches the current trip for one tracker from the server on a background thread and hands the
 * parsed JSON back to the map screen through a Messenger. The constructor captures the activity,
 * tracker id and status character, and wraps the binder of LiveMaps' static messenger, so
 * LiveMaps.mainMessenger must already be set when this object is built. run() sends one GET with
 * connect and read timeouts of 19 seconds each and parses the reply. It then posts a MapsMessage
 * carrying the activity and the result, even when the request or the parsing failed.
 */
package com.elbero.version5.gcecvsix;

import android.net.http.AndroidHttpClient;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class PathDrawing implements Runnable {


    private Messenger mainMessenger;

    private String trackerID;
    private char Status;
    /**
     * Starts true and is not reassigned in this class, so every message posted by run() carries
     * what code 5.
     */
    private Boolean firstTime = true;
    private LiveMaps GoogleActivity;


    public PathDrawing(LiveMaps mActivity, String tid, char s) {

        this.GoogleActivity = mActivity;
        this.trackerID = tid;
        this.Status = s;
        // Wrapping the binder gives this runnable its own Messenger that delivers to the same
        // handler as LiveMaps.mainMessenger.
        this.mainMessenger = new Messenger(LiveMaps.mainMessenger.getBinder());

    }

    @Override
    public void run() {
        BasicResponseHandler responseHandler = new BasicResponseHandler();
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
        String responseText = null;
        // Starts as an empty object so that, if any step below throws, the message still carries a
        // non-null, empty result.
        JSONObject result = new JSONObject();
        HttpGet httpget = null;


        try {
            // The tracker id and status character become the tid and s query values; for example,
            // tid ABC with status 'A' ends the URL with tid=ABC&s=A.
            httpget = new HttpGet(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=getCurrentTrip&hh=1&tid=" + trackerID + "&s=" + Status);
            FNSV5Log.e(this.getClass().getName() + "Error-2", httpget.getRequestLine().toString());


            BasicHttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 19000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 19000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            httpget.setParams(httpParameters);

            // Execute request
            responseText = httpClient.execute(httpget, responseHandler, FNSApplication.httpContext);

            result = new JSONObject(responseText);

            FNSV5Log.e("CurrentTrip", result.toString());


        } catch (ClientProtocolException e) {
            FNSV5Log.e(PathDrawing.this.getClass().getName() + "Error", e.getMessage());
        } catch (IOException e) {
            FNSV5Log.e(PathDrawing.this.getClass().getName() + "Error", e.getMessage());
        } catch (IllegalStateException e) {
            FNSV5Log.e(PathDrawing.this.getClass().getName() + "Error", e.getMessage());
        } catch (JSONException e) {
            FNSV5Log.e(PathDrawing.this.getClass().getName() + "Error", e.getMessage());
        }

        // Runs whatever the first block did, so the receiver must cope with an empty JSONObject
        // when the fetch or the parse failed.
        try {
            Message msg = Message.obtain();
            MiscClasses.MapsMessage mm = new MiscClasses.MapsMessage();
            mm.activityObject = GoogleActivity;
            mm.object = result;
            msg.obj = mm;
            if (firstTime) {
                msg.what = 5;
            }
            mainMessenger.send(msg);
        } catch (RemoteException re) {
            FNSV5Log.e("Error", re.getMessage());
        }

        // Each run creates its own client, so this one is released only after the message has been
        // posted.
        httpClient.close();

    }

}

package com.elbero.version5.gcecvsix;

import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to get location of a tracker based on latitude and longitude
 *
 */
public class GeoLocation implements Runnable {
    /** Types of request */
    private int requestType;
    /**
     * Handler class to handle incoming messages
     */
    public static class IncomingHandler extends Handler
    {
        /**
         * What to do with the incoming message
         *
         * @param m	The incoming message
         */
        @Override
        public void handleMessage(Message m)
        {
            // Messages are handled on the thread whose Looper was current when this handler was
            // created, so SETTEXT can touch views here.
            switch (m.what)
            {
                // Each COMPLETE starts a new worker thread. After its full pass, only one such
                // thread keeps draining requestPusher, until EXIT_APP is set.
                case COMPLETE:
                    /** Create a new thread and start it */
                    new Thread(new GeoLocation(COMPLETE)).start();
                    break;

                // This only queues the ID. A worker thread picks it up on its next wake, which can
                // be up to 10 seconds later.
                case SINGLE:
                    /** Add new request to the pusher */
                    requestPusher.add((String) m.obj);
                    break;

                // Workers send SETTEXT here instead of setting the text themselves, because a view
                // may only be changed from the thread that owns it.
                case SETTEXT:
                    /** Received request to set the text */
                    MiscClasses.GeoMessage gMsg = (MiscClasses.GeoMessage) m.obj;
                    gMsg.element.setText(gMsg.location);
                    break;
            }
        }
    }

    /** Incoming from app when refreshing complete list **/
    public static final int COMPLETE = 0;
    /** When you want to do single refresh */
    public static final int SINGLE = 1;
    public static final int SETTEXT = 2;

    /** List of all the requests that we have */
    public static List <String> requestPusher = Collections.synchronizedList(new ArrayList <String>());
    /** The one thread that drains requestPusher */
    private static Thread drainer = null;
    /** Connection for the incoming messenger */
    public static Messenger gMessenger = new Messenger(new IncomingHandler());
    /** Our local messenger */
    public static Messenger localMessenger = null;

    /**
     * Constructor for the thread
     *
     * @param reqType	What was the reason for which this was started
     */
    public GeoLocation(int reqType)
    {
        super();
        requestType = reqType;
    }

    /**
     * Get all the items in the complete list
     */
    public void iterateCompleteList()
    {
        String lat = null, lng = null;

        /** Prepare client */
        ResponseHandler<String> responseHandler = new BasicResponseHandler();

        /** Get a pointer to all the trackers */
        for (MiscClasses.TrackerUIElements ui : TrackersDisplay.UIElements.values())
        {
            /** Create a client */
            AndroidHttpClient client = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
            try
            {
                // JSONObject.get throws JSONException on a missing key instead of returning null,
                // so a missing coordinate goes to the catch below.
                lat = String.valueOf(ui.record.get("latitude"));
                lng = String.valueOf(ui.record.get("longitude"));
            }
            catch (JSONException e)
            {
                // Clearing both means a tracker missing either coordinate is skipped.
                lat = lng = null;
            }

            /** Carry on only if we have both */
            if (lat == null || lng == null)
            {
                // Each tracker gets its own client, so the client must be closed before skipping.
                client.close();
                continue;
            }

            /** Prepare our URL */
            String url = V5GlobalVariables.SERVER_URL +
                    "/php/mob_getpage.php?mode=fleet&fx=getLocation&hh=1&lat=" + lat + "&lng=" + lng;
            HttpGet httpget = new HttpGet(url);

            /** Fix timeouts for connection */
            HttpParams httpParameters = new BasicHttpParams();
            // The limits are 3 s to connect and 5 s per read, so one unreachable server cannot
            // stall the whole pass for long.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            httpget.setParams(httpParameters);

            try
            {
                /** Execute the request and catch response */
                String retjson = client.execute(httpget, responseHandler, FNSApplication.httpContext);
                // The reply must be a JSON object with a string "location". Anything else throws
                // JSONException and skips only this tracker.
                JSONObject response = new JSONObject(retjson);

                /** Send a message to our local service */
                Message msg = new Message();
                msg.what = SETTEXT;
                MiscClasses.GeoMessage obj = new MiscClasses.GeoMessage();
                obj.element = ui.tinfo;
                obj.location = response.getString("location");
                msg.obj = obj;
                // localMessenger is assigned in run() before any request is processed.
                localMessenger.send(msg);
            }
            catch (IOException e)
            {
                /** Unable to retrieve the location */
            }
            catch (JSONException e)
            {
                /** Unable to retrieve the location */
            }
            catch (RemoteException e)
            {
                /** Unable to retrieve the location */
            }
            // Reached after every outcome, because all three failures are caught above.
            client.close();
        }
    }

    /**
     * Process single item request
     *
     * @param reqString	The tracker ID to retrieve
     */
    public void iterateSingleItem(String reqString)
    {
        String lat = null, lng = null;

        /** Prepare client */
        ResponseHandler<String> responseHandler = new BasicResponseHandler();

        /** Prepare the ID in a suitable manner */
        reqString = String.format("%010d", Integer.parseInt(reqString));

        /** Get a pointer to the element */
        MiscClasses.TrackerUIElements ui = TrackersDisplay.UIElements.get(reqString);
        /** A tracker that has no row yet has no text to set */
        if (ui == null)
            return;

        /** Create a client */
        AndroidHttpClient client = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
        try
        {
            lat = ui.record.get("latitude").toString();
            lng = ui.record.get("longitude").toString();
        }
        catch (JSONException e)
        {
            lat = lng = null;
        }

        /** Carry on only if we have both */
        if (lat == null || lng == null)
        {
            client.close();
            return;
        }

        /** Prepare our URL */
        String url = V5GlobalVariables.SERVER_URL +
                "/php/mob_getpage.php?mode=fleet&fx=getLocation&hh=1&lat=" + lat + "&lng=" + lng;
        HttpGet httpget = new HttpGet(url);

        try
        {
            /** Execute the request and catch response */
            String retjson = client.execute(httpget, responseHandler, FNSApplication.httpContext);
            JSONObject response = new JSONObject(retjson);

            /** Send a message to our local service */
            Message msg = new Message();
            msg.what = SETTEXT;
            MiscClasses.GeoMessage obj = new MiscClasses.GeoMessage();
            obj.element = ui.tinfo;
            obj.location = response.getString("location");
            msg.obj = obj;
            localMessenger.send(msg);
        }
        catch (IOException e)
        {
            /** Unable to retrieve the location */
        }
        catch (JSONException e)
        {
            /** Unable to retrieve the location */
        }
        catch (RemoteException e)
        {
            /** Unable to retrieve the location */
        }
        client.close();
    }

    /**
     * Thread handler
     */
    public void run()
    {
        /** Do we have a complete list refresh? */
        if (requestType == COMPLETE)
        {
            /** Get a binder from the incoming messenger */
            localMessenger = new Messenger(gMessenger.getBinder());
            iterateCompleteList();
        }

        /** Leave the queue to the thread that already drains it */
        synchronized (requestPusher)
        {
            if (drainer != null && drainer.isAlive())
                return;
            drainer = Thread.currentThread();
        }

        // The queue is checked every 10 seconds until the app exits.
        while (!V5GlobalVariables.EXIT_APP)
        {
            while (requestPusher.size() > 0)
            {
                /** Get the top item from our reqester and process it */
                String oneReq = requestPusher.get(0);
                // Requests are processed oldest first.
                requestPusher.remove(0);
                iterateSingleItem(oneReq);
            }
            try
            {
                // An interrupt only cuts this wait short; the loop carries on.
                Thread.sleep(10000);
            }
            catch (InterruptedException e)
            {
                /** Sleep was interrupted */
            }
        }
    }
}

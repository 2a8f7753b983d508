/*
 * A RecyclerView adapter shows a list of ItemObjects as named, pictured tiles and makes each tile
 * a menu entry. onCreateViewHolder inflates the tile layout, and onBindViewHolder fills in the
 * name and image and sets a click listener that picks its action by the tile's position. Some
 * positions open an activity at once, while others first read data held by the GlobalClass
 * application object and show a popup when it is null. Position 7 calls getFolders, whose
 * background task polls the server until it gets a reply or the app exits, then opens
 * FolderGridMainActivity with the raw reply.
 */
package com.elbero.version5.gcecvsix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONException;
import org.json.JSONObject;

public class SolventRecyclerViewAdapter extends RecyclerView.Adapter<SolventViewHolders> {

    /**
     * Held by reference and only read here; its order decides which click action each tile gets,
     * and its size is the item count.
     */
    private List<ItemObjects> itemList;
    private Context context;
    public static StaggeredGridMainActivity gridActivity;

    /**
     * The context is kept for the popups, the GlobalClass lookups and the folder task, so it must
     * be able to show dialogs and start activities, such as an Activity.
     */
    public SolventRecyclerViewAdapter(Context context, List<ItemObjects> itemList) {

        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public SolventViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with no parent, so the root's layout attributes are not resolved against the
        // RecyclerView.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_solvent_list, null);
        SolventViewHolders rcv = new SolventViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(SolventViewHolders holder, final int position) {

        // position indexes itemList directly, so the list must still hold at least getItemCount
        // entries when a bind runs.
        holder.itemName.setText(itemList.get(position).getName());
        holder.itemPhoto.setImageResource(itemList.get(position).getPhoto());

        // Prints each bound name to standard output, once per bind, including rebinds while
        // scrolling.
        System.out.println("User_Name" + itemList.get(position).getName());

        // Set on every bind, this listener replaces the one SolventViewHolders set on itself; it
        // keeps the position from this bind, not the current one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Menu actions are keyed by adapter position, so the order of itemList must match
                // these cases. Any position above 9 does nothing on click.
                switch (position) {

                    // Opens the log screen with no extras and no data check.
                    case 0:

                        Intent intentLog = new Intent(view.getContext(), LogInfoActivity.class);

                        view.getContext().startActivity(intentLog);


                        break;

                    case 1:

                        Intent intentLive = new Intent(view.getContext(), LiveInfoActivity.class);

                        String[] liveInfo;
                        // Read from the application object on each click; null means no live data
                        // has been stored yet.
                        liveInfo = ((GlobalClass) context.getApplicationContext()).getLiveInfo();

                        if (liveInfo == null) {
                            // The dialog uses the adapter's stored context, not the clicked view's
                            // context, so that context must be able to show a window.
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog);
                            final LayoutInflater inflater = LayoutInflater.from(context);

                            // The popup's default message is kept here, while cases 2 to 4
                            // overwrite verfication_msg with their own text.
                            final View view1 = inflater.inflate(R.layout.popup, null);

                            Button btnOk = view1.findViewById(R.id.btnOk);
                            Button btnCancel = view1.findViewById(R.id.btnCancel);
                            alertDialogBuilder.setView(view1);
                            final AlertDialog dialog = alertDialogBuilder.create();
                            // Not cancelable, so back presses and outside taps do not close it,
                            // and only the two buttons can.
                            dialog.setCancelable(false);
                            dialog.show();

                            // The transparent window background lets the popup layout draw its own
                            // background; it is set after show().
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                                    Color.TRANSPARENT));
                            // Both buttons only dismiss the dialog; neither opens the screen or
                            // retries.
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                }
                            });
                            btnCancel.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                }
                            });

                        } else {
                            // Passed as a String array under the key LiveInfoString, which the
                            // live screen must read under that same key.
                            intentLive.putExtra("LiveInfoString", liveInfo);
                            view.getContext().startActivity(intentLive);
                        }

                        break;

                    case 2:

                        // The sensors data is read once for this null check and again for the
                        // extra, so both reads must give the same object.
                        if (((GlobalClass) context.getApplicationContext()).getSensorsInfo() == null) {

                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog);
                            final LayoutInflater inflater = LayoutInflater.from(context);
                            final View view2 = inflater.inflate(R.layout.popup, null);

                            TextView verfication_msg = view2.findViewById(R.id.verfication_msg);
                            // Replaces the popup's default text with a message for this menu
                            // entry.
                            verfication_msg.setText("Sensors information is not available.");
                            Button btnOk = view2.findViewById(R.id.btnOk);
                            Button btnCancel = view2.findViewById(R.id.btnCancel);
                            alertDialogBuilder.setView(view2);
                            final AlertDialog dialog = alertDialogBuilder.create();
                            dialog.setCancelable(false);
                            dialog.show();

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                                    Color.TRANSPARENT));
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                }
                            });
                            btnCancel.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                }
                            });

                        } else {

                            Intent intentSensors = new Intent(view.getContext(), SensorsInfoActivity.class);
                            intentSensors.putExtra("SensorsInfo", ((GlobalClass) context.getApplicationContext()).getSensorsInfo());
                            view.getContext().startActivity(intentSensors);
                        }
                        break;

                    case 3:

                        // Created before the check but started only in the else branch when alert
                        // data exists.
                        Intent intentAlert = new Intent(view.getContext(), AlertsInfoActivity.class);

                        if (((GlobalClass) context.getApplicationContext()).getAlertInfo() == null) {

                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog);
                            final LayoutInflater inflater = LayoutInflater.from(context);
                            final View view3 = inflater.inflate(R.layout.popup, null);

                            TextView verfication_msg = view3.findViewById(R.id.verfication_msg);
                            verfication_msg.setText("Alerts information is not available.");
                            Button btnOk = view3.findViewById(R.id.btnOk);
                            Button btnCancel = view3.findViewById(R.id.btnCancel);
                            alertDialogBuilder.setView(view3);
                            final AlertDialog dialog = alertDialogBuilder.create();
                            dialog.setCancelable(false);
                            dialog.show();

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                                    Color.TRANSPARENT));
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                }
                            });
                            btnCancel.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                }
                            });

                        } else {

                            intentAlert.putExtra("AlertsInfo", ((GlobalClass) context.getApplicationContext()).getAlertInfo());
                            view.getContext().startActivity(intentAlert);
                        }

                        break;

                    case 4:

                        final Intent intentETA = new Intent(view.getContext(), ETAInfoActivity.class);

                        // A null list is taken to mean no destination is set, and the user is
                        // asked to place a map marker instead.
                        ArrayList<HashMap<String, String>> hashMapsETA = ((GlobalClass) context.getApplicationContext()).getEtaInfo();


                        if (hashMapsETA == null) {
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog);
                            final LayoutInflater inflater = LayoutInflater.from(context);

                            final View view1 = inflater.inflate(R.layout.popup, null);

                            TextView verfication_msg = view1.findViewById(R.id.verfication_msg);
                            verfication_msg.setText("Please set a marker on map for ETA Destination Point");
                            Button btnOk = view1.findViewById(R.id.btnOk);
                            Button btnCancel = view1.findViewById(R.id.btnCancel);
                            alertDialogBuilder.setView(view1);
                            final AlertDialog dialog = alertDialogBuilder.create();
                            dialog.setCancelable(false);
                            dialog.show();

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                                    Color.TRANSPARENT));
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                }
                            });
                            btnCancel.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                }
                            });
                        } else {

                            // An ArrayList of HashMaps is Serializable, so this goes through the
                            // Serializable putExtra overload under the key ETAInfo.
                            intentETA.putExtra("ETAInfo", hashMapsETA);
                            view.getContext().startActivity(intentETA);

                        }

                        break;

                    case 5:

                        // Opens the history screen with no extras.
                        final Intent intentHistory = new Intent(view.getContext(), HistoryTimeDate.class);
                        view.getContext().startActivity(intentHistory);

                        break;

                    case 6:

                        // Opens the reports screen with no extras.
                        final Intent intentReport = new Intent(view.getContext(), GetReports.class);
                        view.getContext().startActivity(intentReport);

                        break;

                    case 7:

                        // Opens no screen now; the folder grid opens later from the task's
                        // onPostExecute, and only if the server replies.
                        getFolders();

                        break;

                    case 8:

                        // Opens the geofence list with no extras.
                        final Intent intentGeofence = new Intent(view.getContext(), GeofenceList.class);
                        view.getContext().startActivity(intentGeofence);

                        break;

                    case 9:

                        // Opens the landmark list with no extras.
                        final Intent intentLandmark = new Intent(view.getContext(), LandmarkList.class);
                        view.getContext().startActivity(intentLandmark);

                        break;

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    public void getFolders() {

        // Each call starts a new task; the empty-string argument is never read by doInBackground.
        new getFoldersAsync().execute("");

    }

    /**
     * Written by the background thread on each retry pass with the tracker id from GlobalClass.
     */
    public String TrackerIDSelectedFromMap;

    private class getFoldersAsync extends AsyncTask<String, String, String> {
        /**
         * Holds the last server reply, which is also returned as the task result.
         */
        String response = "";

        protected String doInBackground(String... data) {

            ResponseHandler<String> handler = new BasicResponseHandler();

            // One request per pass. A reply returns at once, and any failure falls through to a
            // sleep before the next pass, until EXIT_APP becomes true.
            while (!V5GlobalVariables.EXIT_APP) {
                try {
                    AndroidHttpClient client = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    GlobalClass globalVariables = (GlobalClass) context.getApplicationContext();

                    // Read again on each pass, so a tracker id changed in GlobalClass is used on
                    // the next retry.
                    TrackerIDSelectedFromMap = globalVariables.getTrackingId();
                    System.out.println("tracker id " + TrackerIDSelectedFromMap);

                    // The tracker id is appended unchanged as the tid query value.
                    HttpPost hpost = new HttpPost(V5GlobalVariables.SERVER_URL
                            + "/php/mob_getpage.php?mode=fleet&fx=getTrackerDirectories&tid=" + TrackerIDSelectedFromMap);

                    try {
                        client.close();
                        client = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");

                        // BasicResponseHandler returns the body for 2xx statuses and throws
                        // HttpResponseException, a ClientProtocolException, for 300 and above,
                        // which then leads to a retry.
                        response = client.execute(hpost, handler, FNSApplication.httpContext);

                        client.close();
                        FNSV5Log.d("Directory :", response);
                        return response;

                    } catch (ClientProtocolException e) {
                        FNSV5Log.e("Error", e.getMessage());

                    } catch (IllegalStateException e) {
                        FNSV5Log.e("Error", e.getMessage());

                    } catch (IOException e) {
                        FNSV5Log.e("Error", e.getMessage());

                    }
                    // Wait between failed attempts: networkRefreshTime is in seconds, so "5" gives
                    // 5 × 1000 = 5000 ms, while null, "0" or a negative value gives 10000 ms.
                    Integer sleepMillis = 0;

                    if (V5GlobalVariables.Settings.networkRefreshTime != null) {
                        sleepMillis = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                    }

                    if (sleepMillis <= 0) {
                        sleepMillis = 10000;
                    }

                    Thread.sleep(sleepMillis);

                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop goes on and checks EXIT_APP again.
                    System.out.println("Interrupted Exception " + e);

                }

            }
            // Reached only when EXIT_APP is set, and onPostExecute treats this null as "open
            // nothing".
            return null;

        }

        /**
         * Runs on the main thread after doInBackground returns. The response string is handed over
         * unparsed as the foldersData extra. A null result means the app is exiting, and nothing is
         * opened.
         */
        protected void onPostExecute(String result) {
            if (result == null) return;
            Intent intent = new Intent(context, FolderGridMainActivity.class);
            // The new activity gets the reply exactly as received, without parsing.
            intent.putExtra("foldersData", result.toString());

            context.startActivity(intent);

            //Parsing response
            try {
                JSONObject jsonO = new JSONObject(result);

            } catch (JSONException e) {
                return;
            }
        }
    }
}

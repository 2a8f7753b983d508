/*
 * Builds and refreshes an on-screen list of trackers from JSON. createList turns each JSON record
 * into a clickable row with a coloured status icon and label, a name, and an empty info line. It
 * adds the rows to a table inside the given ScrollView and stores each row's views in UIElements
 * under its tid, zero-padded to ten digits. updateList later matches fresh records to those
 * entries by the same key, recolours or relabels them in place, and sends each tid to GeoLocation.
 * All state is static, so createList must run first: it sets geoMessenger and fills UIElements.
 */
package com.elbero.version5.gcecvsix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackersDisplay {


    public static TableLayout trackersTable;            // Table of Trackers and their details
    public static Messenger geoMessenger;
    public static MainActivity mainActivity;
    public static Context context;
    public static LinearLayout cols;                    // layout (table row) for each tracker
    CardView cardview;
    ViewGroup.LayoutParams layoutparams;
    /**
     * Keyed by tid as a ten-digit zero-padded string, so "42" and "000042" share the key
     * "0000000042". Entries are only added or replaced here, never removed.
     */
    public static HashMap<String, MiscClasses.TrackerUIElements> UIElements = new HashMap<String, MiscClasses.TrackerUIElements>();
    public static String[] TrackerNames;// Tracker names
    /**
     * Last tid read by createList.
     */
    public static String tid="";

    // Lays out the scroll view from the JSON array of trackers
    public static void createList(MainActivity parentActivity, ScrollView scrollView, JSONArray data) {
        mainActivity = parentActivity;
        Integer trackerCount = data.length();
        Integer labelCounter = 0;
        // Wraps GeoLocation's handler binder so updateList can post messages to it.
        // GeoLocation.gMessenger must exist before this call.
        geoMessenger = new Messenger(GeoLocation.gMessenger.getBinder());
        FNSV5Log.i(FNSV5Log.Tags.INFO + "MONTANA wait   " + TrackersDisplay.class.getName(), "Creating Trackers List : " + trackerCount.toString());
        ((GlobalClass) mainActivity.getApplicationContext()).setMap(false);

        // Table Layout UI for list of Trackers
        trackersTable = new TableLayout(mainActivity);
        trackersTable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // One slot per record, filled in record order and passed to GlobalClass after the loop.
        TrackerNames = new String[trackerCount];
        for (int i = 0; i < trackerCount; i++) {
            cols = new LinearLayout(mainActivity);
            // Clicking a row opens LiveMaps for the row's view id, which is set later in the loop
            // to the numeric tid. For id 42, the hashID extra is "0000000042" and
            // MainActivity.TrackingID becomes "000042".
            cols.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)

                                        {

                                            Intent intent = new Intent(mainActivity, LiveMaps.class);
                                            intent.putExtra("hashID", "" + String.format("%010d", v.getId()) + "");
                                            MainActivity.TrackingID = String.format(Locale.US, "%06d", v.getId());
                                            mainActivity.startActivity(intent);

                                        }
                                    }


            );
            cols.setOrientation(LinearLayout.HORIZONTAL);
            cols.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            cols.setMinimumHeight(DensityPixels.getDP(50));
            // The later call wins, so the row stacks vertically: the icon-and-name line, a 1dp
            // divider, then the info text.
            cols.setOrientation(LinearLayout.VERTICAL);

            // rl1 is an 8dp spacer added after each row in the table; rl2 is the 1dp divider
            // inside the row.
            RelativeLayout rl1 = new RelativeLayout(mainActivity);
            rl1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityPixels.getDP(8)));
            rl1.setBackgroundColor(16737894);
            RelativeLayout rl2 = new RelativeLayout(mainActivity);
            rl2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityPixels.getDP(1)));
            rl2.setBackgroundColor(-1118482);

            // Alternates two translucent white backgrounds that differ only in alpha, starting
            // with the even rows.
            if ((i % 2) == 0) cols.setBackgroundColor(Color.parseColor("#9FFFFFFF"));
            else cols.setBackgroundColor(Color.parseColor("#99FFFFFF"));

            LinearLayout iconLayout = new LinearLayout(mainActivity);
            LinearLayout.LayoutParams trackerIconLaoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            trackerIconLaoutParams.setMargins(DensityPixels.getDP(5), 0, DensityPixels.getDP(5), 0);////(Left, Top, Right, Bottom);
            iconLayout.setLayoutParams(trackerIconLaoutParams);
            iconLayout.setGravity(Gravity.CENTER);


            // Starts null. A record that can't be read is logged and leaves its TrackerNames slot
            // null.
            JSONObject eachTracker = null;
            try {
                eachTracker = data.getJSONObject(i);
                TrackerNames[i] = eachTracker.getString("name");

            } catch (JSONException e) {
                FNSV5Log.e(TrackersDisplay.class.getName() + "Error", e.getMessage());
            }

            TextView status = new TextView(mainActivity);

            MiscClasses.TrackerUIElements tElements = new MiscClasses.TrackerUIElements();

            // Defaults used when a field is missing. Fields are read in order, so a JSONException
            // keeps the ones already read, and i_icon falls back to empty, which selects no icon
            // shape.
            String tStatus = "n";
            String tIconText = "";
            String i_icon;
            try {
                tid = eachTracker.getString("tid");
                tStatus = (eachTracker.getString("status"));
                tIconText = (eachTracker.getString("iconText"));
                i_icon = (eachTracker.getString("iconIndex"));
            } catch (JSONException e) {
                i_icon = "";
            }

            GradientDrawable iconShape;
            // Maps iconIndex "0" to "7" onto shared drawables in MiscClasses.Icons. Any other
            // value gives null, which leaves the icon with no background.
            switch (i_icon)
            {
                case "0":
                    iconShape = MiscClasses.Icons.moving;
                    break;

                case "2":
                    iconShape = MiscClasses.Icons.idling;
                    break;

                case "1":
                    iconShape = MiscClasses.Icons.stopped;
                    break;

                case "3":
                    iconShape = MiscClasses.Icons.nodata;
                    break;

                case "4":
                    iconShape = MiscClasses.Icons.nogps;
                    break;

                case "5":
                    iconShape = MiscClasses.Icons.norecent;
                    break;

                case "6":
                    iconShape = MiscClasses.Icons.nodatalasttwo;
                    break;

                case "7":
                    iconShape = MiscClasses.Icons.nodatalastfour;
                    break;

                default:
                    iconShape = null;
                    break;
            }


            // Trackers without iconText get a four-digit counter label: the first two such
            // trackers show "0000" and "0001". Trackers that have a label don't advance the
            // counter.
            if (tIconText.length() == 0) {
                tIconText = String.format("%04d", labelCounter);
                labelCounter++;
            }

            status.setText((tIconText));
            status.getPaint().setTextSize(DensityPixels.getDP(15));
            status.getPaint().setTypeface(Typeface.DEFAULT);
            status.getPaint().setColor(Color.WHITE);

            // A status starting with 'i' gets black label text and any other gets white.
            // setTextColor overrides the paint colour set just above.
            if (tStatus.charAt(0) == 'i') status.setTextColor(Color.BLACK);
            else status.setTextColor(Color.WHITE);

            // setBackground exists from API 16; older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) iconLayout.setBackground(iconShape);
            else iconLayout.setBackgroundDrawable(iconShape);
            iconLayout.addView(status);

            LinearLayout innerlo = new LinearLayout(mainActivity);
            LinearLayout.LayoutParams inLoParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            innerlo.setLayoutParams(inLoParam);
            innerlo.setOrientation(LinearLayout.HORIZONTAL);

            TextView sensorName = new TextView(mainActivity);
            String sName = "";
            try {
                sName = (eachTracker.getString("name"));
            } catch (JSONException e) {
                FNSV5Log.e("Error", e.getMessage());
            }

            cols.setGravity(Gravity.CENTER_VERTICAL);
            innerlo.setGravity(Gravity.CENTER_VERTICAL);
            sensorName.setText(sName);
            sensorName.getPaint().setTextSize(DensityPixels.getDP(18));
            sensorName.setTextColor(Color.parseColor("#000000"));
            sensorName.setGravity(Gravity.CENTER_VERTICAL);

            TextView status2 = new TextView(mainActivity);

            cols.setGravity(Gravity.CENTER_VERTICAL);
            status2.getPaint().setTextSize(DensityPixels.getDP(13));
            status2.getPaint().setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            status2.setTextColor(Color.parseColor("#999999"));
            status2.setPadding(DensityPixels.getDP(10), 0, DensityPixels.getDP(10), DensityPixels.getDP(5));
            innerlo.setPadding(0, DensityPixels.getDP(5), 0, DensityPixels.getDP(5));

            innerlo.addView(iconLayout);
            innerlo.addView(sensorName);
            cols.addView(innerlo);
            cols.addView(rl2);
            cols.addView(status2);

            // Each row is followed by its spacer, so the table holds two children per tracker.
            trackersTable.addView(cols);
            trackersTable.addView(rl1);

            tElements.icon = iconLayout;
            tElements.iconText = status;
            tElements.record = eachTracker;
            // Only the first status character is kept; updateList compares against it to decide
            // whether to redraw the icon.
            tElements.status = tStatus.charAt(0);
            tElements.iconShape = iconShape;
            tElements.tinfo = status2;
            // tid must be a decimal integer in int range, or parseInt throws. The number becomes
            // the row's view id, which the click handler reads back.
            Integer SubTracker = (Integer.parseInt(tid));
            cols.setId(SubTracker);
            String TrackerID = String.format("%010d", SubTracker);
            // A repeated tid replaces the earlier entry, so only the last row with that tid
            // receives updates.
            UIElements.put(TrackerID, tElements);


        }
        ((GlobalClass) mainActivity.getApplicationContext()).setTrackerNames(TrackerNames);
        // A ScrollView takes only one direct child, so a second call on the same view throws
        // IllegalStateException. The exception is logged and the new table is not shown.
        try {
            scrollView.addView(trackersTable);
        } catch (IllegalStateException illegalState) {
            FNSV5Log.e(FNSV5Log.Tags.ERROR, illegalState.getMessage());
        }
    }



    /**
     * Applies a fresh tracker array to the rows built by createList. Sends each tid to GeoLocation
     * as a SINGLE request. Returns the record matching MainActivity.TrackingID, or null if none
     * matches.
     */
    public static JSONObject updateList(JSONArray updatedData) {

        JSONObject trackerData = null;
        Integer TrackerCount = updatedData.length();
        FNSV5Log.i(FNSV5Log.Tags.INFO + " " + TrackersDisplay.class.getName(), "Updating Trackers List : " + TrackerCount.toString());
        for (int i = 0; i < TrackerCount; i++) {
            JSONObject tempObject = null;
            // Empty defaults. If a field is missing, the error is logged and the fields after it
            // keep these defaults.
            String tID = "";
            String status = "";
            String tIconText ="";
           String i_icon="";

            try {

               tempObject = updatedData.getJSONObject(i);
                tID = (tempObject.getString("tid"));
                status = (tempObject.getString("status"));
                tIconText = (tempObject.getString("iconText"));
                i_icon = (tempObject.getString("iconIndex"));
            } catch (JSONException e) {
                FNSV5Log.e("Error", e.getMessage());
            }


            // Plain string comparison with TrackingID, which a row click sets to six digits, so
            // the tid must arrive in that form, for example "000042". With several matches, the
            // last one is returned.
            if (tID.equals(MainActivity.TrackingID)) trackerData = tempObject;
            // Asks GeoLocation for this tid as a SINGLE request. A RemoteException is ignored and
            // the loop goes on.
            Message msg = new Message();
            msg.what = GeoLocation.SINGLE;
            msg.obj = tID;
            try {
                geoMessenger.send(msg);
            } catch (RemoteException e) {

            }

          // Normalises tid to the ten-digit key used by createList. A tid with no row gives null,
          // so its record is skipped and no row is added.
          String TrackerID = String.format("%010d", Integer.parseInt(tID));

            MiscClasses.TrackerUIElements element = UIElements.get(TrackerID);


            FNSV5Log.i(FNSV5Log.Tags.INFO, "Tracker :" + tID + ",Status" + status);
            if (element != null) {


                // Icon and text colour are recomputed only when the first status character
                // changes, for example from stored 'a' to a new status starting with 'i', which
                // turns the label black. An iconIndex outside "0" to "7" then clears the icon
                // background.
                if (status.charAt(0) != element.status) {
                    GradientDrawable iconShape = null;
                    switch (i_icon)
                    {
                        case "0":
                            iconShape = (MiscClasses.Icons.moving);
                            break;

                        case "2":
                            iconShape = (MiscClasses.Icons.idling);
                            break;

                        case "1":
                            iconShape = (MiscClasses.Icons.stopped);
                            break;

                        case "3":
                            iconShape = (MiscClasses.Icons.nodata);
                            break;

                        case "4":
                            iconShape = (MiscClasses.Icons.nogps);
                            break;

                        case "5":
                            iconShape = (MiscClasses.Icons.norecent);
                            break;

                        case "6":
                            iconShape = (MiscClasses.Icons.nodatalasttwo);
                            break;

                        case "7":
                            iconShape = (MiscClasses.Icons.nodatalastfour);
                            break;
                  }


                    if (status.charAt(0) == 'i') {
                        element.iconText.setTextColor(Color.BLACK);
                    } else {
                        element.iconText.setTextColor(Color.WHITE);
                    }


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        element.icon.setBackground(iconShape);
                    else
                        element.icon.setBackgroundDrawable(iconShape);


                }
                // The label is replaced only by a non-empty, different iconText, so a counter
                // label set by createList stays when updates send none.
                if (tIconText.length() != 0 && ((!(element.iconText.getText().equals(tIconText))))) {
                    element.iconText.setText(tIconText);


                }

                // Status and record are refreshed on every pass for known trackers, even when
                // nothing was redrawn.
                element.status = status.charAt(0);
                element.record = tempObject;
            }
        }


        return trackerData;
    }
}

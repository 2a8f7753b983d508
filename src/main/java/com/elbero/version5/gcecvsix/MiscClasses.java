/*
 * Holds plain holder classes that carry data between components, such as payloads placed in
 * Message.obj and bundles of tracker views. It also holds two classes with behaviour. Icons builds
 * a shared set of status drawables once in a static initializer. StaticSettings fills
 * V5GlobalVariables from an asset text file, which must run before code such as LoginFragment
 * reads DEFAULT_TIMEZONE.
 */
package com.elbero.version5.gcecvsix;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.IBinder;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiscClasses {
    /**
     * Bundles a reflective call: method, the object it runs on, and its arguments. It also holds
     * the service, messenger binder and intent that go with it; isCallback starts as false.
     */
    public static class ResultInvoker {
        public Service svc;
        public Method method;
        public Object methodObject; //for specifying the object on which the method needs to be invoked
        public Object parameters;
        public Object[] arguments;
        public Boolean isCallback = false;
        public IBinder rMessenger;
        public Intent cIntent;
    }

    public static class GeoMessage {
        public TextView element;
        public String location;
    }

    /**
     * Every field is static and set in the static block, which runs once, the first time Icons is
     * used. Each drawable is a single shared instance, so changing one changes it everywhere it is
     * drawn.
     */
    public static class Icons {
        public static GradientDrawable moving, stopped, idling, nodata, nogps, norecent, nodatalasttwo, nodatalastfour;
        public static Integer MOVING_BG_COLOR, MOVING_BORDER_COLOR;
        public static Integer STOPPED_BG_COLOR, STOPPED_BORDER_COLOR;
        public static Integer IDLING_BG_COLOR, IDLING_BORDER_COLOR;
        public static Integer NODATA_BG_COLOR, NODATA_BORDER_COLOR;
        public static Integer NOGPS_BG_COLOR, NOGPS_BORDER_COLOR;
        public static Integer NORECENT_BG_COLOR, NORECENT_BORDER_COLOR;
        public static Integer NODATALASTTWO_BG_COLOR, NODATALASTTWO_BORDER_COLOR;
        public static Integer NODATALASTFOUR_BG_COLOR, NODATALASTFOUR_BORDER_COLOR;

        static {
            moving = new GradientDrawable();
            stopped = new GradientDrawable();
            idling = new GradientDrawable();
            nodata = new GradientDrawable();
            nogps = new GradientDrawable();
            // Five color stops from bottom-left to top-right: three equal NODATA_BG_COLOR's string
            // and two equal MOVING_BG_COLOR's. No setColor call follows for norecent, so this
            // gradient is kept and NORECENT_BG_COLOR is never applied to it.
            norecent = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] { Color.parseColor("#353F3E"),
                    Color.parseColor("#353F3E"), Color.parseColor("#353F3E"), Color.parseColor("#008000"),
                    Color.parseColor("#008000") });
            nodatalasttwo = new GradientDrawable();
            nodatalastfour = new GradientDrawable();

            MOVING_BG_COLOR = Color.parseColor("#008000");
            MOVING_BORDER_COLOR = Color.DKGRAY;
            STOPPED_BG_COLOR = Color.parseColor("#991c26");
            STOPPED_BORDER_COLOR = Color.DKGRAY;
            IDLING_BG_COLOR = Color.parseColor("#ffde6b");
            IDLING_BORDER_COLOR = Color.DKGRAY;
            NODATA_BG_COLOR = Color.parseColor("#353F3E");
            NODATA_BORDER_COLOR = Color.DKGRAY;
            NOGPS_BG_COLOR = Color.parseColor("#8f65bd");
            NOGPS_BORDER_COLOR = Color.DKGRAY;
            NORECENT_BG_COLOR = Color.parseColor("#90EE90");
            NORECENT_BORDER_COLOR = Color.DKGRAY;
            NODATALASTTWO_BG_COLOR = Color.parseColor("#8B7500");
            NODATALASTTWO_BORDER_COLOR = Color.DKGRAY;
            NODATALASTFOUR_BG_COLOR = Color.parseColor("#FFA500");
            NODATALASTFOUR_BORDER_COLOR = Color.DKGRAY;

            moving.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            moving.setGradientRadius(100);
            moving.setShape(GradientDrawable.RECTANGLE);
            moving.setColor(MOVING_BG_COLOR);
            moving.setStroke(2, MOVING_BORDER_COLOR);
            // Each shape is 50 by 50 dp with a 25 dp corner radius, half the side, which rounds
            // the rectangle into a circle. The stroke width 2 is in pixels and is not converted.
            moving.setSize(DensityPixels.getDP(50), DensityPixels.getDP(50));
            moving.setCornerRadius(DensityPixels.getDP(25));

            stopped.setColor(STOPPED_BG_COLOR);
            stopped.setStroke(2, STOPPED_BORDER_COLOR);
            stopped.setSize(DensityPixels.getDP(50), DensityPixels.getDP(50));
            stopped.setCornerRadius(DensityPixels.getDP(25));

            idling.setColor(IDLING_BG_COLOR);
            idling.setStroke(2, IDLING_BORDER_COLOR);
            idling.setSize(DensityPixels.getDP(50), DensityPixels.getDP(50));
            idling.setCornerRadius(DensityPixels.getDP(25));

            nodata.setColor(NODATA_BG_COLOR);
            nodata.setStroke(2, NODATA_BORDER_COLOR);
            nodata.setSize(DensityPixels.getDP(50), DensityPixels.getDP(50));
            nodata.setCornerRadius(DensityPixels.getDP(25));

            nogps.setColor(NOGPS_BG_COLOR);
            nogps.setStroke(2, NOGPS_BORDER_COLOR);
            nogps.setSize(DensityPixels.getDP(50), DensityPixels.getDP(50));
            nogps.setCornerRadius(DensityPixels.getDP(25));

            norecent.setStroke(2, NORECENT_BORDER_COLOR);
            norecent.setSize(DensityPixels.getDP(50), DensityPixels.getDP(50));
            norecent.setCornerRadius(DensityPixels.getDP(25));

            nodatalasttwo.setColor(NODATALASTTWO_BG_COLOR);
            nodatalasttwo.setStroke(2, NODATALASTTWO_BORDER_COLOR);
            nodatalasttwo.setSize(DensityPixels.getDP(50), DensityPixels.getDP(50));
            nodatalasttwo.setCornerRadius(DensityPixels.getDP(25));

            nodatalastfour.setColor(NODATALASTFOUR_BG_COLOR);
            nodatalastfour.setStroke(2, NODATALASTFOUR_BORDER_COLOR);
            nodatalastfour.setSize(DensityPixels.getDP(50), DensityPixels.getDP(50));
            nodatalastfour.setCornerRadius(DensityPixels.getDP(25));
        }
    }

    public static class MapsMessage {
        public JSONObject object;
        public LiveMaps activityObject;
    }

    public static class TrackersMessage {
        public JSONArray list;
        public MainActivity activityObject;
    }

    /**
     * Sent by LogMeIn in Message.obj, with what set to 1 for a successful login and 2 otherwise.
     */
    public static class LoginMessage {
        public MainActivity activityObject;
        public GlobalParams gp;
    }

    public static class TrackerUIElements {
        public JSONObject record;
        public char status;
        public TextView iconText;
        public LinearLayout icon;
        public GradientDrawable iconShape;
        public TextView tinfo;
    }

    public static class PrivacyParam {
        public String privacyAcceptance;
    }

    public static class StaticSettings {
        public static void loadSettings(Context c) {
            try {
                // The file must hold five lines in this order: server URL, server host, port,
                // default time zone and Google URL.
                InputStream txtSettings = c.getAssets().open("txtSettings.txt");
                BufferedReader reader = new BufferedReader(new InputStreamReader(txtSettings));
                V5GlobalVariables.SERVER_URL = reader.readLine();
                V5GlobalVariables.SERVER_HOST = reader.readLine();
                // A non-numeric or missing line, which readLine returns as null, makes parseInt
                // throw NumberFormatException. Only IOException is caught, so that error
                // propagates.
                V5GlobalVariables.SERVER_PORT = Integer.parseInt(reader.readLine());
                V5GlobalVariables.DEFAULT_TIMEZONE = reader.readLine();
                V5GlobalVariables.GOOGLE_URL = reader.readLine();
                reader.close();
            }
            catch (IOException ioe) {
                // Fields assigned before the failure keep their new values; the rest keep whatever
                // they held before.
                FNSV5Log.e("Error", "Unable to read settings from txt file");
            }
        }
    }

    public static class SettingsParams {
        public String distanceReport, movementReport, stoppedReport, overspeedLimit, networkRefreshTime,
                mobileTracking, movementFilter, metricSystem;
    }

    /**
     * Filled by LoginFragment on each click with the entered credentials, selected time zone and a
     * new UUID, then handed to LogMeIn.
     */
    public static class GlobalParams {
        public String username;
        public String password;
        public String timezone;
        public String UUID;
    }
}

/*
 * Holds shared static settings: a key used in a shared-preferences name for geofences, and the
 * accepted latitude, longitude and radius bounds.
 */
package com.elbero.version5.gcecvsix;

public class Constants {

    public static String MY_API_KEY = "YOUR_API_KEY";

    public static class SharedPrefs {
        public static String Geofences = "SHARED_PREFS_GEOFENCES";
    }

    public static class Geometry {
        /**
         * Latitude runs from -90 to 90 and longitude from -180 to 180; a radius lies between 0.01
         * and 5000.
         */
        public static double MaxLatitude = 90;
        public static double MinLatitude = -90;
        public static double MaxLongitude = 180;
        public static double MinLongitude = -180;
        public static double MaxRadius = 5000;
        public static double MinRadius = 0.01;
    }
;
}

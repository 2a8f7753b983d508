/*
 * Static fields shared by every screen, service and background thread of the process; any code may
 * read or write them at any time.
 */
package com.elbero.version5.gcecvsix;

import android.net.Uri;

/**
 * Process-wide values. SERVER_URL, SERVER_HOST, SERVER_PORT, DEFAULT_TIMEZONE and GOOGLE_URL (the
 * base of Google's map web services) come from
 * assets/txtSettings.txt (MiscClasses.StaticSettings.loadSettings); SERVER_HOST stays null until
 * then. The URIs name the FNSDatabase provider.
 */
public class V5GlobalVariables {
    public static String SERVER_URL;
    public static String SERVER_HOST;
    public static int SERVER_PORT;
    public static String DEFAULT_TIMEZONE;
    public static String GOOGLE_URL;
    public static String APP_UUID;

    /**
     * The two exit flags are volatile, so a write on the UI thread is seen by loops on other
     * threads, such as TrackersLoader.run polling EXIT_APP.
     */
    public static volatile boolean EXIT_APP = false;
    public static volatile boolean EXIT_FNSLOCATOR_SERVICE = false;
    public static boolean IS_NETWORK_CONNECTED = false;
    public static boolean PRIVACY_ACCEPTED = false;

    /**
     * DATABASE_URI and CONTENT_URI are equal; CONTENT_ID_URI_BASE differs only by its trailing
     * slash.
     */
    public static Uri DATABASE_URI = Uri.parse("content://com.elbero.version5.gcecvsix.provider/main");
    public static Uri CONTENT_URI = Uri.parse("content://com.elbero.version5.gcecvsix.provider/main");
    public static Uri CONTENT_ID_URI_BASE = Uri.parse("content://com.elbero.version5.gcecvsix.provider/main/");

    /**
     * Mutable, and read live: TrackersLoader reads networkRefreshTime from it on every cycle.
     */
    public static MiscClasses.SettingsParams Settings = new MiscClasses.SettingsParams();
}

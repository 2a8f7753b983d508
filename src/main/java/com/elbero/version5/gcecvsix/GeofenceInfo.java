package com.elbero.version5.gcecvsix;

/**
 * Container class which holds the details of a geofence
 *
 *
 */
public class GeofenceInfo {
    /** Prefix of all the names */
    protected static final String NAME_PREFIX = "Name_";
    /** Prefix of all surnames */
    protected static final String SURNAME_PREFIX = "Surname_";
    /** Prefix of all email addresses */
    protected static final String EMAIL_PREFIX = "email_";
    /** Name of the user */
    protected String username;
    /** Name of the fence */
    protected String fencename;
    /** ID of the geofence */
    protected String geofence_id;
    /**
     * Shown with " km." appended. A type of "0" gets the polygon icon, and any other value gets
     * the circle.
     */
    protected String radius;
    protected String geofence_type;
}

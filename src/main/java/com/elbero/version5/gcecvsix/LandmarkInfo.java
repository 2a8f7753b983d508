/*
 * Holds one landmark's fields as strings, which same-package classes read and set directly because
 * the fields are protected and there are no accessors. With no equals override, list lookups such
 * as contains and indexOf match by object identity.
 */
package com.elbero.version5.gcecvsix;

public class LandmarkInfo {
    protected static final String NAME_PREFIX = "Name_";
    protected static final String SURNAME_PREFIX = "Surname_";
    protected static final String EMAIL_PREFIX = "email_";
    protected String latitude;
    protected String longitude;
    protected String colour;
    protected String description;
    protected String icontype;
    protected String metric;
    protected String keywords;
    protected String radius;
    protected String landmark_id;
    protected String ImageName;
    protected String spinnerName;
    protected String geofence_type;
    protected String shortName;

    public LandmarkInfo() {
    }
}

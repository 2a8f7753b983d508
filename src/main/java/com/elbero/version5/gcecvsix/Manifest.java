/*
 * Holds the app's custom maps permission name as a constant, so code refers to it without
 * repeating the literal.
 */
package com.elbero.version5.gcecvsix;

/**
 * Convenience class for accessing the values declared in the application's
 * manifest.
 */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE = "com.elbero.version5.gcecvsix.permission.MAPS_RECEIVE";
    }
}

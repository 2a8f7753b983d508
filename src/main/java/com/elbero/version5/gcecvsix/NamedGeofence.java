/*
 * Pairs a name with a circular region and builds a never-expiring, enter-only Play services
 * Geofence from it; instances sort by name.
 */
package com.elbero.version5.gcecvsix;

import com.google.android.gms.location.Geofence;

import java.util.UUID;

public class NamedGeofence implements Comparable{
    public String name;
    public double latitude, longitude;
    public float radius;
    public String id;

    /**
     * Each call overwrites id with a new random value, so calling it twice gives geofences with
     * different request ids.
     */
    public Geofence geofence() {
        //create random ID
        id = UUID.randomUUID().toString();

        Geofence g =  new Geofence.Builder().setRequestId(id).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).setCircularRegion(latitude, longitude, radius).setExpirationDuration(Geofence.NEVER_EXPIRE).build();
        return g;
    }

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException for any other type, and NullPointerException if either name is
        // null.
        NamedGeofence ng = (NamedGeofence) another;
        return this.name.compareTo(ng.name);
    }
}

/*
 * Stand-in for Google Play services' marker image (com.google.android.gms.maps.model.BitmapDescriptor):
 * keeps where the image came from (a resource id or a default-marker hue) so a test can tell
 * which icon was set.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The drawable resource id, or 0 when the image is not a resource. */
    public int getResourceId() {
        return resourceId;
    }
}

/*
 * Stand-in for Google Play services' camera position (com.google.android.gms.maps.model.CameraPosition):
 * where the stand-in map's camera looks and at which zoom.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

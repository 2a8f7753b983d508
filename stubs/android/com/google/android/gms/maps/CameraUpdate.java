/*
 * Stand-in for Google Play services' camera move (com.google.android.gms.maps.CameraUpdate):
 * remembers the new target and zoom so the stand-in GoogleMap can record where the camera went.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** The camera position after this update; a NaN zoom keeps the current one. */
    CameraPosition applyTo(CameraPosition current) {
        float newZoom = Float.isNaN(zoom) ? current.zoom : Math.max(0f, Math.min(MAX_ZOOM, zoom));
        return new CameraPosition(target, newZoom);
    }
}

package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Play services' camera move (com.google.android.gms.maps.CameraUpdate):
 * remembers the new target, zoom or bounds so the stand-in GoogleMap can record where the
 * camera went.
 */
public final class CameraUpdate {

    private static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final float zoom;
    private final float zoomBy;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, float zoomBy, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The new target, or null when the update keeps it (or fits bounds). */
    public LatLng getTarget() {
        return target;
    }

    /** The new zoom, or NaN when the update keeps it (or changes it by a step). */
    public float getZoom() {
        return zoom;
    }

    /** The bounds to fit, or null. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /** The camera position after this update, from the current one and the map's size in pixels. */
    CameraPosition applyTo(CameraPosition current, int width, int height) {
        LatLng newTarget = current.target;
        float newZoom = current.zoom;
        if (bounds != null) {
            newTarget = bounds.getCenter();
            double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            int w = width - 2 * padding;
            int h = height - 2 * padding;
            if (w > 0 && h > 0) {
                double fit = MAX_ZOOM;
                if (lngSpan > 0) {
                    fit = Math.min(fit, log2(w * 360.0 / (256.0 * lngSpan)));
                }
                if (latSpan > 0) {
                    fit = Math.min(fit, log2(h * 360.0 / (256.0 * latSpan)));
                }
                newZoom = (float) Math.max(0, fit);
            }
        }
        if (target != null) {
            newTarget = target;
        }
        if (!Float.isNaN(zoom)) {
            newZoom = zoom;
        }
        newZoom = Math.max(0f, Math.min(MAX_ZOOM, newZoom + zoomBy));
        return new CameraPosition(newTarget, newZoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    @Override
    public String toString() {
        return "CameraUpdate{target=" + target + ", zoom=" + zoom + ", zoomBy=" + zoomBy
                + ", bounds=" + bounds + "}";
    }
}

package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Play services' marker image (com.google.android.gms.maps.model.BitmapDescriptor):
 * keeps where the image came from (a resource id, a bitmap or a default-marker hue) so a test can
 * tell which icon was set.
 */
public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The drawable resource id, or 0 when the image is not a resource. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap, or null when the image is not a bitmap. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The default marker's hue, or NaN when the image is not a default marker. */
    public float getHue() {
        return hue;
    }

    @Override
    public String toString() {
        if (resourceId != 0) {
            return "BitmapDescriptor{resource=0x" + Integer.toHexString(resourceId) + "}";
        }
        if (bitmap != null) {
            return "BitmapDescriptor{bitmap=" + bitmap.getWidth() + "x" + bitmap.getHeight() + "}";
        }
        return "BitmapDescriptor{hue=" + hue + "}";
    }
}

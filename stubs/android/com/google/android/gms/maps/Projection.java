/*
 * Stand-in for Google Play services' screen projection (com.google.android.gms.maps.Projection):
 * a linear mapping between degrees and pixels around the camera target, 256 * 2^zoom pixels for
 * 360 degrees, the target at the centre of the padded map area.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final LatLng target;
    private final double pixelsPerDegree;
    private final double centreX;
    private final double centreY;

    Projection(CameraPosition camera, int width, int height, int[] padding) {
        this.target = camera.target;
        this.pixelsPerDegree = 256.0 * Math.pow(2, camera.zoom) / 360.0;
        this.centreX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        this.centreY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
    }

    public Point toScreenLocation(LatLng location) {
        double x = centreX + (location.longitude - target.longitude) * pixelsPerDegree;
        // Latitude scales linearly here, while the real map uses Web Mercator, so points far from
        // the target land on other pixels.
        double y = centreY - (location.latitude - target.latitude) * pixelsPerDegree;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double lng = target.longitude + (point.x - centreX) / pixelsPerDegree;
        double lat = target.latitude - (point.y - centreY) / pixelsPerDegree;
        return new LatLng(lat, lng);
    }
}

/*
 * Stand-in for Google Play services' polygon builder (com.google.android.gms.maps.model.PolygonOptions):
 * collects a polygon's corners and style for GoogleMap.addPolygon.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

    final List<LatLng> points = new ArrayList<LatLng>();
    /**
     * Both colours stay unread here; the public class returns them through getFillColor and
     * getStrokeColor.
     */
    private int fillColor;
    private int strokeColor = 0xff000000;

    public PolygonOptions add(LatLng... points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }
}

/*
 * Stand-in for Google Play services' map line (com.google.android.gms.maps.model.Polyline):
 * holds the line's points and colour; remove() takes it off the map's list. Draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> owner;
    private final List<LatLng> points;
    /**
     * Width is not carried over, unlike the public class, which has getWidth.
     */
    private final int color;

    /** Made by GoogleMap.addPolyline; owner is the map's line list. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<LatLng>(options.points);
        this.color = options.color;
    }

    public void remove() {
        owner.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }
}

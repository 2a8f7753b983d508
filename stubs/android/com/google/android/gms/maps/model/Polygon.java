/*
 * Stand-in for Google Play services' map polygon (com.google.android.gms.maps.model.Polygon):
 * holds the corners; remove() takes it off the map's list. Draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final List<Polygon> owner;
    /**
     * Keeps only corners; the public class also has getFillColor, getStrokeColor.
     */
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolygon; owner is the map's polygon list. */
    public Polygon(PolygonOptions options, List<Polygon> owner) {
        this.owner = owner;
        this.points = new ArrayList<LatLng>(options.points);
    }

    public void remove() {
        owner.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}

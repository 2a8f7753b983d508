/*
 * Turns a Directions JSON reply into one list per route for drawing. parse walks routes, then
 * legs, then steps. It reads the distance and duration texts of the first leg and appends every
 * point that decodePoly gets from each step's encoded polyline. The two text entries always come
 * first in a route's list, followed by points in leg and step order, so readers must skip the
 * first two maps before taking coordinates.
 */
package com.elbero.version5.gcecvsix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a Directions answer. Per route, the list holds {"distance"} and {"duration"} (texts of
 * the first leg), then one {"lat", "lng"} per point of every step's encoded polyline.
 */
public class DirectionJSONParser {

    /**
     * Returns the routes read before any JSON error; a route whose reading fails part-way is left
     * out, because its list is added only after all its legs are done.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();

        try {
            JSONArray jRoutes = jObject.getJSONArray("routes");

            // An empty routes array gives an empty result; a missing routes key goes straight to
            // the catch.
            for (int i = 0; i < jRoutes.length(); i++) {
                JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
                List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();

                HashMap<String, String> hmDistance = new HashMap<String, String>();
                // Only leg 0 supplies the distance and duration, even on a route with several
                // legs; a route with no legs throws here.
                hmDistance.put("distance", jLegs.getJSONObject(0).getJSONObject("distance").getString("text"));
                path.add(hmDistance);

                HashMap<String, String> hmDuration = new HashMap<String, String>();
                hmDuration.put("duration", jLegs.getJSONObject(0).getJSONObject("duration").getString("text"));
                path.add(hmDuration);

                // Points of every leg are appended to the same list, so a multi-leg route draws as
                // one continuous path.
                for (int j = 0; j < jLegs.length(); j++) {
                    JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");

                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                        List<double[]> list = decodePoly(polyline);

                        for (int l = 0; l < list.size(); l++) {
                            HashMap<String, String> hm = new HashMap<String, String>();
                            // Coordinates are stored as decimal strings and must be parsed back
                            // with Double.parseDouble by the reader.
                            hm.put("lat", Double.toString(list.get(l)[0]));
                            hm.put("lng", Double.toString(list.get(l)[1]));
                            path.add(hm);
                        }
                    }
                }
                routes.add(path);
            }
        } catch (JSONException e) {
            // Errors are only logged; the caller cannot tell a failed parse from a reply with
            // fewer routes.
            FNSV5Log.e(DirectionJSONParser.class.getName() + "Error", e.getMessage());
        }

        return routes;
    }

    /**
     * Decodes an encoded polyline into {latitude, longitude} pairs.
     */
    private List<double[]> decodePoly(String encoded) {
        List<double[]> poly = new ArrayList<double[]>();
        // lat and lng are running totals: each group of characters holds only the change from the
        // previous point.
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character carries 5 data bits; subtracting 63 maps it back to 0–63, and bit
                // 0x20 says another chunk follows. For example, 'A' (65) gives b = 2, which has no
                // continuation bit, so result = 2.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20 && index < len);
            // The low bit holds the sign: result 2 is even, so lat grows by 2 >> 1 = 1; for '@', b
            // = 1 is odd, so lat grows by ~(1 >> 1) = -1.
            lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20 && index < len);
            lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            // The totals are in units of 1e-5 degrees, so a total of 1 becomes 0.00001.
            poly.add(new double[]{lat / 1E5, lng / 1E5});
        }
        return poly;
    }
}

/*
 * Connects a CustomAutoCompleteTextView to place search on a GoogleMap. Each text change starts a
 * PlacesTask without a map, which fetches autocomplete suggestions and installs them as the
 * field's adapter. Clicking a suggestion starts a PlacesTask with the map, which fetches that
 * suggestion's details by its "reference" and animates the camera to the returned point. Whether
 * the map is null picks the URL, the parser and the way the result is applied. Each request runs
 * off the main thread, and its result is applied on it.
 */
package com.elbero.version5.gcecvsix;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Place search of the map screens where a place is chosen (GetGeofence, SetLandmark): the typed
 * text asks Places autocomplete (V5GlobalVariables.GOOGLE_URL) for suggestions, which
 * PlaceJSONParser turns into the field's list; a chosen suggestion's details give, through
 * PlaceDetailsJSONParser, the point the map moves to.
 */
public class PlaceSearch {

    public static void attach(final CustomAutoCompleteTextView atvPlaces, final GoogleMap map) {
        // A threshold of 1 shows suggestions from the first typed character.
        atvPlaces.setThreshold(1);
        atvPlaces.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A new task starts for every change and earlier ones are never cancelled, so
                // whichever task finishes last sets the adapter.
                new PlacesTask(atvPlaces, null).execute(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        atvPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The items are the HashMaps that onPostExecute gave the SimpleAdapter, so the
                // clicked row still carries the "reference" key that the details request needs.
                HashMap<String, String> hm = (HashMap<String, String>) atvPlaces.getAdapter().getItem(position);
                new PlacesTask(atvPlaces, map).execute(hm.get("reference"));
            }
        });
    }

    /** Suggestions for the typed text into atvPlaces, or, with a map, a suggestion's details moving it. */
    private static class PlacesTask extends AsyncTask<String, Void, List<HashMap<String, String>>> {
        private final CustomAutoCompleteTextView atvPlaces;
        private final GoogleMap map;

        PlacesTask(CustomAutoCompleteTextView atvPlaces, GoogleMap map) {
            this.atvPlaces = atvPlaces;
            this.map = map;
        }

        @Override
        protected List<HashMap<String, String>> doInBackground(String... query) {
            try {
                // A null map selects autocomplete with input=, any map selects details with
                // reference=. The query is URL-encoded as UTF-8 so that spaces and non-ASCII text
                // survive.
                String url = V5GlobalVariables.GOOGLE_URL + (map == null ? "/maps/api/place/autocomplete/json?input=" : "/maps/api/place/details/json?reference=")
                        + URLEncoder.encode(query[0], "utf-8") + "&sensor=false&key=" + Constants.MY_API_KEY;
                JSONObject answer = new JSONObject(LiveMaps.downloadUrl(url));
                return map == null ? new PlaceJSONParser().parse(answer) : new PlaceDetailsJSONParser().parse(answer);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
                // Any failure, whether network or JSON, gives null, and onPostExecute then leaves
                // the earlier suggestions or camera untouched.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            if (result == null) return;
            if (map == null) {
                atvPlaces.setAdapter(new SimpleAdapter(atvPlaces.getContext(), result, android.R.layout.simple_list_item_1,
                        new String[]{"description"}, new int[]{android.R.id.text1}));
            } else {
                // Only the first entry of the details list is read, and its lat and lng strings
                // are parsed as doubles.
                LatLng point = new LatLng(Double.parseDouble(result.get(0).get("lat")), Double.parseDouble(result.get(0).get("lng")));
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
            }
        }
    }
}

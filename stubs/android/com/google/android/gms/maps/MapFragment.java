/*
 * Stand-in for Google Play services' map fragment (com.google.android.gms.maps.MapFragment):
 * a platform fragment showing a plain, map-coloured area and owning one stand-in GoogleMap.
 * Draws nothing of what is added to the map.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout area = new FrameLayout(inflater.getContext());
        area.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        return area;
    }

    /** The fragment's map; the same object on every call. */
    public GoogleMap getMap() {
        // Never null here, even before onCreateView; the real getMap returns null until the view
        // exists.
        if (map == null) {
            map = new GoogleMap(this);
        }
        return map;
    }
}

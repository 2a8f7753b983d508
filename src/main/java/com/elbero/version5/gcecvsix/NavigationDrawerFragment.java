/*
 * Gives the drawer placeholder an empty FrameLayout as its view. It holds no state and handles no
 * events.
 */
package com.elbero.version5.gcecvsix;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The fragment_drawer placeholder of the main layout. It shows an empty view: the drawer's items
 * come from nav_view.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * The new view is not attached to container here; the fragment manager adds the returned view
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment declared in a layout must create a view.
        return new FrameLayout(inflater.getContext());
    }
}

/*
 * Fragment for the third tab. onCreateView inflates tab_3 without attaching it to the container,
 * which the framework does itself.
 */
package com.elbero.version5.gcecvsix;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class Tab3 extends Fragment {
    public Button fmsStart;

    /**
     * No-argument constructor the framework uses to re-create the fragment.
     */
    public Tab3() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.tab_3, container, false);

        return rootView;
    }
}

/*
 * Fragment for the second tab: inflates tab_2 and attaches a click listener to its pooling button
 * each time the view is created.
 */
package com.elbero.version5.gcecvsix;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class Tab2 extends Fragment {
    public Button pooling;
        /**
         * Public no-argument constructor, required for the framework to re-create the fragment.
         */
        public Tab2() {
        }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.tab_2, container, false);
         pooling=(Button)rootView.findViewById(R.id.pooling);
        pooling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        return rootView;
    }
}

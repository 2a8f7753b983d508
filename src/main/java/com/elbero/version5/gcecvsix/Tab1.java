/*
 * Fragment for the first tab: inflates tab_1 and wires its FMS button to start MainActivity. The
 * listener is attached on every onCreateView, so a re-created view gets a fresh one.
 */
package com.elbero.version5.gcecvsix;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class Tab1 extends Fragment {
    public Button fmsStart;

    /**
     * Empty public constructor, which the framework needs to re-create the fragment.
     */
    public Tab1() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.tab_1, container, false);
        fmsStart=(Button)rootView.findViewById(R.id.FMS);

         fmsStart.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 Intent intent = new Intent(Tab1.this.getActivity().getBaseContext(), MainActivity.class);

                 startActivity(intent);

             }
         });



        return rootView;
    }


}

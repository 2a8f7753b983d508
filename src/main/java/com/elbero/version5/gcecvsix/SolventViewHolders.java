/*
 * Holds one tile's name text and photo image, looked up once per inflated view so that binding
 * does not search the layout again.
 */
package com.elbero.version5.gcecvsix;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class SolventViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView itemName;
    public ImageView itemPhoto;

    public SolventViewHolders(View itemView) {

        super(itemView);
        // Registers its own empty onClick, which the adapter's listener replaces on each bind.
        itemView.setOnClickListener(this);

        itemName = (TextView) itemView.findViewById(R.id.country_name);
        itemPhoto = (ImageView) itemView.findViewById(R.id.country_photo);
    }

    @Override
    public void onClick(View view) {

    }
}

/*
 * Holds the name and photo views of one folder tile, looked up once per inflated row from
 * R.id.country_name and R.id.country_photo1.
 */
package com.elbero.version5.gcecvsix;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class FolderSolventViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView folderName;
    public ImageView folderPhoto;

    public FolderSolventViewHolders(View itemView) {
        super(itemView);
        // This listener does nothing; the adapter's onBindViewHolder sets its own click listener
        // on the same itemView, which replaces this one.
        itemView.setOnClickListener(this);

        folderName = (TextView)itemView.findViewById(R.id.country_name);
        folderPhoto = (ImageView)itemView.findViewById(R.id.country_photo1);
    }

    @Override
    public void onClick(View view) {

    }
}

/*
 * Shows a dialog for choosing between a polygon and a circle geofence. ViewHolder.populate writes
 * the radio button's initial state into the static getgeo when the dialog is built. The Add button
 * reads the radio state again on click, stores the label in geofenceType on a GetGeofence object
 * it creates, and dismisses the dialog. Every field below marked static is shared by all
 * instances.
 */
package com.elbero.version5.gcecvsix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;

public class GeofenceTypeFragment extends DialogFragment  {
    /* Callbacks for the host of this dialog fragment.
     * Each method passes the DialogFragment in case the host needs to query it. */
 public   interface GeofenceTypeFragmentListener {
       void onDialogPositiveClick(DialogFragment dialog, NamedGeofence data);
        void onDialogNegativeClick(DialogFragment dialog);
    }



    /**
     * Assigned only through setListener.
     */
    GeofenceTypeFragmentListener listener;

    private ViewHolder viewHolder;

    private ViewHolder getViewHolder()
    {
        return viewHolder;
    }

    /**
     * Static, holding "Polygon" or "Circle" from the latest populate or Add click.
     */
    public static String getgeo;
    public Context mContext;
    public static String radiusString1;
    public static LatLng newLatLng;
    public void setListener(GeofenceTypeFragmentListener listener) {
        this.listener = listener;
    }

    public static String name1;

    public static String Latitude1 = "empty", Longitude1 = "empty";
    public static JSONArray polyLocations;
    public static  String polyLocationsString;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();


        View view = inflater.inflate(R.layout.geofencetype, null);
        viewHolder = new ViewHolder();
        viewHolder.populate(view);
        mContext = getActivity().getApplicationContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                // Add action buttons
                .setPositiveButton(R.string.Add, null);

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Only a checked polygon button yields "Polygon"; any other state,
                        // including no selection, yields "Circle".
                        if(getViewHolder().polyradio.isChecked())
                            getgeo="Polygon";
                        else
                            getgeo="Circle";
                        GetGeofence obj=new GetGeofence();
                        obj.geofenceType=getgeo;
                        getDialog().dismiss();
                    }
                });
            }
        });

        return dialog;
    }

    static class ViewHolder {

        RadioGroup radiotype;
        RadioButton polyradio;


        public void populate(View view) {
            radiotype=(RadioGroup)view.findViewById(R.id.type);
            radiotype.getCheckedRadioButtonId();
            polyradio=(RadioButton)view.findViewById(R.id.polygon);

            // Records the default choice when the dialog is built, with the same rule as the Add
            // handler.
            if(polyradio.isChecked())
                getgeo="Polygon";
            else
                getgeo="Circle";
            System.out.println("getgeo.geofenceType1   "+getgeo);
        }
    }
}

/*
 * Shows geofences as cards in a RecyclerView, one per GeofenceInfo entry, each with the user name,
 * fence name, radius and an icon chosen by fence type. A tap opens GetGeofence for that fence's
 * id. A long press stores the card's position and id, then opens a bottom sheet whose delete
 * option asks for confirmation. On Yes, deleteGeofence posts the id to the server on a background
 * task, while the entry is removed from the list and the cards refresh at once, without waiting
 * for the reply. The fields geofence_id and position1 carry the long-pressed card through to that
 * confirmation.
 */
package com.elbero.version5.gcecvsix;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;

public class GeofenceAdapter extends RecyclerView.Adapter<GeofenceAdapter.ContactViewHolder> {

    /**
     * Removals here act on the list object the caller passed in, so the caller's list changes too.
     */
    private List<GeofenceInfo> contactList;
    private Context mContext;
    /**
     * These hold the card picked last. The delete confirmation reads them later, so a newer pick
     * overrides an older one.
     */
    public String geofence_id;
    public int position1;

    /**
     * mContext is used later to inflate the bottom sheet and to create its Dialog.
     */
    public GeofenceAdapter(Context context, List<GeofenceInfo> contactList) {
        this.contactList = contactList;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder contactViewHolder, final int i) {
        final GeofenceInfo ci = contactList.get(i);
        contactViewHolder.username.setText(ci.username);
        contactViewHolder.fencename.setText(ci.fencename);
        // The radius text gets " km." appended, so "2.5" shows as "2.5 km.".
        contactViewHolder.radius.setText(ci.radius + " km.");

        // Only the exact string "0" selects the polygon icon; every other type value shows the
        // circle icon.
        if(ci.geofence_type.equals("0"))
        {
            contactViewHolder.fenceimg.setImageResource(R.drawable.poly_icon);
        }
        else
        {
            contactViewHolder.fenceimg.setImageResource(R.drawable.geofence_circle);
        }



        // The tag stores the bind position as an Integer, which is what the holder's onClick casts
        // back to int. The listener set on the next line replaces the holder's own listener from
        // its constructor.
        contactViewHolder.mCardView.setTag(i);
            contactViewHolder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap also overwrites the shared geofence_id, so a delete confirmation still
                    // open at that moment would act on this fence instead.
                    geofence_id = ci.geofence_id;
                    Intent intent = new Intent(v.getContext(), GetGeofence.class);
                    intent.putExtra("geofenceId", geofence_id);
                    v.getContext().startActivity(intent);
                }
            });

        contactViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // i is the position captured when this card was bound. It stays current because
                // the list is fully rebound after each delete.
                position1 = i;
                geofence_id = ci.geofence_id;
                openBottomSheet();
                return true;
            }
        });


    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the item view to itself.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.geofence_card_layout, viewGroup, false);

        return new ContactViewHolder(itemView);
    }

    /**
     * Looks up the card's child views once per holder, so binding only has to set their contents.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {

        protected TextView username;
        protected TextView fencename;
        protected TextView radius;
        protected ImageView fenceimg;
        public CardView mCardView;

        public ContactViewHolder(View v) {
            super(v);
            username =  (TextView) v.findViewById(R.id.username);
            fencename = (TextView)  v.findViewById(R.id.fencename);
            radius = (TextView)  v.findViewById(R.id.radius);
            fenceimg = (ImageView) v.findViewById(R.id.fenceImage);
            mCardView =(CardView)  v.findViewById(R.id.card_view);
            mCardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos =(int)  v.getTag();
        }
    }

    /**
     * Builds a full-width dialog pinned to the bottom of the screen. Because it is cancelable,
     * back or a tap outside closes it without deleting anything.
     */
    public void openBottomSheet() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.image_delete, null);
        TextView txt_uninstall = (TextView) view.findViewById(R.id.txt_uninstall);


        final Dialog mBottomSheetDialog = new Dialog(mContext,
                R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        txt_uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed right after the alert is shown, so only the Yes/No
                // question stays on screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(),R.style.AppCompatAlertDialogStyle);
                builder.setMessage("Do you really want to delete this Geofence?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGeofence();
                        // Fetches the element at position1, then removes the first list element
                        // equal to it. notifyDataSetChanged then rebinds every card, which
                        // refreshes the positions captured by their listeners.
                        contactList.remove(contactList.get(position1));
                        notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                mBottomSheetDialog.dismiss();


            }
        });


    }

    public void deleteGeofence()
    {
        // The id goes with the task, so it is the pressed geofence's even if the task waits to run.
        new deleteGeofenceAsync().execute(geofence_id);
    }


    /**
     * Takes the geofence id as its only parameter and yields the server's response body, or null
     * if the loop ends because the app is exiting.
     */
    private class deleteGeofenceAsync extends AsyncTask<String, String, String> {

        String response = "";

        @Override
        protected String doInBackground(String... data) {
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // Retries until one POST returns a body. Each failure is logged and followed by a
            // sleep before the next attempt.
            while (!V5GlobalVariables.EXIT_APP) {
                try {
                    HttpClient httpclient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");

                    HttpPost httppost = new HttpPost(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=deleteGeofence");

                    try {
                        ((AndroidHttpClient) httpclient).close();
                        /** Add values */
                        httpclient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                        // The id is sent as the form field "data[]" in a URL-encoded body.
                        List<NameValuePair> namevaluepairs = new ArrayList<NameValuePair>(7);
                        namevaluepairs.add(new BasicNameValuePair("data[]", data[0]));
                        httppost.setEntity(new UrlEncodedFormEntity(namevaluepairs));
                        // BasicResponseHandler returns the body only for a 2xx status. Other
                        // statuses throw an HttpResponseException, a ClientProtocolException
                        // subclass, which is caught below and leads to a retry.
                        response = ((AndroidHttpClient) httpclient).execute(httppost, responseHandler, FNSApplication.httpContext);
                        return response;

                    } catch (ClientProtocolException cpe) {
                        FNSV5Log.e("Error", cpe.getMessage());
                    } catch (IllegalStateException ise) {
                        FNSV5Log.e("Error", ise.getMessage());
                    } catch (IOException ioe) {
                        FNSV5Log.e("Error", ioe.getMessage());
                    } finally {
                        ((AndroidHttpClient) httpclient).close();
                    }

                    /** Go for a sleep now */
                    Integer sleep = 0;
                    // networkRefreshTime is in seconds: "30" gives 30000 ms. A null setting, or
                    // one that yields zero or less, falls back to 10000 ms.
                    if (V5GlobalVariables.Settings.networkRefreshTime != null)
                        sleep = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                    if (sleep <= 0) sleep = 10000;
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    /** Someone asked this thread to go for a sleep */
                    System.out.println("Interrupted Exception " + e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String resp) {
            // resp is the body returned by doInBackground, or null after an exit.
            if ("success".equals(resp)) {
            }
        }
    }




}

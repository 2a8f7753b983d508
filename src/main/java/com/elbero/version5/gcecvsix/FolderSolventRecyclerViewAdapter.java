/*
 * Drives navigation and server calls from a folder grid. A tap sends the row named "Others" to
 * GridGallery and every other row to Folder_Gallery, with the row's id as "FolderID"; the sheet's
 * upload action passes the same shared id to UploadingData as "Folder_Id". A confirmed delete
 * posts the id through deleteFolderAsync and removes the row from itemList at once. Both AsyncTask
 * subclasses post one form field on a background thread and wait a configured interval after each
 * failed attempt.
 */
package com.elbero.version5.gcecvsix;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds folder tiles. A tap opens the folder's images, and a long press opens a sheet to upload
 * into or delete that folder. Folder_Id and longPressedPosition belong to the adapter, not the row, so they
 * hold whichever row was tapped or long-pressed last.
 */
public class FolderSolventRecyclerViewAdapter extends RecyclerView.Adapter<FolderSolventViewHolders> {

    /**
     * The caller's list is stored by reference, so the delete path's remove also changes the list
     * the caller holds.
     */
    private List<FolderItemObjects> itemList;
    private Context context;
    public static StaggeredGridMainActivity gridActivity;
    /**
     * Adapter position of the last long-pressed row; read only when a delete is confirmed.
     */
    public int longPressedPosition;
    /**
     * Written by getFolderImagesAsync from the application's tracking id on each attempt, on the
     * task's background thread.
     */
    public String TrackerIDSelectedFromMap;
    /**
     * Sent as "dirid" by both tasks and handed on as the "FolderID" or "Folder_Id" extra.
     */
    public String Folder_Id;

    public FolderSolventRecyclerViewAdapter(Context context, List<FolderItemObjects> itemList) {
        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public FolderSolventViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root the inflater ignores the layout_ attributes on the layout's root view,
        // so the RecyclerView's layout manager supplies the item's layout params.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_solvent_list, null);
        FolderSolventViewHolders rcv = new FolderSolventViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(FolderSolventViewHolders holder, final int position) {
        // The listeners below capture this position, so after a row is removed
        // notifyDataSetChanged must rebind every row to keep the captured positions aligned with
        // itemList.
        holder.folderName.setText(itemList.get(position).getName());
        holder.folderPhoto.setImageResource(itemList.get(position).getPhoto());

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    System.out.println("please folder id " + itemList.get(position).getFolder());

                    // Stored before the branch, so a later upload or delete from the sheet also
                    // uses the id of this tapped row.
                    Folder_Id = itemList.get(position).getFolder();

                    // Only a name exactly equal to "Others" (case-sensitive) opens GridGallery,
                    // and without any folder id; a null name throws NullPointerException here.
                    if (itemList.get(position).getName().equals("Others")) {

                        Intent intent = new Intent(v.getContext(), GridGallery.class);
                        v.getContext().startActivity(intent);

                    }
                    else {
                        Intent intent = new Intent(v.getContext(), Folder_Gallery.class);
                        // Folder_Gallery reads this extra in onCreate under the same key
                        // "FolderID" and posts it as dirid.
                        intent.putExtra("FolderID", Folder_Id);
                        v.getContext().startActivity(intent);
                    }

                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // longPressedPosition selects the row removed after a confirmed delete, and Folder_Id
                    // selects the folder sent to the server.
                    longPressedPosition = position;
                    Folder_Id = itemList.get(position).getFolder();
                    openBottomSheet();
                    return true;
                }
            });


    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    /**
     * Shows the upload/delete sheet as a plain Dialog; both click handlers read the adapter's
     * Folder_Id when tapped, not when the sheet opens.
     */
    public void openBottomSheet() {

        View view = LayoutInflater.from(context).inflate(R.layout.upload_delete, null);
        TextView txt_open = (TextView) view.findViewById(R.id.txt_open);
        TextView txt_uninstall = (TextView) view.findViewById(R.id.txt_uninstall);

        Dialog mBottomSheetDialog = new Dialog (context, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView (view);
        mBottomSheetDialog.setCancelable (true);
        // Full width and only as tall as its content; with BOTTOM gravity the dialog sits along
        // the screen's bottom edge like a sheet.
        mBottomSheetDialog.getWindow ().setLayout (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow ().setGravity (Gravity.BOTTOM);
        mBottomSheetDialog.show ();

        txt_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), UploadingData.class);
                // UploadingData gets the id under "Folder_Id", a different key from the "FolderID"
                // used for Folder_Gallery.
                intent.putExtra("Folder_Id", Folder_Id);
                v.getContext().startActivity(intent);

                mBottomSheetDialog.dismiss();
            }
        });

        txt_uninstall.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {

                // The confirmation is its own AlertDialog window, so dismissing the sheet below
                // does not close it.
                AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                adb.setMessage("Do you really want to delete this folder?");
                adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // E.g. with rows [A, B, C] and B long-pressed, longPressedPosition is 1,
                        // B's id is posted and itemList becomes [A, C].
                        deleteFolder();
                        // remove(Object) drops the first element equal to the one at that
                        // position, rather than removing by index.
                        itemList.remove(itemList.get(longPressedPosition));
                        // Rebinds every row so each listener's captured position matches the
                        // shortened list.
                        notifyDataSetChanged();
                    }
                });
                // No needs no body: an AlertDialog button closes the dialog by itself.
                adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                adb.show();

                mBottomSheetDialog.dismiss();

            }
        });

    }

    public void getFolderImages() {
        getFolderImagesAsync getFolderImagesAsync = new getFolderImagesAsync();
        // The argument is ignored; the task reads Folder_Id and the tracking id itself.
        getFolderImagesAsync.execute("");
    }

    public void deleteFolder() {
        deleteFolderAsync deletefolderasync = new deleteFolderAsync();
        // Folder_Id arrives in doInBackground as uri[0], so its value is fixed when execute is
        // called even if a later tap changes the field.
        deletefolderasync.execute(Folder_Id);
    }
    /**
     * Posts the folder id passed to execute, Folder_Id when the delete was confirmed, as "dirid"
     * to removeDirectory.
     */
    private class deleteFolderAsync extends AsyncTask<String, String, String> {

        String response = "";

        @Override
        protected String doInBackground(String... uri) {

            // BasicResponseHandler returns the body for a 2xx status and throws
            // HttpResponseException, a ClientProtocolException, for 300 and above, so error
            // statuses are logged and retried.
            BasicResponseHandler responseHandler = new BasicResponseHandler();

            // Retries until the server answers or the app exits
            while (!V5GlobalVariables.EXIT_APP) {
                try {

                    // The client made here is closed and replaced inside the inner try, and
                    // finally closes whichever one is current, so each attempt ends with its
                    // client closed.
                    AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    String url = V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=removeDirectory";
                    HttpPost httppost = new HttpPost(url);

                    try {
                        httpClient.close();
                        httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                        List<NameValuePair> postParameters = new ArrayList<NameValuePair>(7);
                        // The folder id travels in the form body as dirid; the action name is in
                        // the query string.
                        postParameters.add(new BasicNameValuePair("dirid", uri[0]));

                        httppost.setEntity(new UrlEncodedFormEntity(postParameters));

                        // Blocks this background thread until the reply arrives;
                        // FNSApplication.httpContext is used by every request in these files.
                        response = httpClient.execute(httppost, responseHandler, FNSApplication.httpContext);

                        System.out.println("delete folder " + response);
                        // A 2xx reply returns at once and skips the wait below.
                        return response;

                    } catch (ClientProtocolException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IllegalStateException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IOException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } finally {
                        httpClient.close();
                    }
                    // networkRefreshTime is in seconds: "5" waits 5000 ms, while null, "0" or a
                    // negative value falls back to 10000 ms. A non-integer value makes parseInt
                    // throw NumberFormatException out of doInBackground.
                    Integer networkTimeout = 0;
                    if (V5GlobalVariables.Settings.networkRefreshTime != null) {
                        networkTimeout = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                    }
                    if (networkTimeout <= 0) {
                        networkTimeout = 10 * 1000;
                    }

                    Thread.sleep(networkTimeout);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged; the loop then tries again while
                    // EXIT_APP is false.
                    System.out.println("Interrupted Exception " + e);
                }

            }

            // Reached only after EXIT_APP is set between attempts.
            return null;
        }

        /**
         * Runs on the main thread with doInBackground's result; a null result, from an exit, is
         * ignored.
         */
        protected void onPostExecute(String result) {
            if (result == null) return;

            if (result.equals("success")) {


            }

        }

    }

    /**
     * Posts Folder_Id as "dirid" to getTrackerGallery with the current tracking id and device in
     * the query string, using the same retry and wait rules as deleteFolderAsync.
     */
    private class getFolderImagesAsync extends AsyncTask<String, String, String> {

        String response = "";

        @Override
        protected String doInBackground(String... uri) {

            BasicResponseHandler responseHandler = new BasicResponseHandler();

            // Retries until the server answers or the app exits
            while (!V5GlobalVariables.EXIT_APP) {
                try {

                    AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");


                    // The application object must be a GlobalClass, or this cast throws
                    // ClassCastException; the tracking id is reread on every attempt.
                    GlobalClass globalVariable = (GlobalClass) context.getApplicationContext();
                    TrackerIDSelectedFromMap = globalVariable.getTrackingId();
                    System.out.println("tracker id " + TrackerIDSelectedFromMap);

                    // Same action as Folder_Gallery's FEED_URL but with device before tid; the
                    // tracking id is appended without encoding.
                    String url = V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=getTrackerGallery&device=android"
                            + "&tid=" + TrackerIDSelectedFromMap;
                    HttpPost httppost = new HttpPost(url);

                    try {
                        httpClient.close();
                        httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");

                        List<NameValuePair> postParameters = new ArrayList<NameValuePair>(5);

                        // Read from the field at send time, not passed through execute.
                        postParameters.add(new BasicNameValuePair("dirid", Folder_Id));
                        httppost.setEntity(new UrlEncodedFormEntity(postParameters));


                        response = httpClient.execute(httppost, responseHandler, FNSApplication.httpContext);

                        return response;

                    } catch (ClientProtocolException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IllegalStateException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IOException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } finally {
                        httpClient.close();
                    }
                    Integer networkTimeout = 0;
                    if (V5GlobalVariables.Settings.networkRefreshTime != null) {
                        networkTimeout = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                    }
                    if (networkTimeout <= 0) {
                        networkTimeout = 10 * 1000;
                    }

                    Thread.sleep(networkTimeout);
                } catch (InterruptedException e) {
                    System.out.println("Interrupted Exception " + e);
                }

            }

            return null;
        }

        protected void onPostExecute(String result) {
            if (result == null) return;

            try {
                // The reply is parsed as a single JSON object; a JSONException, for example when
                // the server returns an array, is caught and ignored.
                JSONObject jObject = new JSONObject(result);
            } catch (JSONException ex) {
            }

        }

    }

}

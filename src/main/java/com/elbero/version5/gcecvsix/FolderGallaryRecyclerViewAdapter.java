/*
 * Shows folder entries as tiles. A tap opens the fixed "Others" gallery or the gallery of that
 * folder, and a long press opens a bottom sheet offering upload or delete. A confirmed delete
 * starts a background POST to remove the directory on the server and removes the tile locally at
 * once, without waiting for the reply. The background tasks retry on network errors, sleeping the
 * configured refresh time between tries, until a response arrives or the app exit flag is set. The
 * Folder_Id field carries the chosen folder from the listeners to the dialogs and tasks.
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
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderGallaryRecyclerViewAdapter  extends RecyclerView.Adapter<FolderSolventViewHolders> {

    /**
     * This holds the caller's list itself, so removals made here also change the caller's list.
     */
    private List<FolderItemObjects> itemList;
    private Context context;
    /**
     * Folder_Id holds the id of the last clicked or long-pressed tile. The listeners and the
     * gallery task read this shared field when they run; the delete task gets its own copy.
     */
    public String Folder_Id,TrackerIDSelectedFromMap;
    /**
     * Set on long press and read later by the delete confirmation to find the tile to remove.
     */
    public int longPressedPosition;
    public static StaggeredGridMainActivity gridActivity;
    public FolderGallaryRecyclerViewAdapter(Context context, List<FolderItemObjects> itemList){
        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public FolderSolventViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View  layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_gallary_list, null);
        FolderSolventViewHolders rcv = new FolderSolventViewHolders(layoutView);

        return rcv;
    }

    @Override
    public void onBindViewHolder(FolderSolventViewHolders holder, final int position) {
        holder.folderName.setText(itemList.get(position).getName());
        holder.folderPhoto.setImageResource(itemList.get(position).getPhoto());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("please folder id "+itemList.get(position).getFolder());
                Folder_Id= (itemList.get(position).getFolder());
               // Only a tile whose name is exactly "Others" opens the general gallery without a
               // folder id. A server folder with that exact name takes this path too.
               if(itemList.get(position).getName().equals("Others")){
                   Intent intent = new Intent(v.getContext(), GridGallery.class);
                   v.getContext().startActivity(intent);
               }
               else{
                   Intent intent = new Intent(v.getContext(), Folder_Gallery.class);
                   // The extra key here is "FolderID", while the upload screen below gets
                   // "Folder_Id". Each screen must read its own key.
                   intent.putExtra("FolderID", Folder_Id);
                   v.getContext().startActivity(intent);
               }

            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Both fields are stored before the sheet opens because the sheet's listeners read
                // them when tapped.
                longPressedPosition=position;
                Folder_Id= (itemList.get(position).getFolder());
                openBottomSheet();
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }
    public void openBottomSheet() {
        View view  = LayoutInflater.from(context).inflate(R.layout.upload_delete, null);
        TextView lblUpload = (TextView) view.findViewById(R.id.txt_open);
        TextView lblDelete = (TextView) view.findViewById(R.id.txt_uninstall);

        final Dialog mBottomSheetDialog = new Dialog(context, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        // Full width, content height and bottom gravity make the plain Dialog look like a bottom
        // sheet.
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();
        lblUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), UploadingData.class);
                intent.putExtra("Folder_Id", Folder_Id);
                view.getContext().startActivity(intent);
                mBottomSheetDialog.dismiss();
            }
        });

        lblDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                alert.setMessage("Do you really want to delete this folder?");
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // deleteFolder passes the current Folder_Id value to the task. The tile is
                        // then removed whatever the server later replies.
                        deleteFolder();
                        // Removes by object: the first list entry equal to the one at
                        // longPressedPosition.
                        itemList.remove(itemList.get(longPressedPosition));
                        notifyDataSetChanged();


                    }
                });

                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.show();
                mBottomSheetDialog.dismiss();
            }
        });

    }

    /**
     * POSTs Folder_Id as "dirid" with the tracker id in the query string. onPostExecute does
     * nothing further when the result is null, which happens when the app exits before any
     * response.
     */
    private class getFolderImagesAsync extends AsyncTask<String, String, String> {

        String response = "";

        @Override
        protected String doInBackground(String... args) {
            ResponseHandler<String> responseHandler = new BasicResponseHandler();

            /** Retrying until the request succeeds or the app exits **/
            while(V5GlobalVariables.EXIT_APP!=true){
                try {
                    AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    /**Make a server call to the FNS server to get the tracker gallery **/
                    GlobalClass ctx = (GlobalClass)context.getApplicationContext();
                    // The tracker id is read from the application object on every attempt, so a
                    // change between retries is picked up.
                    TrackerIDSelectedFromMap=ctx.getTrackingId();
                    System.out.println("tracker id "+TrackerIDSelectedFromMap);
                    HttpPost httppost = new HttpPost(V5GlobalVariables.SERVER_URL
                            + "/php/mob_getpage.php?mode=fleet&fx=getTrackerGallery&device=android&tid="+ TrackerIDSelectedFromMap);
                    try {
                        /** Getting Server Response **/
                        httpClient.close();
                        httpClient =  AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                        List<NameValuePair> postParams = new ArrayList<NameValuePair>(5);
                        postParams.add(new BasicNameValuePair("dirid",Folder_Id));
                        httppost.setEntity(new UrlEncodedFormEntity(postParams));
                        // BasicResponseHandler returns the body for a 2xx status and throws a
                        // ClientProtocolException subclass otherwise. A non-2xx reply is therefore
                        // logged and retried like a network error.
                        response = httpClient.execute(httppost, responseHandler, FNSApplication.httpContext);
                        return response;
                    } catch (ClientProtocolException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IllegalStateException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IOException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } finally {
                        // Runs on both paths; on success the response is already captured for the
                        // return.
                        httpClient.close();
                    }
                    // networkRefreshTime is read as whole seconds. For example, "5" gives a 5000
                    // ms sleep, and a null, zero or negative value gives 10000 ms.
                    Integer sleepTime = 0;
                    if(V5GlobalVariables.Settings.networkRefreshTime!=null)
                        sleepTime = (Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime)*1000);
                    if(sleepTime<=0)
                        sleepTime = 10000;
                    Thread.sleep(sleepTime);
                } catch(InterruptedException ie){
                    System.out.println("Interrupted Exception "+ie);
                }
            }
            return null;
        }
        /**  on post execute server response to be parsed **/
        @Override
        protected void onPostExecute(String result) {
            if (result == null) return;
            JSONObject jsonObject =null;
            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
            }
        }
    }
    /**
     * Asks the server to remove the directory whose id is passed to execute. It retries the same
     * way as the gallery request.
     */
    private class deleteFolderAsync extends AsyncTask<String, String, String> {
        String response = "";
        @Override
        protected String doInBackground(String... args) {
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            while(V5GlobalVariables.EXIT_APP!=true){
                try {
                    AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    HttpPost httppost = new HttpPost(V5GlobalVariables.SERVER_URL
                            + "/php/mob_getpage.php?mode=fleet&fx=removeDirectory");
                    try {
                        /** Getting Server Response **/
                        httpClient.close();
                        httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                        List<NameValuePair> postParams = new ArrayList<NameValuePair>(7);

                        // args[0] is the id handed over by deleteFolder, so later taps that change
                        // Folder_Id do not affect this request.
                        postParams.add(new BasicNameValuePair("dirid", args[0]));
                        httppost.setEntity(new UrlEncodedFormEntity(postParams));
                        // Same status handling as the gallery request: any non-2xx reply is
                        // retried after the sleep below.
                        response = httpClient.execute(httppost, responseHandler,  FNSApplication.httpContext);
                        System.out.println("delete folder "+response);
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
                    Integer sleepTime = 0;
                    if(V5GlobalVariables.Settings.networkRefreshTime!=null)
                        sleepTime = (Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime)*1000);
                    if(sleepTime<=0)
                        sleepTime = 10000;
                    Thread.sleep(sleepTime);
                    } catch(InterruptedException ie){
                    System.out.println("Interrupted Exception "+ie);
                 }
                }
                // Reached only after the exit flag is set, so onPostExecute gets null and returns
                // early.
                return null;
        }
        @Override
        protected void onPostExecute(String result) {
                if (result == null) return;
                if(result.equals("success"))
            {
            }
        }
       }
    public void getFolderImages() {
        // The argument is ignored by the task. execute uses AsyncTask's default serial executor,
        // so a task that is still retrying delays every task queued after it.
        new getFolderImagesAsync().execute("");
    }
    public void deleteFolder() {
        // The id is captured now, before the task runs on its background thread.
        new deleteFolderAsync().execute(Folder_Id);
    }
}

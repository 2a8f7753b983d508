/*
 * Shows landmark records as cards in a RecyclerView and picks each card's icon from the record's
 * image file name. Tapping a card packs the record's fields into a one-entry list of string maps
 * and starts GetLandmark with it. A long press stores the row's index in position1 and opens a
 * bottom sheet; its confirmed delete posts the landmark id to the server on a background task and
 * drops the record from both lists. A search passes its result to animateTo, which edits the shown
 * list in place by removals, then insertions, then moves, notifying the RecyclerView of each
 * change so rows animate. Binding, the long-press handler and the delete path all share the shown
 * list and position1, so a long press must come before any delete.
 */
package com.elbero.version5.gcecvsix;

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
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;

/**
 * Keeps two lists: contactList holds the rows shown and is reordered by search, while allObjects
 * is the caller's full list and changes only when a landmark is deleted.
 */
public class LandmarkAdapter extends RecyclerView.Adapter<LandmarkAdapter.ContactViewHolder> {

    public static LandmarkList listt;
    /**
     * Rebuilt on every card tap, so it only ever holds the single map sent to GetLandmark under
     * the "poiData" extra.
     */
    public ArrayList<HashMap<String, String>> poidata;
    public String geofence_id;
    int[] arr_images = {R.drawable.administrativeboundary, R.drawable.airport, R.drawable.airport_runway,
            R.drawable.alligator, R.drawable.amphitheater, R.drawable.apartment, R.drawable.artgallery,R.drawable.atm,
            R.drawable.bank, R.drawable.barbecue, R.drawable.barber, R.drawable.beach, R.drawable.busstop,
            R.drawable.cafetaria, R.drawable.carrental, R.drawable.carwash, R.drawable.chiropractor,
            R.drawable.church, R.drawable.coffee, R.drawable.company, R.drawable.departmentstore,
            R.drawable.fillingstation, R.drawable.fitness, R.drawable.ghosttown, R.drawable.hospital_building,
            R.drawable.house, R.drawable.lake, R.drawable.landmark, R.drawable.library, R.drawable.mall,
            R.drawable.market, R.drawable.medicalstore, R.drawable.monument,
            R.drawable.theater, R.drawable.parkandride, R.drawable.pizzaria, R.drawable.postal, R.drawable.prison,
            R.drawable.train, R.drawable.restaurant, R.drawable.road,R.drawable.harbor,R.drawable.school,
            R.drawable.supermarket, R.drawable.taxi, R.drawable.telephone, R.drawable.university,
            R.drawable.warehouse, R.drawable.water, R.drawable.workoffice, R.drawable.bread, R.drawable.butcher,
            R.drawable.conveniencestore, R.drawable.daycare, R.drawable.dentist, R.drawable.fastfood,
            R.drawable.foodtruck, R.drawable.grocery, R.drawable.kiosk, R.drawable.highschool, R.drawable.jazzclub,
            R.drawable.jewelry, R.drawable.kayak, R.drawable.museum_art, R.drawable.museum_science,
            R.drawable.outlet, R.drawable.planetarium, R.drawable.sandwich, R.drawable.stadium, R.drawable.spa,
            R.drawable.teahouse,R.drawable.tennis,R.drawable.workshop,R.drawable.zoo,R.drawable.etaflag2
    };
    /**
     * Rows the RecyclerView shows. getItemCount, binding, the long-press lookup, delete and
     * animateTo all read or edit this list.
     */
    private List<LandmarkInfo> contactList;
    private Context mContext;
    /**
     * Filled only by flushFilter, as a copy of contactList.
     */
    private List<LandmarkInfo> visibleObjects;
    /**
     * The caller's own list object, so removing from it on delete also changes the list the caller
     * holds.
     */
    private List<LandmarkInfo> allObjects;
    /**
     * Index of the row last long-pressed. The confirm-delete handler deletes and removes the entry
     * at this index.
     */
    public int position1;

    /**
     * The rows shown are a copy, so filtering never shortens the caller's full list; a deletion
     * is made in both.
     */
    public LandmarkAdapter(Context context, List<LandmarkInfo> contactList) {
        this.contactList = new ArrayList<LandmarkInfo>(contactList);
        this.allObjects = contactList;
        this.mContext = context;
    }

    /**
     * Copies the currently shown rows into visibleObjects and requests a full rebind; contactList
     * itself stays as it is.
     */
    public void flushFilter() {
        visibleObjects = new ArrayList<LandmarkInfo>();
        visibleObjects.addAll(contactList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counted from contactList, so after animateTo the count is that of the filtered rows, not
        // of allObjects.
        return contactList.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, final int i) {
        // The adapter position i indexes contactList directly; the record is captured as final so
        // both listeners below act on this record and not on a later position.
        final LandmarkInfo landmarkInfo = contactList.get(i);
        contactViewHolder.landmarkname.setText(landmarkInfo.description);
        // With no shortName the title is the description; otherwise shortName "Depot" and radius
        // "2" give "Depot (2 km.)". The radius string is appended as it stands, with no unit
        // conversion.
        if (landmarkInfo.shortName == null){
            contactViewHolder.landmarkname.setText(landmarkInfo.description);
        } else {
            contactViewHolder.landmarkname.setText(landmarkInfo.shortName + " (" + landmarkInfo.radius + " km.)");
        }
        contactViewHolder.description.setText(landmarkInfo.description);
        // The match is exact and case-sensitive on the full file name with its ".png" ending.
        // ImageName must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (landmarkInfo.ImageName) {
            case "administrativeboundary.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.administrativeboundary);
                break;
            case "airport.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.airport);
                break;
            case "airport_runway.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.airport_runway);
                break;
            case "alligator.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.alligator);
                break;
            case "amphitheater.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.amphitheater);
                break;
            case "apartment.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.apartment);
                break;
            case "artgallery.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.artgallery);
                break;
            case "atm.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.atm);
                break;
            case "bank.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.bank);
                break;
            case "barbecue.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.barbecue);
                break;
            case "barber.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.barber);
                break;
            case "beach.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.beach);
                break;
            case "busstop.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.busstop);
                break;
            case "cafetaria.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.cafetaria);
                break;
            case "carrental.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.carrental);
                break;
            case "carwash.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.carwash);
                break;
            case "chiropractor.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.chiropractor);
                break;
            case "church.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.church);
                break;
            case "coffee.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.coffee);
                break;
            case "company.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.company);
                break;
            case "departmentstore.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.departmentstore);
                break;
            case "fillingstation.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.fillingstation);
                break;
            case "fitness.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.fitness);
                break;
            case "ghosttown.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.ghosttown);
                break;
            case "hospital_building.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.hospital_building);
                break;
            case "house.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.house);
                break;
            case "lake.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.lake);
                break;
            case "landmark.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.landmark);
                break;
            case "library.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.library);
                break;
            case "mall.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.mall);
                break;
            case "market.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.market);
                break;
            case "medicalstore.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.medicalstore);
                break;
            case "monument.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.monument);
                break;
            case "theater.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.theater);
                break;
            case "parkandride.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.parkandride);
                break;
            case "pizzaria.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.pizzaria);
                break;
            case "postal.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.postal);
                break;
            case "prison.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.prison);
                break;
            case "train.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.train);
                break;
            case "restaurant.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.restaurant);
                break;
            case "road.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.road);
                break;
            case "harbor.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.harbor);
                break;
            case "school.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.school);
                break;
            case "supermarket.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.supermarket);
                break;
            case "taxi.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.taxi);
                break;
            case "telephone.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.telephone);
                break;
            case "university.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.university);
                break;
            case "warehouse.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.warehouse);
                break;
            case "water.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.water);
                break;
            case "workoffice.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.workoffice);
                break;
            case "bread.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.bread);
                break;
            case "butcher.png":
                contactViewHolder.landmarkImage.setImageResource(R.drawable.butcher);
                break;
            case "conveniencestore.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.conveniencestore);
               break;
            case "daycare.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.daycare);
               break;
            case "dentist.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.dentist);
               break;
            case "fastfood.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.fastfood);
               break;
            case "foodtruck.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.foodtruck);
               break;
            case "grocery.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.grocery);
               break;
            case "kiosk.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.kiosk);
               break;
            case "highschool.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.highschool);
               break;
            case "jazzclub.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.jazzclub);
               break;
            case "jewelry.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.jewelry);
               break;
            case "kayak.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.kayak);
               break;
            case "museum_art.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.museum_art);
               break;
            case "museum_science.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.museum_science);
               break;
            case "outlet.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.outlet);
               break;
            case "planetarium.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.planetarium);
               break;
            case "sandwich.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.sandwich);
               break;
            case "stadium.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.stadium);
               break;
            case "spa.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.spa);
               break;
            case "teahouse.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.teahouse);
               break;
            case "tennis.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.tennis);
               break;
            case "workshop.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.workshop);
               break;
            case "zoo.png":
               contactViewHolder.landmarkImage.setImageResource(R.drawable.zoo);
               break;
           // Any name not listed above, such as "Airport.png" with a capital letter, gets the
           // iv_flag icon.
           default:
                contactViewHolder.landmarkImage.setImageResource(R.drawable.iv_flag);
                break;
        }
        // Stores the bind-time position. The holder's own onClick reads it back as an Integer.
        contactViewHolder.mCardView.setTag(i);
        // Setting this listener replaces the one the holder installed on the same card in its
        // constructor.
        contactViewHolder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new list on each tap means the extra carries only this landmark. Some keys
                // differ from the field names: colour goes under "color" and landmark_id under
                // "id".
                poidata = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> poi = new HashMap<String, String>();
                poi.put("latitude",landmarkInfo.latitude);
                poi.put("longitude",landmarkInfo.longitude);
                poi.put("color",landmarkInfo.colour);
                poi.put("description",landmarkInfo.description);
                poi.put("icontype",landmarkInfo.icontype);
                poi.put("metric",landmarkInfo.metric);
                poi.put("keywords",landmarkInfo.keywords);
                poi.put("radius",landmarkInfo.radius);
                poi.put("id",landmarkInfo.landmark_id);
                poi.put("imageName",landmarkInfo.ImageName);
                poi.put("spinnerName",landmarkInfo.spinnerName);
                poi.put("shortName",landmarkInfo.shortName);
                poidata.add(poi);
                Intent intent = new Intent(view.getContext(), GetLandmark.class);
                // ArrayList and HashMap are both Serializable, so this uses the Serializable form
                // of putExtra.
                intent.putExtra("poiData",poidata);
                view.getContext().startActivity(intent);
            }
        });
        // The long press is set on the whole row view, while the tap is set on the card inside it.
        contactViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The pressed row's current position: a search's removals do not bind the rows again
                position1 = contactList.indexOf(landmarkInfo);
                openBottomSheet();
                return true;
            }
        });
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.landmark_card_layout, viewGroup, false);

        return new ContactViewHolder(itemView);
    }

    /**
     * Builds a full-width dialog docked at the bottom of the screen from the image_delete layout.
     * Its txt_uninstall entry opens a Yes/No confirmation, and the sheet closes as soon as that
     * confirmation appears.
     */
    public void openBottomSheet() {
        final Dialog mBottomSheetDialog;
        // No parent is given because the view becomes the dialog's content below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.image_delete, null);
        TextView imgDelete = (TextView) view.findViewById(R.id.txt_uninstall);

        mBottomSheetDialog = new Dialog(mContext, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        // The dialog's window takes the screen width but only as much height as its content needs.
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(view.getContext(),R.style.AppCompatAlertDialogStyle);
                // Setting Dialog Message
                alertDialogBuilder.setMessage("Do you really want to delete this POI?");

                // Setting Positive "Yes" Btn
                alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    // deleteLandmark must run before the removals below, because it reads
                    // contactList.get(position1). Removing first would send the next row's id, or
                    // throw if the deleted row was last.
                    public void onClick(DialogInterface dialog, int which) {
                        deleteLandmark();
                        // Removes the entry at position1 from the lists.
                        allObjects.remove(contactList.get(position1));
                        contactList.remove(contactList.get(position1));
                        // Requests a full rebind instead of a single-item notification, so every
                        // visible row is bound again with fresh positions.
                        notifyDataSetChanged();
                    }
                });
                // Setting Negative "NO" Btn
                alertDialogBuilder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            // Does nothing; the alert closes itself when either button is pressed.
                            public void onClick(DialogInterface dialog, int which) {

                                return;
                            }
                        });
                // Showing Alert Dialog
                alertDialogBuilder.show();
                // Only the sheet is closed here. The alert stays open, and its Yes handler still
                // reads position1 when it is pressed.
                mBottomSheetDialog.dismiss();
            }

        });
    }

    /**
     * Requires position1 to be a valid index into contactList, which a long press provides; the
     * server call runs off the main thread.
     */
    public void deleteLandmark(){
        // The id goes with the task, so it is the pressed landmark's even if the task waits to run.
        new deleteLandmarkAsync().execute(contactList.get(position1).landmark_id);
    }

    /**
     * The order matters: removals first leave only kept rows, so additions can insert at their
     * target index, and moves then fix the order. For shown [A,B,C] and models [C,A], removal
     * gives [A,C], nothing is added, and moving A from 0 to 1 gives [C,A].
     */
    public void animateTo(List<LandmarkInfo> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<LandmarkInfo> newModels) {
        // Walks from the end so each removal shifts only rows that have already been checked.
        for (int i = contactList.size() - 1; i >= 0; i--) {
            final LandmarkInfo model = contactList.get(i);
            // contains uses equals, which for LandmarkInfo is object identity, so a model list
            // must hold the same instances as the shown list.
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LandmarkInfo> newModels) {
        // Insertion goes in increasing index order, so each new model lands at its final index.
        // For example, shown [A] with models [B,A] inserts B at 0, giving [B,A].
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LandmarkInfo model = newModels.get(i);
            if (!contactList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LandmarkInfo> newModels) {
        // fromPosition is looked up again on every pass, because each move shifts the indices of
        // other rows.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LandmarkInfo model = newModels.get(toPosition);
            final int fromPosition = contactList.indexOf(model);
            // A model missing from the shown list returns -1 and is skipped.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Each helper changes contactList first and then sends the matching single notification, so
     * the RecyclerView's count agrees with the list when it animates.
     */
    public LandmarkInfo removeItem(int position) {
        final LandmarkInfo model = contactList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, LandmarkInfo model) {
        contactList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Removing first makes toPosition an index in the list as it will end up, the index
        // notifyItemMoved expects.
        final LandmarkInfo model = contactList.remove(fromPosition);
        contactList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * Looks up a card's views once when the row is inflated, so binding reuses them.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView landmarkname;
        protected TextView description;
        protected ImageView landmarkImage;
        public CardView mCardView;


        public ContactViewHolder(View view) {
            super(view);
            landmarkname = (TextView) view.findViewById(R.id.landmarkname);
            description = (TextView) view.findViewById(R.id.description);
            landmarkImage = (ImageView) view.findViewById(R.id.landmarkImage);
            mCardView = (CardView) view.findViewById(R.id.card_view);
            // Only the first listener; the adapter sets its own listener on this card at every
            // bind.
            mCardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the position stored in the card's tag by onBindViewHolder.
            int pos = (Integer) view.getTag();
        }
    }

    /**
     * Posts the given id as the "poilist" form field to the deletePOI endpoint. It tries again after a
     * pause until a request succeeds or EXIT_APP is set.
     */
    private class deleteLandmarkAsync extends AsyncTask<String, String, String> {

        /**
         * Holds the body of the last successful reply.
         */
        String response = "";

        @Override
        protected String doInBackground(String... params) {

            // BasicResponseHandler returns the body as a String for 2xx replies and throws
            // HttpResponseException, a ClientProtocolException, for status 300 and above, so such
            // a reply is logged and retried.
            BasicResponseHandler responseHandler = new BasicResponseHandler();
            // Retries until the request goes through or the app exits
            while (!V5GlobalVariables.EXIT_APP) {
                try {

                    AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    // The query string picks the deletePOI action; the id travels in the form
                    // body.
                    HttpPost httppost = new HttpPost(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=deletePOI");
                    try {
                        httpclient.close();
                        httpclient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");

                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                                7);
                        // Only the first argument is sent: the landmark id passed by
                        // deleteLandmark.
                        nameValuePairs.add(new BasicNameValuePair("poilist", params[0]));

                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        // Uses the application-wide context held in FNSApplication.httpContext for
                        // every attempt.
                        response = httpclient.execute(httppost, responseHandler, FNSApplication.httpContext);

                        // A successful reply ends the loop and goes to onPostExecute.
                        return response;

                    } catch (ClientProtocolException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IllegalStateException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IOException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } finally {
                        // Runs on every attempt, including the one that returns, so each client is
                        // closed before the next is made.
                        httpclient.close();
                    }

                    // The setting is seconds as a string, turned into milliseconds: "30" waits
                    // 30000 ms, while null or "0" falls back to 10000 ms. A non-numeric value
                    // throws NumberFormatException, which nothing here catches.
                    Integer SleepTime = V5GlobalVariables.Settings.networkRefreshTime !=
                            null ? Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000 : 0;
                    if (SleepTime <= 0)
                        SleepTime = 10000;
                    Thread.sleep(SleepTime);
                } catch (InterruptedException e) {
                    System.out.println("Interrupted Exception " + e);
                }

            }
            // Reached only once EXIT_APP is set, so the result is null.
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            // The constant is on the left, so a null result from the exit path gives false instead
            // of throwing.
            if ("success".equals(result)) {

            }

        }
    }
}

/*
 * Turns an autocomplete reply into a list of maps, one for each element of its "predictions"
 * array, each holding description, _id and reference strings. parse() pulls out the array and
 * passes it to getPlaces(), which walks it in order and calls getPlace() for each element. JSON
 * errors are printed rather than thrown.
 */
package com.elbero.version5.gcecvsix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceJSONParser {

    /** Receives a JSONObject and returns a list */
    public List<HashMap<String,String>> parse(JSONObject jObject){	

        JSONArray jPlaces = null;
        try{
            /** Retrieves all the elements in the 'predictions' array */            	
            jPlaces = jObject.getJSONArray("predictions");
        }catch(JSONException e){
            e.printStackTrace();
        }
        /** Invoking getPlaces with the array of json object
         * where each json object represent a place
         */
        return getPlaces(jPlaces);
    }

    /**
     * Keeps the array order. Because getPlace() handles its own JSON errors, an element with
     * missing fields is still added to the list, as an empty map, rather than dropped.
     */
    private List<HashMap<String, String>> getPlaces(JSONArray jPlaces){
        int placesCount = jPlaces.length();        
        List<HashMap<String, String>> placesList = new ArrayList<HashMap<String,String>>();
        HashMap<String, String> place = null;

        /** Taking each place, parses and adds to list object */
        for(int i=0; i<placesCount;i++){
            try {
                /** Call getPlace with place JSON object to parse the place */
                place = getPlace((JSONObject)jPlaces.get(i));	                
                placesList.add(place);	               

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return placesList;
    }

    /** Parsing the Place JSON object */
    private HashMap<String, String> getPlace(JSONObject jPlace){

        // The keys are put only after all three reads succeed, so an element lacking any of
        // description, id or reference yields an empty map. The "-NA-" and empty-string defaults
        // are never stored.
        HashMap<String, String> place = new HashMap<String, String>();
        String description = "-NA-";
        String _id="";
        String reference="";

        try {

            description = jPlace.getString("description");

            _id = jPlace.getString("id");

            reference = jPlace.getString("reference");            

            place.put("description", description);
            place.put("_id",_id);
            place.put("reference",reference);            


        } catch (JSONException e) {
            e.printStackTrace();
        }            	
       

        return place;
    }
}

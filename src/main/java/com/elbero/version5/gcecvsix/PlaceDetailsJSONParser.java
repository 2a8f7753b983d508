/*
 * Reads the coordinates at result.geometry.location of a place-details reply and returns them as a
 * one-element list holding a map with "lat" and "lng" as strings. A missing key or a value that is
 * not a Double is printed and leaves that coordinate at 0.0, so the caller always gets exactly one
 * map, for example {lat=0.0, lng=0.0} on failure.
 */
package com.elbero.version5.gcecvsix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceDetailsJSONParser {
    
	/** Receives a JSONObject and returns a list */
    public List<HashMap<String,String>> parse(JSONObject jObject){
    	
    	Double lat = 0.0, lng = 0.0;
    	HashMap<String, String> hm = new HashMap<String, String>();
    	List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    	try {
    		lat = (Double)jObject.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").get("lat");
    		lng = (Double)jObject.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").get("lng");
    	} catch(JSONException e) {
    		
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();	    		   
    	}
    	
    	 hm.put("lat", Double.toString(lat));
    	 hm.put("lng", Double.toString(lng));

    	 list.add(hm);
    	
    	return list;
    }
    
}

/*
 * Shows a dialog that collects a geofence name and, for a circle, its centre and radius, then
 * posts the fence to the server in the background. The static fields are shared between the dialog
 * and the two upload tasks. geofenceType1 must be non-null before the dialog is created, and for a
 * polygon polyLocations must hold the vertices. On a valid Add press, the entered values are
 * copied into the statics and one upload task is started. The task sends the fence as JSON and
 * retries after a delay until the server answers or EXIT_APP is set.
 */
package com.elbero.version5.gcecvsix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class AddGeofenceFragment extends DialogFragment{

	/**
	 * Application context taken in onCreateDialog; the upload tasks' toasts use it because they
	 * can finish after the dialog is gone.
	 */
	public Context mContext;
	/**
	 * Prefills the circle latitude field in populate and is overwritten with the entered text on
	 * each Add press; the circle task parses it as the centre.
	 */
	public static String Latitude1;
	public static String Longitude1;
	public static String name1;
	public static LatLng newLatLng;
	public static String radiusString1;
	/**
	 * Sent unchanged as "locations" by the polygon task; nothing in the dialog edits it.
	 */
	public static JSONArray polyLocations;
	public static String polyLocationsString;
	/**
	 * "Polygon" selects polygon mode in populate and on Add; any other non-null value means a
	 * circle.
	 */
	public static String geofenceType1;

	
	/**
	 * Holds the dialog's input views so the click handler and dataIsValid can read them after
	 * inflation.
	 */
	static class ViewHolder {
		public void populate(View view) {
			nameEditText = (EditText)view.findViewById(R.id.fragment_add_geofence_name);
			latitudeEditText = (EditText)view.findViewById(R.id.fragment_add_geofence_latitude);
			longitudeEditText = (EditText)view.findViewById(R.id.fragment_add_geofence_longitude);
			radiusEditText = (EditText)view.findViewById(R.id.fragment_add_geofence_radius);
			radiotype = (RadioGroup)view.findViewById(R.id.type);
			radiotype.getCheckedRadioButtonId();
			
			// The hints show the same Constants.Geometry bounds that dataIsValid enforces, so the
			// user sees the accepted range.
			latitudeEditText.setHint(String.format(view.getResources().getString(R.string.Hint_Latitude),
					Constants.Geometry.MinLatitude, Constants.Geometry.MaxLatitude));
			longitudeEditText.setHint(String.format(view.getResources().getString(R.string.Hint_Longitude),
					Constants.Geometry.MinLongitude, Constants.Geometry.MaxLongitude));
			// A polygon takes its vertices from polyLocations, so only the name field stays
			// visible; a circle keeps the centre and radius fields, with the centre prefilled from
			// Latitude1 and Longitude1.
			if(geofenceType1.equals("Polygon")){
				latitudeEditText.setVisibility(View.GONE);
				longitudeEditText.setVisibility(View.GONE);
				radiusEditText.setVisibility(View.GONE);
				radiotype.setVisibility(View.GONE);
			}else{
				radiotype.setVisibility(View.GONE);
				latitudeEditText.setText(Latitude1);
				longitudeEditText.setText(Longitude1);
			}
			radiusEditText.setHint(String.format(view.getResources().getString(R.string.Hint_Radius),Constants.Geometry.MinRadius,
					Constants.Geometry.MaxRadius));
		}

		EditText nameEditText;
		EditText latitudeEditText;
		EditText longitudeEditText;
		EditText radiusEditText;
		RadioGroup radiotype;
		RadioButton radioSexButton;
	}
	
	public interface AddGeofenceFragmentListener {
		void onDialogPositiveClick(DialogFragment dialog, NamedGeofence geofence);
		void onDialogNegativeClick(DialogFragment dialog);
	}

	/**
	 * May be null; Cancel checks it before calling.
	 */
	AddGeofenceFragmentListener listener;

	public void setListener(AddGeofenceFragmentListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Null until onCreateDialog runs; getViewHolder, the click handler and dataIsValid all depend
	 * on it being populated first.
	 */
	private ViewHolder viewHolder = null;

	private ViewHolder getViewHolder() {
		return viewHolder;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_add_geofence, null);
		viewHolder = new ViewHolder();
		viewHolder.populate(view);
		mContext = getActivity().getApplicationContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The positive button gets no listener here, because AlertDialog's own button handler
		// would dismiss the dialog even on invalid input; the real handler is attached in onShow.
		builder.setView(view)
		.setPositiveButton(R.string.Add, null) // will override below
		.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cancels the dialog first and only then tells the listener.
				getDialog().cancel();
				if (listener != null) {
					listener.onDialogNegativeClick(AddGeofenceFragment.this);
				}
				
			}
		});
		
		final AlertDialog dialog = builder.create();
		
		// getButton returns the button only once the dialog has been shown, so the Add handler is
		// attached in the show callback.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
	        @Override
	        public void onShow(DialogInterface dialogInter) {

	          Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
	          b.setOnClickListener(new View.OnClickListener() {
	        	  
	                @Override
					public void onClick(View view) {
	                	String nameString = getViewHolder().nameEditText.getText().toString();
						String latitudeString = getViewHolder().latitudeEditText.getText().toString();
						String longitudeString = getViewHolder().longitudeEditText.getText().toString();
						String radiusString = getViewHolder().radiusEditText.getText().toString();
						
						// The upload tasks read name1, radiusString1 and the centre, not the view
						// holder, so these must be copied before either task starts.
						name1 = nameString;
						radiusString1 = radiusString;
						Latitude1 = latitudeString;
						Longitude1 = longitudeString;
						
						// A polygon needs only its name; a circle needs all four fields in range.
						if(geofenceType1.equals("Polygon") ? TextUtils.isEmpty(nameString) : !dataIsValid()){
							showValidationErrorToast();
							return;
						}
						// The upload runs on a background task, so the code below runs at once
						// without waiting for the server.
						if(geofenceType1.equals("Polygon")){
							sendPolyGeofence();
						}else{
							sendGeofence();
						}
						
						// GeofenceList is opened right after the upload starts, before the server
						// has replied.
						Intent i = new Intent(view.getContext(), GeofenceList.class);
				        view.getContext().startActivity(i);
	                	
	                }
	        });
	        }
	    });
		
		return dialog;
		
	}
	
	/**
	 * Returns false if any field is empty or not a number (such as a lone "-"). Otherwise all three
	 * must fall inside the inclusive Constants.Geometry bounds. Like the click handler, this also
	 * overwrites name1 and radiusString1.
	 */
	private boolean dataIsValid() {
		ViewHolder holder = getViewHolder(); 
		String nameString = holder.nameEditText.getText().toString();
		String latitudeString = holder.latitudeEditText.getText().toString();
		String longitudeString = holder.longitudeEditText.getText().toString();
		String radiusString = holder.radiusEditText.getText().toString();
		
		name1 = nameString;
		radiusString1 = radiusString;
		
		if (TextUtils.isEmpty(nameString) ||
				TextUtils.isEmpty(latitudeString) ||
				TextUtils.isEmpty(longitudeString) ||
				TextUtils.isEmpty(radiusString)) {
			return false;
		}
		
		double latitude, longitude;
		float radius;
		// A number that does not parse, such as "12,5", throws NumberFormatException and the input
		// is rejected; "12.5" parses and goes on to the range check.
		try {
			latitude = Double.parseDouble(latitudeString);
			longitude = Double.parseDouble(longitudeString);
			radius = Float.parseFloat(radiusString);
		} catch (NumberFormatException e) {
			return false;
		}
		
		// All bounds are inclusive: a latitude exactly equal to MaxLatitude passes, while one
		// slightly above it fails.
		return
				latitude >= Constants.Geometry.MinLatitude &&
				latitude <= Constants.Geometry.MaxLatitude &&
				longitude >= Constants.Geometry.MinLongitude &&
				longitude <= Constants.Geometry.MaxLongitude &&
				radius >= Constants.Geometry.MinRadius &&
				radius <= Constants.Geometry.MaxRadius;
	}
	
	/**
	 * Needs the fragment to be attached, since the message is looked up through the activity; it
	 * is only called from the Add click.
	 */
	private void showValidationErrorToast() {
		Activity activity = getActivity();
		Toast.makeText(
				activity, 
				activity.getString(R.string.Toast_Validation),
				Toast.LENGTH_SHORT)
				.show();
	}
	
	
	
	/**
	 * Each call starts a new task, since an AsyncTask instance can run only once; the "" argument
	 * is not read by doInBackground.
	 */
	public void sendGeofence() {
		new sendGeofenceAsync().execute("");
	}
	
	public void sendPolyGeofence() {
		new sendPolyGeofenceAsync().execute("");
	}
	
	/*
	 * functions to send geofence to FNS server to save to DB
	 * 
	 */
	private class sendGeofenceAsync extends AsyncTask <String,String,String >
	{
		String response = "";

		
		/**
		 * Each loop pass builds a client, posts once and returns the body on success. On a
		 * protocol, state or IO error it logs, sleeps and tries again. It returns null only when
		 * EXIT_APP becomes true, so the result is never null after a successful post.
		 */
		protected String doInBackground(String... params) {
			
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			while(!V5GlobalVariables.EXIT_APP)
			{
				try {
					AndroidHttpClient androidHttpClient =  AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
					HttpPost httppost = new HttpPost(V5GlobalVariables.SERVER_URL+"/php/mob_getpage.php?mode=fleet&fx=saveGeofence");
					try
					{
						// The first client is closed and replaced before use; the finally block
						// closes the replacement.
						androidHttpClient.close();
						androidHttpClient =  AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
						// The centre becomes a one-point locations array. If either coordinate
						// fails to parse, the exception is swallowed and the array stays empty.
						JSONArray locations = new JSONArray();
						JSONObject deviceObject = new JSONObject();
						try {
							deviceObject.put("longitude", Double.parseDouble(Longitude1));
							deviceObject.put("latitude", Double.parseDouble(Latitude1));
							locations.put(deviceObject);
						} catch (Exception ignored) {

						}
						// Type "1" marks a circle with the entered radius; the polygon task sends
						// type "0" with radius "0".
						JSONObject fenceObject = new JSONObject();
						try {
							fenceObject.put("id", "0");
							fenceObject.put("color", "#ff0000");
							fenceObject.put("fencename", name1);
							fenceObject.put("type", "1");
							fenceObject.put("radius", radiusString1);
							fenceObject.put("search", "on");
							fenceObject.put("locations", locations);
						} catch (Exception ignored) {

						}
						fenceObject.toString().replaceAll("\\\\", "");
						List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
						// Every backslash is stripped from the JSON text, which is then sent
						// URL-encoded as the single form field "data".
						pairs.add(new BasicNameValuePair("data", fenceObject.toString().replaceAll("\\\\","")));
						httppost.setEntity(new UrlEncodedFormEntity(pairs));
						// BasicResponseHandler returns the body for a 2xx status and throws for a
						// status of 300 or above; that exception is a ClientProtocolException, so
						// it is logged and the post retried.
						response = androidHttpClient.execute(httppost, responseHandler,FNSApplication.httpContext);
						
						return response;
						
					}
					catch (ClientProtocolException e)
					{
						FNSV5Log.e(this.getClass().getName()+"Error", e.getMessage());
					}
					catch (IllegalStateException e)
					{
						FNSV5Log.e(this.getClass().getName()+"Error", e.getMessage());
					}
					catch (IOException e)
					{
						FNSV5Log.e(this.getClass().getName()+"Error", e.getMessage());
					}
					finally
					{
						androidHttpClient.close();
					}
					// The wait is networkRefreshTime seconds converted to milliseconds, with 10000
					// ms as the default; for example "5" gives 5000 ms, while "0" or an unset
					// value gives 10000 ms.
					Integer refreshtime = 0;
					if(V5GlobalVariables.Settings.networkRefreshTime != null)
					{
						refreshtime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
					}
					if(refreshtime<=0)
					refreshtime = 10000;
					Thread.sleep(refreshtime);
				}
				catch(InterruptedException e)
				{
					// An interrupt is only logged; the loop goes on until EXIT_APP is set.
					System.out.println("Interrupted Exception "+e);
				}
			}
			
			return null;
		}
		
		
		@Override
		protected void onPostExecute(String result) 
		{
				// Null means the loop ended through EXIT_APP, so no toast is shown. A body of "0"
				// is reported as a failure, and any other body as success.
				if (result == null) return;
				if (!result.equals("0"))
				{
					Toast.makeText(mContext, "Geofence is successfully saved", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, "Sorry ! There is a problem occures", Toast.LENGTH_LONG).show();
				}
		
		} 
	}
	
	
	
	
	private class sendPolyGeofenceAsync extends AsyncTask <String,String,String >
	{
		String response = "";

		@Override
		protected String doInBackground(String... params) {
			
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			while(!V5GlobalVariables.EXIT_APP)
			{
				try {
					AndroidHttpClient androidHttpClient =  AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
					HttpPost httppost = new HttpPost(V5GlobalVariables.SERVER_URL+"/php/mob_getpage.php?mode=fleet&fx=saveGeofence");
					try
					{
						androidHttpClient.close();
						androidHttpClient =  AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
						JSONObject deviceObject = new JSONObject();
						try {
							deviceObject.put("id", "0");
							deviceObject.put("color", "#ff0000");
							deviceObject.put("fencename", name1);
							deviceObject.put("type", "0");
							deviceObject.put("radius", "0");
							deviceObject.put("search", "on");
							// polyLocations is inserted as is; if it is null, org.json drops the
							// "locations" key instead of storing it.
							deviceObject.put("locations", polyLocations);
						} catch (Exception ignored) {

						}
						deviceObject.toString().replaceAll("\\\\", "");
						List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
						pairs.add(new BasicNameValuePair("data", deviceObject.toString().replaceAll("\\\\","")));
						httppost.setEntity(new UrlEncodedFormEntity(pairs));
						response = androidHttpClient.execute(httppost, responseHandler,FNSApplication.httpContext);
						
						return response;
						
					}
					catch (ClientProtocolException e)
					{
						FNSV5Log.e(this.getClass().getName()+"Error", e.getMessage());
					}
					catch (IllegalStateException e)
					{
						FNSV5Log.e(this.getClass().getName()+"Error", e.getMessage());
					}
					catch (IOException e)
					{
						FNSV5Log.e(this.getClass().getName()+"Error", e.getMessage());
					}
					finally
					{
						androidHttpClient.close();
					}
					
					Integer refreshtime = 0;
					if(V5GlobalVariables.Settings.networkRefreshTime != null)
					{
						refreshtime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
					}
					if(refreshtime<=0)
					refreshtime = 10000;
					
					Thread.sleep(refreshtime);
				}
				catch(InterruptedException e)
				{
					System.out.println("Interrupted Exception "+e);
				}
			}
			
			return null;
		}
		
		
		@Override
		protected void onPostExecute(String result) 
		{
			if (result == null) return;
			if (!result.equals("0"))
				{
					Toast.makeText(mContext, "Geofence is successfully saved", Toast.LENGTH_LONG).show();
				
				} else {
					Toast.makeText(mContext, "Sorry ! There is a problem occures", Toast.LENGTH_LONG).show();
				}
		
		} 
	}

	
	/**
	 * Works on the marker and map fields of a new GetGeofence. It removes the current marker and
	 * clears the map, then draws a draggable magenta marker and a filled circle centred at
	 * lat/lon, with the radius in metres.
	 */
	public void createGeofence(double lat, double lon, double radius, String geofname, String markertitle) {
		GetGeofence gettingGeofence = new GetGeofence();
		gettingGeofence.marker.remove();
		gettingGeofence.map.clear();
		
		gettingGeofence.map.addMarker(new MarkerOptions().draggable(true).position(new LatLng(lat, lon)).title(markertitle).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA)));
            gettingGeofence.map.addCircle(new CircleOptions()
            .center(new LatLng(lat,lon))
            .radius(radius)
            .fillColor(Color.parseColor("#B2A9F6")));

            }
}

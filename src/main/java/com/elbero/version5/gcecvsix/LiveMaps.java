/*
 * Shows one vehicle tracker on a Google map and keeps it current. onCreate configures the map,
 * looks up the tracker record by the "hashID" extra in TrackersDisplay.UIElements, and starts a
 * PathDrawing thread for it. Results come back as Messages on mainMessenger, which onStart
 * publishes as MainActivity.MapsMessenger and onStop withdraws. IncomingHandler sends what 5 to
 * createStaticRoute, which draws the history, and what 4 to updateTracker, which moves the marker;
 * both fill static fields that the action button later forwards to StaggeredGridMainActivity.
 * Tapping the map or the my-location button sets ETAPoint, and getEtaLoc then fetches a Directions
 * route through DownloadTask and ParserTask.
 */
package com.elbero.version5.gcecvsix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveMaps extends AppCompatActivity {

	private NavigationDrawerFragment mNavigationDrawerFragment;

	private Toolbar mToolbar;
	/**
	 * Static so the static drawing helpers can reach it; it is assigned in onCreate, so every
	 * helper below needs onCreate to have run first.
	 */
	public static GoogleMap map;
	/**
	 * The Directions route line drawn by ParserTask; getEtaLoc and the "No" button remove it when
	 * the destination is replaced or dropped.
	 */
	public static Polyline polyline;
	/**
	 * The ETA destination flag added by getEtaLoc, kept apart from tMarker, which is the vehicle
	 * itself.
	 */
	public static Marker marker;
	/**
	 * Options of the latest vehicle marker; setMarker rebuilds it on every call, and updateTracker
	 * touches it again afterwards.
	 */
	public static MarkerOptions mo;
	public static CameraUpdate cameraUpdate;
	/**
	 * Holds at most one ETA destination, because getEtaLoc clears it whenever it already has one
	 * before adding the next.
	 */
	public static ArrayList<LatLng> markerPoints;
    /**
     * Lets static code build a Geocoder with an activity context.
     */
    public static LiveMaps parentActivity;
	/**
	 * Bound in onCreate to the layout views a to e, then rewritten by createStaticRoute and
	 * updateTracker on each payload.
	 */
	public static TextView dateView, timeView, speedView, odometerView;
	public static TextView durationView;
	/**
	 * Rotated to the payload's direction minus 90 degrees by both payload handlers.
	 */
	public static FloatingActionButton Direction1;
	public FloatingActionButton FAB;
	/**
	 * Application context, used for toasts and for casting to GlobalClass from static code.
	 */
	public static Context context;
	private static Resources resources;
	Polygon polygon;
	PolygonOptions polygonOptions;
	public Boolean isMyLocation;
	boolean markerClicked;
	/**
	 * Status string of the shown tracker; onCreate passes its first character to PathDrawing, and
	 * setMarker refreshes it only on live updates.
	 */
	private static String cStatus;
	/**
	 * Chooses the marker drawable in setMarker; it comes from the onCreate record until a live
	 * update replaces it.
	 */
	private static String cIconIndex;
	/**
	 * Current ETA destination; while it is non-null, every live update in updateTracker recomputes
	 * the route from the new vehicle position.
	 */
	public static LatLng ETAPoint;
	/**
	 * Latest vehicle position, used by getEtaLoc as the route origin; it stays null until the
	 * first payload has been parsed.
	 */
	public static LatLng latlngboth;
	private static JSONObject cRecord;
	/**
	 * Most recent green track line; updateTracker starts each new segment at its last point so the
	 * pieces join.
	 */
	static private Polyline tPolyline;
	/**
	 * Vehicle marker currently on the map; setMarker removes it before adding its replacement, so
	 * only one is ever shown.
	 */
	static private Marker tMarker;
	/**
	 * Created on the first my-location click; onDestroy unregisters the listener only if this was
	 * set.
	 */
	public static LocationManager mLocationManager;
	Location myLocation;
	final int RQS_GooglePlayServices = 1;
    TextView tvLocInfo;
	private GoogleMap myMap;
	/**
	 * Key into TrackersDisplay.UIElements for the tracker this screen shows.
	 */
	private static String hashID;
    /**
     * Filled by the background geocoder threads, so these can still hold an earlier lookup's
     * values when liveTrackInfo is built.
     */
    public static String address;
    public static String city;
    public static String country;
    public static String state;
    /**
     * Thirteen strings built per payload: name, fscode, tid, latitude, longitude, address, city,
     * country, raw dateString, formatted speed, date, time and hh:mm:ss duration.
     */
    public static String[] liveTrackInfo;
	/**
	 * Wraps IncomingHandler; onStart hands its binder to MainActivity so the payloads arrive on
	 * this screen.
	 */
	public static Messenger mainMessenger;
	/**
	 * One-element list whose single map, filled by getFuelTemp, groups the digital input, fuel and
	 * temperature lists.
	 */
	public static ArrayList<HashMap<String, ArrayList>> SensorDetails;
	/**
	 * Lists of one-entry maps built by getFuelTemp and getEvents; ETAlist is built only when the
	 * action button is pressed and an ETA result exists.
	 */
	public static ArrayList<HashMap<String, String>> fuels, digitalinputs, alertlist, temperatures, ETAlist;
    /**
     * Decoded from the hexadecimal log strings by initiatePopupWindow.
     */
    public static int altitude;
    public static int di1;
    public static int gpspow;
    public static int dmode;
    public static int gsmlevel;
    public static int pdop;
    public static int hdop;
    public static int epv;
    public static int speed;
    public static int cellid, area;
    public static int mov;
    public static int ibv, ibc, pcbtemp;
    public static int gopcode;
    public static int dtemp1;
    public static int di2;
    public static int sats;
    public static int odo;
    public static int ibutton;
    public static int do1;
    public static int do2;
    /**
     * Raw hexadecimal strings copied out of the JStr log by getLog, decoded later by
     * initiatePopupWindow.
     */
    public static String altitude1;
    public static String di11, di22;
    public static String gpspow1;
    public static String dmode1;
    public static String gsmlevel1;
    public static String pdop1, hdop1;
    public static String epv1;
    public static String speed1;
    public static String cellid1, area1;
    public static String mov1;
    public static String ibv1;
    public static String ibc1;
    public static String pcbtemp1;
    public static String gopcode1;
    public static String dtemp11;
    public static String sats1;
    public static String odo1;
    public static String ibutton1;
    public static String do11, do22;
	/**
	 * Current and Destination are the geocoded ends of the ETA route, and ETATime and ETADistance
	 * come from the last parsed Directions result; the last two being non-null selects the ETA
	 * extras.
	 */
	public static String Current, Destination, ETATime, ETADistance;
	/**
	 * Every key of the JStr log as a string, also handed to GlobalClass.
	 */
	public static Map<String, String> Loginfomap;
	public static String[] JstrStrings;
	/**
	 * Only the hybrid menu choice sets this, to 1.
	 */
	public int mapType = 0;

	/**
	 * Horizontal travel in pixels and speed in pixels per second that myGestures needs before
	 * treating a fling as a slide.
	 */
	private static final int SWIPE_MIN_DISTANCE = 60;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	/**
	 * Adds a MyAnimationView below a 90dp top margin inside R.id.mainmap and routes its touches
	 * through gd with myGestures.
	 */
	protected void createSlider()
	{
		RelativeLayout layout=(RelativeLayout)findViewById(R.id.mainmap);

		slider=new MyAnimationView(this);
		slider.setVisibility(View.VISIBLE);
		slider.setOrientation(LinearLayout.HORIZONTAL);

		RelativeLayout.LayoutParams mainLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mainLayoutParams.setMargins(0, DensityPixels.getDP(90),0,0);
		slider.setLayoutParams(mainLayoutParams);
		layout.addView(slider);

		gd = new GestureDetector(this, new myGestures());
		slider.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				Log.i("info","Touch Event");
				gd.onTouchEvent(event);
				// Returning true claims the gesture, so the later move and up events reach the
				// detector, which needs them to recognise a fling.
				return true;
			}

		});
	}


	/**
	 * Builds the slider's six label and value rows; the value views are kept in fields so they can
	 * be filled later.
	 */
	public class SliderElements
	{
		public ImageView direction;
		public TextView date;
		public TextView speed;
		public TextView time;
		public TextView odo;
		public TextView duration;

		/**
		 * Bold 14dp label taken from a string resource. A refid of 0 adds alignAttr relative to
		 * the parent; any other value anchors it to the view with that id.
		 */
		public TextView createHeaderElement(Context context,int id,int headerKey,int alignAttr,int refid)
		{
			TextView textView=new TextView(context);
			textView.setId(id);
			textView.getPaint().setAntiAlias(true);
			textView.getPaint().setTextSize(DensityPixels.getDP(14));
			textView.getPaint().setTypeface(Typeface.DEFAULT_BOLD);
			textView.setBackgroundColor(Color.parseColor("#ffffff"));
			textView.setTextColor(Color.parseColor("#3F51B5"));
			textView.setMinEms(4);
			textView.setPadding(DensityPixels.getDP(2), DensityPixels.getDP(2), DensityPixels.getDP(2),DensityPixels.getDP(2));
			textView.setText(headerKey);
			RelativeLayout.LayoutParams lparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if(refid==0)
				lparams.addRule(alignAttr);
			else
				lparams.addRule(alignAttr, refid);
			lparams.setMargins(DensityPixels.getDP(5), 0,0,0);
			textView.setLayoutParams(lparams);
			return textView;
		}

		/**
		 * Bold 12dp value view with the same anchoring rule as the header; its text starts empty
		 * and is set by whoever holds the field.
		 */
		public TextView createValueElement(Context context,int id,String value,int alignAttr,int refid)
		{
			TextView textView=new TextView(context);
			textView.setId(id);
			textView.getPaint().setAntiAlias(true);
			textView.getPaint().setTextSize(DensityPixels.getDP(12));
			textView.getPaint().setTypeface(Typeface.DEFAULT_BOLD);


			RelativeLayout.LayoutParams lparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if(refid==0)
				lparams.addRule(alignAttr);
			else
				lparams.addRule(alignAttr,refid);
			lparams.setMargins(DensityPixels.getDP(5), 0,0,0);
			textView.setLayoutParams(lparams);

			return textView;
		}
		/**
		 * Every rule in alignAttr uses the same anchor, so a call with RIGHT_OF and
		 * CENTER_VERTICAL and a non-zero refid adds both rules against refid.
		 */
		public ImageView createImgValueElement(Context context,int id,String value,int refid, int... alignAttr)
		{
			ImageView imageView=new ImageView(context);
			imageView.setId(id);

			RelativeLayout.LayoutParams lparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if(refid==0)
			{
				for(int i=0;i<alignAttr.length;i++)
					lparams.addRule(alignAttr[i]);
			}
			else
			{
				for(int i=0;i<alignAttr.length;i++)
					lparams.addRule(alignAttr[i],refid);
			}
			lparams.setMargins(DensityPixels.getDP(5), 0,0,0);
			imageView.setLayoutParams(lparams);
			return imageView;
		}

		/**
		 * One row container with 5dp padding on all sides.
		 */
		public RelativeLayout createColumnsLayout(Context context,int id)
		{
			RelativeLayout rcolumnLayout=new RelativeLayout(context);
			rcolumnLayout.setId(id);
			ViewGroup.LayoutParams rlparams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rcolumnLayout.setLayoutParams(rlparams);
			rcolumnLayout.setPadding(DensityPixels.getDP(5), DensityPixels.getDP(5),DensityPixels.getDP(5), DensityPixels.getDP(5));
			return rcolumnLayout;
		}

		/**
		 * Each value view is placed RIGHT_OF its header's id, so the header ids must be set before
		 * the rules refer to them. Rows are built in the order date, speed, time, duration, odo,
		 * direction but added in the order date, speed, duration, odo, time, direction.
		 */
		public SliderElements(Context context,MyAnimationView slider)
		{
			super();

			LinearLayout columnsLayout=new LinearLayout(context);
			LinearLayout.LayoutParams clLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			clLayoutParams.setMargins(DensityPixels.getDP(5), DensityPixels.getDP(5),DensityPixels.getDP(5), DensityPixels.getDP(5));
			columnsLayout.setLayoutParams(clLayoutParams);
			columnsLayout.setOrientation(LinearLayout.VERTICAL);

			RelativeLayout dateRow=createColumnsLayout(context, 1193046);
			TextView date=createHeaderElement(context,1193047, R.string.date, RelativeLayout.ALIGN_PARENT_LEFT, 0);
			this.date=createValueElement(context, 1193048, "", RelativeLayout.RIGHT_OF, date.getId());
			dateRow.addView(date);
			dateRow.addView(this.date);

			RelativeLayout speedRow=createColumnsLayout(context, 1193049);
			TextView speed=createHeaderElement(context,1193050, R.string.speed, RelativeLayout.ALIGN_PARENT_LEFT, 0);
			this.speed=createValueElement(context, 1193051, "", RelativeLayout.RIGHT_OF, speed.getId());
			speedRow.addView(speed);
			speedRow.addView(this.speed);

			RelativeLayout timeRow=createColumnsLayout(context, 1193052);
			TextView time=createHeaderElement(context,1193053, R.string.time, RelativeLayout.ALIGN_PARENT_LEFT, 0);
			this.time=createValueElement(context, 1193054, "", RelativeLayout.RIGHT_OF, time.getId());
			timeRow.addView(time);
			timeRow.addView(this.time);

			RelativeLayout durationRow=createColumnsLayout(context, 1193055);
			TextView duration=createHeaderElement(context,1193056, R.string.duration, RelativeLayout.ALIGN_PARENT_LEFT, 0);
			this.duration=createValueElement(context, 1193057, "", RelativeLayout.RIGHT_OF, duration.getId());
			durationRow.addView(duration);
			durationRow.addView(this.duration);

			RelativeLayout odoRow=createColumnsLayout(context, 1193058);
			TextView odo=createHeaderElement(context,1193059, R.string.odometer, RelativeLayout.ALIGN_PARENT_LEFT, 0);
			this.odo=createValueElement(context, 1193060, "", RelativeLayout.RIGHT_OF, odo.getId());
			odoRow.addView(odo);
			odoRow.addView(this.odo);

			RelativeLayout directionRow=createColumnsLayout(context, 1193061);
			TextView direction=createHeaderElement(context,1193062, R.string.direction, RelativeLayout.ALIGN_PARENT_LEFT, 0);
			this.direction=createImgValueElement(context, 1193063, "", direction.getId(), RelativeLayout.RIGHT_OF, RelativeLayout.CENTER_VERTICAL);

			this.direction.setImageResource(R.drawable.direction);

			directionRow.addView(direction);
			directionRow.addView(this.direction);

			columnsLayout.addView(dateRow);
			columnsLayout.addView(speedRow);
			columnsLayout.addView(durationRow);
			columnsLayout.addView(odoRow);
			columnsLayout.addView(timeRow);
			columnsLayout.addView(directionRow);

			// The finished column becomes the slider's only child.
			slider.addView(columnsLayout);
		}
	}
	/**
	 * A left-to-right fling opens the panel and a right-to-left one closes it; returning false
	 * leaves the event unconsumed.
	 */
	public class myGestures extends GestureDetector.SimpleOnGestureListener
	{

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			try
			{
				// Example: a fling from x=100 to x=200 at 300 px/s travels 100 > 60 and is faster
				// than 100, so the panel opens.
				if(e2.getX()-e1.getX()>SWIPE_MIN_DISTANCE && Math.abs(velocityX)>SWIPE_THRESHOLD_VELOCITY)
				{
					slider.startAnimation();
				}
				else if(e1.getX()-e2.getX()>SWIPE_MIN_DISTANCE && Math.abs(velocityX)>SWIPE_THRESHOLD_VELOCITY)
				{
					slider.reverseAnimation();
				}


			}
			catch(Exception ex)
			{
				// Any animation error is only logged, so a failed fling leaves the panel where it
				// was.
				FNSV5Log.e("AnimationException", ex.getMessage());
			}
			return false;
		}
	}
	public static SliderElements sElements;

	/**
	 * Slides itself on its x property between its laid-out position and a position where only a
	 * 30dp strip stays on screen; cState starts as PANEL_OPEN.
	 */
	public class MyAnimationView extends LinearLayout implements ValueAnimator.AnimatorUpdateListener
	{
		public static final int	PANEL_OPEN	 = 1;
		public static final int	PANEL_CLOSED = 2;

		ObjectAnimator			slideLeftIn  = null;
		private Integer			cState		 = MyAnimationView.PANEL_OPEN;

		public MyAnimationView(Context context)
		{
			super(context);
		}

		/**
		 * Built once and lazily, so it captures the width and x of the first use. If getDP(30)
		 * yields 60 px and the width is 300, the start x is -240; later layout changes don't move
		 * these endpoints.
		 */
		private void createAnimation()
		{
			if (slideLeftIn == null)
			{
				slideLeftIn = ObjectAnimator.ofFloat(this, "x", -this.getWidth()+ DensityPixels.getDP(30),this.getX()).setDuration(250);
				slideLeftIn.setInterpolator(new AccelerateInterpolator(2f));
				slideLeftIn.addUpdateListener(this);
			}
		}
		/**
		 * Plays forward from hidden to shown; the state check makes a second open fling a no-op.
		 */
		public void startAnimation()
		{
			if (cState == MyAnimationView.PANEL_OPEN)
				return;
			cState = MyAnimationView.PANEL_OPEN;
			this.createAnimation();
			slideLeftIn.start();

		}
		/**
		 * Plays the same animator backwards to hide the panel, setting the closed state after the
		 * reverse starts.
		 */
		public void reverseAnimation()
		{
			if (cState == MyAnimationView.PANEL_CLOSED)
				return;
			this.createAnimation();
			slideLeftIn.reverse();
			cState = MyAnimationView.PANEL_CLOSED;
		}
		/**
		 * Jumps the animation to a play time in milliseconds within its 250 ms duration.
		 */
		public void seek(long position)
		{
			this.createAnimation();
			slideLeftIn.setCurrentPlayTime(position);

		}
		@Override
		public void onAnimationUpdate(final ValueAnimator animation)
		{
			// Redraws on each frame so the moving x is shown.
			invalidate();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public static GestureDetector gd;
	private MyAnimationView slider;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before the map fragment and views below can be looked up.
		setContentView(R.layout.mapsfragment);

		// These statics come first because the static helpers and the handler depend on them.
		context = getApplicationContext();
		parentActivity = this;
		resources = getResources();

        // The handler is created on the UI thread, so its messages run there and may touch views.
        mainMessenger = new Messenger(new IncomingHandler());
        // getMap returns the map synchronously, and every call that follows assumes it is
        // non-null.
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.the_map)).getMap();

		markerPoints = new ArrayList<>();
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.getUiSettings().setRotateGesturesEnabled(true);
		map.getUiSettings().setTiltGesturesEnabled(true);
		map.getUiSettings().setScrollGesturesEnabled(true);
		map.getUiSettings().setZoomGesturesEnabled(true);
		map.setMyLocationEnabled(true);
		map.getUiSettings().setMyLocationButtonEnabled(true);
		// The 160-pixel top padding keeps the map's own controls clear of the views drawn over its
		// top.
		map.setPadding(0, 160, 0, 0);
		// Registers location updates, centres on the last known fix, then asks whether to compute
		// an ETA; returning true stops the map's default my-location behaviour.
		map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
			@Override
			public boolean onMyLocationButtonClick() {

				isMyLocation = true;
				mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					// A minimum time and distance of zero ask for every update;
					// mLocationListener's callbacks do nothing with them.
					mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
				} else {
					mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
				}
				// getMyLocation is null before the first fix; in that case ETAPoint keeps whatever
				// value it had before.
				Location myLocation = map.getMyLocation();
				if (myLocation != null) {

					LatLng pos = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
					map.animateCamera(CameraUpdateFactory.newLatLng(pos));
					ETAPoint = pos;
	
				}

				AlertDialog.Builder builder = new AlertDialog.Builder( LiveMaps.this, R.style.AppCompatAlertDialogStyle);
				builder.setTitle("Estimated Time of Arrival");
				builder.setMessage("Do you want to get ETA?");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// If no fix was available and no earlier point was set, ETAPoint is null
						// and getEtaLoc only logs.
						LiveMaps.getEtaLoc(ETAPoint, latlngboth);

					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Clearing ETAPoint stops updateTracker from recomputing the route; the
						// single flag and its route line are removed too.
						ETAPoint = null;
						if (markerPoints.size() == 1) {
							markerPoints.clear();
							marker.remove();
							if (polyline != null) {
								polyline.remove();
							}
						}

					}
				});
				builder.show();
				return true;
			}
		});
		// A map tap picks the destination directly, with no confirmation dialog.
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {

				Log.d("casey", "on map click: " + point);
				isMyLocation  = false;
				ETAPoint = point;
				LiveMaps.getEtaLoc(point, latlngboth);
			}
		});

		FAB = (FloatingActionButton) findViewById(R.id.imageButton);
		Direction1 = (FloatingActionButton) findViewById(R.id.direction);
        iv_action = (ImageView) findViewById(R.id.iv_action);
		iv_pan = (ImageView) findViewById(R.id.iv_pan);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

		// Opens a bottom sheet with satellite, hybrid and normal map types; each button sets the
		// type and closes the sheet.
		iv_pan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				View view = getLayoutInflater().inflate(R.layout.map_popup, null);

				Button btn_satellite = (Button) view.findViewById(R.id.btnSatellite);
				Button btn_hybrid = (Button) view.findViewById(R.id.btnHybrid);
				Button btn_normal = (Button) view.findViewById(R.id.btnNormal);
				Button btn_cancel = (Button) view.findViewById(R.id.btnCancel);

				final BottomSheetDialog dialog = new BottomSheetDialog(LiveMaps.this);
				dialog.setContentView(view);

				// The inflated view's parent is the sheet container; making it transparent leaves
				// only the layout's own background visible.
				View parent = (View) view.getParent();
				parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				dialog.show();



				btn_satellite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						dialog.cancel();
					}
				});
				btn_hybrid.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
						dialog.cancel();
					}
				});
				btn_normal.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						dialog.cancel();
					}
				});

				btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

			}
		});
        // Decodes the hexadecimal log values first, then opens StaggeredGridMainActivity with the
        // data gathered from the latest payload.
        iv_action.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                initiatePopupWindow();

				// With an ETA result, the route summary goes in ETAlist instead of SensorDetails;
				// the other three extras are the same on both paths.
				if (ETADistance != null && ETATime != null) {

					ETAlist = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> etamap = new HashMap<String, String>();
					etamap.put("current", Current);
					etamap.put("destination", Destination);
					etamap.put("ETAtime", ETATime);
					etamap.put("ETAdistance", ETADistance);

					ETAlist.add(etamap);

					Intent LiveTrackintent = new Intent(LiveMaps.this, StaggeredGridMainActivity.class);
					LiveTrackintent.putExtra("strings", JstrStrings);
					LiveTrackintent.putExtra("LiveTrackinfo", liveTrackInfo);
					LiveTrackintent.putExtra("AlertList", alertlist);
					LiveTrackintent.putExtra("ETAlist", ETAlist);
					startActivity(LiveTrackintent);
				} else {
					Intent LiveTrackintent = new Intent(LiveMaps.this, StaggeredGridMainActivity.class);
					LiveTrackintent.putExtra("strings", JstrStrings);
					LiveTrackintent.putExtra("LiveTrackinfo", liveTrackInfo);
					LiveTrackintent.putExtra("AlertList", alertlist);
					LiveTrackintent.putExtra("SensorDetails", SensorDetails);
					startActivity(LiveTrackintent);
				}
            }
        });

        // These five views are the ones the payload handlers write date, time, speed, odometer and
        // duration into.
        dateView = (TextView)findViewById(R.id.a);
        timeView = (TextView)findViewById(R.id.b);
        speedView = (TextView)findViewById(R.id.c);
        odometerView = (TextView)findViewById(R.id.d);
        durationView =  (TextView)findViewById(R.id.e);

        Intent oldIntent = getIntent();

        hashID = oldIntent.getStringExtra("hashID");

        // A null entry for this key leads to the "no records" toast.
        MiscClasses.TrackerUIElements uie = TrackersDisplay.UIElements.get(hashID);

        try
        {
            // getString throws JSONException when "tid" is missing rather than returning null, so
            // that case ends up in the first catch.
            if (uie != null && uie.record.getString("tid") != null)
            {
                final String tid = uie.record.getString("tid");
                GlobalClass gc = (GlobalClass) getApplicationContext();
                // Records the shown tracker id and a map flag in GlobalClass; onBackPressed resets
                // both.
                gc.settrackingId(tid);
                gc.setMap(true);

                cStatus = uie.record.getString("status");
                cIconIndex = uie.record.getString("iconIndex");
                cRecord = uie.record;
                FNSV5Log.i(FNSV5Log.Tags.INFO, tid);
                // PathDrawing gets the tid and the first character of the status; an empty status
                // makes charAt throw, which the general catch logs.
                new Thread(new PathDrawing(this, tid, cStatus.charAt(0))).start();
            }
            else
            {
                Toast.makeText(this, "There are no records to show.", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            FNSV5Log.i(FNSV5Log.Tags.ERROR + "Jordan 3 ", e.getMessage());
        } catch (Exception e) {
            FNSV5Log.i(FNSV5Log.Tags.ERROR + "Jordan 31", e.getMessage());
        }
    }
	@Override
	protected void onStart()
	{
		super.onStart();
		// MainActivity can send payloads here only between onStart and onStop, since onStop sets
		// this back to null.
		MainActivity.MapsMessenger = new Messenger(mainMessenger.getBinder());
	}

	@Override
	protected void onStop()
	{
		super.onStop();
        MainActivity.MapsMessenger = null;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The my-location button's fix requests end with the screen.
		if (mLocationManager != null)
			mLocationManager.removeUpdates(mLocationListener);
	}

	/**
	 * Static so it holds no activity reference; it dispatches on msg.what to the static route
	 * builders.
	 */
	public static class IncomingHandler extends Handler
	{
		@Override
		public void handleMessage(final Message msg)
		{
			switch (msg.what)
			{
			// static trip payload
			case 5:
				// For what 5 the obj must be a MiscClasses.MapsMessage, and for what 4 a
				// JSONObject; any other type fails the cast.
				MiscClasses.MapsMessage pathData = (MiscClasses.MapsMessage) msg.obj;
				JSONObject details = pathData.object;
				LiveMaps.createStaticRoute(details);
				FNSV5Log.i(FNSV5Log.Tags.INFO, "Got current trip for the tracker");
				break;
			// live tracker update payload
			case 4:
				 JSONObject payload = (JSONObject) msg.obj;
				LiveMaps.updateTracker(payload);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Each choice sets the map type and consumes the item; only the hybrid choice updates
		// mapType.
		switch(item.getItemId())
		{
		case R.id.normal_map:
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			return true;
		case R.id.satellite_map:
			map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			return true;
		case R.id.terrain_map:
			map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			return true;
		case R.id.hybrid_map:
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			mapType = 1;
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override 
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Inflating only into an empty menu keeps repeated prepare calls from adding the items
		// again.
		if (menu.size() == 0)
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.map_menu, menu);  
		}

		return true; 
	}

	/**
	 * Builds a centred vehicle marker at the payload position, zooms the camera to level 18 on it,
	 * stores the position in latlngboth and GlobalClass, and replaces tMarker. With isUpdate false
	 * the status and icon from onCreate are used.
	 */
	private static void setMarker(JSONObject payload, Boolean isUpdate)
	{
		mo = new MarkerOptions();
		mo.anchor(0.5f, 0.5f);

		try
		{
			// Parsing as Float keeps about seven significant digits, so 12.3456789 comes through
			// as about 12.345679.
			Float latitude = Float.parseFloat(payload.getString("latitude"));
			Float longitude = Float.parseFloat(payload.getString("longitude"));

			if (isUpdate)
			{
				cStatus = payload.getString("status");
				cIconIndex = payload.getString("iconIndex");
			}

			LatLng cCoord = new LatLng(latitude, longitude);
            latlngboth = new LatLng(latitude,longitude);
			((GlobalClass)context.getApplicationContext()).setevehiclePoisition(latlngboth);
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(cCoord, 18));
			mo.position(cCoord);
			mo.draggable(false);

			int markerResId;

			// Only "0", "1", "2", "4", "5", "6" and "7" have their own drawable; "3" and any other
			// value get mnodata.
			switch(cIconIndex)
			{
			case "0":
				markerResId = R.drawable.mmoving;
				break;
			case "1":
				markerResId = R.drawable.mstopped;
				break;
			case "2":
				markerResId = R.drawable.midling;
				break;
			case "4":
				markerResId = R.drawable.mnogps;
				break;
			case "5":
				markerResId = R.drawable.mnorecentdata;
				break;
			case "6":
				markerResId = R.drawable.mnodatalasttwo;
				break;
			case "7":
				markerResId = R.drawable.mnodatalastfour;
				break;
			default:
				markerResId = R.drawable.mnodata;
			}

			mo.icon(BitmapDescriptorFactory.fromResource(markerResId));
			mo.title(payload.getString("name"));

			// Removing the previous marker first keeps exactly one vehicle marker on the map.
			if(tMarker!=null)
			{
				tMarker.remove();
			}

			tMarker = map.addMarker(mo);
		} catch (JSONException e)
		{
			FNSV5Log.e(FNSV5Log.Tags.ERROR+" jordan4 ", e.getMessage());
		}
	}



	/**
	 * Keeps a single destination: a second call removes the old flag and route, adds a flagged
	 * marker at point, starts the Directions download from latlngData to it, and geocodes both
	 * ends on a background thread.
	 */
	public static void getEtaLoc(LatLng point, LatLng latlngData) {

		if (point != null) {
			if (markerPoints.size() == 1) {
				markerPoints.clear();
				marker.remove();
				if (polyline != null) {
					polyline.remove();
				}
			}
			markerPoints.add(point);

			MarkerOptions options = new MarkerOptions();
			options.position(point);
			// After the clear above the list always holds exactly one point here, so the flag icon
			// is always used.
			if (markerPoints.size() == 1) {
				Log.d("casey", "marker point size is 1");
				options.icon(BitmapDescriptorFactory.fromResource(R.drawable.etaflag));
			}
			marker = map.addMarker(options);
			if (markerPoints.size() >= 1) {
				// latlngData is null until a payload has been parsed; getDirectionsUrl then
				// returns an empty string and no download starts.
				LatLng origin = latlngData;
				LatLng dest = markerPoints.get(0);
				// Getting URL to the Google Directions API
				String url = getDirectionsUrl(origin, dest);

				Log.d("casey", "url for direction: " + url);
				if(!url.isEmpty()) {
					DownloadTask downloadTask = new DownloadTask();

					// Start downloading json data from Google Directions API
					downloadTask.execute(url);
				}


				// Built on the calling thread but used on the new one; origin and dest are
				// captured as effectively final locals.
				final Geocoder geo = new Geocoder(parentActivity, Locale.getDefault());
				// The lookups wait on the network, so they run off the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
				try
				{
					// Up to five results are asked for and only the first is used; an empty list
					// throws, which leaves Current and Destination unchanged.
					List<Address> source = geo.getFromLocation(origin.latitude, origin.longitude, 5);
					List<Address> dest1  = geo.getFromLocation(dest.latitude, dest.longitude, 5);

                        String srcaddress = source.get(0).getAddressLine(0);
                        String srccity = source.get(0).getLocality();
                        String srccountry = source.get(0).getCountryName();

                        String destaddress = dest1.get(0).getAddressLine(0);
                        String destcity = dest1.get(0).getLocality();
                        String destcountry = dest1.get(0).getCountryName();



						// String concatenation turns a missing locality or country into the text
						// "null", for example "1 Main St null France".
						Current = srcaddress + " " + srccity + " " + srccountry;
						Destination = destaddress + " " + destcity + " " + destcountry;
				} catch (Exception e) {
					e.printStackTrace();
				}
					}
				}).start();

			}

		} else {
			Log.d("casey", "latlong is null in getETa");
		}
	}

	/**
	 * Moves marker in a straight line from its current position to toPosition over 10 seconds in
	 * steps posted 5 seconds apart, then shows or hides tMarker according to hideMarker.
	 */
	public static void animateMarker(final Marker marker, final LatLng toPosition,
									 final boolean hideMarker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = map.getProjection();
		Point startPoint = proj.toScreenLocation(marker.getPosition());
		// Projecting to a screen point and back rounds the start to the nearest pixel on the
		// current map view.
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 10000;

		final Interpolator interpolator = new LinearInterpolator();

		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// LinearInterpolator returns its input, so t is elapsed/10000; at 5000 ms t is 0.5
				// and the marker sits halfway.
				float t = interpolator.getInterpolation((float) elapsed
						/ duration);
				double lng = t * toPosition.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * toPosition.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));

				if (t < 1.0) {
					// Post again 5 seconds later.
					handler.postDelayed(this, 5000);
				} else {
					if (hideMarker) {
						tMarker.setVisible(false);
					} else {
						tMarker.setVisible(true);
					}
				}
			}
		});
	}


	/**
	 * Draws a faint circle where the trip starts: the first history point, or the current position
	 * when the history is empty.
	 */
	private static void setInitialMarker(JSONObject payload)
	{
		CircleOptions hMarkerOptions = new CircleOptions();

		// ARGB white with alpha 0x0C, 12 of 255, so the fill is almost transparent.
		hMarkerOptions.fillColor(0x0CFFFFFF);
		hMarkerOptions.strokeColor(Color.DKGRAY);
		hMarkerOptions.strokeWidth(DensityPixels.getDP(2));
		hMarkerOptions.radius(DensityPixels.getDP(10));

		try
		{
			FNSV5Log.e("MainObject", String.valueOf(payload));
			JSONArray hLocations = payload.getJSONArray("hLocations");
			LatLng cCoord;
			if(hLocations.length() > 0)
			{
				JSONObject pObj = hLocations.getJSONObject(0);
				cCoord = new LatLng(pObj.getDouble("latitude"), pObj.getDouble("longitude"));
				FNSV5Log.e("HLat", String.valueOf(pObj.getDouble("latitude")));
				FNSV5Log.e("HLong", String.valueOf(pObj.getDouble("longitude")));
			}
			else
			{
				cCoord = new LatLng(payload.getDouble("latitude"), payload.getDouble("longitude"));
				FNSV5Log.e("NoHLat", String.valueOf(payload.getDouble("latitude")));
			}

			hMarkerOptions.center(cCoord);

			// Any missing coordinate throws JSONException, which is swallowed, so no circle is
			// drawn.
			map.addCircle(hMarkerOptions);
		} catch (JSONException e)
		{

		}
	}

	/**
	 * Handles one live payload: moves the marker, refreshes the text views, recomputes the ETA
	 * when a destination is set, reloads the log, events and sensors, rebuilds liveTrackInfo, and
	 * appends one track segment.
	 */
	private static void updateTracker(JSONObject payload)
	{
		FNSV5Log.e(FNSV5Log.Tags.ERROR+"MainUpdateObject", payload.toString());

		Double currentLat = 0D;
		Double currentLong = 0D;
		try
		{
			FNSV5Log.e(FNSV5Log.Tags.ERROR+"LatUpdateObject",payload.getString("latitude"));
		}

		catch(Exception e)
		{

		}


		// The marker moves before the rest is parsed, so it still updates when a later field is
		// missing.
		setMarker(payload, true);

		PolylineOptions plo = new PolylineOptions();

		plo.color(Color.parseColor("#02df6a"));

		try
		{


			currentLat = Double.parseDouble(payload.getString("latitude"));
			currentLong = Double.parseDouble(payload.getString("longitude"));

            latlngboth = new LatLng(currentLat,currentLong);

			// Each live update re-runs getEtaLoc from the new position, which replaces the flag
			// and route line and downloads a fresh route.
			if (ETAPoint != null) {
				FNSV5Log.d("NewLat", ETAPoint.toString());
				LiveMaps.getEtaLoc(ETAPoint, latlngboth);
			}
            ((GlobalClass)context.getApplicationContext()).setevehiclePoisition(latlngboth);
			String[] dateTime = payload.getString("dateString").split(" ");

			// dateString must split on spaces into at least four parts: the first three form the
			// date and the fourth the time.
			dateView.setText(dateTime[0] + " " + dateTime[1] + " " + dateTime[2]);
			timeView.setText(dateTime[3]);
			speedView.setText(getSpeed(payload.getString("speed")));
			Long cStamp, dStamp, duration;
			cStamp = Long.parseLong(payload.getString("cStamp"));
			dStamp = Long.parseLong(payload.getString("durationStamp"));
			// The difference is read as seconds. Example: 3725 gives durh 1, durm 2 (125/60
			// truncated) and durs 5, shown as 01:02:05.
			duration = cStamp - dStamp;

			Integer durs, durh, durm;
			durh = Double.valueOf((duration/3600.0)).intValue();
			durm = Double.valueOf((duration - durh*3600)/60.0).intValue();
			durs = Long.valueOf(duration - (durh*3600) - (durm*60)).intValue();

            // Only more than 24 whole hours switches to the text; exactly 24 hours still shows as
            // 24:mm:ss. For example, 90000 seconds gives durh 25.
            if(durh > 24)
                durationView.setText(">24 "+resources.getString(R.string.moved));
            else
                durationView.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", durh, durm, durs));

			getLog(payload);
			getEvents(payload);
			getFuelTemp(payload);
			FNSV5Log.e(FNSV5Log.Tags.ERROR+" MapDirection01 : ", payload.getString("direction"));
			// The heading is offset by 90 degrees, so a heading of 90 shows the icon unrotated.
			Direction1.setRotation(Float.parseFloat(payload.getString("direction")) - 90);
            mo.anchor(0.5f, 0.5f);

			try
			{
				// Divides the odometer by 1000 and shows two decimals in the default locale; 12345
				// gives "12.35".
				Double odo = Double.parseDouble(payload.getString("odometer"))/1000;
				odometerView.setText(String.format("%.2f", odo));
			}
			catch(JSONException e)
			{
				FNSV5Log.e(FNSV5Log.Tags.ERROR,e.getMessage());
			}

			latlngboth = new LatLng(currentLat, currentLong);

			final Geocoder geo = new Geocoder(parentActivity, Locale.getDefault());
			final double lat = currentLat, lng = currentLong;
			// The lookup waits on the network, so it runs off the UI thread, and its result is
			// also put into the liveTrackInfo built below.
			new Thread(new Runnable() {
				@Override
				public void run() {
			try
			{
				List<Address> addresses = geo.getFromLocation(lat, lng, 5);
				address = addresses.get(0).getAddressLine(0);

				city = addresses.get(0).getLocality();
				country = addresses.get(0).getCountryName();
				String zipcode = addresses.get(0).getPostalCode();
				String pincode = addresses.get(0).getFeatureName();
				liveTrackInfo[5] = address;
				liveTrackInfo[6] = city;
				liveTrackInfo[7] = country;
			}
			catch(Exception e)
			{
				FNSV5Log.e(FNSV5Log.Tags.ERROR+" No Address ",e.getMessage());
			}
				}
			}).start();
			FNSV5Log.e(FNSV5Log.Tags.ERROR+" After address ",String.valueOf(currentLat));

			// address, city and country are copied as they stand right now, which may be the
			// previous lookup's result when the new thread has not yet finished.
			liveTrackInfo = new String[] {
					payload.getString("name"),
					payload.getString("fscode"),
					payload.getString("tid"),
					payload.getString("latitude"),
					payload.getString("longitude"),
                    address,
                    city,
                    country,
					payload.getString("dateString"),
					getSpeed(payload.getString("speed")),
					dateTime[0] + " " + dateTime[1] + " " + dateTime[2],
					dateTime[3],
					String.format(Locale.getDefault(), "%02d:%02d:%02d", durh, durm, durs)
			};

			JSONArray cLocations;

			cLocations = payload.getJSONArray("hLocations");

			int cLength = cLocations.length();

            // Continue the new segment from the end of the previous one
            if(tPolyline!=null)
            {
                // Each update adds a separate two-point Polyline; the earlier segments stay on the
                // map, and tPolyline only tracks the newest one.
                List<LatLng> existingPath = tPolyline.getPoints();
                plo.add(existingPath.get(existingPath.size()-1));
            }
			for (int i = 0; i < cLength; i++)
			{
				JSONObject pObj = cLocations.getJSONObject(i);
			}
		}
		catch (JSONException e)
		{
			FNSV5Log.e(FNSV5Log.Tags.ERROR + "  jordan5 ", e.getMessage());
		}

		// If parsing failed before the coordinates were read, both are still 0 and no segment is
		// drawn.
		if (currentLat != 0.0 || currentLong != 0.0)
		{
            plo.add(new LatLng(currentLat, currentLong));
            FNSV5Log.e(FNSV5Log.Tags.ERROR + "  Polyline ", String.valueOf(currentLat));
            tPolyline = map.addPolyline(plo);
		}
	}

	/**
	 * Rebuilds alertlist from the events array, with one map per event holding its dateString and
	 * description; a JSONException part way through leaves the entries built so far.
	 */
	public static void getEvents(JSONObject payload) {
		try {
			// org.json's getString returns an array value as its JSON text, which is parsed again
			// on the next line.
			String data = payload.getString("events");
			FNSV5Log.d("The data item :", data);
			JSONArray arrayList = new JSONArray(data);
			String dataString = null, description = null;
			for (int i = 0; i < arrayList.length(); i++) {
				dataString = arrayList.getJSONObject(i).getString("description");
				description =arrayList.getJSONObject(i).getString("dateString");
			}

			alertlist = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < arrayList.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("dateString", arrayList.getJSONObject(i).getString("dateString"));
				map.put("description", arrayList.getJSONObject(i).getString("description"));

				alertlist.add(map);

			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Parses the JSON text in JStr, copies every key into a new Loginfomap handed to GlobalClass,
	 * then stores the named raw values. A missing key throws and stops, so the fields after it
	 * keep earlier values.
	 */
	public static void getLog(JSONObject payload)
	{
		try
		{
			String logData = payload.getString("JStr");
			JSONObject jObj = new JSONObject(logData);
			FNSV5Log.d("The log is :", payload.toString());

			 Loginfomap = new HashMap<String, String>();
			JSONObject logobject = new JSONObject(logData);
			// The key iterator is raw, so each key is cast back to String.
			Iterator iter = logobject.keys();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				String value = logobject.getString(key);
				Loginfomap.put(key, value);

			}
            GlobalClass gc = (GlobalClass) context.getApplicationContext();
          gc.setLogMap(Loginfomap);

            altitude1 = jObj.getString("altitude");
            sats1 = jObj.getString("sats");
            di11 = jObj.getString("di1");
            di22 = jObj.getString("di2");
            gpspow1 = jObj.getString("gpspow");
			Log.d("casey","gpspow1: "+gpspow1);
            dmode1 = jObj.getString("dmode");
            gsmlevel1 = jObj.getString("gsmlevel");
            pdop1 = jObj.getString("pdop");
            hdop1 = jObj.getString("hdop");
            epv1 = jObj.getString("epv");
            speed1 = jObj.getString("speed");
            cellid1 = jObj.getString("cellid");
            area1 = jObj.getString("area");
            ibv1 = jObj.getString("ibv");
            ibc1 = jObj.getString("ibc");
            pcbtemp1 = jObj.getString("pcbtemp");
            gopcode1 = jObj.getString("gopcode");
            dtemp11 = jObj.getString("dtemp1");
            ibutton1 = jObj.getString("ibutton");

        }
		catch(JSONException e)
		{
			FNSV5Log.e(FNSV5Log.Tags.ERROR+"   Jordan1 ", e.getMessage());
		}
	}

	/**
	 * Takes a speed in miles per hour and converts it to the unit chosen in settings with two
	 * decimals. Example: "50" under KILOMETER becomes 80.47 with the KMPH label; any unmatched
	 * setting keeps mph.
	 */
	private static String getSpeed(String speedStr)
	{
		String outputFormat = "%.2f %s";
		// A non-numeric speed throws NumberFormatException, which is not a JSONException, so the
		// callers' catch blocks do not handle it.
		Double speed = Double.parseDouble(speedStr);
		String measurementUnit;
		if(V5GlobalVariables.Settings.metricSystem.equals("KILOMETER"))
		{
			measurementUnit = resources.getString(R.string.KMPH);
			speed*=1.60934;
		}
		else if (V5GlobalVariables.Settings.metricSystem.equals("KNOTS"))
		{
			measurementUnit = resources.getString(R.string.KNPH);
			speed*=0.868976;
		}
		else if (V5GlobalVariables.Settings.metricSystem.equals("METERS"))
		{
			measurementUnit = resources.getString(R.string.MPS);
			speed*=0.44704;
		}
		else if (V5GlobalVariables.Settings.metricSystem.equals("FEET"))
		{
			measurementUnit = resources.getString(R.string.FTPS);
			speed *= 1.46667;
		}
		else
			measurementUnit = resources.getString(R.string.MPH);
		return String.format(Locale.getDefault(), outputFormat, speed, measurementUnit);
	}
	/**
	 * Fills the sensor lists for indexes 1 to 5 and wraps them in SensorDetails. Each one-entry
	 * map's key names the sensor; digital inputs read "On" only for the value "1".
	 */
	public static void getFuelTemp(JSONObject payload) {
		try {
			SensorDetails = new ArrayList<HashMap<String, ArrayList>>();
			fuels = new ArrayList<HashMap<String, String>>();
			digitalinputs = new ArrayList<HashMap<String, String>>();
			temperatures = new ArrayList<HashMap<String, String>>();
			String log = payload.getString("JStr");
			JSONObject loginfo = new JSONObject(log);

			for (int i = 1; i <= 5; i++) {

				// Presence is tested by searching the serialized JSON text, so "di1" is also found
				// when only something like "di10" appears; getString then throws and the catch
				// ends the whole scan.
				if (loginfo.toString().contains("di" + i)) {

					HashMap<String, String> maps = new HashMap<String, String>();

					if (loginfo.getString("di" + i).equals("1")) {

						maps.put("Digital Inputs " + i, "On");
					} else {
						maps.put("Digital Inputs " + i, "Off");

					}
					digitalinputs.add(maps);

				}
				if (payload.toString().contains("fuel" + i)) {

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Fuel Sensor " + i, payload.getString("fuel" + i));
					fuels.add(map);


				}

				if (payload.toString().contains("temperature" + i)) {
					HashMap<String, String> tempmap = new HashMap<String, String>();
					tempmap.put("Temperature Sensor " + i, payload.getString("temperature" + i));
					temperatures.add(tempmap);

				}


			}
			// Built only when the whole scan succeeds; after an exception SensorDetails stays the
			// empty list created above.
			HashMap<String, ArrayList> vals = new HashMap<String, ArrayList>();
			vals.put("Digital Inputs", digitalinputs);
			vals.put("Fuel Sensors", fuels);
			vals.put("Temperature Sensors", temperatures);
			SensorDetails.add(vals);


		} catch (JSONException e) {

		}


	}

    /**
     * Builds the initial view from a trip payload: log, events and sensors, the start circle, the
     * vehicle marker, the text views, the last 200 history points plus the current position as one
     * polyline, then liveTrackInfo.
     */
    private static  void createStaticRoute(JSONObject payload)
	{
		Double currentLat = 0D;
		Double currentLong = 0D;
		Double odometer = 0.0;
		Integer durs, durh, durm;

		try
		{
			JSONObject jobj = new JSONObject(payload.toString());
		}
		catch(JSONException e)
		{

		}


		getLog(payload);
		getEvents(payload);
		getFuelTemp(payload);
		setInitialMarker(payload);
		// With isUpdate false, the status and icon come from the record read in onCreate.
		setMarker(payload, false);


		PolylineOptions plo = new PolylineOptions();

		plo.color(Color.parseColor("#02df6a"));

		try
		{
			 currentLat = Double.parseDouble(payload.getString("latitude"));
			 currentLong = Double.parseDouble(payload.getString("longitude"));

			FNSV5Log.e("CurrentLat", String.valueOf(currentLat));
			FNSV5Log.e("UpdateLong", String.valueOf(currentLong));
			String[] dateTime = payload.getString("dateString").split(" ");

			dateView.setText(dateTime[0] + " " + dateTime[1] + " " + dateTime[2]);
			timeView.setText(dateTime[3]);
			speedView.setText(getSpeed(payload.getString("speed")));
			FNSV5Log.e(FNSV5Log.Tags.ERROR+" MapDirection02 : ", payload.getString("direction"));
			Direction1.setRotation(Float.parseFloat(payload.getString("direction")) - 90);
			// The same rotation as the line before.
			Direction1.setRotation(Float.parseFloat(payload.getString("direction")) - 90);

			Long cStamp, dStamp, duration;
			cStamp = Long.parseLong(payload.getString("cStamp"));
			dStamp = Long.parseLong(payload.getString("durationStamp"));
			duration = cStamp - dStamp;

			durh = Double.valueOf((duration/3600.0)).intValue();
			durm = Double.valueOf((duration - durh*3600)/60.0).intValue();
			durs = Long.valueOf(duration - (durh*3600) - (durm*60)).intValue();

            if(durh > 24)
                durationView.setText(">24 "+resources.getString(R.string.moved));
            else
                durationView.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", durh, durm, durs));

			try
			{
				Double odo = Double.parseDouble(payload.getString("odometer"))/1000;
				odometerView.setText(String.format("%.2f", odo));
			}
			catch(JSONException e)
			{
				FNSV5Log.e(FNSV5Log.Tags.ERROR,e.getMessage());
			}

			JSONArray hLocations = payload.getJSONArray("hLocations");

			// Only the last 200 history points are drawn
			int length = hLocations.length();
			int endLength = 0;
			if(length > 200)
			{
				// Example: 350 points gives endLength 150, so indexes 150 to 349 are drawn.
				endLength = length - 200;
			}
			for (int i = endLength; i < length; i++)
			{
				JSONObject pObj = hLocations.getJSONObject(i);

				LatLng latLng = new LatLng(Float.parseFloat(pObj.getString("latitude")), Float.parseFloat(pObj.getString("longitude")));
				plo.add(latLng);
			}
		}
		catch (JSONException e)
		{
			FNSV5Log.e(FNSV5Log.Tags.ERROR + " Jordan 2 ", e.getMessage());
		}

		// The current position closes the history line; when it could not be parsed, no line is
		// added at all.
		if (currentLat != 0.0 || currentLong != 0.0)
		{
			plo.add(new LatLng(currentLat, currentLong));
			tPolyline = map.addPolyline(plo);
		}

		try
		{			String[] dateTime = payload.getString("dateString").split(" ");
			// The odometer, duration and date are parsed again here, so this block still runs even
			// if the block above stopped part way.
			odometer = Double.parseDouble(payload.getString("odometer")) / 1000;

			Long cStamp, dStamp, duration;

			cStamp = Long.parseLong(payload.getString("cStamp"));
			dStamp = Long.parseLong(payload.getString("durationStamp"));
			duration = cStamp - dStamp;

			durh = Double.valueOf((duration/3600.0)).intValue();
			durm = Double.valueOf((duration - durh*3600)/60.0).intValue();
			durs = Long.valueOf(duration - (durh*3600) - (durm*60)).intValue();

			if(durh > 24)
                durationView.setText(">24 "+resources.getString(R.string.moved));
            else
			durationView.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", durh, durm, durs));

			final Geocoder geo = new Geocoder(parentActivity, Locale.getDefault());
			final double lat = currentLat, lng = currentLong;
			// As in the live update, the lookup runs off the UI thread and its result is also put
			// into the liveTrackInfo built below.
			new Thread(new Runnable() {
				@Override
				public void run() {
			try
			{
				// Only one result is asked for here, where the live update asks for five.
				List<Address> addresses = geo.getFromLocation(lat, lng, 1);
				address = addresses.get(0).getAddressLine(0);
				city = addresses.get(0).getLocality();
				country = addresses.get(0).getCountryName();
				String zipcode = addresses.get(0).getPostalCode();
				String pincode = addresses.get(0).getFeatureName();
				liveTrackInfo[5] = address;
				liveTrackInfo[6] = city;
				liveTrackInfo[7] = country;
			}

			catch(Exception e)
			{

			}
				}
			}).start();

			// Laid out index for index like the live update's array, so the receiving screen reads
			// both the same way.
			liveTrackInfo = new String[] {
					payload.getString("name"),
					payload.getString("fscode"),
					payload.getString("tid"),
					payload.getString("latitude"),
					payload.getString("longitude"),
                    address,
                    city,
                    country,
					payload.getString("dateString"),
					getSpeed(payload.getString("speed")),
					dateTime[0] + " " + dateTime[1] + " " + dateTime[2],
					dateTime[3],
					String.format(Locale.getDefault(), "%02d:%02d:%02d", durh, durm, durs)
			};
		} catch (JSONException e)
		{

		}
	}
	/**
	 * Builds a Directions request such as origin=1.5,2.5&destination=3.5,4.5&sensor=false with the
	 * API key, using GOOGLE_URL as the base. dest must be non-null; a null origin gives the empty
	 * string that getEtaLoc checks for.
	 */
	private static String getDirectionsUrl(LatLng origin, LatLng dest) {
		if (origin != null) {
			// Origin of route
			String str_origin = "origin=" + origin.latitude + ","
					+ origin.longitude;

			// Destination of route
			String str_dest = "destination=" + dest.latitude + ","
					+ dest.longitude;

			// Sensor flag
			String sensor = "sensor=false";

			// Building the parameters to the web service
			String parameters = str_origin + "&" + str_dest + "&" + sensor;

			// Output format
			String output = "json";

		String	url = V5GlobalVariables.GOOGLE_URL + "/maps/api/directions/" + output + "?" + parameters + "&key=" + Constants.MY_API_KEY;
			return url;
		} else {
			return "";
		}
	}

	/** A method to download json data from url */
	static String downloadUrl (String strUrl) throws IOException {
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);

			// Creating an http connection to communicate with url
			urlConnection = (HttpURLConnection) url.openConnection();

			// Connecting to url
			urlConnection.connect();

			// Reading data from url
			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		} catch (Exception e) {
			Log.d("Exception at url", e.toString());
		} finally {
			iStream.close();
			urlConnection.disconnect();
		}
		return data;
	}

	/** A class to download data from Google Directions URL */
	private static class DownloadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... url) {
			// For storing data from web service
			String data = "";
			try {
				// Fetching the data from web service
				data = downloadUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Executing parser task
			ParserTask parserTask = new ParserTask();
			parserTask.execute(result);
		}
	}

	/** A class to parse the Google Directions response in JSON format */
	private static class ParserTask extends AsyncTask<String, Integer,
			List<List<HashMap<String, String>>>> {

		// Parsing the data in non-ui thread
		@Override
		protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
			// DirectionJSONParser turns the response into a list of routes, each a list of maps; a
			// parse failure leaves routes null.
			JSONObject jObject;
			List<List<HashMap<String, String>>> routes = null;

			try {
				jObject = new JSONObject(jsonData[0]);
				DirectionJSONParser parser = new DirectionJSONParser();
				routes = parser.parse(jObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return routes;
		}

		// Executed after the complete execution of doInBackground() method
		@Override
		protected void onPostExecute(List<List<HashMap<String, String>>> result) {
			String distance = "";
			String duration = "";
			ArrayList<LatLng> points;
			PolylineOptions lineOptions = null;
			MarkerOptions markerOptions = new MarkerOptions();

			// Null or empty routes, for example from an empty download, produce the "No Points"
			// toast and no line.
			if (result == null || result.size() < 1) {
				Toast.makeText(context, "No Points", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// Traversing through all the routes
			for (int i = 0; i < result.size(); i++) {
				points = new ArrayList<LatLng>();
				lineOptions = new PolylineOptions();

				// Fetching i-th route
				List<HashMap<String, String>> path = result.get(i);

				// Fetching all the points in i-th route
				for (int j = 0; j < path.size(); j++) {
					HashMap<String, String> point = path.get(j);

					// In each route the first map carries the distance and the second the
					// duration; only the maps after them hold lat and lng points.
					if (j == 0) { // Get distance from the list
						distance = point.get("distance");
						continue;
					} else if (j == 1) { // Get duration from the list
						duration = point.get("duration");
						continue;
					}

					double lat = Double.parseDouble(point.get("lat"));
					double lng = Double.parseDouble(point.get("lng"));
					LatLng position = new LatLng(lat, lng);

					points.add(position);
				}
				// Adding all the points in the route to LineOptions
				lineOptions.addAll(points);
				lineOptions.width(10);
				lineOptions.color(Color.parseColor("#0099cc"));

			}

			Toast.makeText(context, " Duration " + duration + System.getProperty("line.separator") + " Distance " + distance
					, Toast.LENGTH_LONG).show();

			// Both values come from the last route in the result, and their being set decides
			// which extras the action button sends.
			ETADistance = distance;
			ETATime = duration;
			// Drawing the last route's polyline in the Google Map
			polyline = map.addPolyline(lineOptions);
		}
	}

@Override
    public void onBackPressed() {

	GlobalClass gc= (GlobalClass) getApplicationContext();
	gc.setMap(false);
	gc.settrackingId(null);
    Intent Mainintent = new Intent(getApplicationContext(), MainActivity.class);
    Mainintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(Mainintent);
    super.onBackPressed();
}
    /**
     * Every callback is empty; the listener exists for the requestLocationUpdates calls in the
     * my-location handler and for removeUpdates in onDestroy.
     */
    private final LocationListener mLocationListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location) {}
        @Override
        public void onProviderDisabled(String provider) {}
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };
    private PopupWindow pwindo;
    ImageView iv_action;
	ImageView iv_pan;
    /**
     * Decodes getLog's hexadecimal strings into the static ints, for example "1A" to 26. The first
     * null or unparsable value throws, so the fields after it keep their earlier values.
     */
    private void initiatePopupWindow()
    {
        try
        {
            // Decode the hexadecimal log values
            altitude = Integer.parseInt(altitude1, 16);
                    String al = String.valueOf(altitude);
            sats = Integer.parseInt(sats1, 16);
                    String sat = String.valueOf(sats);
            di1 = Integer.parseInt(di11, 16);
                    int digi1 = di1;
            di2 = Integer.parseInt(di22, 16);
                    int digi2 = di2;
            gpspow = Integer.parseInt(gpspow1, 16);
                    int gps = gpspow;
			// dmode is the only value guarded against null; when it is null the earlier dmode is
			// kept.
			if(dmode1 != null) {
				dmode = Integer.parseInt(dmode1, 16);
			}
                    String dm = String.valueOf(dmode);
            gsmlevel = Integer.parseInt(gsmlevel1, 16);
                    String gs = String.valueOf(gsmlevel);
            pdop = Integer.parseInt(pdop1, 16);
            // Integer division: "2D" is 45, which becomes 4.
            pdop = pdop/10;
                    String pd = String.valueOf(pdop);
            hdop = Integer.parseInt(hdop1, 16);
            hdop = hdop/10;
                    String hd = String.valueOf(hdop);
            epv = Integer.parseInt(epv1, 16);
                    String ev = String.valueOf(epv);
            ev = ev+"V";
            // Integer division by 1000: "3039" is 12345, which becomes 12.
            epv = epv/1000;
                    String ev1 = String.valueOf(epv);
            speed = Integer.parseInt(speed1, 16);
                    String sp = String.valueOf(speed);
            sp = sp+" km/hr";
            cellid = Integer.parseInt(cellid1, 16);
                    String cl = String.valueOf(cellid);
            area = Integer.parseInt(area1, 16);
                    String ar = String.valueOf(area);
            ibv = Integer.parseInt(ibv1, 16);
            ibv = ibv/1000;
                    String ib = String.valueOf(ibv);
            ib = ib+"V";
            ibc = Integer.parseInt(ibc1, 16);
                    String ib1 = String.valueOf(ibc);
            ib1 = ib1+"mA";
            pcbtemp = Integer.parseInt(pcbtemp1, 16);
                    String pc = String.valueOf(pcbtemp);
            pc = pc+"\u2103";
            gopcode = Integer.parseInt(gopcode1, 16);
                    String gp = String.valueOf(gopcode);
            dtemp1 = Integer.parseInt(dtemp11, 16);
                    String dt = String.valueOf(dtemp1);
            dt = dt+"\u2103";
            ibutton = Integer.parseInt(ibutton1, 16);
                    String ib11 = String.valueOf(ibutton);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private View.OnClickListener cancel_button_click_listener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Closes pwindo, so it must be set before this listener runs.
            pwindo.dismiss();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is not inflated here; onPrepareOptionsMenu inflates it the first time it is
        // shown.
        return true;
    }
}

/*
 * Shows fleet data on a Google map as groups of markers ("Vehicle", "Journey", "Contact", "Job"),
 * kept by group name in the markers map. Live vehicle lists arrive by broadcast. They are drawn
 * the first time, and afterwards only while vehicles are shown. Jobs, contacts and journeys are
 * fetched through JSonHTTP on a background thread, and a Runnable posted to mHandler draws them on
 * the main thread. The options menu is rebuilt from the visibility flags, and the map mode and
 * traffic settings are read and saved through the parent MainTabHost.
 */
package com.lorvarix.android.rapide;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocatorMapActivity extends Activity {
	/**
	 * Created during construction on the main thread, so runnables posted from the loader threads
	 * run there, where markers may be changed.
	 */
	final Handler mHandler = new Handler();

	private GoogleMap mMap;
	private String mJourneyURL;
	private JSONObject mJobsJson;
	private JSONObject mContactsJson;
	private JSONObject mVehiclesJourneyJson;
	private JSONArray mVehiclesJson;
	/**
	 * Holds the JSON of each vehicle that got a marker, in marker order, so a marker's position in
	 * markers.get("Vehicle") is the index of its vehicle here.
	 */
	private ArrayList<JSONObject> vehicles;
	// Used to check if the pushpins are already displayed or not
	private boolean mJourneyVisible;
	private boolean mJobsVisible;
	private boolean mContactVisible;
	private boolean mVehicleVisible;
	// Current instance
	public static LocatorMapActivity self;
	// Menu item ids
	private final int CHANGEMAPVIEW = Menu.FIRST;
	private final int CHANGEMAPTRAFFIC = Menu.FIRST + 1;
	private final int SHOWVEHICLE = Menu.FIRST + 2;
	private final int SHOWCONTACT = Menu.FIRST + 3;
	private final int HIDECONTACT = Menu.FIRST + 4;
	private final int SHOWJOB = Menu.FIRST + 5;

	/**
	 * True until the first vehicle pushpins are drawn. It makes the first live list draw even
	 * while vehicles are hidden, and makes the camera fit them once.
	 */
	private boolean mFirstTimeVehicleLoad = true;
	/**
	 * Maps a group name to the markers currently on the map for it. Once a group's list is created
	 * it is emptied but never removed.
	 */
	private HashMap<String, ArrayList<Marker>> markers = new HashMap<String, ArrayList<Marker>>();
	// Used to retrieve data in background
	private JSonHTTP mJsonLoader = new JSonHTTP(this);
	// Registered in onCreate, unregistered in onDestroy
	private BroadcastReceiver mVehicleReceiver;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		setContentView(R.layout.map);

		registerBroadcastReceivers();
		setUpMapIfNeeded();

		// Setting saved option in map display
		Boolean isSatellite = "Satellite".equals(((MainTabHost) getParent()).getSavedParameters(
				"paramMapMode", "Road"));
		// The parent must be a MainTabHost. The stored mode defaults to "Road", so only an exact
		// "Satellite" changes the map type.
		if (isSatellite)
			mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

		Boolean isShowingTraffic = "True".equals(((MainTabHost) getParent())
				.getSavedParameters("paramMapTraffic", "False"));
		// Traffic is enabled only when the saved value is exactly "True".
		mMap.setTrafficEnabled(isShowingTraffic);

		mMap.setMyLocationEnabled(true);

		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				View v = getLayoutInflater().inflate(R.layout.map_popup, null);

				((TextView) v.findViewById(R.id.mapTitle)).setText(marker
						.getTitle());
				((TextView) v.findViewById(R.id.mapSubtitle)).setText(marker
						.getSnippet());

				// The arrow is shown only for markers in the vehicle group. Before that group
				// exists, the arrow keeps its layout visibility.
				if (markers.get("Vehicle") != null)
					((ImageView) v.findViewById(R.id.mapBubbleArrow))
							.setVisibility(markers.get("Vehicle").contains(
									marker) ? View.VISIBLE : View.GONE);

				return v;
			}

			// Because getInfoWindow always returns a full view, the map does not ask for contents.
			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}});
		
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(final Marker marker) {
				// Only vehicle markers react. The marker's index in its group picks the matching
				// entry in vehicles, since createVehiclePushpins fills both in step.
				if (markers.get("Vehicle") != null && markers.get("Vehicle").contains(marker))
				{
					mHandler.post(new Runnable(){
						public void run() {
							// Any exception is printed and ignored, for example indexOf giving -1
							// for a marker that a refresh has removed.
							try {
							((MainTabHost)LocatorMapActivity.this.getParent()).OpenVehicleDetail(vehicles.get(markers.get("Vehicle").indexOf(marker)));
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Must run before anything uses mMap. It takes the map from the fragment declared in the map
	 * layout and is called again in onResume.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the MapFragment.
			mMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();
		}
	}

	private void registerBroadcastReceivers() {
		// Each broadcast with the vehicle action passes its extras to vehicleLiveLoaded. The
		// receiver is unregistered in onDestroy.
		mVehicleReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				vehicleLiveLoaded(intent.getExtras());
			}
		};

		registerReceiver(mVehicleReceiver, new IntentFilter(
				"com.lorvarix.android.rapide.intent.vehicle"));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Items are cleared and re-added every time the menu is prepared, so labels follow the
		// current flags; for example, with contacts shown the menu offers refresh and hide.
		menu.clear();
		Boolean isSatellite = "Satellite".equals(((MainTabHost) getParent()).getSavedParameters(
				"paramMapMode", "Road"));
		menu.add(0, CHANGEMAPVIEW, 0,
				isSatellite ? R.string.map_road : R.string.map_satellite);
		menu.add(0, SHOWVEHICLE, 0,
				mVehicleVisible ? R.string.map_vehicle_hide
						: R.string.map_vehicle);
		menu.add(0, SHOWCONTACT, 0,
				mContactVisible ? R.string.map_contact_refresh
						: R.string.map_contact);
		if (mContactVisible)
			menu.add(0, HIDECONTACT, 0, R.string.map_contact_hide);

		menu.add(0, SHOWJOB, 0, mJobsVisible ? R.string.map_job_hide
				: R.string.map_job);

		return true;
	}

	/**
	 * Called when the user selects an item from the menu.
	 * 
	 * @param item
	 *            The menu item that was selected.
	 * @return boolean Return true when the selection was handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;

		switch (item.getItemId()) {
		case CHANGEMAPVIEW:
			Boolean wasSatellite = "Satellite".equals(((MainTabHost) getParent())
					.getSavedParameters("paramMapMode", "Road"));

			// The new mode is the opposite of the saved one, and the saved value is flipped too,
			// so the map and the preference stay in step.
			if (!wasSatellite)
				mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			else
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

			((MainTabHost) getParent()).saveParameters("paramMapMode",
					wasSatellite ? "Road" : "Satellite");
			break;

		case CHANGEMAPTRAFFIC:
			Boolean wasShowingTraffic = "True".equals(((MainTabHost) getParent())
					.getSavedParameters("paramMapTraffic", "False"));
			if (!wasShowingTraffic)
				mMap.setTrafficEnabled(true);
			((MainTabHost) getParent()).saveParameters("paramMapTraffic",
					wasShowingTraffic ? "False" : "True");
			break;

		case SHOWVEHICLE:
			// Hiding removes the vehicle markers. Showing rebuilds them from the last live list,
			// which also clears any journey markers.
			if (mVehicleVisible) {
				RemoveGroupPushpin("Vehicle");
				mVehicleVisible = false;
			} else {
				try {
					createVehiclePushpins();
				} catch (JSONException e) {
					Log.e("LocatorMapActivity", e.getMessage());
				}
			}
			break;

		case SHOWCONTACT:
			// Always reloads contacts for the current visible region, replacing those already
			// shown.
			showContactsOnMap();
			break;

		case HIDECONTACT:
			RemoveGroupPushpin("Contact");
			mContactVisible = false;
			break;

		case SHOWJOB:
			if (mJobsVisible) {
				RemoveGroupPushpin("Job");
				mJobsVisible = false;
			} else
				showJobsOnMap();
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back switches the parent's tab host to the first tab instead of closing this activity.
		// Other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((MainTabHost) getParent()).getTabHost().setCurrentTab(0);
			handled = true;
		} else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	public void showVehicleOnMap(double lat, double lon) {
		// Centres on the point at zoom 16 with a 2000 ms animation.
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,
				lon), 16), 2000, null);
	}

	private void vehicleLiveLoaded(Bundle vehicles) {
		try {
			// The "vehicles" extra carries JSON array text. Malformed text throws before
			// assignment, keeping the previous list. A list received while vehicles are hidden is
			// stored for the next show.
			mVehiclesJson = new JSONArray(vehicles.getString("vehicles"));

			if (mFirstTimeVehicleLoad || mVehicleVisible) {
				createVehiclePushpins();
			}
		} catch (JSONException e) {
			Log.e("LocatorMapActivity", e.getMessage());
		}
	}

	private void showJobsOnMap() {
		new Thread() {
			public void run() {
				// A null result posts nothing and leaves the map unchanged.
				mJobsJson = mJsonLoader.Load("loadJobsJSon");
				if (mJobsJson != null)
					mHandler.post(mJobLoaded);
			}
		}.start();
	}

	/**
	 * Runs on the main thread and replaces any job markers with those from the "Data" array. A
	 * missing array is ignored.
	 */
	final Runnable mJobLoaded = new Runnable() {
		public void run() {
			try {
				if (mJobsVisible)
					RemoveGroupPushpin("Job");
				createPushpins(mJobsJson.getJSONArray("Data"), "Job");
				mJobsVisible = true;

			} catch (JSONException e) {
			}
		}
	};

	private void showContactsOnMap() {
		// The bounds are read here on the main thread, where the map may be queried, and the
		// thread only sends their four edges as min/max latitude and longitude.
		final LatLngBounds bound = mMap.getProjection().getVisibleRegion()
				.latLngBounds;

		new Thread() {
			public void run() {
				mContactsJson = mJsonLoader
						.Load("loadContacts&minLat="
								+ bound.southwest.latitude
								+ "&maxLat="
								+ bound.northeast.latitude
								+ "&minLon="
								+ bound.southwest.longitude
								+ "&maxLon="
								+ bound.northeast.longitude);
				if (mContactsJson != null)
					mHandler.post(mContactLoaded);
			}
		}.start();
	}

	final Runnable mContactLoaded = new Runnable() {
		public void run() {
			try {
				if (mContactVisible)
					RemoveGroupPushpin("Contact");
				createPushpins(mContactsJson.getJSONArray("Data"), "Contact");
				mContactVisible = true;
			} catch (JSONException e) {
			}
		}
	};

	public void showJourneyOnMap(int mcuCode, Calendar journeyDate) {
		// The query carries mcuCode and the day in year-month-day form. It is kept in a field that
		// the loader thread reads.
		mJourneyURL = "loadVehicleJourney&mcuCode=" + mcuCode + "&journeyDate="
				+ (new SimpleDateFormat("yyyy-MM-dd")).format(journeyDate
						.getTime());

		new Thread() {
			public void run() {
				mVehiclesJourneyJson = mJsonLoader.Load(mJourneyURL);
				if (mVehiclesJourneyJson != null)
					mHandler.post(mJourneyLoaded);
			}
		}.start();
	}

	final Runnable mJourneyLoaded = new Runnable() {
		public void run() {
			try {
				if (mJourneyVisible)
					RemoveGroupPushpin("Journey");
				// Journey and live vehicle markers are never shown together. Drawing a journey
				// removes the vehicles and clears their flag, then the camera fits the journey.
				if (mVehicleVisible)
					RemoveGroupPushpin("Vehicle");
				mVehicleVisible = false;
				createPushpins(mVehiclesJourneyJson.getJSONArray("Data"),
						"Journey");
				mJourneyVisible = true;
				ZoomToFitGroupPushpin("Journey");
			} catch (JSONException e) {

			}
		}
	};

	private void createPushpins(JSONArray pushpinsJson, String type) {
		for (int i = 0; i < pushpinsJson.length(); i++) {
			try {
				// Each entry needs Title, SubTitle, Icon, Latitude and Longitude. An entry lacking
				// one is skipped, and the rest are still drawn.
				JSONObject job = pushpinsJson.getJSONObject(i);
				AddPushpin(type, job.getString("Title"),
						job.getString("SubTitle"), job.getString("Icon"),
						job.getDouble("Latitude"), job.getDouble("Longitude"),
						0, false);
			} catch (JSONException e) {
			}
		}
	}

	protected void createVehiclePushpins() throws JSONException {
		// Before the first live list arrives there is nothing to show; its arrival shows it.
		if (mVehiclesJson == null)
			return;
		if (mVehicleVisible)
			RemoveGroupPushpin("Vehicle");
		if (mJourneyVisible)
			RemoveGroupPushpin("Journey");
		vehicles = new ArrayList<JSONObject>();

		for (int i = 0; i < mVehiclesJson.length(); i++) {
			JSONObject vehicle = mVehiclesJson.getJSONObject(i);
			// Entries with a GroupName get no marker and are not listed in vehicles.
			if (!vehicle.has("GroupName")) {
				AddPushpin("Vehicle", vehicle.getString("Title"),
						vehicle.getString("SubTitle"),
						vehicle.getString("Icon"), vehicle.getDouble("Latitude"),
						vehicle.getDouble("Longitude"), i, true);
				// AddPushpin skips a vehicle whose icon is unknown; only a vehicle that got its
				// marker is listed, so a marker's index is its vehicle's.
				if (markers.get("Vehicle") != null && markers.get("Vehicle").size() > vehicles.size())
					vehicles.add(vehicle);
			}
		}

		mVehicleVisible = true;

		// Only the first draw moves the camera, so later live refreshes keep the user's view.
		if (mFirstTimeVehicleLoad) {
			ZoomToFitGroupPushpin("Vehicle");
			mFirstTimeVehicleLoad = false;
		}
	}

	@Override
	protected void onResume() {
		// Restores mMap before super.onResume, in case it was not obtained earlier.
		setUpMapIfNeeded();

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mVehicleReceiver);
		super.onDestroy();
	}

	public void AddPushpin(String theGroup, String theMainTitle,
			String theOtherTitle, String IconName, double lat, double lon,
			int theUniqueID, boolean AddNamePrefix) {
		// Load icon
		int iconResourceId = getResources().getIdentifier(cleanIcon(IconName),
				"drawable", getPackageName());
		if (iconResourceId == 0)
			return;

		getResources().getDrawable(iconResourceId);

		// Add marker
		MarkerOptions marker = new MarkerOptions();
		marker.position(new LatLng(lat, lon)).title(theMainTitle)
				.snippet(theOtherTitle)
				.icon(BitmapDescriptorFactory.fromResource(iconResourceId));

		// The group's list is created on first use, and each new marker is appended, so list order
		// is insertion order.
		if (markers.get(theGroup) == null)
			markers.put(theGroup, new ArrayList<Marker>());
		markers.get(theGroup).add(mMap.addMarker(marker));
	}

	/**
	 * Removes each marker from the map, then empties the group's list. An unknown group does
	 * nothing.
	 */
	public void RemoveGroupPushpin(String theGroup) {
		ArrayList<Marker> list = markers.get(theGroup);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).remove();
			}
			markers.get(theGroup).clear();
		}
	}

	private String cleanIcon(String file) {
		// The name is lowercased before ".gif" is stripped, so an upper-case extension goes too;
		// "Van-2.GIF" becomes "van-2.gif", then "van-2", then "van_2".
		return file.toLowerCase().replace(".gif", "").replace("-", "_")
				.replace(" ", "_");
	}

	public void ZoomToFitGroupPushpin(String theGroup) {
		// The start values lie outside valid coordinates, so the first marker sets all four.
		// Markers at (48.1, 2.3) and (48.9, 2.5) give south-west (48.1, 2.3) and north-east (48.9,
		// 2.5).
		double minLat = 81;
		double maxLat = -81;
		double minLon = 181;
		double maxLon = -181;

		double lat;
		double lon;

		// Find best Zoom
		ArrayList<Marker> mapOverlays = markers.get(theGroup);
		// A missing or empty group leaves the camera unchanged.
		if (mapOverlays != null && !mapOverlays.isEmpty()) {

			for (int i = 0; i < mapOverlays.size(); i++) {
				Marker pushpin = mapOverlays.get(i);

				lat = pushpin.getPosition().latitude;
				lon = pushpin.getPosition().longitude;

				minLat = Math.min(lat, minLat);
				minLon = Math.min(lon, minLon);
				maxLat = Math.max(lat, maxLat);
				maxLon = Math.max(lon, maxLon);
			}
			LatLngBounds bound = new LatLngBounds(new LatLng(minLat, minLon),
					new LatLng(maxLat, maxLon));
			
			// The bounds are fitted into a 400 by 400 pixel area with no padding, animated over
			// 2000 ms.
			mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bound, 400,
					400, 0), 2000, null);
		}
	}
}

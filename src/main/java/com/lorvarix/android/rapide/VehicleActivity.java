/*
 * Shows the selected vehicle's current position as a header row, with its journey stops for a
 * chosen date in a list below. onResume reads the selected vehicle from the parent MainTabHost.
 * When the Id differs from the one shown, it resets the date to now, redraws the header and starts
 * a background mission load. That load posts its result to the UI thread, where missionLoaded
 * fills the list through VehicleJourneyAdapter. A receiver registered in onCreate redraws the
 * header when a live broadcast contains the selected Id, and the options menu, built only once a
 * vehicle is chosen, changes the date, opens the map tab, sends an alert or calls the driver.
 */
package com.lorvarix.android.rapide;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.vehicle);
		
		// Live position updates for all vehicles are broadcast; refresh the selected one
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				vehicleLiveLoaded(intent);
			}
		};
		IntentFilter vehicleFilter = new IntentFilter("com.lorvarix.android.rapide.intent.vehicle");
		// From API 33 on, the not-exported flag keeps broadcasts from other apps out of this
		// receiver; older versions only accept the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			this.registerReceiver(receiver, vehicleFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			this.registerReceiver(receiver, vehicleFilter);
	}

	@Override
	protected void onDestroy() {
		// Balances the single registration in onCreate, so the receiver no longer calls back into
		// a destroyed activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu is rebuilt on each prepare, so it follows the current selection; without clear,
		// items would pile up each time the menu opens.
		menu.clear();
		if (mSelectedVehicleDetail != null)
		{
			menu.add(0, CHANGEJOURNEYDATE_ID, 0, R.string.veh_date_change).setIcon(R.drawable.mission_calendar);
			menu.add(0, SHOWVEHICLEMAP_ID, 0, R.string.veh_map).setIcon(R.drawable.mission_map);
			menu.add(0, SHOWJOURNEYMAP_ID, 0, R.string.veh_journey).setIcon(R.drawable.mission_history);
			menu.add(0, SENDALERT_ID, 0, R.string.veh_alert).setIcon(R.drawable.mission_alert);
			try{
				// A missing "Phone" key throws and is swallowed, which leaves out only the call
				// item while the other four stay.
				if (!mSelectedVehicleDetail.getString("Phone").equals("")) menu.add(0, RINGDRIVER_ID, 0, R.string.veh_ring).setIcon(R.drawable.mission_phone);
			}	
			catch (JSONException e) { }	
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
			switch (item.getItemId()) {
				case CHANGEJOURNEYDATE_ID:
					// The first call builds the dialog in onCreateDialog; later calls reuse it.
					showDialog(DATE_DIALOG_ID);
					return true;
				case SHOWVEHICLEMAP_ID:
					((MainTabHost) getParent()).getTabHost().setCurrentTab(1);
					// The tab switch happens even with no vehicle selected; only the map centring
					// needs the detail.
					if (mSelectedVehicleDetail != null)
						LocatorMapActivity.self.showVehicleOnMap(mSelectedVehicleDetail.getDouble("Latitude"), mSelectedVehicleDetail.getDouble("Longitude"));
					return true;
				case SHOWJOURNEYMAP_ID:
					((MainTabHost) getParent()).getTabHost().setCurrentTab(1);
					if (mSelectedVehicleDetail != null)
						LocatorMapActivity.self.showJourneyOnMap(mSelectedVehicleDetail.getInt("Id"), mSelectedDate);
					return true;
				case SENDALERT_ID:
					Intent alertIntent = new Intent(this, AlertActivity.class);
			        alertIntent.putExtra("mcuCode", mSelectedVehicleId);
			        startActivity(alertIntent);
					return true;
				case RINGDRIVER_ID:
					Intent intent = new Intent(Intent.ACTION_CALL);
			        // This item exists only when mSelectedVehicleDetail is set with a non-empty
			        // Phone, so the detail is not null here.
			        intent.setData(Uri.parse("tel:" + mSelectedVehicleDetail.getString("Phone")));
			        startActivity(intent);
					break;
			}
		}
		catch(JSONException e) {}
		// Reached after a call is placed, for unknown ids and when a JSON read fails.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to tab 0 instead of finishing this activity; returning true consumes the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((MainTabHost) getParent()).getTabHost().setCurrentTab(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try{
			JSONObject newSelectedVehicleDetail = ((MainTabHost) getParent()).selectedVehicleDetail;
			if (newSelectedVehicleDetail != null) {
				// Reloads only on a new Id, so coming back to this tab for the same vehicle keeps
				// the chosen date and list.
				if ((mSelectedVehicleDetail == null) || (mSelectedVehicleDetail.getInt("Id") != newSelectedVehicleDetail.getInt("Id")))
				{
					mSelectedVehicleDetail = newSelectedVehicleDetail;
					mSelectedVehicleId = mSelectedVehicleDetail.getInt("Id");
					mSelectedDate = Calendar.getInstance();
					// The date dialog is built again, on the reset date, when next shown.
					removeDialog(DATE_DIALOG_ID);
					
					displayVehicleCurrentPosition();
					loadMission();
				}
			}
		}
		catch (JSONException e) {}
	}
	
	private void displayVehicleCurrentPosition() throws JSONException {
		boolean firstLoad = false;
		// The header row is inflated once; later calls, including live updates, rewrite the same
		// view.
		if (mHeaderView == null) {
			firstLoad = true;
			((TextView) findViewById(R.id.txtVehSelect)).setText(R.string.veh_current);
			mHeaderView = this.getLayoutInflater().inflate(R.layout.locator_row, null);
		}
		// For example "Truck.GIF" becomes "truck", which is then looked up as a drawable resource
		// name.
		String icon = mSelectedVehicleDetail.getString("Icon").toLowerCase().replace(".gif", "");
		int iconId = this.getResources().getIdentifier(icon, "drawable", this.getPackageName());
		((ImageView) mHeaderView.findViewById(R.id.icon)).setImageResource(iconId);
		((TextView) mHeaderView.findViewById(R.id.txtReg)).setText(mSelectedVehicleDetail.getString("Title"));
		((TextView) mHeaderView.findViewById(R.id.txtDriver)).setText(mSelectedVehicleDetail.getString("SubTitle"));
		((TextView) mHeaderView.findViewById(R.id.txtDate)).setText(mSelectedVehicleDetail.getString("Date"));
		((TextView) mHeaderView.findViewById(R.id.txtSpeed)).setText(mSelectedVehicleDetail.getString("Speed"));
		((TextView) mHeaderView.findViewById(R.id.txtAddress)).setText(mSelectedVehicleDetail.getString("Address"));
		
		if (firstLoad == true) 	{
			// Added only on first load, so the header appears once however often it is refreshed.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			((LinearLayout) findViewById(R.id.layoutCurrentPosition)).addView(mHeaderView, lp);
		}
	}
	
	private void loadMission() {
		Thread t =  new Thread() {
			public void run() {
				String url = "loadVehicleMission";
				// For vehicle 42 the URL becomes "loadVehicleMission&mcuCode=42&missionDate="
				// followed by the yyyy-MM-dd date.
				url += "&mcuCode=" + mSelectedVehicleId;
				url += "&missionDate=" + new SimpleDateFormat("yyyy-MM-dd").format(mSelectedDate.getTime());
				// This runs on a worker thread, so the UI work is posted through the handler. When
				// the result is null, nothing is posted and the list keeps its previous stops.
				// Each load hands its own result to jsonMission on the UI thread, just before its
				// run of missionLoaded, so overlapping loads do not share the field.
				final JSONObject result = ((MainTabHost) getParent()).jsonLoader.Load(url);
				if (result != null) ((MainTabHost) getParent()).mHandler.post(new Runnable() {
					public void run() {
						jsonMission = result;
						missionLoaded.run();
					}
				});
			}
		};
		t.start();
	}
	
	// Posted to the UI thread once the mission for the selected date has been loaded
	final Runnable missionLoaded = new Runnable() {
		public void run(){
			try {
				// jsonMission is replaced by its own "Data" object, which is why each post sets it
				// to a fresh result first; a second run on the same value would look for "Data"
				// inside "Data".
				jsonMission = jsonMission.getJSONObject("Data");
				mStopsJson = jsonMission.getJSONArray("Stops");
				
				ListView listJourney = (ListView) findViewById(R.id.listJourney);
				
				String dateLabel = getString(R.string.veh_date) + " " + new SimpleDateFormat("d MMMM").format(mSelectedDate.getTime());
		
				((TextView) findViewById(R.id.txtJourneyDate)).setText(dateLabel);
				((TextView) findViewById(R.id.txtJourneyDate)).setVisibility(View.VISIBLE);
				
				View viewHeader;
				View viewFooter;
				// The header and footer are added only while no adapter is set yet, so they come
				// before setAdapter and do not stack on later loads.
				if (mJourneyAdapter == null) {
					viewHeader = getLayoutInflater().inflate(R.layout.vehicle_header, null);	
					listJourney.addHeaderView(viewHeader);
				}
				((TextView) listJourney.findViewById(R.id.txtVehJourneyHeader)).setText(jsonMission.getString("StartAddress"));
				if (mJourneyAdapter == null) {
					viewFooter = getLayoutInflater().inflate(R.layout.vehicle_footer, null);	
					listJourney.addFooterView(viewFooter);
				}
				
				String footer = getString(R.string.veh_total_dist) + " " + jsonMission.getString("TotalDistance") + "\n" + getString(R.string.veh_max_speed) + " " + jsonMission.getString("MaxSpeed");
				((TextView) listJourney.findViewById(R.id.txtVehJourneyFooter)).setText(mStopsJson.length() > 0 ? footer : "");
				
				if (mJourneyAdapter == null) {
					// The adapter reads mStopsJson directly, so later loads only need
					// notifyDataSetChanged after the field is replaced.
					mJourneyAdapter = new VehicleJourneyAdapter(((MainTabHost) getParent()).getCurrentActivity());
					listJourney.setAdapter(mJourneyAdapter);
				}
				else
					mJourneyAdapter.notifyDataSetChanged();
			} 
			catch (JSONException e) {}
		}
	};
	
	private class VehicleJourneyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;

		public VehicleJourneyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// mStopsJson is set in missionLoaded before the adapter is created, so it is never
			// null here.
			return mStopsJson.length();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject stopJson;
			try {
				stopJson = mStopsJson.getJSONObject(position);
				// A new row is inflated on each call; convertView is not reused.
				View view = mInflater.inflate(R.layout.vehicle_row, null);
				((TextView) view.findViewById(R.id.txtVehStartTime)).setText(stopJson.getString("Start"));
				((TextView) view.findViewById(R.id.txtVehDistance)).setText(stopJson.getString("Distance"));
				((TextView) view.findViewById(R.id.txtVehStopTime)).setText(stopJson.getString("Stop"));
				((TextView) view.findViewById(R.id.txtVehAddress)).setText(stopJson.getString("Address"));
				return view;
			} 
			catch (JSONException e) {

			}
			return null;
		}
	}
	
	/**
	 * The dialog id is separate from the menu item ids, which are used only in the options menu.
	 */
	private final int DATE_DIALOG_ID = 0;
	private final int CHANGEJOURNEYDATE_ID = 1;
	private final int SHOWVEHICLEMAP_ID = 2;
	private final int SHOWJOURNEYMAP_ID = 3;
	private final int SENDALERT_ID = 4;
	private final int RINGDRIVER_ID = 5;
	private JSONObject jsonMission;
	private JSONArray mStopsJson;
	private JSONObject mSelectedVehicleDetail;
	private Calendar mSelectedDate;
	private int mSelectedVehicleId;
	private View mHeaderView;
	private VehicleJourneyAdapter mJourneyAdapter;
	// Registered in onCreate, unregistered in onDestroy
	private BroadcastReceiver receiver;
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Mutates the shared Calendar in place, so the reload and a later showing of the same
			// dialog both see the new day; the time of day is kept.
			mSelectedDate.set(year, monthOfYear, dayOfMonth);
			loadMission();
        }
    };
	
	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                // This is a managed dialog, built on the first showDialog call and reused
                // afterwards, until onResume removes it for a new vehicle.
                return new DatePickerDialog(this, mDateSetListener, mSelectedDate.get(Calendar.YEAR), mSelectedDate.get(Calendar.MONTH), mSelectedDate.get(Calendar.DAY_OF_MONTH));
        }
        return null;
    }
	
	private void vehicleLiveLoaded(Intent intent) {
		// Live updates are ignored until a vehicle has been selected and its header built.
		if (mSelectedVehicleDetail != null) {
			Bundle extras = intent.getExtras();	
			try {
				// The "vehicles" extra holds JSON array text; entries without an Id are skipped,
				// and the first entry that matches replaces the detail and ends the loop.
				JSONArray vehiclesJsonArray = new JSONArray(extras.getString("vehicles"));
				for (int i = 0; i < vehiclesJsonArray.length(); i++) {
					JSONObject vehicleJson = vehiclesJsonArray.getJSONObject(i);
					if (vehicleJson.has("Id")) {
						if (vehicleJson.getInt("Id") == mSelectedVehicleId) {
							mSelectedVehicleDetail = vehicleJson;
							displayVehicleCurrentPosition();
							break;
						}
					}
				}
			} catch (JSONException e) {}
		}
	}
}

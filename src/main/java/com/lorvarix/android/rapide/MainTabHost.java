/*
 * Hosts the app's tab screens and runs the live vehicle feed they share. On create it sends the
 * user to LoginActivity when no login or password is saved. Otherwise it builds the tabs,
 * registers a receiver for loader events and starts a background thread that polls
 * "loadLiveVehicle" through JSonHTTP. Each result is handed to the main thread, which flattens the
 * groups into one filtered JSON array and broadcasts it to the tab screens. onStop unregisters the
 * receiver and interrupts the poller, and onStart restarts both after a stop.
 */
package com.lorvarix.android.rapide;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TabHost;

import com.lorvarix.common.Helper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainTabHost extends TabActivity
{
	/**
	 * Created with the activity on the main thread, so the runnables the polling thread posts here
	 * run on the UI thread.
	 */
	final Handler mHandler = new Handler();
	
	/**
	 * Set by onStop and cleared by onStart, so onStart restarts the receiver and the poller only
	 * after a stop.
	 */
	private Boolean mActivityComesBackFromBackground = false;
	/**
	 * Lower-cased search text; empty means no filtering.
	 */
	private String mVehicleFilter = "";
	private ProgressDialog mDialog = null;	
	/**
	 * Latest feed result, written by the polling thread and read by mVehicleLoaded on the UI
	 * thread; null before the first load.
	 */
	private JSONObject mJsonVehicles;
	private Thread mThreadVehicleLoader = null;
	
	public JSonHTTP jsonLoader;	
	/**
	 * Points at the most recently created host, set at the start of onCreate.
	 */
	public static MainTabHost self;
	/**
	 * Vehicle chosen through OpenVehicleDetail, stored before the switch to the vehicle tab.
	 */
	public JSONObject selectedVehicleDetail;
	
	/**
	 * Keys into the private preferences file read by getSavedParameters and written by
	 * saveParameters.
	 */
	public static final String PARAM_LOGIN = "paramLogin";
	public static final String PARAM_PWD = "paramPwd";
	public static final String PARAM_MAPMODE = "paramMapMode";
	public static final String PARAM_MAPTRAFFIC = "paramMapTraffic";
	public static final String PARAM_TODAYALL = "paramTodayAll";
	public static final String PARAM_REFRESHRATE = "paramRefreshRate";
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        self = this;
        
        // An empty login or password, which is also the default when none is stored, sends the
        // user to log in and closes this host.
        if (getSavedParameters(PARAM_LOGIN, "").compareTo("") == 0 || getSavedParameters(PARAM_PWD, "").compareTo("") == 0)
        {    	
        	startActivity(new Intent(this, LoginActivity.class));
        	this.finish();
        }
        else
        {
            setContentView(R.layout.main);
    
            Resources res = getResources();
    		
	        TabHost tabHost = getTabHost();
	        
	        // Tabs are indexed in the order addTab is called: locator 0, map 1, vehicle 2,
	        // settings 3.
	        Intent intent = new Intent().setClass(this, LocatorActivity.class);
	        TabHost.TabSpec spec = tabHost.newTabSpec("locator").setIndicator(res.getString(R.string.tab_locator), res.getDrawable(R.drawable.ic_tab_locator)).setContent(intent);
	        tabHost.addTab(spec);
	        
	        intent = new Intent().setClass(this, LocatorMapActivity.class);
	        spec = tabHost.newTabSpec("map").setIndicator(res.getString(R.string.tab_map), res.getDrawable(R.drawable.ic_tab_map)).setContent(intent);
	        tabHost.addTab(spec);
	        
	        intent = new Intent().setClass(this, VehicleActivity.class);
	        spec = tabHost.newTabSpec("vehicle").setIndicator(res.getString(R.string.tab_vehicle), res.getDrawable(R.drawable.ic_tab_vehicle)).setContent(intent);
	        tabHost.addTab(spec);
	        
	        intent = new Intent().setClass(this, ARActivity.class);
	        spec = tabHost.newTabSpec("ar").setIndicator(res.getString(R.string.tab_ar), res.getDrawable(R.drawable.ic_tab_settings)).setContent(intent);   
	        
	        intent = new Intent().setClass(this, SettingsActivity.class);
	        spec = tabHost.newTabSpec("settings").setIndicator(res.getString(R.string.tab_settings), res.getDrawable(R.drawable.ic_tab_settings)).setContent(intent);
	        tabHost.addTab(spec);
	        
	        registerBroadcastReceivers();
	        
	        // Show the map tab once before returning to the first tab
	        tabHost.setCurrentTab(1);
	        tabHost.setCurrentTab(0);
	        
	        startLoadingVehicles();
		}
    }
	
	/**
	 * On the first call this creates the loader and shows a wait dialog. The first result or any
	 * loader event dismisses the dialog. It then starts the polling thread.
	 */
	private void startLoadingVehicles()
	{
        if (jsonLoader == null)
        {
        	jsonLoader = new JSonHTTP(this);
        	mDialog = ProgressDialog.show(this, getString(R.string.gen_wait1), getString(R.string.gen_wait2));
        	mThreadVehicleLoader = new Thread(mLoadVehicles);
            mThreadVehicleLoader.start();
        }
        else
        	mThreadVehicleLoader.run();
	}
	
	BroadcastReceiver mHttpTransferReceiver;
	
	private void registerBroadcastReceivers()
	{		
	    // Any event dismisses the wait dialog. "Info" messages and "Error" messages other than the
	    // login error are shown in a box. An "Error" equal to the login error text returns to
	    // LoginActivity with showErrorLogin set. "Failure" asks whether to retry the failed call.
	    mHttpTransferReceiver = new BroadcastReceiver()
	    {
	        @Override
	        public void onReceive(Context context, Intent intent)
	        {
	            if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
	            
	            Bundle extra = intent.getExtras();
	            String eventType = extra.getString("eventType");
	            
	            if (eventType.compareTo("Info") == 0)
	            	Helper.MsgBox(context, getString(R.string.gen_error), extra.getString("eventMessage"));
	            
	            if (eventType.compareTo("Error") == 0)
	            {
	            	if (extra.getString("eventMessage").compareTo(getString(R.string.gen_errLogin)) == 0)
	            	{
	            		Intent i = new Intent(MainTabHost.this, LoginActivity.class);	               			              			
	               		i.putExtra("showErrorLogin", true);
	               			            
	               		startActivity(i);	            		
	               		MainTabHost.this.finish();
	            	}	            	
	            	else
	            		Helper.MsgBox(context, getString(R.string.gen_error), extra.getString("eventMessage"));
	            }
	            
	            if (eventType.compareTo("Failure") == 0)
	            {
	            	new AlertDialog.Builder(context)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.gen_error)
					.setMessage(R.string.gen_tryAgain)
					.setPositiveButton(R.string.gen_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							jsonLoader.retryFailedCall();
			            }
			        })
					.setNegativeButton(R.string.gen_no, null)
					.show();
	            }
	        }
	    };
	    // Only intents with this action reach the receiver; onStop unregisters it.
	    registerReceiver(mHttpTransferReceiver, new IntentFilter("com.lorvarix.android.rapide.intent.event"));	    
	}
	
	public void logout()
	{
		// An empty password makes the next onCreate route to LoginActivity.
		saveParameters(PARAM_PWD, "");
		
		startActivity(new Intent(this, LoginActivity.class));
    	this.finish();
	}
	
	public void OpenVehicleDetail(JSONObject jsonVehicleDetail)
	{
		selectedVehicleDetail = jsonVehicleDetail;
		// Index 2 is the vehicle tab, the third one added.
		getTabHost().setCurrentTab(2);
	}
	
	/**
	 * Rebuilds and rebroadcasts the list from the cached result without a new request, for example
	 * after the filter changes; does nothing before the first load.
	 */
	public void refreshVehicleList()
	{
		if (mJsonVehicles != null)
			mHandler.post(mVehicleLoaded);		
	}
	
	public void setVehicleFilter(String filter)
	{
		// Lower-cased because mVehicleLoaded compares it with lower-cased titles, so "VAN" and
		// "van" match the same vehicles.
		mVehicleFilter = filter.toLowerCase();
		refreshVehicleList();
	}
	
	public boolean isFilteringVehicles()
	{
		return (!mVehicleFilter.equals(""));
	}
		
	public String getSavedParameters(String paramName, String defValue)
	{
		// Both accessors must use this same file name.
		SharedPreferences pref = getSharedPreferences("LorvarixRapideParameters", MODE_PRIVATE);
		return pref.getString(paramName, defValue);
	}
	
	public void saveParameters(String paramName, String paramValue)
	{
		SharedPreferences pref = getSharedPreferences("LorvarixRapideParameters", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(paramName, paramValue);
		// commit writes synchronously, so a read right after it sees the new value.
		editor.commit();
	}	
	
	/**
	 * Polls until Load returns null. Each result is stored in mJsonVehicles and posted for
	 * display. The thread then sleeps for the saved refresh rate in milliseconds, 30000 by
	 * default.
	 */
	private Runnable mLoadVehicles = new Runnable()
	{
		public void run()
        {			
			while ((mJsonVehicles = jsonLoader.Load("loadLiveVehicle")) != null)
			{
				mHandler.post(mVehicleLoaded);
				
				try
				{
					int rate = Integer.parseInt(getSavedParameters(PARAM_REFRESHRATE, "30000"));
					Thread.sleep(rate);
					// The loop continues polling on this same thread. An interrupt from onStop
					// ends the wait through the caught InterruptedException, and the polling.
				}
				catch (InterruptedException e) { return; }
			}
        }
    };
    
    /**
     * Builds one flat array in which each group is a header object holding only GroupName,
     * followed by that group's vehicles that pass both the date mode and the search text. It then
     * broadcasts the array as a string extra.
     */
    final Runnable mVehicleLoaded = new Runnable()
    {
        public void run()
        {
        	try
        	{
        		// The first result closes the wait dialog; a failure to dismiss is ignored.
        		if (mDialog != null && mDialog.isShowing())
        			mDialog.dismiss();
        	}
        	catch(Exception ex2) { }
        	
        	try
        	{
        		// Example: on 5 March in an English locale this gives "5 Mar". In Today mode only
        		// vehicles whose Date starts with that text pass, so a Date of "15 Mar" does not.
        		String today = new SimpleDateFormat("d MMM").format(new Date());
        		Boolean showAll = "All".equals(getSavedParameters(PARAM_TODAYALL, "All")); 
        		
        		JSONArray groups = mJsonVehicles.getJSONArray("Data");
            	JSONArray unGroupedVehicles = new JSONArray();
            	
            	for (int i = 0; i < groups.length(); i++)
            	{
            		JSONObject group = groups.getJSONObject(i);
            			
            		// A header is added even when none of the group's vehicles pass the filters.
            		unGroupedVehicles.put(new JSONObject().put("GroupName", group.getString("GroupName")));
            	            		
            		JSONArray vehicles = group.getJSONArray("Pushpins");

            		for (int j = 0; j < vehicles.length(); j++)
            		{
            			JSONObject vehicle = vehicles.getJSONObject(j);
            			// Example: with filter "van", a vehicle titled "Blue Van" passes, since
            			// the title is lower-cased before the check.
            			if ((showAll || vehicle.getString("Date").startsWith(today)) &&
            				(mVehicleFilter.equals("") || 
            				 vehicle.getString("Title").toLowerCase().contains(mVehicleFilter) || 
            				 vehicle.getString("SubTitle").toLowerCase().contains(mVehicleFilter)) )
            				unGroupedVehicles.put(vehicle);
            		}       		
            	}
            	
    			Intent i = new Intent();			
    			i.setAction("com.lorvarix.android.rapide.intent.vehicle");
    			i.putExtra("vehicles", unGroupedVehicles.toString());
    			jsonLoader.GetContext().sendBroadcast(i);        	            	            	        	
        	}
        	catch (JSONException ex)
        	{
            	Helper.MsgBox(jsonLoader.GetContext(), "Error", ex.getMessage());
        	}
        	catch (Exception ex2)
        	{
        		// The polling thread may store null from its final Load between posting and this
        		// run. The resulting exception lands here and gets a fixed message.
        		if (mJsonVehicles == null)
        			Helper.MsgBox(jsonLoader.GetContext(), "Error", "Sorry no vehicle could be loaded");
        		else
        			Helper.MsgBox(jsonLoader.GetContext(), "Error", ex2.getMessage());
        	}
        }
    };
    
    @Override
	public void onStop()
    {
    	mActivityComesBackFromBackground = true;

    	try
        {
	    	// unregisterReceiver throws when the receiver isn't registered; that exception is
	    	// swallowed so the stop continues.
	    	unregisterReceiver(mHttpTransferReceiver);
    	}
    	catch(Exception ex)  { }
    	
    	// The interrupt ends the poller, and the reference is dropped so that onStart builds a
    	// fresh thread.
    	if (mThreadVehicleLoader != null)
    		mThreadVehicleLoader.interrupt();
    	mThreadVehicleLoader = null;
    	
    	super.onStop();
    }

    @Override
    public void onStart()
    {
    	// Restarts polling, and the receiver that onStop unregistered, only after an earlier stop.
    	// The first start relies on the loader and receiver begun in onCreate.
    	if (mActivityComesBackFromBackground)
    	{
    		mActivityComesBackFromBackground = false;
    		registerBroadcastReceivers();
    		    		
    		// A new Thread is needed because a Thread that has finished cannot be started again.
    		mThreadVehicleLoader = new Thread(mLoadVehicles);
            mThreadVehicleLoader.start();
    	}
    	
    	super.onStart();
    }
}

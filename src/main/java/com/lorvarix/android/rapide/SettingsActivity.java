package com.lorvarix.android.rapide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;

public class SettingsActivity extends Activity
{	
	private MainTabHost mMainTabHost;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.settings);
	    
	    // This activity runs as tab content inside MainTabHost, which owns the saved settings.
	    mMainTabHost = (MainTabHost)getParent();
	    
	    int radioBtnId;
	    if ("All".equals(mMainTabHost.getSavedParameters(MainTabHost.PARAM_TODAYALL, "All")))
	    	radioBtnId = R.id.radio_settings_all;
	    else
	    	radioBtnId = R.id.radio_settings_today;
   	    
	    ((RadioButton)findViewById(radioBtnId)).toggle();
	    
	    findViewById(R.id.radio_settings_all).setOnClickListener(radTodayAll_listener);
	    findViewById(R.id.radio_settings_today).setOnClickListener(radTodayAll_listener);
	    
	    Spinner s = (Spinner) findViewById(R.id.cmb_refresh_rate);
	    
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.set_refresh_rate, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    s.setAdapter(adapter); 
	    s.setOnItemSelectedListener(new MyOnItemSelectedListener());
	    
	    int rate = Integer.parseInt(mMainTabHost.getSavedParameters(MainTabHost.PARAM_REFRESHRATE, "30000"));
	    // 30000, 60000 and 120000 map to positions 0 to 2. Any other rate maps to position 3. The
	    // order must match R.array.set_refresh_rate.
	    s.setSelection((rate == 30000 ? 0 : (rate == 60000 ? 1 : (rate == 120000 ? 2 : 3))));
	    
	    findViewById(R.id.btn_settings_logout).setOnClickListener(btnLogOut_listener);
	}

	private View.OnClickListener btnLogOut_listener = new View.OnClickListener()
	{
	    public void onClick(View v)
	    {
	    	mMainTabHost.logout();
	    } 
	};
	
	private View.OnClickListener radTodayAll_listener = new View.OnClickListener() {
		public void onClick(View v) 
		{
		    RadioButton rb = (RadioButton) v;
		    // Only the button whose text equals set_all means "All". Any other button means
		    // "Today".
		    String todayAll = (rb.getText().toString().equals(mMainTabHost.getText(R.string.set_all).toString()) ? "All" : "Today");
		    
		    mMainTabHost.saveParameters(MainTabHost.PARAM_TODAYALL, todayAll);
		    // Applies the new mode to the cached vehicles right away.
		    mMainTabHost.refreshVehicleList();
		}
	};
	
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener 
	{
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
	    {
	      // Position 3 stores 300000 (5 minutes). The loader reads this value before its next
	      // wait.
	      mMainTabHost.saveParameters(MainTabHost.PARAM_REFRESHRATE, (pos == 0 ? "30000" : (pos == 1 ? "60000" : (pos == 2 ? "120000" : "300000")) ));	    	
	    }

	    public void onNothingSelected(AdapterView parent)
	    {	      
	      // Do nothing.
	    }
	}
}

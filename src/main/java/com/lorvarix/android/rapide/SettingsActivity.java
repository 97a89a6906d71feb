/*
 * Settings screen that edits values in the shared preferences file: the Today/All radio pair, the
 * refresh-rate spinner and a logout button. onCreate shows the stored values in the widgets. Each
 * listener writes its choice back with commit as soon as it changes.
 */
package com.lorvarix.android.rapide;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.lorvarix.android.rapide.ui.login.LoginActivity;

public class SettingsActivity extends Activity
{	
	private SharedPreferences mPrefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.settings);
	    
	    // The settings live in the preferences file that the other screens read.
	    mPrefs = getSharedPreferences("LorvarixRapideParameters", MODE_PRIVATE);
	    
	    int radioBtnId;
	    // A missing value counts as "All", the same default MainTabHost uses.
	    if ("All".equals(mPrefs.getString("paramTodayAll", "All")))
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
	    
	    long rate = mPrefs.getLong("paramRefreshRate2", 30000L);
	    // Maps the stored milliseconds to a spinner position: 30000, 60000 and 120000 give 0, 1
	    // and 2, and any other value, such as 300000, gives 3.
	    s.setSelection((rate == 30000 ? 0 : (rate == 60000 ? 1 : (rate == 120000 ? 2 : 3))));
	    
	    findViewById(R.id.btn_settings_logout).setOnClickListener(btnLogOut_listener);
	}

	private View.OnClickListener btnLogOut_listener = new View.OnClickListener()
	{
	    public void onClick(View v)
	    {
	    	// An empty "paramPwd", the key MainTabHost reads as PARAM_PWD, makes MainTabHost send
	    	// the user to login on its next create.
	    	mPrefs.edit().putString("paramPwd", "").commit();
	    	startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
	    } 
	};
	
	private View.OnClickListener radTodayAll_listener = new View.OnClickListener() {
		public void onClick(View v) 
		{
		    RadioButton rb = (RadioButton) v;
		    // Chooses by comparing the button's label with the set_all string, so any other button
		    // stores "Today".
		    String todayAll = (rb.getText().toString().equals(getText(R.string.set_all).toString()) ? "All" : "Today");
		    
		    // The list applies the new mode to the cached vehicles when it is shown again.
		    mPrefs.edit().putString("paramTodayAll", todayAll).commit();
		}
	};
	
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener 
	{
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
	    {
	      // Positions 0 to 3 store 30000, 60000, 120000 and 300000 milliseconds, the inverse of
	      // the mapping in onCreate.
	      mPrefs.edit().putLong("paramRefreshRate2", (pos == 0 ? 30000L : (pos == 1 ? 60000L : (pos == 2 ? 120000L : 300000L)) )).commit();	    	
	    }

	    public void onNothingSelected(AdapterView parent)
	    {	      
	      // Do nothing.
	    }
	}
}

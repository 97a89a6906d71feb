/*
 * Takes a user name and password and shows an error box if either is blank. Otherwise it saves
 * both through MainTabHost.self, starts MainTabHost and finishes. The fields are prefilled from
 * saved values, and an extra "showErrorLogin" set to true shows a login error on creation.
 */
package com.lorvarix.android.rapide;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvarix.common.Helper;

public class LoginActivity extends Activity {
	
	private View.OnClickListener btnForgotPwd_listener    = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens a fixed password recovery web page with ACTION_VIEW, leaving the choice of app
            // to the system.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://www.fleetportal.example/Login/login_getPass.aspx"));
            startActivity(i);
        }
	};
	
	private View.OnClickListener btnLogin_listener    = new View.OnClickListener() {
		public void onClick(View v) {
			String usrName = ((EditText) findViewById(R.id.txt_loginUsrName)).getText().toString();
			String usrPwd = ((EditText) findViewById(R.id.txt_loginUsrPwd)).getText().toString();
			
			if(usrName.length() == 0 || usrPwd.length() == 0)
			{
				Helper.MsgBox(LoginActivity.this, getString(R.string.gen_error), getString(R.string.log_blank));
			}
			else
			{
				// MainTabHost.self must already be set, since both saves and the prefill in
				// onCreate dereference it.
				MainTabHost.self.saveParameters("paramLogin", usrName);
				MainTabHost.self.saveParameters("paramPwd", usrPwd);
				startActivity(new Intent(LoginActivity.this, MainTabHost.class));
				// Finishing removes this screen from the back stack once the main screen starts.
				finish();
			}
		}
	};
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        
        findViewById(R.id.btn_login).setOnClickListener(btnLogin_listener);
        findViewById(R.id.btn_loginForgot).setOnClickListener(btnForgotPwd_listener);
        
        ((TextView) findViewById(R.id.txt_loginUsrName)).setText(MainTabHost.self.getSavedParameters("paramLogin", ""));
        ((TextView) findViewById(R.id.txt_loginUsrPwd)).setText(MainTabHost.self.getSavedParameters("paramPwd", ""));
        
        // Displays an error message if needed 
        Bundle extra = LoginActivity.this.getIntent().getExtras();
        if (extra != null) {
            // The key is checked first; getBoolean alone would give false for a missing key.
            if (extra.containsKey("showErrorLogin") && extra.getBoolean("showErrorLogin"))
                Helper.MsgBox(LoginActivity.this, getString(R.string.gen_error), getString(R.string.gen_errLogin));
        }
    }
}

/*
 * Checks LoginActivity against FleetServerRule. Typed or stored credentials go out as a
 * loadLiveVehicle request. A working pair is saved and leads to MainActivity. A refusal or a blank
 * field shows an error dialog, and the forgot-password button opens a web page.
 */
package com.lorvarix.android.rapide.ui;

import static com.lorvarix.android.rapide.FleetServerRule.group;
import static com.lorvarix.android.rapide.FleetServerRule.prefs;
import static com.lorvarix.android.rapide.FleetServerRule.pushpin;
import static com.lorvarix.android.rapide.FleetServerRule.vehicles;
import static com.lorvarix.android.rapide.FleetServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.lorvarix.android.rapide.FleetServerRule;
import com.lorvarix.android.rapide.R;
import com.lorvarix.android.rapide.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final FleetServerRule server = new FleetServerRule();

    private static String dialogMessage() {
        // Reads the latest dialog's message, which must come from an AlertDialog.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void typedCredentialsThatWorkAreStoredAndOpenMainScreen() {
        // A valid vehicle list is the reply that lets this login succeed.
        server.replies.put("loadLiveVehicle", vehicles(group("Vans", pushpin("7", "AB12 CDE", "1 Jan 10:00", "", 51.5, -0.1, "ic_car"))));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txt_loginUsrName)).setText("anna");
        ((EditText) activity.findViewById(R.id.txt_loginUsrPwd)).setText("secret");
        activity.findViewById(R.id.btn_login).performClick();

        // The login call answers from another thread, so the test waits for the activity to finish
        // before checking what was sent and stored.
        waitUntil(activity::isFinishing);
        // The login travels as a query parameter of the first live-vehicle request.
        assertEquals("anna", server.requests("loadLiveVehicle").get(0).queryParameter("login"));
        assertEquals("anna", prefs().getString("paramLogin", ""));
        assertEquals("secret", prefs().getString("paramPwd", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void blankFieldShowsErrorAndSendsNothing() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txt_loginUsrName)).setText("anna");
        activity.findViewById(R.id.btn_login).performClick();

        assertEquals(activity.getString(R.string.log_blank), dialogMessage());
        // This checks the unfiltered request list, so no request of any mode may have been made.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void storedCredentialsAreTriedAtOnceAndRefusalShowsLoginError() {
        // Stored credentials make the activity try them on its own as it starts, without any
        // click.
        prefs().edit().putString("paramLogin", "anna").putString("paramPwd", "wrong").commit();
        server.replies.put("loadLiveVehicle", FleetServerRule.ERROR);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
        // The Error reply brings up the login error dialog, the stored password is the one sent,
        // and the screen stays open.
        assertEquals(activity.getString(R.string.gen_errLogin), dialogMessage());
        assertEquals("wrong", server.requests("loadLiveVehicle").get(0).queryParameter("password"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forgotPasswordOpensPortalInBrowser() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_loginForgot).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The page opens through a VIEW intent with the link as its data, so a browser handles it.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.fleet-portal.example/Login/login_getPass.aspx", intent.getDataString());
    }
}

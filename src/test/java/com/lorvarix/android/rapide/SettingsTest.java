/*
 * Opens SettingsActivity the way a user does, from MainActivity's bottom navigation, with a
 * signed-in user already stored. It checks that each setting shows the stored value and writes the
 * newly chosen one to shared preferences, and that logging out clears the password.
 */
package com.lorvarix.android.rapide;

import static com.lorvarix.android.rapide.FleetServerRule.prefs;
import static com.lorvarix.android.rapide.FleetServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorvarix.android.rapide.ui.MainActivity;
import com.lorvarix.android.rapide.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final FleetServerRule server = new FleetServerRule();
    private SettingsActivity settings;

    @Before
    public void openFromMainScreen() {
        prefs().edit().putString("paramLogin", "anna").putString("paramPwd", "secret")
                .putString("paramTodayAll", "Today").putLong("paramRefreshRate2", 120000L).commit();
        // An empty vehicle list gives MainActivity's server calls a valid answer.
        server.replies.put("loadLiveVehicle", FleetServerRule.vehicles(""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        // The settings tab starts a separate activity instead of swapping a fragment. Robolectric
        // only records that intent, so the test builds the activity from it by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void todayOrAllShowsStoredChoiceAndStoresTheNewOne() {
        assertTrue(((RadioButton) settings.findViewById(R.id.radio_settings_today)).isChecked());
        settings.findViewById(R.id.radio_settings_all).performClick();
        // Radio clicks are stored at once, so no waiting is needed here.
        assertEquals("All", prefs().getString("paramTodayAll", ""));
        settings.findViewById(R.id.radio_settings_today).performClick();
        assertEquals("Today", prefs().getString("paramTodayAll", ""));
    }

    @Test
    public void refreshRateShowsStoredRateAndStoresChosenOneInMilliseconds() {
        Spinner rate = settings.findViewById(R.id.cmb_refresh_rate);
        assertEquals(2, rate.getSelectedItemPosition());
        rate.setSelection(3);
        // A spinner selection reaches its listener through a posted message, so the looper is run
        // until the stored value changes. Position 3 stores 300000 ms (five minutes), and position
        // 0 stores 30000 ms (thirty seconds).
        waitUntil(() -> prefs().getLong("paramRefreshRate2", 0) == 300000L);
        rate.setSelection(0);
        waitUntil(() -> prefs().getLong("paramRefreshRate2", 0) == 30000L);
    }

    @Test
    public void logOutClearsPasswordKeepsLoginAndOpensLoginScreen() {
        settings.findViewById(R.id.btn_settings_logout).performClick();
        // The default "x" tells a removed key apart from an empty one, so the password must be
        // stored as an empty string.
        assertEquals("", prefs().getString("paramPwd", "x"));
        assertEquals("anna", prefs().getString("paramLogin", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}

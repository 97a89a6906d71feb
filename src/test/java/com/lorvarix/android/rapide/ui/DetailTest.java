/*
 * Drives DetailFragment inside MainActivity against FleetServerRule. The vehicle's JSON is stored
 * in preferences before the activity starts, then the detail tab is selected. The fragment loads
 * the day's mission with mode loadVehicleMission while MainActivity polls loadLiveVehicle. The
 * tests cover the stop list, changing the day, the moving-alert dialog and its conversion to
 * minutes, calling the driver, the jump to the map, and the return to login on error.
 */
package com.lorvarix.android.rapide.ui;

import static com.lorvarix.android.rapide.FleetServerRule.group;
import static com.lorvarix.android.rapide.FleetServerRule.prefs;
import static com.lorvarix.android.rapide.FleetServerRule.pushpin;
import static com.lorvarix.android.rapide.FleetServerRule.vehicles;
import static com.lorvarix.android.rapide.FleetServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorvarix.android.rapide.FleetServerRule;
import com.lorvarix.android.rapide.R;
import com.lorvarix.android.rapide.ui.detail.DetailFragment;
import com.lorvarix.android.rapide.ui.login.LoginActivity;
import com.lorvarix.android.rapide.ui.map.MapFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    @Rule
    public final FleetServerRule server = new FleetServerRule();
    /**
     * The van used throughout: id 7 and phone 0123, the phone that the dial test expects to see.
     */
    private static final String VAN = pushpin("7", "AB12 CDE", "1 Jan 10:00", "0123", 51.5, -0.1, "ic_car");
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Builds a mission reply with fixed distance and top speed. The start address and stops are
     * joined in unescaped.
     */
    private static String mission(String start, String stops) {
        return "{\"Type\":\"loadVehicleMission\",\"Data\":{\"StartAddress\":\"" + start + "\",\"Stops\":[" + stops
                + "],\"TotalDistance\":\"40 km\",\"MaxSpeed\":\"90 km/h\"}}";
    }

    private static String stop(String start, String address) {
        return "{\"Start\":\"" + start + "\",\"Stop\":\"later\",\"Distance\":\"5 km\",\"Address\":\"" + address + "\"}";
    }

    @Before
    public void signedIn() {
        prefs().edit().putString("paramLogin", "anna").putString("paramPwd", "secret").commit();
        // The polled list carries the same van at another address, so a test can tell the stored
        // vehicle's data from the polled data.
        server.replies.put("loadLiveVehicle", vehicles(group("Vans", VAN.replace("1 High Street", "2 Station Road"))));
        // Two stops, so the stop list should end up with two rows.
        server.replies.put("loadVehicleMission", mission("Depot", stop("08:00", "Farm") + "," + stop("11:00", "Port")));
    }

    private DetailFragment openDetail(String vehicleJson) {
        // Written before the activity is built, so the fragment finds this vehicle as soon as it
        // starts.
        prefs().edit().putString("Vehicle", vehicleJson).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_detail);
        // Runs the looper until the fragment shown under MainActivity is the detail one.
        waitUntil(() -> MainScreenTest.current(activity) instanceof DetailFragment);
        return (DetailFragment) MainScreenTest.current(activity);
    }

    private static String text(DetailFragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    private DetailFragment openVan() {
        // Inserts an empty GroupName field ahead of Id, a key the pushpin builder never writes.
        DetailFragment fragment = openDetail(VAN.replace("\"Id\"", "\"GroupName\":\"\",\"Id\""));
        // The header shows the mission's start address, so "Depot" means the mission reply has
        // been applied.
        waitUntil(() -> text(fragment, R.id.t_header).equals("Depot"));
        return fragment;
    }

    @Test
    public void showsCurrentPositionAndTodaysStopsThenFollowsThePolledListAgainAfterAPause() {
        DetailFragment fragment = openVan();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(new Date());
        // The mission request carries today's date as yyyy-MM-dd in missionDate and the vehicle id
        // as mcuCode.
        assertEquals(today, server.requests("loadVehicleMission").get(0).queryParameter("missionDate"));
        assertEquals("7", server.requests("loadVehicleMission").get(0).queryParameter("mcuCode"));
        assertEquals(activity.getString(R.string.veh_current), text(fragment, R.id.txtVehSelect));
        assertTrue(text(fragment, R.id.t_summary).contains("40 km") && text(fragment, R.id.t_summary).contains("90 km/h"));
        RecyclerView stops = fragment.requireView().findViewById(R.id.detailList);
        assertEquals(2, stops.getAdapter().getItemCount());

        // The address only changes after a loadLiveVehicle reply arrives. The current-position
        // layout must then hold exactly one child.
        waitUntil(() -> ((TextView) fragment.requireView().findViewById(R.id.txtAddress)).getText().toString().equals("2 Station Road"));
        assertEquals(1, ((android.view.ViewGroup) fragment.requireView().findViewById(R.id.layoutCurrentPosition)).getChildCount());

        // Polls are counted first, so the resume can be shown to add exactly one more.
        int polls = server.requests("loadLiveVehicle").size();
        controller.pause().resume();
        waitUntil(() -> server.requests("loadLiveVehicle").size() == polls + 1);
    }

    @Test
    public void withoutStoredVehicleNothingIsFetchedAndMenuIsEmpty() {
        // With no vehicle JSON stored, two seconds of looper time pass without any mission
        // request, and the options menu stays empty.
        DetailFragment fragment = openDetail("");
        FleetServerRule.idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(server.requests("loadVehicleMission").isEmpty());
        assertEquals(0, MainScreenTest.optionsMenu(fragment).size());
    }

    @Test
    public void missionErrorReturnsToLogin() {
        // The mission reply is the error JSON. A toast, the activity finishing and the login
        // screen opening are all expected.
        server.replies.put("loadVehicleMission", FleetServerRule.ERROR);
        openDetail(VAN);
        waitUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.gen_errorLoading), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeDayLoadsThatDaysMission() {
        openVan();
        // The reply is swapped before the day is picked, so the second load gets a mission with no
        // stops.
        server.replies.put("loadVehicleMission", mission("Garage", ""));
        shadowOf(activity).clickMenuItem(R.id.menu_change_day);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 is January, and the request date carries it
        // as 01.
        picker.updateDate(2024, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The first request was the opening load, and the second carries the picked day.
        waitUntil(() -> server.requests("loadVehicleMission").size() == 2);
        assertEquals("2024-01-15", server.requests("loadVehicleMission").get(1).queryParameter("missionDate"));
    }

    @Test
    public void alertInHoursSendsMinutesAndShowsTheReplyAlsoAfterTheScreenIsRecreated() {
        openVan();
        server.replies.put("saveMovingAlert", "{\"Type\":\"saveMovingAlert\",\"Message\":\"Alert set\"}");
        shadowOf(activity).clickMenuItem(R.id.menu_alert);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The activity is recreated while the alert dialog is up. The wait then needs a dialog
        // that is showing again before it is filled in.
        controller.recreate();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_alertTime)).setText("3");
        ((RadioButton) dialog.findViewById(R.id.radio_alertHours)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.txt_alertMobile)).setText("0777");
        dialog.findViewById(R.id.btn_alertSave).performClick();

        // The reply's message comes back in an AlertDialog, so the wait ends once the latest
        // dialog is one.
        waitUntil(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("180", server.requests("saveMovingAlert").get(0).queryParameter("time"));
        assertEquals("0777", server.requests("saveMovingAlert").get(0).queryParameter("phone"));
        assertEquals("Alert set", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void alertInDaysWithoutMobileOrEmailOrTimeStaysOpenAndSendsNothing() {
        openVan();
        shadowOf(activity).clickMenuItem(R.id.menu_alert);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_alertTime)).setText("2");
        ((RadioButton) dialog.findViewById(R.id.radio_alertDays)).setChecked(true);
        // Two days but neither a mobile number nor an email: the dialog stays open, and after a
        // second of looper time no request of this mode has been recorded.
        dialog.findViewById(R.id.btn_alertSave).performClick();
        FleetServerRule.idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(dialog.isShowing());
        assertTrue(server.requests("saveMovingAlert").isEmpty());

        ((EditText) dialog.findViewById(R.id.txt_alertEmail)).setText("boss@example.com");
        ((EditText) dialog.findViewById(R.id.txt_alertTime)).setText("");
        // An email is given but the time is blank, so the save is still refused.
        dialog.findViewById(R.id.btn_alertSave).performClick();
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.txt_alertTime)).setText("2");
        // The reply is set before the valid save, so it gets an answer instead of a 500.
        server.replies.put("saveMovingAlert", "{\"Type\":\"saveMovingAlert\",\"Message\":\"ok\"}");
        dialog.findViewById(R.id.btn_alertSave).performClick();
        waitUntil(() -> server.requests("saveMovingAlert").size() == 1);
        // Two days go out as 2880 minutes (2 × 24 × 60), and the successful save closes the
        // dialog.
        assertEquals("2880", server.requests("saveMovingAlert").get(0).queryParameter("time"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void callDriverOnlyWithPhoneAndOpensDialer() {
        DetailFragment fragment = openVan();
        assertTrue(MainScreenTest.optionsMenu(fragment).findItem(R.id.menu_call_driver).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_call_driver);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0123", dial.getDataString());

        // This copy keeps only the "7" and zeroes both numbers, and after setVehicle the test
        // expects the call item to be hidden.
        fragment.setVehicle(fragment.requireVehicle().copy("", "", "", "", "", "7", "", "", 0, 0, "", ""));
        assertFalse(MainScreenTest.optionsMenu(fragment).findItem(R.id.menu_call_driver).isVisible());
    }

    @Test
    public void mapLinksStoreTheVehicleAndJourneyDayAndOpenTheMap() {
        openVan();
        // The journey item stores the vehicle id and today's date in preferences. It then switches
        // to MapFragment, whose map view must exist.
        shadowOf(activity).clickMenuItem(R.id.menu_map_journey);
        assertEquals("7", prefs().getString("VehicleId", ""));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(new Date()), prefs().getString("JourneyDate", ""));
        waitUntil(() -> MainScreenTest.current(activity) instanceof MapFragment);
        assertNotNull(activity.findViewById(R.id.map));
    }
}

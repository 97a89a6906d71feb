/*
 * Robolectric tests drive MainActivity's list screen through its bottom navigation, polling,
 * filtering and error handling. Each test starts from stored credentials and a canned
 * loadLiveVehicle reply put in the FleetServerRule before the activity is built. Results are read
 * from laid-out list rows, stored preferences, the requests the server recorded, toasts and
 * started activities. Lists fill after asynchronous polls, so those checks wait with waitUntil
 * instead of asserting at once. MapTest reuses the static current and optionsMenu helpers.
 */
package com.lorvarix.android.rapide.ui;

import static com.lorvarix.android.rapide.FleetServerRule.group;
import static com.lorvarix.android.rapide.FleetServerRule.prefs;
import static com.lorvarix.android.rapide.FleetServerRule.pushpin;
import static com.lorvarix.android.rapide.FleetServerRule.vehicles;
import static com.lorvarix.android.rapide.FleetServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.lorvarix.android.rapide.FleetServerRule;
import com.lorvarix.android.rapide.R;
import com.lorvarix.android.rapide.model.Pushpin;
import com.lorvarix.android.rapide.ui.list.ListFragment;
import com.lorvarix.android.rapide.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public final FleetServerRule server = new FleetServerRule();
    /**
     * Built in the reply's short form, for example "5 Mar 09:30" on the fifth of March, so this
     * vehicle counts as reported today while the 2001 one never does.
     */
    private final String today = new SimpleDateFormat("d MMM", Locale.UK).format(new Date()) + " 09:30";

    @Before
    public void signedIn() {
        // Written with commit so the login is stored before the activity is built.
        prefs().edit().putString("paramLogin", "anna").putString("paramPwd", "secret").commit();
        // One group, Vans, holds a vehicle dated today with a car icon and a vehicle dated 2001
        // whose icon has no matching drawable, so the list shows a header and two rows.
        server.replies.put("loadLiveVehicle", vehicles(group("Vans",
                pushpin("7", "AB12 CDE", today, "0123", 51.5, -0.1, "IC-CAR.gif") + ","
                        + pushpin("8", "XY34 ZZZ", "3 Jan 2001 10:00", "", 51.6, -0.2, "Unknown Icon.gif"))));
    }

    /**
     * The nav host's primary navigation fragment is the destination on screen; it changes only
     * after navigation has run, which is why callers wait on it.
     */
    static Fragment current(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The options menu that the fragment builds, as the action bar would ask for it. */
    static Menu optionsMenu(Fragment fragment) {
        // A PopupMenu supplies a Menu and MenuInflater without an action bar, so the fragment's
        // own menu code fills it and titles and visibility can be read back.
        PopupMenu popup = new PopupMenu(fragment.requireContext(), fragment.requireView());
        fragment.onCreateOptionsMenu(popup.getMenu(), popup.getMenuInflater());
        return popup.getMenu();
    }

    private static RecyclerView list(MainActivity activity) {
        RecyclerView list = current(activity).requireView().findViewById(R.id.vehiclesList);
        // Without a measured and laid-out size, findViewHolderForAdapterPosition gives null; the
        // list is looked up afresh on each call because polls replace its data.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static String reg(RecyclerView list, int position) {
        // Header rows use the same txtReg view for the group name, so position 0 reads Vans after
        // a poll.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtReg)).getText().toString();
    }

    @Test
    public void bottomNavigationSwitchesTabsAndBackReturnsToListThenLeaves() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(current(activity) instanceof ListFragment);

        nav.setSelectedItemId(R.id.navigation_detail);
        // The tab switch completes on the main looper, so the test waits for the detail fragment
        // before pressing back.
        waitUntil(() -> current(activity) instanceof com.lorvarix.android.rapide.ui.detail.DetailFragment);
        activity.onBackPressed();
        waitUntil(() -> current(activity) instanceof ListFragment);
        assertEquals(R.id.navigation_list, nav.getSelectedItemId());
        // A second back from the list tab finishes the activity instead of navigating.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listShowsCacheAtOnceThenPolledGroupsWithIconsAndCachesTheResult() {
        Pushpin cached = new Pushpin("", "", "", "", "", "1", "CACHED 1", "", 0, 0, "", "");
        // The cached list, saved as Gson JSON under ListOfVehicles, must show before any reply
        // arrives.
        prefs().edit().putString("ListOfVehicles", new Gson().toJson(Arrays.asList(cached))).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("CACHED 1", reg(list(activity), 0));

        // Three items after the poll: the Vans header and its two vehicles replace the single
        // cached row.
        waitUntil(() -> list(activity).getAdapter().getItemCount() == 3);
        RecyclerView list = list(activity);
        assertEquals("Vans", reg(list, 0));
        assertEquals("AB12 CDE", reg(list, 1));
        ImageView known = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon);
        ImageView unknown = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.icon);
        // IC-CAR.gif resolves to ic_car, while an icon name with no drawable falls back to
        // location_circle_blue.
        assertEquals(R.drawable.ic_car, shadowOf(known.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.location_circle_blue, shadowOf(unknown.getDrawable()).getCreatedFromResId());
        // The polled vehicles are written back under ListOfVehicles.
        assertTrue(prefs().getString("ListOfVehicles", "").contains("XY34 ZZZ"));
    }

    @Test
    public void todayFilterKeepsTodaysVehiclesAndHeaders() {
        // With Today set, the 2001 vehicle is dropped, leaving the header and AB12 CDE, two items,
        // and the cache holds only that filtered list.
        prefs().edit().putString("paramTodayAll", "Today").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitUntil(() -> list(activity).getAdapter().getItemCount() == 2);
        assertEquals("AB12 CDE", reg(list(activity), 1));
        assertFalse(prefs().getString("ListOfVehicles", "").contains("XY34 ZZZ"));
    }

    @Test
    public void pollRepeatsAtStoredRateSwipeLoadsAtOnceAndPollStopsAndStartsWithTheScreen() {
        // 60000 ms gives one poll a minute: the first at start, none after 30 s, the second after
        // 61 s in total.
        prefs().edit().putLong("paramRefreshRate2", 60000L).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> server.requests("loadLiveVehicle").size() == 1);
        FleetServerRule.idleFor(Duration.ofSeconds(30));
        assertEquals(1, server.requests("loadLiveVehicle").size());
        FleetServerRule.idleFor(Duration.ofSeconds(31));
        waitUntil(() -> server.requests("loadLiveVehicle").size() == 2);
        ((ListFragment) current(controller.get())).onRefresh();
        waitUntil(() -> server.requests("loadLiveVehicle").size() == 3);

        controller.pause().stop();
        // Three stopped minutes would allow three polls at this rate; the count staying at 3 shows
        // polling stops with the screen, and resuming polls at once.
        FleetServerRule.idleFor(Duration.ofMinutes(3));
        assertEquals(3, server.requests("loadLiveVehicle").size());
        controller.start().resume();
        waitUntil(() -> server.requests("loadLiveVehicle").size() == 4);
    }

    @Test
    public void serverErrorToastsAndReturnsToLogin() {
        server.replies.put("loadLiveVehicle", FleetServerRule.ERROR);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // An error reply ends the screen: after it finishes, the error toast and LoginActivity as
        // the next started activity are checked.
        waitUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.gen_errorLoading), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingVehicleStoresItAndOpensDetailWhileHeaderDoesNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> list(activity).getAdapter().getItemCount() == 3);

        // Tapping the Vans header stores nothing under Vehicle; tapping row 1 stores that vehicle
        // as JSON and selects the detail tab.
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(prefs().getString("Vehicle", "").isEmpty());
        list(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("7", new Gson().fromJson(prefs().getString("Vehicle", ""), Pushpin.class).getId());
        assertEquals(R.id.navigation_detail, ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getSelectedItemId());
    }
}

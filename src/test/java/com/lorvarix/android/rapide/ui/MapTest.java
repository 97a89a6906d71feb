/*
 * Robolectric tests open MainActivity's map tab and check how MapFragment fills its GoogleMap from
 * canned server replies. They cover vehicle markers, camera fitting and centring, the info window,
 * the map type toggle, hiding vehicles, contacts and jobs layers, error toasts and a journey line.
 * openMap builds the activity and selects the map tab. readyMap then waits until the fragment
 * exists, has its map container and holds its map, and stores controller, activity and fragment in
 * fields the tests reuse. MapProbe and ModelProbe read back markers, polylines, icons and line
 * points.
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

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapProbe;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.ModelProbe;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.lorvarix.android.rapide.FleetServerRule;
import com.lorvarix.android.rapide.R;
import com.lorvarix.android.rapide.model.Pushpin;
import com.lorvarix.android.rapide.ui.map.MapFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    @Rule
    public final FleetServerRule server = new FleetServerRule();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MapFragment fragment;

    @Before
    public void signedIn() {
        prefs().edit().putString("paramLogin", "anna").putString("paramPwd", "secret").commit();
        // NO FIX sits at 0,0 and the tests expect only two markers, so it stays off the map; XY34
        // ZZZ has an icon name with no drawable.
        server.replies.put("loadLiveVehicle", vehicles(group("Vans",
                pushpin("7", "AB12 CDE", "1 Jan", "", 51.5, -0.1, "ic_car") + ","
                        + pushpin("8", "XY34 ZZZ", "1 Jan", "", 51.6, -0.3, "nothing") + ","
                        + pushpin("9", "NO FIX", "1 Jan", "", 0, 0, "ic_car"))));
    }

    private GoogleMap openMap() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_map);
        return readyMap();
    }

    private GoogleMap readyMap() {
        waitUntil(() -> MainScreenTest.current(activity) instanceof MapFragment);
        fragment = (MapFragment) MainScreenTest.current(activity);
        // The fragment swap and view creation run on the main looper, so each step is waited for
        // in turn.
        waitUntil(() -> fragment.isAdded() && fragment.getView() != null && fragment.getView().findViewById(R.id.map) != null);
        // getMMap can throw before the map has been handed over; that counts as not ready rather
        // than failing the test.
        waitUntil(() -> {
            try {
                return fragment.getMMap() != null;
            } catch (RuntimeException notReady) {
                return false;
            }
        });
        return fragment.getMMap();
    }

    /**
     * Returns the first marker with exactly that title, or null when none has it, which the tests
     * use to assert removal.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : MapProbe.markers(map)) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    /**
     * A reply with a Type and a Data array; an empty entries string gives an empty array.
     */
    private static String contacts(String type, String entries) {
        return "{\"Type\":\"" + type + "\",\"Data\":[" + entries + "]}";
    }

    /**
     * Every entry shares Id c, SubTitle s and the ic_jobs icon, so only the title and position
     * tell entries apart.
     */
    private static String entry(String title, double lat, double lng) {
        return "{\"Id\":\"c\",\"Title\":\"" + title + "\",\"SubTitle\":\"s\",\"Latitude\":" + lat + ",\"Longitude\":" + lng + ",\"Icon\":\"ic_jobs\"}";
    }

    @Test
    public void liveVehiclesBecomeMarkersPolledAgainAfterAStopCameraFitsOnceAndInfoWindowTapOpensDetail() {
        GoogleMap map = openMap();
        // Two markers, not three: the vehicle at 0,0 gets none.
        waitUntil(() -> MapProbe.markers(map).size() == 2);
        assertEquals(R.drawable.ic_car, ModelProbe.iconResource(marker(map, "AB12 CDE")));
        assertEquals(R.drawable.location_circle_blue, ModelProbe.iconResource(marker(map, "XY34 ZZZ")));
        // The camera after the first fit is kept so later polls can be checked not to move it.
        CameraPosition fitted = map.getCameraPosition();
        LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
        assertTrue(visible.contains(new LatLng(51.5, -0.1)) && visible.contains(new LatLng(51.6, -0.3)));

        // The next poll returns one vehicle at 40,2; its marker replaces the old ones instead of
        // adding to them, and the camera stays where the first fit put it.
        server.replies.put("loadLiveVehicle", vehicles(group("Vans", pushpin("7", "AB12 CDE", "1 Jan", "", 40.0, 2.0, "ic_car"))));
        waitUntil(() -> MapProbe.markers(map).size() == 1);
        assertEquals(fitted, map.getCameraPosition());
        int polls = server.requests("loadLiveVehicle").size();
        // Stopping and restarting the screen triggers a poll at once rather than waiting for the
        // next interval.
        controller.pause().stop().start().resume();
        waitUntil(() -> server.requests("loadLiveVehicle").size() == polls + 1);

        Marker van = marker(map, "AB12 CDE");
        // Showing the info window puts the fragment's adapter view inside the map's frame, so
        // mapTitle and mapSubtitle are found from the fragment's view.
        van.showInfoWindow();
        View window = fragment.requireView().findViewById(R.id.mapTitle);
        assertEquals("AB12 CDE", ((TextView) window).getText().toString());
        assertEquals("Driver 7", ((TextView) fragment.requireView().findViewById(R.id.mapSubtitle)).getText().toString());
        ((View) window.getParent()).performClick();
        assertEquals("7", new Gson().fromJson(prefs().getString("Vehicle", ""), Pushpin.class).getId());
        assertEquals(R.id.navigation_detail, ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getSelectedItemId());
    }

    @Test
    public void mapTypeToggleIsSavedAndMenuOffersTheOther() {
        GoogleMap map = openMap();
        // The item names the type not in use: satellite while on the road map, and road after the
        // toggle, which sets map type 2 and saves Satellite under paramMapMode.
        assertEquals(activity.getString(R.string.map_satellite), MainScreenTest.optionsMenu(fragment).findItem(R.id.menu_map_type).getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.menu_map_type);
        assertEquals(2, map.getMapType());
        assertEquals("Satellite", prefs().getString("paramMapMode", ""));
        assertEquals(activity.getString(R.string.map_road), MainScreenTest.optionsMenu(fragment).findItem(R.id.menu_map_type).getTitle().toString());
    }

    @Test
    public void hideAndShowVehiclesHiddenThroughRefreshesWhileATapBeforeTheMapIsReadyDoesNothing() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_map);
        // Runs one task at a time only until the map fragment has a view, so the posted hand-over
        // of the map has not yet run and the next tap comes before the map is ready.
        while (!(MainScreenTest.current(activity) instanceof MapFragment) || MainScreenTest.current(activity).getView() == null) {
            ShadowLooper.shadowMainLooper().runOneTask();
        }
        // This early tap must change nothing: vehicles still appear once the map is ready.
        shadowOf(activity).clickMenuItem(R.id.menu_map_vehicles);
        GoogleMap map = readyMap();
        waitUntil(() -> MapProbe.markers(map).size() == 2);
        // Now the tap hides vehicles, and the menu then offers to show them again.
        shadowOf(activity).clickMenuItem(R.id.menu_map_vehicles);
        waitUntil(() -> MapProbe.markers(map).isEmpty());
        assertEquals(activity.getString(R.string.map_vehicle), MainScreenTest.optionsMenu(fragment).findItem(R.id.menu_map_vehicles).getTitle().toString());

        server.replies.put("loadLiveVehicle", vehicles(group("Vans", pushpin("5", "NEW 1", "1 Jan", "", 40.0, 2.0, "ic_car"))));
        FleetServerRule.idleFor(Duration.ofSeconds(30));
        waitUntil(() -> prefs().getString("ListOfVehicles", "").contains("NEW 1"));
        // A further second of real time lets any marker update from that poll run, so the empty
        // map shows that hidden vehicles stay hidden through refreshes.
        long settled = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertTrue(MapProbe.markers(map).isEmpty());
        shadowOf(activity).clickMenuItem(R.id.menu_map_vehicles);
        waitUntil(() -> marker(map, "NEW 1") != null);
    }

    @Test
    public void contactsOfVisibleRegionLoadAndHideWhileEmptyJobsToastNoEntries() {
        GoogleMap map = openMap();
        waitUntil(() -> MapProbe.markers(map).size() == 2);
        server.replies.put("loadContacts", contacts("contactPushpin", entry("Client A", 51.55, -0.2) + "," + entry("Client B", 51.52, -0.15)));
        LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
        // Contacts are asked for the region shown, so the request's bounds are checked against the
        // visible bounds read before the tap.
        shadowOf(activity).clickMenuItem(R.id.menu_map_contacts);
        waitUntil(() -> marker(map, "Client B") != null);
        HttpUrl request = server.requests("loadContacts").get(0);
        assertEquals(visible.southwest.latitude, Double.parseDouble(request.queryParameter("minLat")), 1e-9);
        assertEquals(visible.northeast.latitude, Double.parseDouble(request.queryParameter("maxLat")), 1e-9);
        assertEquals(visible.southwest.longitude, Double.parseDouble(request.queryParameter("minLon")), 1e-9);
        assertEquals(visible.northeast.longitude, Double.parseDouble(request.queryParameter("maxLon")), 1e-9);
        // Once contacts show, the menu offers to hide them, and hiding removes their markers at
        // once.
        assertTrue(MainScreenTest.optionsMenu(fragment).findItem(R.id.menu_map_hide_contacts).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_map_hide_contacts);
        assertEquals(null, marker(map, "Client A"));

        // An empty jobs list gives the no_entries toast and leaves the menu offering to show jobs.
        server.replies.put("loadJobsJSon", contacts("jobPushpin", ""));
        shadowOf(activity).clickMenuItem(R.id.menu_map_jobs);
        waitUntil(() -> activity.getString(R.string.no_entries).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.map_job), MainScreenTest.optionsMenu(fragment).findItem(R.id.menu_map_jobs).getTitle().toString());
    }

    @Test
    public void jobsShowAndHide() {
        GoogleMap map = openMap();
        server.replies.put("loadJobsJSon", contacts("jobPushpin", entry("Job 1", 52.0, 0.1)));
        shadowOf(activity).clickMenuItem(R.id.menu_map_jobs);
        waitUntil(() -> marker(map, "Job 1") != null);
        assertEquals(R.drawable.ic_jobs, ModelProbe.iconResource(marker(map, "Job 1")));
        shadowOf(activity).clickMenuItem(R.id.menu_map_jobs);
        assertEquals(null, marker(map, "Job 1"));
    }

    @Test
    public void serverErrorMessageIsToasted() {
        openMap();
        // A reply of Type Error has its Message shown as the toast.
        server.replies.put("loadJobsJSon", "{\"Type\":\"Error\",\"Message\":\"Jobs are not enabled\"}");
        shadowOf(activity).clickMenuItem(R.id.menu_map_jobs);
        waitUntil(() -> "Jobs are not enabled".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void storedVehicleIdCentresTheMapOnThatVehicleOnce() {
        // VehicleId 8 centres on XY34 ZZZ at zoom 15, and the key is then set to empty; the
        // default x tells an empty value from a missing key.
        prefs().edit().putString("VehicleId", "8").commit();
        GoogleMap map = openMap();
        waitUntil(() -> MapProbe.markers(map).size() == 2);
        assertEquals(new LatLng(51.6, -0.3), map.getCameraPosition().target);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        assertEquals("", prefs().getString("VehicleId", "x"));
    }

    @Test
    public void journeyIsDrawnFittedAndItsKeysCleared() {
        // The stored VehicleId and JourneyDate go out as mcuCode and journeyDate. The three points
        // become three markers and one line in order, and the camera fits them. Both keys are
        // cleared, and live polling runs at most once.
        prefs().edit().putString("VehicleId", "7").putString("JourneyDate", "2024-01-15").commit();
        server.replies.put("loadVehicleJourney", contacts("loadVehicleJourney",
                entry("08:00", 51.0, -1.0) + "," + entry("09:00", 51.2, -0.8) + "," + entry("10:00", 51.4, -0.5)));
        GoogleMap map = openMap();
        waitUntil(() -> MapProbe.polylines(map).size() == 1);
        HttpUrl request = server.requests("loadVehicleJourney").get(0);
        assertEquals("7", request.queryParameter("mcuCode"));
        assertEquals("2024-01-15", request.queryParameter("journeyDate"));
        assertEquals(3, MapProbe.markers(map).size());
        List<LatLng> line = ModelProbe.points(MapProbe.polylines(map).get(0));
        assertEquals(new LatLng(51.0, -1.0), line.get(0));
        assertEquals(new LatLng(51.4, -0.5), line.get(2));
        LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
        assertTrue(visible.contains(new LatLng(51.0, -1.0)) && visible.contains(new LatLng(51.4, -0.5)));
        assertEquals("", prefs().getString("VehicleId", "x"));
        assertEquals("", prefs().getString("JourneyDate", "x"));
        assertTrue(server.requests("loadLiveVehicle").size() <= 1);
    }
}

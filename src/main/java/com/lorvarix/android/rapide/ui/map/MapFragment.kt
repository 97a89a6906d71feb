/*
 * Shows vehicles, contacts and jobs on a Google Map hosted in a child SupportMapFragment. Vehicles
 * go through a ClusterManager with a custom renderer and are also kept in vehicleItems, so the
 * menu can hide them and add them back. Contacts and jobs are plain map markers held in two
 * separate lists, so each kind can be removed on its own. onMapReady sets up the map and
 * clustering and draws any cached vehicle list. Once the map has loaded, it registers LiveData
 * observers and starts either a journey request or vehicle polling. The menu flags decide the item
 * titles, and each menu action ends with invalidateOptionsMenu so the titles follow the flags.
 */
package com.lorvarix.android.rapide.ui.map

import android.content.SharedPreferences
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.google.gson.Gson
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm
import com.lorvarix.android.rapide.R
import com.lorvarix.android.rapide.model.JourneyDetail
import com.lorvarix.android.rapide.model.MapItem
import com.lorvarix.android.rapide.model.Pushpin
import app.map.marker.InfoWindowAdapter
import app.map.marker.MapMarkerRenderer
import app.list.VehicleListViewModel
import app.map.viewmodel.MapViewModel
import app.map.viewmodel.PushpinListType
import app.map.viewmodel.ToastMessageConsumer
import app.map.viewmodel.ValidPushpinsConsumer
import app.map.viewmodel.VehicleSelectConsumer
import app.prefs.VehicleFilters
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Locale
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.JourneyDetailHandler

/**
 * Implements OnMapReadyCallback, so getMapAsync in onViewCreated hands the map to onMapReady. mMap
 * and clusterManager are lateinit and first set there, which is why the menu, onStart and the show
 * methods check isInitialized before using the map.
 */
class MapFragment : Fragment(), OnMapReadyCallback {

    /**
     * Injected by Koin. It holds the login, password, map mode, refresh rate, cached vehicle list,
     * VehicleId and JourneyDate that are read throughout this class.
     */
    val prefs: SharedPreferences by inject()

    private val viewModel: MapViewModel by viewModel()

    private val vehicleListViewModel: VehicleListViewModel by viewModel()

    /**
     * True until the first non-empty vehicle list has fitted the camera. Later vehicle refreshes
     * then leave the camera where the user put it.
     */
    private var boundsPending = true

    /**
     * While false, showVehicles still records items in vehicleItems but does not add them to the
     * cluster manager, so showing vehicles again can restore them without a new request.
     */
    private var vehiclesShown = true
    /**
     * These two flags only drive the menu titles. showMarkers sets the matching flag back to false
     * when a request returns no entries.
     */
    var contactsShown = false
    var jobsShown = false

    /**
     * These markers are added straight to the map, outside the cluster manager. Vehicle
     * re-clustering therefore never touches them, and they are removed only through these lists.
     */
    private val contactMarkers = ArrayList<Marker>()
    private val jobMarkers = ArrayList<Marker>()

    /**
     * Removes each marker from the map, then empties the list, so the next showMarkers starts from
     * nothing.
     */
    private fun clearContactMarkers() {
        contactMarkers.forEach { marker -> marker.remove() }
        contactMarkers.clear()
    }

    private fun clearJobMarkers() {
        jobMarkers.forEach { marker -> marker.remove() }
        jobMarkers.clear()
    }

    /**
     * The last vehicle items built by showVehicles, kept even while vehicles are hidden so the
     * vehicles toggle can add them back.
     */
    private val vehicleItems = ArrayList<MapItem>()

    lateinit var mMap: GoogleMap
    private lateinit var clusterManager: ClusterManager<MapItem>
    /**
     * The bounds that updateCamera fits when it has no target. showMarkers sets them for contacts
     * or jobs, and the first non-empty vehicle list sets them for vehicles.
     */
    var journeyBounds: LatLngBounds? = null

    /**
     * Each item shows the action it would perform, not the current state. For example, in
     * satellite mode the map-type item offers road, and while vehicles are shown that item offers
     * to hide them.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_map, menu)

        // A missing preference counts as Road, so the item then offers satellite.
        if (prefs.getString("paramMapMode", "Road") == "Satellite") {
            menu.findItem(R.id.menu_map_type).setIcon(R.drawable.ic_map_normal)
            menu.findItem(R.id.menu_map_type).setTitle(R.string.map_road)
        } else {
            menu.findItem(R.id.menu_map_type).setIcon(R.drawable.ic_satellite)
            menu.findItem(R.id.menu_map_type).setTitle(R.string.map_satellite)
        }

        if (vehiclesShown) {
            menu.findItem(R.id.menu_map_vehicles).setTitle(R.string.map_vehicle_hide)
            menu.findItem(R.id.menu_map_vehicles).setIcon(R.drawable.ic_no_car)
        } else {
            menu.findItem(R.id.menu_map_vehicles).setTitle(R.string.map_vehicle)
            menu.findItem(R.id.menu_map_vehicles).setIcon(R.drawable.ic_car)
        }

        // Once contacts are shown, the contacts item turns into a refresh, which reloads them for
        // the region now on screen. A separate item for hiding them becomes visible.
        if (contactsShown) {
            menu.findItem(R.id.menu_map_contacts).setTitle(R.string.map_contact_refresh)
            menu.findItem(R.id.menu_map_hide_contacts).isVisible = true
        } else {
            menu.findItem(R.id.menu_map_contacts).setTitle(R.string.map_contact)
            menu.findItem(R.id.menu_map_hide_contacts).isVisible = false
        }

        if (jobsShown) {
            menu.findItem(R.id.menu_map_jobs).setTitle(R.string.map_job_hide)
            menu.findItem(R.id.menu_map_jobs).setIcon(R.drawable.ic_no_jobs)
        } else {
            menu.findItem(R.id.menu_map_jobs).setTitle(R.string.map_job)
            menu.findItem(R.id.menu_map_jobs).setIcon(R.drawable.ic_jobs)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registers the fragment for the options menu, so onCreateOptionsMenu and
        // onOptionsItemSelected are called for it.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast throws if fragment_map has no SupportMapFragment with the id map. getMapAsync
        // calls onMapReady later, not during this call.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Like contacts and map type, it does nothing until the map is ready.
            R.id.menu_map_vehicles -> if (::clusterManager.isInitialized) {
                // Showing clears all items before adding vehicleItems, so items are never added
                // twice. Hiding removes just the vehicle items. Either way, cluster() redraws.
                vehiclesShown = !vehiclesShown

                if (vehiclesShown) {
                    clusterManager.clearItems()
                    clusterManager.addItems(vehicleItems)
                } else {
                    clusterManager.removeItems(vehicleItems)
                }

                clusterManager.cluster()
            }
            R.id.menu_map_contacts -> {
                if (::mMap.isInitialized) {
                    // The flag is set before any data arrives. If the request comes back empty,
                    // showMarkers resets it.
                    contactsShown = true
                    val name = prefs.getString("paramLogin", "")!!
                    val pwd = prefs.getString("paramPwd", "")!!
                    // south-west and north-east corners of the visible region
                    val latMin = mMap.projection.visibleRegion.latLngBounds.southwest.latitude
                    val lngMin = mMap.projection.visibleRegion.latLngBounds.southwest.longitude
                    val latMax = mMap.projection.visibleRegion.latLngBounds.northeast.latitude
                    val lngMax = mMap.projection.visibleRegion.latLngBounds.northeast.longitude

                    // Only the visible region is requested, so after panning, choosing the item
                    // again loads contacts for the new area.
                    viewModel.getContactsOrJobsData(name, pwd, latMin, latMax, lngMin, lngMax, "loadContacts")
                }
            }
            R.id.menu_map_hide_contacts -> {
                contactsShown = false
                clearContactMarkers()
            }
            R.id.menu_map_jobs -> {
                // Jobs toggle instead of refreshing and ignore the viewport, so zero bounds are
                // passed. This branch has no map check; showMarkers draws nothing while mMap is
                // unset.
                jobsShown = !jobsShown
                if (jobsShown) {
                    val name = prefs.getString("paramLogin", "")!!
                    val pwd = prefs.getString("paramPwd", "")!!

                    viewModel.getContactsOrJobsData(name, pwd, 0.0, 0.0, 0.0, 0.0, "loadJobsJSon")
                } else {
                    clearJobMarkers()
                }
            }
            R.id.menu_map_type -> {
                if (::mMap.isInitialized) {
                    // As with every map call here, a RemoteException is rethrown unchecked as
                    // RuntimeRemoteException.
                    val mapType = try {
                        mMap.mapType
                    } catch (e: RemoteException) {
                        throw RuntimeRemoteException(e)
                    }
                    // Normal becomes Satellite, and any other type becomes Road. The map type is
                    // then set from the stored value, so the preference and the map agree.
                    if (mapType == GoogleMap.MAP_TYPE_NORMAL) {
                        prefs.edit().putString("paramMapMode", "Satellite").apply()
                    } else {
                        prefs.edit().putString("paramMapMode", "Road").apply()
                    }

                    try {
                        mMap.mapType = (
                            if (prefs.getString("paramMapMode", "Road") == "Satellite")
                                GoogleMap.MAP_TYPE_SATELLITE
                            else
                                GoogleMap.MAP_TYPE_NORMAL
                        )
                    } catch (e: RemoteException) {
                        throw RuntimeRemoteException(e)
                    }
                }
            }
        }
        // Rebuilds the menu after every item, even unknown ones. It returns false, so the
        // selection is not reported as consumed.
        activity?.invalidateOptionsMenu()
        return false
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        val activity = activity
        if (activity != null) {
            // Clustering is only set up when the fragment is attached to an activity, which
            // supplies the context for the manager, renderer and adapter.
            clusterManager = ClusterManager(activity, mMap)

            // install the custom renderer on the cluster manager
            val renderer = MapMarkerRenderer(activity, mMap, clusterManager)
            clusterManager.setRenderer(renderer)

            clusterManager.markerCollection.setInfoWindowAdapter(InfoWindowAdapter(activity))

            val algorithm = NonHierarchicalDistanceBasedAlgorithm<MapItem>()
            // Items closer than 40 are merged into one cluster. The clusters are recomputed
            // whenever the camera goes idle, through the listener set below.
            algorithm.maxDistanceBetweenClusteredItems = 40
            clusterManager.setAlgorithm(algorithm)

            try {
                mMap.setOnCameraIdleListener(clusterManager)
            } catch (e: RemoteException) {
                throw RuntimeRemoteException(e)
            }

            // Cluster markers use the marker manager as their info-window adapter and send
            // info-window clicks back to the cluster manager. Single items use the
            // InfoWindowAdapter set above. Animation is off, so markers jump straight to their new
            // positions.
            val markerCollection = clusterManager.clusterMarkerCollection
            markerCollection.setInfoWindowAdapter(clusterManager.markerManager)
            markerCollection.setOnInfoWindowClickListener(clusterManager)
            clusterManager.setAnimation(false)

            // The cluster manager hands the listener on to the renderer that is installed.
            val clickListener = VehicleSelectConsumer<MapItem>(this)
            clusterManager.setOnClusterItemInfoWindowClickListener(clickListener)
        }

        try {
            mMap.uiSettings.setZoomControlsEnabled(true)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        try {
            mMap.uiSettings.setCompassEnabled(true)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        try {
            mMap.uiSettings.setRotateGesturesEnabled(true)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        try {
            mMap.uiSettings.setMapToolbarEnabled(false)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        try {
            mMap.uiSettings.setIndoorLevelPickerEnabled(false)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }

        // The map type comes from VehicleFilters and the preferences, not from the last menu
        // toggle in this session.
        val mapType = VehicleFilters.getMapMode(prefs)
        try {
            mMap.mapType = mapType
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }

        // The cached list is drawn only when no journey date is stored. Otherwise onMapLoaded
        // decides whether to request the journey.
        val journeyDate = prefs.getString("JourneyDate", "")!!
        if (TextUtils.isEmpty(journeyDate)) {
            // show the cached vehicle list right away
            val vehiclesJson = prefs.getString("ListOfVehicles", "")
            val type: Type = PushpinListType().type
            if (!TextUtils.isEmpty(vehiclesJson)) {
                // The cached JSON is parsed with the Type from PushpinListType and filtered by
                // VehicleFilters. A zero in either coordinate drops the pin, so (48.85, 0.0) is
                // dropped as well as (0.0, 0.0).
                val pushpins = VehicleFilters.filterVehicles(Gson().fromJson<List<Pushpin>>(vehiclesJson, type), prefs)
                    .filter { pushpin -> pushpin.latitude != 0.0 && pushpin.longitude != 0.0 }
                showVehicles(pushpins)
            }
        }

        // Observers and the first request wait until the map has loaded. contactDetails follows
        // the view's lifecycle, while jobDetails and journeyDetail are tied to the fragment
        // itself.
        val mapLoadedCallback = object : GoogleMap.OnMapLoadedCallback {
            override fun onMapLoaded() {
                vehicleListViewModel.pushpins.observe(viewLifecycleOwner, ValidPushpinsConsumer(this@MapFragment))
                viewModel.getMessage().observe(viewLifecycleOwner, ToastMessageConsumer(this@MapFragment))
                viewModel.contactDetails.observe(viewLifecycleOwner, JourneyDetailHandler(1, this@MapFragment))
                viewModel.jobDetails.observe(this@MapFragment, JourneyDetailHandler(2, this@MapFragment))
                viewModel.journeyDetail.observe(this@MapFragment, JourneyDetailHandler(0, this@MapFragment))

                val login = prefs.getString("paramLogin", "")!!
                val password = prefs.getString("paramPwd", "")!!
                val refreshRate = prefs.getLong("paramRefreshRate2", 30000L)
                val vehicleId = prefs.getString("VehicleId", "")!!
                val date = prefs.getString("JourneyDate", "")!!
                // A journey is requested only when both VehicleId and JourneyDate are non-empty.
                // Otherwise vehicle data is fetched with the stored refresh rate, or 30000 when it
                // is unset.
                if (!TextUtils.isEmpty(vehicleId) && !TextUtils.isEmpty(date)) {
                    viewModel.getJourneyData(login, password, vehicleId, date)
                } else {
                    vehicleListViewModel.getData(login, password, refreshRate)
                }
            }
        }
        try {
            mMap.setOnMapLoadedCallback(mapLoadedCallback)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
    }

    override fun onStop() {
        // Clears the polling flag. onStart reads this flag to decide whether to call getData
        // again.
        vehicleListViewModel.polling = false
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        // Live polling stopped in onStop starts again when the map comes back with its view kept;
        // a map still loading decides in onMapLoaded.
        if (::mMap.isInitialized && vehicleListViewModel.job != null && !vehicleListViewModel.polling) {
            // Uses the same login, password and refresh-rate defaults as onMapLoaded.
            vehicleListViewModel.getData(prefs.getString("paramLogin", "")!!, prefs.getString("paramPwd", "")!!, prefs.getLong("paramRefreshRate2", 30000L))
        }
    }

    /** Replaces the contact markers (contacts = true) or the job markers with the given pushpins. */
    fun showMarkers(pushpins: List<Pushpin>, contacts: Boolean) {
        // An empty result shows a toast and resets the flag, and the menu rebuild returns the item
        // to its first state. Markers of that kind that are already on the map are left in place.
        if (pushpins.isEmpty()) {
            Toast.makeText(context, R.string.no_entries, Toast.LENGTH_SHORT).show()
            if (contacts) {
                contactsShown = false
            } else {
                jobsShown = false
            }
            activity?.invalidateOptionsMenu()
        } else if (::mMap.isInitialized) {
            // The bounds include only this kind's pins. They replace journeyBounds, and the camera
            // then fits them.
            val journeyBoundsBuilder = LatLngBounds.Builder()
            if (contacts) {
                clearContactMarkers()
            } else {
                clearJobMarkers()
            }
            for (pushpin in pushpins) {
                val latLng = LatLng(pushpin.latitude, pushpin.longitude)
                journeyBoundsBuilder.include(latLng)

                val markerOptions = MarkerOptions()
                markerOptions.position(latLng)
                // The drawable name comes from the icon file name. For example, "Red Truck-2.gif"
                // becomes "red truck-2.gif", then "red truck-2", then "red_truck-2", then
                // "red_truck_2". Locale.UK keeps the lowercasing independent of the device locale.
                // An unknown name returns 0, so the blue circle is used.
                var identifier = resources.getIdentifier(
                    pushpin.icon.toLowerCase(Locale.UK).replace(".gif", "").replace(' ', '_').replace('-', '_'),
                    "drawable",
                    "com.lorvarix.android.rapide"
                )
                if (identifier == 0) {
                    identifier = R.drawable.location_circle_blue
                }
                markerOptions.icon(BitmapDescriptorFactory.fromResource(identifier))
                markerOptions.title(pushpin.title)
                markerOptions.snippet(pushpin.subTitle)
                // Centres the icon on the position instead of using the default bottom-centre
                // anchor.
                markerOptions.anchor(0.5f, 0.5f)
                val marker = mMap.addMarker(markerOptions)
                if (contacts) {
                    contactMarkers.add(marker)
                } else {
                    jobMarkers.add(marker)
                }
            }
            journeyBounds = journeyBoundsBuilder.build()
            updateCamera(null)
        }
    }

    /**
     * Copies each entry's title, subtitle, coordinates and icon in order; no id is passed. Empty
     * data gives an empty list.
     */
    fun toPushpins(detail: JourneyDetail): List<Pushpin> {
        val pushpins = ArrayList<Pushpin>()
        for (entry in detail.data) {
            pushpins.add(
                    Pushpin(
                            title = entry.title,
                            subTitle = entry.subTitle,
                            latitude = entry.latitude,
                            longitude = entry.longitude,
                            icon = entry.icon
                    )
            )
        }
        return pushpins
    }

    /** Shows the given pushpins as clustered vehicle items. */
    fun showVehicles(pushpins: List<Pushpin>) {
        if (::mMap.isInitialized) {
            // The cluster manager replaces its own markers; clearing the whole map would leave it
            // holding removed markers, so refreshed vehicles would no longer show.
            var selectedPosition: LatLng? = null
            // The empty-list path below clears the items again and re-clusters, so old vehicles
            // disappear from the map and vehicleItems is emptied.
            clusterManager.clearItems()
            if (pushpins.isNotEmpty()) {
                vehicleItems.clear()
                // A matching VehicleId is blanked on every refresh. Its position moves the camera
                // only while boundsPending is still true, zoomed to it instead of fitting all
                // vehicles.
                val vehicleId = prefs.getString("VehicleId", "")
                val builder = LatLngBounds.Builder()
                for (pushpin in pushpins) {
                    val latLng = LatLng(pushpin.latitude, pushpin.longitude)
                    val identifier = resources.getIdentifier(
                        pushpin.icon.toLowerCase(Locale.UK).replace(".gif", "").replace(' ', '_').replace('-', '_'),
                        "drawable",
                        "com.lorvarix.android.rapide"
                    )
                    // Same name mapping and blue-circle fallback as in showMarkers.
                    val iconId = if (identifier == 0) R.drawable.location_circle_blue else identifier
                    val item = MapItem(latLng, pushpin.title, pushpin.subTitle, pushpin.id, iconId)
                    // the preselected vehicle is centred once, then forgotten
                    if (vehicleId == pushpin.id) {
                        prefs.edit().putString("VehicleId", "").apply()
                        selectedPosition = latLng
                    }
                    builder.include(latLng)

                    // Each item is added on its own, and only while vehicles are shown; the
                    // clustering runs once after the loop.
                    if (vehiclesShown) clusterManager.addItem(item)
                    vehicleItems.add(item)
                }
                clusterManager.cluster()
                if (boundsPending) {
                    journeyBounds = builder.build()
                    updateCamera(selectedPosition)
                    boundsPending = false
                }
                return
            }
            clusterManager.clearItems()
            clusterManager.cluster()
            vehicleItems.clear()
        }
    }

    /** Zooms to the given position, or to the stored bounds when there is none. */
    fun updateCamera(target: LatLng?) {
        try {
            // Padding is in pixels: 100 at the sides and 150 at the top and bottom. It keeps
            // markers clear of the edges and the controls, and it holds for both camera moves
            // below.
            mMap.setPadding(100, 150, 100, 150)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        if (target != null) {
            val cameraUpdate = try {
                // A single target is shown at zoom 15. With neither a target nor journeyBounds,
                // the camera does not move.
                CameraUpdateFactory.newLatLngZoom(target, 15.0f)
            } catch (e: RemoteException) {
                throw RuntimeRemoteException(e)
            }
            try {
                mMap.moveCamera(cameraUpdate)
            } catch (e: RemoteException) {
                throw RuntimeRemoteException(e)
            }
        } else {
            val bounds = journeyBounds
            if (bounds != null) {
                val cameraUpdate = try {
                    // No extra padding is added to the bounds beyond the map padding set above.
                    CameraUpdateFactory.newLatLngBounds(bounds, 0)
                } catch (e: RemoteException) {
                    throw RuntimeRemoteException(e)
                }
                try {
                    mMap.moveCamera(cameraUpdate)
                } catch (e: RemoteException) {
                    throw RuntimeRemoteException(e)
                }
            }
        }
    }

    companion object {
        private const val CODE_NONE = 0
    }

}

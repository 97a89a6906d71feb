/*
 * Shows one vehicle's current position as a header row above a list of its stops for a chosen day,
 * and offers menu actions for that vehicle. onViewCreated reads the vehicle saved as JSON under
 * "Vehicle" in shared preferences, draws the header, asks DetailViewModel for the day's data and
 * starts periodic refresh on the list view model; observers from the detail viewmodel package
 * receive the results. The day starts as today and changes through a date picker, which refetches
 * without starting a second poll. onPause stops polling and onResume restarts it, with credentials
 * read from preferences on each request.
 */
package com.lorvarix.android.rapide.ui.detail

import android.app.DatePickerDialog
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lorvarix.android.rapide.R
import com.lorvarix.android.rapide.model.Pushpin
import app.alert.dialog.AlertDialogFragment
import app.alert.dialog.AlertListener
import app.vehicle.detail.stops.StopListAdapter
import app.list.VehicleListViewModel
import app.vehicle.detail.viewmodel.DetailLoadObserver
import app.vehicle.detail.viewmodel.DetailViewModel
import app.vehicle.detail.viewmodel.PushpinListObserver
import app.vehicle.detail.viewmodel.VehicleErrorObserver
import app.vehicle.detail.viewmodel.getData
import app.vehicle.detail.viewmodel.sendAlert
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import com.lorvarix.android.rapide.ui.map.listener.OnShowJourneyOnMap
import com.lorvarix.android.rapide.ui.map.listener.OnShowVehicleOnMapListener
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Details fragment for viewing data on Vehicles
 */
class DetailFragment : Fragment(), AlertListener {

    /**
     * LazyThreadSafetyMode.NONE skips locking; this is only reached from lifecycle and UI
     * callbacks on the main thread.
     */
    private val missionViewModel: DetailViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel()
    }

    /**
     * Its getData drives the periodic refresh, and its polling flag and job are read by onPause
     * and onResume to stop and restart it.
     */
    private val refreshManager: VehicleListViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel()
    }

    private val prefs: SharedPreferences by lazy(LazyThreadSafetyMode.NONE) {
        get()
    }

    /**
     * Attached to the RecyclerView in onViewCreated; onCreateOptionsMenu reads its itemCount to
     * hide the journey map item when there are no stops.
     */
    val detailAdapter: StopListAdapter by lazy {
        StopListAdapter()
    }

    /**
     * A fixed pattern and locale keep dateFormatted the same on every device; that string is the
     * day sent to getData and stored for the journey map.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.UK)
    /**
     * Keeps the last picked day, so the date picker reopens on it instead of on today.
     */
    private val calendar = GregorianCalendar()
    /**
     * Stays null until onViewCreated finds a stored vehicle.
     */
    var vehicle: Pushpin? = null
    var dateFormatted: String = dateFormat.format(Date())

    /**
     * Throws IllegalStateException with no message when no vehicle has been loaded.
     */
    fun requireVehicle(): Pushpin = vehicle ?: throw IllegalStateException()

    /**
     * Does nothing until a vehicle is set. Each call inflates a fresh row and replaces the
     * previous one.
     */
    fun refreshHeader() {
        vehicle?.let {
            Log.i(
                "RapideRemaster",
                "DetailFragment refreshing header: ${requireVehicle()}"
            )

            // Display current vehicle message in Veh. Details text box
            requireView().findViewById<TextView>(R.id.txtVehSelect).text = getString(R.string.veh_current)

            // Create an instance of current position - similar to vehicle list format
            val row = this.layoutInflater.inflate(R.layout.row_vehicle, null)
            val img: ImageView = row.findViewById(R.id.icon)
            val icon: String = requireVehicle().icon

            // Turns the icon name into a drawable name; for example, "Truck-Red.gif" becomes
            // "truck_red".
            val resource = icon.toLowerCase(Locale.UK)
                .replace(".gif", "")
                .replace(' ', '_')
                .replace('-', '_')
            // getIdentifier returns 0 when no drawable has that name, and that case selects the
            // default icon below.
            val id2 = resources.getIdentifier(resource, "drawable", "com.lorvarix.android.rapide")
            /*put in default icon if missing*/
            if (id2 == 0) {
                img.setImageResource(R.drawable.location_circle_blue)
            } else {
                img.setImageResource(id2)
            }
            row.findViewById<TextView>(R.id.txtReg).text = requireVehicle().title
            row.findViewById<TextView>(R.id.txtDriver).text = requireVehicle().subTitle
            row.findViewById<TextView>(R.id.txtDate).text = requireVehicle().date
            row.findViewById<TextView>(R.id.txtSpeed).text = requireVehicle().speed
            row.findViewById<TextView>(R.id.txtAddress).text = requireVehicle().address

            // Clearing first keeps exactly one row, however often the header is refreshed.
            requireView().findViewById<LinearLayout>(R.id.layoutCurrentPosition).removeAllViews()
            requireView().findViewById<LinearLayout>(R.id.layoutCurrentPosition).addView(row)
        }
    }

    /**
     * Only starts the loads; results reach the screen through the observers registered in
     * onViewCreated.
     */
    fun fetchMissionData(vid: String, poll: Boolean) {
        // Fetch mission data for this vehicle
        val paramLogin: String = prefs.getString("paramLogin", "")!!
        val paramPwd: String = prefs.getString("paramPwd", "")!!
        // Runs in the view model's scope with its exceptionHandler, so the request outlives view
        // recreation and its failures go to that handler. dateFormatted selects the day.
        missionViewModel.run { viewModelScope.launch(exceptionHandler) { getData(paramLogin, paramPwd, vid, dateFormatted) } }

        // Polling starts from the initial load (onResume restarts it after a pause); a day change
        // passes false so it does not start a second poll.
        if (poll) {
            // Falls back to 30000 when no rate is stored.
            val refreshRate = prefs.getLong("paramRefreshRate2", 30000L)
            refreshManager.getData(paramLogin, paramPwd, refreshRate)
        }
    }

    /**
     * The menu is inflated only once a vehicle is loaded. Call is hidden when there is no phone,
     * and journey is hidden when no stops are loaded at the time the menu is built.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        vehicle?.let {
            inflater.inflate(R.menu.menu_detail, menu)
            if (TextUtils.isEmpty(requireVehicle().phone)) menu.findItem(R.id.menu_call_driver).isVisible = false
            if (detailAdapter.itemCount == 0) menu.findItem(R.id.menu_map_journey).isVisible = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_detail, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * AlertDialogFragment calls this through AlertListener; it sends the alert for the current
     * vehicle in the same way fetchMissionData sends its request.
     */
    override fun onSave(minutes: Int, phone: String, email: String) {
        Log.i(
            "RapideRemaster",
            "DetailFragment onSendAlert: time: $minutes, phone: $phone, email: $email"
        )
        val paramLogin: String = prefs.getString("paramLogin", "")!!
        val paramPwd: String = prefs.getString("paramPwd", "")!!
        missionViewModel.run { viewModelScope.launch(exceptionHandler) { sendAlert(
            paramLogin,
            paramPwd,
            requireVehicle().id,
            minutes,
            phone,
            email
        ) } }
    }

    /**
     * Returns false for every item, so the event is not marked as consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_change_day -> {
                val dateSetListener =
                    DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                        calendar.set(Calendar.YEAR, year)
                        calendar.set(Calendar.MONTH, month)
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                        // Only dateFormatted is derived here; the journey map item reads it later
                        // as well.
                        dateFormatted = dateFormat.format(calendar.time)

                        fetchMissionData(requireVehicle().id, false)
                    }

                // The dialog opens only while the fragment is attached, and it starts on the
                // calendar's day. Months are zero-based in both Calendar and DatePickerDialog, so
                // they pass through unchanged.
                context?.let {
                    val datePickerDialog =
                        DatePickerDialog(
                            it,
                            dateSetListener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                        )
                    datePickerDialog.show()
                }
            }
            R.id.menu_map_vehicle -> {
                vehicle?.let {
                    // The id is stored before the activity switches tabs, because the activity
                    // only changes the selected item.
                    prefs.edit().putString("VehicleId", requireVehicle().id).apply()
                    (activity as? OnShowVehicleOnMapListener)?.onShowVehicleOnMap(requireVehicle().id)
                }
            }
            // Uses the child fragment manager so the dialog's result comes back through onSave.
            R.id.menu_alert -> AlertDialogFragment().show(childFragmentManager, "AlertIfMovesDialog")
            R.id.menu_call_driver -> {
                val intent = Intent(Intent.ACTION_DIAL).apply {
                    // ACTION_DIAL opens the dialer with the number filled in but places no call.
                    data = Uri.parse("tel:${requireVehicle().phone}")
                }
                startActivity(intent)
            }
            R.id.menu_map_journey -> {
                vehicle?.let {
                    prefs.edit().putString("VehicleId", requireVehicle().id).apply()
                    // Stores the vehicle id and date the journey map needs, together with the tab
                    // switch below.
                    prefs.edit().putString("JourneyDate", dateFormatted).apply()

                    (activity as? OnShowJourneyOnMap)?.onShowJourneyOnMap(requireVehicle().id, dateFormatted)
                }
            }
        }

        return false
    }

    override fun onPause() {
        // Stop updating the vehicle's current position
        refreshManager.polling = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Start updating it again when the screen comes back with its view kept
        if (refreshManager.job != null && !refreshManager.polling) {
            refreshManager.getData(prefs.getString("paramLogin", "")!!, prefs.getString("paramPwd", "")!!, prefs.getLong("paramRefreshRate2", 30000L))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set up the stop list adapter
        val dlv = requireView().findViewById<RecyclerView>(R.id.detailList).apply {
             adapter = detailAdapter
        }
        // Lays out the stops in a vertical, non-reversed list.
        dlv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // Get selected vehicle
        val vehicleString: String = prefs.getString("Vehicle", "")!!

        // Update UI with current position details
        if (!TextUtils.isEmpty(vehicleString)) {
            // Parses the vehicle that another screen saved as JSON.
            vehicle = Gson().fromJson<Pushpin>(vehicleString, Pushpin::class.java)
            refreshHeader()
            // true: the first load also starts polling.
            fetchMissionData(requireVehicle().id, true)
        }

        // Listen for error messages from mission view model
        missionViewModel.errorMessages.observe(viewLifecycleOwner, VehicleErrorObserver(this))

        // Listen for data responses from mission view model
        missionViewModel.detailData.observe(viewLifecycleOwner, DetailLoadObserver(this))

        // Listen for vehicle list auto-refresh responses
        refreshManager.pushpins.observe(viewLifecycleOwner, PushpinListObserver(this))
    }
}

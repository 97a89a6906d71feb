/*
 * Shows the signed-in user's vehicles as a vertical list that is first filled from a JSON copy
 * cached in shared preferences and then refreshed through VehicleListViewModel using the stored
 * login, password and refresh rate. Results and errors come back through VehicleListObserver and
 * ErrorObserver, which are bound to the view's lifecycle. Tapping a vehicle saves it as JSON under
 * "Vehicle" and passes it to the host activity. onStop clears the view model's polling flag, and
 * onStart calls onRefresh again when a job exists but polling is off.
 */
package com.lorvarix.android.rapide.ui.list

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorvarix.android.rapide.R
import com.lorvarix.android.rapide.model.Pushpin
import app.list.ErrorObserver
import app.list.VehicleListObserver
import app.list.VehicleListViewModel
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel
import app.prefs.VehicleFilters
import app.ui.list.adapter.VehicleListAdapter
import app.ui.list.listener.OnPushpinSelectedListener
import kotlinx.android.synthetic.main.fragment_list.*

class ListFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnPushpinSelectedListener {

    companion object {
        const val INITIAL_VALUE: Int = 0
    }

    // NONE mode does no locking, so the first access must come from a single thread; here that is
    // the main thread, through lifecycle callbacks.
    private val viewModel: VehicleListViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<VehicleListViewModel>() }
    val prefs: SharedPreferences by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<SharedPreferences>() }
    val adapter by lazy { VehicleListAdapter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_list, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRefresh() {

        // getString returns its "" default when a key is absent, so missing credentials reach
        // getData as empty strings.
        val login = prefs.getString("paramLogin", "")!!
        val password = prefs.getString("paramPwd", "")!!
        // Falls back to 30000 when no rate has been stored.
        val refreshRate = prefs.getLong("paramRefreshRate2", 30000L)

        // The label is made visible before the request starts.
        t_retrieving_data.visibility = View.VISIBLE
        viewModel.getData(login, password, refreshRate)
    }

    override fun onPushpinSelected(vehicle: Pushpin) {

        // When the host activity does not implement the listener, a tap neither saves nor forwards
        // anything.
        if (activity is OnPushpinSelectedListener) {
            // apply() updates the in-memory preferences at once, so the activity can read
            // "Vehicle" through preferences while it handles the call below.
            prefs.edit().putString("Vehicle", Gson().toJson(vehicle)).apply()
            (activity as OnPushpinSelectedListener).onPushpinSelected(vehicle)
        }

    }

    override fun onStop() {
        viewModel.polling = false
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        // Polling stopped in onStop starts again when the screen comes back with its view kept.
        if (viewModel.job != null && !viewModel.polling) onRefresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        vehiclesList.adapter = adapter

        vehiclesList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // Fill list with previous results
        val vehiclesList: String? = prefs.getString("ListOfVehicles", "")
        // Generic types are erased at runtime, so Gson needs this TypeToken to build a List of
        // Pushpin objects.
        val listType = object : TypeToken<List<Pushpin>>() {}.type

        if (!vehiclesList.isNullOrEmpty()) {
            val vehicles: List<Pushpin> = Gson().fromJson(vehiclesList, listType)
            // Passing this fragment lets item taps reach onPushpinSelected.
            adapter.setItems(VehicleFilters.filterVehicles(vehicles, prefs), this)
        }

        // The refresh listener and the first load only happen when the layout supplies
        // swipeToRefresh.
        swipeToRefresh?.let {
            it.setOnRefreshListener(this)
            // Calling onRefresh directly does not show the spinner, so it is switched on here
            // first.
            it.isRefreshing = true
            onRefresh()
        }

        // Using viewLifecycleOwner removes these observers when the view is destroyed, so a
        // recreated view does not register them twice.
        viewModel.pushpins.observe(viewLifecycleOwner, VehicleListObserver(this))
        viewModel.errorMessages.observe(viewLifecycleOwner, ErrorObserver(this))
    }
}

/*
 * Shows each new vehicle list in the ListFragment's adapter, filtered by the fragment's prefs,
 * then stops the refresh spinner and hides the retrieving-data text.
 */
package app.list

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.prefs.VehicleFilters
import com.lorvarix.android.rapide.R
import com.lorvarix.android.rapide.model.Pushpin
import com.lorvarix.android.rapide.ui.list.ListFragment

class VehicleListObserver<T>(private val fragment: ListFragment) : Observer<T> {
    override fun onChanged(t: T) {
        // Unchecked cast: the observed values must be lists of Pushpin.
        val data: List<Pushpin> = t as List<Pushpin>
        data.let {
            fragment.adapter.setItems(VehicleFilters.filterVehicles(it, fragment.prefs), fragment)
            // requireView throws when the fragment has no view, so values must arrive while its
            // view exists.
            fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
            fragment.requireView().findViewById<TextView>(R.id.t_retrieving_data).visibility = View.INVISIBLE
        }
    }
}

/*
 * Observer that takes a list of pushpins, filters it with the fragment's saved preferences and
 * hands the map only the pushpins that have a position.
 */
package app.map.viewmodel

import androidx.lifecycle.Observer
import com.lorvarix.android.rapide.model.Pushpin
import app.prefs.VehicleFilters
import com.lorvarix.android.rapide.ui.map.MapFragment

@Suppress("UNCHECKED_CAST")
class ValidPushpinsConsumer<T>(private val mapFragment: MapFragment) : Observer<T> {
    override fun onChanged(value: T) {

        // The value must be a List<Pushpin>.
        val pushpins = value as List<Pushpin>

        val filteredPushpins = VehicleFilters.filterVehicles(pushpins, mapFragment.prefs)
        val data = ArrayList<Pushpin>()

        // Pushpins without a position are not shown on the map
        filteredPushpins.forEach { pushpin ->
            if (pushpin.latitude != 0.0 && pushpin.longitude != 0.0)
                    data.add(pushpin)
        }
        mapFragment.showVehicles(data)
    }
}

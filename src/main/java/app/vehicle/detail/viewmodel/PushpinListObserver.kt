/*
 * When a new pushpin list arrives, this replaces the fragment's vehicle with the pushpin that has
 * the same id. It then refreshes the header and refetches mission data. Nothing happens while the
 * fragment has no vehicle.
 */
package app.vehicle.detail.viewmodel

import androidx.lifecycle.Observer
import com.lorvarix.android.rapide.model.Pushpin
import com.lorvarix.android.rapide.ui.detail.DetailFragment

class PushpinListObserver(private val fragment: DetailFragment): Observer<List<Pushpin>> {
    override fun onChanged(value: List<Pushpin>) {
        fragment.apply {

            if(vehicle != null){
                // If no id matches, vehicle keeps its old value, but the header refresh and
                // refetch still run.
                for (pp in value) {
                    if(pp.id == requireVehicle().id) {
                        vehicle = pp
                        break
                    }
                }
                refreshHeader()

                fetchMissionData(requireVehicle().id, false)
            }
        }
    }
}

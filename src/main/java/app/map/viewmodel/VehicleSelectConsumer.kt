package app.map.viewmodel

import com.google.gson.Gson
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager
import com.lorvarix.android.rapide.model.MapItem
import com.lorvarix.android.rapide.model.Pushpin
import com.lorvarix.android.rapide.ui.list.listener.VehicleSelectedListener

class VehicleSelectConsumer<T: ClusterItem>(private val mapFragment: MapFragment) : ClusterManager.g<T> {
    override fun a(item: T) {
        val mapItem = item as MapItem?
        if (mapItem != null) {
            // Nothing is stored or sent unless the host activity implements
            // VehicleSelectedListener.
            if (mapFragment.activity is VehicleSelectedListener) {
                // Only the asset id, title and snippet are carried over. Both coordinates are 0.0.
                val selectedPushpin = Pushpin(null, null, null, null,null,mapItem.assetId, mapItem.title, mapItem.snippet, 0.0, 0.0, null, null)
                // The JSON is saved under "Vehicle" before the listener is called. apply() writes
                // to disk in the background.
                mapFragment.preferences.edit().putString("Vehicle", Gson().toJson(selectedPushpin)).apply()
                val listener: VehicleSelectedListener = mapFragment.activity as VehicleSelectedListener
                listener.onPushpinSelected(selectedPushpin)
            }
        }
    }
}

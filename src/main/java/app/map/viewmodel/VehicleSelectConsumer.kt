/*
 * Handles a tap on a marker's info window. It rebuilds a minimal Pushpin from the tapped item,
 * saves it as JSON in the preferences and passes it to the host activity.
 */
package app.map.viewmodel

import com.google.gson.Gson
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager
import com.lorvarix.android.rapide.model.MapItem
import com.lorvarix.android.rapide.model.Pushpin
import app.ui.list.listener.OnPushpinSelectedListener
import com.lorvarix.android.rapide.ui.map.MapFragment

class VehicleSelectConsumer<T: ClusterItem>(private val mapFragment: MapFragment) : ClusterManager.OnClusterItemInfoWindowClickListener<T> {
    override fun onClusterItemInfoWindowClick(item: T) {
        // A null item is ignored.
        val mapItem = item as MapItem?
        if (mapItem != null) {
            // Nothing is stored or sent unless the host activity implements
            // OnPushpinSelectedListener.
            if (mapFragment.activity is OnPushpinSelectedListener) {
                // Only the asset id, title and snippet come from the item. The other text fields
                // stay empty and the coordinates are 0.0.
                val selectedPushpin = Pushpin("", "", "", "","",mapItem.assetId, mapItem.title, mapItem.snippet, 0.0, 0.0, "", "")
                // The selection is saved under the key "Vehicle" before the listener is called, so
                // the listener can already read it back.
                mapFragment.prefs.edit().putString("Vehicle", Gson().toJson(selectedPushpin)).apply()
                val listener: OnPushpinSelectedListener = mapFragment.activity as OnPushpinSelectedListener
                listener.onPushpinSelected(selectedPushpin)
            }
        }
    }
}

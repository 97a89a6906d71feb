/*
 * Draws each single map item in the cluster view with its own icon, centred on its position.
 * Clusters keep the default rendering from DefaultClusterRenderer.
 */
package app.map.marker

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.lorvarix.android.rapide.model.MapItem

class MapMarkerRenderer(context: Context,
                        map: GoogleMap,
                        clusterManager: ClusterManager<MapItem>)
    : DefaultClusterRenderer<MapItem>(context, map, clusterManager) {

    override fun onBeforeClusterItemRendered(item: MapItem,
                                             markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions)
        // item.icon is used as a drawable resource id.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(item.icon))
        // Puts the icon's centre on the coordinate; without this the map's default anchor puts the
        // coordinate at the bottom centre.
        markerOptions.anchor(0.5f, 0.5f)
    }
}

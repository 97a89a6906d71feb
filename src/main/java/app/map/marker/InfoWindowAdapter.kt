/*
 * Supplies the view that the map shows when a marker is tapped. It fills one inflated layout with
 * the marker's title and snippet, and returns that view from both adapter methods, so every
 * marker's popup reuses the same view.
 */
package app.map.marker

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.lorvarix.android.rapide.R

@SuppressLint("InflateParams")
class InfoWindowAdapter(private val activity: Activity) : GoogleMap.InfoWindowAdapter {

    /**
     * Inflated once when the adapter is built and rebound for each marker, rather than inflated
     * again on each tap.
     */
    private var popupView: View = activity.layoutInflater.inflate(R.layout.map_popup, null)

    /**
     * Returning a non-null view here makes the map draw this view as the whole window, in place of
     * the default frame.
     */
    override fun getInfoWindow(marker: Marker): View? {

        bindMarkerInfo(marker, popupView)

        return popupView
    }

    private fun bindMarkerInfo(marker: Marker, view: View) {

        val titleView = view.findViewById<TextView>(R.id.mapTitle)
        val infoView = view.findViewById<TextView>(R.id.mapSubtitle)

        titleView.text = marker.title
        val value = marker.snippet
        // A null or empty snippet hides the subtitle row, so the popup shrinks to the title alone.
        if (value.isNullOrEmpty()) {
            infoView.visibility = View.GONE
        } else {
            infoView.visibility = View.VISIBLE
            infoView.text = marker.snippet
        }
    }

    override fun getInfoContents(marker: Marker): View? {

        bindMarkerInfo(marker, popupView)

        return popupView
    }
}

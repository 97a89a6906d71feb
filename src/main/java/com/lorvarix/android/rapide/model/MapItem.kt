/*
 * Adapts a position, title and snippet to the maps-utils ClusterItem interface for clustering on a
 * Google Map; assetId and a drawable icon are carried for callers.
 */
package com.lorvarix.android.rapide.model

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.lorvarix.android.rapide.R

class MapItem(
    private val latLng: LatLng,
    private val title: String = "",
    private val snippet: String = "",
    val assetId: String = "",
    val icon: Int = R.drawable.location_circle_blue
) : ClusterItem {
    override fun getPosition(): LatLng {
        return latLng
    }

    override fun getTitle(): String {
        return title
    }

    override fun getSnippet(): String {
        return snippet
    }

    /**
     * Equality and hashCode use only title and snippet, so items at different positions with the
     * same text are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MapItem

        if (title != other.title) return false
        if (snippet != other.snippet) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + snippet.hashCode()
        return result
    }
}

/*
 * Lets tests read the markers and polylines a GoogleMap holds. It sits in the maps package so it
 * can reach those package-level fields, and it returns copies.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/** Reads what the Google Maps stand-in keeps, for the tests. */
public final class MapProbe {
    private MapProbe() {
    }

    public static List<Marker> markers(GoogleMap map) {
        // A new list, so later changes to the map and to the returned list stay apart.
        return new ArrayList<>(map.markers);
    }

    public static List<Polyline> polylines(GoogleMap map) {
        return new ArrayList<>(map.polylines);
    }
}

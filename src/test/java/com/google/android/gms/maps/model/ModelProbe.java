/*
 * Reads a marker's icon resource id and a polyline's points through package-level fields; points
 * hands back the live list, not a copy.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/** Reads what the Google Maps stand-in's model classes keep, for the tests. */
public final class ModelProbe {
    private ModelProbe() {
    }

    public static int iconResource(Marker marker) {
        return marker.icon.resourceId;
    }

    public static List<LatLng> points(Polyline polyline) {
        return polyline.points;
    }
}

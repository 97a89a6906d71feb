/* Stand-in for Google Maps (play-services-maps), which draws through Google Play services and cannot run here. */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    /**
     * Holds only the bounds, not the library's four corner points.
     */
    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}

/* Stand-in for Google Maps (play-services-maps), which draws through Google Play services and cannot run here. */
package com.google.android.gms.maps.model;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** A marker of one map; its info window is shown by the map that holds it. */
public final class Marker {
    private final List<Marker> owner;
    private final Consumer<Marker> infoWindow;
    private final Supplier<Marker> shownInfoWindow;
    private LatLng position;
    private String title;
    private String snippet;
    BitmapDescriptor icon;
    final float anchorU;
    final float anchorV;
    boolean visible = true;

    public Marker(MarkerOptions options, List<Marker> owner, Consumer<Marker> infoWindow, Supplier<Marker> shownInfoWindow) {
        this.owner = owner;
        this.infoWindow = infoWindow;
        this.shownInfoWindow = shownInfoWindow;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Shows the info window even when the marker is hidden, unlike the library, which shows it
     * only for a visible marker.
     */
    public void showInfoWindow() {
        infoWindow.accept(this);
    }

    public boolean isInfoWindowShown() {
        return shownInfoWindow.get() == this;
    }

    public void remove() {
        if (isInfoWindowShown()) {
            infoWindow.accept(null);
        }
        owner.remove(this);
    }
}

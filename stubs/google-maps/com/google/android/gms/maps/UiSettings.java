/* Stand-in for Google Maps (play-services-maps), which draws through Google Play services and cannot run here. */
package com.google.android.gms.maps;

/** Keeps the switches it is given. */
public final class UiSettings {
    boolean zoomControls;
    boolean compass = true;
    boolean rotateGestures = true;
    boolean mapToolbar = true;
    boolean indoorLevelPicker = true;

    UiSettings() {
    }

    /**
     * The setters here only store the flag and change nothing on screen, unlike the library, which
     * shows or hides the control.
     */
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPicker = enabled;
    }
}

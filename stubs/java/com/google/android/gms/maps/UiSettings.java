/*
 * Stand-in for the Google Maps SDK (play-services-maps), which is not served for this code: the
 * map's gesture and control switches, only kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compass = true, zoomGestures = true, mapToolbar = true;
    private boolean scrollGestures = true, tiltGestures = true, rotateGestures = true;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        zoomGestures = scrollGestures = tiltGestures = rotateGestures = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbar;
    }
}

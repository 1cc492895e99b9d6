/*
 * Stand-in for the Google Maps SDK (play-services-maps), which is not served for this code: the
 * map's gesture and control switches, which a map that draws nothing has no use for.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}

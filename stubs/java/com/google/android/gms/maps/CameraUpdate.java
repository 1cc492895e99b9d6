/*
 * Stand-in for the Google Maps SDK (play-services-maps), which is not served for this code: a
 * camera move to a point, at a zoom or (NaN) at the zoom the camera has.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

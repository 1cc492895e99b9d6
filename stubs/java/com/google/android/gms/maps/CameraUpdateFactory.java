/*
 * Stand-in for the Google Maps SDK (play-services-maps), which is not served for this code: makes
 * the camera moves the app asks for.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }

    /** A move to the bounds' centre; the zoom that fits them is not worked out by this stand-in. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        // Width, height and padding are ignored here, while the SDK fits the bounds inside them.
        return new CameraUpdate(bounds.getCenter(), Float.NaN);
    }
}

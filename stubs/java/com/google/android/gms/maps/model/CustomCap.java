/*
 * Stand-in for the Google Maps SDK (play-services-maps), which is not served for this code: a
 * polyline end drawn with an image.
 */
package com.google.android.gms.maps.model;

public final class CustomCap extends Cap {
    /**
     * The image is dropped here, unlike in the SDK.
     */
    public CustomCap(BitmapDescriptor bitmapDescriptor) {
    }
}

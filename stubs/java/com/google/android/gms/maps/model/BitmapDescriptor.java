/*
 * Stand-in for the Google Maps SDK (play-services-maps), which is not served for this code: the
 * image of a marker or a line cap, which a map that draws nothing does not keep.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}

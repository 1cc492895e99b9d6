/*
 * Stand-in for the Google Maps SDK (play-services-maps), which is not served for this code: a
 * camera move, which the map stand-in, drawing nothing, has no use for.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}

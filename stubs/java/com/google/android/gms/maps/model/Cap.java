/*
 * Stand-in for the Google Maps SDK (play-services-maps), which is not served for this code: the
 * shape drawn at one end of a polyline.
 */
package com.google.android.gms.maps.model;

public class Cap {
    protected Cap() {
    }
}

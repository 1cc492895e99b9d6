/*
 * Stand-in for the Google Maps SDK (play-services-maps), which is not served for this code: a line
 * on the map, kept in the map's list until it is removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;

    public Polyline(List<Polyline> owner) {
        this.owner = owner;
        owner.add(this);
    }

    /** Nothing is drawn, so the points are not kept. */
    public void setPoints(List<LatLng> points) {
    }

    public void remove() {
        owner.remove(this);
    }
}

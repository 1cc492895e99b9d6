/*
 * Stand-in for the Google Maps SDK (play-services-maps), which is not served for this code: a
 * marker's position on the map, kept in the map's list until it is removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        position = options.position;
        owner.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Nothing is drawn, so the turn is not kept. */
    public void setRotation(float rotation) {
    }

    public void remove() {
        owner.remove(this);
    }
}

/*
 * Stand-in for the Google Maps SDK (play-services-maps), which is not served for this code: the
 * box holding a set of points, which the camera moves of a map that draws nothing do not need.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    private LatLngBounds() {
    }

    public static final class Builder {
        private boolean empty = true;

        public Builder include(LatLng point) {
            empty = false;
            return this;
        }

        /** Throws IllegalStateException when no point was included, like the real builder. */
        public LatLngBounds build() {
            if (empty) throw new IllegalStateException("no included points");
            return new LatLngBounds();
        }
    }
}

/*
 * Stand-in for the Google Maps SDK (play-services-maps), which is not served for this code: the
 * smallest box holding a set of points, whose centre a camera move looks at.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    private LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * This is a plain average, unlike the real method for a box that crosses the 180th meridian.
     */
    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }

    public static final class Builder {
        private double south = Double.NaN, west, north, east;

        /**
         * Plain min and max, without the real builder's wrap across the 180th meridian.
         */
        public Builder include(LatLng point) {
            boolean first = Double.isNaN(south);
            south = first ? point.latitude : Math.min(south, point.latitude);
            north = first ? point.latitude : Math.max(north, point.latitude);
            west = first ? point.longitude : Math.min(west, point.longitude);
            east = first ? point.longitude : Math.max(east, point.longitude);
            return this;
        }

        /** Throws IllegalStateException when no point was included, like the real builder. */
        public LatLngBounds build() {
            if (Double.isNaN(south)) throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}

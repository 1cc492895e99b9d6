/*
 * A single shared instance owns the polylines now on the map and the route animation. animateRoute
 * and drawRoute both begin with clearPolyline, which cancels the running animation and removes the
 * lines, so at most one route is shown. Markers slide by linear interpolation from their position
 * to the target. decodePolyline turns an encoded route string into the point lists these methods
 * take.
 */
package com.jalnelor.util;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the route line on a map, growing it from the start to the end, and slides markers to new
 * positions. One route is shown at a time: drawing a new one replaces it.
 */
public class MapAnimator {

    private static final int ROUTE_COLOR = Color.rgb(0x1B, 0x1F, 0x2A);
    private static final int ROUTE_SHADE_COLOR = Color.rgb(0xB0, 0xB0, 0xB0);
    private static final float ROUTE_WIDTH = 8f;
    private static final long ROUTE_MILLIS = 1500, MARKER_MILLIS = 1000;

    private static MapAnimator instance;
    /**
     * Every line added to a map goes here so that clearPolyline can remove it. A route drawn by
     * animateRoute has two entries.
     */
    private final List<Polyline> polylines = new ArrayList<>();
    private ValueAnimator routeAnimator;

    private MapAnimator() {
    }

    public static synchronized MapAnimator getInstance() {
        if (instance == null) instance = new MapAnimator();
        return instance;
    }

    /**
     * Draws the route from src through the points to dest: a light line for the whole route at
     * once, and over it a dark line that grows along the route, with the given end caps.
     */
    public void animateRoute(GoogleMap map, LatLng src, LatLng dest, List<LatLng> points, Cap startCap, Cap endCap) {
        // Cleared before the null-map check, so a null map still removes the route shown.
        clearPolyline();
        if (map == null) return;
        final List<LatLng> route = new ArrayList<>();
        if (src != null) route.add(src);
        route.addAll(points);
        if (dest != null) route.add(dest);
        if (route.isEmpty()) return;

        polylines.add(map.addPolyline(new PolylineOptions().addAll(route).color(ROUTE_SHADE_COLOR).width(ROUTE_WIDTH)));
        // The dark line starts with only the first point, and the animation supplies the rest.
        final Polyline line = map.addPolyline(new PolylineOptions().add(route.get(0)).color(ROUTE_COLOR)
                .width(ROUTE_WIDTH).startCap(startCap).endCap(endCap));
        polylines.add(line);

        // The value counts how many route points are shown, starting at 1 so the line is never
        // empty. With 5 points it grows through 1, 2 up to 5, and subList(0, 5) is the whole route
        // after 1500 ms.
        routeAnimator = ValueAnimator.ofInt(1, route.size());
        routeAnimator.setDuration(ROUTE_MILLIS);
        routeAnimator.setInterpolator(new LinearInterpolator());
        routeAnimator.addUpdateListener(animation ->
                line.setPoints(route.subList(0, (Integer) animation.getAnimatedValue())));
        routeAnimator.start();
    }

    /** Draws the route at once, replacing the one shown. */
    public void drawRoute(GoogleMap map, List<LatLng> points) {
        clearPolyline();
        if (map == null || points == null || points.isEmpty()) return;
        polylines.add(map.addPolyline(new PolylineOptions().addAll(points).color(ROUTE_COLOR).width(ROUTE_WIDTH)));
    }

    /** Removes the route shown, stopping its animation. */
    public void clearPolyline() {
        if (routeAnimator != null) {
            // Cancelled before the lines are removed, so no further update sets points on a
            // removed line.
            routeAnimator.cancel();
            routeAnimator = null;
        }
        for (Polyline polyline : polylines) polyline.remove();
        polylines.clear();
    }

    /**
     * Slides the marker to the position and turns it to the bearing; returns the running slide, or
     * null when the marker was set at once.
     */
    public ValueAnimator animateMarker(final Marker marker, final LatLng to, float bearing) {
        if (marker == null || to == null) return null;
        final LatLng from = marker.getPosition();
        // The rotation is set at once, and only the position is animated.
        marker.setRotation(bearing);
        if (from == null) {
            marker.setPosition(to);
            return null;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(MARKER_MILLIS);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            // Position is a straight blend: going from latitude 10 to 12, fraction 0.5 gives 11,
            // and longitude works the same way.
            float f = animation.getAnimatedFraction();
            marker.setPosition(new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                    from.longitude + (to.longitude - from.longitude) * f));
        });
        animator.start();
        return animator;
    }

    /**
     * The points of an encoded polyline (Google's format: 1e-5 degree steps, 5-bit chunks), or
     * null when the text is missing or not a complete encoding.
     */
    public List<LatLng> decodePolyline(String encoded) {
        if (encoded == null) return null;
        List<LatLng> points = new ArrayList<>();
        // lat and lng are running totals in 1e-5 degree units, since each encoded pair is the
        // change from the previous point.
        int index = 0, length = encoded.length();
        int lat = 0, lng = 0;
        try {
            while (index < length) {
                int[] next = new int[2];
                // Each point needs two values, latitude change then longitude change. A string
                // that ends between or inside them reads past its end, and the method gives null.
                for (int k = 0; k < 2; k++) {
                    int shift = 0, result = 0, b;
                    do {
                        // Each character carries 5 data bits plus the continuation bit 0x20. A
                        // character whose value minus 63 falls outside 0 to 63 is not part of the
                        // encoding, and the method returns null.
                        b = encoded.charAt(index++) - 63;
                        if (b < 0 || b > 63) return null;
                        result |= (b & 0x1f) << shift;
                        shift += 5;
                    } while (b >= 0x20);
                    // The lowest bit marks a negative value: result 4 gives 2, while result 5
                    // gives ~2, which is -3.
                    next[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
                }
                lat += next[0];
                lng += next[1];
                // For example, the string "??" holds two chunks of value 0 and decodes to one
                // point at 0, 0.
                points.add(new LatLng(lat / 1e5, lng / 1e5));
            }
        } catch (StringIndexOutOfBoundsException e) {
            return null;
        }
        return points;
    }
}

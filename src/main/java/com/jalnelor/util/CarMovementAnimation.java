/*
 * Keeps one shared instance and the slide it started last. Each new target goes to MapAnimator
 * only after the previous slide is cancelled.
 */
package com.jalnelor.util;

import android.animation.ValueAnimator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves the driver's car marker with MapAnimator's glide, turning it to the given bearing. A new
 * move stops the one still running, so the car never jumps back.
 */
public class CarMovementAnimation {
    private static CarMovementAnimation instance;
    private ValueAnimator animator;

    public static synchronized CarMovementAnimation getInstance() {
        if (instance == null)
            instance = new CarMovementAnimation();
        return instance;
    }

    public void animateMarker(final Marker marker, final LatLng to, float bearing) {
        // A cancelled slide leaves the marker where it stopped, and MapAnimator starts the next
        // slide from that position. The field becomes null when MapAnimator set the marker at
        // once.
        if (animator != null)
            animator.cancel();
        animator = MapAnimator.getInstance().animateMarker(marker, to, bearing);
    }
}

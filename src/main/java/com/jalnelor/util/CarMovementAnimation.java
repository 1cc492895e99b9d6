package com.jalnelor.util;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves the driver's car marker to a new position in a short straight glide and turns it to the
 * given bearing. A new move stops the one still running, so the car never jumps back.
 */
public class CarMovementAnimation {
    private static final long DURATION_MS = 1000;
    private static CarMovementAnimation instance;
    private ValueAnimator animator;

    public static synchronized CarMovementAnimation getInstance() {
        if (instance == null)
            instance = new CarMovementAnimation();
        return instance;
    }

    public void animateMarker(final Marker marker, final LatLng to, float bearing) {
        if (marker == null || to == null)
            return;
        if (animator != null)
            animator.cancel();
        final LatLng from = marker.getPosition();
        marker.setRotation(bearing);
        if (from == null) {
            marker.setPosition(to);
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                marker.setPosition(new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                        from.longitude + (to.longitude - from.longitude) * f));
            }
        });
        animator.start();
    }
}

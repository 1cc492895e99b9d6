/*
 * Stand-in for the Google Maps SDK (play-services-maps), which is not served for this code: a
 * camera move, worked out from the camera it starts from.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition from(CameraPosition current);
    }

    private final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    CameraPosition apply(CameraPosition current) {
        return move.from(current);
    }
}

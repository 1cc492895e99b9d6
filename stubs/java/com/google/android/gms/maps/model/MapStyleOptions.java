/*
 * Stand-in for the Google Maps SDK (play-services-maps), which is not served for this code: a map
 * style, which a map that draws nothing does not read.
 */
package com.google.android.gms.maps.model;

import android.content.Context;

public final class MapStyleOptions {
    private MapStyleOptions() {
    }

    /**
     * This reads nothing, while the real method throws when the resource is missing.
     */
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        return new MapStyleOptions();
    }
}

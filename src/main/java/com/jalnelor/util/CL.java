/*
 * Looks up colour resources through ContextCompat. The nested Colors object forwards to the same
 * static method, so callers can write CL.getResources().getColor(context, id).
 */
package com.jalnelor.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * The app's colours.
 */
public class CL {
    private static final Colors colors = new Colors();

    public static Colors getResources() {
        return colors;
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static class Colors {
        public int getColor(Context context, int id) {
            return CL.getColor(context, id);
        }
    }
}

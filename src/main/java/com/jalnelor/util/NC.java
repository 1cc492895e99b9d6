/*
 * Strings come from static maps, looked up by resource id with the application's bundled string as
 * the fallback. The nested Strings object forwards, so callers can write
 * NC.getResources().getString(id).
 */
package com.jalnelor.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The strings of the downloaded language file: by name, by R.string id, and the salutations.
 * A string that was not downloaded is the bundled one.
 */
public class NC {
    public static Map<String, String> nfields_byName = new HashMap<>();
    public static Map<Integer, String> nfields_byID = new HashMap<>();
    public static String salutationValue;
    private static final Strings strings = new Strings();

    public static Strings getResources() {
        return strings;
    }

    /**
     * The Context strings are read from: the application.
     */
    public static Context getActivity() {
        return AppController.getInstance();
    }

    public static String getString(int id) {
        String value = nfields_byID.get(id);
        // A missing id falls back to the app's own resource string through AppController, so the
        // application must already be created.
        return value != null ? value : getActivity().getString(id);
    }

    public static class Strings {
        public String getString(int id) {
            return NC.getString(id);
        }

        /**
         * The downloaded salutations, one a line of salutationValue, or null when none came.
         */
        public String[] parseStringArray() {
            if (salutationValue == null)
                return null;
            List<String> items = new ArrayList<>();
            // Lines are trimmed and blank ones dropped, so "Mr\n\n Mrs " gives ["Mr", "Mrs"]. When
            // every line is blank, the result is null rather than an empty array.
            for (String line : salutationValue.split("\n")) {
                if (!line.trim().isEmpty())
                    items.add(line.trim());
            }
            return items.isEmpty() ? null : items.toArray(new String[0]);
        }
    }
}

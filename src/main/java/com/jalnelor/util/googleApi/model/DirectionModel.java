/*
 * Gson target for the directions reply. The Route methods sum the legs' numeric values and convert
 * their units, while points stays in its encoded form.
 */
package com.jalnelor.util.googleApi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The directions web service's reply: its status ("OK" when a route was found) and the routes,
 * each with its encoded overview line and its legs' distances (metres) and durations (seconds).
 */
public class DirectionModel {
    public String status;
    public List<Route> routes;

    public static class Route {
        @SerializedName("overview_polyline")
        public Polyline overviewPolyline;
        public List<Leg> legs;

        /**
         * Missing legs or distances count as 0, so a route without legs gives 0.0; legs of 1200 m
         * and 3300 m give 4.5.
         */
        public double getTotalDistanceInKm() {
            double metres = 0;
            if (legs != null)
                for (Leg leg : legs)
                    if (leg.distance != null) metres += leg.distance.value;
            return metres / 1000.0;
        }

        public double getTotalDurationInToMins() {
            // Sums the same way as distance: legs of 600 s and 300 s give 15.0 minutes.
            double seconds = 0;
            if (legs != null)
                for (Leg leg : legs)
                    if (leg.duration != null) seconds += leg.duration.value;
            return seconds / 60.0;
        }
    }

    public static class Polyline {
        public String points;
    }

    public static class Leg {
        public TextValue distance;
        public TextValue duration;
    }

    public static class TextValue {
        public double value;
    }
}

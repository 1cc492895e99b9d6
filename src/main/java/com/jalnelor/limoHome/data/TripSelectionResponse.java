/*
 * SerializedName maps the reply's trip_type_id and trip_type_name keys onto the inner class's
 * fields for Gson; the outer class holds nothing itself.
 */
package com.jalnelor.limoHome.data;

import com.google.gson.annotations.SerializedName;

/**
 * The trip types of the booking settings reply ("trip_type_details"): 1 point to point, 2 hourly.
 */
public class TripSelectionResponse {

    public static class tripSelectionDetail {
        @SerializedName("trip_type_id")
        public int tripSelectionId;
        @SerializedName("trip_type_name")
        public String tripSelectionName;
    }
}

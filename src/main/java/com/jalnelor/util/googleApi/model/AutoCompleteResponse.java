/*
 * Gson target for the autocomplete reply. Field names match the JSON keys, except formatting,
 * which is mapped from structured_formatting. getSub gives a non-null second line for display.
 */
package com.jalnelor.util.googleApi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The place autocomplete web service's reply: its status and the predicted places.
 */
public class AutoCompleteResponse {
    public String status;
    public List<PlacePrediction> predictions;

    public static class PlacePrediction {
        public String description;
        public String place_id;
        @SerializedName("structured_formatting")
        public Formatting formatting;

        /** The line under the place name: its address, else "". */
        public String getSub() {
            // A missing structured_formatting object and a missing secondary_text both yield "",
            // never null.
            return formatting == null || formatting.secondary_text == null ? "" : formatting.secondary_text;
        }
    }

    public static class Formatting {
        public String secondary_text;
    }
}

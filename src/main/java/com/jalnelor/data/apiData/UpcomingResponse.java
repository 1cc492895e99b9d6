/*
 * Gson fills the status, the message and the detail rows. No field has a default, so detail stays
 * null when the reply has no such key, and status stays 0.
 */
package com.jalnelor.data.apiData;

import java.util.List;

/**
 * Shape of the upcoming bookings reply, parsed with Gson. Every text field of a row is non-null in
 * the reply, because UpcomingAdapter dereferences them.
 */
public class UpcomingResponse {
    public int status;
    public String message;
    public List<PastBooking> detail;

    public static class PastBooking {
        public String passengers_log_id;
        public String travel_status;
        public String travel_msg;
        /** Pickup time as shown in the row. */
        public String pickup_time;
        /** Pickup time as stored, "yyyy-MM-dd hh:mm:ss a": the flight date is its first word. */
        public String pickuptime;
        public String flight_number;
        public String model_name;
        public String profile_image;
        public String map_image;
    }
}

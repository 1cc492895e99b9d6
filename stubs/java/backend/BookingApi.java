package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The backend replacement's part for booking and receipts: savebooking stores a booking as a row of
 * the trips table (stubs/backend/trips.json), get_trip_detail answers from a trip's
 * row as it stands now (TripApi moves it on; the fares are written when the trip ends),
 * update_ratings_comments stores the passenger's rating of a trip.
 */
class BookingApi {

    /** Fare fields a trip only gets when it ends; a trip that hasn't ended replies them as zero. */
    private static final String[] FARE_FIELDS = {"distance_fare", "minutes_fare", "waiting_fare", "subtotal",
            "tax_fare", "additional_fare", "driver_additional_fare", "total_additional_fare_amt", "grand_total_fare",
            "refund_wallet_amt"};

    static void register(Backend backend) {
        backend.type("savebooking", BookingApi::saveBooking);
        backend.type("get_trip_detail", BookingApi::tripDetail);
        backend.type("update_ratings_comments", BookingApi::rate);
    }

    private static Object saveBooking(Backend.Request r) throws Exception {
        String refusal = refusal(r);
        if (refusal != null) return Backend.reply(0, refusal);
        int id = Store.insert("trips", tripRow(r));
        return Backend.reply(1, "Your booking is saved").put("trip_id", id);
    }

    /** Why a booking request can't be saved (no known car model, no pickup), or null. */
    static String refusal(Backend.Request r) {
        if (Store.find("models", "model_id", r.param("motor_model")) == null) return "Please choose a car model";
        if (r.param("pickup_place").trim().isEmpty()
                || Backend.number(r.param("pickup_latitude")) == 0 && Backend.number(r.param("pickup_longitude")) == 0)
            return "Please choose a pickup location";
        return null;
    }

    /**
     * A new trip row (not yet stored) from a booking request that {@link #refusal} accepts. An
     * advance_payment_amt above 0 is recorded as paid by wallet (wallet_payment "1") or card.
     */
    static JSONObject tripRow(Backend.Request r) throws Exception {
        JSONObject model = Store.find("models", "model_id", r.param("motor_model"));
        double advance = Backend.number(r.param("advance_payment_amt"));
        JSONArray advancePayments = new JSONArray();
        if (advance > 0)
            advancePayments.put(new JSONObject().put("payment_type", "1".equals(r.param("wallet_payment")) ? "W" : "CC")
                    .put("amount", WalletApi.money(advance)));
        JSONObject passenger = Store.find("passengers", "id", r.param("passenger_id"));
        return new JSONObject()
                .put("passenger_id", (int) Backend.number(r.param("passenger_id")))
                .put("travel_status", 11).put("trip_enroute", 0)
                .put("trip_type", (int) Backend.number(r.param("trip_type"))).put("zone_trip_type", 0)
                .put("booking_time", new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH).format(new Date()))
                .put("pickup_time", r.param("pickup_time"))
                .put("booked_location", r.param("booked_location"))
                .put("current_location", r.param("pickup_place"))
                .put("pickup_latitude", Backend.number(r.param("pickup_latitude")))
                .put("pickup_longitude", Backend.number(r.param("pickup_longitude")))
                .put("drop_location", r.param("dropup_place"))
                .put("drop_latitude", Backend.number(r.param("dropup_latitude")))
                .put("drop_longitude", Backend.number(r.param("dropup_longitude")))
                .put("model_id", model.getInt("model_id")).put("model_name", model.getString("model_name"))
                .put("short_description", model.getInt("capacity") + " seats, " + model.getInt("luggage") + " bags")
                .put("model_image_android", "")
                .put("flight_number", r.param("flight_number")).put("sign_plate_name", r.param("sign_plate_name"))
                .put("notes", r.param("notes"))
                .put("airport_pickup_location", Boolean.parseBoolean(r.param("airport_pickup_location")))
                .put("approx_distance", Backend.number(r.param("approx_distance")))
                .put("approx_duration", (int) Backend.number(r.param("approx_duration")))
                .put("approx_trip_fare", WalletApi.money(Backend.number(r.param("approx_trip_fare"))))
                .put("advance_trip_fare_details", r.param("advance_trip_fare_details"))
                .put("advance_paid_amount", advance > 0 ? WalletApi.money(advance) : "0")
                .put("advance_payment_details", advancePayments)
                .put("driver_name", "").put("driver_phone", "").put("driver_image", "").put("taxi_number", "")
                .put("driver_latitute", 0).put("driver_longtitute", 0)
                .put("corporate_company_id", passenger != null && passenger.optInt("corporate") == 1 ? "1" : "0")
                .put("rating", "").put("comments", "");
    }

    private static Object tripDetail(Backend.Request r) throws Exception {
        JSONObject detail = TripApi.detail(r);
        if (detail == null)
            return Backend.reply(0, "Trip not found");
        detail.put("pickup_date_time", detail.optString("pickup_time"));
        for (String field : FARE_FIELDS)
            if (!detail.has(field)) detail.put(field, "0");
        for (String field : new String[]{"hourly_cost", "waiting_time", "payment_type_label"})
            if (!detail.has(field)) detail.put(field, "");
        for (String field : new String[]{"category_details", "post_trip_payment_details"})
            if (!detail.has(field)) detail.put(field, new JSONArray());
        return Backend.reply(1, "").put("detail", detail);
    }

    private static Object rate(Backend.Request r) throws Exception {
        JSONObject trip = Store.find("trips", "id", r.param("pass_id"));
        if (trip == null) return Backend.reply(0, "Trip not found");
        if (Backend.number(r.param("ratings")) <= 0) return Backend.reply(0, "Please give a rating");
        synchronized (Store.class) {
            trip.put("rating", r.param("ratings")).put("comments", r.param("comments"));
        }
        return Backend.reply(1, "Thank you for your feedback");
    }
}

package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The backend replacement's part for trips: the passenger's upcoming bookings, cancelling, each
 * trip's detail and status, and the flight status service's replacement (flights.json).
 * <p>
 * With no driver app here, a trip moves on its own clock: each stage lasts trip.step.ms (system
 * property, default 10000 ms) from when the trip is first asked about: not yet confirmed (11) ->
 * driver assigned, nearest of drivers.json (9, trip_enroute 1) -> driver on the way (9,
 * trip_enroute 0, driving from his place to the pickup) -> arrived (3) -> started (2, driving to
 * the drop) -> ended: the fares are written and the trip waits for payment (5), or is completed
 * (1) when nothing is left to pay. A trip whose row has driver_cash_request ends with the
 * driver asking for the fare in cash: its status reply adds the wallet's share. Bookings for
 * later (0), paid (1) and cancelled (4) trips stay.
 */
class TripApi {
    private static final double TAX_PERCENT = 5;
    private static final String ROW_TIME = "yyyy-MM-dd hh:mm:ss a";

    static void register(Backend backend) {
        backend.type("passenger_upcoming_booking", TripApi::upcoming);
        backend.type("passenger_cancel_trip", TripApi::cancel);
        backend.type("passenger_trip_detail", r -> tripReply(r));
        backend.type("passenger_trip_status", r -> tripReply(r));
        backend.path("/flex/flightstatus/rest/v2/json/flight/status/", TripApi::flightStatus);
    }

    static long step() {
        return Long.getLong("trip.step.ms", 10000);
    }

    /** The request's trip (trip_id), when it is the passenger's (passenger_id, if sent). */
    private static JSONObject trip(Backend.Request r) {
        JSONObject trip = Store.find("trips", "id", r.param("trip_id"));
        if (trip == null || (!r.param("passenger_id").isEmpty() && !r.param("passenger_id").equals(trip.optString("passenger_id"))))
            return null;
        return trip;
    }

    /** A copy of the request's trip (see {@link #trip}) as it stands now, with trip_id; or null. */
    static JSONObject detail(Backend.Request r) throws Exception {
        JSONObject trip = trip(r);
        if (trip == null)
            return null;
        JSONObject detail;
        synchronized (Store.class) {
            advance(trip);
            detail = new JSONObject(trip.toString());
        }
        return detail.put("trip_id", trip.getInt("id"));
    }

    private static Object upcoming(Backend.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject trip : Store.all("trips", "passenger_id", r.param("passenger_id"))) {
            advance(trip);
            int status = trip.getInt("travel_status");
            if (status == 1 || status == 4)
                continue;
            list.put(new JSONObject()
                    .put("passengers_log_id", String.valueOf(trip.getInt("id")))
                    .put("travel_status", String.valueOf(status))
                    .put("travel_msg", message(trip))
                    .put("pickup_time", shown(trip.optString("pickup_time")))
                    .put("pickuptime", trip.optString("pickup_time"))
                    .put("flight_number", trip.optString("flight_number"))
                    .put("model_name", trip.optString("model_name"))
                    .put("profile_image", trip.optString("driver_image"))
                    .put("map_image", trip.optString("driver_image")));
        }
        if (list.length() == 0)
            return Backend.reply(0, "You have no upcoming trips");
        return Backend.reply(1, "").put("detail", list);
    }

    /** Cancels a trip the driver hasn't reached yet; an advance paid goes back to the wallet. */
    private static Object cancel(Backend.Request r) throws Exception {
        JSONObject trip = trip(r);
        if (trip == null)
            return Backend.reply(0, "Trip not found");
        if (r.param("reason").trim().isEmpty())
            return Backend.reply(0, "Please give a reason for cancelling");
        synchronized (Store.class) {
            advance(trip);
            int status = trip.getInt("travel_status");
            if (status != 11 && status != 0 && status != 9)
                return Backend.reply(0, status == 4 ? "This trip is already cancelled" : "This trip can no longer be cancelled");
            trip.put("travel_status", 4).put("cancel_reason", r.param("reason").trim());
            double advance = trip.optDouble("advance_paid_amount", 0);
            JSONObject passenger = Store.find("passengers", "id", trip.get("passenger_id"));
            if (advance > 0 && passenger != null) {
                WalletApi.move(passenger, advance, true, String.valueOf(trip.getInt("id")), 1);
                trip.put("refund_wallet_amt", WalletApi.money(advance));
            }
        }
        return Backend.reply(1, "Your trip has been cancelled");
    }

    /** The trip's row as it stands now, with what the trip screens read beside its fields. */
    private static Object tripReply(Backend.Request r) throws Exception {
        JSONObject detail = detail(r);
        if (detail == null)
            return Backend.reply(0, "Trip not found");
        double due = 0;
        if (detail.has("grand_total_fare") && detail.getInt("travel_status") == 5)
            due = WalletApi.round(detail.getDouble("grand_total_fare") - detail.optDouble("advance_paid_amount", 0));
        detail.put("message", message(detail))
                .put("pickup_location", detail.optString("current_location"))
                .put("trip_amt_need_to_pay", due);
        if (due > 0 && detail.optBoolean("driver_cash_request")) {
            // What the passenger's wallet covers of the due, and what is left in cash.
            double wallet = Store.find("passengers", "id", detail.get("passenger_id")).optDouble("wallet_amount", 0);
            detail.put("wallet_amount", WalletApi.money(wallet))
                    .put("trip_remaining_amt", WalletApi.money(Math.max(0, due - wallet)))
                    .put("minus_wallet_amt", WalletApi.money(Math.max(0, wallet - due)));
        }
        return Backend.reply(1, "").put("detail", detail);
    }

    private static String message(JSONObject trip) {
        switch (trip.optInt("travel_status")) {
            case 11:
                return "Waiting for a driver to accept your booking";
            case 0:
                return "Booked: a driver will be assigned before the pickup";
            case 9:
                return trip.optInt("trip_enroute") == 0 ? "Your driver is on the way" : "Your trip is confirmed";
            case 3:
                return "Your driver has arrived";
            case 2:
                return "Your trip has started";
            case 5:
                return trip.optBoolean("driver_cash_request") ? "Your driver asks you to pay the fare in cash"
                        : "Your trip has ended: please pay the fare";
            case 1:
                return "Your trip is completed";
            case 4:
                return "This trip was cancelled";
            default:
                return "";
        }
    }

    /** "2026-12-24 09:00:00 AM" as "24 Dec 2026, 09:00 AM" (other text as it is). */
    private static String shown(String rowTime) {
        try {
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH)
                    .format(new SimpleDateFormat(ROW_TIME, Locale.ENGLISH).parse(rowTime));
        } catch (Exception e) {
            return rowTime;
        }
    }

    /** Moves the trip through the stages its clock has passed, and its driver along the road. */
    static void advance(JSONObject trip) throws Exception {
        synchronized (Store.class) {
            long now = System.currentTimeMillis();
            if (!trip.has("trip_clock"))
                trip.put("trip_clock", now);
            while (now - trip.getLong("trip_clock") >= step() && nextStage(trip))
                trip.put("trip_clock", trip.getLong("trip_clock") + step());
            double part = Math.min(1, (now - trip.getLong("trip_clock")) / (double) step());
            int status = trip.getInt("travel_status");
            if (status == 9 && trip.getInt("trip_enroute") == 0)
                drive(trip, trip.optDouble("driver_home_latitude", trip.getDouble("pickup_latitude")),
                        trip.optDouble("driver_home_longitude", trip.getDouble("pickup_longitude")),
                        trip.getDouble("pickup_latitude"), trip.getDouble("pickup_longitude"), part);
            else if (status == 2 && trip.optDouble("drop_latitude", 0) != 0)
                drive(trip, trip.getDouble("pickup_latitude"), trip.getDouble("pickup_longitude"),
                        trip.getDouble("drop_latitude"), trip.getDouble("drop_longitude"), part);
        }
    }

    /** One stage on; false when the trip has no next stage on the clock. */
    private static boolean nextStage(JSONObject trip) throws Exception {
        switch (trip.getInt("travel_status")) {
            case 11:
                assignDriver(trip);
                trip.put("travel_status", 9).put("trip_enroute", 1);
                return true;
            case 9:
                if (trip.getInt("trip_enroute") == 1) {
                    trip.put("trip_enroute", 0);
                } else {
                    trip.put("travel_status", 3);
                    trip.put("driver_latitute", trip.getDouble("pickup_latitude")).put("driver_longtitute", trip.getDouble("pickup_longitude"));
                }
                return true;
            case 3:
                trip.put("travel_status", 2);
                return true;
            case 2:
                end(trip);
                return true;
            default:
                return false;
        }
    }

    private static void assignDriver(JSONObject trip) throws Exception {
        JSONObject nearest = null;
        for (JSONObject driver : Store.rows("drivers"))
            if (nearest == null || km(driver, trip) < km(nearest, trip))
                nearest = driver;
        if (nearest == null)
            return;
        trip.put("driver_name", nearest.getString("name")).put("driver_phone", nearest.getString("phone"))
                .put("driver_image", nearest.getString("image")).put("taxi_number", nearest.getString("taxi_number"))
                .put("driver_home_latitude", nearest.getDouble("latitude")).put("driver_home_longitude", nearest.getDouble("longitude"))
                .put("driver_latitute", nearest.getDouble("latitude")).put("driver_longtitute", nearest.getDouble("longitude"));
    }

    private static double km(JSONObject driver, JSONObject trip) throws Exception {
        return PlacesApi.distance(driver.getDouble("latitude"), driver.getDouble("longitude"),
                trip.getDouble("pickup_latitude"), trip.getDouble("pickup_longitude"));
    }

    /** Puts the driver the given part of the way along a straight road, facing along it. */
    private static void drive(JSONObject trip, double lat1, double lng1, double lat2, double lng2, double part) throws Exception {
        double bearing = Math.toDegrees(Math.atan2(lng2 - lng1, lat2 - lat1));
        trip.put("driver_latitute", lat1 + (lat2 - lat1) * part).put("driver_longtitute", lng1 + (lng2 - lng1) * part)
                .put("bearing", (bearing + 360) % 360);
    }

    /**
     * Ends the trip: fares from its car model's rates (models.json) over the booked distance and
     * time (straight-line distance when none was booked; hourly trips by the started hour), 5% tax.
     * What the advance doesn't cover is left to pay (5); a corporate trip goes to its company.
     */
    private static void end(JSONObject trip) throws Exception {
        JSONObject model = Store.find("models", "model_id", trip.get("model_id"));
        double distance = trip.optDouble("approx_distance", 0);
        if (distance <= 0 && trip.optDouble("drop_latitude", 0) != 0)
            distance = WalletApi.round(PlacesApi.distance(trip.getDouble("pickup_latitude"), trip.getDouble("pickup_longitude"),
                    trip.getDouble("drop_latitude"), trip.getDouble("drop_longitude")));
        int minutes = trip.optInt("approx_duration", 0);
        double distanceFare = WalletApi.round(distance * model.getDouble("per_km"));
        double minutesFare = WalletApi.round(minutes * model.getDouble("per_min"));
        double subtotal;
        String hourly = "";
        if (trip.optInt("trip_type") == 2) {
            subtotal = WalletApi.round(Math.max(1, Math.ceil(minutes / 60.0)) * model.getDouble("per_hour"));
            hourly = WalletApi.money(subtotal);
        } else {
            subtotal = Math.max(model.getDouble("min_fare"), WalletApi.round(model.getDouble("base_fare") + distanceFare + minutesFare));
        }
        double tax = WalletApi.round(subtotal * TAX_PERCENT / 100);
        double total = WalletApi.round(subtotal + tax);
        double due = WalletApi.round(total - trip.optDouble("advance_paid_amount", 0));
        trip.put("waiting_time", "0 min")
                .put("distance_fare", WalletApi.money(distanceFare)).put("minutes_fare", WalletApi.money(minutesFare))
                .put("waiting_fare", "0.00").put("hourly_cost", hourly).put("subtotal", WalletApi.money(subtotal))
                .put("category_details", new JSONArray()).put("driver_additional_fare", "0").put("additional_fare", "0")
                .put("total_additional_fare_amt", "0").put("tax_fare", WalletApi.money(tax))
                .put("grand_total_fare", WalletApi.money(total)).put("refund_wallet_amt", "0")
                .put("driver_latitute", trip.optDouble("drop_latitude", 0) != 0 ? trip.getDouble("drop_latitude") : trip.getDouble("pickup_latitude"))
                .put("driver_longtitute", trip.optDouble("drop_longitude", 0) != 0 ? trip.getDouble("drop_longitude") : trip.getDouble("pickup_longitude"));
        JSONArray payments = new JSONArray();
        if ("1".equals(trip.optString("corporate_company_id")) && due > 0) {
            payments.put(new JSONObject().put("payment_type", "C").put("amount", WalletApi.money(due)));
            trip.put("payment_type_label", "Corporate").put("travel_status", 1);
        } else if (due > 0) {
            trip.put("travel_status", 5);
        } else {
            trip.put("payment_type_label", "Advance").put("travel_status", 1);
        }
        trip.put("post_trip_payment_details", payments);
    }

    /**
     * The flight status service: .../status/{carrier}/{flight}/arr/{yyyy}/{MM}/{dd}, from
     * flights.json. The flight lands at its scheduled time plus its delay, in the arrival
     * airport's local time (this machine's); before that it is scheduled, then active for its
     * flight time, then landed. An unknown flight gives an empty appendix and no statuses.
     */
    private static Object flightStatus(Backend.Request r) throws Exception {
        // Only the path is read here, so the public service's required appId and appKey are never
        // checked.
        String[] parts = r.path.substring("/flex/flightstatus/rest/v2/json/flight/status/".length()).split("/");
        JSONObject appendix = new JSONObject();
        JSONArray statuses = new JSONArray();
        List<JSONObject> flights = new ArrayList<>();
        if (parts.length == 6)
            for (JSONObject flight : Store.all("flights", "carrier", parts[0].toUpperCase(Locale.US)))
                if (flight.getString("flight").equals(parts[1]))
                    flights.add(flight);
        for (JSONObject flight : flights) {
            SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            Date scheduled = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US)
                    .parse(parts[3] + "/" + parts[4] + "/" + parts[5] + " " + flight.getString("scheduled_arrival"));
            Calendar estimated = Calendar.getInstance();
            estimated.setTime(scheduled);
            estimated.add(Calendar.MINUTE, flight.optInt("delay_min"));
            long now = System.currentTimeMillis();
            // Only C, L, A and S come out here, while the public service also has codes such as D
            // for diverted.
            String code = flight.optBoolean("cancelled") ? "C"
                    : now >= estimated.getTimeInMillis() ? "L"
                    : now >= estimated.getTimeInMillis() - flight.getInt("flight_min") * 60000L ? "A" : "S";
            JSONObject times = new JSONObject()
                    .put("scheduledGateArrival", new JSONObject().put("dateLocal", local.format(scheduled)))
                    .put("estimatedGateArrival", new JSONObject().put("dateLocal", local.format(estimated.getTime())));
            if (code.equals("L"))
                times.put("actualRunwayArrival", new JSONObject().put("dateLocal", local.format(estimated.getTime())));
            statuses.put(new JSONObject().put("status", code)
                    .put("arrivalAirportFsCode", flight.getString("arrival_fs"))
                    .put("arrivalDate", new JSONObject().put("dateLocal", local.format(scheduled)))
                    .put("operationalTimes", times)
                    .put("airportResources", new JSONObject().put("arrivalTerminal", flight.getString("terminal"))
                            .put("arrivalGate", flight.getString("gate"))));
            appendix.put("airlines", new JSONArray().put(new JSONObject().put("fs", flight.getString("carrier"))
                    .put("name", flight.getString("airline"))));
            appendix.put("airports", new JSONArray().put(new JSONObject().put("fs", flight.getString("arrival_fs"))
                    .put("countryName", flight.getString("arrival_country"))));
        }
        return new JSONObject().put("appendix", appendix).put("flightStatuses", statuses);
    }
}

package backend;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * The backend replacement's part for the home screen: the booking settings (booking_settings.json:
 * one row, with the service areas) and the fare estimate of each car model (models.json rates).
 * A point-to-point fare is base + per km + per minute of the route, at least the minimum fare, and
 * 0 (no estimate) without a drop; an hourly fare is the hourly rate times the hours. The advance is
 * the model's percentage of the fare (of the minimum fare when there is no estimate).
 */
class HomeApi {
    static void register(Backend backend) {
        backend.type("booking_settings", r -> {
            JSONObject settings = new JSONObject(Store.rows("booking_settings").get(0).toString());
            settings.remove("service_areas");
            return settings.put("status", 1);
        });
        backend.type("trip_fare_estimation", HomeApi::estimate);
    }

    static JSONObject estimate(Backend.Request r) throws Exception {
        JSONObject passenger = Store.find("passengers", "id", r.param("passenger_id"));
        if (passenger == null || !"A".equals(passenger.optString("status")))
            return Backend.reply(-10, "Your account is not active. Please sign in again.");
        double[] pickup = MapsApi.point(r.param("pickup_latitude") + "," + r.param("pickup_longitude"));
        if (pickup == null) return Backend.reply(0, "Choose a pickup location");
        double[] drop = MapsApi.point(r.param("drop_latitude") + "," + r.param("drop_longitude"));
        if (!inServiceArea(pickup) || (drop != null && !inServiceArea(drop)))
            return Backend.reply(4, "Sorry, we don't serve this area yet");

        boolean hourly = "2".equals(r.param("trip_type"));
        double km = Backend.number(r.param("total_distance_in_km")), minutes = Backend.number(r.param("total_min"));
        JSONObject settings = Store.rows("booking_settings").get(0);
        JSONArray detail = new JSONArray();
        for (JSONObject model : Store.rows("models")) {
            double fare;
            if (hourly) {
                fare = model.getDouble("per_hour") * (minutes / 60);
            } else if (drop == null) {
                fare = 0;
            } else {
                fare = Math.max(model.getDouble("min_fare"),
                        model.getDouble("base_fare") + model.getDouble("per_km") * km + model.getDouble("per_min") * minutes);
            }
            double advance = Math.round((fare > 0 ? fare : model.getDouble("min_fare")) * model.getDouble("advance_percent")) / 100.0;
            detail.put(new JSONObject()
                    .put("model_id", model.getInt("model_id"))
                    .put("model_name", model.getString("model_name"))
                    .put("short_description", model.getInt("capacity") + " seats, " + model.getInt("luggage") + " bags")
                    .put("description", model.getString("model_name") + " for up to " + model.getInt("capacity") + " passengers")
                    .put("model_size", String.valueOf(model.getInt("capacity")))
                    .put("maximum_luggage", String.valueOf(model.getInt("luggage")))
                    .put("approx_fare_amt", WalletApi.money(fare))
                    .put("advance_amount", advance)
                    .put("large_image", Backend.url() + "/images/car_" + model.getInt("model_id") + ".png")
                    .put("focus_image", Backend.url() + "/images/car_" + model.getInt("model_id") + ".png")
                    .put("unfocus_image", Backend.url() + "/images/car_unfocus.png")
                    .put("trip_fare_details", new JSONObject().put("trip_type", hourly ? 2 : 1)
                            .put("total_fare", WalletApi.money(fare)).put("advance_amount", WalletApi.money(advance))));
        }
        return Backend.reply(1, "Fare estimated")
                .put("advance_payment_option", settings.getInt("advance_payment_option"))
                .put("detail", detail);
    }

    private static boolean inServiceArea(double[] at) throws Exception {
        JSONArray areas = Store.rows("booking_settings").get(0).getJSONArray("service_areas");
        for (int i = 0; i < areas.length(); i++) {
            JSONObject area = areas.getJSONObject(i);
            if (PlacesApi.distance(at[0], at[1], area.getDouble("lat"), area.getDouble("lng")) <= area.getDouble("radius_km"))
                return true;
        }
        return false;
    }

}

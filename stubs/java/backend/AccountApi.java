package backend;

import org.json.JSONObject;

/**
 * The backend replacement's part for the account settings: the passenger's notification switch
 * and sign-out (which drops the device token the pushes would go to).
 */
class AccountApi {
    static void register(Backend backend) {
        backend.type("passenger_notification", r -> {
            JSONObject passenger = Store.find("passengers", "id", r.param("passenger_id"));
            if (passenger == null) return Backend.reply(0, "Passenger not found");
            String value = r.param("notification");
            if (!value.equals("0") && !value.equals("1"))
                return Backend.reply(0, "Invalid notification setting");
            passenger.put("notification", Integer.parseInt(value));
            return Backend.reply(1, value.equals("1") ? "Notifications turned on" : "Notifications turned off");
        });
        backend.type("passenger_logout", r -> {
            JSONObject passenger = Store.find("passengers", "id", r.param("id"));
            if (passenger == null) return Backend.reply(0, "Passenger not found");
            passenger.put("device_token", "");
            return Backend.reply(1, "Signed out");
        });
    }
}

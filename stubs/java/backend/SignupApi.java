package backend;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Iterator;

/**
 * The backend replacement's part for sign-up: passenger_signup registers a passenger (email and
 * phone unique among the active ones). An email sign-up is active at once (status 1); a phone
 * sign-up waits (row status "P") for the code of its status-2 reply, which passenger_otp_verify
 * checks. No SMS can be sent here, so the reply always asks the app to show the code.
 */
class SignupApi {
    private static final SecureRandom random = new SecureRandom();

    static void register(Backend backend) {
        backend.type("passenger_signup", r -> {
            String email = r.param("email").trim();
            String phone = r.param("phone").trim();
            String countryCode = r.param("country_code").trim();
            if (email.isEmpty() && phone.isEmpty())
                return Backend.reply(0, "Enter an email or a mobile number");
            synchronized (Store.class) {
                for (Iterator<JSONObject> it = Store.rows("passengers").iterator(); it.hasNext(); ) {
                    JSONObject row = it.next();
                    boolean sameEmail = !email.isEmpty() && row.optString("email").equalsIgnoreCase(email);
                    boolean samePhone = !phone.isEmpty() && row.optString("phone").equals(phone)
                            && row.optString("country_code").equals(countryCode);
                    if (!sameEmail && !samePhone) continue;
                    if (row.optString("status").equals("P")) {
                        it.remove(); // an unverified sign-up gives way to the new one
                    } else {
                        return Backend.reply(0, sameEmail ? "This email is already registered"
                                : "This mobile number is already registered");
                    }
                }
                JSONObject row = new JSONObject()
                        .put("name", r.param("name")).put("email", email).put("phone", phone)
                        .put("country_code", countryCode).put("country_iso_code", r.param("country_iso_code"))
                        .put("password", r.param("password")).put("salutation", r.param("salutation"))
                        .put("device_token", r.param("device_token")).put("profile_image", "")
                        .put("wallet_amount", 0.0).put("corporate", 0).put("notification", 1)
                        .put("status", phone.isEmpty() ? "A" : "P");
                int id = Store.insert("passengers", row);
                if (phone.isEmpty())
                    return Backend.reply(1, "Registered").put("detail", detail(row));
                String otp = String.format("%04d", random.nextInt(10000));
                row.put("otp", otp);
                return Backend.reply(2, "Enter the code sent to your phone").put("otp", otp).put("otp_show", "1")
                        .put("detail", new JSONObject().put("id", id).put("phone", phone)
                                .put("country_code", countryCode).put("phone_exist", "0"));
            }
        });
        backend.type("passenger_otp_verify", r -> {
            JSONObject row = Store.find("passengers", "id", r.param("id"));
            if (row == null || !row.optString("status").equals("P"))
                return Backend.reply(0, "No sign-up waits for this code");
            if (!row.optString("otp").equals(r.param("otp").trim()))
                return Backend.reply(0, "The code is wrong");
            row.put("status", "A").remove("otp");
            return Backend.reply(1, "Phone verified").put("detail", detail(row));
        });
    }

    private static JSONObject detail(JSONObject row) throws Exception {
        return new JSONObject().put("passenger_id", row.getInt("id")).put("name", row.optString("name"))
                .put("email", row.optString("email")).put("phone", row.optString("phone"))
                .put("country_code", row.optString("country_code")).put("corporate", row.optString("corporate"))
                .put("profile_image", SettingsApi.picture(row));
    }
}

package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.io.File;

/**
 * The app's settings (settings.json: one row), the strings file of each language
 * (strings_&lt;code&gt;.xml under /strings/&lt;code&gt;.xml), the car models' images (/images/...png) and
 * the dynamic pages (pages.json).
 */
class SettingsApi {
    static void register(Backend backend) {
        backend.type("passenger_app_settings", r -> {
            JSONObject detail = new JSONObject(Store.rows("settings").get(0).toString());
            JSONObject passenger = Store.find("passengers", "id", r.param("passenger_id"));
            detail.put("NotificationEnabled", passenger == null ? "1" : passenger.optString("notification"));
            if (passenger != null)
                detail.put("CorporatePassenger", passenger.optString("corporate")).put("ProfileImage", picture(passenger));
            JSONArray languages = detail.getJSONArray("languages");
            for (int i = 0; i < languages.length(); i++) {
                JSONObject language = languages.getJSONObject(i);
                language.put("url", Backend.url() + "/strings/" + language.getString("code") + ".xml");
            }
            JSONArray models = new JSONArray();
            for (JSONObject model : Store.rows("models")) {
                String id = model.getString("model_id");
                models.put(new JSONObject().put("model_id", model.getInt("model_id"))
                        .put("model_name", model.getString("model_name"))
                        .put("image", Backend.url() + "/images/car_" + id + ".png")
                        .put("focus_image", Backend.url() + "/images/car_" + id + ".png")
                        .put("unfocus_image", Backend.url() + "/images/car_unfocus.png"));
            }
            detail.put("models", models);
            return new JSONObject().put("status", 1).put("detail", detail);
        });
        backend.path("/strings/", r -> {
            String code = r.path.substring("/strings/".length()).replace(".xml", "");
            if (!code.matches("[a-z]+")) throw new IllegalArgumentException("bad language " + code);
            return Store.text("strings_" + code + ".xml");
        });
        backend.path("/images/", r -> {
            String name = r.path.substring("/images/".length());
            if (!name.matches("[a-z_0-9]+\\.png")) throw new IllegalArgumentException("bad image " + name);
            return Files.readAllBytes(new File(Store.dir(), name).toPath());
        });
        backend.type("dynamic_page", r -> {
            JSONObject page = Store.find("pages", "pagename", r.param("pagename"));
            if (page == null) return Backend.reply(0, "Page not found");
            return new JSONObject().put("status", 1).put("detail", page);
        });
    }

    /** The address of the passenger's picture (a file served under /images/), or "" for none. */
    static String picture(JSONObject passenger) {
        String name = passenger.optString("profile_image");
        return name.isEmpty() ? "" : Backend.url() + "/images/" + name;
    }
}

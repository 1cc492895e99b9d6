package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The backend replacement's part for the SOS module: a user's emergency contacts (table contacts,
 * owned by sos_id + user_type) and the SOS alerts sent to them (table sos_alerts).
 */
class SosApi {
    static void register(Backend backend) {
        backend.type("sos_contact_list", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject row : contacts(r)) list.put(contact(row));
            return Backend.reply(1, "").put("detail", list);
        });
        backend.type("sos_add_contact", r -> {
            if (r.param("contact_name").trim().isEmpty() || r.param("contact_number").trim().isEmpty())
                return Backend.reply(0, "Enter the contact's name and phone number");
            JSONObject row = new JSONObject().put("sos_id", r.param("sos_id")).put("user_type", r.param("user_type"))
                    .put("contact_name", r.param("contact_name").trim())
                    .put("country_code", r.param("country_code").trim())
                    .put("contact_number", r.param("contact_number").trim());
            Store.insert("contacts", row);
            return Backend.reply(1, "Contact added").put("detail", contact(row));
        });
        backend.type("sos_delete_contact", r -> {
            for (JSONObject row : contacts(r)) {
                if (row.optString("id").equals(r.param("contact_id"))) {
                    synchronized (Store.class) {
                        Store.rows("contacts").remove(row);
                    }
                    return Backend.reply(1, "Contact deleted");
                }
            }
            return Backend.reply(0, "Contact not found");
        });
        backend.type("send_sos", r -> {
            List<JSONObject> contacts = contacts(r);
            if (contacts.isEmpty()) return Backend.reply(0, "No emergency contacts to alert");
            JSONArray numbers = new JSONArray();
            for (JSONObject row : contacts)
                numbers.put(row.optString("country_code") + row.optString("contact_number"));
            Store.insert("sos_alerts", new JSONObject().put("sos_id", r.param("sos_id"))
                    .put("user_type", r.param("user_type")).put("lat", r.param("sos_last_lat"))
                    .put("lng", r.param("sos_last_lng")).put("contacts", numbers));
            return Backend.reply(1, "Emergency alert sent to " + numbers.length() + " contact(s)");
        });
    }

    /** The contacts of the request's user. */
    private static List<JSONObject> contacts(Backend.Request r) {
        List<JSONObject> rows = Store.all("contacts", "sos_id", r.param("sos_id"));
        rows.removeIf(row -> !row.optString("user_type").equals(r.param("user_type")));
        return rows;
    }

    /** A contact as the app reads it. */
    private static JSONObject contact(JSONObject row) throws Exception {
        return new JSONObject().put("contact_id", row.getInt("id")).put("contact_name", row.optString("contact_name"))
                .put("country_code", row.optString("country_code")).put("contact_number", row.optString("contact_number"));
    }
}

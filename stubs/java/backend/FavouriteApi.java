package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The backend replacement's part for the passenger's favourite places (table favourites): each
 * row belongs to a passenger and has a type id, 1 home, 2 work, 3 other. A passenger keeps at most
 * one home and one work.
 */
class FavouriteApi {
    static void register(Backend backend) {
        backend.type("get_favourite_list", FavouriteApi::list);
        backend.type("add_favourite", r -> save(r, null));
        backend.type("edit_favourite", r -> {
            JSONObject row = find(r);
            return row == null ? Backend.reply(0, "Favourite place not found") : save(r, row);
        });
        backend.type("delete_favourite", r -> {
            JSONObject row = find(r);
            if (row == null) return Backend.reply(0, "Favourite place not found");
            synchronized (Store.class) {
                Store.rows("favourites").remove(row);
            }
            return Backend.reply(1, "Favourite place deleted");
        });
    }

    static JSONObject list(Backend.Request r) throws Exception {
        JSONArray detail = new JSONArray();
        for (JSONObject row : Store.all("favourites", "passenger_id", r.param("passenger_id")))
            detail.put(new JSONObject()
                    .put("p_favourite_id", String.valueOf(row.getInt("id")))
                    .put("p_favourite_place", row.getString("p_favourite_place"))
                    .put("p_fav_latitude", row.getString("p_fav_latitude"))
                    .put("p_fav_longtitute", row.getString("p_fav_longtitute"))
                    .put("fav_loction_type", row.getString("fav_loction_type"))
                    .put("fav_loction_type_id", row.getString("fav_loction_type_id"))
                    .put("is_airport", row.optInt("is_airport")));
        if (detail.length() == 0) return Backend.reply(0, "No favourite places saved");
        return Backend.reply(1, "Favourite places").put("detail", detail);
    }

    /** The passenger's favourite named by p_favourite_id, or null. */
    static JSONObject find(Backend.Request r) {
        JSONObject row = Store.find("favourites", "id", r.param("p_favourite_id"));
        return row != null && row.optString("passenger_id").equals(r.param("passenger_id")) ? row : null;
    }

    /** Adds a favourite (row null) or changes the given one from the request's fields. */
    static JSONObject save(Backend.Request r, JSONObject row) throws Exception {
        String passenger = r.param("passenger_id"), place = r.param("p_favourite_place").trim();
        String name = r.param("p_fav_locationtype").trim(), typeId = r.param("p_fav_locationtype_id");
        if (Store.find("passengers", "id", passenger) == null) return Backend.reply(0, "Invalid passenger");
        if (place.isEmpty() || name.isEmpty()) return Backend.reply(0, "Enter the place and its name");
        if (!typeId.matches("[123]")) return Backend.reply(0, "Invalid favourite type");
        try {
            Double.parseDouble(r.param("p_fav_latitude"));
            Double.parseDouble(r.param("p_fav_longtitute"));
        } catch (NumberFormatException e) {
            return Backend.reply(0, "Invalid location");
        }
        if (!typeId.equals("3"))
            for (JSONObject other : Store.all("favourites", "passenger_id", passenger))
                if (other != row && other.optString("fav_loction_type_id").equals(typeId))
                    return Backend.reply(0, (typeId.equals("1") ? "Home" : "Work") + " is already saved");
        JSONObject fields = row == null ? new JSONObject() : row;
        synchronized (Store.class) {
            fields.put("passenger_id", passenger)
                    .put("p_favourite_place", place)
                    .put("p_fav_latitude", r.param("p_fav_latitude"))
                    .put("p_fav_longtitute", r.param("p_fav_longtitute"))
                    .put("fav_loction_type", name)
                    .put("fav_loction_type_id", typeId)
                    .put("is_airport", r.body.optInt("is_airport"));
        }
        if (row == null) Store.insert("favourites", fields);
        return Backend.reply(1, row == null ? "Favourite place added" : "Favourite place updated");
    }
}

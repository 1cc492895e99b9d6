package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The backend replacement's part for place search: Google's place autocomplete and place details
 * web services answered from the place list (places.json), and the session token generator the
 * place picker asks for a token.
 */
class PlacesApi {
    static void register(Backend backend) {
        backend.path("/maps/api/place/autocomplete/json", PlacesApi::autocomplete);
        backend.path("/maps/api/place/details/json", PlacesApi::details);
        backend.path("/api/version4", r -> UUID.randomUUID().toString());
    }

    /** Places whose name or address holds the input (any case), nearest to "location" first. */
    static JSONObject autocomplete(Backend.Request r) throws Exception {
        String input = r.param("input").trim().toLowerCase(Locale.ROOT);
        if (input.isEmpty())
            return new JSONObject().put("status", "INVALID_REQUEST").put("predictions", new JSONArray());
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject place : Store.rows("places"))
            if ((place.optString("name") + "\n" + place.optString("address")).toLowerCase(Locale.ROOT).contains(input))
                found.add(place);
        double[] location = MapsApi.point(r.param("location"));
        if (location != null)
            found.sort(Comparator.comparingDouble(p -> distance(location[0], location[1], p.optDouble("lat"), p.optDouble("lng"))));
        JSONArray predictions = new JSONArray();
        // Every match becomes a prediction holding only place_id, description and secondary_text,
        // unlike Google's service, which returns at most five predictions with more fields such as
        // main_text and terms.
        for (JSONObject place : found)
            predictions.put(new JSONObject()
                    .put("place_id", place.getString("place_id"))
                    .put("description", place.optString("name") + ", " + place.optString("address"))
                    .put("structured_formatting", new JSONObject().put("secondary_text", place.optString("address"))));
        return new JSONObject().put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK").put("predictions", predictions);
    }

    /** The place with the given place id: name, address, location and types. */
    static JSONObject details(Backend.Request r) throws Exception {
        String id = r.param("placeid");
        if (id.isEmpty()) return new JSONObject().put("status", "INVALID_REQUEST");
        JSONObject place = Store.find("places", "place_id", id);
        if (place == null) return new JSONObject().put("status", "NOT_FOUND");
        return new JSONObject().put("status", "OK").put("result", new JSONObject()
                .put("name", place.optString("name"))
                .put("formatted_address", place.optString("address"))
                .put("geometry", new JSONObject().put("location",
                        new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"))))
                .put("types", place.optJSONArray("types") == null ? new JSONArray() : place.getJSONArray("types")));
    }

    /** Great-circle distance in km. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

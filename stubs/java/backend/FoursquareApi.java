package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend replacement's part for the Foursquare venue search: venues/suggestcompletion gives
 * the places of places.json whose name holds the query, nearest to the point "ll" first.
 */
class FoursquareApi {
    static void register(Backend backend) {
        backend.path("/venues/suggestcompletion", r -> {
            double[] ll = MapsApi.point(r.param("ll"));
            if (ll == null)
                return new JSONObject().put("meta", new JSONObject().put("code", 400)
                        .put("errorDetail", "ll must be lat,lng"));
            String query = r.param("query").trim().toLowerCase();
            List<JSONObject> venues = new ArrayList<>();
            for (JSONObject place : Store.rows("places")) {
                if (!place.optString("name").toLowerCase().contains(query)) continue;
                long distance = Math.round(1000 * PlacesApi.distance(ll[0], ll[1], place.getDouble("lat"), place.getDouble("lng")));
                venues.add(new JSONObject().put("id", place.optString("place_id")).put("name", place.optString("name"))
                        .put("location", new JSONObject().put("address", place.optString("address"))
                                .put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"))
                                .put("distance", distance)));
            }
            venues.sort((a, b) -> Long.compare(a.optJSONObject("location").optLong("distance"),
                    b.optJSONObject("location").optLong("distance")));
            return new JSONObject().put("meta", new JSONObject().put("code", 200))
                    .put("response", new JSONObject().put("minivenues", new JSONArray(venues)));
        });
    }
}

/*
 * Checks two outside-facing paths under Robolectric. Broadcasts of the Facebook app-call result
 * become log lines under the tag "HelloFacebook". A Retrofit client built on FourSquareService,
 * pointed at the URL in the maps.url system property, returns explore and geocode replies. Both
 * replies are read as untyped Gson maps and lists, so the casts follow the JSON shape.
 */
package com.jalnelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalnelor.service.FourSquareService;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The Facebook app-call receiver and the Foursquare calls. */
public class FacebookAndFoursquareTest extends TestBase {

    @Test
    public void appCallResultsAreLogged() {
        // Setting the package limits the broadcast to this app's receivers. The second broadcast
        // copies this intent and differs only in the call id and the added error extra.
        Intent result = new Intent("com.facebook.platform.AppCallResultBroadcast").setPackage(app().getPackageName())
                .putExtra("app_call_id", "42").putExtra("action", "share");
        app().sendBroadcast(result);
        app().sendBroadcast(new Intent(result).putExtra("app_call_id", "43").putExtra("error", "cancelled"));
        // Receivers run on the main looper, so it is idled before the log is read. The expected
        // list follows the send order: 42 succeeds, 43 fails.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HelloFacebook")) logged.add(item.msg);
        assertEquals("[Photo uploaded by call 42 succeeded., Photo uploaded by call 43 failed.]", logged.toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void venuesNearPointAndBoundsOfAddress() throws Exception {
        // With no model class, Gson turns objects into maps, arrays into lists and numbers into
        // Double, which is why the viewport corners are read as Double.
        FourSquareService api = new Retrofit.Builder().baseUrl(System.getProperty("maps.url"))
                .addConverterFactory(GsonConverterFactory.create()).build().create(FourSquareService.class);
        Map<String, Object> explore = (Map<String, Object>) api.requestExplore("20181201", "19.70,-72.20", "airport", "token")
                .execute().body();
        List<Map<String, Object>> venues = (List<Map<String, Object>>) ((Map<String, Object>) explore.get("response")).get("minivenues");
        assertEquals(2, venues.size());
        assertEquals("Cap-Haïtien International Airport", venues.get(0).get("name"));
        assertEquals("Toussaint Louverture International Airport", venues.get(1).get("name"));

        Map<String, Object> geocode = (Map<String, Object>) api.requestBounds("Champ de Mars").execute().body();
        Map<String, Object> result = ((List<Map<String, Object>>) geocode.get("results")).get(0);
        Map<String, Map<String, Double>> viewport = (Map<String, Map<String, Double>>) ((Map<String, Object>) result.get("geometry")).get("viewport");
        double lat = 18.5435, lng = -72.3388;
        // The test does not check fixed bounds; the viewport only has to contain the point. For
        // example, southwest lat < 18.5435 < northeast lat, and the same for -72.3388 between the
        // longitudes.
        assertEquals(true, viewport.get("southwest").get("lat") < lat && lat < viewport.get("northeast").get("lat"));
        assertEquals(true, viewport.get("southwest").get("lng") < lng && lng < viewport.get("northeast").get("lng"));
    }
}

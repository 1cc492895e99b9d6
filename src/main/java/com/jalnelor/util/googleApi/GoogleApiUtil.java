/*
 * Wraps four map web-service endpoints behind one lazily built Retrofit Service. Each public
 * method calls service(), enqueues its call and hands the reply to a CallBack. Directions,
 * autocomplete and details share Relay, which needs from each subclass only how to read the body's
 * status. Reverse geocoding uses its own callback and turns the first result into the String[]
 * address through toAddress. The Service and its main-thread executor are created on the first
 * call and shared by every instance.
 */
package com.jalnelor.util.googleApi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.annotations.SerializedName;
import com.jalnelor.util.CallBack;
import com.jalnelor.util.googleApi.model.AutoCompleteResponse;
import com.jalnelor.util.googleApi.model.DirectionModel;
import com.jalnelor.util.googleApi.model.PlaceDetailsResponse;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Client of Google's map web services: directions, reverse geocoding, place autocomplete and place
 * details. The base address is the system property maps.url (else Google's). Every reply reaches
 * its CallBack on the main thread: success for an "OK" reply, responseFailure for another status,
 * connectionFailure when the call failed.
 */
public class GoogleApiUtil {

    private static final String DEFAULT_BASE_URL = "https://maps.googleapis.com/";
    /**
     * The autocomplete search radius in metres around the given location, 50 km.
     */
    private static final int AUTOCOMPLETE_RADIUS_METRES = 50000;
    /**
     * Built once by service() and reused; it is only read and written inside that synchronized
     * method.
     */
    private static Service service;

    private interface Service {
        @GET("maps/api/directions/json")
        Call<DirectionModel> directions(@Query("origin") String origin, @Query("destination") String destination,
                                        @Query("departure_time") long departureTime, @Query("mode") String mode);

        @GET("maps/api/geocode/json")
        Call<GeocodeResponse> reverseGeocode(@Query("latlng") String latLng);

        @GET("maps/api/place/autocomplete/json")
        Call<AutoCompleteResponse> autocomplete(@Query("input") String input, @Query("location") String location,
                                                @Query("radius") int radius, @Query("sessiontoken") String sessionToken);

        @GET("maps/api/place/details/json")
        Call<PlaceDetailsResponse> details(@Query("placeid") String placeId, @Query("fields") String fields);
    }

    /** The geocoding reply, as far as the address array needs it. */
    private static class GeocodeResponse {
        /**
         * Gson fills these by field name and ignores the reply's other fields.
         */
        String status;
        List<GeocodeResult> results;
    }

    private static class GeocodeResult {
        /**
         * Gson fills this from the JSON key formatted_address.
         */
        @SerializedName("formatted_address")
        String formattedAddress;
        List<String> types;
    }

    /**
     * synchronized so two threads calling it first at the same time cannot build two services. The
     * base address is read here once, so changing maps.url after the first call has no effect.
     */
    private static synchronized Service service() {
        if (service == null) {
            // Retrofit runs callbacks through this executor; posting them to the main looper is
            // what puts every CallBack call on the main thread, so callers may touch views.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder()
                    .baseUrl(System.getProperty("maps.url", DEFAULT_BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build()
                    .create(Service.class);
        }
        return service;
    }

    /**
     * A driving route between two "lat,lng" points, leaving at the given time (epoch milliseconds;
     * a past time means now).
     */
    public void getDirection(String from, String to, long departureTime, final CallBack<DirectionModel> callBack) {
        // The service takes seconds, and a time before now is raised to now: with now at 5000 ms,
        // a departureTime of 2000 sends 5 and one of 9000 sends 9.
        long seconds = Math.max(departureTime, System.currentTimeMillis()) / 1000;
        service().directions(from, to, seconds, "driving").enqueue(new Relay<DirectionModel>(callBack) {
            @Override
            String status(DirectionModel body) {
                return body.status;
            }
        });
    }

    /**
     * The address at a point, as the array [0] address (only its first part when shortAddress)
     * and [6] "true" when the place is an airport, else "false"; [1] to [5], which no caller
     * reads, stay empty. A reply without results gives responseFailure(null).
     */
    public void geoCoderToAdressInit(Context context, final CallBack<String[]> callBack, double lat, double lng,
                                     final boolean shortAddress) {
        // Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale; %f prints
        // six decimals, so 18.5 and -72.3 become "18.500000,-72.300000".
        String latLng = String.format(Locale.ENGLISH, "%f,%f", lat, lng);
        service().reverseGeocode(latLng).enqueue(new Callback<GeocodeResponse>() {
            @Override
            public void onResponse(Call<GeocodeResponse> call, Response<GeocodeResponse> response) {
                GeocodeResponse body = response.body();
                // A null body means an unsuccessful HTTP status or an unreadable reply; it is
                // reported like a lost connection, with the code in the message.
                if (body == null) {
                    callBack.connectionFailure(new IOException("geocoding failed: HTTP " + response.code()));
                } else if (!"OK".equals(body.status) || body.results == null || body.results.isEmpty()) {
                    // Any status other than OK, or an empty result list, ends here without a body.
                    callBack.responseFailure(null);
                } else {
                    // Only the first result is used.
                    callBack.success(toAddress(body.results.get(0), shortAddress));
                }
            }

            @Override
            public void onFailure(Call<GeocodeResponse> call, Throwable t) {
                callBack.connectionFailure(t);
            }
        });
    }

    private static String[] toAddress(GeocodeResult result, boolean shortAddress) {
        String[] address = {"", "", "", "", "", "", "false"};
        // A missing address becomes "", so split and toLowerCase below do not see null.
        String formatted = result.formattedAddress == null ? "" : result.formattedAddress;
        // With shortAddress, "Gate 2, Main Rd, Town" gives "Gate 2".
        address[0] = shortAddress ? formatted.split(",")[0].trim() : formatted;
        String lower = formatted.toLowerCase(Locale.ENGLISH);
        // Either a result type of airport or the words in the text mark an airport: after
        // lowercasing, "North Air Port Rd" matches the second word form.
        boolean airport = (result.types != null && result.types.contains("airport"))
                || lower.contains("airport") || lower.contains("air port");
        address[6] = String.valueOf(airport);
        return address;
    }

    /**
     * Places matching the typed text near "lat,lng". The returned call can be cancelled; a
     * cancelled call reports nothing.
     */
    public Call<AutoCompleteResponse> getAutoCompletePlace(String query, String location, String sessionToken,
                                                           final CallBack<AutoCompleteResponse> callBack) {
        // The same Call is enqueued and returned, so when the caller cancels it, Relay drops both
        // the reply and the failure.
        Call<AutoCompleteResponse> call = service().autocomplete(query, location, AUTOCOMPLETE_RADIUS_METRES, sessionToken);
        call.enqueue(new Relay<AutoCompleteResponse>(callBack) {
            @Override
            String status(AutoCompleteResponse body) {
                return body.status;
            }
        });
        return call;
    }

    /** A place's name, address, types and location. */
    public void getDetailsFromPlaceId(String placeId, final CallBack<PlaceDetailsResponse> callBack) {
        // The fields list limits the reply to what PlaceDetailsResponse reads.
        service().details(placeId, "name,formatted_address,geometry,types").enqueue(new Relay<PlaceDetailsResponse>(callBack) {
            @Override
            String status(PlaceDetailsResponse body) {
                return body.status;
            }
        });
    }

    /** Hands a reply to a CallBack by its status. */
    private abstract static class Relay<T> implements Callback<T> {
        private final CallBack<T> callBack;

        Relay(CallBack<T> callBack) {
            this.callBack = callBack;
        }

        /**
         * Each subclass reads status from its own body type, because the three reply models share
         * no common type.
         */
        abstract String status(T body);

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // A reply that arrives after a cancel is dropped, so an older autocomplete query
            // cannot overwrite a newer one.
            if (call.isCanceled()) return;
            T body = response.body();
            // A null body comes from a non-2xx status or an unparsable reply and becomes a
            // connectionFailure carrying the code, such as "HTTP 500".
            if (body == null)
                callBack.connectionFailure(new IOException("HTTP " + response.code()));
            else if ("OK".equals(status(body)))
                callBack.success(body);
            else
                callBack.responseFailure(body);
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            if (!call.isCanceled())
                callBack.connectionFailure(t);
        }
    }
}

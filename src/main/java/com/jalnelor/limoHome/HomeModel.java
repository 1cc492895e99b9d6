/*
 * Data layer for the home screen. It reads and writes session values through SessionSave and sends
 * booking-settings, fare-estimate and favourite-list requests through APIService_Retrofit_JSON. It
 * also uses GoogleApiUtil for reverse geocoding and directions. Reverse-geocoding requests are
 * posted to a Handler through one reusable task. googleApiUtil is created only in
 * decodeCoordinatesToAddress, so callRouteApi needs that method to have run at least once first.
 */
package com.jalnelor.limoHome;

import android.content.Context;
import android.os.Handler;

import com.jalnelor.data.FavList;
import com.jalnelor.interfaces.APIResult;
import com.jalnelor.service.APIService_Retrofit_JSON;
import com.jalnelor.util.CallBack;
import com.jalnelor.util.SessionSave;
import com.jalnelor.util.TaxiUtil;
import com.jalnelor.util.googleApi.GoogleApiUtil;
import com.jalnelor.util.googleApi.model.DirectionModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeModel implements HomeContract.Model {

    private GoogleApiUtil googleApiUtil;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs
     * this model.
     */
    private Handler handler = new Handler();
    /**
     * One instance is reused for every lookup, so posting it again replaces any earlier pending
     * request.
     */
    private Runnable runnable;
    private Context context;

    HomeModel(Context context) {
        this.context = context;
    }

    @Override
    public void decodeCoordinatesToAddress(CallBack<String[]> listener, double lat, double lng) {
        if (googleApiUtil == null) googleApiUtil = new GoogleApiUtil();

        if (runnable == null)
            runnable = new Runnable(context.getApplicationContext());

        // Removing the pending post before overwriting the fields collapses rapid calls into one
        // lookup, using the newest listener and coordinates. A listener that was replaced before
        // its post ran is never called.
        handler.removeCallbacks(runnable);
        runnable.listener = listener;
        runnable.lat = lat;
        runnable.lng = lng;
        handler.post(runnable);

    }

    @Override
    public String getStringSession(String key) {
        return SessionSave.getSession(key, context);
    }

    @Override
    public void saveFavListSession(String key, ArrayList<FavList> favList) {
        SessionSave.saveFavArrayList(key, favList, context);
    }

    @Override
    public void saveStringSession(String key, String data) {
        SessionSave.saveSession(key, data, context);
    }

    @Override
    public void getHomeSettings(APIResult listener) {
        // Sends the query type=booking_settings, and the result comes back through the listener.
        APIService_Retrofit_JSON call = new APIService_Retrofit_JSON(context, listener, "", true);
        call.execute("type=booking_settings");
    }

    @Override
    public void callRouteApi(String from, String to, long maxTimeout, CallBack<DirectionModel> directionModelCallBack) {
        googleApiUtil.getDirection(from, to, maxTimeout, directionModelCallBack);
    }

    @Override
    public void esimateFare(JSONObject postdata, APIResult listener) {
        try {
            // The passenger id comes from the session key "Id".
            postdata.put("passenger_id", getStringSession("Id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With Lang "en", this builds API_BASE_URL + "/?lang=en&type=trip_fare_estimation".
        String URL = TaxiUtil.API_BASE_URL + "/?lang=" + getStringSession("Lang") + "&type=trip_fare_estimation";

        APIService_Retrofit_JSON call = new APIService_Retrofit_JSON(context, listener, postdata, false, URL);
        call.execute();
    }

    @Override
    public void FavList(APIResult listener) {
        JSONObject postdata = new JSONObject();
        try {
            postdata.put("passenger_id", getStringSession("Id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String URL = TaxiUtil.API_BASE_URL + "/?lang=" + getStringSession("Lang") + "&type=get_favourite_list";

        APIService_Retrofit_JSON call = new APIService_Retrofit_JSON(context, listener, postdata, false, URL);
        call.execute();
    }

    /**
     * Named Runnable, which hides java.lang.Runnable inside HomeModel, so the interface must be
     * written out in full.
     */
    private class Runnable implements java.lang.Runnable{

        CallBack<String[]> listener;
        double lat,lng;
        Context context;

        Runnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Reads listener, lat and lng when it runs, so it uses whatever values were set last
            // before the Handler ran it.
            googleApiUtil.geoCoderToAdressInit(context.getApplicationContext(),listener,lat,lng, false);
        }
    }
}

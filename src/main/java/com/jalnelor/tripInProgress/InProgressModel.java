/*
 * Carries out the presenter's requests. The three trip calls share one body built by tripRequest
 * and go to the backend through APIService_Retrofit_JSON. The route lookup goes to GoogleApiUtil,
 * and session values come from SessionSave.
 */
package com.jalnelor.tripInProgress;

import android.content.Context;

import com.jalnelor.interfaces.APIResult;
import com.jalnelor.service.APIService_Retrofit_JSON;
import com.jalnelor.service.APIService_Retrofit_JSON_NoProgress;
import com.jalnelor.util.CallBack;
import com.jalnelor.util.SessionSave;
import com.jalnelor.util.googleApi.GoogleApiUtil;
import com.jalnelor.util.googleApi.model.DirectionModel;

import org.json.JSONException;
import org.json.JSONObject;

public class InProgressModel implements InProgressContract.Model {
    private final Context context;
    /**
     * Created on the first route request and reused after that.
     */
    private GoogleApiUtil googleApiUtil;

    InProgressModel(Context context) {
        this.context = context;
    }

    /**
     * Every trip request carries the trip id as a number and the session's passenger Id; a
     * JSONException leaves a key out but the object is still returned.
     */
    private JSONObject tripRequest(int tripId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", tripId);
            jsonObject.put("passenger_id", getStringSession("Id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void getTripDetail(int tripId, APIResult result) {
        // This one-off load shows the progress dialog.
        new APIService_Retrofit_JSON(context, result, tripRequest(tripId), false).execute("type=passenger_trip_detail");
    }

    @Override
    public void getTripStatus(int tripId, APIResult result) {
        // Polled in the background, so no progress dialog.
        new APIService_Retrofit_JSON_NoProgress(context, result, tripRequest(tripId), false).execute("type=passenger_trip_status");
    }

    @Override
    public void cancelTrip(int tripId, String reason, APIResult result) {
        JSONObject jsonObject = tripRequest(tripId);
        try {
            // The reason is added to the shared body, so the cancellation sends trip_id,
            // passenger_id and reason.
            jsonObject.put("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new APIService_Retrofit_JSON(context, result, jsonObject, false).execute("type=passenger_cancel_trip");
    }

    @Override
    public void callRouteApi(String from, String to, CallBack<DirectionModel> callBack) {
        if (googleApiUtil == null) googleApiUtil = new GoogleApiUtil();
        googleApiUtil.getDirection(from, to, System.currentTimeMillis(), callBack);
    }

    @Override
    public String getStringSession(String key) {
        // Reads the value saved in the session for this model's context.
        return SessionSave.getSession(key, context);
    }
}

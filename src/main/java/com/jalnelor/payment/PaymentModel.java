/*
 * Maps each Model method to a request type and sends it through post, which adds passenger_id and
 * picks the request class. The card list and the trip status run without a progress dialog, so
 * loading and polling do not cover the screen; adding, deleting, paying, booking and topping up
 * the wallet show one. If building the body throws a JSON error, the error is printed, nothing is
 * sent, and the APIResult is never called.
 */
package com.jalnelor.payment;

import android.content.Context;

import com.jalnelor.interfaces.APIResult;
import com.jalnelor.service.APIService_Retrofit_JSON;
import com.jalnelor.service.APIService_Retrofit_JSON_NoProgress;
import com.jalnelor.util.SessionSave;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment screen's backend calls. Each one sends the signed-in passenger's id (session key
 * "Id") with its own fields; the reply reaches the given APIResult.
 */
public class PaymentModel implements PaymentContract.Model {
    private final Context context;

    PaymentModel(Context context) {
        this.context = context;
    }

    @Override
    public String getStringSession(String key) {
        return SessionSave.getSession(key, context);
    }

    @Override
    public void getCardList(APIResult apiResult) {
        // Starts from an empty body; post adds passenger_id.
        post("passenger_card_list", new JSONObject(), apiResult, false);
    }

    @Override
    public void addCard(JSONObject data, APIResult apiResult) {
        post("passenger_add_card", data, apiResult, true);
    }

    @Override
    public void deleteCard(String cardId, APIResult apiResult) {
        try {
            post("passenger_delete_card", new JSONObject().put("passenger_card_id", cardId), apiResult, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void tripPayment(JSONObject data, APIResult apiResult) {
        post("passenger_trip_payment", data, apiResult, true);
    }

    @Override
    public void saveBooking(JSONObject data, APIResult apiResult) {
        post("savebooking_payment", data, apiResult, true);
    }

    @Override
    public void addWalletAmount(JSONObject data, APIResult apiResult) {
        post("passenger_add_wallet_amount", data, apiResult, true);
    }

    @Override
    public void getTripStatus(String tripId, APIResult apiResult) {
        try {
            post("passenger_trip_status", new JSONObject().put("trip_id", tripId), apiResult, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls with progress show the request's own progress dialog; the others run quietly.
     */
    private void post(String type, JSONObject data, APIResult apiResult, boolean progress) {
        try {
            // The id is put into the caller's own object, so callers' data need not carry it and
            // comes back changed.
            data.put("passenger_id", getStringSession("Id"));
            if (progress)
                new APIService_Retrofit_JSON(context, apiResult, data, false).execute("type=" + type);
            else
                new APIService_Retrofit_JSON_NoProgress(context, apiResult, data, false).execute("type=" + type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

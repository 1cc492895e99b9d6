/*
 * Fetches wallet history from the backend. It reads the passenger id from the session, builds a
 * JSON body with the page start and limit, and posts it through the Retrofit JSON service without
 * a progress indicator. The outcome reaches the given APIResult.
 */
package com.jalnelor.walletHistory;

import android.content.Context;

import com.jalnelor.interfaces.APIResult;
import com.jalnelor.service.APIService_Retrofit_JSON_NoProgress;
import com.jalnelor.util.SessionSave;

import org.json.JSONObject;

public class WalletHistoryModel implements WalletHistoryContract.Model {

    private Context context;

    WalletHistoryModel(Context context) {
        this.context = context;
    }

    @Override
    public String getStringSession(String key) {
        // Reads a stored session value using the context given at construction.
        return SessionSave.getSession(key, context);
    }

    @Override
    public void getWalletHistory(int start, int maxLimit, APIResult apiResult) {
        // If building or sending the request throws, the error is only printed and apiResult is
        // never called.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("passenger_id", getStringSession("Id"));
            jsonObject.put("start", start);
            jsonObject.put("limit", maxLimit);
            // The request type is selected by the query string passed to execute.
            new APIService_Retrofit_JSON_NoProgress(context, apiResult, jsonObject, false)
                    .execute("type=passenger_wallet_log_details");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

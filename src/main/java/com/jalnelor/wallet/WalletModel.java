/*
 * Fetches the wallet details of the current passenger and reads session strings from the Context
 * it is given. getWallet puts the Id session value into a JSON body as passenger_id. It then runs
 * APIService_Retrofit_JSON with the passenger_wallet_details type, and the response goes to the
 * caller's APIResult.
 */
package com.jalnelor.wallet;

import android.content.Context;

import com.jalnelor.interfaces.APIResult;
import com.jalnelor.service.APIService_Retrofit_JSON;
import com.jalnelor.util.SessionSave;

import org.json.JSONObject;

public class WalletModel implements WalletContract.Model {
    private Context context;
    private String userId;
    WalletModel(Context context) {
        this.context = context;
    }

    @Override
    public void getWallet(APIResult apiResult) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("passenger_id", getStringSession("Id"));
            new APIService_Retrofit_JSON(context, apiResult, jsonObject, false).execute("type=passenger_wallet_details");
        } catch (Exception e) {
            // If building the request fails, the error is only printed and this method never runs
            // the callback.
            e.printStackTrace();
        }
    }

    @Override
    public String getStringSession(String key) {
        return SessionSave.getSession(key, context);
    }
}

/*
 * Connects model and view. The constructor registers itself with the view. start asks the model
 * for wallet details. A successful response with status 1 passes its detail object to showWallet,
 * and any other status shows the response's message.
 */
package com.jalnelor.wallet;

import com.jalnelor.interfaces.APIResult;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletPresenter implements WalletContract.Presenter {
    private WalletContract.Model model;
    private WalletContract.View view;
    WalletPresenter(WalletContract.Model model, WalletContract.View view) {
        this.model = model;
        this.view = view;
        // This must come after the model is assigned, because setPresenter calls getStringSession,
        // which delegates to the model.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        model.getWallet(new APIResult() {
            @Override
            public void getResult(boolean isSuccess, String result) {
                // An unsuccessful call is ignored, so the view keeps what it already shows.
                if(isSuccess){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if(jsonObject.getInt("status")==1){
                            view.showWallet(jsonObject.getJSONObject("detail"));
                        }else{
                            view.showMessage(0, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing status, detail or message key is printed and
                        // nothing is shown.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public String getStringSession(String key) {
        return model.getStringSession(key);
    }
}

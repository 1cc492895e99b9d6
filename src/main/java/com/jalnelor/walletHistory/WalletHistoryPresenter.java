/*
 * Drives the wallet history screen. start() shows the loader and requests page 0. Each response
 * closes the loader and is parsed from JSON. Then either the parsed entries and the wallet balance
 * go to the view, or the server message is shown. Later pages are requested by the view through
 * callWalletHistory while it scrolls.
 */
package com.jalnelor.walletHistory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnelor.interfaces.APIResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletHistoryPresenter implements WalletHistoryContract.Presenter {

    private WalletHistoryContract.Model model;
    private WalletHistoryContract.View view;

    /**
     * Public because the view uses the same page size for its paging thresholds.
     */
    public static final int PAGE_SIZE = 10;
    private static final int FIRST_PAGE = 0;

    WalletHistoryPresenter(WalletHistoryContract.Model model, WalletHistoryContract.View view) {
        this.model = model;
        this.view = view;
        // Gives the view a reference back, so it can request further pages.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        // Only the first load shows the loading dialog; pages requested from scrolling do not.
        view.showDialog();
        callWalletHistory(FIRST_PAGE, PAGE_SIZE);
    }

    @Override
    public void callWalletHistory(int start, int maxLimit) {
        model.getWalletHistory(start, maxLimit, new APIResult() {
            @Override
            public void getResult(boolean isSuccess, String response) {
                try {
                    // The dialog is closed before the outcome is checked, so it is dismissed on
                    // success, on status failure and on a failed call.
                    view.closeDialog();
                    // When the call fails, nothing beyond closing the dialog happens.
                    if (isSuccess) {
                        JSONObject jsonObject = new JSONObject(response);
                        // A status other than 1 means the server sent a message to show instead of
                        // data.
                        if (jsonObject.getInt("status") == 1) {
                            Gson gson = new Gson();
                            // Gson maps the detail array onto Detail objects by field name; the
                            // wrapper's other fields are read directly from the JSONObject.
                            List<WalletHistoryResponse.Detail> detail = gson.fromJson(jsonObject.getJSONArray("detail").toString(), new TypeToken<List<WalletHistoryResponse.Detail>>(){}.getType());
                            // The entries are handed over before the balance; the view appends
                            // them to the entries it already shows.
                            view.setWalletHistoryList(detail);
                            view.showWalletAmountDate(jsonObject.getString("passenger_wallet_amt"), jsonObject.getString("last_wallet_recharge_date"));
                        } else {
                            view.showMessage(0, jsonObject.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.closeDialog();
                }
            }
        });

    }
}

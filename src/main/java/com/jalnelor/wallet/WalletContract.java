/*
 * Sets out the three roles of the wallet screen: a Model that fetches wallet details and reads
 * session strings, a View that shows either the details or a message, and a Presenter between
 * them.
 */
package com.jalnelor.wallet;

import com.jalnelor.BasePresenter;
import com.jalnelor.BaseView;
import com.jalnelor.interfaces.APIResult;

import org.json.JSONObject;

public interface WalletContract {
    interface Model {
        void getWallet(APIResult apiResult);
        String getStringSession(String key);
    }
    interface View extends BaseView<Presenter> {
        void attachActivity(WalletActivity activity);
        void showMessage(int type, String message);
        void showWallet(JSONObject result);
    }
    interface Presenter extends BasePresenter {
        /**
         * Lets the view read session values such as the currency without holding the model.
         */
        String getStringSession(String key);
    }
}

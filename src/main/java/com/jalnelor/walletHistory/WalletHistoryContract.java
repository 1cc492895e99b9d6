/*
 * Declares the three roles of the wallet history screen. The presenter asks the model for pages of
 * history, and the model reports raw responses through APIResult. The presenter then pushes parsed
 * results, balance and messages to the view.
 */
package com.jalnelor.walletHistory;

import com.jalnelor.BasePresenter;
import com.jalnelor.BaseView;
import com.jalnelor.interfaces.APIResult;

import java.util.List;

public interface WalletHistoryContract {

    interface View extends BaseView<Presenter> {
        void attachActivity(WalletHistoryActivity walletHistoryActivity);
        void showMessage(int type, String message);
        void showWalletAmountDate(String passengerWalletAmt, String lastWalletRechargeDate);
        void setWalletHistoryList(List<WalletHistoryResponse.Detail> detail);
        void showDialog();
        void closeDialog();
    }

    interface Model {
        String getStringSession(String key);
        /**
         * Callers pass start as a page number from 0, since the view adds one per page, and
         * maxLimit as the page size.
         */
        void getWalletHistory(int start, int maxLimit, APIResult apiResult);
    }

    interface Presenter extends BasePresenter {
        void callWalletHistory(int start, int maxLimit);

    }
}

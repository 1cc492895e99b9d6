/*
 * Splits the payment screen into a View that only displays, a Presenter that turns user actions
 * into requests, and a Model that makes the backend calls. Each Model call reports through an
 * APIResult instead of returning a value, so results come back later and the Presenter decides
 * what the View shows.
 */
package com.jalnelor.payment;

import com.jalnelor.BasePresenter;
import com.jalnelor.BaseView;
import com.jalnelor.data.CreditCardData;
import com.jalnelor.interfaces.APIResult;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * MVP contract for the payment screen. Screen types: 1 saved cards, 3 advance payment of a
 * booking, 4 payment of a trip's due amount, 5 adding money to the wallet.
 */
public interface PaymentContract {

    interface View extends BaseView<Presenter> {
        /**
         * Gives the view its activity; PaymentActivity calls this last, once the presenter exists.
         */
        void attachActivity(PaymentActivity paymentActivity);

        /**
         * 121 shows a non-cancelable alert, 171 opens the success screen, others a plain alert.
         */
        void showMessage(int code, String msg);

        void cardAdded();

        void showDialog();

        void closeDialog();

        void cardList(ArrayList<CreditCardData> list);

        void showPayAmount(String amount);

        void showPayMessage(String message);

        /**
         * rid is the booking's response text, passed on unchanged.
         */
        void moveToReceipt(String rid);

        /**
         * status is the trip status after InProgressPresenter.screenStatus maps it; rid is the
         * booking's response text.
         */
        void travelStatusUpdate(int status, String rid);

        /**
         * Three amounts as text: the wallet balance, what is left to pay after the wallet, and
         * what is left in the wallet.
         */
        void walletPayDetail(String walletInfo, String remainingAmt, String remainingWallet);

        void goBackWallet();
    }

    interface Presenter extends BasePresenter {
        String getStringSession(String key);

        void addCard(String name, String cardNumber, int cardType, String expiry, String cvv);

        void deleteCard(String cardId);

        /**
         * Flags are 1 or 0: pay from the wallet, pay (the rest) by the card, pay the rest in cash.
         */
        void passengerTripPayment(int wallet, int card, int cash, String cvv, String cardId);

        /**
         * The screen type 3 counterpart of passengerTripPayment, with no cash choice.
         */
        void saveBook(int wallet, int card, String cvv, String cardId);

        void addWallet(String cvv, String cardId);

        /**
         * Stops the trip status polling and drops replies still on their way.
         */
        void stopAll();
    }

    interface Model {
        String getStringSession(String key);

        void getCardList(APIResult apiResult);

        void addCard(JSONObject data, APIResult apiResult);

        void deleteCard(String cardId, APIResult apiResult);

        void tripPayment(JSONObject data, APIResult apiResult);

        void saveBooking(JSONObject data, APIResult apiResult);

        void addWalletAmount(JSONObject data, APIResult apiResult);

        void getTripStatus(String tripId, APIResult apiResult);
    }
}

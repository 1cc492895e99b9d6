/*
 * PaymentActivity builds the presenter with the screen type and its inputs, and the presenter
 * registers itself on the view. start loads the cards and the wallet balance and, on screen type
 * 4, begins polling the trip status. Every reply passes through Reply, which closes the progress
 * dialog, drops replies after stopAll, and reports failed calls and replies whose status is not 1.
 * User actions build a JSON body for the model; a successful trip payment stops everything and
 * opens the receipt.
 */
package com.jalnelor.payment;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnelor.R;
import com.jalnelor.data.CreditCardData;
import com.jalnelor.interfaces.APIResult;
import com.jalnelor.limoHome.data.BookInfo;
import com.jalnelor.tripInProgress.InProgressPresenter;
import com.jalnelor.util.NC;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Loads the cards and the wallet balance, works out what the wallet covers of the amount to pay,
 * and sends the payment of each screen type. Screen type 4 also watches the trip's status, so a
 * trip that is finished or cancelled elsewhere takes the screen away.
 */
public class PaymentPresenter implements PaymentContract.Presenter {
    /**
     * Ten seconds between status requests. The next request is queued only after a reply, so
     * requests never overlap.
     */
    static final int STATUS_POLL_MS = 10000;

    private final PaymentContract.Model model;
    private final PaymentContract.View view;
    private final int screenType;
    private final BookInfo bookInfo;
    private final double amount;
    private final String advanceTripDetails;
    private final boolean isAirportType;
    /**
     * Bound to the looper of the thread that builds the presenter, which is the main thread, since
     * PaymentActivity builds it in onCreate.
     */
    private final Handler handler = new Handler();
    /**
     * Set by stopAll and cleared by start; Reply checks it before touching the view.
     */
    private boolean stopped;

    /**
     * Each poll asks for the trip's status and queues the next one only from onStatus. A failed
     * call or a reply whose status is not 1 therefore ends polling until start runs again.
     */
    private final Runnable statusPoll = new Runnable() {
        @Override
        public void run() {
            model.getTripStatus(tripId(), new Reply() {
                @Override
                void onStatus(JSONObject reply) throws JSONException {
                    int travelStatus = reply.getJSONObject("detail").getInt("travel_status");
                    view.travelStatusUpdate(InProgressPresenter.screenStatus(travelStatus), bookInfo.getResponseIfAny());
                    // Not queued again once stopped, so a stopAll that happens during the view
                    // update ends the loop.
                    if (!stopped)
                        handler.postDelayed(statusPoll, STATUS_POLL_MS);
                }
            });
        }
    };

    PaymentPresenter(PaymentContract.Model model, PaymentContract.View view, int screenType, BookInfo bookInfo,
                     double amount, String advanceTripDetails, boolean isAirportType) {
        this.model = model;
        this.view = view;
        this.screenType = screenType;
        this.bookInfo = bookInfo;
        this.amount = amount;
        this.advanceTripDetails = advanceTripDetails;
        this.isAirportType = isAirportType;
        view.setPresenter(this);
    }

    /**
     * Runs when the screen opens and after a card is added or deleted.
     */
    @Override
    public void start() {
        // Cleared so that replies are handled again when start runs after stopAll.
        stopped = false;
        view.showDialog();
        model.getCardList(new Reply() {
            @Override
            void onStatus(JSONObject reply) throws JSONException {
                ArrayList<CreditCardData> cards = new Gson().fromJson(reply.getJSONArray("detail").toString(),
                        new TypeToken<ArrayList<CreditCardData>>() {
                        }.getType());
                view.cardList(cards);
                // The saved cards screen shows no amounts. The other types need wallet_amount in
                // the reply; without it the parse error shows the connection error.
                if (screenType != 1)
                    showAmounts(reply.getDouble("wallet_amount"));
            }
        });
        if (screenType == 4) {
            // Removing any pending poll first stops a restart from queuing a second poll beside
            // it.
            handler.removeCallbacks(statusPoll);
            handler.postDelayed(statusPoll, STATUS_POLL_MS);
        }
    }

    /**
     * The amount due: the booking's advance (3), the trip's balance (4) or the amount to add (5).
     */
    private double payAmount() {
        switch (screenType) {
            case 3:
                return bookInfo.getAdvancePaymentAmt();
            case 4:
                return bookInfo.getBalanceAmt();
            default:
                return amount;
        }
    }

    /**
     * The wallet's share: with a balance of 30 and 50 due, it shows "30.00", "20.00" left to pay
     * and "0.00" left in the wallet; with a balance of 80 it shows "80.00", "0.00" and "30.00".
     */
    private void showAmounts(double walletBalance) {
        double due = payAmount();
        view.showPayAmount(money(due));
        if (screenType == 5)
            view.showPayMessage("wallet");
        if (screenType == 4 && bookInfo.getDriverCashPayStatus() == 11) {
            // The trip status already worked out the wallet's share.
            view.showPayMessage(bookInfo.getDriverCashPayMessage());
            view.walletPayDetail(bookInfo.getWalletAmt(), bookInfo.getTripRemainingAmt(), bookInfo.getMinusWalletAmt());
        } else {
            view.walletPayDetail(money(walletBalance), money(Math.max(0, due - walletBalance)),
                    money(Math.max(0, walletBalance - due)));
        }
    }

    /**
     * Always a dot and two decimals, whatever the device's locale: 12.5 gives "12.50" and 3.456
     * gives "3.46".
     */
    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * An empty string comes back when responseIfAny cannot be parsed or has no trip_id, and it is
     * then sent as it is.
     */
    private String tripId() {
        try {
            return new JSONObject(bookInfo.getResponseIfAny()).getString("trip_id");
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public String getStringSession(String key) {
        return model.getStringSession(key);
    }

    /**
     * The expiry comes as "month/year" from the month picker.
     */
    @Override
    public void addCard(String name, String cardNumber, int cardType, String expiry, String cvv) {
        try {
            // The expiry must contain a slash: "7/Y" gives expmonth "7" and expyear "Y". Text
            // without a slash has no second part, and that error is not a JSONException.
            String[] monthYear = expiry.split("/");
            JSONObject data = new JSONObject();
            data.put("card_holder_name", name);
            data.put("creditcard_no", cardNumber);
            data.put("card_type", cardType);
            data.put("expmonth", monthYear[0]);
            data.put("expyear", monthYear[1]);
            data.put("creditcard_cvv", cvv);
            model.addCard(data, new Reply() {
                @Override
                void onStatus(JSONObject reply) {
                    view.cardAdded();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is loaded again either way, which also brings back a row whose delete failed.
     */
    @Override
    public void deleteCard(String cardId) {
        model.deleteCard(cardId, new Reply() {
            @Override
            void onStatus(JSONObject reply) {
            }

            @Override
            public void getResult(boolean isSuccess, String result) {
                // The super call closes the dialog and reports any error; the list is reloaded
                // afterwards unless stopAll has run.
                super.getResult(isSuccess, result);
                if (!stopped)
                    start();
            }
        });
    }

    @Override
    public void passengerTripPayment(int wallet, int card, int cash, String cvv, String cardId) {
        try {
            JSONObject data = new JSONObject();
            data.put("trip_id", tripId());
            data.put("wallet_payment", wallet);
            data.put("saved_card_payment", card);
            data.put("cash_payment", cash);
            data.put("passenger_card_id", cardId);
            data.put("creditcard_cvv", cvv);
            model.tripPayment(data, new Reply() {
                @Override
                void onStatus(JSONObject reply) {
                    // Polling stops before the receipt opens, so no later status reply reaches
                    // this screen.
                    stopAll();
                    view.moveToReceipt(bookInfo.getResponseIfAny());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Books the trip with its advance paid: the booking fields are the ones of a booking without
     * advance payment (CarModelsActivity.bookRequest), plus the payment choice.
     */
    @Override
    public void saveBook(int wallet, int card, String cvv, String cardId) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("booked_location", bookInfo.getBookedLocation());
            obj.put("booked_latitude", bookInfo.getBookedLatitude());
            obj.put("booked_longitude", bookInfo.getBookedLongitude());
            obj.put("pickup_latitude", bookInfo.getPickupLatitude());
            obj.put("pickup_longitude", bookInfo.getPickupLongitude());
            obj.put("pickup_place", bookInfo.getPickupPlace());
            obj.put("dropup_place", bookInfo.getDropupPlace());
            // A coordinate of exactly 0 is sent as an empty string instead of a number.
            obj.put("dropup_latitude", bookInfo.getDropupLatitude() != 0 ? bookInfo.getDropupLatitude() : "");
            obj.put("dropup_longitude", bookInfo.getDropupLongitude() != 0 ? bookInfo.getDropupLongitude() : "");
            obj.put("pickup_time", bookInfo.getPickupTime());
            obj.put("approx_distance", bookInfo.getApproxDistance());
            obj.put("approx_duration", bookInfo.getApproxDuration());
            obj.put("motor_model", bookInfo.getMotorModel());
            obj.put("travel_modelid", bookInfo.getTravelModelId());
            obj.put("notes", bookInfo.getNotes());
            obj.put("approx_trip_fare", bookInfo.getApproxTripFare());
            obj.put("trip_type", bookInfo.getTripType());
            obj.put("flight_number", bookInfo.getFlightNumber());
            obj.put("sign_plate_name", bookInfo.getSignPlateName());
            obj.put("device_type", "1");
            obj.put("advance_trip_fare_details", advanceTripDetails != null ? advanceTripDetails : "");
            // Sent as a JSON boolean.
            obj.put("airport_pickup_location", isAirportType);
            // On screen type 3 this is the booking's advance, formatted with two decimals.
            obj.put("advance_payment_amt", money(payAmount()));
            obj.put("wallet_payment", wallet);
            obj.put("saved_card_payment", card);
            obj.put("passenger_card_id", cardId);
            obj.put("creditcard_cvv", cvv);
            model.saveBooking(obj, new Reply() {
                @Override
                void onStatus(JSONObject reply) throws JSONException {
                    // Code 171 makes the view open the success screen with the server's message.
                    view.showMessage(171, reply.getString("message"));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addWallet(String cvv, String cardId) {
        try {
            JSONObject data = new JSONObject();
            // On screen type 5 this is the amount given to the activity, so 25 is sent as "25.00".
            data.put("amount", money(payAmount()));
            data.put("passenger_card_id", cardId);
            data.put("creditcard_cvv", cvv);
            model.addWalletAmount(data, new Reply() {
                @Override
                void onStatus(JSONObject reply) {
                    view.goBackWallet();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopAll() {
        // The flag makes replies still on their way be dropped. Removing the callback cancels the
        // next queued poll, but not a request already sent.
        stopped = true;
        handler.removeCallbacks(statusPoll);
    }

    /**
     * A reply of status 1 goes to onStatus; another status shows the server's message, a failed
     * call the connection error. Replies that come after stopAll are dropped.
     */
    private abstract class Reply implements APIResult {
        abstract void onStatus(JSONObject reply) throws JSONException;

        @Override
        public void getResult(boolean isSuccess, String result) {
            // The dialog closes before the stopped check, so even a reply that arrives after
            // stopAll removes it.
            view.closeDialog();
            if (stopped)
                return;
            if (!isSuccess) {
                view.showMessage(0, NC.getString(R.string.server_con_error));
                return;
            }
            try {
                JSONObject reply = new JSONObject(result);
                // Any other status shows the reply's message; if the message key is missing, the
                // catch shows the connection error instead.
                if (reply.getInt("status") == 1)
                    onStatus(reply);
                else
                    view.showMessage(0, reply.getString("message"));
            } catch (JSONException e) {
                // Parse errors end here with the connection error, including JSONExceptions thrown
                // inside onStatus.
                e.printStackTrace();
                view.showMessage(0, NC.getString(R.string.server_con_error));
            }
        }
    }
}

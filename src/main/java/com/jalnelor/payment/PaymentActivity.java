/*
 * start packs the screen type, booking, amount, advance details and airport flag into the intent.
 * onCreate reads them back, builds the PaymentView, then builds a PaymentPresenter with a
 * PaymentModel, and only then attaches the view. onDestroy stops the presenter first, so no reply
 * or status poll reaches the view once the screen is gone.
 */
package com.jalnelor.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalnelor.limoHome.data.BookInfo;
import com.jalnelor.util.TaxiUtil;
import com.jalnelor.util.TransitionHelper;

/**
 * Hosts PaymentView for one screen type: 1 saved cards, 3 advance payment of a booking, 4 payment
 * of a trip's due amount, 5 adding money to the wallet.
 */
public class PaymentActivity extends AppCompatActivity {
    private PaymentContract.Presenter presenter;

    /**
     * bookInfo is the booking (3) or the trip to pay (4), null otherwise; amount is the sum to add
     * to the wallet (5); advanceTripDetails and isAirportType go with the booking (3).
     */
    public static void start(Activity activity, int screenType, BookInfo bookInfo, double amount, View view,
                             String advanceTripDetails, boolean isAirportType) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("screenType", screenType);
        intent.putExtra("bookInfo", bookInfo);
        intent.putExtra("amount", amount);
        intent.putExtra("advanceTripDetails", advanceTripDetails);
        intent.putExtra("isAirportType", isAirportType);
        TransitionHelper.startWithTitle(activity, intent, view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaxiUtil.setupWindowAnimations(getWindow(), this);
        Intent intent = getIntent();
        // A missing screen type falls back to 1, the saved card list. A missing amount reads 0,
        // and a missing booking arrives as null.
        int screenType = intent.getIntExtra("screenType", 1);
        PaymentView paymentView = new PaymentView(this, screenType);
        setContentView(paymentView);
        presenter = new PaymentPresenter(new PaymentModel(this), paymentView, screenType,
                (BookInfo) intent.getSerializableExtra("bookInfo"), intent.getDoubleExtra("amount", 0),
                intent.getStringExtra("advanceTripDetails"), intent.getBooleanExtra("isAirportType", false));
        // attachActivity starts the presenter, so it comes after the presenter is set.
        paymentView.attachActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Stopping clears the pending status poll and makes replies still on their way be dropped
        // instead of updating a destroyed view.
        presenter.stopAll();
        TransitionHelper.removeActivityFromTransitionManager(this);
        super.onDestroy();
    }
}

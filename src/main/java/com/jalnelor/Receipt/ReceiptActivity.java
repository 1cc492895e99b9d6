/*
 * Shows the receipt for a finished trip, lets the passenger rate it and leave a comment, and can
 * share a text summary of it. start launches the screen with a JSON response that holds trip_id.
 * onCreate reads that id and calls getTripDetail, whose asynchronous callback fills the fare rows,
 * stores the share fields and builds categoryItemList. The additional-fare dialog reads that list
 * and additonal_fare, so it only has content after that callback has run. Submitting posts the
 * rating and comment and goes to HomeActivity on success. The scroll listener swaps the title
 * heading as the user scrolls.
 */
package com.jalnelor.Receipt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.bumptech.glide.Glide;
import com.jalnelor.R;
import com.jalnelor.Widgets.FontButton;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.Widgets.ScrollViewExt;
import com.jalnelor.adapter.AdditionalFareInfoAdapter;
import com.jalnelor.data.CategoryItem;
import com.jalnelor.interfaces.APIResult;
import com.jalnelor.interfaces.ScrollViewListener;
import com.jalnelor.limoHome.HomeActivity;
import com.jalnelor.service.APIService_Retrofit_JSON;
import com.jalnelor.util.AppController;
import com.jalnelor.util.CL;
import com.jalnelor.util.NC;
import com.jalnelor.util.SessionSave;
import com.jalnelor.util.Utility;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScrollViewListener so that the scroll view wired up in onCreate reports its offsets
 * to onScrollChanged, which drives the title heading.
 */
public class ReceiptActivity extends AppCompatActivity implements ScrollViewListener {

    private FontTextView dropTmTv, tripTotTv, tripFare, titleTv, advPayWalletTitleTv, advPayCardTitleTv;
    /**
     * Row containers that getTripDetail shows or hides; each one pairs with the title and amount
     * text views declared next to it.
     */
    private FrameLayout advWalletLay, advCardLay,  layTax;
    private FontTextView advPayWalletTv, advPayCardTv;

    private FrameLayout postWalletLay, postCardCashLay;
    private FontTextView postTrWalletTitleTv, postTrCashCardTitleTv;
    private FontTextView postTrWalletTv, postTrCashCardTv;

    /**
     * Fare rows that getTripDetail shows or hides field by field; which of the distance, minute
     * and hourly rows is set depends on trip_type and zone_trip_type.
     */
    private FrameLayout additionalFareLay, walletRefundLay, walletRefundNoteLay, lay_distance_fare, lay_minutes_fare, lay_waiting_fare, lay_hourly_fare;
    private FontTextView additionalFare, walletRefundTv, tv_distance_fare, tv_minutes_fare, tv_waiting_fare, tv_label_waiting_fare, tv_hourly_fare;

    private FontTextView totPayTv, paymentTypeTv;

    private FontTextView modelNameTv, modelAmtTv, modelShortTv, modelDropTmTv;

    private FontTextView pickTv, dropTv;

    private AppCompatImageView carIv;

    private FontTextView tripTaxPay;

    private EditText commentsEdt;

    private RatingBar ratingBar;

    /**
     * The msg fields are filled only after a successful trip-detail response and are read by the
     * share button; before that they join the text as "null". additonal_fare is parsed as a number
     * by the fare dialog.
     */
    private String tripId, msgPickupLoc, msgDropLoc, msgTripFare, msgPickDate, additonal_fare;

    private ImageView ic_back;

    private View viewReceipt;

    private FontTextView tv_wallet_refund_title, txt_label_distance_fare, txt_label_minutes_fare, txt_label_hourly_fare, txt_tax_title, tv_wallet_refund_note, txt_label_total_fare, txt_label_payment_type, txt_additional_fare;
    private FontTextView txt_trip_complete, txt_thnks_for_choosing, txt_review_trip, txt_write_comment;
    private FontButton btn_continue;
    private ScrollViewExt scrollView;
    private LinearLayout lay_title;
    /**
     * One CategoryItem is built for each category_details entry; the list collects them for the
     * fare dialog, and its size decides whether the dialog opens at all and whether its list gets
     * a fixed height.
     */
    CategoryItem categoryItem;
    ArrayList<CategoryItem> categoryItemList = new ArrayList<>();
    /**
     * Kept so that a second tap can dismiss the previous dialog before a new one is built, and so
     * that onDestroy can close it.
     */
    private Dialog mAdditionalFareInfoWindow;
    /**
     * Raw strings copied from the detail object inside the category try block of getTripDetail.
     */
    private String driver_additional_fare, total_additional_fare_amt;

    /**
     * Clears the current task and starts this screen as its new root, passing the server response
     * as the "response" extra; onCreate needs that string to be a JSON object holding trip_id,
     * such as {"trip_id": "57"}.
     */
    public static void start(Activity activity, String response) {
        Intent intent = new Intent(activity, ReceiptActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("response", response);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_receipt);
        lay_title = (LinearLayout) findViewById(R.id.lay_title);
        scrollView = (ScrollViewExt) findViewById(R.id.scrollView);
        ic_back = (ImageView) findViewById(R.id.ic_back);
        layTax =  (FrameLayout) findViewById(R.id.lay_tax);

        titleTv = (FontTextView) findViewById(R.id.tv_title);
        tripTotTv = (FontTextView) findViewById(R.id.tv_trip_tot);
        tripFare = (FontTextView) findViewById(R.id.tv_trip_fare);
        dropTmTv = (FontTextView) findViewById(R.id.tv_drop_time);
        advWalletLay = (FrameLayout) findViewById(R.id.lay_adv_wallet);
        advPayWalletTitleTv = (FontTextView) findViewById(R.id.tv_adv_pay_wallet_title);
        advPayWalletTv = (FontTextView) findViewById(R.id.tv_adv_pay_wallet);
        advCardLay = (FrameLayout) findViewById(R.id.lay_adv_card);
        advPayCardTitleTv = (FontTextView) findViewById(R.id.tv_adv_pay_card_title);
        advPayCardTv = (FontTextView) findViewById(R.id.tv_adv_pay_card);
        postWalletLay = (FrameLayout) findViewById(R.id.lay_post_wallet);
        postTrWalletTitleTv = (FontTextView) findViewById(R.id.tv_post_pay_wallet_title);
        postTrWalletTv = (FontTextView) findViewById(R.id.tv_post_pay_wallet);
        postCardCashLay = (FrameLayout) findViewById(R.id.lay_post_cash_card);
        postTrCashCardTitleTv = (FontTextView) findViewById(R.id.tv_post_pay_card_cash_title);
        postTrCashCardTv = (FontTextView) findViewById(R.id.tv_post_pay_card_cash);
        totPayTv = (FontTextView) findViewById(R.id.tv_tot_pay);
        paymentTypeTv = (FontTextView) findViewById(R.id.tv_payment_type);
        modelNameTv = (FontTextView) findViewById(R.id.tv_model);
        modelAmtTv = (FontTextView) findViewById(R.id.tv_model_amt);
        modelShortTv = (FontTextView) findViewById(R.id.tv_model_shrt);
        modelDropTmTv = (FontTextView) findViewById(R.id.tv_model_drop_tm);
        pickTv = (FontTextView) findViewById(R.id.tv_pick);
        dropTv = (FontTextView) findViewById(R.id.tv_drop);
        carIv = (AppCompatImageView) findViewById(R.id.iv_car);
        tripTaxPay = (FontTextView) findViewById(R.id.tv_tax);

        commentsEdt = (EditText) findViewById(R.id.edt_comment);
        commentsEdt.setTypeface(AppController.getInstance().getTypeFace(1));

        ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
        // Starts at four stars, so submit works without touching the bar; only a rating dragged
        // down to zero triggers the rating alert in the submit handler.
        ratingBar.setRating(4.0f);

        additionalFareLay = (FrameLayout) findViewById(R.id.lay_additional_fare);
        additionalFare = (FontTextView) findViewById(R.id.tv_additional_fare);

        walletRefundLay = (FrameLayout) findViewById(R.id.lay_wallet_refund);
        walletRefundNoteLay = (FrameLayout) findViewById(R.id.lay_wallet_refund_note);
        walletRefundTv = (FontTextView) findViewById(R.id.tv_wallet_refund);
        viewReceipt = findViewById(R.id.viewReceipt);

        lay_distance_fare = (FrameLayout) findViewById(R.id.lay_distance_fare);
        lay_minutes_fare = (FrameLayout) findViewById(R.id.lay_minutes_fare);
        lay_waiting_fare = (FrameLayout) findViewById(R.id.lay_waiting_fare);
        tv_distance_fare = (FontTextView) findViewById(R.id.tv_distance_fare);
        tv_minutes_fare = (FontTextView) findViewById(R.id.tv_minutes_fare);
        tv_waiting_fare = (FontTextView) findViewById(R.id.tv_waiting_fare);
        tv_label_waiting_fare = (FontTextView) findViewById(R.id.tv_label_waiting_fare);
        lay_hourly_fare = (FrameLayout) findViewById(R.id.lay_hourly_fare);
        tv_hourly_fare = (FontTextView) findViewById(R.id.tv_hourly_fare);

        txt_trip_complete = (FontTextView) findViewById(R.id.txt_trip_complete);
        txt_thnks_for_choosing = (FontTextView) findViewById(R.id.txt_thnks_for_choosing);
        txt_review_trip = (FontTextView) findViewById(R.id.txt_review_trip);
        txt_write_comment = (FontTextView) findViewById(R.id.txt_write_comment);
        btn_continue = (FontButton) findViewById(R.id.btn_continue);
        txt_additional_fare = (FontTextView) findViewById(R.id.txt_additional_fare);
        txt_additional_fare.setText(NC.getResources().getString(R.string.additional_fare));
        txt_label_distance_fare = (FontTextView) findViewById(R.id.txt_label_distance_fare);
        txt_label_minutes_fare = (FontTextView) findViewById(R.id.txt_label_minutes_fare);
        txt_label_hourly_fare = (FontTextView) findViewById(R.id.txt_label_hourly_fare);
        txt_tax_title = (FontTextView) findViewById(R.id.txt_tax_title);
        tv_wallet_refund_title = (FontTextView) findViewById(R.id.tv_wallet_refund_title);
        txt_label_total_fare = (FontTextView) findViewById(R.id.txt_label_total_fare);
        txt_label_payment_type = (FontTextView) findViewById(R.id.txt_label_payment_type);
        tv_wallet_refund_note = (FontTextView) findViewById(R.id.tv_wallet_refund_note);

        txt_tax_title.setText(NC.getResources().getString(R.string.Tax));
        txt_label_distance_fare.setText(NC.getResources().getString(R.string.dist_fare));
        txt_label_minutes_fare.setText(NC.getResources().getString(R.string.min_fare));
        txt_label_hourly_fare.setText(NC.getResources().getString(R.string.hourly_cost));

        tv_wallet_refund_title.setText(NC.getResources().getString(R.string.refunded_wallet_amount));
        txt_label_total_fare.setText(NC.getResources().getString(R.string.total_fare));
        txt_label_payment_type.setText(NC.getResources().getString(R.string.payment_type));
        tv_wallet_refund_note.setText(NC.getResources().getString(R.string.wallet_refund_notes));
        titleTv.setText(NC.getResources().getString(R.string.e_receipt));
        txt_trip_complete.setText(NC.getResources().getString(R.string.trip_completed));
        txt_thnks_for_choosing.setText(NC.getResources().getString(R.string.thanks_you_for_choosing_us));
        txt_review_trip.setText(NC.getResources().getString(R.string.review_your_trip));
        txt_write_comment.setText(NC.getResources().getString(R.string.write_your_comment));
        btn_continue.setText(NC.getResources().getString(R.string.submit));

        // The info dialog opens only once categoryItemList has entries, which needs a successful
        // trip-detail response that carried category_details; taps before that do nothing.
        txt_additional_fare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                additionalFareDetailsInfoWindow();
            }
        });

        // Registers this activity so that scroll changes reach onScrollChanged and swap the title.
        scrollView.setScrollViewListener(this);

        // Gives the receipt background the gradient-and-ripple drawable built from the two
        // gradient colours, with white as the ripple and mask colour.
        changeViewBackground(viewReceipt);

        // The trip id comes from the launch extra. If the extra is not valid JSON or lacks
        // trip_id, the exception is printed, getTripDetail never runs, tripId stays null and the
        // receipt keeps its layout defaults.
        try {
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("response"));
            tripId = jsonObject.getString("trip_id");
            // The detail request goes out only after tripId is set, because it sends that id.
            getTripDetail();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a plain-text summary from session values and the msg fields stored by
                // getTripDetail and sends it as an ACTION_SEND intent; with a fare of 25.00 and a
                // currency of "$", the fare line reads "Trip Fare: $ 25.00".
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                String name = SessionSave.getSession("ProfileName", ReceiptActivity.this) + "\n";
                String tripIdText = tripId + "\n";
                String fareText = SessionSave.getSession("Currency", ReceiptActivity.this) + " " + msgTripFare + "\n";
                String pickupLocText = msgPickupLoc + "\n";
                String pickupDateText = msgPickDate + "\n";
                String dropLocText = msgDropLoc + "\n";
                String thnks = "Thanks for choosing " + SessionSave.getSession("app_name", ReceiptActivity.this);
                i.putExtra(Intent.EXTRA_TEXT, "Passenger Name: " + name + "Trip ID:# " + tripIdText + "Trip Fare: " + fareText + "Pick-up Location: " + pickupLocText + "Pick-up Date & Time: " + pickupDateText + "Drop Location: " + dropLocText + thnks);
                i.setType("text/plain");
                startActivity(i);
            }
        });

        findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero rating shows an alert and sends nothing; any other value goes to the
                // server.
                if (ratingBar.getRating() == 0.0f) {
                    Utility.alert_view(ReceiptActivity.this, "" + NC.getResources().getString(R.string.message), "" + NC.getResources().getString(R.string.info_rating), "" + NC.getResources().getString(R.string.ok), "");
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The trip id is sent under the pass_id key, and the rating is sent as
                        // text, so four stars becomes "4.0".
                        jsonObject.put("pass_id", tripId);
                        jsonObject.put("ratings", ratingBar.getRating() + "");
                        jsonObject.put("comments", commentsEdt.getText().toString());
                        // The result is parsed only when isSuccess is true; status 1 moves to
                        // HomeActivity, and any other status shows the server's message and keeps
                        // the user on this screen.
                        new APIService_Retrofit_JSON(ReceiptActivity.this, new APIResult() {
                            @Override
                            public void getResult(boolean isSuccess, String result) {
                                if (isSuccess) {
                                    try {
                                        JSONObject jObject = new JSONObject(result);
                                        if (jObject.getInt("status") == 1) {
                                            HomeActivity.startActivity(ReceiptActivity.this);
                                        } else {
                                            Utility.alert_view(ReceiptActivity.this, "" + NC.getResources().getString(R.string.message), "" + jObject.getString("message"), "" + NC.getResources().getString(R.string.ok), "");
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A failed call shows the generic connection error and leaves
                                    // the form as it is, so the user can submit the rating again.
                                    Utility.alert_view(ReceiptActivity.this, "" + NC.getResources().getString(R.string.message), "" + NC.getResources().getString(R.string.server_con_error), "" + NC.getResources().getString(R.string.ok), "");
                                }
                            }
                        }, jsonObject, false).execute("type=update_ratings_comments");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to onBackPressed, so the arrow and the system back key both lead to
                // HomeActivity.
                onBackPressed();
            }
        });
    }

    /**
     * Both branches make the same call; the split by API level that changes the drawable happens
     * inside getAdaptiveRippleDrawable.
     */
    private void changeViewBackground(View views) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            views.setBackground(getAdaptiveRippleDrawable(CL.getResources().getColor(this, R.color.btn_gradient_1), CL.getResources().getColor(this, R.color.btn_gradient_2), CL.getResources().getColor(this, R.color.white)));
        } else {
            views.setBackground(getAdaptiveRippleDrawable(CL.getResources().getColor(this, R.color.btn_gradient_1), CL.getResources().getColor(this, R.color.btn_gradient_2), CL.getResources().getColor(this, R.color.white)));
        }
    }

    /**
     * On API 21 and later, the content is a left-to-right gradient from normalColor to
     * pressedColor, and maskColor colours the ripple and fills the rounded mask that bounds it.
     * Older versions get flat colours from getStateListDrawable, and maskColor is not used.
     */
    public static Drawable getAdaptiveRippleDrawable(int normalColor, int pressedColor, int maskColor) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable tempDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{normalColor, pressedColor});

            return new RippleDrawable(ColorStateList.valueOf(maskColor), tempDrawable, getRippleMask(maskColor));
        } else {
            return getStateListDrawable(normalColor, pressedColor);
        }
    }

    private static Drawable getRippleMask(int color) {
        // RoundRectShape takes eight radii, an x and y pair for each of the four corners, so
        // filling all eight with 3 gives every corner the same 3 px rounding.
        float[] outerRadii = new float[8];
        Arrays.fill(outerRadii, 3);

        // Null inset and inner radii make a solid rounded rectangle with no hole, so the mask
        // covers the whole view apart from the rounded corners.
        RoundRectShape r = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(r);
        shapeDrawable.getPaint().setColor(color);

        return shapeDrawable;
    }

    /**
     * StateListDrawable uses the first state set that matches, and the empty set matches every
     * state, so it has to be added last; added first, it would hide the pressed, focused and
     * activated colours.
     */
    public static StateListDrawable getStateListDrawable(int normalColor, int pressedColor) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        states.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(pressedColor));
        states.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(pressedColor));
        states.addState(new int[]{}, new ColorDrawable(normalColor));
        return states;
    }

    private void getTripDetail() {
        // Used only for the refund amount: 5 is formatted as "5.00" and 0.5 as "0.50"; every other
        // amount is shown as the server sent it.
        final DecimalFormat f = new DecimalFormat("#0.00");
        JSONObject inputObj = new JSONObject();
        try {
            inputObj.put("trip_id", tripId);
            // The passenger id is read from the session under the "Id" key.
            inputObj.put("passenger_id", SessionSave.getSession("Id", this));

            // All rendering happens in this callback, in this order: refund, advance and post-trip
            // payments, additional fare, tax, waiting fare, fare rows by trip type, category list,
            // share fields, summary texts and car image. A JSONException from any missing key
            // jumps to the catch below and leaves everything after that key unrendered.
            new APIService_Retrofit_JSON(this, new APIResult() {
                @Override
                public void getResult(boolean isSuccess, String result) {
                    if (isSuccess) {
                        try {
                            JSONObject jObject = new JSONObject(result);
                            if (jObject.getInt("status") == 1) {
                                // The currency is put in front of each amount, with no space in
                                // the fare rows but with a space in the totals, for example
                                // "$12.50" against "$ 12.50".
                                String currency = SessionSave.getSession("Currency", ReceiptActivity.this);

                                JSONObject jobj = jObject.getJSONObject("detail");

                                // has() guards the refund key, so a missing key just hides both
                                // refund rows; the rows appear only for a positive amount, and 3
                                // is shown as the currency followed by "3.00".
                                if (jobj.has("refund_wallet_amt") && jobj.getDouble("refund_wallet_amt") > 0) {
                                    walletRefundLay.setVisibility(View.VISIBLE);
                                    walletRefundNoteLay.setVisibility(View.VISIBLE);
                                    walletRefundTv.setText("" + currency + "" + f.format(jobj.getDouble("refund_wallet_amt")));
                                } else {
                                    walletRefundLay.setVisibility(View.GONE);
                                    walletRefundNoteLay.setVisibility(View.GONE);
                                }

                                // Unlike the refund, both arrays are read with getJSONArray, which
                                // throws when the key is missing and so ends the rendering in the
                                // outer catch.
                                JSONArray advancePayments = jobj.getJSONArray("advance_payment_details");
                                JSONArray postTripPayments = jobj.getJSONArray("post_trip_payment_details");

                                // The payment words are lowercased and wrapped in black font tags,
                                // so after Html.fromHtml they render in black after the translated
                                // "paid via" or "paid by" prefix.
                                String cardTxt = "<font color='#000000'>" + NC.getResources().getString(R.string.card).toLowerCase() + "</font>";
                                String walletTxt = "<font color='#000000'>" + NC.getResources().getString(R.string.wallet).toLowerCase() + "</font>";
                                String cashTxt = "<font color='#000000'>" + NC.getResources().getString(R.string.cash).toLowerCase() + "</font>";
                                String corporateTxt = "<font color='#000000'>" + NC.getResources().getString(R.string.corporate).toLowerCase() + "</font>";

                                if (advancePayments != null) {
                                    // Each entry is matched on payment_type: W fills the wallet
                                    // row, CC fills the card row, and any other code hides both
                                    // rows. Entries are applied in order, so for [W, X] the wallet
                                    // row is shown and then hidden again, and with two W entries
                                    // the second amount is the one left on screen.
                                    for (int i = 0; i < advancePayments.length(); i++) {
                                        switch (advancePayments.getJSONObject(i).getString("payment_type")) {
                                            case "W":
                                                advWalletLay.setVisibility(View.VISIBLE);
                                                // API 24 added the flags overload of Html.fromHtml
                                                // and deprecated the one-argument form, which is why
                                                // every title repeats this version check.
                                                advPayWalletTitleTv.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(getString(R.string.advance_paid_via) + " " + walletTxt, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(getString(R.string.advance_paid_via) + " " + walletTxt));
                                                // Advance and post-trip amounts are shown as the
                                                // server's strings, without the DecimalFormat.
                                                advPayWalletTv.setText(currency + advancePayments.getJSONObject(i).getString("amount"));
                                                break;
                                            case "CC":
                                                advCardLay.setVisibility(View.VISIBLE);
                                                advPayCardTitleTv.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(getString(R.string.advance_paid_via) + " " + cardTxt, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(getString(R.string.advance_paid_via) + " " + cardTxt));
                                                advPayCardTv.setText(currency + advancePayments.getJSONObject(i).getString("amount"));
                                                break;
                                            default:
                                                advWalletLay.setVisibility(View.GONE);
                                                advCardLay.setVisibility(View.GONE);
                                                break;
                                        }
                                    }
                                } else {
                                    advWalletLay.setVisibility(View.GONE);
                                    advCardLay.setVisibility(View.GONE);
                                }

                                if (postTripPayments != null) {
                                    for (int i = 0; i < postTripPayments.length(); i++) {
                                        // Post-trip codes map to two rows: W goes to the wallet
                                        // row, while C and CC share the cash/card row, so a later
                                        // C or CC entry overwrites the title and amount of an
                                        // earlier one.
                                        switch (postTripPayments.getJSONObject(i).getString("payment_type")) {
                                            case "W":
                                                postWalletLay.setVisibility(View.VISIBLE);
                                                postTrWalletTitleTv.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(getString(R.string.balance_paid_via) + " " + walletTxt, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(getString(R.string.balance_paid_via) + " " + walletTxt));
                                                postTrWalletTv.setText(currency + postTripPayments.getJSONObject(i).getString("amount"));
                                                break;
                                            case "C":
                                                postCardCashLay.setVisibility(View.VISIBLE);
                                                // For C, corporate_company_id decides the wording:
                                                // exactly "1" gives the corporate label, and
                                                // anything else gives the cash label; if the key is
                                                // missing, the read throws and rendering stops.
                                                if (jobj.getString("corporate_company_id").equalsIgnoreCase("1")) {
                                                    postTrCashCardTitleTv.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(getString(R.string.balance_paid_by) + " " + corporateTxt, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(getString(R.string.balance_paid_by) + " " + corporateTxt));
                                                } else {
                                                    postTrCashCardTitleTv.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(getString(R.string.balance_paid_by) + " " + cashTxt, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(getString(R.string.balance_paid_by) + " " + cashTxt));
                                                }

                                                postTrCashCardTv.setText(currency + postTripPayments.getJSONObject(i).getString("amount"));
                                                break;
                                            case "CC":
                                                postCardCashLay.setVisibility(View.VISIBLE);
                                                postTrCashCardTitleTv.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(getString(R.string.balance_paid_via) + " " + cardTxt, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(getString(R.string.balance_paid_via) + " " + cardTxt));
                                                postTrCashCardTv.setText(currency + postTripPayments.getJSONObject(i).getString("amount"));
                                                break;
                                            default:
                                                postWalletLay.setVisibility(View.GONE);
                                                postCardCashLay.setVisibility(View.GONE);
                                                break;
                                        }
                                    }
                                }

                                // The comparison is on the raw text, so only "0" hides the row; a
                                // value such as "0.00" keeps the row visible and prints that
                                // amount.
                                if (jobj.getString("total_additional_fare_amt").equalsIgnoreCase("0")) {
                                    additionalFareLay.setVisibility(View.GONE);
                                } else {
                                    additionalFareLay.setVisibility(View.VISIBLE);
                                    additionalFare.setText("" + currency + jobj.getString("total_additional_fare_amt"));
                                }

                                // Same text rule as the additional fare: only "0" hides the tax
                                // row.
                                if (jobj.getString("tax_fare").equalsIgnoreCase("0")){
                                    layTax.setVisibility(View.GONE);
                                } else {
                                    layTax.setVisibility(View.VISIBLE);
                                    tripTaxPay.setText("" + currency + jobj.getString("tax_fare"));
                                }

                                // The waiting time is wrapped in a font tag and passed through
                                // Html.fromHtml, and joined to the label text with its colour.
                                if (Double.parseDouble(jobj.getString("waiting_fare")) > 0) {
                                    lay_waiting_fare.setVisibility(View.VISIBLE);
                                    tv_waiting_fare.setText("" + currency + jobj.getString("waiting_fare"));
                                    tv_label_waiting_fare.setText(TextUtils.concat(NC.getResources().getString(R.string.waiting_fare_), "( ", Html.fromHtml("<font color='#87dc1f'>" + jobj.getString("waiting_time") + "</font>"), ")"));
                                } else {
                                    lay_waiting_fare.setVisibility(View.GONE);
                                }
                                // trip_type 1 with zone_trip_type 0 shows the subtotal plus the
                                // distance and minute rows when they are positive. trip_type 1
                                // with zone_trip_type 1 shows grand_total_fare and hides both
                                // rows. Any other combination falls to the hourly branch, which
                                // shows the subtotal and hides the distance and minute rows.
                                if (jobj.getString("trip_type").equalsIgnoreCase("1") && jobj.getString("zone_trip_type").equalsIgnoreCase("0")) {
                                    tripFare.setText("" + currency + jobj.getString("subtotal"));
                                    // These fare strings are parsed as doubles, so they must be
                                    // numeric text; "0" and "0.00" both hide their row.
                                    if (Double.parseDouble(jobj.getString("distance_fare")) > 0) {
                                        lay_distance_fare.setVisibility(View.VISIBLE);
                                        tv_distance_fare.setText("" + currency + jobj.getString("distance_fare"));
                                    } else {
                                        lay_distance_fare.setVisibility(View.GONE);
                                    }
                                    if (Double.parseDouble(jobj.getString("minutes_fare")) > 0) {
                                        lay_minutes_fare.setVisibility(View.VISIBLE);
                                        tv_minutes_fare.setText("" + currency + jobj.getString("minutes_fare"));
                                    } else {
                                        lay_minutes_fare.setVisibility(View.GONE);
                                    }
                                } else if (jobj.getString("trip_type").equalsIgnoreCase("1") && jobj.getString("zone_trip_type").equalsIgnoreCase("1")) {
                                    tripFare.setText("" + currency + jobj.getString("grand_total_fare"));
                                    lay_minutes_fare.setVisibility(View.GONE);
                                    lay_distance_fare.setVisibility(View.GONE);
                                } else {
                                    // The hourly row is set only in this branch; an empty
                                    // hourly_cost hides it before any parsing, and a positive
                                    // value such as "40" shows it.
                                    if (!TextUtils.isEmpty(jobj.getString("hourly_cost"))) {
                                        if (Double.parseDouble(jobj.getString("hourly_cost")) > 0) {
                                            lay_hourly_fare.setVisibility(View.VISIBLE);
                                            tv_hourly_fare.setText("" + currency + jobj.getString("hourly_cost"));
                                        } else {
                                            lay_hourly_fare.setVisibility(View.GONE);
                                        }
                                    } else {
                                        lay_hourly_fare.setVisibility(View.GONE);
                                    }

                                    tripFare.setText("" + currency + jobj.getString("subtotal"));
                                    lay_minutes_fare.setVisibility(View.GONE);
                                    lay_distance_fare.setVisibility(View.GONE);
                                }

                                // This inner try stops a missing additional-fare or category key
                                // from halting the rest of the rendering, so the share fields,
                                // summary texts and image below still run. The three strings are
                                // read before the category loop, so if one of them is missing,
                                // categoryItemList stays empty and the dialog never parses a null
                                // additonal_fare.
                                try {
                                    driver_additional_fare = jobj.getString("driver_additional_fare");
                                    total_additional_fare_amt = jobj.getString("total_additional_fare_amt");
                                    additonal_fare = jobj.getString("additional_fare");
                                    // has() checks the key first, so a missing key is skipped
                                    // instead of thrown. A non-empty array puts the info icon in
                                    // the end slot of the label and adds one CategoryItem per
                                    // entry to the activity's list.
                                    if (jobj.has("category_details") && jobj.getJSONArray("category_details") != null && jobj.getJSONArray("category_details").length() > 0) {
                                        txt_additional_fare.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(ReceiptActivity.this, R.drawable.ic_info_01), null);
                                        JSONArray categoryDetailsArray = jobj.getJSONArray("category_details");
                                        for (int j = 0; j < categoryDetailsArray.length(); j++) {
                                            categoryItem = new CategoryItem();
                                            categoryItem.setCategory_name(categoryDetailsArray.getJSONObject(j).getString("name"));
                                            categoryItem.setAmount(categoryDetailsArray.getJSONObject(j).getString("amount"));
                                            categoryItemList.add(categoryItem);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // These four values feed the text built by the share button.
                                msgTripFare = jobj.getString("grand_total_fare");
                                msgPickDate = jobj.getString("pickup_date_time");
                                msgPickupLoc = jobj.getString("current_location");
                                msgDropLoc = jobj.getString("drop_location");


                                tripTotTv.setText(currency + " " + jobj.getString("grand_total_fare"));
                                dropTmTv.setText(jobj.getString("pickup_date_time"));
                                totPayTv.setText(currency + " " + jobj.getString("grand_total_fare"));
                                paymentTypeTv.setText(jobj.getString("payment_type_label"));
                                modelAmtTv.setText(currency + " " + jobj.getString("grand_total_fare"));
                                modelNameTv.setText(jobj.getString("model_name"));
                                modelShortTv.setText(jobj.getString("short_description"));
                                modelDropTmTv.setText(jobj.getString("pickup_date_time"));
                                pickTv.setText(jobj.getString("current_location"));
                                dropTv.setText(jobj.getString("drop_location"));

                                // The response can arrive after the activity has started
                                // finishing, and Glide does not accept a destroyed activity, so
                                // the image load is skipped in that case; a failed load shows
                                // car2_unfocus.
                                if (!isFinishing()) {
                                    Glide.with(ReceiptActivity.this).load(jobj.getString("model_image_android")).error(R.drawable.car2_unfocus).into(carIv);
                                }
                            } else {
                                // A status other than 1 shows the server's message and leaves the
                                // receipt unfilled.
                                Utility.alert_view(ReceiptActivity.this, "" + NC.getResources().getString(R.string.message), "" + jObject.getString("message"), "" + NC.getResources().getString(R.string.ok), "");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // When isSuccess is false, the generic connection error is shown and the
                        // request is not retried.
                        Utility.alert_view(ReceiptActivity.this, "" + NC.getResources().getString(R.string.message), "" + NC.getResources().getString(R.string.server_con_error), "" + NC.getResources().getString(R.string.ok), "");
                    }

                }
            }, inputObj, false).execute("type=get_trip_detail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // A fare dialog still open goes with the screen, so its window doesn't outlive it.
        if (mAdditionalFareInfoWindow != null && mAdditionalFareInfoWindow.isShowing())
            mAdditionalFareInfoWindow.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always goes to HomeActivity without calling super, so the default back action of
        // finishing this screen does not run here; when the screen was launched through start, the
        // task was cleared, so there is no earlier screen to return to.
        HomeActivity.startActivity(this);
    }

    // Switches the title between the receipt and review headings depending on the scroll edge reached
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        // Only the last child is measured. Example: a child with bottom 2000 in an 800 px high
        // view scrolled to 1200 gives diff_bottom 0, so the review heading is shown with the
        // transition; scrolled back to 0 gives diff_top 0. Both checks need exact equality, so any other offset falls through to the
        // receipt heading without animating.
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff_top = view.getTop() - scrollView.getScrollY();
        int diff_bottom = view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
        if (diff_bottom == 0) {
            textTransEffect();
            titleTv.setText(NC.getResources().getString(R.string.review_your_trip));
        } else if (diff_top == 0) {
            textTransEffect();
            titleTv.setText(NC.getResources().getString(R.string.e_receipt));
        } else {
            titleTv.setText(NC.getResources().getString(R.string.e_receipt));
        }
    }

    /**
     * Must run before the title text changes: beginDelayedTransition records the current state of
     * lay_title and animates the next change with a slide from the top. The alpha animation fades
     * the title in over 500 ms, and fillAfter keeps it fully opaque after it ends.
     */
    private void textTransEffect() {
        Slide slide = new Slide(Gravity.TOP);
        TransitionManager.beginDelayedTransition(lay_title, slide);
        AlphaAnimation in = new AlphaAnimation(0.0f, 1.0f);
        in.setDuration(500);
        in.setInterpolator(new FastOutSlowInInterpolator());
        in.setFillAfter(true);
        titleTv.setAnimation(in);

    }

    /**
     * Builds a fresh dialog on each tap and dismisses any one still showing; with an empty
     * categoryItemList, the method does nothing.
     */
    private void additionalFareDetailsInfoWindow() {
        if (categoryItemList.size() > 0) {
            if (mAdditionalFareInfoWindow != null && mAdditionalFareInfoWindow.isShowing()) {
                mAdditionalFareInfoWindow.dismiss();
            }

            View additionalInfoWindow = View.inflate(this, R.layout.additional_fare_info_window, null);
            mAdditionalFareInfoWindow = new Dialog(this, R.style.NewDialog);
            WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
            Window window = mAdditionalFareInfoWindow.getWindow();
            window.getAttributes().windowAnimations = R.style.DialogStyle;
            // requestFeature has to come before setContentView, because calling it after content
            // has been added throws; that is why the window is configured first.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // The transparent window background lets the inflated layout draw its own background
            // in place of the default dialog window background.
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            FontTextView totalAdditionalFareValueTxt;
            mAdditionalFareInfoWindow.setContentView(additionalInfoWindow);
            mAdditionalFareInfoWindow.setCancelable(true);
            mAdditionalFareInfoWindow.show();
            totalAdditionalFareValueTxt = (FontTextView) mAdditionalFareInfoWindow.findViewById(R.id.txt_additional_fare_value);
            LinearLayout ll_admin_additional_fare = (LinearLayout) mAdditionalFareInfoWindow.findViewById(R.id.ll_admin_additional_fare);

            RecyclerView rv_additional_fare_details = (RecyclerView) mAdditionalFareInfoWindow.findViewById(R.id.rv_additional_fare_details);
            rv_additional_fare_details.setLayoutManager(new LinearLayoutManager(this));
            // A single item keeps the layout's own height; two or more fix the list at 470 pixels,
            // a raw value not scaled for screen density, and the list scrolls inside that height.
            if (categoryItemList.size() > 1) {
                ViewGroup.LayoutParams params = rv_additional_fare_details.getLayoutParams();
                params.height = 470;
                rv_additional_fare_details.setLayoutParams(params);
            }

            // additonal_fare must be numeric text. A positive value such as "10" shows the admin
            // row with the site_currency session value in front, such as "$10", while zero hides
            // the row. This prefix comes from site_currency, not from the Currency key used on the
            // receipt.
            if (Double.parseDouble(additonal_fare) > 0) {
                totalAdditionalFareValueTxt.setText(SessionSave.getSession("site_currency", ReceiptActivity.this) + additonal_fare);
                ll_admin_additional_fare.setVisibility(View.VISIBLE);
            } else {
                ll_admin_additional_fare.setVisibility(View.GONE);
            }
            // The adapter receives the activity's list itself, so entries added to it also appear
            // in the next dialog that is built.
            rv_additional_fare_details.setAdapter(new AdditionalFareInfoAdapter(ReceiptActivity.this, categoryItemList));
            // Copying the current attributes first keeps the animation style set above; only
            // gravity, width and height are then overridden, which gives a centred dialog as wide
            // as the screen and as tall as its content.
            lWindowParams.copyFrom(window.getAttributes());
            lWindowParams.gravity = Gravity.CENTER;
            lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lWindowParams);
        }
    }
}

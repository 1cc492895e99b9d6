/*
 * Renders the passenger's live trip screen as a FrameLayout and acts as the view side of the
 * in-progress contract. attachActivity stores the activity and asynchronously obtains the
 * GoogleMap, which updateDisplay needs when the presenter pushes the full trip details; that call
 * rebuilds the pickup, drop and driver markers and fits the camera around them. travelStausUpdate
 * then handles each status push: it moves the driver marker, asks the presenter for directions
 * (the reply is drawn in routeMapResponse) and, on terminal statuses, stops the presenter and
 * leaves for payment, receipt or home screens. The fields travelStatusTemp and isAttached decide
 * whether one-time work for a status runs, and the tripDetailObj saved by updateDisplay supplies
 * driver and trip fields to the dialogs and to later status handling.
 */
package com.jalnelor.tripInProgress;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalnelor.PaymentSucessActivity;
import com.jalnelor.R;
import com.jalnelor.Receipt.ReceiptActivity;
import com.jalnelor.Widgets.FontButton;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.limoHome.HomeActivity;
import com.jalnelor.limoHome.data.BookInfo;
import com.jalnelor.payment.PaymentActivity;
import com.jalnelor.util.AppController;
import com.jalnelor.util.CarMovementAnimation;
import com.jalnelor.util.LocationManager;
import com.jalnelor.util.MapAnimator;
import com.jalnelor.util.NC;
import com.jalnelor.util.RoundedImageView;
import com.jalnelor.util.SessionSave;
import com.jalnelor.util.TaxiUtil;
import com.jalnelor.util.Utility;
import com.jalnelor.util.googleApi.model.DirectionModel;
import com.lorberen.sospluginmodlue.service.SOSService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class InProgressView extends FrameLayout implements InProgressContract.View, View.OnClickListener {

    /**
     * Menu icon whose click triggers activity.onBackPressed; it is also passed to
     * PaymentActivity.start.
     */
    private AppCompatImageView back;
    private GoogleMap googleMap;
    /**
     * Pickup, driver and drop markers are removed and re-added on each updateDisplay call; the
     * driver marker is then moved by updateDriverLocation.
     */
    private Marker pickUpMarker;
    private Marker driverMarker;
    private Marker dropMarker;

    private InProgressContract.Presenter presenter;
    private RoundedImageView driverIv;
    private LinearLayout placeLay;
    /**
     * cancelDialog is kept as a field so moveToScreen(1) can dismiss the cancellation form before
     * going home.
     */
    private Dialog dialog, cancelDialog;
    private FontTextView titleTv, timeTv, pickTv, dropTv, nameTv, carInfoTv;
    /**
     * Last status acted on by travelStausUpdate, starting at 0; it gates one-time work per status
     * and decides in openDriver whether the cancel button is shown (only for 0, 1 and 2).
     */
    private int travelStatusTemp;
    private InProgressActivity activity;
    /**
     * Latest trip details from updateDisplay; null until the first call, so the click handlers
     * check it before reading driver fields.
     */
    private JSONObject tripDetailObj;
    private float bearing;
    /**
     * Zoom level the camera uses when it follows the driver.
     */
    private float zoom = 17.0f;
    /**
     * Status transitions are only recorded while the view is attached, so a status that arrives
     * while detached has its one-time work done on a later update instead.
     */
    private boolean isAttached;
    private Double lastLat = 0.0, lastLng = 0.0;
    private LocationManager locationManager;
    /**
     * True when the server's trip_enroute is 0; refreshed by updateDisplay and travelStausUpdate,
     * and when true it hides the cancel button in the driver dialog.
     */
    private boolean enrouteStatus;
    public TextView txt_emergency;


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Read by travelStausUpdate before it accepts a status change.
        isAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
    }

    /**
     * Inflates the layout right away; presenter and activity arrive later through setPresenter and
     * attachActivity.
     */
    public InProgressView(@NonNull Context context) {
        super(context);
        init();
    }

    @Override
    public void setPresenter(InProgressContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Inflates act_inprogress into this view and caches its text and image views. Here only the
     * driver image, the menu icon and the emergency button get this as their click listener; the
     * call, message and cancel listeners are set on the dialog views in openDriver.
     */
    private void init() {
        inflate(getContext(), R.layout.act_inprogress, this);
        titleTv = (FontTextView) findViewById(R.id.tv_title);
        placeLay = (LinearLayout) findViewById(R.id.lay_ln_place);
        timeTv = (FontTextView) findViewById(R.id.tv_pickup_time);
        pickTv = (FontTextView) findViewById(R.id.tv_pick);
        dropTv = (FontTextView) findViewById(R.id.tv_drop);
        nameTv = (FontTextView) findViewById(R.id.name_txt);
        carInfoTv = (FontTextView) findViewById(R.id.info);
        driverIv = (RoundedImageView) findViewById(R.id.iv_driver);
        back = (AppCompatImageView) findViewById(R.id.iv_menu);
        driverIv.setOnClickListener(this);
        back.setOnClickListener(this);
        findViewById(R.id.txt_emergency).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.txt_emergency)).setText(NC.getResources().getString(R.string.emergency));

    }

    /**
     * Handles clicks from this layout and from the driver dialog, because openDriver registers
     * this view as the listener on its call, message and cancel views; the view id picks the
     * action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                // The first button is labelled No and only dismisses; Yes dismisses and opens the
                // cancellation form.
                Utility.showAlert(activity, 0, NC.getActivity().getString(R.string.booking_cancellation), NC.getActivity().getString(R.string.info_cancel_ride), NC.getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }, NC.getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                openCancellation();
                            }
                        }, true
                        , 0);
                break;

            case R.id.iv_call:
                // The phone number comes from tripDetailObj, so nothing happens before
                // updateDisplay has stored it; the call itself goes through the activity.
                if (tripDetailObj != null) {
                    activity.callDriver();
                }
                break;
            case R.id.iv_menu:
                activity.onBackPressed();
                break;
            case R.id.iv_msg:
                if (tripDetailObj != null) {
                    try {
                        // Opens the SMS app on the driver's number with the body prefilled; for
                        // example, trip_id 123 gives the body "TripId:123" followed by a newline.
                        // A missing key raises JSONException, which is caught, so no app opens.
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + tripDetailObj.getString("driver_phone")));
                        smsIntent.putExtra("sms_body", "TripId:" + tripDetailObj.getString("trip_id") + "\n");
                        activity.startActivity(smsIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.iv_driver:
                if (tripDetailObj != null) {
                    openDriver();
                }
                break;
            case R.id.txt_emergency:
                // Here Yes is the first button, unlike the cancel prompt; Yes dismisses and starts
                // the SOS service.
                Utility.showAlert(activity, 0, NC.getActivity().getString(R.string.message), NC.getActivity().getString(R.string.send_emergency_alert), NC.getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                startSOSService();
                            }
                        }, NC.getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();

                            }
                        }, true
                        , 0);
                break;
        }
    }

    /**
     * Shows the driver card dialog with name, taxi number and photo, plus call, message and cancel
     * actions. Each getString throws JSONException on a missing key; it is caught before show(),
     * so the dialog simply doesn't appear.
     */
    private void openDriver() {
        try {
            Dialog dialog = new Dialog(activity);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.getAttributes().windowAnimations = R.style.DialogStyle;
            // requestFeature must run before setContentView, or the platform throws once content
            // exists.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dia_diver);
            dialog.findViewById(R.id.iv_call).setOnClickListener(this);
            dialog.findViewById(R.id.iv_msg).setOnClickListener(this);
            ((FontTextView)dialog.findViewById(R.id.tv_cancel)).setText(NC.getResources().getString(R.string.cancel_ride));


            // When trip_enroute is 0, or a status update past 1 and 2 has come, the cancel button
            // is hidden. A click listener is only attached when the button is shown.
            if (enrouteStatus) {
                dialog.findViewById(R.id.tv_cancel).setVisibility(GONE);
            } else if (travelStatusTemp != 0 && travelStatusTemp != 1 && travelStatusTemp != 2) {
                dialog.findViewById(R.id.tv_cancel).setVisibility(GONE);
            } else {
                dialog.findViewById(R.id.tv_cancel).setVisibility(VISIBLE);
                dialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
            }

            ((FontTextView) dialog.findViewById(R.id.name_txt)).setText(tripDetailObj.getString("driver_name"));
            ((FontTextView) dialog.findViewById(R.id.info)).setText(tripDetailObj.getString("taxi_number"));
            RoundedImageView driverImgTemp = (RoundedImageView) dialog.findViewById(R.id.profile_img);
            // Loads the driver photo into the dialog, falling back to user_profile if loading
            // fails.
            Glide.with(activity).load(tripDetailObj.getString("driver_image")).asBitmap().error(R.drawable.user_profile).into(driverImgTemp);

            // Attributes are copied after the content is set and applied after show(), so the
            // shown window sits at the bottom, full width and as tall as its content.
            lp.copyFrom(window.getAttributes());
            dialog.show();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the activity and asks the map fragment for its map only once. The map arrives
     * asynchronously, so googleMap stays null until onMapReady runs.
     */
    @Override
    public void attachActivity(InProgressActivity activity) {
        this.activity = activity;

        if (googleMap == null) {
            ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                @SuppressLint("MissingPermission")
                public void onMapReady(GoogleMap map) {
                    googleMap = map;
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.map_style));
                    // Start and top padding are 0 dp and bottom padding is 100 dp; setPadding
                    // takes left, top, right, bottom, so the start value is used for both sides.
                    // Camera fitting and centering then keep clear of the bottom 100 dp.
                    final int defaultStartPadding = (int) TaxiUtil.convertDpToPixel(0, getContext());
                    final int defaultTopPadding = (int) TaxiUtil.convertDpToPixel(0, getContext());
                    final int defaultBottomPadding = (int) TaxiUtil.convertDpToPixel(100, getContext());
                    googleMap.setPadding(defaultStartPadding, defaultTopPadding, defaultStartPadding, defaultBottomPadding);
                }
            });
        }
    }

    /**
     * @param value Message value
     * @param msg   displays message based on case
     */
    @Override
    public void showMessage(int value, String msg) {
        switch (value) {
            case 121:
                Utility.showAlert(activity, 1, NC.getActivity().getString(R.string.message), msg, "", null, "", null, false, 0);
                break;

            case 120:
                Utility.showAlert(activity, 0, NC.getActivity().getString(R.string.message), msg, NC.getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        moveToScreen(1);
                    }
                }, "", null, false, 0);

                break;
            default:
                Utility.showAlert(activity, 0, NC.getActivity().getString(R.string.message), msg, NC.getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                    }
                }, "", null, true, 0);
        }
    }

    @Override
    public void updateDisplay(JSONObject object) {
        // A null object is ignored. Otherwise every marker is rebuilt and the texts are refreshed;
        // this reads activity and googleMap, so attachActivity and its map callback must have run
        // first.
        if (object != null) {
            try {
                tripDetailObj = object;
                // Old markers are removed first so that repeated calls don't stack copies on the
                // map.
                if (pickUpMarker != null)
                    pickUpMarker.remove();
                if (dropMarker != null)
                    dropMarker.remove();
                if (driverMarker != null)
                    driverMarker.remove();
                pickTv.setText(tripDetailObj.getString("current_location"));

                Glide.with(activity).load(tripDetailObj.getString("driver_image")).asBitmap().error(R.drawable.ic_circle_user).into(driverIv);
                LatLng pickPlace = new LatLng(tripDetailObj.getDouble("pickup_latitude"), tripDetailObj.getDouble("pickup_longitude"));
                pickUpMarker = googleMap.addMarker(new MarkerOptions()
                        .position(pickPlace).flat(true).icon(BitmapDescriptorFactory.fromBitmap(TaxiUtil.getBitmapFromVectorDrawable(activity, R.drawable.ic_pickup_grn))));
                String dropLocation = tripDetailObj.getString("drop_location");
                // Driver name and taxi number are also kept in the session store.
                SessionSave.saveSession("driver_name", tripDetailObj.getString("driver_name"), activity);
                SessionSave.saveSession("taxi_number", tripDetailObj.getString("taxi_number"), activity);
                nameTv.setText(tripDetailObj.getString("driver_name"));
                carInfoTv.setText(tripDetailObj.getString("model_name") + " " + tripDetailObj.getString("taxi_number"));
                // A drop marker is added only when drop_location is non-empty; otherwise the drop
                // text shows "--".
                if (!TextUtils.isEmpty(dropLocation)) {
                    LatLng dropPlace = new LatLng(tripDetailObj.getDouble("drop_latitude"), tripDetailObj.getDouble("drop_longitude"));
                    dropMarker = googleMap.addMarker(new MarkerOptions().position(dropPlace).flat(true).icon(BitmapDescriptorFactory.fromBitmap(TaxiUtil.getBitmapFromVectorDrawable(activity, R.drawable.ic_drop_red))));
                    dropTv.setText(dropLocation);
                } else
                    dropTv.setText("--");
                LatLng driverPlace = new LatLng(tripDetailObj.getDouble("driver_latitute"),

                        tripDetailObj.getDouble("driver_longtitute"));
                // The driver coordinates are saved as strings for the SOS module, for example 12.5
                // becomes "12.5".
                sosLastLocation(tripDetailObj.getDouble("driver_latitute") + "", tripDetailObj.getDouble("driver_longtitute") + "");
                // Each call appends the driver position to listPoint.
                listPoint.add(driverPlace);
                driverMarker = googleMap.addMarker(new MarkerOptions().flat(true).position(driverPlace).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_movement_icon)).title("" + NC.getResources().getString(R.string.driver_location)).anchor(0.5f, 0.5f));
                updatePickupTime(tripDetailObj.getString("booking_time"));
                // The bounds include every marker that exists; if none exists the method returns
                // and the camera stays where it is.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                boolean canTrack = false;

                if (pickUpMarker != null) {
                    builder.include(pickPlace);
                    canTrack = true;
                }
                if (driverMarker != null) {
                    builder.include(driverMarker.getPosition());
                    canTrack = true;
                }
                if (dropMarker != null) {
                    builder.include(dropMarker.getPosition());
                    canTrack = true;
                }
                if (!canTrack) {
                    return;
                }

                LatLngBounds bounds = builder.build();
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                // For example, a 1080 px wide screen gives 108 px of padding.
                int padding = (int) (width * 0.1); // offset from edges of the map 10% of screen

                // This overload takes an explicit width and height, so it doesn't depend on the
                // map view's measured size.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                googleMap.animateCamera(cu);

                // Maps the server's travel_status to the internal status codes used by
                // updateTitle: 9 to 1, 1 to 5, 2 to 3, 3 to 2, 5 to 4, and anything else to -1,
                // which blanks the title. For example, travel_status 2 gives 3, which shows "trip
                // started".
                int travelStatus = tripDetailObj.getInt("travel_status");
                int status = -1;
                switch (travelStatus) {

                    case 9:
                        status = 1;
                        break;
                    case 1:
                        status = 5;
                        break;
                    case 2:
                        status = 3;
                        break;
                    case 3:
                        status = 2;
                        break;
                    case 5:
                        status = 4;
                        break;


                }
                // A trip_enroute of 0 both hides cancellation and picks the "driver on the way"
                // title for status 1.
                enrouteStatus = tripDetailObj.getInt("trip_enroute") == 0;
                updateTitle(status, tripDetailObj.getInt("trip_enroute") == 0 ? true : false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the last known driver position for the SOS module under sos_last_lat and
     * sos_last_lng; status 5 passes empty strings to clear them.
     */
    private void sosLastLocation(String lat, String lng) {
        SessionSave.saveSession("sos_last_lat", lat, activity);
        SessionSave.saveSession("sos_last_lng", lng, activity);
    }

    /**
     * Driver positions collected by updateDisplay.
     */
    ArrayList<LatLng> listPoint = new ArrayList<>();

    /**
     * Status 1 shows "driver on the way" when enroute and "trip confirmed" otherwise; 2, 3 and 4
     * show arrived, started and complete; 5 and unknown codes clear the title.
     */
    private void updateTitle(int status, boolean isEnroute) {
        switch (status) {
            case 1:
                if (isEnroute)
                    titleTv.setText(NC.getResources().getString(R.string.driver_way));
                else
                    titleTv.setText(NC.getResources().getString(R.string.trip_confirmed));
                break;
            case 5:
                titleTv.setText("");
                break;
            case 2:
                titleTv.setText(NC.getResources().getString(R.string.driver_arrived));
                break;
            case 3:
                titleTv.setText(NC.getResources().getString(R.string.trip_started));
                break;
            case 4:
                titleTv.setText(NC.getResources().getString(R.string.trip_complete));
                break;
            default:
                titleTv.setText("");
        }
    }

    private void updatePickupTime(String pickTime) {
        // Keeps only the text after the first space. For example, "X 10:30" shows the picktime
        // label followed by 10:30. The input must contain a space, or index 1 throws
        // ArrayIndexOutOfBoundsException, which callers' JSONException handlers don't catch.
        timeTv.setText(NC.getActivity().getString(R.string.picktime) + " " + pickTime.split(" ")[1]);
    }

    /*Move to screen*/
    @Override
    public void moveToScreen(int screen) {
        switch (screen) {
            case 1:
                if (cancelDialog != null && cancelDialog.isShowing())
                    cancelDialog.dismiss();

                HomeActivity.startActivity(activity);
                break;
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void callDriver() {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + tripDetailObj.getString("driver_phone")));
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void
    travelStausUpdate(int status, JSONObject object, LatLng currentLatLng, float bearing, boolean isUpdate) {
        try {

            // Refreshed on each push, so the driver dialog reflects the latest trip_enroute.
            enrouteStatus = object.getInt("trip_enroute") == 0;
            switch (status) {
                case 1:
                    if (travelStatusTemp != status && isAttached) {
                        travelStatusTemp = status;

                    }

                    // For status 1 the title is refreshed on every push, because isEnroute can
                    // change while the status stays the same.
                    updateTitle(status, object.getInt("trip_enroute") == 0 ? true : false);

                    updateDriverLocation(currentLatLng, bearing);
                    // While the driver heads to pickup, directions are requested from the driver's
                    // position to the pickup marker; the presenter's answer arrives in
                    // routeMapResponse.
                    if (pickUpMarker != null && currentLatLng != null)
                        presenter.getDirection(currentLatLng.latitude + "," + currentLatLng.longitude, pickUpMarker.getPosition().latitude + "," + pickUpMarker.getPosition().longitude);


                    break;
                case 5:
                    // Clears the SOS location on every status 5 push, even before the one-time
                    // handling.
                    sosLastLocation("", "");
                    if (travelStatusTemp != status && isAttached) {
                        travelStatusTemp = status;
                        presenter.stopAll();
                        // Adds trip fields from tripDetailObj to the pushed object before passing
                        // it on, so this relies on updateDisplay having run.
                        object.put("trip_id", tripDetailObj.getString("trip_id"));
                        object.put("pickup", pickTv.getText().toString());
                        object.put("model_name", tripDetailObj.getString("model_name"));
                        object.put("short_description", tripDetailObj.getString("short_description"));
                        object.put("model_image_android", tripDetailObj.getString("model_image_android"));
                        PaymentSucessActivity.start(activity, NC.getActivity().getString(R.string.info_trip_comple), NC.getActivity().getString(R.string.info_thank_comp), false, object.toString());

                    }
                    break;
                case 9:
                // Statuses 9 and 10 show the message with an OK that goes home, and they stop the
                // presenter's work.
                case 10:
                    showMessage(120, object.getString("message"));

                    presenter.stopAll();

                    break;

                case 11:
                    // Non-corporate passengers who still owe a positive amount go to the payment
                    // screen; everyone else only sees the message. Unlike status 4, this case
                    // isn't gated by travelStatusTemp.
                    if (!presenter.getStringSession("CorporatePassenger").equalsIgnoreCase("1")) {
                        if (object.getDouble("trip_amt_need_to_pay") > 0.0) {
                            BookInfo info = new BookInfo();
                            presenter.stopAll();
                            info.setDriverCashPayStatus(status);
                            info.setWalletAmt(object.getString("wallet_amount"));
                            info.setTripRemainingAmt(object.getString("trip_remaining_amt"));
                            info.setMinusWalletAmt(object.getString("minus_wallet_amt"));
                            info.setDriverCashPayMessage(object.getString("message"));
                            info.setTotalAfterCashPay(object.getDouble("grand_total_fare"));
                            info.setBalanceAmt(object.getDouble("trip_amt_need_to_pay"));
                            // advance_paid_amount is read as a string and parsed; a non-numeric
                            // value throws NumberFormatException, which isn't a JSONException.
                            info.setAdvancePaymentAmt(Double.parseDouble(tripDetailObj.getString("advance_paid_amount")));
                            object.put("pickup", pickTv.getText().toString());
                            object.put("model_name", tripDetailObj.getString("model_name"));
                            object.put("short_description", tripDetailObj.getString("short_description"));
                            object.put("model_image_android", tripDetailObj.getString("model_image_android"));
                            object.put("trip_id", tripDetailObj.getString("trip_id"));
                            info.setResponseIfAny(object.toString());
                            // The activity is finished before PaymentActivity is started with it
                            // as the context.
                            activity.finish();
                            PaymentActivity.start(activity, 4, info, 0.0, back, "", false);


                        } else {
                            showMessage(0, object.getString("message"));
                        }
                    } else {
                        showMessage(0, object.getString("message"));
                    }
                    break;
                case 2:
                    // For status 2 the title changes once; driver tracking and the route to pickup
                    // continue on each push.
                    if (travelStatusTemp != status && isAttached) {
                        travelStatusTemp = status;

                        updateTitle(status, object.getInt("trip_enroute") == 0 ? true : false);

                    }
                    updateDriverLocation(currentLatLng, bearing);
                    if (pickUpMarker != null && currentLatLng != null)
                        presenter.getDirection(currentLatLng.latitude + "," + currentLatLng.longitude, pickUpMarker.getPosition().latitude + "," + pickUpMarker.getPosition().longitude);
                    break;
                case 3:
                    // On first entering status 3 the pickup time, pickup text and pickup marker
                    // are replaced with the values reported for the started trip, and the marker
                    // is animated there.
                    if (travelStatusTemp != status && isAttached) {
                        travelStatusTemp = status;
                        updateTitle(status, object.getInt("trip_enroute") == 0 ? true : false);
                        updatePickupTime(object.getString("pickup_time"));
                        pickTv.setText(object.getString("pickup_location"));
                        if (pickUpMarker != null) {
                            LatLng pickupLatLng = new LatLng(object.getDouble("pickup_latitude"), object.getDouble("pickup_longitude"));
                            MapAnimator.getInstance().animateMarker(pickUpMarker, pickupLatLng, bearing);
                        }
                    }
                    updateDriverLocation(currentLatLng, bearing);
                    // Once the trip has started, the route is requested to the drop marker instead
                    // of the pickup.
                    if (dropMarker != null && currentLatLng != null)
                        presenter.getDirection(currentLatLng.latitude + "," + currentLatLng.longitude, dropMarker.getPosition().latitude + "," + dropMarker.getPosition().longitude);


                    break;
                case 4:
                    // Handled once. The driver is moved a final time and the route line is cleared
                    // before the payment decision.
                    if (travelStatusTemp != status && isAttached) {
                        travelStatusTemp = status;
                        updateTitle(status, object.getInt("trip_enroute") == 0 ? true : false);
                        updateDriverLocation(currentLatLng, bearing);
                        MapAnimator.getInstance().clearPolyline();
                        // The if/else without braces nests like this: for non-corporate
                        // passengers, a positive amount opens payment and a zero amount shows the
                        // 121 message; the final else-if belongs to the outer test, so for
                        // corporate passengers a positive amount opens the receipt and a zero
                        // amount shows the message.
                        if (!presenter.getStringSession("CorporatePassenger").equalsIgnoreCase("1"))
                            if (object.getDouble("trip_amt_need_to_pay") > 0.0) {
                                BookInfo info = new BookInfo();
                                presenter.stopAll();
                                info.setBalanceAmt(object.getDouble("trip_amt_need_to_pay"));
                                info.setAdvancePaymentAmt(Double.parseDouble(tripDetailObj.getString("advance_paid_amount")));
                                object.put("pickup", pickTv.getText().toString());
                                object.put("model_name", tripDetailObj.getString("model_name"));
                                object.put("short_description", tripDetailObj.getString("short_description"));
                                object.put("model_image_android", tripDetailObj.getString("model_image_android"));
                                object.put("trip_id", tripDetailObj.getString("trip_id"));
                                info.setResponseIfAny(object.toString());
                                activity.finish();
                                PaymentActivity.start(activity, 4, info, 0.0, back, "", false);
                            } else {
                                showMessage(121, object.getString("message"));
                            }
                        else if (object.getDouble("trip_amt_need_to_pay") > 0.0) {
                            ReceiptActivity.start(activity, object.toString());
                        } else {
                            showMessage(121, object.getString("message"));
                        }
                    }
                    break;


                case 7:
                // Statuses 7 and 8 are handled the same way as 9 and 10.
                case 8:
                    showMessage(120, object.getString("message"));
                    presenter.stopAll();
                    break;
                case -1:
                    // Status -1 stops the presenter and returns home with no message.
                    presenter.stopAll();
                    HomeActivity.startActivity(activity);
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void routeMapResponse(DirectionModel model) {
        if (model.routes != null && model.routes.size() > 0) {
            DirectionModel.Route routeA = model.routes.get(0);
            List<LatLng> decodelist = MapAnimator.getInstance().decodePolyline(routeA.overviewPolyline.points);
            if (decodelist != null)
                MapAnimator.getInstance().drawRoute(googleMap, decodelist);
        }
    }

    /**
     * Does nothing until updateDisplay has created the driver marker. Each call re-centers the
     * camera on the driver at the stored zoom and animates the marker toward the new position with
     * the given bearing.
     */
    private void updateDriverLocation(LatLng driverLatLng, float bearing) {
        if (driverMarker != null) {
            if (googleMap != null && (driverLatLng != null)) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(driverLatLng.latitude, driverLatLng.longitude), zoom));
            }
            CarMovementAnimation.getInstance().animateMarker(driverMarker, driverLatLng, bearing);
        }
    }

    /**
     * Builds the full-screen cancellation form with a reason box and a live character counter.
     * Submit sends the current text, which may be empty, to presenter.cancelRide and leaves the
     * dialog open; it closes through the back icon or through moveToScreen(1).
     */
    private void openCancellation() {
        cancelDialog = new Dialog(activity);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = cancelDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.getAttributes().windowAnimations = R.style.DialogStyle;
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancelDialog.setContentView(R.layout.dia_cancel_ride);
        final EditText reasonEdt = (EditText) cancelDialog.findViewById(R.id.edt_message);
        reasonEdt.setTypeface(AppController.getInstance().getTypeFace(1));

        final String descriptionConcatenateStr = activity.getString(R.string.notes_char_len);
        //max characters allowed for the cancellation reason
        final int maxDescriptionChar = getResources().getInteger(R.integer.cancel_reason_max);
        reasonEdt.setHint(NC.getResources().getString(R.string.write_your_message));
        ((FontTextView) cancelDialog.findViewById(R.id.txt_reason_for_cancellation)).setText(NC.getResources().getString(R.string.reason_for_cancellation));
        ((FontTextView) cancelDialog.findViewById(R.id.tv_len)).setText(NC.getResources().getString(R.string.Character_left));
        ((FontButton) cancelDialog.findViewById(R.id.btn_continue)).setText(NC.getResources().getString(R.string.submit));
        final FontTextView txtNotesCount = (FontTextView) cancelDialog.findViewById(R.id.txt_notes_count);
        // The counter is formatted from notes_char_len with the current length and the configured
        // maximum; it starts at 0 and afterTextChanged recomputes it, so typing 12 characters
        // formats 12 with the same maximum.
        txtNotesCount.setText(String.format(descriptionConcatenateStr, 0, maxDescriptionChar));
        reasonEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                txtNotesCount.setText(String.format(descriptionConcatenateStr, s.length(), maxDescriptionChar));

            }
        });
        cancelDialog.findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialog.dismiss();
            }
        });
        cancelDialog.findViewById(R.id.btn_continue).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reason is read when the button is clicked, not when the dialog opens.
                presenter.cancelRide(reasonEdt.getText().toString());
            }
        });
        // As in openDriver, the attributes are applied after show(), here to fill the screen in
        // both directions.
        lp.copyFrom(window.getAttributes());
        cancelDialog.show();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Copies the stored user Id into sos_id and sets user_type to "p" in the session before
     * starting SOSService, so both values are already saved when the service starts.
     */
    private void startSOSService() {
        SessionSave.saveSession("sos_id", SessionSave.getSession("Id", activity), activity);
        SessionSave.saveSession("user_type", "p", activity);
        Intent startSOS = new Intent(activity, SOSService.class);
        activity.startService(startSOS);
    }


}

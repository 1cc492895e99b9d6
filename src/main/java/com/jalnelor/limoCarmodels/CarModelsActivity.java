/*
 * Lets the user pick one vehicle model for a pending booking and then confirm it. start packs the
 * raw model-list JSON, a BookInfo and an airport flag into the intent. onCreate parses that JSON
 * twice: Gson builds the list shown by the horizontal adapter, and a raw JSONObject is kept for
 * per-model trip_fare_details. Each selection goes through onCarModelSelection, which fills the
 * header and bottom-sheet views and writes the chosen model into the shared bookInfo. The confirm
 * button then posts bookInfo through bookRequest or hands it to PaymentActivity. Adapter taps and
 * double taps, plus the dismiss and drag handlers, switch between the list-and-button view and the
 * expanded bottom sheet.
 */
package com.jalnelor.limoCarmodels;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Explode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalnelor.R;
import com.jalnelor.Widgets.FontButton;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.data.apiData.CarModelsResponse;
import com.jalnelor.interfaces.APIResult;
import com.jalnelor.limoHome.data.BookInfo;
import com.jalnelor.payment.PaymentActivity;
import com.jalnelor.service.APIService_Retrofit_JSON;
import com.jalnelor.tripHistory.TripHistory;
import com.jalnelor.util.Logger;
import com.jalnelor.util.NC;
import com.jalnelor.util.SessionSave;
import com.jalnelor.util.TaxiUtil;
import com.jalnelor.util.TransitionHelper;
import com.jalnelor.util.Utility;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.TransitionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ICarModelData so the adapter can report a tap through onCarModelSelection and a
 * double tap through onDoubleClickListener.
 */
public class CarModelsActivity extends AppCompatActivity implements CarModelsAdapter.ICarModelData {


    private ImageView backIcon,carFullImage;
    private FontTextView txtModelName,txtModelType,txtModelMaxPeople,txtModelMaxLuggage,txtCarType,txtCarDesc,txtEstFare,txtCapVal,txtAdvFare,txtSummary,txt_title;
    private FontButton confirmBooking;
    private RecyclerView recyclerViewCarmodels;
    private LinearLayout carLay;
    private LinearLayout mBottomSheet,dismissLay,estimateFareLay;
    private BottomSheetBehavior bottomSheetBehavior;
    private ImageView bottomSheetCarImage;
    /**
     * Gson view of the model list. It is indexed by adapter position in onCarModelSelection.
     */
    private CarModelsResponse carModelsResponse;
    /**
     * Booking carried in from the intent. Each selection overwrites its model, advance and fare
     * fields before confirm sends it on.
     */
    private BookInfo bookInfo;
    /**
     * Read from the intent with a default of false. It is sent as airport_pickup_location and
     * passed on to PaymentActivity.
     */
    private boolean isAirportType;
    /**
     * Raw JSON of the same extra. It is used only to pull the selected entry's trip_fare_details
     * out as text.
     */
    private JSONObject res;

    /**
     * Set on every selection. It is sent in the booking body and passed to PaymentActivity.
     */
    private String advance_trip_details_value;

    /**
     * carModelsResponse is the unparsed JSON string. The three extra keys must match the ones
     * onCreate reads. On newer platforms transitionView is shared under the toolbar transition
     * name so the title animates across; otherwise the activity starts plainly.
     */
    public static void start(Activity activity, String carModelsResponse, BookInfo bookInfo, View transitionView, boolean isAirportType){
        Intent intent = new Intent(activity, CarModelsActivity.class);
        intent.putExtra("get_car_models",carModelsResponse);
        intent.putExtra("book_info",bookInfo);
        intent.putExtra("isAirportType",isAirportType);
        if(TaxiUtil.isLollipopHigher()) {
            Pair<View, String> toolbar = new Pair<>(transitionView, activity.getString(R.string.trans_tool_bar_title));
            Pair[] pairs = TransitionHelper.createSafeTransitionParticipants(activity, false, toolbar);
            ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairs);
            activity.startActivity(intent, transitionActivityOptions.toBundle());
        }else{
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaxiUtil.setupWindowAnimations(this.getWindow(), this);
        setContentView(R.layout.activity_carmodels);
        Intent intent = getIntent();
        // Reads back the extras written by start. A missing isAirportType becomes false.
        bookInfo = (BookInfo) intent.getSerializableExtra("book_info");
        isAirportType = intent.getBooleanExtra("isAirportType",false);
        backIcon =findViewById(R.id.back_click);
        carLay =  findViewById(R.id.lay_car);
        carFullImage =  findViewById(R.id.car_full_image);
        txtModelName =  findViewById(R.id.txt_model_name);
        txtModelType = findViewById(R.id.txt_model_type);
        txtModelMaxPeople = findViewById(R.id.txt_model_people);
        txtModelMaxLuggage = findViewById(R.id.txt_model_luggage);
        confirmBooking = findViewById(R.id.confirm_booking);
        recyclerViewCarmodels = findViewById(R.id.recyclerView_car_models);
        mBottomSheet =  findViewById(R.id.bottom_sheet);
        dismissLay =  findViewById(R.id.lay_dismiss);
        bottomSheetCarImage =findViewById(R.id.bottom_car_icon);
        estimateFareLay = findViewById(R.id.estimate_fare_lay);
        txtCarType =  findViewById(R.id.bottom_car_type);
        txtCarDesc =  findViewById(R.id.bottom_car_desc);
        txtEstFare =  findViewById(R.id.txt_est_val);
        txtAdvFare =findViewById(R.id.txt_adv_val);
        txtCapVal =findViewById(R.id.txt_cap_val);
        txtSummary =findViewById(R.id.txt_summary);
        txt_title = (FontTextView)findViewById(R.id.txt_title);

        txt_title.setText(NC.getResources().getString(R.string.choose_a_vehicle_model));
        confirmBooking.setText(NC.getResources().getString(R.string.confirm_booking_new));

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Tapping the large image does the same as tapping the dismiss area and dragging the
        // sheet: restore the list and confirm button, then hide the sheet. Keep all three in step.
        carFullImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmBooking.animate().translationX(0);
                confirmBooking.setVisibility(View.VISIBLE);
                recyclerViewCarmodels.animate().translationX(0);
                recyclerViewCarmodels.setVisibility(View.VISIBLE);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        dismissLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmBooking.animate().translationX(0);
                confirmBooking.setVisibility(View.VISIBLE);
                recyclerViewCarmodels.animate().translationX(0);
                recyclerViewCarmodels.setVisibility(View.VISIBLE);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        // The model list scrolls sideways.
        recyclerViewCarmodels.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        // Must run before any listener that calls bottomSheetBehavior can fire.
        initializeBottomSheet();
        // The same extra is parsed twice, here as raw JSON for trip_fare_details lookups and below
        // by Gson for the adapter and text fields. Both share one detail order, so a position
        // means the same model in each.
        try {
            res = new JSONObject(intent.getStringExtra("get_car_models"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        carModelsResponse = new Gson().fromJson(intent.getStringExtra("get_car_models"),CarModelsResponse.class);
        // The adapter gets the Gson list, the screen width in pixels and this activity twice.
        CarModelsAdapter carModelsAdapter = new CarModelsAdapter(carModelsResponse,3,getScreenwidth(),this,this);
        recyclerViewCarmodels.setAdapter(carModelsAdapter);

        // Selects the first model so the views and bookInfo hold a model before any tap. This
        // needs a non-empty detail list.
        onCarModelSelection(0);


        confirmBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Debounce: a tap less than 1000 ms after the last accepted one is ignored. For
                // example, with one accepted at 5000 ms, a tap at 5600 is dropped and one at 6100
                // goes through.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();


                // Books directly for a corporate passenger (session value "1") or when the advance
                // amount is 0. Otherwise it books directly only if the advance setting is 0; any
                // other setting opens the payment screen with flow code 3 and an amount of 0.0.
                if (bookInfo != null) {
                    if (SessionSave.getSession("CorporatePassenger", CarModelsActivity.this).equalsIgnoreCase("1")
                            || bookInfo.getAdvancePaymentAmt() == 0) {
                        bookRequest();
                    } else {
                        if (bookInfo.getAdvancePaymentSetting() == 0){
                            bookRequest();
                        }
                        else{
                            PaymentActivity.start(CarModelsActivity.this,3,bookInfo,0.0, backIcon,advance_trip_details_value,isAirportType);
                        }


                    }

                }

            }
        });
    }

    /**
     * Time since boot, in ms, of the last accepted confirm tap. It starts at 0, so the first tap
     * passes.
     */
    private long lastClickTime = 0;
    /**
     * Builds the save-booking body from bookInfo and posts it with type=savebooking. On status 1
     * it opens TripHistory. Any other status shows the server's message, and a failed request
     * shows the connection-error alert. JSON errors while building the body are only printed, so
     * no request goes out.
     */
    public void bookRequest(){


        try {
            JSONObject obj = new JSONObject();
            obj.put("booked_location",bookInfo.getBookedLocation());
            obj.put("booked_latitude", bookInfo.getBookedLatitude());
            obj.put("booked_longitude", bookInfo.getBookedLongitude());
            obj.put("pickup_latitude", bookInfo.getPickupLatitude());
            obj.put("pickup_longitude", bookInfo.getPickupLongitude());
            obj.put("pickup_place",bookInfo.getPickupPlace());
            obj.put("dropup_place",bookInfo.getDropupPlace());
            // Drop coordinates are sent when set (west and south are negative). An unset, zero
            // value goes out as an empty string.
            obj.put("dropup_latitude",bookInfo.getDropupLatitude() !=0 ? bookInfo.getDropupLatitude() : "");
            obj.put("dropup_longitude",bookInfo.getDropupLongitude() !=0 ? bookInfo.getDropupLongitude() : "");
            obj.put("pickup_time",bookInfo.getPickupTime());
            obj.put("approx_distance",bookInfo.getApproxDistance());
            obj.put("approx_duration",bookInfo.getApproxDuration());
            obj.put("motor_model",bookInfo.getMotorModel());
            obj.put("travel_modelid",bookInfo.getTravelModelId());
            obj.put("notes",bookInfo.getNotes());
            obj.put("approx_trip_fare",bookInfo.getApproxTripFare());
            obj.put("trip_type",bookInfo.getTripType());
            obj.put("flight_number",bookInfo.getFlightNumber());
            obj.put("sign_plate_name",bookInfo.getSignPlateName());
            // This direct path carries no card: the card fields are blank, the advance is "0", and
            // the wallet and saved-card flags below are "0".
            obj.put("creditcard_no","");
            obj.put("expmonth","");
            obj.put("expyear","");
            obj.put("card_holder_name","");
            obj.put("save_new_card","2");
            obj.put("card_payment_type","1");
            obj.put("passenger_card_id","");
            obj.put("creditcard_cvv","");
            obj.put("advance_payment_amt","0");
            obj.put("passenger_id",SessionSave.getSession("Id",this));
            obj.put("device_type","1");
            obj.put("os_version",Build.VERSION.RELEASE +" "+ Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName());
            obj.put("wallet_payment","0");
            obj.put("saved_card_payment","0");
            // Sends the trip_fare_details object of the selected model, or an empty string if it
            // has none.
            obj.put("advance_trip_fare_details",advance_trip_details_value !=null ?advance_trip_details_value : "");
            obj.put("airport_pickup_location", isAirportType);

            String bookTypeURL = "type=savebooking";

            // Version name of the installed app. If the package lookup fails, an empty string is
            // sent.
            try {
                obj.put("passenger_app_version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                obj.put("passenger_app_version", "");
            }
            // Device maker and model. The chosen vehicle model goes in motor_model and
            // travel_modelid above.
            obj.put("model_name",android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);

            // isSuccess tells a delivered response apart from a failed call. Only a delivered body
            // is parsed for status.
            APIService_Retrofit_JSON serverRequest = new APIService_Retrofit_JSON(this, new APIResult() {
                @Override
                public void getResult(boolean isSuccess, String response) {
                    if (isSuccess) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // A body that is not JSON or has no status ends in the printed
                            // JSONException, with no alert shown.
                            if(object.getInt("status")==1)
                            {
                                TripHistory.startActivity(CarModelsActivity.this,null,true);
                            }
                            else
                            {
                                Utility.alert_view(CarModelsActivity.this, ""+NC.getResources().getString(R.string.message),object.getString("message"),""+NC.getResources().getString(R.string.ok),"");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    else{

                        Utility.alert_view(CarModelsActivity.this, ""+NC.getResources().getString(R.string.message),NC.getResources().getString(R.string.server_con_error),""+NC.getResources().getString(R.string.ok),"");
                    }

                }
            }, obj, false);
            serverRequest.execute(bookTypeURL);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * The sheet is hideable and starts hidden. Any drag hides it again at once and restores the
     * list and button, so it opens only through onDoubleClickListener or toggleVisibility.
     */
    private void initializeBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    confirmBooking.animate().translationX(0);
                    confirmBooking.setVisibility(View.VISIBLE);
                    recyclerViewCarmodels.animate().translationX(0);
                    recyclerViewCarmodels.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }


    /**
     * Swipe detector. It records the touch-down point and, on lift, compares the travel with
     * MIN_DISTANCE in pixels, checking horizontal before vertical. Every recognized direction
     * toggles the list, button and sheet. Example: down at x=400, up at x=250 gives deltaX=150 >
     * 100, so it is a right-to-left swipe.
     */
    class LinearLayoutTouchListener implements View.OnTouchListener {


        static final String logTag = "ActivitySwipeDetector";
        private Activity activity;
        static final int MIN_DISTANCE = 100;
        private float downX, downY, upX, upY;

        public LinearLayoutTouchListener(CarModelsActivity activity) {
            this.activity = activity;
        }

        public void onRightToLeftSwipe(){
            toggleVisibility(recyclerViewCarmodels,confirmBooking,mBottomSheet);
            Log.i(logTag, "RightToLeftSwipe!");
            Toast.makeText(activity, "RightToLeftSwipe",Toast.LENGTH_SHORT).show();
        }

        public void onLeftToRightSwipe(){
            toggleVisibility(recyclerViewCarmodels,confirmBooking,mBottomSheet);
            Log.i(logTag, "LeftToRightSwipe!");
            Toast.makeText(activity, "LeftToRightSwipe",Toast.LENGTH_SHORT).show();
        }

        public void onTopToBottomSwipe(){
            toggleVisibility(recyclerViewCarmodels,confirmBooking,mBottomSheet);
            Log.i(logTag, "onTopToBottomSwipe!");
            Toast.makeText(activity, "onTopToBottomSwipe",Toast.LENGTH_SHORT).show();
        }

        public void onBottomToTopSwipe(){
            Logger.i(logTag, "onBottomToTopSwipe!");
            Toast.makeText(activity, "onBottomToTopSwipe",Toast.LENGTH_SHORT).show();
            toggleVisibility(recyclerViewCarmodels,confirmBooking,mBottomSheet);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    // Consuming the down event keeps the gesture coming to this listener, so
                    // ACTION_UP arrives here.
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    upX = event.getX();
                    upY = event.getY();

                    // Down minus up, so a positive delta means the finger moved left or up.
                    float deltaX = downX - upX;
                    float deltaY = downY - upY;

                    // swipe horizontal?
                    if(Math.abs(deltaX) > MIN_DISTANCE){
                        // left or right
                        if(deltaX < 0) { this.onLeftToRightSwipe(); return true; }
                        if(deltaX > 0) { this.onRightToLeftSwipe(); return true; }
                    }
                    else {
                        Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long horizontally, need at least " + MIN_DISTANCE);
                    }

                    // swipe vertical?
                    if(Math.abs(deltaY) > MIN_DISTANCE){
                        // top or down
                        if(deltaY < 0) { this.onTopToBottomSwipe(); return true; }
                        if(deltaY > 0) { this.onBottomToTopSwipe(); return true; }
                    }
                    else {
                        Log.i(logTag, "Swipe was only " + Math.abs(deltaY) + " long vertically, need at least " + MIN_DISTANCE);
                    }

                    return false; // no swipe horizontally and no swipe vertically
                } }


            // Other actions, such as moves and cancels, are not consumed.
            return false;

        }
    }

    /**
     * Fills the header and bottom-sheet views for the model at position, then copies its id,
     * advance and fare into bookInfo. Those fields decide the confirm branch and the booking body.
     */
    @Override
    public void onCarModelSelection(int position) {
        // Animates bound changes in carLay caused by the new texts.
        TransitionManager.beginDelayedTransition(carLay,new ChangeBounds());
        CarModelsResponse.CarModels details = carModelsResponse.detail.get(position);
        txtModelMaxPeople.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_user,0,0,0);
        txtModelMaxLuggage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_luggage,0,0,0);
        txtModelName.setText(details.model_name);
        txtModelType.setText(details.short_description);
        txtModelMaxPeople.setText(NC.getActivity().getString(R.string.max)+" "+details.model_size);
        txtModelMaxLuggage.setText(NC.getActivity().getString(R.string.max)+" "+details.maximum_luggage);
        txtCarType.setText(details.model_name);
        txtCarDesc.setText(details.short_description);
        // The session currency is prefixed to both fare texts. For example, currency "$" and a
        // fare of "45" show "$45".
        String currency =SessionSave.getSession("Currency", CarModelsActivity.this);
        // The estimate row is shown only for a fare above zero; a fare that is not a number hides it.
        double approxFare;
        try {
            approxFare = Double.parseDouble(details.approx_fare_amt);
        } catch (NumberFormatException e) {
            approxFare = 0.0;
        }
        if (approxFare > 0.0) {
            estimateFareLay.setVisibility(View.VISIBLE);
            txtEstFare.setText(currency + details.approx_fare_amt);
        } else {
            estimateFareLay.setVisibility(View.GONE);
        }

        txtAdvFare.setText(currency+details.advance_amount);
        txtCapVal.setText(details.model_size);
        txtSummary.setText(details.description);
        // A path starting with "http" is loaded by Glide. Anything else is decoded as a local
        // file, and a missing file is only printed.
        if(details.large_image.startsWith("http")) {
            Glide.with(this).load(details.large_image).into(carFullImage);
        }else{
            try {
                Bitmap bmap = BitmapFactory.decodeStream(new FileInputStream(new File(details.large_image)));
                carFullImage.setImageBitmap(bmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if(details.focus_image.startsWith("http")) {
            Glide.with(this).load(details.focus_image).crossFade().into(bottomSheetCarImage);
        }else{
            try {
                Bitmap bmap = BitmapFactory.decodeStream(new FileInputStream(new File(details.focus_image)));
                bottomSheetCarImage.setImageBitmap(bmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        try {
            Bitmap bmap = BitmapFactory.decodeStream(new FileInputStream(new File(details.large_image)));
            carFullImage.setImageBitmap(bmap);

            bmap = BitmapFactory.decodeStream(new FileInputStream(new File(details.focus_image)));
            bottomSheetCarImage.setImageBitmap(bmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Both model fields get the same model_id. The advance amount stored here is what the
        // confirm check compares with 0.
        bookInfo.setMotorModel(details.model_id);
        bookInfo.setTravelModelId(details.model_id);
        bookInfo.setAdvancePaymentAmt(details.advance_amount);


        try {

            // advance_trip_details_value holds the selected entry's trip_fare_details, or null
            // when it has none.
            advance_trip_details_value = null;
            // Looks up the entry at the same position in the raw array. has() is checked first
            // because getJSONObject throws on a missing key.
            if (res.getJSONArray("detail") != null && res.getJSONArray("detail").length() > 0) {

                if (res.getJSONArray("detail").getJSONObject(position)
                        .has("trip_fare_details")) {
                    if (res.getJSONArray("detail").getJSONObject(position)
                            .has("trip_fare_details")) {

                        System.out.println("trip_details" + res.getJSONArray("detail").getJSONObject(position)
                                .getJSONObject("trip_fare_details"));
                        advance_trip_details_value = res.getJSONArray("detail").getJSONObject(position)
                                .getJSONObject("trip_fare_details").toString();

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        try {
            // The fare is stored only when it parses: "45.50" becomes 45.5. A non-numeric value
            // leaves bookInfo's previous fare as it was.
            bookInfo.setApproxTripFare(Double.parseDouble(details.approx_fare_amt));
        }catch (NumberFormatException e){

        }
    }
/**
 * Builds a 200 ms fade-in with a decelerating curve. It clears any running animation on v and
 * attaches a set holding that fade.
 */
private void setAlphaAnimation(View v){
        Animation btnAnimation = new AlphaAnimation(0.0f, 1.0f);
        btnAnimation.setInterpolator(new DecelerateInterpolator());
        btnAnimation.setDuration(200);
    Animation mAlphaOut = new AlphaAnimation(1.0f, 0.0f);
    mAlphaOut.setInterpolator(new AccelerateInterpolator());
    mAlphaOut.setStartOffset(1000);  //You can manage the blinking time with this parameter
    mAlphaOut.setDuration(1000);
    AnimationSet set = new AnimationSet(false);
    set.addAnimation(btnAnimation);
    v.clearAnimation();
    v.setAnimation(set);




}

    /**
     * Position 1 hides the list and button and expands the sheet. Any other value shows the
     * button, hides the list and hides the sheet.
     */
    @Override
    public void onDoubleClickListener(int position) {
        if(position == 1) {
            confirmBooking.animate().translationY(0);
            confirmBooking.setVisibility(View.GONE);
            recyclerViewCarmodels.animate().translationX(0);
            recyclerViewCarmodels.setVisibility(View.GONE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }else{
            confirmBooking.animate().translationX(0);
            confirmBooking.setVisibility(View.VISIBLE);
            recyclerViewCarmodels.animate().translationX(0);
            recyclerViewCarmodels.setVisibility(View.GONE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Flips each view between VISIBLE and GONE and sets the sheet state per view, so the last view
     * decides the final state. Example: list and button visible, sheet gone gives list GONE,
     * button GONE, sheet VISIBLE, ending EXPANDED.
     */
    private void toggleVisibility(View... views) {

        for(View v: views) {
            if(v.getVisibility() == View.VISIBLE) {
                v.setVisibility(View.GONE);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }else {
                v.setVisibility(View.VISIBLE);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }



        }

    }

    /**
     * Explode transition of 3000 ms with an anticipate-overshoot curve. It needs API 21 or higher.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Explode makeExplodeTransition() {
        Explode explode = new Explode();
        explode.setDuration(3000);
        explode.setInterpolator(new AnticipateOvershootInterpolator());
        return explode;
    }

    /**
     * Reads car_model.json from assets into a buffer sized by available() and decodes it as UTF-8.
     * It returns null on an IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("car_model.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Width in pixels of the default display, passed to the adapter.
     */
    private int getScreenwidth()
    {
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        return display.widthPixels;
    }

    @Override
    protected void onDestroy() {
        // Unregisters this activity with TransitionHelper before the base teardown runs.
        TransitionHelper.removeActivityFromTransitionManager(CarModelsActivity.this);
        super.onDestroy();
    }
}

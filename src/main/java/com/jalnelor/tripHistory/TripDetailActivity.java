/*
 * Shows one trip. onCreate titles the screen with the id passed by startActivity, then POSTs
 * trip_id and the session's passenger Id to the backend. The APIResult either hands the reply's
 * detail object to show, which fills the text views, or raises an alert with the best message it
 * has.
 */
package com.jalnelor.tripHistory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalnelor.R;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.interfaces.APIResult;
import com.jalnelor.service.APIService_Retrofit_JSON;
import com.jalnelor.util.NC;
import com.jalnelor.util.SessionSave;
import com.jalnelor.util.TaxiUtil;
import com.jalnelor.util.TransitionHelper;
import com.jalnelor.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One trip's details (get_trip_detail): places, pickup time, car, driver and total fare.
 */
public class TripDetailActivity extends AppCompatActivity {

    /**
     * Stores the id under the extra key trip_id, which onCreate reads back; the view is passed on
     * to TransitionHelper.
     */
    public static void startActivity(AppCompatActivity activity, String tripId, View view) {
        Intent intent = new Intent(activity, TripDetailActivity.class);
        intent.putExtra("trip_id", tripId);
        TransitionHelper.startWithTitle(activity, intent, view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaxiUtil.setupWindowAnimations(getWindow(), this);
        setContentView(R.layout.trip_detail);
        String tripId = getIntent().getStringExtra("trip_id");
        text(R.id.trip_detail_title, NC.getResources().getString(R.string.trip_id) + "# " + tripId);
        findViewById(R.id.trip_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A JSONException here only leaves a key out; the request is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", tripId);
            jsonObject.put("passenger_id", SessionSave.getSession("Id", this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new APIService_Retrofit_JSON(this, new APIResult() {
            @Override
            public void getResult(boolean isSuccess, String result) {
                // The generic connection error is the default, so a failed call or an unparsable
                // reply shows it; a reply whose status is not 1 replaces it with the server's
                // message.
                String message = NC.getResources().getString(R.string.server_con_error);
                if (isSuccess) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // Returning after show skips the alert below; a missing status or detail
                        // throws and falls back to the default message.
                        if (object.getInt("status") == 1) {
                            show(object.getJSONObject("detail"));
                            return;
                        }
                        message = object.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Utility.alert_view(TripDetailActivity.this, NC.getResources().getString(R.string.message), message,
                        NC.getResources().getString(R.string.ok), "");
            }
        }, jsonObject, false).execute("type=get_trip_detail");
    }

    private void show(JSONObject detail) {
        text(R.id.trip_detail_pickup, detail.optString("current_location"));
        String drop = detail.optString("drop_location");
        // optString gives an empty string for a missing key, which is shown as --.
        text(R.id.trip_detail_drop, drop.isEmpty() ? "--" : drop);
        text(R.id.trip_detail_time, detail.optString("pickup_time"));
        text(R.id.trip_detail_car, detail.optString("model_name"));
        String driver = detail.optString("driver_name");
        // With a driver the line reads name (number); with no driver_name the taxi number is left
        // out too.
        text(R.id.trip_detail_driver, driver.isEmpty() ? "--" : driver + " (" + detail.optString("taxi_number") + ")");
        // The currency symbol is prefixed with no space, and a missing fare shows as 0: with
        // Currency $ and no grand_total_fare the text is $0.
        text(R.id.trip_detail_fare, SessionSave.getSession("Currency", this) + detail.optString("grand_total_fare", "0"));
    }

    private void text(int id, String value) {
        ((FontTextView) findViewById(id)).setText(value);
    }

    @Override
    protected void onDestroy() {
        // Drops this activity from TransitionHelper before the activity is torn down.
        TransitionHelper.removeActivityFromTransitionManager(this);
        super.onDestroy();
    }
}

/*
 * Lists the passenger's upcoming bookings and lets one be cancelled. loadTrips POSTs the session's
 * passenger Id and parses the reply with Gson into UpcomingResponse. It then either fills the
 * RecyclerView with an UpcomingAdapter or shows the empty-state text. cancelRide POSTs a
 * cancellation and, on success, calls loadTrips again so the list reflects it.
 */
package com.jalnelor.tripHistory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.jalnelor.R;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.adapter.UpcomingAdapter;
import com.jalnelor.data.apiData.UpcomingResponse;
import com.jalnelor.interfaces.APIResult;
import com.jalnelor.limoHome.HomeActivity;
import com.jalnelor.service.APIService_Retrofit_JSON;
import com.jalnelor.util.NC;
import com.jalnelor.util.SessionSave;
import com.jalnelor.util.TaxiUtil;
import com.jalnelor.util.TransitionHelper;
import com.jalnelor.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The passenger's upcoming bookings (UpcomingAdapter), fetched again each time the screen shows.
 * Opened after a booking, Back goes home instead of to the booking screens.
 */
public class TripHistory extends AppCompatActivity {
    /**
     * Gets a new UpcomingAdapter, or null, on every load.
     */
    private RecyclerView listView;
    /**
     * Visible exactly when the list has nothing to show; it then carries either the server's
     * message or the connection error.
     */
    private FontTextView emptyTv;
    /**
     * Read once in onCreate from the afterBooking extra; false when the extra is absent.
     */
    private boolean afterBooking;

    public static void startActivity(Activity activity, View view, boolean afterBooking) {
        Intent intent = new Intent(activity, TripHistory.class);
        intent.putExtra("afterBooking", afterBooking);
        TransitionHelper.startWithTitle(activity, intent, view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaxiUtil.setupWindowAnimations(getWindow(), this);
        setContentView(R.layout.trip_history);
        afterBooking = getIntent().getBooleanExtra("afterBooking", false);
        ((FontTextView) findViewById(R.id.trip_history_title)).setText(NC.getResources().getString(R.string.your_trips));
        findViewById(R.id.trip_history_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        emptyTv = (FontTextView) findViewById(R.id.trip_history_empty);
        listView = (RecyclerView) findViewById(R.id.trip_history_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the screen comes back
        // to the front, for example after a detail screen closes.
        loadTrips();
    }

    private void loadTrips() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("passenger_id", SessionSave.getSession("Id", this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new APIService_Retrofit_JSON(this, new APIResult() {
            @Override
            public void getResult(boolean isSuccess, String result) {
                // A reply that arrives after the activity began finishing is dropped, so no views
                // of a closing screen are touched.
                if (isFinishing())
                    return;
                UpcomingResponse response = null;
                if (isSuccess) {
                    try {
                        // Gson reports bad JSON with unchecked exceptions; those leave response
                        // null, which leads to the connection error text.
                        response = new Gson().fromJson(result, UpcomingResponse.class);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                // A list shows only for status 1 with at least one entry; a reply with status 1
                // and an empty detail goes to the empty state, with the server's message if it has
                // one.
                if (response != null && response.status == 1 && response.detail != null && !response.detail.isEmpty()) {
                    listView.setAdapter(new UpcomingAdapter(TripHistory.this, response.detail));
                    emptyTv.setVisibility(View.GONE);
                } else {
                    // Clearing the adapter removes rows from an earlier load, since this runs
                    // again on every resume.
                    listView.setAdapter(null);
                    emptyTv.setVisibility(View.VISIBLE);
                    emptyTv.setText(response != null && response.message != null ? response.message
                            : NC.getResources().getString(R.string.server_con_error));
                }
            }
        }, jsonObject, false).execute("type=passenger_upcoming_booking");
    }

    /**
     * Sends the cancellation. On success the dialog closes, the server's message shows and the
     * list is fetched again; otherwise the dialog stays open under the message.
     */
    public void cancelRide(int tripId, String reason, final Dialog dialog) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("passenger_id", SessionSave.getSession("Id", this));
            // tripId goes into the body as a number and reason as given, with no check for null or
            // empty.
            jsonObject.put("trip_id", tripId);
            jsonObject.put("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new APIService_Retrofit_JSON(this, new APIResult() {
            @Override
            public void getResult(boolean isSuccess, String result) {
                String message = NC.getResources().getString(R.string.server_con_error);
                if (isSuccess) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // The message is read before the status, so a reply with no message throws
                        // here, and the dialog stays open even when status is 1.
                        message = object.getString("message");
                        if (object.getInt("status") == 1) {
                            dialog.dismiss();
                            // The list is requested again before the alert below is raised.
                            loadTrips();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Utility.alert_view(TripHistory.this, NC.getResources().getString(R.string.message), message,
                        NC.getResources().getString(R.string.ok), "");
            }
        }, jsonObject, false).execute("type=passenger_cancel_trip");
    }

    @Override
    public void onBackPressed() {
        // HomeActivity is started and this screen finished, rather than letting the default Back
        // return to the activity below.
        if (afterBooking) {
            HomeActivity.startActivity(this);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        TransitionHelper.removeActivityFromTransitionManager(this);
        super.onDestroy();
    }
}

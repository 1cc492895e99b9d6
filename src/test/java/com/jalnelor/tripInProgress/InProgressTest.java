/*
 * Follows trip 3 through InProgressActivity, which asks the backend for the trip's status once
 * every InProgressPresenter.POLL_MS. Tests move the trip forward by editing its Store record
 * directly: either by shifting trip_clock back one STEP per stage, or by writing travel_status and
 * trip_enroute. They then advance the main looper with poll() until the screen reflects the
 * change. The GoogleMap is captured from the SupportMapFragment so markers and polylines can be
 * checked. Dialogs are read through ShadowDialog's latest dialog.
 */
package com.jalnelor.tripInProgress;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.jalnelor.PaymentSucessActivity;
import com.jalnelor.R;
import com.jalnelor.TestBase;
import com.jalnelor.limoHome.HomeActivity;
import com.jalnelor.payment.PaymentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Store;

/** Following a trip in progress (trip 3 of stubs/backend/trips.json, driver assigned). */
public class InProgressTest extends TestBase {
    /**
     * One hour per stage. It is set as trip.step.ms before each test so that each nextStage() call
     * moves the trip exactly one stage.
     */
    private static final long STEP = 3600000;
    private InProgressActivity screen;
    private GoogleMap map;

    @Before
    public void steps() {
        signIn();
        System.setProperty("trip.step.ms", String.valueOf(STEP));
    }

    private static JSONObject trip() {
        return Store.find("trips", "id", 3);
    }

    /** Turns the trip's clock one stage on. */
    private static void nextStage() throws Exception {
        // The read and the write of trip_clock happen under the Store class lock, so other code
        // synchronized on Store.class cannot change the clock in between.
        synchronized (Store.class) {
            // Moving trip_clock back by one STEP makes the trip look one stage older without
            // waiting in real time.
            trip().put("trip_clock", trip().getLong("trip_clock") - STEP);
        }
    }

    private void open() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InProgressActivity.start(host, 3);
        screen = Robolectric.buildActivity(InProgressActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        // The pickup text appearing marks the first status reply as applied.
        waitFor(() -> !text(R.id.tv_pick).isEmpty());
    }

    /**
     * Moves the main looper's clock on in small steps, so the status polls go (one a POLL_MS)
     * whenever the previous reply came, until the condition holds.
     */
    private static void poll(BooleanSupplier until) throws Exception {
        waitFor(() -> {
            // Each round idles a fiftieth of POLL_MS, so a poll falls due about every 50 rounds,
            // and the condition is checked after every round.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(InProgressPresenter.POLL_MS / 50));
            return until.getAsBoolean();
        });
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static View latest(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String message() {
        View view = latest(R.id.tv_message);
        // Returning an empty string instead of null lets callers compare with equals even when no
        // alert is showing.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private String started() {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Returns the class name for an explicit intent, the action for an implicit one such as a
        // phone call, and null when nothing was started.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void followsTheTripToPayment() throws Exception {
        open();
        assertEquals("Trip confirmed", text(R.id.tv_title));
        assertEquals("Toussaint Louverture International Airport", text(R.id.tv_pick));
        assertEquals("Hotel Montana", text(R.id.tv_drop));
        assertEquals("Paul Etienne", text(R.id.name_txt));
        assertEquals(3, map.getMarkers().size());
        nextStage();
        poll(() -> text(R.id.tv_title).equals("Driver on the way"));
        nextStage();
        poll(() -> text(R.id.tv_title).equals("Driver arrived"));
        nextStage();
        // The route polyline appears together with the Trip started stage.
        poll(() -> text(R.id.tv_title).equals("Trip started") && !map.getPolylines().isEmpty());
        nextStage();
        // The fourth stage ends the trip: the screen finishes and opens payment.
        poll(() -> screen.isFinishing());
        assertEquals(PaymentActivity.class.getName(), started());
        // Sedan: 10 + 9.6 km * 2 + 24 min * 0.3 = 36.40, 5% tax 1.82; 7.28 paid in advance.
        assertEquals("38.22", trip().getString("grand_total_fare"));
        assertEquals(5, trip().getInt("travel_status"));
    }

    @Test
    public void startedStepsRunOnceAndNothingDueEndsWithSuccess() throws Exception {
        // An advance of 100 covers the 38.22 fare asserted in the first test, so the end of this
        // trip goes to the success screen instead of payment.
        trip().put("travel_status", 2).put("trip_enroute", 0).put("advance_paid_amount", "100");
        open();
        assertEquals("Trip started", text(R.id.tv_title));
        poll(() -> text(R.id.tv_pickup_time).equals("Pickup time 09:30:00"));
        // The pickup time is taken once; the driver's place on every update.
        trip().put("pickup_time", "2027-01-08 11:45:00 AM").put("pickup_latitude", 18.6);
        poll(() -> {
            // An extra 100 ms of idling per round gives the position update time to land.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return map.getMarkers().get(2).getPosition().latitude > 18.59;
        });
        assertEquals("Pickup time 09:30:00", text(R.id.tv_pickup_time));
        nextStage();
        // peek leaves the intent queued for the getNextStartedActivity call below.
        poll(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent success = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentSucessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(3, new JSONObject(success.getStringExtra("response")).getInt("trip_id"));
        assertEquals(1, trip().getInt("travel_status"));
    }

    @Test
    public void driverDialogCallsTextsAndCancels() throws Exception {
        open();
        screen.findViewById(R.id.iv_driver).performClick();
        Dialog driver = ShadowDialog.getLatestDialog();
        assertEquals("HT-3407", ((TextView) driver.findViewById(R.id.info)).getText().toString());
        // The permission is granted before the tap so the ACTION_CALL intent can be checked.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        driver.findViewById(R.id.iv_call).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+5095550102", call.getDataString());
        driver.findViewById(R.id.iv_msg).performClick();
        // The SMS body carries the trip id.
        assertEquals("TripId:3\n", shadowOf(screen).getNextStartedActivity().getStringExtra("sms_body"));

        driver.findViewById(R.id.tv_cancel).performClick();
        latest(R.id.btn_neg).performClick(); // Yes
        Dialog cancel = ShadowDialog.getLatestDialog();
        // An empty reason is refused with an alert instead of cancelling the trip.
        cancel.findViewById(R.id.btn_continue).performClick();
        waitFor(() -> message().equals("Please give a reason for cancelling"));
        ((EditText) cancel.findViewById(R.id.edt_message)).setText("Driver is late");
        cancel.findViewById(R.id.btn_continue).performClick();
        waitFor(() -> message().equals("Your trip has been cancelled"));
        // Dismissing the confirmation alert closes the cancel dialog and goes home.
        latest(R.id.btn_pos).performClick();
        assertEquals(HomeActivity.class.getName(), started());
        assertTrue(!cancel.isShowing());
        assertEquals(4, trip().getInt("travel_status"));
        // 157.28 is the 150.00 balance that WalletTest shows plus the 7.28 advance, so cancelling
        // credits the advance back to the wallet.
        assertEquals(157.28, Store.find("passengers", "id", 1).getDouble("wallet_amount"), 0.001);
    }

    @Test
    public void aStartedTripHidesCancel() throws Exception {
        trip().put("travel_status", 2); // trip_enroute stays 1
        open();
        poll(() -> text(R.id.tv_pickup_time).equals("Pickup time 09:30:00"));
        screen.findViewById(R.id.iv_driver).performClick();
        // With travel_status 2, the driver dialog offers no cancel.
        assertEquals(View.GONE, latest(R.id.tv_cancel).getVisibility());
    }

    @Test
    public void onTheWayHidesCancelAndACancelledTripGoesHome() throws Exception {
        trip().put("trip_enroute", 0);
        open();
        assertEquals("Driver on the way", text(R.id.tv_title));
        screen.findViewById(R.id.iv_driver).performClick();
        // trip_enroute 0 is enough to hide cancel, even before travel_status changes.
        assertEquals(View.GONE, latest(R.id.tv_cancel).getVisibility());
        trip().put("travel_status", 4);
        // A travel_status of 4 written behind the screen's back reaches it on a later poll, as
        // this alert.
        poll(() -> message().equals("This trip was cancelled"));
        latest(R.id.btn_pos).performClick();
        assertEquals(HomeActivity.class.getName(), started());
    }
}

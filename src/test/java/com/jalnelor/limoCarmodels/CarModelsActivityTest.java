/*
 * Tests the car model screen reached from the home screen's fare estimate. estimate() drives
 * HomeActivity end to end: it signs in, fixes the last known GPS location, sets the pickup and an
 * optional drop through HomeView's onActivityResult, sets 23:30 and taps continue. It then returns
 * the CarModelsActivity intent, whose get_car_models extra holds the backend's estimate reply.
 * open() builds the screen and moves the clock. Tests tap list rows, check the details sheet and
 * confirm bookings, then check the trip rows in Store or the screen that opens next.
 */
package com.jalnelor.limoCarmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.jalnelor.R;
import com.jalnelor.TestBase;
import com.jalnelor.limoHome.HomeActivity;
import com.jalnelor.limoHome.HomeView;
import com.jalnelor.limoHome.data.BookInfo;
import com.jalnelor.payment.PaymentActivity;
import com.jalnelor.tripHistory.TripHistory;
import com.jalnelor.util.SessionSave;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import backend.Store;

/** Choosing a car model from the home screen's fare estimate, and booking it. */
public class CarModelsActivityTest extends TestBase {

    /** Home screen: pickup at the airport, drop at Hotel Montana (or none), 23:30, Continue. */
    private Intent estimate(boolean withDrop) throws Exception {
        signIn();
        SessionSave.saveSession("model_details", "[]", app());
        SessionSave.saveSession("model_browse_page_shown", "1", app());
        // Location access is granted and a last known GPS fix is set, so the home screen finds a
        // position without waiting for updates.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.5130);
        here.setLongitude(-72.2860);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // HomeView is the first child of the content view, and its callbacks are called directly
        // with the extras built by place().
        HomeView view = (HomeView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        // The fix's own address comes first, so that it can't replace the pickup set below.
        waitFor(() -> text(home, R.id.tv_pick).length() > 0);
        // The request code is 420. A type of 1 sets the pickup and 2 sets the drop, as the
        // assertions on the booked trip confirm.
        view.onActivityResult(420, Activity.RESULT_OK, place(1, 18.58, -72.2925, "Toussaint Louverture International Airport"));
        if (withDrop)
            view.onActivityResult(420, Activity.RESULT_OK, place(2, 18.5255, -72.3005, "Hotel Montana"));
        // The time picker callback is called directly to set the booking time to 23:30.
        view.onTimeSet(null, 23, 30, 0);
        // One idle round lets the new time take effect before continue is tapped.
        waitFor(() -> true);
        home.findViewById(R.id.continue_phone).performClick();
        Intent[] started = new Intent[1];
        // The loop keeps polling until it finds a CarModelsActivity start; any other intent it
        // takes off the queue is dropped.
        waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(CarModelsActivity.class.getName()));
        return started[0];
    }

    private static Intent place(int type, double lat, double lng, String name) {
        return new Intent().putExtra("type", type).putExtra("location", new LatLng(lat, lng))
                .putExtra("address", name).putExtra("formatted_add", "Haiti");
    }

    private static CarModelsActivity open(Intent intent) throws Exception {
        // The activity is built with the estimate intent, so the list is drawn from the reply in
        // its extra.
        CarModelsActivity activity = Robolectric.buildActivity(CarModelsActivity.class, intent).setup().get();
        // The confirm button ignores taps in the first second of the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tapModel(CarModelsActivity activity, int position) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recyclerView_car_models);
        // The row must already be laid out, because findViewHolderForAdapterPosition gives null
        // for a row that is not.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Lets the details sheet finish moving. */
    private static void settle() {
        // Moving the clock by one second lets the bottom sheet's animation finish so that its
        // state settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * This works like TestBase.next but also checks which screen was started.
     */
    private static Intent next(Activity activity, Class<?> screen) throws Exception {
        Intent started = next(activity);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void listsTheEstimateAndOpensTheDetailsSheet() throws Exception {
        Intent intent = estimate(true);
        // These are the models of the backend reply, against which the shown fares and details are
        // checked.
        JSONArray models = new JSONObject(intent.getStringExtra("get_car_models")).getJSONArray("detail");
        CarModelsActivity activity = open(intent);
        RecyclerView list = activity.findViewById(R.id.recyclerView_car_models);
        assertEquals(3, list.getAdapter().getItemCount());
        TextView secondFare = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.car_fare);
        // The fare is shown as "$" followed by approx_fare_amt exactly as the reply has it.
        assertEquals("$" + models.getJSONObject(1).getString("approx_fare_amt"), secondFare.getText().toString());
        // Before any tap, the heading shows Sedan.
        assertEquals("Sedan", text(activity, R.id.txt_model_name));

        // Tapping row 1 fills the details from the second model, the SUV.
        tapModel(activity, 1);
        JSONObject suv = models.getJSONObject(1);
        assertEquals("SUV", text(activity, R.id.txt_model_name));
        assertEquals("5 seats, 4 bags", text(activity, R.id.txt_model_type));
        assertEquals("Max 5", text(activity, R.id.txt_model_people));
        assertEquals("Max 4", text(activity, R.id.txt_model_luggage));
        assertEquals("$" + suv.getString("approx_fare_amt"), text(activity, R.id.txt_est_val));
        // The advance is built from getDouble, so it takes the Java double form: 5 would read
        // "$5.0" and 7.28 would read "$7.28".
        assertEquals("$" + suv.getDouble("advance_amount"), text(activity, R.id.txt_adv_val));
        assertEquals(suv.getString("description"), text(activity, R.id.txt_summary));

        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet));
        // The first tap only selects the model and leaves the sheet hidden. A second tap on the
        // same row expands the sheet and hides the list.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        tapModel(activity, 1);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertEquals(View.GONE, list.getVisibility());
        // Tapping the full image hides the sheet and brings the list back.
        activity.findViewById(R.id.car_full_image).performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        assertEquals(View.VISIBLE, list.getVisibility());
        tapModel(activity, 1);
        // lay_dismiss closes the sheet too, and the confirm button is visible again afterwards.
        activity.findViewById(R.id.lay_dismiss).performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirm_booking).getVisibility());
    }

    @Test
    public void zeroFaresAreHidden() throws Exception {
        // Without a drop the estimate has zero fares, and zero fares are hidden both in the row
        // and in the estimate layout.
        CarModelsActivity activity = open(estimate(false));
        RecyclerView list = activity.findViewById(R.id.recyclerView_car_models);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.car_fare).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.estimate_fare_lay).getVisibility());
    }

    @Test
    public void confirmBooksTheSelectedModel() throws Exception {
        // Setting advance_payment_option to 0 on the first booking_settings row makes confirm book
        // at once instead of going to payment.
        Store.rows("booking_settings").get(0).put("advance_payment_option", 0);
        CarModelsActivity activity = open(estimate(true));
        tapModel(activity, 1);
        // The count is taken before the tap on confirm, so exactly one new row is expected.
        int before = Store.all("trips", "passenger_id", 1).size();
        activity.findViewById(R.id.confirm_booking).performClick();
        // A direct booking ends on the trip history screen.
        TripHistory history = Robolectric.buildActivity(TripHistory.class, next(activity, TripHistory.class)).setup().get();
        List<JSONObject> trips = Store.all("trips", "passenger_id", 1);
        // The booking is among the upcoming trips (all but completed and cancelled ones).
        RecyclerView upcoming = history.findViewById(R.id.trip_history_list);
        // The adapter is set only after the history reply arrives.
        waitFor(() -> upcoming.getAdapter() != null);
        // The expected count is taken from Store after the booking, so the new trip is included.
        assertEquals(trips.stream().filter(t -> t.optInt("travel_status") != 1 && t.optInt("travel_status") != 4).count(),
                upcoming.getAdapter().getItemCount());
        assertEquals(before + 1, trips.size());
        // The new booking is the last row. Its model_id 2 is the model of row 1, the one tapped
        // above.
        JSONObject trip = trips.get(trips.size() - 1);
        assertEquals(2, trip.getInt("model_id"));
        assertEquals(11, trip.getInt("travel_status"));
        // startsWith allows for text after the place name in the stored address.
        assertTrue(trip.getString("current_location").startsWith("Toussaint Louverture International Airport"));
        assertTrue(trip.getString("drop_location").startsWith("Hotel Montana"));
        assertEquals(-72.3005, trip.getDouble("drop_longitude"), 1e-6);
    }

    @Test
    public void confirmBranches() throws Exception {
        // This one estimate intent is reused for three fresh screens, each of which takes a
        // different confirm path.
        Intent intent = estimate(true);
        // Advance payment on and an advance to pay: the payment screen, type 3, with the booking.
        CarModelsActivity activity = open(intent);
        // Row 2 is the third model, whose advance sends the booking to the payment screen with
        // screenType 3 and motor model 3.
        tapModel(activity, 2);
        activity.findViewById(R.id.confirm_booking).performClick();
        Intent payment = next(activity, PaymentActivity.class);
        assertEquals(3, payment.getIntExtra("screenType", 0));
        assertEquals(3, ((BookInfo) payment.getSerializableExtra("bookInfo")).getMotorModel());
        // The count is taken after the payment branch, so only the corporate booking below should
        // add a row.
        int before = Store.rows("trips").size();

        // A corporate passenger books at once.
        SessionSave.saveSession("CorporatePassenger", "1", app());
        // No row is tapped on this screen, so confirm books the screen's initial selection.
        activity = open(intent);
        activity.findViewById(R.id.confirm_booking).performClick();
        next(activity, TripHistory.class);
        assertEquals(before + 1, Store.rows("trips").size());

        // A booking the server refuses shows its message and stays.
        Store.rows("models").clear();
        // With the models table emptied, the backend refuses the booking.
        activity = open(intent);
        activity.findViewById(R.id.confirm_booking).performClick();
        CarModelsActivity screen = activity;
        // The wait checks for tv_message because other dialogs without that view may be the latest
        // one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertEquals("Please choose a car model", message.getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The refused booking adds no row to trips.
        assertEquals(before + 1, Store.rows("trips").size());
    }

    @Test
    public void aModelWithoutANumericFareOrFareDetailsShowsAndBooksItsOwn() throws Exception {
        Intent intent = estimate(true);
        JSONObject response = new JSONObject(intent.getStringExtra("get_car_models"));
        // The third model gets an empty fare and loses its trip_fare_details. The edited reply
        // then replaces the extra on the same intent.
        response.getJSONArray("detail").getJSONObject(2).put("approx_fare_amt", "").remove("trip_fare_details");
        CarModelsActivity activity = open(intent.putExtra("get_car_models", response.toString()));
        tapModel(activity, 2);
        // An empty fare hides the estimate layout, in the same way a zero fare does.
        assertEquals(View.GONE, activity.findViewById(R.id.estimate_fare_lay).getVisibility());
        activity.findViewById(R.id.confirm_booking).performClick();
        // The payment screen still opens, but without advance trip details.
        assertNull(next(activity, PaymentActivity.class).getStringExtra("advanceTripDetails"));
    }
}

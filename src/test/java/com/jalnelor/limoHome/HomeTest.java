/*
 * Drives the home screen as a signed-in passenger reaches it from the splash screen, under
 * Robolectric with the stub backend: openHome grants location, waits for the map and feeds one GPS
 * fix, and each test then works the booking form. The helpers share the home and map fields and
 * the last started intent, which nextScreen records in started so tests can read its extras. Taps
 * go through click, which waits out the screen's tap guard. Dialogs and pickers are found through
 * ShadowDialog and the platform fragment manager.
 */
package com.jalnelor.limoHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.jalnelor.ModelsBrowsePage.BrowseActivity;
import com.jalnelor.ProfileActivity;
import com.jalnelor.R;
import com.jalnelor.SplashActivity;
import com.jalnelor.TestBase;
import com.jalnelor.limoCarmodels.CarModelsActivity;
import com.jalnelor.limoHome.data.BookInfo;
import com.jalnelor.util.SessionSave;
import com.shawnlin.numberpicker.NumberPicker;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import backend.Store;

/** The home screen's jobs, from HomeActivity as SplashActivity opens it. */
public class HomeTest extends TestBase {
    /**
     * The drop field shows pickDrop's name and address joined by a comma and a space, so this is
     * what tv_drop reads after choosing the hotel.
     */
    private static final String MONTANA = "Hotel Montana, Rue Cardozo, Pétion-Ville, Haiti";
    private HomeActivity home;
    private GoogleMap map;
    /**
     * Set as a side effect of nextScreen and awaitScreen, and read afterwards for the extras the
     * home screen sent.
     */
    private Intent started;
    /** The passenger (stubs/backend/passengers.json) that openHome signs in as. */
    private String passengerId = "1";

    /** Splash, then home, location granted, one fix; returns the first screen home started. */
    private String openHome(double lat, double lng) throws Exception {
        // The order matters: the session id must be saved before the splash runs, and HomeActivity
        // is built from the intent the splash started, so it gets that intent's extras.
        signIn();
        SessionSave.saveSession("Id", passengerId, app());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(home.getApplication()).grantPermissions(asked.requestedPermissions);
        // A one-element array of zeros reports the permission as
        // PackageManager.PERMISSION_GRANTED, because that constant is 0.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[1]);
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        waitFor(() -> map != null);
        Location fix = new Location("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The pickup is taken from this first fix, so the wait below ends only once the screen has
        // turned it into text.
        shadowOf((android.location.LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> text(R.id.tv_pick).length() > 0);
        // Whatever home opened on its own at start, for example BrowseActivity for a passenger who
        // has not seen the models page.
        return nextScreen();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return home.findViewById(id).getVisibility();
    }

    /** Taps after a pause (the screen ignores a second tap within a second). */
    private void click(int id) {
        // Two seconds on the looper clock put the tap past the one-second guard against repeated
        // taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.findViewById(id).performClick();
        // Runs the work the tap posted, so callers can assert on the screen straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The simple class name of the next screen started (permission requests left out), or null. */
    private String nextScreen() {
        // Skips intents with no component; the greedy regex keeps only the text after the last
        // dot, so a fully qualified class name becomes just CarModelsActivity.
        while ((started = shadowOf(home).getNextStartedActivity()) != null)
            if (started.getComponent() != null) return started.getComponent().getClassName().replaceAll(".*\\.", "");
        return null;
    }

    private String awaitScreen() throws InterruptedException {
        // A one-slot array, because the lambda cannot assign a local variable.
        String[] screen = new String[1];
        waitFor(() -> (screen[0] = nextScreen()) != null);
        return screen[0];
    }

    private static Dialog alertDialog() throws InterruptedException {
        // Only the app's own alert layout has tv_message, so pickers and other dialogs do not
        // match.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String alert() throws InterruptedException {
        Dialog dialog = alertDialog();
        // Dismissed first so later dialogs become the latest one; its views can still be read
        // after dismissal.
        dialog.dismiss();
        return text(dialog.getWindow().getDecorView(), R.id.tv_message);
    }

    private <T> T shown(Class<T> type) {
        // Idling commits pending fragment transactions. Without it, a picker opened by the last
        // tap would not be in the list yet.
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Fragment f : home.getFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        throw new AssertionError(type + " not shown");
    }

    /** Continue without a pickup time opens the date picker: picks tomorrow, then the time. */
    private void continueAndPickTime() {
        click(R.id.continue_phone);
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so tomorrow is always a valid date.
        day.add(Calendar.DAY_OF_MONTH, 1);
        shown(DatePickerDialog.class).onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TimePickerDialog timePicker = shown(TimePickerDialog.class);
        // Hands the time picker's current time to the screen, as if it had been confirmed, before
        // the dialog is closed.
        timePicker.notifyOnDateListener();
        timePicker.dismiss();
    }

    /** Chooses the drop through the place picker that a tap on the drop field opens. */
    private void pickDrop(double lat, double lng, String name, String address) {
        click(R.id.tv_drop);
        assertEquals("PlacePickerActivity", nextScreen());
        ShadowActivity.IntentForResult picker;
        // The tap can also start requests without a component, so those are skipped until the
        // picker's own request comes up.
        do picker = shadowOf(home).getNextStartedActivityForResult();
        while (picker.intent.getComponent() == null);
        assertEquals(420, picker.requestCode);
        // Extras shaped like the picker's reply; type 2 marks the result as the drop.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("type", 2)
                .putExtra("location", new LatLng(lat, lng)).putExtra("address", name).putExtra("formatted_add", address));
    }

    @Test
    public void firstFixBecomesThePickupAndAnAirportShowsTheFlightRow() throws Exception {
        // A fix near the airport, so the geocoded pickup is the airport and the screen shows the
        // flight row.
        openHome(18.5801, -72.2924);
        assertTrue(text(R.id.tv_pick).startsWith("Toussaint Louverture International Airport, "));
        assertEquals(View.VISIBLE, visibility(R.id.lay_ln_airport));
        assertEquals(View.GONE, visibility(R.id.lay_fr_hr));
        assertEquals(new LatLng(18.5801, -72.2924), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(18.5801, -72.2924), map.getCameraPosition().target);
    }

    @Test
    public void bookingSettingsFillTheTripTypesAndTheHourlyTypeAsksForHours() throws Exception {
        openHome(18.5435, -72.3388);
        RecyclerView types = home.findViewById(R.id.trip_selection_rv);
        // Two trip types come from the booking settings reply. The extra second lets the list
        // finish its layout before its children are read.
        waitFor(() -> types.getVisibility() == View.VISIBLE && types.getChildCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Point to point", text(types.getChildAt(0), R.id.tv_name));
        assertEquals("1", SessionSave.getSession("wallet_setting", home));
        assertEquals(View.GONE, visibility(R.id.tv_hourly));

        // The second type is the hourly one: choosing it shows tv_hourly, which opens a picker
        // limited to 2 to 12 hours.
        types.getChildAt(1).performClick();
        click(R.id.tv_hourly);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker hours = dialog.findViewById(R.id.np_hours);
        assertEquals(2, hours.getMinValue());
        assertEquals(12, hours.getMaxValue());
        assertEquals(2, hours.getValue());
        hours.setValue(3);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("3 Hours", text(R.id.tv_hourly));
        click(R.id.tv_hourly);
        // The picker reopens at the last confirmed value rather than at the minimum.
        assertEquals(3, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_hours)).getValue());
    }

    @Test
    public void drawerShowsThePassengerAndOpensEachScreen() throws Exception {
        assertEquals("BrowseActivity", openHome(18.5435, -72.3388));
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        // Showing the browse page once sets this session flag, so home does not open it again.
        assertEquals("1", SessionSave.getSession("model_browse_page_shown", browse));
        assertEquals(3, ((RecyclerView) browse.findViewById(R.id.home_browse_list)).getAdapter().getItemCount());

        NavigationView drawer = home.findViewById(R.id.nav_view);
        View header = drawer.getHeaderView(0);
        assertEquals("Ana Pierre", text(header, R.id.menu_profile_name));
        assertEquals("+509 5551234", text(header, R.id.menu_pno));
        header.performClick();
        assertEquals("ProfileActivity", nextScreen());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("ana@example.com", text(profile.getWindow().getDecorView(), R.id.home_profile_email));

        // The payment entry goes to PaymentSelectionActivity while wallet_setting is 1, and to
        // PaymentActivity once it is 0, as the end of this test checks.
        waitFor(() -> "1".equals(SessionSave.getSession("wallet_setting", home)));
        String[] titles = {"Your trips", "Favourites", "Payment", "Emergency contacts", "Browse models", "Settings", "Help"};
        String[] screens = {"TripHistory", "FavouriteActivity", "PaymentSelectionActivity", "SOSAcitivity",
                "BrowseActivity", "AccountSettingActivity"};
        Menu menu = drawer.getMenu();
        // titles has one more entry than screens, so the loop checks no screen for the last entry,
        // Help. The screen Help opens is awaited after the loop.
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
            menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            if (i < screens.length) assertEquals(screens[i], nextScreen());
        }
        assertEquals("TermsAndConditions", awaitScreen());
        SessionSave.saveSession("wallet_setting", "0", home);
        menu.performIdentifierAction(R.id.mnu_payment, 0);
        assertEquals("PaymentActivity", nextScreen());
    }

    /** The settings reply tells the app that passenger 2 is corporate and has a picture. */
    @Test
    public void aCorporatePassengerHasNoPaymentEntryAndBooksWithoutTheAdvance() throws Exception {
        // Read by openHome, which signs in as this passenger.
        passengerId = "2";
        // The device id is set before home opens, so the check below shows that home stores it in
        // the mDevice_id session key.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        openHome(18.5435, -72.3388);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        assertFalse(drawer.getMenu().findItem(R.id.mnu_payment).isVisible());
        ImageView picture = drawer.getHeaderView(0).findViewById(R.id.menu_profile_img);
        // Picasso delivers its loads in batches a moment apart, on the clock that idleFor moves.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return picture.getDrawable() != null && picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        assertEquals("a1b2c3d4", SessionSave.getSession("mDevice_id", home));

        waitFor(() -> visibility(R.id.lay_ln_book_comp) == View.VISIBLE);
        pickDrop(18.5255, -72.3005, "Hotel Montana", "Rue Cardozo, Pétion-Ville, Haiti");
        waitFor(() -> !map.getPolylines().isEmpty());
        continueAndPickTime();
        // A plain performClick: the pickup time is set by now, so this tap goes on to the fare
        // estimate.
        home.findViewById(R.id.continue_phone).performClick();
        assertEquals("CarModelsActivity", awaitScreen());
        CarModelsActivity models = Robolectric.buildActivity(CarModelsActivity.class, started).setup().get();
        // Waits out the confirm button's guard against early taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        models.findViewById(R.id.confirm_booking).performClick();
        assertEquals("TripHistory", awaitScreen());
        // The booking ends in the store's trips table. With no advance taken, advance_paid_amount
        // is 0.
        JSONObject trip = Store.all("trips", "passenger_id", 2).get(0);
        assertEquals("1", trip.getString("corporate_company_id"));
        assertEquals("0", trip.getString("advance_paid_amount"));
    }

    @Test
    public void notesTimeAndRouteLeadToTheFareEstimate() throws Exception {
        openHome(18.5435, -72.3388);
        assertTrue(text(R.id.tv_pick).startsWith("Champ de Mars, "));
        waitFor(() -> visibility(R.id.lay_ln_book_comp) == View.VISIBLE);
        click(R.id.tv_notes_hr);
        Dialog notes = ShadowDialog.getLatestDialog();
        ((EditText) notes.findViewById(R.id.edt_notes)).setText("Two bags");
        // The counter shows the note's length over the 200-character limit; the note is 8
        // characters long.
        assertEquals("8/200", text(notes.getWindow().getDecorView(), R.id.txt_notes_count));
        notes.findViewById(R.id.btn_ok).performClick();
        assertEquals("Two bags", text(R.id.tv_notes));

        pickDrop(18.5255, -72.3005, "Hotel Montana", "Rue Cardozo, Pétion-Ville, Haiti");
        assertEquals(MONTANA, text(R.id.tv_drop));
        waitFor(() -> map.getPolylines().size() > 0 && map.getMarkers().size() == 2);
        continueAndPickTime();
        assertTrue(text(R.id.tv_pickup_time).startsWith("Pickup time "));

        home.findViewById(R.id.continue_phone).performClick();
        assertEquals("CarModelsActivity", awaitScreen());
        // started was set by awaitScreen, so the extras are those of the intent that opened the
        // car models screen.
        BookInfo book = (BookInfo) started.getSerializableExtra("book_info");
        assertEquals(MONTANA, book.getDropupPlace());
        assertEquals("Two bags", book.getNotes());
        JSONArray fares = new JSONObject(started.getStringExtra("get_car_models")).getJSONArray("detail");
        assertEquals(3, fares.length());
        // Sedan: 10 base + 2 a km + 0.30 a minute (the minutes are sent with their fraction).
        double sedan = 10 + 2 * book.getApproxDistance() + 0.3 * book.getApproxDuration();
        // The tolerance of 0.31 is just over one minute's 0.30, enough to cover the minutes'
        // fraction.
        assertEquals(sedan, fares.getJSONObject(0).getDouble("approx_fare_amt"), 0.31);

        // Today's day number in a later month has no earliest time.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.MONTH, 1);
        ((HomeView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0))
                .onDateSet(null, later.get(Calendar.YEAR), later.get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        assertFalse(shown(TimePickerDialog.class).isOutOfRange(new Timepoint(0, 0)));
    }

    @Test
    public void anAirportPickupChecksTheFlightThenTheHoursAndAFailedRouteBlocksTheEstimate() throws Exception {
        openHome(18.5801, -72.2924);
        waitFor(() -> visibility(R.id.lay_ln_book_comp) == View.VISIBLE);
        ((EditText) home.findViewById(R.id.edt_flight_code)).setText("AA");
        click(R.id.continue_phone);
        assertEquals("Please enter a valid flight number", alert());

        ((EditText) home.findViewById(R.id.edt_flight_num)).setText("100");
        continueAndPickTime();
        RecyclerView types = home.findViewById(R.id.trip_selection_rv);
        waitFor(() -> types.getChildCount() == 2);
        types.getChildAt(1).performClick();
        // With the hourly type chosen and no hours set, continue asks for the hours before
        // anything else.
        click(R.id.continue_phone);
        assertEquals(NumberPicker.class, ShadowDialog.getLatestDialog().findViewById(R.id.np_hours).getClass());
        ShadowDialog.getLatestDialog().dismiss();

        pickDrop(18.5255, -72.3005, "Hotel Montana", "Rue Cardozo, Pétion-Ville, Haiti");
        waitFor(() -> !map.getPolylines().isEmpty());
        // No route is found to this drop, so the earlier polyline is cleared. The wait below
        // depends on that.
        pickDrop(25.7617, -80.1918, "Miami", "Florida, USA");
        waitFor(() -> map.getPolylines().isEmpty());
        click(R.id.continue_phone);
        assertEquals("Could not calculate the route between these locations", alert());
        // The alert blocks the estimate, so no screen is started.
        assertNull(nextScreen());
    }

    @Test
    public void theEstimateAlertsOutsideTheServiceAreaAndSignsOutABlockedPassenger() throws Exception {
        openHome(19.0, -72.5);
        // No place name is found for this fix, so the pickup falls back to its coordinates with
        // five decimals.
        assertTrue(text(R.id.tv_pick).startsWith("19.00000 -72.50000, "));
        waitFor(() -> visibility(R.id.lay_ln_book_comp) == View.VISIBLE);
        continueAndPickTime();
        click(R.id.continue_phone);
        assertEquals("Sorry, we don't serve this area yet", alert());

        // Changing the stub row takes effect on the next backend call, without reopening the
        // screen.
        Store.find("passengers", "id", 1).put("status", "D");
        click(R.id.continue_phone);
        // The alert's positive button signs the passenger out: the splash opens and the Id session
        // is emptied.
        alertDialog().findViewById(R.id.btn_pos).performClick();
        assertEquals("SplashActivity", awaitScreen());
        assertEquals("", SessionSave.getSession("Id", home));
    }
}

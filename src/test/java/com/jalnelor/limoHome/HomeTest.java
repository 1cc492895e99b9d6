package com.jalnelor.limoHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.jalnelor.ModelsBrowsePage.BrowseActivity;
import com.jalnelor.ProfileActivity;
import com.jalnelor.R;
import com.jalnelor.SplashActivity;
import com.jalnelor.TestBase;
import com.jalnelor.limoHome.data.BookInfo;
import com.jalnelor.util.SessionSave;
import com.shawnlin.numberpicker.NumberPicker;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import backend.Store;

/** The home screen's jobs (issue 4), from HomeActivity as SplashActivity opens it. */
public class HomeTest extends TestBase {
    private HomeActivity home;
    private GoogleMap map;

    /**
     * Signs in, runs the splash screen, opens the home screen it starts, grants location, gives a
     * fix; returns the first screen the home screen started.
     */
    private Intent openHome(double lat, double lng) throws Exception {
        signIn();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(158, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(158, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        waitFor(() -> map != null);

        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) home.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> text(R.id.tv_pick).length() > 0);
        return nextScreen();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return home.findViewById(id).getVisibility();
    }

    /** Lets time pass (the screen ignores a second tap within a second). */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void click(int id) {
        later();
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the home screen started (permission requests left out), or null. */
    private Intent nextScreen() {
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; )
            if (i.getComponent() != null) return i;
        return null;
    }

    /** The alert shown (once the reply it waits for is in). */
    private static Dialog alertDialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String alert() throws InterruptedException {
        Dialog dialog = alertDialog();
        dialog.dismiss();
        return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    private <T> T shown(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Fragment f : home.getFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        return null;
    }

    /** Picks tomorrow, now, through the date and time pickers that a tap on the calendar opens. */
    private void pickTimeIn(DatePickerDialog datePicker) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        datePicker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TimePickerDialog timePicker = shown(TimePickerDialog.class);
        timePicker.notifyOnDateListener();
        timePicker.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the drop through the place picker that a tap on the drop field opens. */
    private void pickDrop(double lat, double lng, String name, String address) {
        click(R.id.tv_drop);
        ShadowActivity.IntentForResult picker;
        do picker = shadowOf(home).getNextStartedActivityForResult();
        while (picker.intent.getComponent() == null);
        assertEquals(420, picker.requestCode);
        Intent data = new Intent().putExtra("type", 2).putExtra("location", new LatLng(lat, lng))
                .putExtra("address", name).putExtra("formatted_add", address);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstFixBecomesThePickupAndAnAirportShowsTheFlightRow() throws Exception {
        openHome(18.5801, -72.2924);
        assertTrue(text(R.id.tv_pick), text(R.id.tv_pick).startsWith("Toussaint Louverture International Airport"));
        assertEquals(View.VISIBLE, visibility(R.id.lay_ln_airport));
        assertEquals(View.GONE, visibility(R.id.lay_fr_hr));
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(18.5801, -72.2924), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(18.5801, -72.2924), map.getCameraPosition().target);
        assertTrue(map.getPadding()[3] > 0);
    }

    @Test
    public void bookingSettingsFillTheTripTypesAndTheHourlyTypeAsksForHours() throws Exception {
        openHome(18.5435, -72.3388);
        RecyclerView types = home.findViewById(R.id.trip_selection_rv);
        waitFor(() -> types.getVisibility() == View.VISIBLE && types.getChildCount() == 2);
        later();
        TextView first = types.getChildAt(0).findViewById(R.id.tv_name);
        assertEquals("Point to point", first.getText().toString());
        assertEquals(View.GONE, types.getChildAt(1).findViewById(R.id.tv_name).getVisibility());
        assertEquals("1", SessionSave.getSession("wallet_setting", home));
        assertEquals(View.VISIBLE, visibility(R.id.lay_ln_book_comp));
        assertEquals(View.GONE, visibility(R.id.tv_hourly));

        types.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.tv_hourly));
        click(R.id.tv_hourly);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker hours = dialog.findViewById(R.id.np_hours);
        assertEquals(2, hours.getMinValue());
        assertEquals(12, hours.getMaxValue());
        hours.setValue(3);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("3 Hours", text(R.id.tv_hourly));
    }

    @Test
    public void drawerShowsThePassengerAndOpensEachScreen() throws Exception {
        assertEquals(BrowseActivity.class.getName(), openHome(18.5435, -72.3388).getComponent().getClassName());
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        assertEquals("1", SessionSave.getSession("model_browse_page_shown", browse));
        assertEquals(3, ((RecyclerView) browse.findViewById(R.id.home_browse_list)).getAdapter().getItemCount());

        NavigationView drawer = home.findViewById(R.id.nav_view);
        View header = drawer.getHeaderView(0);
        assertEquals("Ana Pierre", ((TextView) header.findViewById(R.id.menu_profile_name)).getText().toString());
        assertEquals("+509 5551234", ((TextView) header.findViewById(R.id.menu_pno)).getText().toString());
        header.performClick();
        Intent profile = nextScreen();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        ProfileActivity profileScreen = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        assertEquals("ana@example.com", ((TextView) profileScreen.findViewById(R.id.home_profile_email)).getText().toString());

        waitFor(() -> "1".equals(SessionSave.getSession("wallet_setting", home)));
        String[] titles = {"Your trips", "Favourites", "Payment", "Emergency contacts", "Browse models", "Settings", "Help"};
        String[] screens = {"tripHistory.TripHistory", "Favourites.FavouriteActivity", "PaymentSelectionActivity",
                "com.lorberen.sospluginmodlue.SOSAcitivity", "ModelsBrowsePage.BrowseActivity", "AccountSettingActivity"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], drawer.getMenu().getItem(i).getTitle().toString());
            drawer.getMenu().performIdentifierAction(drawer.getMenu().getItem(i).getItemId(), 0);
            if (i < screens.length)
                assertTrue(screens[i], nextScreen().getComponent().getClassName().endsWith(screens[i]));
        }
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertTrue(nextScreen().getComponent().getClassName().endsWith("TermsAndConditions"));
        SessionSave.saveSession("wallet_setting", "0", home);
        drawer.getMenu().performIdentifierAction(R.id.mnu_payment, 0);
        assertTrue(nextScreen().getComponent().getClassName().endsWith("payment.PaymentActivity"));
    }

    @Test
    public void notesTimeAndRouteLeadToTheFareEstimate() throws Exception {
        openHome(18.5435, -72.3388);
        assertTrue(text(R.id.tv_pick).startsWith("Champ de Mars"));
        waitFor(() -> visibility(R.id.lay_ln_book_comp) == View.VISIBLE);

        click(R.id.tv_notes_hr);
        Dialog notes = ShadowDialog.getLatestDialog();
        ((EditText) notes.findViewById(R.id.edt_notes)).setText("Two bags");
        assertEquals("8/200", ((TextView) notes.findViewById(R.id.txt_notes_count)).getText().toString());
        notes.findViewById(R.id.btn_ok).performClick();
        assertEquals("Two bags", text(R.id.tv_notes));
        assertEquals(View.VISIBLE, visibility(R.id.lay_fr_notes));

        pickDrop(18.5255, -72.3005, "Hotel Montana", "Rue Cardozo, Pétion-Ville, Haiti");
        assertEquals("Hotel Montana, Rue Cardozo, Pétion-Ville, Haiti", text(R.id.tv_drop));
        waitFor(() -> map.getPolylines().size() > 0);
        assertEquals(2, map.getMarkers().size());

        later();
        home.findViewById(R.id.continue_phone).performClick();
        pickTimeIn(shown(DatePickerDialog.class));
        assertEquals(View.VISIBLE, visibility(R.id.cv_pick_time));
        assertTrue(text(R.id.tv_pickup_time).startsWith("Pickup time "));

        home.findViewById(R.id.continue_phone).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null
                && shadowOf(home).peekNextStartedActivity().hasExtra("book_info"));
        Intent carModels = nextScreen();
        assertTrue(carModels.getComponent().getClassName().endsWith("CarModelsActivity"));
        BookInfo book = (BookInfo) carModels.getSerializableExtra("book_info");
        assertEquals("Hotel Montana, Rue Cardozo, Pétion-Ville, Haiti", book.getDropupPlace());
        assertEquals("Two bags", book.getNotes());
        assertEquals(1, book.getTripType());
        assertTrue(book.getApproxDistance() > 4);
        JSONArray fares = new JSONObject(carModels.getStringExtra("get_car_models")).getJSONArray("detail");
        assertEquals(3, fares.length());
        // Sedan: 10 base + 2 a km + 0.30 a minute (the minutes are sent with their fraction).
        double sedan = 10 + 2 * book.getApproxDistance() + 0.3 * book.getApproxDuration();
        assertEquals(sedan, fares.getJSONObject(0).getDouble("approx_fare_amt"), 0.31);
    }

    @Test
    public void anAirportPickupChecksTheFlightThenTheHoursAndAFailedRouteBlocksTheEstimate() throws Exception {
        openHome(18.5801, -72.2924);
        waitFor(() -> visibility(R.id.lay_ln_book_comp) == View.VISIBLE);
        ((EditText) home.findViewById(R.id.edt_flight_code)).setText("AA");
        click(R.id.continue_phone);
        assertEquals("Please enter a valid flight number", alert());

        ((EditText) home.findViewById(R.id.edt_flight_num)).setText("100");
        click(R.id.continue_phone);
        pickTimeIn(shown(DatePickerDialog.class));
        RecyclerView types = home.findViewById(R.id.trip_selection_rv);
        waitFor(() -> types.getChildCount() == 2);
        types.getChildAt(1).performClick();
        click(R.id.continue_phone);
        NumberPicker hours = ShadowDialog.getLatestDialog().findViewById(R.id.np_hours);
        assertEquals(2, hours.getMinValue());
        ShadowDialog.getLatestDialog().dismiss();

        pickDrop(18.5255, -72.3005, "Hotel Montana", "Rue Cardozo, Pétion-Ville, Haiti");
        waitFor(() -> !map.getPolylines().isEmpty());
        pickDrop(25.7617, -80.1918, "Miami", "Florida, USA");
        waitFor(() -> map.getPolylines().isEmpty());
        click(R.id.continue_phone);
        assertEquals("Could not calculate the route between these locations", alert());
        for (Intent started; (started = nextScreen()) != null; )
            assertTrue(started.getComponent().getClassName().endsWith("PlacePickerActivity"));
    }

    @Test
    public void theEstimateAlertsOutsideTheServiceAreaAndSignsOutABlockedPassenger() throws Exception {
        openHome(19.0, -72.5);
        assertTrue(text(R.id.tv_pick), text(R.id.tv_pick).startsWith("19.00000 -72.50000, "));
        waitFor(() -> visibility(R.id.lay_ln_book_comp) == View.VISIBLE);
        click(R.id.continue_phone);
        pickTimeIn(shown(DatePickerDialog.class));
        click(R.id.continue_phone);
        assertEquals("Sorry, we don't serve this area yet", alert());

        Store.find("passengers", "id", 1).put("status", "D");
        click(R.id.continue_phone);
        alertDialog().findViewById(R.id.btn_pos).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertTrue(nextScreen().getComponent().getClassName().endsWith("SplashActivity"));
        assertEquals("", SessionSave.getSession("Id", home));
    }
}

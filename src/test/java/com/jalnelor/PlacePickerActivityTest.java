/*
 * Tests the place picker as started from the home screen's pickup and drop fields, and provides
 * helpers that FavouriteActivityTest reuses. openHome signs in, grants fine location and feeds a
 * GPS fix so the home screen fills its pickup field. tap, open, search and pick then walk one
 * round trip: the caller's click starts the picker for result 420, typed text fills the suggestion
 * list, and a tapped row finishes the picker with RESULT_OK. The test hands that intent back
 * through receiveResult. layout gives lists a fixed screen size so their rows exist as children
 * before they are read by index.
 */
package com.jalnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.jalnelor.limoHome.HomeActivity;
import com.jalnelor.util.SessionSave;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Store;

/** The place picker, opened from the home screen's pickup and drop fields. */
public class PlacePickerActivityTest extends TestBase {

    /** The home screen at Champ de Mars, once its pickup address is shown. */
    static HomeActivity openHome() throws Exception {
        signIn();
        SessionSave.saveSession("model_browse_page_shown", "1", app());
        // The permission and the GPS fix are set before the activity is built, so the location it
        // reads at start is the simulated one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(18.5435);
        location.setLongitude(-72.3388);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView pick = home.findViewById(R.id.tv_pick);
        // The pickup address arrives asynchronously, so the helper waits until the field has text.
        waitFor(() -> pick.getText().length() > 0);
        return home;
    }

    /** Taps a field of the caller and returns the picker start it asks for, request 420. */
    static Intent tap(Activity caller, int field) {
        // The home fields ignore a tap within a second of the last one (or of the clock's start).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        caller.findViewById(field).performClick();
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // Checking the request code makes a start for some other screen fail here instead of
        // later.
        assertEquals(420, started.requestCode);
        return started.intent;
    }

    static PlacePickerActivity open(Intent intent) {
        return Robolectric.buildActivity(PlacePickerActivity.class, intent).setup().get();
    }

    /** Types the text and waits for the suggestion list to show. */
    static RecyclerView search(PlacePickerActivity picker, String text) throws Exception {
        RecyclerView list = picker.findViewById(R.id.rv_place);
        ((EditText) picker.findViewById(R.id.edt_search)).setText(text);
        // The list must be both visible and non-empty; short queries hide it, as the "Ch" step in
        // the first test shows.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0);
        layout(list);
        return list;
    }

    static void layout(View view) {
        // Exact 1080 by 1920 specs give the list a screen-sized area, so enough rows are laid out
        // to be read by index.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_title)).getText().toString();
    }

    /** Taps a suggestion and waits for the picker to close with its result. */
    static Intent pick(PlacePickerActivity picker, RecyclerView list, int row) throws Exception {
        list.getChildAt(row).performClick();
        // The picker closes only after the tap's lookup completes, so the helper waits before
        // reading the result.
        waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void typedTextListsNearestSuggestionsAndThePickedOneSetsThePickup() throws Exception {
        HomeActivity home = openHome();
        Intent request = tap(home, R.id.tv_pick);
        PlacePickerActivity picker = open(request);
        // "PORT" in capitals still matches lower-case "port", so the search ignores case.
        RecyclerView list = search(picker, "PORT");
        // Places holding "port" in name or address, nearest to the pickup (Champ de Mars) first.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(title(list, 0).startsWith("Champ de Mars"));
        assertTrue(title(list, 1).startsWith("Marché en Fer"));

        ((EditText) picker.findViewById(R.id.edt_search)).setText("Ch");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());

        list = search(picker, "champ");
        assertEquals(1, list.getAdapter().getItemCount());
        Intent result = pick(picker, list, 0);
        // Type 1 comes back because the tap was on the pickup field. formatted_add carries the
        // address line separately from the name.
        assertEquals(1, result.getIntExtra("type", 0));
        assertEquals("Champ de Mars", result.getStringExtra("address"));
        assertEquals("Rue de la Reunion, Port-au-Prince, Haiti", result.getStringExtra("formatted_add"));
        assertEquals(18.5435, ((LatLng) result.getParcelableExtra("location")).latitude, 1e-9);
        assertFalse(result.getBooleanExtra("isAirport", true));

        shadowOf(home).receiveResult(request, Activity.RESULT_OK, result);
        // The pickup field joins the name and the formatted address with a comma and a space.
        assertEquals("Champ de Mars, Rue de la Reunion, Port-au-Prince, Haiti",
                ((TextView) home.findViewById(R.id.tv_pick)).getText().toString());
    }

    @Test
    public void everyOccurrenceOfTheQueryIsBold() throws Exception {
        // pickerIntent starts the picker directly, so this test needs no home screen, sign-in or
        // location fix.
        PlacePickerActivity picker = open(pickerIntent(1));
        RecyclerView list = search(picker, "port");
        TextView title = list.getChildAt(list.getAdapter().getItemCount() - 1).findViewById(R.id.tv_title);
        // "Cap-Haïtien International Airport, Route de l'Aéroport, ..." (the farthest).
        Spanned text = (Spanned) title.getText();
        // Every occurrence gets its own bold span, and the spanned text equals the query when case
        // is ignored.
        StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(2, spans.length);
        for (StyleSpan span : spans) {
            assertEquals(Typeface.BOLD, span.getStyle());
            assertEquals("port", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().toLowerCase());
        }
    }

    @Test
    public void airportsAreFlaggedByTypeOrByName() throws Exception {
        // A place with an empty types array is added straight to the store, so only its name can
        // mark it as an airport.
        Store.rows("places").add(new JSONObject().put("place_id", "t1").put("name", "Jacmel Air Port Road")
                .put("address", "Jacmel, Haiti").put("lat", 18.2410).put("lng", -72.5180).put("types", new org.json.JSONArray()));
        // Pickup: the airport type marks an airport and an airport pickup.
        PlacePickerActivity picker = open(pickerIntent(1));
        Intent result = pick(picker, search(picker, "Toussaint"), 0);
        assertTrue(result.getBooleanExtra("isAirport", false));
        assertTrue(result.getBooleanExtra("isAirportType", false));
        // "air port" in the name marks an airport, but without the type it is no airport pickup.
        picker = open(pickerIntent(1));
        result = pick(picker, search(picker, "jacmel"), 0);
        assertTrue(result.getBooleanExtra("isAirport", false));
        assertFalse(result.getBooleanExtra("isAirportType", true));
    }

    @Test
    public void savedFavouritesComeFirstAndAPlaceWithoutDetailsIsAnAlert() throws Exception {
        FavouriteActivityTest.addFavourite("Hotel", "3", "Rue Cardozo, Pétion-Ville");
        HomeActivity home = openHome();
        // Waits until the home screen has put the saved favourite into the fav_list session list,
        // which the picker then shows in its favourites card.
        waitFor(() -> SessionSave.getFavArrayList("fav_list", app()).size() == 1);
        Intent request = tap(home, R.id.tv_drop);
        PlacePickerActivity picker = open(request);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.card_view_fav_place).getVisibility());
        RecyclerView favourites = picker.findViewById(R.id.rv_fav_place);
        layout(favourites);
        assertEquals("Hotel", ((TextView) favourites.getChildAt(0).findViewById(R.id.txt_address_name)).getText().toString());

        // A suggestion whose place is gone by the time it is tapped.
        RecyclerView list = search(picker, "montana");
        // The place is removed after its suggestion is listed but before the tap, so the lookup
        // for the tapped row finds nothing.
        Store.rows("places").removeIf(p -> p.optString("name").equals("Hotel Montana"));
        list.getChildAt(0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app().getString(R.string.no_place)));
        // The no_place alert keeps the picker open, so a favourite can still be chosen afterwards.
        assertFalse(picker.isFinishing());

        favourites.getChildAt(0).findViewById(R.id.rootlay).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // A favourite comes back as type 2 with an empty address, so the drop field shows only the
        // saved place text.
        assertEquals(2, result.getIntExtra("type", 0));
        assertEquals("", result.getStringExtra("address"));
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("Rue Cardozo, Pétion-Ville", ((TextView) home.findViewById(R.id.tv_drop)).getText().toString());
    }

    static Intent pickerIntent(int type) {
        // Here location is a "lat,lng" string, while the favourites screen is given a LatLng.
        return new Intent(app(), PlacePickerActivity.class).putExtra("location", "18.5435,-72.3388")
                .putExtra("type", type).putExtra("screenType", 1);
    }

    static String texts(View view) {
        // Walks the view tree depth first and collects every TextView's text, one per line, so a
        // dialog message can be found without knowing its view ids.
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return all.toString();
    }
}

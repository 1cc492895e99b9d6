/*
 * Drives the favourites screen end to end under Robolectric. Rows are seeded into or read back
 * from Store's "favourites" table for passenger 1, and places are chosen through the helpers
 * shared with PlacePickerActivityTest (tap, open, search, pick). The screen's list, save and
 * delete replies arrive asynchronously, so each step waits on the progress dialog or on store and
 * view state. The type id decides where a row shows: "1" fills the home slot, "2" the work slot,
 * and "3" goes to the other-places list.
 */
package com.jalnelor;

import static com.jalnelor.PlacePickerActivityTest.layout;
import static com.jalnelor.PlacePickerActivityTest.open;
import static com.jalnelor.PlacePickerActivityTest.pick;
import static com.jalnelor.PlacePickerActivityTest.search;
import static com.jalnelor.PlacePickerActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.jalnelor.Favourites.FavouriteActivity;
import com.jalnelor.limoHome.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import backend.Store;

/** The favourite places screen, with the place picker it opens. */
public class FavouriteActivityTest extends TestBase {

    /**
     * Writes one favourite straight into the store with fixed coordinates, so a test can start
     * with saved places without going through the screen. is_airport is always 0 here.
     */
    static void addFavourite(String name, String typeId, String place) throws Exception {
        Store.insert("favourites", new JSONObject().put("passenger_id", "1").put("p_favourite_place", place)
                .put("p_fav_latitude", "18.54").put("p_fav_longtitute", "-72.33").put("fav_loction_type", name)
                .put("fav_loction_type_id", typeId).put("is_airport", 0));
    }

    /**
     * Signs in first, because the screen lists the signed-in passenger's favourites. setup runs
     * the activity through create to resume, and then the helper waits for the first list reply.
     */
    static FavouriteActivity openFavourites() throws Exception {
        signIn();
        Intent intent = new Intent(app(), FavouriteActivity.class).putExtra("location", new LatLng(18.5435, -72.3388));
        return loaded(Robolectric.buildActivity(FavouriteActivity.class, intent).setup().get());
    }

    /** Waits for the list reply (the progress dialog closes). */
    static FavouriteActivity loaded(FavouriteActivity screen) throws Exception {
        // The condition needs a dialog that has stopped showing. Checking isShowing alone could
        // pass before the progress dialog was ever opened.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view, picks the first suggestion for the query and hands the place back. */
    static void pickPlace(FavouriteActivity screen, int view, String query) throws Exception {
        // The picker's result is delivered against the same request intent the screen started, so
        // the screen's result handler sees its own request.
        Intent request = tap(screen, view);
        PlacePickerActivity picker = open(request);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, pick(picker, search(picker, query), 0));
    }

    static List<JSONObject> saved() {
        return Store.all("favourites", "passenger_id", "1");
    }

    @Test
    public void homeMenuOpensTheListOfHomeWorkAndOtherPlaces() throws Exception {
        addFavourite("Home", "1", "Rue de la Reunion");
        addFavourite("Gym", "3", "Rue Geffrard");
        addFavourite("Work", "2", "Rue Cardozo");
        HomeActivity home = PlacePickerActivityTest.openHome();
        NavigationView menu = home.findViewById(R.id.nav_view);
        // Triggering the drawer item by id runs the same handler a tap would. The started intent
        // is then used unchanged, so any extras the home screen adds reach the favourites screen.
        menu.getMenu().performIdentifierAction(R.id.mnu_fav, 0);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(FavouriteActivity.class.getName(), started.getComponent().getClassName());
        FavouriteActivity screen = loaded(Robolectric.buildActivity(FavouriteActivity.class, started).setup().get());

        assertEquals("Home", text(screen, R.id.txt_home_title));
        assertEquals("Rue de la Reunion", text(screen, R.id.txt_home_address));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_home_delete).getVisibility());
        assertEquals("Work", text(screen, R.id.txt_work_title));
        assertEquals("Rue Cardozo", text(screen, R.id.txt_work_address));
        RecyclerView others = screen.findViewById(R.id.recycler_fav_other);
        layout(others);
        // All three saved places become rows, in the seeded order Home, Gym, Work, which is why
        // Gym sits at index 1.
        assertEquals(3, others.getChildCount());
        // Home and work have their own rows; only the other place shows in the list.
        assertEquals(View.GONE, others.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, others.getChildAt(1).getVisibility());
        assertEquals("Gym", ((TextView) others.getChildAt(1).findViewById(R.id.txt_address_name)).getText().toString());
        assertEquals(View.GONE, others.getChildAt(2).getVisibility());
    }

    @Test
    public void pickedHomeAndWorkAreSavedChangedAndDeleted() throws Exception {
        FavouriteActivity screen = openFavourites();
        // With nothing saved, the home slot shows the add prompt and no delete icon.
        assertEquals(app().getString(R.string.add_home), text(screen, R.id.txt_home_title));
        assertEquals(View.GONE, screen.findViewById(R.id.img_home_delete).getVisibility());

        pickPlace(screen, R.id.lay_home, "champ");
        waitFor(() -> text(screen, R.id.txt_home_address).equals("Rue de la Reunion, Port-au-Prince, Haiti"));
        pickPlace(screen, R.id.lay_work, "toussaint");
        waitFor(() -> text(screen, R.id.txt_work_address).startsWith("Boulevard Toussaint"));
        // The second stored row is the work pick. The Toussaint place is an airport, so it is
        // stored with is_airport 1. This relies on the store keeping insertion order.
        assertEquals(1, saved().get(1).getInt("is_airport"));
        // A second pick changes the saved home instead of adding one.
        pickPlace(screen, R.id.lay_home, "montana");
        waitFor(() -> text(screen, R.id.txt_home_address).equals("Rue Cardozo, Pétion-Ville, Haiti"));
        // Still two rows after three picks shows that the second home pick updated the existing
        // row.
        assertEquals(2, saved().size());

        screen.findViewById(R.id.img_home_delete).performClick();
        waitFor(() -> text(screen, R.id.txt_home_title).equals(app().getString(R.string.add_home)));
        assertEquals(View.GONE, screen.findViewById(R.id.txt_home_address).getVisibility());
        assertEquals(1, saved().size());
        // Only the work row, type id "2", is left after the home delete.
        assertEquals("2", saved().get(0).getString("fav_loction_type_id"));
    }

    @Test
    public void otherPlaceIsAddedWithANameEditedAndDeleted() throws Exception {
        FavouriteActivity screen = openFavourites();
        // These views are looked up once and reused, because the screen shows and hides the same
        // form for both adding and editing.
        View form = screen.findViewById(R.id.add_fav_lay), save = screen.findViewById(R.id.fav_save);
        EditText name = screen.findViewById(R.id.edt_name);
        pickPlace(screen, R.id.fab_add_fav, "montana");
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals("Rue Cardozo, Pétion-Ville, Haiti", text(screen, R.id.edt_address));
        // Save stays disabled until a name is entered; setText alone is enough to enable it.
        assertFalse(save.isEnabled());
        name.setText("Hotel");
        assertTrue(save.isEnabled());
        save.performClick();
        waitFor(() -> form.getVisibility() == View.GONE && saved().size() == 1);
        assertEquals("Hotel", saved().get(0).getString("fav_loction_type"));
        // A place added through the form is stored with type id "3", the other-places kind.
        assertEquals("3", saved().get(0).getString("fav_loction_type_id"));

        RecyclerView others = screen.findViewById(R.id.recycler_fav_other);
        // The wait checks whatever adapter is current after the save reply. layout then forces the
        // rows into existence so one can be clicked.
        waitFor(() -> others.getAdapter() != null && others.getAdapter().getItemCount() == 1);
        layout(others);
        others.getChildAt(0).findViewById(R.id.fav_edit).performClick();
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals("Hotel", name.getText().toString());
        // Back closes the form, then the screen; the "add place" link then adds, not edits.
        screen.onBackPressed();
        assertEquals(View.GONE, form.getVisibility());
        assertFalse(screen.isFinishing());
        // After an edit, the add link must start a fresh add. Two stored rows afterwards prove
        // that Park did not overwrite Hotel.
        pickPlace(screen, R.id.txt_add_other_fav, "champ");
        name.setText("Park");
        save.performClick();
        waitFor(() -> form.getVisibility() == View.GONE && saved().size() == 2);

        waitFor(() -> others.getAdapter().getItemCount() == 2);
        layout(others);
        // Row 0 is Hotel. Renaming it to Office changes that row in place, which the unchanged
        // Park at index 1 confirms.
        others.getChildAt(0).findViewById(R.id.fav_edit).performClick();
        name.setText("Office");
        save.performClick();
        waitFor(() -> form.getVisibility() == View.GONE && saved().get(0).optString("fav_loction_type").equals("Office"));
        assertEquals("Park", saved().get(1).getString("fav_loction_type"));
        waitFor(() -> others.getAdapter().getItemCount() == 2);
        layout(others);
        assertEquals("Office", ((TextView) others.getChildAt(0).findViewById(R.id.txt_address_name)).getText().toString());

        // Deleting the second row, Park, leaves only Office in both the store and the adapter.
        others.getChildAt(1).findViewById(R.id.fav_delete).performClick();
        waitFor(() -> saved().size() == 1 && others.getAdapter().getItemCount() == 1);
        assertEquals("Office", saved().get(0).getString("fav_loction_type"));
        screen.onBackPressed();
        // With the form already closed, back finishes the screen.
        assertTrue(screen.isFinishing());
    }
}

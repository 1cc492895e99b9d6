/*
 * Runs the emergency contacts screen end to end under Robolectric, reaching it the way a user does
 * rather than by building SOSAcitivity directly. After signIn() the home screen's navigation menu
 * starts the screen, and the test builds SOSAcitivity from the intent that menu produced. It then
 * checks the listed contacts, adds one through the form and deletes one through a confirmation
 * dialog. After each change it compares the adapter count with the contacts rows that Store holds
 * for sos_id "1".
 */
package com.lorberen.sospluginmodlue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalnelor.TestBase;
import com.jalnelor.limoHome.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** The emergency contacts screen opened from the home menu. */
public class SOSAcitivityTest extends TestBase {

    /**
     * The expected data is that sos_id "1" begins with two contacts, and the first row is Marie
     * Pierre, shown as "+509 37001122".
     */
    @Test
    public void listsAddsAndDeletesContacts() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Firing the menu item acts as a tap; Robolectric records the resulting startActivity
        // instead of launching it, so the next line reads it back.
        nav.getMenu().performIdentifierAction(R.id.mnu_emergency, 0);
        Intent started = shadowOf(home).getNextStartedActivity();
        // Building from the recorded intent hands the screen the same extras the menu passed.
        SOSAcitivity sos = Robolectric.buildActivity(SOSAcitivity.class, started).setup().get();
        RecyclerView list = sos.findViewById(R.id.sos_rv_contacts);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The list is measured and laid out at 480 by 800 so that it binds its rows; getChildAt(0)
        // below depends on it.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Marie Pierre", ((TextView) list.getChildAt(0).findViewById(R.id.tv_contact)).getText().toString());
        assertEquals("+509 37001122", ((TextView) list.getChildAt(0).findViewById(R.id.tv_phno)).getText().toString());

        // A contact needs all three fields: nothing is sent without them.
        sos.findViewById(R.id.sos_btn_add).performClick();
        // The add tap above, with every field still empty, must open a dialog whose tv_message
        // holds sos_fill_contact.
        assertEquals(sos.getString(R.string.sos_fill_contact),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        ((TextView) sos.findViewById(R.id.sos_et_name)).setText("Paul Joseph");
        ((TextView) sos.findViewById(R.id.sos_et_code)).setText("+509");
        ((TextView) sos.findViewById(R.id.sos_et_number)).setText("34445566");
        // Filling name, code and number separately and tapping add again must raise both the
        // screen's count and the stored rows for sos_id "1" from 2 to 3.
        sos.findViewById(R.id.sos_btn_add).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, Store.all("contacts", "sos_id", "1").size());

        // Row 0's delete: "no" keeps it, "yes" deletes it here and in the backend.
        list.getChildAt(0).findViewById(R.id.img_delete).performClick();
        // Answering "no" leaves row 0 in place, so the next line still finds Marie Pierre's delete
        // view there.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The view is kept in a variable so it can be tapped again after its row has left the
        // list.
        View deleted = list.getChildAt(0).findViewById(R.id.img_delete);
        deleted.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, Store.all("contacts", "sos_id", "1").size());
        // Row 0 was Marie Pierre, so a missing find for her name proves the deleted contact is the
        // one that was tapped.
        assertTrue(Store.find("contacts", "contact_name", "Marie Pierre") == null);
        // Its delete tapped again as the row goes asks nothing.
        deleted.performClick();
        // getLatestAlertDialog still returns the confirmation answered above, which closed on its
        // positive button; a new confirmation would be showing here.
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}

/*
 * Checks the emergency alert sent during a trip. The first test goes from InProgressActivity for
 * trip 2 through the confirmation dialog to the started SOSService. Robolectric only records that
 * start, so the test then builds and runs the service itself with the recorded intent. The
 * assertions expect an alert row in Store's sos_alerts carrying the session's sos_id, user type,
 * last latitude and contact numbers, plus a toast giving the count. The second test expects a user
 * with no contacts to get only a toast and no alert row.
 */
package com.lorberen.sospluginmodlue.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.jalnelor.R;
import com.jalnelor.TestBase;
import com.jalnelor.tripInProgress.InProgressActivity;
import com.jalnelor.util.SessionSave;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The emergency alert sent from the trip in progress. */
public class SOSServiceTest extends TestBase {

    /**
     * This test relies on signIn() giving sos_id "1" with two contacts, so the toast names 2
     * contacts.
     */
    @Test
    public void emergencyButtonSendsAlertToContacts() throws Exception {
        signIn();
        Intent intent = new Intent(app(), InProgressActivity.class).putExtra("trip_id", 2);
        InProgressActivity trip = Robolectric.buildActivity(InProgressActivity.class, intent).setup().get();
        // The test waits until the trip screen has stored a latitude under sos_last_lat; the
        // alert's "lat" is compared against that same session value below.
        waitFor(() -> !SessionSave.getSession("sos_last_lat", app()).isEmpty());
        trip.findViewById(R.id.txt_emergency).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // btn_pos is the dialog's confirm button, and only confirming starts the service.
        confirm.findViewById(R.id.btn_pos).performClick();
        Intent service = shadowOf(trip).getNextStartedService();
        assertEquals(SOSService.class.getName(), service.getComponent().getClassName());

        // startCommand(0, 1) passes flags 0 and start id 1 and runs the service on the intent the
        // activity recorded.
        Robolectric.buildService(SOSService.class, service).create().startCommand(0, 1);
        waitFor(() -> !Store.rows("sos_alerts").isEmpty());
        JSONObject alert = Store.rows("sos_alerts").get(0);
        assertEquals("1", alert.getString("sos_id"));
        assertEquals("p", alert.getString("user_type"));
        assertEquals(SessionSave.getSession("sos_last_lat", app()), alert.getString("lat"));
        // The alert sends a number as code and number joined without a space: the contact shown as
        // "+509 37001122" goes out as "+50937001122".
        assertEquals("+50937001122", alert.getJSONArray("contacts").getString(0));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Emergency alert sent to 2 contact(s)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAlertWithoutContacts() throws Exception {
        signIn();
        // The session gets sos_id "1" and user type "p" directly, the values the first test
        // expects in an alert, because no trip screen runs here.
        SessionSave.saveSession("sos_id", "1", app());
        SessionSave.saveSession("user_type", "p", app());
        // The test expects clearing this list to empty the contacts table, so the user has nobody
        // to alert.
        Store.rows("contacts").clear();
        // The service is built without an intent, unlike the first test.
        Robolectric.buildService(SOSService.class).create().startCommand(0, 1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No emergency contacts to alert", ShadowToast.getTextOfLatestToast());
        // With no contacts only the toast appears: no alert row is written.
        assertTrue(Store.rows("sos_alerts").isEmpty());
    }
}

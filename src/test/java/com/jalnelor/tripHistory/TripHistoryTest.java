/*
 * Exercises TripHistory against the bookings held in the test backend's Store. Each test signs in,
 * opens the list through TripHistory.startActivity from a throwaway host activity, lays the
 * RecyclerView out, and then reads or clicks its rows. The cancel test checks the trip record in
 * the Store before and after the cancel. The flight tests first enable the flight icon with a
 * session setting and by editing trip 3 in the Store. The last test opens TripDetailActivity from
 * the list screen. The screen field holds the activity from the latest list() call, and later
 * click and intent checks read from it.
 */
package com.jalnelor.tripHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnelor.R;
import com.jalnelor.TestBase;
import com.jalnelor.limoHome.HomeActivity;
import com.jalnelor.tripInProgress.InProgressActivity;
import com.jalnelor.util.SessionSave;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The upcoming bookings, cancelling one, Track now and the flight status. */
public class TripHistoryTest extends TestBase {
    private TripHistory screen;

    @Before
    public void open() throws Exception {
        signIn();
        // Each trip stage lasts an hour, so no booking moves on to its next stage while a test
        // runs.
        System.setProperty("trip.step.ms", "3600000");
    }

    /** Opens the list as the app does after a booking, and waits for its rows. */
    private RecyclerView list() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // null and true are passed the way the app passes them after a booking. The intent this
        // starts is then handed to a real TripHistory, so its extras are exactly the ones
        // startActivity builds.
        TripHistory.startActivity(host, null, true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        screen = Robolectric.buildActivity(TripHistory.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.trip_history_list);
        // The rows load asynchronously, so this waits until an adapter is set or the empty view
        // shows.
        waitFor(() -> list.getAdapter() != null || screen.findViewById(R.id.trip_history_empty).getVisibility() == View.VISIBLE);
        // Without a measure and layout pass the RecyclerView creates no holders, and
        // findViewHolderForAdapterPosition would return null. 4000 px is tall enough for row(list,
        // 2) to find a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Only positions laid out by list() have a holder; any other position makes this line
        // throw a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean shown(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void rowsOfferCancelOrTrackNow() throws Exception {
        RecyclerView list = list();
        // There are three upcoming bookings, in this order: unconfirmed, confirmed with a driver,
        // and booked with no driver yet.
        assertEquals(3, list.getAdapter().getItemCount());
        View unconfirmed = row(list, 0), confirmed = row(list, 1), booked = row(list, 2);
        assertEquals("Yet to be confirmed", text(unconfirmed, R.id.trip_track));
        assertTrue(shown(unconfirmed, R.id.trip_cancel) && !shown(unconfirmed, R.id.tripId_lay));
        assertEquals("Track now", text(confirmed, R.id.trip_track));
        assertEquals("Sedan", text(confirmed, R.id.trip_driver_name));
        assertEquals("Trip ID# 3", text(confirmed, R.id.txt_trip_id));
        // The confirmed row swaps the cancel button for the trip id line.
        assertTrue(!shown(confirmed, R.id.trip_cancel) && shown(confirmed, R.id.tripId_lay));
        assertEquals("Booked: a driver will be assigned before the pickup", text(booked, R.id.trip_driver_name));
        assertTrue(shown(booked, R.id.trip_cancel) && !shown(booked, R.id.trip_track));
        // The flight icon needs a flight number, a confirmed booking and the setting skip_flight_stats 0.
        assertTrue(!shown(confirmed, R.id.flight_track_img) && !shown(unconfirmed, R.id.flight_track_img));

        confirmed.findViewById(R.id.trip_track).performClick();
        Intent track = shadowOf(screen).getNextStartedActivity();
        assertEquals(InProgressActivity.class.getName(), track.getComponent().getClassName());
        assertEquals(3, track.getIntExtra("trip_id", 0));
        // Track now stores trip_id in the session as well as passing it as an int extra.
        assertEquals("3", SessionSave.getSession("trip_id", screen));

        // Going back from this screen starts HomeActivity rather than only finishing.
        screen.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecycledTrackNowRowShownUnconfirmedOpensNothing() throws Exception {
        RecyclerView list = list();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        // The "Track now" row's holder, recycled for the unconfirmed trip.
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binds position 0 into the holder that showed position 1, as recycling would. The click
        // must follow the new binding, so the stale Track now listener for trip 3 must not fire.
        adapter.bindViewHolder(holder, 0);
        assertEquals("Yet to be confirmed", text(holder.itemView, R.id.trip_track));
        holder.itemView.findViewById(R.id.trip_track).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void cancelNeedsAReason() throws Exception {
        RecyclerView list = list();
        row(list, 0).findViewById(R.id.trip_cancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Continue with an empty reason only shows a toast, and trip 2's travel_status stays 11 in
        // the Store.
        dialog.findViewById(R.id.btn_continue).performClick();
        assertEquals("Please enter a reason for cancelling", ShadowToast.getTextOfLatestToast());
        assertEquals(11, Store.find("trips", "id", 2).getInt("travel_status"));

        ((EditText) dialog.findViewById(R.id.edt_message)).setText("Plans changed");
        // The counter shows typed length over the 150 limit; "Plans changed" is 13 characters, so
        // it reads 13/150.
        assertEquals("13/150", text(dialog.getWindow().getDecorView(), R.id.txt_notes_count));
        dialog.findViewById(R.id.btn_continue).performClick();
        // A successful cancel closes the dialog and reloads the list, which drops from 3 rows to
        // 2.
        waitFor(() -> !dialog.isShowing() && list.getAdapter().getItemCount() == 2);
        assertEquals(4, Store.find("trips", "id", 2).getInt("travel_status"));
        // A new alert then confirms the cancellation.
        assertEquals("Your trip has been cancelled", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message));
    }

    /** Opens the flight dialog of the confirmed booking (trip 3, flight KX 310) on the given day. */
    private Dialog flight(String flightNumber, String pickupTime) throws Exception {
        // skip_flight_stats 0 is one of the three conditions for the flight icon. The flight
        // number and pickup time are written onto trip 3 before the list loads, so its row binds
        // with them.
        SessionSave.saveSession("skip_flight_stats", "0", app());
        Store.find("trips", "id", 3).put("flight_number", flightNumber).put("pickup_time", pickupTime);
        RecyclerView list = list();
        View icon = row(list, 1).findViewById(R.id.flight_track_img);
        assertTrue(icon.getVisibility() == View.VISIBLE);
        icon.performClick();
        // Either outcome ends the wait: a status dialog when the flight is found, or a toast when
        // it is not.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.flightStatus) != null
                || ShadowToast.getTextOfLatestToast() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void flightStatusOfAScheduledFlight() throws Exception {
        // A pickup far in the future gives a flight not yet flown, so the estimated time row shows
        // and the actual time row stays hidden.
        View dialog = flight("KX 310", "2099-01-08 09:30:00 AM").getWindow().getDecorView();
        assertEquals("Kiskeya Air", text(dialog, R.id.flight_name_txt));
        assertEquals("KX 310", text(dialog, R.id.flight_number_txt));
        assertEquals("08-Jan-2099", text(dialog, R.id.arrival_date_txt));
        assertEquals("08:40 Haiti time", text(dialog, R.id.scheduled_time_txt));
        assertEquals("09:05 Haiti time", text(dialog, R.id.estimated_time_txt));
        assertEquals("Scheduled", text(dialog, R.id.flightStatus));
        assertTrue(!shown(dialog, R.id.actual_lay) && shown(dialog, R.id.estimated_lay));
        assertEquals("B4", text(dialog, R.id.departureGate_txt));
    }

    @Test
    public void flightStatusOfALandedFlight() throws Exception {
        // A pickup in the past gives a landed flight, so the actual time row replaces the
        // estimated one.
        View dialog = flight("KX 310", "2020-01-08 09:30:00 AM").getWindow().getDecorView();
        assertEquals("Landed", text(dialog, R.id.flightStatus));
        assertTrue(shown(dialog, R.id.actual_lay) && !shown(dialog, R.id.estimated_lay));
        assertEquals("09:05 Haiti time", text(dialog, R.id.actual_time_txt));
    }

    @Test
    public void unknownFlightHasNoInformation() throws Exception {
        // An unknown flight number yields the toast and no status dialog.
        flight("ZZ 9", "2099-01-08 09:30:00 AM");
        assertEquals("No information right now", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNumberWithoutASpaceOrARefusedLookupOnlyHasNoInformation() throws Exception {
        // A number with no space between carrier and digits gets the same toast.
        flight("KX310", "2099-01-08 09:30:00 AM");
        assertEquals("No information right now", ShadowToast.getTextOfLatestToast());

        // After a found flight, a lookup the service answers with 404 shows no dialog of it.
        ShadowToast.reset();
        flight("KX 310", "2099-01-08 09:30:00 AM");
        String maps = System.getProperty("maps.url");
        // Pointing maps.url at a missing/ path makes the service answer 404. The finally block
        // restores the URL so later tests reach the backend again.
        System.setProperty("maps.url", maps + "missing/");
        try {
            // Reuses the row from the list that the previous flight() call opened.
            row(screen.findViewById(R.id.trip_history_list), 1).findViewById(R.id.flight_track_img).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing() && ShadowToast.getTextOfLatestToast() != null);
            assertEquals("No information right now", ShadowToast.getTextOfLatestToast());
            // No dialog follows the progress dialog; the latest dialog is still the progress one.
            assertSame(progress, ShadowDialog.getLatestDialog());
        } finally {
            System.setProperty("maps.url", maps);
        }
    }

    @Test
    public void tripDetailShowsTheTrip() throws Exception {
        list();
        // The trip id is passed as the string "1".
        TripDetailActivity.startActivity(screen, "1", null);
        TripDetailActivity detail = Robolectric.buildActivity(TripDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        View root = detail.getWindow().getDecorView();
        // The fare text being filled is the sign that the detail has loaded.
        waitFor(() -> !text(root, R.id.trip_detail_fare).isEmpty());
        assertEquals("Trip ID# 1", text(root, R.id.trip_detail_title));
        assertEquals("Hotel Montana", text(root, R.id.trip_detail_drop));
        assertEquals("Jean Baptiste (HT-1234)", text(root, R.id.trip_detail_driver));
        assertEquals("$45.05", text(root, R.id.trip_detail_fare));
    }
}

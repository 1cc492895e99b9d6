/*
 * Tests the receipt screen for one trip, reached the way a passenger reaches it: each test signs
 * in, lets the payment success screen run its 4 s delay, opens the activity that screen starts,
 * and waits until the backend reply has filled in the total. Some tests first edit trip 1's row in
 * Store so that the receipt shows other payment, refund and fare rows. TestBase reloads the
 * backend data before each test, so these edits never reach another test. Assertions read the text
 * and visibility of views by id.
 */
package com.jalnelor.Receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalnelor.PaymentSucessActivity;
import com.jalnelor.R;
import com.jalnelor.TestBase;
import com.jalnelor.limoHome.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Store;

/** The receipt of trip 1 of stubs/backend/trips.json, reached from the payment success screen. */
public class ReceiptActivityTest extends TestBase {

    /** The success screen moves on to the receipt of the trip after 4 s. */
    private static ReceiptActivity receipt() throws Exception {
        signIn();
        // The response's trip_id selects trip 1, which is the trip whose figures the assertions
        // below expect.
        Intent success = new Intent(app(), PaymentSucessActivity.class).putExtra("msg", "Paid").putExtra("title", "Payment")
                .putExtra("isFromPayment", false).putExtra("response", "{\"trip_id\":\"1\"}");
        PaymentSucessActivity paid = Robolectric.buildActivity(PaymentSucessActivity.class, success).setup().get();
        // The main looper is paused, so the clock has to be moved past the delay before the
        // success screen starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(paid).getNextStartedActivity();
        // The started intent is taken off Robolectric's queue here, so it is the only place where
        // the receipt intent can be caught.
        assertEquals(ReceiptActivity.class.getName(), next.getComponent().getClassName());
        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class, next).setup().get();
        // The fields are filled from a backend reply that arrives later; asserting before then
        // would read empty text.
        waitFor(() -> text(receipt, R.id.tv_tot_pay).length() > 0);
        return receipt;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The tests edit this object and a later receipt() shows those edits, so it is the live row
     * the backend answers from.
     */
    private static JSONObject trip() {
        return Store.find("trips", "id", 1);
    }

    /**
     * This builds a one-entry payment list; paymentRows chains another put on the result to add a
     * second entry.
     */
    private static JSONArray payment(String type, String amount) throws Exception {
        return new JSONArray().put(new JSONObject().put("payment_type", type).put("amount", amount));
    }

    /**
     * The walk is depth-first and appends each TextView's text followed by '|'. A row holding
     * "Toll" then "3.00" therefore gives "Toll|3.00|".
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void showsTheFareBreakdownOfTheTrip() throws Exception {
        ReceiptActivity receipt = receipt();
        // The total has a space after the sign, unlike the rows. The numbers add up: 37.90 trip
        // fare + 5.00 additional + 2.15 tax = 45.05, which is also 7.28 advance + 37.77 balance.
        assertEquals("$ 45.05", text(receipt, R.id.tv_tot_pay));
        assertEquals("$37.90", text(receipt, R.id.tv_trip_fare));
        assertEquals("$19.20", text(receipt, R.id.tv_distance_fare));
        assertEquals("$7.20", text(receipt, R.id.tv_minutes_fare));
        assertEquals("$1.50", text(receipt, R.id.tv_waiting_fare));
        assertEquals("$5.00", text(receipt, R.id.tv_additional_fare));
        assertEquals("$2.15", text(receipt, R.id.tv_tax));
        // Trip 1's advance was paid by wallet, so only the wallet row of the advance section is
        // visible.
        assertTrue(shown(receipt, R.id.lay_adv_wallet) && !shown(receipt, R.id.lay_adv_card));
        assertEquals("Advance paid via wallet", text(receipt, R.id.tv_adv_pay_wallet_title));
        assertEquals("$7.28", text(receipt, R.id.tv_adv_pay_wallet));
        // The balance was paid by card, so the card/cash row carries it and the wallet row is
        // hidden.
        assertTrue(shown(receipt, R.id.lay_post_cash_card) && !shown(receipt, R.id.lay_post_wallet));
        assertEquals("Balance paid via card", text(receipt, R.id.tv_post_pay_card_cash_title));
        assertEquals("$37.77", text(receipt, R.id.tv_post_pay_card_cash));
        assertEquals("Card", text(receipt, R.id.tv_payment_type));
        // This trip has no hourly cost and no wallet refund, so both of those rows stay hidden.
        assertTrue(!shown(receipt, R.id.lay_hourly_fare) && !shown(receipt, R.id.lay_wallet_refund));
        assertEquals("Sedan", text(receipt, R.id.tv_model));
        assertEquals("Toussaint Louverture International Airport", text(receipt, R.id.tv_pick));
        assertEquals("Hotel Montana", text(receipt, R.id.tv_drop));

        // Tapping the additional fare label opens a dialog that lists the parts of that fare.
        receipt.findViewById(R.id.txt_additional_fare).performClick();
        // One idle round is enough for the dialog to be shown.
        waitFor(() -> true);
        Dialog info = ShadowDialog.getLatestDialog();
        StringBuilder lines = new StringBuilder();
        texts(info.getWindow().getDecorView(), lines);
        // The parts are 3.00 for the toll and 2.00 for something else, which make up the 5.00
        // additional fare. The collected text is the failure message, so a failing run shows what
        // the dialog held.
        assertTrue(lines.toString(), lines.toString().contains("Toll|3.00|") && lines.toString().contains("|2.00|"));
    }

    @Test
    public void sharesRatesAndGoesHome() throws Exception {
        ReceiptActivity receipt = receipt();
        // The share icon starts an ACTION_SEND whose text summarises the trip, one field per line.
        receipt.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(receipt).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String summary = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(summary, summary.contains("Trip ID:# 1\n") && summary.contains("Trip Fare: $ 45.05\n")
                && summary.contains("Pick-up Location: Toussaint Louverture International Airport\n"));

        RatingBar rating = receipt.findViewById(R.id.ratingBar1);
        // A rating of 0 makes Continue refuse: it shows a dialog and starts nothing.
        rating.setRating(0);
        receipt.findViewById(R.id.btn_continue).performClick();
        waitFor(() -> true);
        assertEquals("Please give a rating", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        // This checks that nothing was started after the refused Continue.
        assertNull(shadowOf(receipt).getNextStartedActivity());

        rating.setRating(5);
        ((TextView) receipt.findViewById(R.id.edt_comment)).setText("Smooth ride");
        receipt.findViewById(R.id.btn_continue).performClick();
        // next() waits because the rating is saved through the backend before home opens. The
        // rating is stored as the string "5.0".
        assertEquals(HomeActivity.class.getName(), next(receipt).getComponent().getClassName());
        assertEquals("5.0", trip().getString("rating"));
        assertEquals("Smooth ride", trip().getString("comments"));

        // Back from the receipt also leads home, not to the previous screen.
        receipt.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(receipt).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paymentRows() throws Exception {
        // Advance by card; balance of a corporate passenger; part refunded to the wallet.
        trip().put("advance_payment_details", payment("CC", "7.28")).put("post_trip_payment_details", payment("C", "37.77"))
                .put("corporate_company_id", "1").put("refund_wallet_amt", "4.5");
        // The edits above are made before the receipt is opened, so its reply already carries
        // them.
        ReceiptActivity receipt = receipt();
        assertTrue(shown(receipt, R.id.lay_adv_card) && !shown(receipt, R.id.lay_adv_wallet));
        assertEquals("Advance paid via card", text(receipt, R.id.tv_adv_pay_card_title));
        // The payment type is "C", but a corporate_company_id of "1" makes the balance title read
        // "by corporate".
        assertEquals("Balance paid by corporate", text(receipt, R.id.tv_post_pay_card_cash_title));
        assertTrue(shown(receipt, R.id.lay_wallet_refund) && shown(receipt, R.id.lay_wallet_refund_note));
        // The refund of "4.5" is shown with two decimals, as "$4.50".
        assertEquals("$4.50", text(receipt, R.id.tv_wallet_refund));

        // Balance partly from the wallet, the rest in cash.
        trip().put("post_trip_payment_details", payment("W", "10.00").put(new JSONObject().put("payment_type", "C").put("amount", "27.77")))
                .put("corporate_company_id", "0");
        // This opens a second receipt on the same row. corporate_company_id is now "0", so "C"
        // reads as cash; the split is 10.00 wallet + 27.77 cash, which is the same 37.77 balance.
        receipt = receipt();
        assertEquals("Balance paid via wallet", text(receipt, R.id.tv_post_pay_wallet_title));
        assertEquals("$10.00", text(receipt, R.id.tv_post_pay_wallet));
        assertEquals("Balance paid by cash", text(receipt, R.id.tv_post_pay_card_cash_title));
        assertEquals("$27.77", text(receipt, R.id.tv_post_pay_card_cash));
    }

    @Test
    public void fareRowsByTripType() throws Exception {
        // Hourly trip: the hourly cost, no distance or minutes rows; a tax of "0" hides its row.
        trip().put("trip_type", 2).put("hourly_cost", "80.00").put("subtotal", "80.00").put("tax_fare", "0");
        // This is an hourly trip (trip_type 2), so the hourly row replaces the distance and
        // minutes rows.
        ReceiptActivity receipt = receipt();
        assertTrue(shown(receipt, R.id.lay_hourly_fare) && !shown(receipt, R.id.lay_distance_fare) && !shown(receipt, R.id.lay_minutes_fare));
        assertEquals("$80.00", text(receipt, R.id.tv_hourly_fare));
        assertEquals("$80.00", text(receipt, R.id.tv_trip_fare));
        // A tax_fare of "0" hides the tax row instead of showing $0.00.
        assertTrue(!shown(receipt, R.id.lay_tax));

        // Flat zone fare: the trip fare is the grand total, with no breakdown.
        trip().put("trip_type", 1).put("zone_trip_type", 1);
        // The hourly edits are still on the row, yet a zone trip shows the grand total 45.05 as
        // its trip fare, without the space that tv_tot_pay has.
        receipt = receipt();
        assertEquals("$45.05", text(receipt, R.id.tv_trip_fare));
        assertTrue(!shown(receipt, R.id.lay_distance_fare) && !shown(receipt, R.id.lay_minutes_fare) && !shown(receipt, R.id.lay_hourly_fare));
    }
}

/*
 * Exercises the wallet screens against the test backend. openWallet enters through the wallet row
 * of PaymentSelectionActivity, and the tests read the balance ticker, the preset buttons and the
 * amount field. WalletHistoryActivity is checked for paging, for how each log row is labelled, and
 * for whether a row opens its trip. logRow adds entries to the Store's wallet_log for passenger 1
 * before a screen loads them, and alertText reads whatever alert is showing. The helpers are
 * public and static, so other tests can reuse them.
 */
package com.jalnelor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnelor.PaymentSelectionActivity;
import com.jalnelor.R;
import com.jalnelor.TestBase;
import com.jalnelor.tripHistory.TripDetailActivity;
import com.jalnelor.util.SessionSave;
import com.jalnelor.walletHistory.WalletHistoryActivity;
import com.robinhood.ticker.TickerView;

import org.json.JSONObject;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

public class WalletTest extends TestBase {

    /** The home menu's Payment entry with the wallet enabled: PaymentSelectionActivity's wallet row. */
    public static WalletActivity openWallet() throws Exception {
        PaymentSelectionActivity selection = Robolectric.setupActivity(PaymentSelectionActivity.class);
        ListView list = selection.findViewById(R.id.payment_list);
        // Position 1 of the payment list is the wallet entry.
        shadowOf(list).performItemClick(1);
        return (WalletActivity) openNext(selection);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the alert on screen (Utility's alerts), or null. */
    public static String alertText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as no alert, so waits on this text only end while an alert is
        // actually up.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_message);
        return message == null ? null : message.getText().toString();
    }

    private static void logRow(String tripId, int paymentType, int creditDebit, String amount) throws Exception {
        // current_amount and createdate are fixed, so the newest row supplies the history's Last
        // update line. A credit_debit of 1 shows as a credit (+) and 2 as a debit (-), as the last
        // test checks.
        Store.insert("wallet_log", new JSONObject().put("passenger_id", 1).put("amount", amount)
                .put("credit_debit", creditDebit).put("trip_id", tripId).put("trip_payment_type", paymentType)
                .put("current_amount", "150.00").put("createdate", "2026-12-12 09:00 AM"));
    }

    @Test
    public void walletShowsBalanceAndPresetsAndAddMoneyOpensTopUp() throws Exception {
        signIn();
        WalletActivity wallet = openWallet();
        TickerView total = wallet.findViewById(R.id.wallet_total_amt);
        // The ticker animates up to the balance, hence the wait.
        waitFor(() -> "$150.00".equals(total.getText()));
        assertEquals("Last recharged 2026-12-01 06:30 PM", text(wallet, R.id.last_recharge_date));
        assertEquals("$25", text(wallet, R.id.btn_wallet_1));
        assertEquals("$100", text(wallet, R.id.btn_wallet_3));
        // A preset fills the field with the dollar prefix. Add money then passes that amount as a
        // double, together with screenType 5.
        wallet.findViewById(R.id.btn_wallet_2).performClick();
        assertEquals("$50", text(wallet, R.id.edt_wallet_amt_input));
        wallet.findViewById(R.id.btn_add_money).performClick();
        Intent pay = shadowOf(wallet).getNextStartedActivity();
        assertEquals(5, pay.getIntExtra("screenType", 0));
        assertEquals(50.0, pay.getDoubleExtra("amount", 0), 0);
    }

    @Test
    public void amountFieldKeepsItsPrefixAndRefusesALeadingZero() throws Exception {
        signIn();
        // Typed before the wallet has loaded, the amount takes the prefix too.
        EditText early = Robolectric.buildActivity(WalletActivity.class).create().get().findViewById(R.id.edt_wallet_amt_input);
        early.setText("75");
        assertEquals("$", early.getText().toString());
        WalletActivity wallet = openWallet();
        EditText amount = wallet.findViewById(R.id.edt_wallet_amt_input);
        waitFor(() -> amount.getText().toString().equals("$"));
        // A leading zero after the prefix is refused: a toast shows, the field goes back to just
        // the prefix, and Add money is disabled.
        amount.setText("$05");
        assertEquals("The amount cannot start with 0", ShadowToast.getTextOfLatestToast());
        assertEquals("$", amount.getText().toString());
        assertFalse(wallet.findViewById(R.id.btn_add_money).isEnabled());
        // Replacing the text without the prefix also reverts it to "$". Appending keeps the
        // prefix, giving "$75", which enables Add money.
        amount.setText("75");
        assertEquals("$", amount.getText().toString());
        amount.append("75");
        assertEquals(true, wallet.findViewById(R.id.btn_add_money).isEnabled());
    }

    @Test
    public void unknownPassengerGetsTheServersMessage() throws Exception {
        signIn();
        // Passenger 99 is unknown to the backend, and its error message shows as an alert.
        SessionSave.saveSession("Id", "99", app());
        openWallet();
        waitFor(() -> "Passenger not found".equals(alertText()));
    }

    @Test
    public void historyPagesUntilAShortPageAndOpensAWalletPaidTrip() throws Exception {
        signIn();
        // Twelve new rows make sure the history needs more than one page.
        for (int i = 0; i < 11; i++)
            logRow("0", 0, 1, "10.00");
        logRow("1", 1, 2, "37.77");
        WalletActivity wallet = openWallet();
        waitFor(() -> ((TextView) wallet.findViewById(R.id.txt_wallet_history)).isShown());
        wallet.findViewById(R.id.txt_wallet_history).performClick();
        WalletHistoryActivity history = (WalletHistoryActivity) openNext(wallet);
        RecyclerView rows = history.findViewById(R.id.rv_wallet_history);
        // The first page holds 10 rows.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);
        assertEquals("$150.00", ((TickerView) history.findViewById(R.id.txt_wallet_amount)).getText());
        assertEquals("Last update 2026-12-12 09:00 AM", text(history, R.id.txt_last_update));

        // Scrolling to the end asks for the next page. A count of 15 means that page brought 5
        // rows, fewer than a full 10.
        rows.scrollBy(0, 100000);
        waitFor(() -> rows.getAdapter().getItemCount() == 15);
        // The second page came back short: more rows on the server are not asked for.
        for (int i = 0; i < 10; i++)
            logRow("0", 0, 1, "10.00");
        // Scrolling away and back again triggers the end-of-list check a second time.
        rows.scrollBy(0, -100);
        rows.scrollBy(0, 100000);
        // The sleep gives any request time to run before the count is checked.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(15, rows.getAdapter().getItemCount());

        rows.scrollToPosition(0);
        // Idling lets the scroll lay out row 0 so it has a holder.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Row 0 is the newest row shown, the trip fare for trip 1, so clicking it opens
        // TripDetailActivity.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        TripDetailActivity detail = (TripDetailActivity) openNext(history);
        waitFor(() -> text(detail, R.id.trip_detail_pickup).equals("Toussaint Louverture International Airport"));
    }

    @Test
    public void tripRowsShowTheirKindAndOnlyTripFareRowsOpen() throws Exception {
        signIn();
        logRow("1", 1, 2, "37.77");
        logRow("1", 1, 1, "5.00");
        WalletHistoryActivity history = Robolectric.setupActivity(WalletHistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.rv_wallet_history);
        waitFor(() -> rows.getAdapter() != null);
        // Rows run newest first: the two rows just logged, then two already in the Store. Only the
        // first two carry a trip id that opens.
        String[][] expected = {{"+$5.00", "Reverted amount", "Trip ID 1"}, {"-$37.77", "Trip fare", "Trip ID 1"},
                {"-$7.28", "Advance", "Trip ID 1"}, {"+$57.28", "", "Wallet recharge"}};
        RecyclerView.Adapter adapter = rows.getAdapter();
        for (int i = 0; i < expected.length; i++) {
            // A fresh holder for each position binds every row without needing a layout pass.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, 0);
            adapter.bindViewHolder(holder, i);
            android.view.View row = holder.itemView;
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.txt_wallet_amount)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.txt_wallet_status)).getText().toString());
            TextView title = row.findViewById(R.id.txt_recharge);
            assertEquals(expected[i][2], title.getText().toString());
            // The title is underlined exactly on the rows that open a trip.
            assertEquals(i < 2, (title.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
            row.performClick();
            Intent opened = shadowOf(history).getNextStartedActivity();
            if (i < 2)
                assertEquals("1", opened.getStringExtra("trip_id"));
            else
                assertNull(opened);
        }
    }
}

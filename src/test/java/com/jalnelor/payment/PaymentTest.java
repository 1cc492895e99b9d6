/*
 * Drives PaymentActivity from every path that opens it: a direct start, the payment selection
 * list, the car models confirm button, the end of a trip in progress and a wallet top-up. It then
 * checks the stub backend's Store rows for the recorded payments and balances, or checks the alert
 * text. Each test signs in as passenger 1 with the wallet setting on; open and cardsShown wait
 * until the card list or the empty state is drawn before tapping. Wallet, card and cash splits are
 * read back through payments as compact "type amount;" strings. Trip-end tests rely on the
 * trip.step.ms property and on moving trip_clock back by the same STEP.
 */
package com.jalnelor.payment;

import static android.os.Looper.getMainLooper;
import static com.jalnelor.wallet.WalletTest.alertText;
import static com.jalnelor.wallet.WalletTest.openWallet;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnelor.PaymentSelectionActivity;
import com.jalnelor.PaymentSucessActivity;
import com.jalnelor.R;
import com.jalnelor.Receipt.ReceiptActivity;
import com.jalnelor.TestBase;
import com.jalnelor.limoCarmodels.CarModelsActivity;
import com.jalnelor.limoHome.HomeActivity;
import com.jalnelor.limoHome.data.BookInfo;
import com.jalnelor.tripHistory.TripHistory;
import com.jalnelor.tripInProgress.InProgressActivity;
import com.jalnelor.util.SessionSave;
import com.jalnelor.util.TaxiUtil;
import com.jalnelor.wallet.WalletActivity;
import com.robinhood.ticker.TickerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

import backend.Store;

public class PaymentTest extends TestBase {
    /**
     * One hour in milliseconds. It is given to the app as trip.step.ms, and paymentAtTheEnd moves
     * trip_clock back by the same amount.
     */
    private static final long STEP = 3600000;

    @Before
    public void session() {
        signIn();
        // With this set to 1, the wallet row is offered on the payment screen.
        SessionSave.saveSession("wallet_setting", "1", app());
        System.setProperty("trip.step.ms", String.valueOf(STEP));
    }

    private static PaymentActivity open(int type, BookInfo info, double amount) throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The tests pass 3 with a booking for an advance, 4 with tripDue for a trip's fare, 5 with
        // an amount of 50, and 1 with nothing.
        PaymentActivity.start(host, type, info, amount, null, "", false);
        return cardsShown((PaymentActivity) openNext(host));
    }

    private static PaymentActivity cardsShown(PaymentActivity screen) throws Exception {
        // Either the card list got its adapter or the no-card layout is showing. The extra second
        // lets row views bind before tests read them.
        waitFor(() -> cards(screen).getAdapter() != null
                || screen.findViewById(R.id.lay_fr_no_card).getVisibility() == android.view.View.VISIBLE);
        settle();
        return screen;
    }

    private static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static RecyclerView cards(Activity screen) {
        return screen.findViewById(R.id.rv_cards);
    }

    private static void cvv(Activity screen, String cvv) {
        ((EditText) cards(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edt_cvv)).setText(cvv);
    }

    private static void pay(Activity screen) {
        screen.findViewById(R.id.continue_phone).performClick();
    }

    private static double wallet() throws Exception {
        // Passenger 1's balance. The card-only checks show that it starts at 150 in these tests.
        return Store.find("passengers", "id", 1).getDouble("wallet_amount");
    }

    private static JSONObject trip(int id) {
        return Store.find("trips", "id", id);
    }

    /** Trip 2 ended with 60.00 to pay, as InProgressView hands it to the payment screen. */
    private static BookInfo tripDue() throws Exception {
        // Status 5 and a total of 60.00 make trip 2 a finished trip that is still due. The trip_id
        // inside responseIfAny is how the screen finds that trip.
        trip(2).put("travel_status", 5).put("grand_total_fare", "60.00");
        BookInfo info = new BookInfo();
        info.setBalanceAmt(60);
        info.setResponseIfAny(new JSONObject().put("trip_id", "2").toString());
        return info;
    }

    private static String payments(JSONObject trip, String field) throws Exception {
        JSONArray list = trip.getJSONArray(field);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.length(); i++)
            text.append(list.getJSONObject(i).getString("payment_type")).append(' ')
                    .append(list.getJSONObject(i).getString("amount")).append(';');
        return text.toString();
    }

    /** Fills the add-card dialog (the expiry from the month picker) and adds the card. */
    private static Dialog addCard(PaymentActivity screen, String number) throws Exception {
        screen.findViewById(R.id.btn_add_Card).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_name)).setText("Ana Pierre");
        EditText card = dialog.findViewById(R.id.edt_card);
        for (char digit : number.toCharArray())
            card.append(String.valueOf(digit));
        dialog.findViewById(R.id.lay_ln_exipry).performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("MonthYearPickerDialog") != null);
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("MonthYearPickerDialog");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) dialog.findViewById(R.id.edt_cvv)).setText("123");
        waitFor(() -> ((TextView) dialog.findViewById(R.id.edt_expiry)).getText().toString().matches("\\d+/\\d{4}"));
        // The row count taken before the tap lets the wait detect that the backend has stored the
        // new card.
        int before = Store.rows("cards").size();
        dialog.findViewById(R.id.btn_continue).performClick();
        waitFor(() -> Store.rows("cards").size() > before);
        return dialog;
    }

    private static JSONObject lastCard() {
        List<JSONObject> rows = Store.rows("cards");
        // The most recently added card; this throws if the table is empty.
        return rows.get(rows.size() - 1);
    }

    @Test
    public void savedCardsAreListedAddedAndDeletedBySwiping() throws Exception {
        PaymentSelectionActivity selection = Robolectric.setupActivity(PaymentSelectionActivity.class);
        shadowOf((ListView) selection.findViewById(R.id.payment_list)).performItemClick(0);
        PaymentActivity screen = (PaymentActivity) openNext(selection);
        waitFor(() -> cards(screen).getAdapter() != null);
        settle();
        // Saved cards are listed masked, with only the last four digits shown.
        assertEquals("XXXX XXXX XXXX 1111", ((TextView) cards(screen).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.tv_number)).getText().toString());

        screen.findViewById(R.id.btn_add_Card).performClick();
        // Continue on the empty dialog is refused before any backend call.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        assertEquals("Please fill in all the card details", alertText());

        Dialog dialog = addCard(screen, "5555555555554444");
        assertEquals("5555 5555 5555 4444", ((EditText) dialog.findViewById(R.id.edt_card)).getText().toString());
        assertEquals("XXXX XXXX XXXX 4444", lastCard().getString("card"));
        assertEquals(2, lastCard().getInt("type"));
        waitFor(() -> !dialog.isShowing() && cards(screen).getAdapter().getItemCount() == 2);

        // The swipe callback is private inside ItemTouchHelper. Reflection calls onSwiped
        // directly, because Robolectric does not simulate the gesture.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper helper = (ItemTouchHelper) cards(screen).getItemDecorationAt(0);
        settle();
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(cards(screen).findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals("Delete this card?", alertText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        waitFor(() -> Store.rows("cards").size() == 1 && cards(screen).getAdapter().getItemCount() == 1);
        // Swiping position 0 removed the first card, so the one added above is left.
        assertEquals("XXXX XXXX XXXX 4444", Store.rows("cards").get(0).getString("card"));
    }

    @Test
    public void cardTypeComesFromTheNumberWhichIsSpacedInFours() throws Exception {
        PaymentActivity screen = open(1, null, 0);
        // Each case holds the raw number, how the field shows it and the type stored. The 15-digit
        // number ends in a group of three.
        String[][] cases = {{"4111111111111111", "4111 1111 1111 1111", "1"}, {"378282246310005", "3782 8224 6310 005", "3"},
                {"6011111111111117", "6011 1111 1111 1117", "5"}};
        for (String[] c : cases) {
            Dialog dialog = addCard(screen, c[0]);
            assertEquals(c[1], ((EditText) dialog.findViewById(R.id.edt_card)).getText().toString());
            assertEquals(c[2], lastCard().getString("type"));
            waitFor(() -> !dialog.isShowing());
        }
    }

    /** The home screen's fare estimate of the car models, airport to Hotel Montana. */
    private static String estimate() throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(TaxiUtil.API_BASE_URL + "/?type=trip_fare_estimation").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(new JSONObject().put("passenger_id", 1).put("pickup_latitude", 18.58)
                .put("pickup_longitude", -72.2925).put("drop_latitude", 18.5255).put("drop_longitude", -72.3005)
                .put("trip_type", 1).put("total_distance_in_km", 9.6).put("total_min", 24).toString().getBytes("UTF-8"));
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // reply body.
        return new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void advancePaymentSavesTheBookingAndLeadsToTripHistory() throws Exception {
        BookInfo booking = new BookInfo();
        booking.setPickupPlace("Toussaint Louverture International Airport");
        booking.setPickupLatitude(18.58);
        booking.setPickupLongitude(-72.2925);
        booking.setDropupPlace("Hotel Montana");
        booking.setAdvancePaymentSetting(1);
        Activity host = Robolectric.setupActivity(Activity.class);
        // The estimate reply is handed over as the car models list. With advance payment set to 1,
        // confirming leads to the payment screen instead of booking straight away.
        CarModelsActivity.start(host, estimate(), booking, host.findViewById(android.R.id.content), true);
        CarModelsActivity models = (CarModelsActivity) openNext(host);
        // The confirm button ignores taps in the first second of the clock.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        models.findViewById(R.id.confirm_booking).performClick();
        PaymentActivity screen = cardsShown((PaymentActivity) nextWhenStarted(models));
        assertEquals("$7.28", ((TickerView) screen.findViewById(R.id.tv_adv)).getText());
        screen.findViewById(R.id.wallet_lay).performClick();
        // The wallet covers the whole advance, so nothing is left to pay by other means.
        assertEquals("$0.00", ((TickerView) screen.findViewById(R.id.tv_adv)).getText());
        int before = Store.rows("trips").size();
        pay(screen);
        PaymentSucessActivity success = (PaymentSucessActivity) nextWhenStarted(screen);
        JSONObject trip = Store.rows("trips").get(before);
        assertEquals("W 7.28;", payments(trip, "advance_payment_details"));
        assertEquals("Hotel Montana", trip.getString("drop_location"));
        assertEquals(1, trip.getInt("model_id"));
        // 150 minus the 7.28 advance taken from the wallet.
        assertEquals(142.72, wallet(), 0.001);
        // The success screen moves on to trip history after a delay on the looper clock.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(TripHistory.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void advancePaymentFlags() throws Exception {
        BookInfo booking = new BookInfo();
        booking.setPickupPlace("Champ de Mars");
        booking.setPickupLatitude(18.5435);
        booking.setPickupLongitude(-72.3388);
        booking.setDropupPlace("Hotel Montana");
        booking.setDropupLatitude(18.5255);
        booking.setDropupLongitude(-72.3005);
        booking.setMotorModel(2);
        booking.setAdvancePaymentAmt(20);
        // Card alone: the CVV is asked for first.
        PaymentActivity screen = open(3, booking, 0);
        pay(screen);
        // No CVV entered: refused before any charge, so no trip row is added yet.
        assertEquals("Please enter the CVV", alertText());
        cvv(screen, "321");
        pay(screen);
        nextWhenStarted(screen);
        assertEquals("CC 20.00;", payments(lastTrip(), "advance_payment_details"));
        assertEquals(-72.3005, lastTrip().getDouble("drop_longitude"), 0);
        // The card took the whole advance, so the wallet still holds 150.
        assertEquals(150, wallet(), 0.001);
        // The wallet's 5.00, the rest by card.
        Store.find("passengers", "id", 1).put("wallet_amount", 5.0);
        screen = open(3, booking, 0);
        screen.findViewById(R.id.wallet_lay).performClick();
        cvv(screen, "321");
        pay(screen);
        nextWhenStarted(screen);
        // The wallet's 5.00 goes first and the card is charged the remaining 15.00 of the 20.00
        // advance.
        assertEquals("W 5.00;CC 15.00;", payments(lastTrip(), "advance_payment_details"));
        assertEquals(0, wallet(), 0.001);
    }

    private static JSONObject lastTrip() {
        List<JSONObject> rows = Store.rows("trips");
        return rows.get(rows.size() - 1);
    }

    private static Activity nextWhenStarted(Activity from) throws Exception {
        // The next screen is started only after a backend reply, so it is waited for instead of
        // expected right away.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return openNext(from);
    }

    /** Follows the started trip from the trip in progress screen to its end, and the payment screen. */
    private static PaymentActivity paymentAtTheEnd(int tripId) throws Exception {
        // Puts the trip in progress with its clock at now, before the screen loads it.
        trip(tripId).put("travel_status", 2).put("trip_enroute", 0).put("trip_clock", System.currentTimeMillis());
        Activity host = Robolectric.setupActivity(Activity.class);
        InProgressActivity.start(host, tripId);
        InProgressActivity progress = (InProgressActivity) openNext(host);
        waitFor(() -> !((TextView) progress.findViewById(R.id.tv_pick)).getText().toString().isEmpty());
        // Moving the clock back one STEP makes the trip appear to have run that long.
        trip(tripId).put("trip_clock", trip(tripId).getLong("trip_clock") - STEP);
        // At most 30 looper seconds. The real 100 ms sleeps let background replies arrive between
        // steps, and the loop stops once the screen finishes.
        for (int i = 0; i < 30 && !progress.isFinishing(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        return (PaymentActivity) openNext(progress);
    }

    @Test
    public void tripPaymentFromTheTripInProgressGoesToTheReceipt() throws Exception {
        PaymentActivity screen = cardsShown(paymentAtTheEnd(2));
        // The fare comes from the trip row that the end of trip wrote.
        String due = trip(2).getString("grand_total_fare");
        assertEquals("$" + due, ((TickerView) screen.findViewById(R.id.tv_adv)).getText());
        screen.findViewById(R.id.wallet_lay).performClick();
        pay(screen);
        ReceiptActivity receipt = (ReceiptActivity) nextWhenStarted(screen);
        assertEquals("2", new JSONObject(receipt.getIntent().getStringExtra("response")).getString("trip_id"));
        assertEquals("W " + due + ";", payments(trip(2), "post_trip_payment_details"));
        // After the wallet pays in full, the trip's status becomes 1 and the receipt opens.
        assertEquals(1, trip(2).getInt("travel_status"));
        assertEquals(150 - Double.parseDouble(due), wallet(), 0.001);
    }

    /** Trip 5 ends with the driver asking for cash; passenger 3's wallet pays a part. */
    @Test
    public void theDriversCashRequestShowsTheWalletsShareAndTheRestIsPaidInCash() throws Exception {
        SessionSave.saveSession("Id", "3", app());
        PaymentActivity screen = paymentAtTheEnd(5);
        TextView message = screen.findViewById(R.id.tv_desc);
        waitFor(() -> message.getText().toString().equals("Your driver asks you to pay the fare in cash"));
        settle();
        // Sedan: 10 + 8.4 km * 2 + 22 min * 0.3 = 33.40, 5% tax 1.67; no advance.
        assertEquals("$35.07", ((TickerView) screen.findViewById(R.id.tv_adv)).getText());
        assertEquals("$20.00", ((TickerView) screen.findViewById(R.id.wallet_amt)).getText());
        screen.findViewById(R.id.wallet_lay).performClick();
        // 35.07 due minus the wallet's 20.00 leaves 15.07 in cash.
        assertEquals("Pay $15.07 in cash to the driver", ((TextView) screen.findViewById(R.id.cash_desc)).getText().toString());
        screen.findViewById(R.id.cash_lay).performClick();
        pay(screen);
        assertEquals(ReceiptActivity.class.getName(), next(screen).getComponent().getClassName());
        assertEquals("W 20.00;C 15.07;", payments(trip(5), "post_trip_payment_details"));
        assertEquals(0, Store.find("passengers", "id", 3).getDouble("wallet_amount"), 0.001);
    }

    @Test
    public void tripPaymentFlags() throws Exception {
        // Wallet short of the fare: the rest in cash.
        Store.find("passengers", "id", 1).put("wallet_amount", 20.0);
        PaymentActivity screen = open(4, tripDue(), 0);
        screen.findViewById(R.id.wallet_lay).performClick();
        // A fare of 60.00 minus the wallet's 20.00 leaves 40.00 in cash.
        assertEquals("Pay $40.00 in cash to the driver", ((TextView) screen.findViewById(R.id.cash_desc)).getText().toString());
        screen.findViewById(R.id.cash_lay).performClick();
        pay(screen);
        nextWhenStarted(screen);
        assertEquals("W 20.00;C 40.00;", payments(trip(2), "post_trip_payment_details"));
        assertEquals("Wallet + Cash", trip(2).getString("payment_type_label"));
        // By card alone, with its CVV.
        screen = open(4, tripDue(), 0);
        cvv(screen, "123");
        pay(screen);
        nextWhenStarted(screen);
        assertEquals("CC 60.00;", payments(trip(2), "post_trip_payment_details"));
        // The first payment used up the wallet's 20.00, so it reads 0 after the card payment.
        assertEquals(0, wallet(), 0.001);
    }

    /** The wallet row tapped early, and cash chosen and dropped, leave the card asking for its CVV. */
    @Test
    public void theWalletRowBeforeItsDetailsAndCashDroppedLeaveTheCardWithItsCvv() throws Exception {
        Store.find("passengers", "id", 1).put("wallet_amount", 20.0);
        Activity host = Robolectric.setupActivity(Activity.class);
        PaymentActivity.start(host, 4, tripDue(), 0, null, "", false);
        // Created but not started, so the wallet tap below lands before the wallet details have
        // loaded.
        ActivityController<PaymentActivity> created = Robolectric.buildActivity(PaymentActivity.class, next(host)).create();
        created.get().findViewById(R.id.wallet_lay).performClick();
        // Then the rest of the lifecycle, and the same waits as for any opened screen.
        PaymentActivity screen = cardsShown(created.start().resume().visible().get());
        screen.findViewById(R.id.wallet_lay).performClick();
        screen.findViewById(R.id.cash_lay).performClick();
        settle();
        screen.findViewById(R.id.wallet_lay).performClick();
        settle();
        assertEquals("Next", ((TextView) screen.findViewById(R.id.continue_phone)).getText().toString());
        assertEquals(View.VISIBLE, cards(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lay_ln_cvv).getVisibility());
        screen.findViewById(R.id.wallet_lay).performClick();
        pay(screen);
        assertEquals("Please enter the CVV", alertText());
        // Status 5 unchanged shows that nothing was recorded for the trip.
        assertEquals(5, trip(2).getInt("travel_status"));
    }

    @Test
    public void aTripEndedOrCancelledMeanwhileLeavesThePaymentScreen() throws Exception {
        PaymentActivity screen = open(4, tripDue(), 0);
        trip(2).put("travel_status", 1);
        // Waiting one poll interval lets the screen see the new status. Status 1 leads to the
        // receipt.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(PaymentPresenter.STATUS_POLL_MS));
        assertEquals(ReceiptActivity.class.getName(), nextWhenStarted(screen).getClass().getName());

        PaymentActivity second = open(4, tripDue(), 0);
        trip(2).put("travel_status", 4);
        // Status 4 leads back to the home screen instead.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(PaymentPresenter.STATUS_POLL_MS));
        waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void walletTopUpAddsTheAmountAndReturnsToTheWallet() throws Exception {
        WalletActivity wallet = openWallet();
        // The amount buttons fill once the wallet details arrive, so the tap waits for a label
        // longer than one character.
        waitFor(() -> ((TextView) wallet.findViewById(R.id.btn_wallet_2)).getText().length() > 1);
        wallet.findViewById(R.id.btn_wallet_2).performClick();
        wallet.findViewById(R.id.btn_add_money).performClick();
        PaymentActivity screen = cardsShown((PaymentActivity) openNext(wallet));
        assertEquals("$50.00", ((TickerView) screen.findViewById(R.id.tv_adv)).getText());
        cvv(screen, "123");
        pay(screen);
        waitFor(screen::isFinishing);
        // 150 plus the 50.00 top-up. The log row keeps both the amount added and the new balance.
        assertEquals(200, wallet(), 0.001);
        List<JSONObject> log = Store.rows("wallet_log");
        assertEquals("50.00", log.get(log.size() - 1).getString("amount"));
        assertEquals("200.00", log.get(log.size() - 1).getString("current_amount"));
    }

    @Test
    public void missingCvvNoCardRefusalsAndFailedCallsShowMessages() throws Exception {
        PaymentActivity screen = open(5, null, 50);
        pay(screen);
        assertEquals("Please enter the CVV", alertText());
        // A past expiry year makes the backend refuse the card once a CVV is given.
        Store.find("cards", "id", 1).put("expyear", 2020);
        cvv(screen, "123");
        pay(screen);
        waitFor(() -> "This card has expired".equals(alertText()));
        String api = TaxiUtil.API_BASE_URL;
        try {
            // A base URL that the connection cannot reach, to get the connection-failure alert.
            // The finally restores the static field so later calls reach the stub again.
            TaxiUtil.API_BASE_URL = "http://127.0.0.1:9/mobileapi117/index";
            pay(screen);
            waitFor(() -> "Could not connect to the server".equals(alertText()));
        } finally {
            TaxiUtil.API_BASE_URL = api;
        }
        // None of the refused or failed payments touched the wallet.
        assertEquals(150, wallet(), 0.001);
        // With no saved card and no method chosen, the screen asks for a payment method.
        Store.rows("cards").clear();
        screen = open(5, null, 50);
        pay(screen);
        assertEquals("Please choose a payment method", alertText());
    }
}

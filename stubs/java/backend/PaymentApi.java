package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * The backend replacement's part for payments: each passenger's saved cards (cards.json, numbers
 * kept masked), wallet top-ups, trip payments and bookings with their advance paid. It stands in
 * for a card gateway too: a charge goes through when the card is the passenger's, has not expired
 * and the CVV given has 3 or 4 digits. Wallet money moves through WalletApi.move.
 */
class PaymentApi {
    static void register(Backend backend) {
        backend.type("passenger_card_list", r -> {
            JSONObject passenger = passenger(r);
            if (passenger == null) return Backend.reply(0, "Passenger not found");
            JSONArray cards = new JSONArray();
            for (JSONObject card : Store.all("cards", "passenger_id", passenger.get("id"))) cards.put(card);
            return Backend.reply(1, "").put("detail", cards).put("wallet_amount", passenger.getDouble("wallet_amount"));
        });
        backend.type("passenger_add_card", r -> {
            JSONObject passenger = passenger(r);
            if (passenger == null) return Backend.reply(0, "Passenger not found");
            String number = r.param("creditcard_no").replace(" ", "");
            if (r.param("card_holder_name").trim().isEmpty() || !number.matches("\\d{12,19}"))
                return Backend.reply(0, "Please enter a valid card number");
            if (!r.param("creditcard_cvv").matches("\\d{3,4}")) return Backend.reply(0, "Please enter a valid CVV");
            if (!r.param("expmonth").matches("\\d{1,2}") || !r.param("expyear").matches("\\d{4}")
                    || expired(Integer.parseInt(r.param("expmonth")), Integer.parseInt(r.param("expyear"))))
                return Backend.reply(0, "This card has expired");
            Store.insert("cards", new JSONObject().put("passenger_id", passenger.getInt("id"))
                    .put("name", r.param("card_holder_name").trim())
                    .put("card", "XXXX XXXX XXXX " + number.substring(number.length() - 4))
                    .put("type", r.param("card_type").isEmpty() ? 0 : Integer.parseInt(r.param("card_type")))
                    .put("expmonth", Integer.parseInt(r.param("expmonth")))
                    .put("expyear", Integer.parseInt(r.param("expyear"))));
            return Backend.reply(1, "Card added");
        });
        backend.type("passenger_delete_card", r -> {
            JSONObject passenger = passenger(r);
            JSONObject card = Store.find("cards", "id", r.param("passenger_card_id"));
            if (passenger == null || card == null || card.getInt("passenger_id") != passenger.getInt("id"))
                return Backend.reply(0, "Card not found");
            Store.rows("cards").remove(card);
            return Backend.reply(1, "Card deleted");
        });
        backend.type("passenger_add_wallet_amount", r -> {
            JSONObject passenger = passenger(r);
            if (passenger == null) return Backend.reply(0, "Passenger not found");
            double amount = r.param("amount").isEmpty() ? 0 : WalletApi.round(Double.parseDouble(r.param("amount")));
            if (amount <= 0) return Backend.reply(0, "Please enter an amount");
            String refused = refusal(passenger, r);
            if (refused != null) return Backend.reply(0, refused);
            WalletApi.move(passenger, amount, true, "0", 0);
            return Backend.reply(1, "Money added to your wallet");
        });
        // The due amount (total less advance; a trip left to pay has no payment yet) from the
        // wallet, then the rest in cash or by card; the trip is then completed (travel_status 1).
        backend.type("passenger_trip_payment", r -> {
            JSONObject passenger = passenger(r);
            JSONObject trip = Store.find("trips", "id", r.param("trip_id"));
            if (passenger == null || trip == null || trip.getInt("passenger_id") != passenger.getInt("id"))
                return Backend.reply(0, "Trip not found");
            TripApi.advance(trip);
            if (trip.getInt("travel_status") != 5) return Backend.reply(0, "This trip has nothing left to pay");
            double due = WalletApi.round(trip.optDouble("grand_total_fare", 0) - trip.optDouble("advance_paid_amount", 0));
            double fromWallet = r.param("wallet_payment").equals("1")
                    ? Math.min(passenger.getDouble("wallet_amount"), due) : 0;
            double rest = WalletApi.round(due - fromWallet);
            String restType = null;
            if (rest > 0) {
                if (r.param("cash_payment").equals("1")) {
                    restType = "C";
                } else if (r.param("saved_card_payment").equals("1")) {
                    String refused = refusal(passenger, r);
                    if (refused != null) return Backend.reply(0, refused);
                    restType = "CC";
                } else {
                    return Backend.reply(0, "Your wallet does not cover the fare: please choose a card or cash");
                }
            }
            JSONArray payments = new JSONArray();
            String label = "";
            if (fromWallet > 0) {
                WalletApi.move(passenger, fromWallet, false, String.valueOf(trip.getInt("id")), 1);
                payments.put(new JSONObject().put("payment_type", "W").put("amount", WalletApi.money(fromWallet)));
                label = "Wallet";
            }
            if (restType != null) {
                payments.put(new JSONObject().put("payment_type", restType).put("amount", WalletApi.money(rest)));
                label += (label.isEmpty() ? "" : " + ") + (restType.equals("C") ? "Cash" : "Card");
            }
            trip.put("post_trip_payment_details", payments).put("payment_type_label", label).put("travel_status", 1);
            return Backend.reply(1, "Payment successful");
        });
        // A booking (the row savebooking writes) with its advance paid: the wallet's share first,
        // the rest by card.
        backend.type("savebooking_payment", r -> {
            JSONObject passenger = passenger(r);
            if (passenger == null) return Backend.reply(0, "Passenger not found");
            String refused = BookingApi.refusal(r);
            if (refused != null) return Backend.reply(0, refused);
            double advance = r.param("advance_payment_amt").isEmpty() ? 0 : WalletApi.round(Double.parseDouble(r.param("advance_payment_amt")));
            double fromWallet = r.param("wallet_payment").equals("1")
                    ? Math.min(passenger.getDouble("wallet_amount"), advance) : 0;
            double rest = WalletApi.round(advance - fromWallet);
            if (rest > 0) {
                if (!r.param("saved_card_payment").equals("1"))
                    return Backend.reply(0, "Your wallet does not cover the advance: please choose a card");
                refused = refusal(passenger, r);
                if (refused != null) return Backend.reply(0, refused);
            }
            JSONObject trip = BookingApi.tripRow(r);
            JSONArray payments = new JSONArray();
            if (fromWallet > 0)
                payments.put(new JSONObject().put("payment_type", "W").put("amount", WalletApi.money(fromWallet)));
            if (rest > 0)
                payments.put(new JSONObject().put("payment_type", "CC").put("amount", WalletApi.money(rest)));
            int id = Store.insert("trips", trip.put("advance_payment_details", payments));
            if (fromWallet > 0) WalletApi.move(passenger, fromWallet, false, String.valueOf(id), 2);
            return Backend.reply(1, "Your booking is saved and the advance is paid");
        });
    }

    private static JSONObject passenger(Backend.Request r) {
        return Store.find("passengers", "id", r.param("passenger_id"));
    }

    private static boolean expired(int month, int year) {
        Calendar now = Calendar.getInstance();
        return month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
    }

    /** Why the request's card (passenger_card_id, creditcard_cvv) can't be charged, or null. */
    private static String refusal(JSONObject passenger, Backend.Request r) throws Exception {
        JSONObject card = Store.find("cards", "id", r.param("passenger_card_id"));
        if (card == null || card.getInt("passenger_id") != passenger.getInt("id")) return "Please choose a card";
        if (!r.param("creditcard_cvv").matches("\\d{3,4}")) return "Please enter a valid CVV";
        if (expired(card.getInt("expmonth"), card.getInt("expyear"))) return "This card has expired";
        return null;
    }
}

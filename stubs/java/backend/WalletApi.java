package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The backend replacement's part for the wallet: each passenger's balance (passengers.json
 * wallet_amount), the preset top-up amounts (wallet_presets.json) and the wallet log
 * (wallet_log.json, oldest row first). Payments move a balance through {@link #move}.
 */
class WalletApi {
    static void register(Backend backend) {
        backend.type("passenger_wallet_details", r -> {
            JSONObject passenger = Store.find("passengers", "id", r.param("passenger_id"));
            if (passenger == null) return Backend.reply(0, "Passenger not found");
            JSONObject detail = balance(passenger, new JSONObject());
            List<JSONObject> presets = Store.rows("wallet_presets");
            for (int i = 0; i < presets.size(); i++)
                detail.put("wallet_amount" + (i + 1), presets.get(i).getString("amount"));
            return Backend.reply(1, "").put("detail", detail);
        });
        // A page of `limit` rows, newest first; `start` is the page index.
        backend.type("passenger_wallet_log_details", r -> {
            JSONObject passenger = Store.find("passengers", "id", r.param("passenger_id"));
            if (passenger == null) return Backend.reply(0, "Passenger not found");
            List<JSONObject> log = Store.all("wallet_log", "passenger_id", passenger.get("id"));
            Collections.reverse(log);
            int limit = r.param("limit").isEmpty() ? 10 : Integer.parseInt(r.param("limit"));
            int from = (r.param("start").isEmpty() ? 0 : Integer.parseInt(r.param("start"))) * limit;
            JSONArray page = new JSONArray();
            for (int i = from; i < Math.min(from + limit, log.size()); i++) page.put(log.get(i));
            return balance(passenger, Backend.reply(1, "")).put("detail", page);
        });
    }

    private static JSONObject balance(JSONObject passenger, JSONObject reply) throws Exception {
        String lastRecharge = "";
        for (JSONObject row : Store.all("wallet_log", "passenger_id", passenger.get("id")))
            if (row.getInt("credit_debit") == 1 && row.getString("trip_id").equals("0"))
                lastRecharge = row.getString("createdate");
        return reply.put("passenger_wallet_amt", money(passenger.getDouble("wallet_amount")))
                .put("last_wallet_recharge_date", lastRecharge);
    }

    /**
     * Credits or debits a passenger's wallet and logs it. tripId "0" with a credit is a recharge;
     * tripPaymentType is 1 for a trip's fare (a credit of it: a refund) and 2 for an advance.
     */
    static synchronized void move(JSONObject passenger, double amount, boolean credit, String tripId,
                                  int tripPaymentType) throws Exception {
        double balance = round(passenger.getDouble("wallet_amount") + (credit ? amount : -amount));
        passenger.put("wallet_amount", balance);
        Store.insert("wallet_log", new JSONObject().put("passenger_id", passenger.getInt("id"))
                .put("amount", money(amount)).put("credit_debit", credit ? 1 : 2)
                .put("trip_id", tripId)
                .put("trip_payment_type", tripPaymentType).put("current_amount", money(balance))
                .put("createdate", new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).format(new Date())));
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}

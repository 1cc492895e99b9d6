/*
 * Mirrors the JSON returned for the wallet log request. The top-level fields carry the balance,
 * the last recharge date and the status. Detail holds one history entry.
 */
package com.jalnelor.walletHistory;

import java.util.List;

public class WalletHistoryResponse {

    public String passenger_wallet_amt;
    public String last_wallet_recharge_date;
    public Integer status;
    public String message;
    public int has_more;

    /**
     * Its id drives DiffUtil identity. trip_id is a string that the adapter parses as an int, and
     * trip_payment_type and credit_debit choose how the row is shown.
     */
    class Detail{
        public String amount;
        public String createdate;
        public int credit_debit;
        public String trip_id;
        public int trip_payment_type;
        public String credit_debit_lbl;
        public String current_amount;
        public int id;
    }

    public List<Detail> detail;
}

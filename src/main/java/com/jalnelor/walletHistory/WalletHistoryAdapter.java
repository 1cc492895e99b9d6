/*
 * Binds wallet history entries to RecyclerView rows. The list passed to the constructor stays the
 * backing store, and the view appends later pages to it through getWalletHistoryList. Each bind
 * decides from trip_id, trip_payment_type and credit_debit whether a row is a trip charge, an
 * advance, a reverted amount or a wallet recharge. It then sets text, sign, colour, icon and the
 * click behaviour to match. Every branch resets the underline and click listener, because recycled
 * holders keep what an earlier row set.
 */
package com.jalnelor.walletHistory;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnelor.R;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.tripHistory.TripDetailActivity;
import com.jalnelor.util.CL;
import com.jalnelor.util.NC;
import com.jalnelor.util.SessionSave;

import java.util.List;

public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.MyViewHolder> {

    /**
     * This is the same list object the view received for the first page; later pages are appended
     * to it in place.
     */
    private List<WalletHistoryResponse.Detail> walletHistoryList;
    private Context context;

    public WalletHistoryAdapter(Context context, List<WalletHistoryResponse.Detail> walletHistoryList) {
        this.walletHistoryList = walletHistoryList;
        this.context = context;
    }

    /**
     * Returns the live list, not a copy; a caller that adds to it must then notify the adapter.
     */
    public List<WalletHistoryResponse.Detail> getWalletHistoryList() {
        return walletHistoryList;
    }



    /**
     * Caches the row's child views, so binding does no view lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView wallet_icon;
        FontTextView txt_recharge, txt_recharge_date, txt_wallet_amount, txt_wallet_status;
        LinearLayout wallet_history_parent_lay;
        FontTextView txt_closing_balance;

        public MyViewHolder(View view) {
            super(view);
            wallet_icon = itemView.findViewById(R.id.wallet_icon);
            txt_recharge = itemView.findViewById(R.id.txt_recharge);
            txt_recharge_date = itemView.findViewById(R.id.txt_recharge_date);
            txt_wallet_amount = itemView.findViewById(R.id.txt_wallet_amount);
            txt_wallet_status = itemView.findViewById(R.id.txt_wallet_status);
            wallet_history_parent_lay = itemView.findViewById(R.id.wallet_history_parent_lay);
            txt_closing_balance = itemView.findViewById(R.id.txt_closing_balance);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.wallet_history_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final WalletHistoryResponse.Detail resValue = walletHistoryList.get(position);

        holder.txt_recharge_date.setText(resValue.createdate);
        // The closing balance is the session currency string followed by current_amount, with no
        // separator between them.
        holder.txt_closing_balance.setText(NC.getResources().getString(R.string.closing_bal)+" "+SessionSave.getSession("Currency", context)+resValue.current_amount);
        // A positive trip_id marks a trip-related row. trip_id must parse as an int, or
        // Integer.parseInt throws NumberFormatException during binding.
        if (Integer.parseInt(resValue.trip_id) > 0) {
            // The sign is "+" only when trip_payment_type is 1 and credit_debit is 1. For example,
            // type 1 with credit_debit 2, or any type 2 row, shows "-".
            holder.txt_wallet_amount.setText((resValue.trip_payment_type == 1 && resValue.credit_debit == 1 ? "+" :"-") + SessionSave.getSession("Currency", context) + "" + resValue.amount);
            // Type 2 is labelled advance. Type 1 with credit_debit 1 is labelled reverted amount.
            // Everything else is labelled trip fare.
            holder.txt_wallet_status.setText(
                    resValue.trip_payment_type == 2 ? NC.getResources().getString(R.string.advance) :
                            (resValue.trip_payment_type == 1 && resValue.credit_debit == 1 ? NC.getResources().getString(R.string.reverted_amount) : NC.getResources().getString(R.string.trip_fare)));
            // Green is used for the same credited case that gets "+"; every other trip row uses
            // the gradient colour.
            holder.txt_wallet_amount.setTextColor((resValue.trip_payment_type == 1 && resValue.credit_debit == 1 ? CL.getResources().getColor(context, R.color.limo_green) : CL.getResources().getColor(context, R.color.btn_gradient_1)));
            holder.txt_recharge.setText(NC.getResources().getString(R.string.trip_id)+" "+resValue.trip_id);
            holder.wallet_icon.setBackgroundResource(R.drawable.ic_car_01);
            // Only type 1 trip rows are underlined and open the trip detail screen on tap.
            if (resValue.trip_payment_type == 1) {
                holder.txt_recharge.setPaintFlags(holder.txt_recharge.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                holder.wallet_history_parent_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter's context is cast, so it must be an AppCompatActivity.
                        TripDetailActivity.startActivity((AppCompatActivity) context, resValue.trip_id,v);
                    }
                });
            } else {
                // The underline and listener are cleared explicitly, because the holder may have
                // been bound to a clickable row before.
                holder.txt_recharge.setPaintFlags(holder.txt_recharge.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                holder.wallet_history_parent_lay.setOnClickListener(null);
            }
        } else {
            // For recharge rows the trip-only state is reset: listener, underline and status text.
            // The row is always shown as a green "+" amount.
            holder.wallet_history_parent_lay.setOnClickListener(null);
            holder.txt_recharge.setPaintFlags(holder.txt_recharge.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            holder.txt_wallet_status.setText("");
            holder.txt_recharge.setText(NC.getResources().getString(R.string.wallet_recharge));
            holder.wallet_icon.setBackgroundResource(R.drawable.ic_wallet_payment);
            holder.txt_wallet_amount.setTextColor(CL.getResources().getColor(context, R.color.limo_green));
            holder.txt_wallet_amount.setText("+" + SessionSave.getSession("Currency", context) + resValue.amount);
        }
    }

    @Override
    public int getItemCount() {
        return walletHistoryList.size();
    }
}

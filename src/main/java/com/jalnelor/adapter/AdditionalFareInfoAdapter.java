/*
 * Binds a list of CategoryItem to rows inflated from car_item_additional_fare, one row for each
 * item, showing the name and the amount after the site currency. The currency is read from the
 * session once, when the adapter is built, so adapters built earlier do not see a later change.
 * The list is kept as given, so changes to it appear only after the adapter is notified.
 */
package com.jalnelor.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelor.R;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.data.CategoryItem;
import com.jalnelor.util.SessionSave;

import java.util.List;

/** Rows of the receipt's additional fare dialog: each category's name and amount. */
public class AdditionalFareInfoAdapter extends RecyclerView.Adapter<AdditionalFareInfoAdapter.ViewHolder> {

    private final List<CategoryItem> items;
    private final String currency;

    public AdditionalFareInfoAdapter(Context context, List<CategoryItem> items) {
        this.items = items;
        this.currency = SessionSave.getSession("site_currency", context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.car_item_additional_fare, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(items.get(position).getCategory_name());
        // Currency and amount are joined with no space: a currency of "€" and an amount of "12.50"
        // show as "€12.50".
        holder.amount.setText(currency + items.get(position).getAmount());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's two text views so binding does not search the row again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final FontTextView name, amount;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.car_txt_category_name);
            amount = itemView.findViewById(R.id.car_txt_category_amount);
        }
    }
}

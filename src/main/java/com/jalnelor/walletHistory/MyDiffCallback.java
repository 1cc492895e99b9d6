/*
 * Defines how DiffUtil compares two lists of wallet history entries. Entries count as the same
 * item when their numeric id matches, and as unchanged when equals() holds. No change payload is
 * produced.
 */
package com.jalnelor.walletHistory;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import java.util.List;

public class MyDiffCallback extends DiffUtil.Callback {

    List<WalletHistoryResponse.Detail> oldList;
    List<WalletHistoryResponse.Detail> newList;

    /**
     * The new list comes first and the old list second, the reverse of the field order, so callers
     * must pass the arguments in that order.
     */
    public MyDiffCallback(List<WalletHistoryResponse.Detail> newList, List<WalletHistoryResponse.Detail> oldList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity is the server-side id, so an entry whose fields changed but whose id matched is
        // treated as a moved or updated row.
        return oldList.get(oldItemPosition).id == newList.get(newItemPosition).id;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        WalletHistoryResponse.Detail oldItem = oldList.get(oldItemPosition);
        WalletHistoryResponse.Detail newItem = newList.get(newItemPosition);

        return oldItem.equals(newItem);
    }


    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // Returns DiffUtil's default, which is null, so any changed row is rebound in full.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}

package com.jalnelor.walletHistory;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import java.util.List;

/**
 * DiffUtil callback for two wallet history lists. Rows count as the same item when their numeric
 * id matches, and as unchanged when equals() holds.
 */
public class MyDiffCallback extends DiffUtil.Callback {

    List<WalletHistoryResponse.Detail> oldPersons;
    List<WalletHistoryResponse.Detail> newPersons;

    /**
     * The new list comes first and the old list second, so swapping the arguments reverses the
     * computed diff.
     */
    public MyDiffCallback(List<WalletHistoryResponse.Detail> newPersons, List<WalletHistoryResponse.Detail> oldPersons) {
        this.newPersons = newPersons;
        this.oldPersons = oldPersons;
    }

    @Override
    public int getOldListSize() {
        return oldPersons.size();
    }

    @Override
    public int getNewListSize() {
        return newPersons.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldPersons.get(oldItemPosition).id == newPersons.get(newItemPosition).id;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        WalletHistoryResponse.Detail oldPerson = oldPersons.get(oldItemPosition);
        WalletHistoryResponse.Detail newPerson = newPersons.get(newItemPosition);

        // Detail declares no equals, so this compares references and only the same object counts
        // as unchanged.
        return oldPerson.equals(newPerson);
    }


    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}

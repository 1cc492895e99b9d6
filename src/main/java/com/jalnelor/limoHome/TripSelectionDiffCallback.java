/*
 * Compares old and new trip-type lists for DiffUtil. Items count as the same when their
 * tripSelectionId values match, and their contents as unchanged when the names are equal.
 */
package com.jalnelor.limoHome;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import com.jalnelor.limoHome.data.TripSelectionResponse;

import java.util.List;

public class TripSelectionDiffCallback extends DiffUtil.Callback {
    private final List<TripSelectionResponse.tripSelectionDetail> mOldTripSelection;
    private final List<TripSelectionResponse.tripSelectionDetail> mNewTripSelection;

    public TripSelectionDiffCallback(List<TripSelectionResponse.tripSelectionDetail> oldList,
                                     List<TripSelectionResponse.tripSelectionDetail> newList) {
        this.mOldTripSelection = oldList;
        this.mNewTripSelection = newList;
    }


    @Override
    public int getOldListSize() {
        return mOldTripSelection.size();
    }

    @Override
    public int getNewListSize() {
        return mNewTripSelection.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Ids are compared with ==, so a renamed type with the same id counts as the same item.
        return mOldTripSelection.get(oldItemPosition).tripSelectionId
                == mNewTripSelection.get(newItemPosition).tripSelectionId;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

        TripSelectionResponse.tripSelectionDetail oldItem = mOldTripSelection.get(oldItemPosition);
        TripSelectionResponse.tripSelectionDetail newItem = mNewTripSelection.get(newItemPosition);

        // Only the name is compared. Any other field can change without the row rebinding.
        return oldItem.tripSelectionName.equals(newItem.tripSelectionName);
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        //you can return particular field for changed item.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}

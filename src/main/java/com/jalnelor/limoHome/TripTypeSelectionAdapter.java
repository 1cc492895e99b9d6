/*
 * Shows trip types as icon chips in a RecyclerView. The chip whose id equals selectedTripType
 * expands to show its name. Clicks go to the listener with the current adapter position. The host
 * picks the selected chip through updateSelectedTripType, which rebinds every row so the old
 * selection collapses. updateData diffs the new list against the current one and copies it in.
 */
package com.jalnelor.limoHome;

import android.animation.LayoutTransition;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnelor.R;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.limoHome.data.TripSelectionResponse;
import com.transitionseverywhere.TransitionManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class TripTypeSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TripSelectionResponse.tripSelectionDetail> tripSelectionDetailList;
    private WeakReference<HomeView> context;
    private TripTypeSelectionListener listener;
    /**
     * Only exposed through getMaximumCount; the adapter itself shows every item in the list.
     */
    private int maximumDisplayCount = 3;
    /**
     * Indexed by id minus one: id 1 uses ic_point_to_point and id 2 uses ic_hourly, so only these
     * two ids have an icon.
     */
    private int[] activeIcons = new int[]{
            R.drawable.ic_point_to_point,
            R.drawable.ic_hourly,
    };
    /**
     * Compared with tripSelectionId; the initial 0 matches no item, so nothing is expanded until a
     * type is chosen.
     */
    private int selectedTripType = 0;

    public TripTypeSelectionAdapter(HomeView context, List<TripSelectionResponse.tripSelectionDetail> tripSelectionDetailList
            , TripTypeSelectionListener listener) {
        this.context = new WeakReference<>(context);
        this.tripSelectionDetailList = tripSelectionDetailList;
        this.listener = listener;
    }

    /**
     * Swaps the list reference without notifying, so the caller must call a notify method before
     * the change shows.
     */
    public void updateList(List<TripSelectionResponse.tripSelectionDetail> tripSelectionDetailList) {
        this.tripSelectionDetailList = tripSelectionDetailList;
    }

    @Override
    public long getItemId(int pos) {
        return tripSelectionDetailList.get(pos).tripSelectionId;
    }

    public int getMaximumCount() {
        return maximumDisplayCount;
    }

    public void updateSelectedTripType(int selectedTripType) {
        this.selectedTripType = selectedTripType;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip_type_selection, parent, false);
        return new TripTypeSelectedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TripSelectionResponse.tripSelectionDetail model = tripSelectionDetailList.get(position);
        holder.itemView.setTag(model);
        TripTypeSelectedViewHolder viewHolder = (TripTypeSelectedViewHolder) holder;
        // getLayoutTransition() returns null unless the root layout has one. Enabling CHANGING
        // animates the chip's size when the name appears or hides.
        viewHolder.rootView.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        holder.itemView.setOnClickListener(view1 -> {
            // The position is read at click time, so it stays correct after rows move; it is
            // NO_POSITION if the row has been removed.
            listener.onTripTypeSelectionClick(model, holder.getAdapterPosition());

        });
        viewHolder.bind(model);
    }

    @Override
    public int getItemCount() {
        return tripSelectionDetailList.size();
    }

    public void updateData(List<TripSelectionResponse.tripSelectionDetail> newDetailList) {
        // The diff is computed before the list is cleared, because the callback holds this same
        // list object; clearing first would make the old size 0.
        final TripSelectionDiffCallback callback = new TripSelectionDiffCallback(tripSelectionDetailList, newDetailList);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback);
        this.tripSelectionDetailList.clear();
        this.tripSelectionDetailList.addAll(newDetailList);
        // Updates are dispatched only after the data has changed, so rebinding reads the new
        // items.
        diffResult.dispatchUpdatesTo(this);
    }

    class TripTypeSelectedViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView selectedTripTypeIcon, unselectTripTypeIcon, icon;
        FontTextView nameTv;
        ViewGroup rootView;
        LinearLayout tripAdapterBg;

        public TripTypeSelectedViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_car_model);
            icon = itemView.findViewById(R.id.iv_car_model);
            selectedTripTypeIcon = itemView.findViewById(R.id.iv_car_model_selected);
            unselectTripTypeIcon = itemView.findViewById(R.id.iv_car_model_unselect);
            nameTv = itemView.findViewById(R.id.tv_name);
            tripAdapterBg = itemView.findViewById(R.id.l_car_model);
        }

        public void bind(TripSelectionResponse.tripSelectionDetail model) {
            unselectTripTypeIcon.setBackgroundResource(R.drawable.bg_car_model_diselected);
            unselectTripTypeIcon.setBackgroundResource(R.drawable.bg_trip_type_selected_white);
            icon.setImageResource(activeIcons[model.tripSelectionId - 1]);
            // The selected chip starts a delayed transition so the name slides in. Other chips end
            // any running transition, so recycled rows collapse at once.
            if (selectedTripType == model.tripSelectionId) {
                TransitionManager.beginDelayedTransition(rootView);
                nameTv.setVisibility(View.VISIBLE);
                nameTv.setText(model.tripSelectionName);
                nameTv.setPadding(0, 0, 16, 0);
                selectedTripTypeIcon.setBackgroundResource(R.drawable.bg_trip_type_selected_white);
                tripAdapterBg.setBackgroundResource(R.drawable.trip_selector_bg_white);
            } else {
                TransitionManager.endTransitions(rootView);
                nameTv.setText("");
                nameTv.setVisibility(View.GONE);
                nameTv.setPadding(0, 0, 0, 0);
                selectedTripTypeIcon.setBackgroundResource(R.drawable.bg_trip_type_selected_white);
                tripAdapterBg.setBackgroundResource(R.drawable.trip_selector_bg_white);
            }
        }
    }


    /**
     * The host receives the tapped model and its adapter position; it chooses whether to call
     * updateSelectedTripType.
     */
    public interface TripTypeSelectionListener {
        void onTripTypeSelectionClick(TripSelectionResponse.tripSelectionDetail model, int position);
    }
}

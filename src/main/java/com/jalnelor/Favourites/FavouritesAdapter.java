/*
 * Binds each favourite in the caller's list to a place row and sends the row's edit and delete
 * taps back to the screen through getFavIdData. onBindViewHolder decides for each row whether it
 * shows, so the adapter keeps every favourite and its positions match the list the caller holds.
 * onAction looks the favourite up again by the holder's position at the moment of the tap, so the
 * id it reports belongs to the row the user actually touched.
 */
package com.jalnelor.Favourites;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelor.R;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.data.FavList;

import java.util.ArrayList;

/**
 * The "other places" list of the favourites screen. It gets every favourite; home (type id 1) and
 * work (2) have their own rows on the screen, so their rows here stay hidden. A row's edit and
 * delete icons call back with actions 1 and 2 and the row's position in the list.
 */
public class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.ViewHolder> {

    /** Told which favourite the user wants to edit (action 1) or delete (action 2). */
    public interface getFavIdData {
        /**
         * favId is the favourite's string id parsed as an int. position is the adapter position
         * read when the tap happened, which is also the index into the caller's list.
         */
        void getFavId(int favId, int action, int position);
    }

    /**
     * The caller's list is held by reference and read on every bind, so the caller must notify the
     * adapter after it changes the list.
     */
    private final ArrayList<FavList> favLists;
    private final LayoutInflater inflater;
    private final getFavIdData listener;

    public FavouritesAdapter(ArrayList<FavList> favLists, Context context, getFavIdData listener) {
        this.favLists = favLists;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.fav_item_place, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final FavList fav = favLists.get(position);
        // Home and work rows are hidden rather than left out, so positions still equal list
        // indices. Both branches set visibility and height because holders are reused: a holder
        // that last showed a home row must get WRAP_CONTENT back when it is bound to another
        // place.
        boolean other = !"1".equals(fav.getPlaceTypeId()) && !"2".equals(fav.getPlaceTypeId());
        holder.itemView.setVisibility(other ? View.VISIBLE : View.GONE);
        holder.itemView.getLayoutParams().height = other ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        holder.name.setText(fav.getfavLoctionType());
        holder.address.setText(fav.getfavouritePlace());
        // The divider is dropped only under the list's last entry, and hidden rows are counted. So
        // if the last favourite is home or work, the last visible row keeps its line.
        holder.listLine.setVisibility(position == favLists.size() - 1 ? View.GONE : View.VISIBLE);
        holder.edit.setOnClickListener(v -> onAction(holder, 1));
        holder.delete.setOnClickListener(v -> onAction(holder, 2));
    }

    private void onAction(ViewHolder holder, int action) {
        // The position is read at tap time instead of being captured at bind, so a row that moved
        // after removals still reports its current index. NO_POSITION, for a row being removed or
        // not yet laid out, drops the tap.
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION)
            listener.getFavId(Integer.parseInt(favLists.get(position).getFavouriteId()), action, position);
    }

    @Override
    public int getItemCount() {
        return favLists.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final FontTextView name, address;
        final AppCompatImageView edit, delete;
        final View listLine;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txt_address_name);
            address = itemView.findViewById(R.id.txt_address);
            edit = itemView.findViewById(R.id.fav_edit);
            delete = itemView.findViewById(R.id.fav_delete);
            listLine = itemView.findViewById(R.id.list_line);
        }
    }
}

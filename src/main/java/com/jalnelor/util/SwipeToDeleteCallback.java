/*
 * Extends ItemTouchHelper.Callback with left swipes only and no drag, and subclasses supply
 * onSwiped. The paints and label text are prepared once in the constructor and reused on every
 * frame of a swipe.
 */
package com.jalnelor.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.jalnelor.R;

/**
 * Lets a list row be swiped to the left to delete it; the owner decides what a swipe does in
 * onSwiped. While swiping, the uncovered space is painted red with the word "Delete".
 */
public abstract class SwipeToDeleteCallback extends ItemTouchHelper.Callback {
    private final Paint background = new Paint();
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String deleteText;

    public SwipeToDeleteCallback(Context context) {
        background.setColor(CL.getColor(context, R.color.pay_delete_red));
        label.setColor(CL.getColor(context, R.color.white));
        label.setTextSize(TaxiUtil.convertDpToPixel(16, context));
        // Right alignment makes the x passed to drawText the text's right edge.
        label.setTextAlign(Paint.Align.RIGHT);
        deleteText = NC.getString(R.string.pay_delete);
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // No drag directions are allowed, and left is the only swipe direction.
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Returns false because drag is not enabled, so no row is ever moved.
        return false;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View item = viewHolder.itemView;
        // dX is negative while the row moves left, and the strip from the row's right edge back by
        // that amount is painted. A row whose right edge is at 1080, with dX -300, fills 780 to
        // 1080.
        if (dX < 0) {
            c.drawRect(item.getRight() + dX, item.getTop(), item.getRight(), item.getBottom(), background);
            // Centres the text vertically. Ascent is negative, so a 100 px row with ascent -30 and
            // descent 8 gives a baseline at top + 61.
            float baseline = item.getTop() + (item.getHeight() - label.descent() - label.ascent()) / 2;
            // The label ends one text size in from the row's right edge.
            c.drawText(deleteText, item.getRight() - label.getTextSize(), baseline, label);
        }
        // Called last so the default drawing moves the row over the red strip.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}

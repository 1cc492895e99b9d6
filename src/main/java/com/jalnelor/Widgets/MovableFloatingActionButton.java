/*
 * Registers itself as its own touch listener and turns each gesture into either a drag or a click.
 * ACTION_DOWN records where the finger landed and the offset from the finger to the view's
 * position. Each ACTION_MOVE places the view at finger plus offset, clamped to the parent's size
 * less the view's margins. ACTION_UP performs a click only when the finger ended close to where it
 * started.
 */
package com.jalnelor.Widgets;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A floating action button that the user can drag inside its parent. A touch that moves less than
 * a few pixels is a click.
 */
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {

    /**
     * Pixels the finger may travel on each axis and still count as a click: moving 9 px right and
     * 3 px down clicks, while 10 px on either axis does not.
     */
    private static final float CLICK_DRAG_TOLERANCE = 10;

    private float downRawX, downRawY, dX, dY;

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Keeping this offset stops the button from jumping so that its corner sits under
                // the finger when a drag begins.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                return true;
            case MotionEvent.ACTION_MOVE: {
                View parent = (View) view.getParent();
                // The cast requires layout params that carry margins.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                float newX = Math.max(params.leftMargin,
                        Math.min(parent.getWidth() - view.getWidth() - params.rightMargin, event.getRawX() + dX));
                float newY = Math.max(params.topMargin,
                        Math.min(parent.getHeight() - view.getHeight() - params.bottomMargin, event.getRawY() + dY));
                // A zero-length animation moves the view at once on every move event.
                view.animate().x(newX).y(newY).setDuration(0).start();
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getRawX() - downRawX) < CLICK_DRAG_TOLERANCE
                        && Math.abs(event.getRawY() - downRawY) < CLICK_DRAG_TOLERANCE)
                    return performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

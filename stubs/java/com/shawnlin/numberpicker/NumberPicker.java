/*
 * Small replacement for ShawnLin013's number picker (io.github.ShawnLin013:number-picker), whose
 * served build needs AndroidX beside this code's support library: Android's own NumberPicker with
 * the extra members the app calls (divider colour, typeface, fading edge). It starts with the
 * library's range, 1 to 100, where Android's starts at 0 to 0, and a value set outside the range
 * goes to its nearest end rather than wrapping round.
 */
package com.shawnlin.numberpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class NumberPicker extends android.widget.NumberPicker {
    private final Paint dividerPaint = new Paint();
    private boolean customDivider;

    public NumberPicker(Context context) {
        super(context);
        startRange();
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        startRange();
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startRange();
    }

    private void startRange() {
        setMaxValue(100);
        setMinValue(1);
    }

    @Override
    public void setValue(int value) {
        super.setValue(Math.max(getMinValue(), Math.min(getMaxValue(), value)));
    }

    /** Draws the two lines around the selected value in this colour. */
    public void setDividerColor(int color) {
        customDivider = true;
        dividerPaint.setColor(color);
        dividerPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
        invalidate();
    }

    /** The typeface of the value being edited. */
    public void setTypeface(Typeface typeface) {
        // Only the child EditText changes, so neighbouring values drawn by the wheel keep their
        // old typeface; the library applies the typeface to all values.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) ((EditText) child).setTypeface(typeface);
        }
    }

    public void setFadingEdgeEnabled(boolean enabled) {
        setVerticalFadingEdgeEnabled(enabled);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (customDivider) {
            float third = getHeight() / 3f;
            canvas.drawLine(0, third, getWidth(), third, dividerPaint);
            canvas.drawLine(0, 2 * third, getWidth(), 2 * third, dividerPaint);
        }
    }
}

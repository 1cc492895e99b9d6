/*
 * Gives every text view the typeface that AppController returns for index 1, set after the super
 * call in each of the three constructors, so views built in code and views inflated from layouts,
 * with or without a style attribute, match.
 */
package com.jalnelor.Widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.jalnelor.util.AppController;

/**
 * A textview in the app's typeface.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
        setTypeface(AppController.getInstance().getTypeFace(1));
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppController.getInstance().getTypeFace(1));
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(AppController.getInstance().getTypeFace(1));
    }
}

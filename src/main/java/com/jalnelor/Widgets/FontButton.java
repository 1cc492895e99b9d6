/*
 * Sets the typeface that AppController returns for index 1 in each of the three constructors,
 * right after the super call, so buttons built in code and buttons inflated from layouts, with or
 * without a style attribute, look alike.
 */
package com.jalnelor.Widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.jalnelor.util.AppController;

/**
 * A button in the app's typeface.
 */
public class FontButton extends AppCompatButton {

    public FontButton(Context context) {
        super(context);
        setTypeface(AppController.getInstance().getTypeFace(1));
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppController.getInstance().getTypeFace(1));
    }

    public FontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(AppController.getInstance().getTypeFace(1));
    }
}

/*
 * Recurses through the tree, giving a face only to TextView instances and their subclasses. Groups
 * just pass the call on to each child.
 */
package com.jalnelor.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives every text view of a view tree the app's regular typeface.
 */
public class FontHelper {

    public static void applyFont(Context context, View root) {
        // Type 1 selects the regular face in AppController.getTypeFace.
        if (root instanceof TextView) {
            ((TextView) root).setTypeface(AppController.getInstance().getTypeFace(1));
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++)
                applyFont(context, group.getChildAt(i));
        }
    }
}

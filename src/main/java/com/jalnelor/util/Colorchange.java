/*
 * Walks a view tree depth first. Each group is coloured itself and then its children, with nested
 * groups handled by recursion.
 */
package com.jalnelor.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the app's colours to an inflated view tree: a view whose tag names a colour resource
 * gets that colour through CL (text colour for a TextView, background for any other view).
 */
public class Colorchange {

    /**
     * The group itself goes to apply before its children, so a tagged layout gets its background
     * colour too.
     */
    public static void ChangeColor(ViewGroup group, Context context) {
        apply(group, context);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup)
                ChangeColor((ViewGroup) child, context);
            else
                apply(child, context);
        }
    }

    private static void apply(View view, Context context) {
        // A view with no tag, or with a tag that is not a String, is left untouched.
        if (!(view.getTag() instanceof String))
            return;
        Resources resources = context.getResources();
        // The tag is read as a colour resource name, so a tag "white" resolves to R.color.white.
        // getIdentifier returns 0 when no colour has that name, and the view is then skipped.
        int id = resources.getIdentifier((String) view.getTag(), "color", context.getPackageName());
        if (id == 0)
            return;
        int color = CL.getResources().getColor(context, id);
        if (view instanceof TextView)
            ((TextView) view).setTextColor(color);
        else
            view.setBackgroundColor(color);
    }
}

/*
 * Builds shared-element pairs for scene transitions and starts screens with them. startWithTitle
 * checks the platform and the title view, then passes the toolbar title pair through
 * createSafeTransitionParticipants. That method adds the window's bar backgrounds through
 * addIfPresent, keeps the non-null caller pairs after them, and ActivityOptionsCompat turns the
 * result into the start bundle. removeActivityFromTransitionManager is the cleanup step for a
 * screen that is finishing.
 */
package com.jalnelor.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared-element helpers for the scene transitions between screens.
 */
public class TransitionHelper {

    /**
     * The given pairs whose view is not null, with the status and navigation bar backgrounds added
     * (the status bar only when includeStatusBar), so the bars do not flicker during the transition.
     */
    @SafeVarargs
    public static Pair<View, String>[] createSafeTransitionParticipants(Activity activity, boolean includeStatusBar,
                                                                        Pair<View, String>... otherParticipants) {
        // The bar backgrounds belong to the decor view, not the content layout, so they are looked
        // up there; on a window without them findViewById gives null and addIfPresent skips them.
        View decor = activity.getWindow().getDecorView();
        List<Pair<View, String>> participants = new ArrayList<>();
        if (includeStatusBar)
            addIfPresent(participants, decor.findViewById(android.R.id.statusBarBackground));
        addIfPresent(participants, decor.findViewById(android.R.id.navigationBarBackground));
        for (Pair<View, String> pair : otherParticipants) {
            // A null pair and a pair whose view is null are both dropped, so a caller can pass an
            // optional view without checking it.
            if (pair != null && pair.first != null)
                participants.add(pair);
        }
        // Java cannot create a generic array, so a raw Pair array is filled and the unchecked cast
        // is silenced; an empty list gives an empty array.
        @SuppressWarnings("unchecked")
        Pair<View, String>[] array = participants.toArray(new Pair[participants.size()]);
        return array;
    }

    /**
     * Starts the screen with the view as the shared toolbar title where scene transitions run and
     * a view is given, else plainly.
     */
    public static void startWithTitle(Activity activity, Intent intent, View title) {
        if (TaxiUtil.isLollipopHigher() && title != null) {
            activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    createSafeTransitionParticipants(activity, false,
                            new Pair<>(title, activity.getString(R.string.trans_tool_bar_title)))).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    private static void addIfPresent(List<Pair<View, String>> participants, View view) {
        // Each bar is paired with its own transition name, so the started screen matches it to its
        // bar of the same name.
        if (view != null)
            participants.add(new Pair<>(view, view.getTransitionName()));
    }

    /**
     * Ends the transitions still running on the activity's views, so the transition manager keeps
     * no reference to the finished activity.
     */
    public static void removeActivityFromTransitionManager(Activity activity) {
        if (TaxiUtil.isLollipopHigher() && activity.getWindow() != null)
            TransitionManager.endTransitions((ViewGroup) activity.getWindow().getDecorView());
    }
}

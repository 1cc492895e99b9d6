/*
 * Walks at most ten screens starting from SplashActivity. Each screen is built with the intent the
 * previous one started, then polled for up to five seconds for its own next start, and then its
 * visible texts are printed. A start without a component, such as an implicit intent, is printed
 * as STARTS and ends the walk.
 */
package com.jalnelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): launches SplashActivity as the launcher does, against the
 * backend replacement, and prints each screen it reaches with the texts it shows. Signed in as
 * passenger 1 when the system property passenger is 1. Not a test: surefire runs it only by name.
 */
public class AppStart extends TestBase {

    @Test
    public void start() throws Exception {
        if ("1".equals(System.getProperty("passenger")))
            signIn();
        Intent next = new Intent(app(), SplashActivity.class);
        // The cap of ten stops the walk when screens start each other in a loop.
        for (int screens = 0; next != null && screens < 10; screens++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            Intent started = null;
            // Polls every 50 ms until the screen starts another or five seconds pass; a screen
            // that starts nothing leaves started null and ends the walk.
            for (long end = System.currentTimeMillis() + 5000; started == null && System.currentTimeMillis() < end; ) {
                waitFor(() -> true);
                started = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(50);
            }
            StringBuilder texts = new StringBuilder();
            collect(activity.getWindow().getDecorView(), texts);
            System.out.println("SCREEN " + activity.getClass().getSimpleName() + ":" + texts);
            next = started;
            if (next != null && next.getComponent() == null) {
                System.out.println("STARTS " + next);
                next = null;
            }
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // An invisible or gone view skips its whole subtree, because the children of a hidden
        // parent are not shown.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Output looks like "SCREEN HomeActivity: [Settings] [Sign out]"; views with empty text
        // add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}

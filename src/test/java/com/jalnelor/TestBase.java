/*
 * Base class for Robolectric tests of the app against a local backend replacement. Before each
 * test it starts that backend on the port named by the backend.port system property (default
 * 18765), reloads its data, clears NC's downloaded strings and registers Picasso's content
 * provider. Static helpers let tests drive the paused main looper until a condition holds, catch
 * the activity a screen starts and open it, and store a signed-in passenger session. signIn must
 * run before an activity that reads the session is built.
 */
package com.jalnelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalnelor.util.NC;
import com.jalnelor.util.SessionSave;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Starts the backend replacement (its data read anew and the downloaded strings dropped before
 * each test) and helps wait for its
 * replies on Robolectric's paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {

    @Before
    public void startBackend() throws Exception {
        // Integer.getInteger returns 18765 when the property is unset.
        Backend.start(Integer.getInteger("backend.port", 18765));
        Backend.reset();
        // A strings file applied by an earlier test stays in NC's static maps.
        NC.nfields_byID.clear();
        NC.nfields_byName.clear();
        NC.salutationValue = null;
        // Android creates the content providers of the manifest as the app starts; Robolectric doesn't.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.jalnelor.com.squareup.picasso");
    }

    /** Runs the main looper until the condition holds; fails after about 30 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Counted in rounds, not by the clock, which Robolectric moves on its own.
        for (int round = 0; round < 1500; round++) {
            // idle() runs only the tasks due now and leaves the clock alone. The sleep gives
            // backend replies, which arrive on other threads, time to post their results. 1500
            // rounds of 20 ms come to about 30 s.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** The next screen the activity starts, once it has started one. */
    protected static Intent next(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda store the intent. It must be kept in the same call
        // that tests it, because getNextStartedActivity removes the intent from Robolectric's
        // queue.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the next screen the activity starts, as the system would. */
    protected static Activity openNext(Activity from) throws Exception {
        Intent intent = next(from);
        // The activity class is loaded from the intent's component name; asSubclass throws if that
        // class is not an Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the session of passenger 1 of stubs/backend/passengers.json, as signing in does. */
    protected static void signIn() {
        // These keys make up the session of passenger 1, the passenger the stub trips and bookings
        // belong to.
        SessionSave.saveSession("Id", "1", app());
        SessionSave.saveSession("Lang", "en", app());
        SessionSave.saveSession("Lang_Country", "en_US", app());
        SessionSave.saveSession("Currency", "$", app());
        SessionSave.saveSession("ProfileName", "Ana Pierre", app());
        SessionSave.saveSession("Email", "ana@example.com", app());
        SessionSave.saveSession("Phone", "5551234", app());
        SessionSave.saveSession("CountyCode", "+509", app());
    }
}

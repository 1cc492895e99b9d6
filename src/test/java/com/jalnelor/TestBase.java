package com.jalnelor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalnelor.util.SessionSave;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Starts the backend replacement (its data read anew before each test) and helps wait for its
 * replies on Robolectric's paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {

    @Before
    public void startBackend() throws Exception {
        Backend.start(Integer.getInteger("backend.port", 18765));
        Backend.reset();
    }

    /** Runs the main looper until the condition holds; fails after 30 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the session of passenger 1 of stubs/backend/passengers.json, as signing in does. */
    protected static void signIn() {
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

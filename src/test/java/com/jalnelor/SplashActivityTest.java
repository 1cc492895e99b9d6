/*
 * Tests what the splash screen does on start-up and how NC looks up strings. With no session, the
 * splash fetches the settings, a downloaded language strings file and the car models from the
 * backend replacement, stores them through SessionSave and opens MainHomeFragmentActivity. A
 * signed-in session goes to HomeActivity instead. Further tests open Help from the home menu, once
 * against the backend and once against an address where nothing answers, and show NC preferring
 * downloaded strings over bundled ones.
 */
package com.jalnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnelor.limoHome.HomeActivity;
import com.jalnelor.util.NC;
import com.jalnelor.util.SessionSave;
import com.jalnelor.util.TaxiUtil;
import com.jalnelor.util.threadPool.CarModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SplashActivityTest extends TestBase {

    private Intent startFromSplash() throws InterruptedException {
        // next() polls until the splash, after its backend calls, starts its next screen.
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    @Test
    public void newInstallGetsSettingsAndStringsAndLandsSignedOut() throws Exception {
        Intent next = startFromSplash();
        assertEquals(MainHomeFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("$", SessionSave.getSession("Currency", app()));
        assertEquals("en____fr", SessionSave.getSession("lang_json", app()));
        assertEquals("fr", SessionSave.getSession("LANGCode1", app()));
        // The value under LANG1 is itself a session key; the value stored under that key is the
        // path of the downloaded strings file.
        assertTrue(SessionSave.getSession(SessionSave.getSession("LANG1", app()), app()).endsWith("/strings/fr.xml"));
        // model_details holds the models as a JSON array of CarModel. The third model's unFocus is
        // a file path, and that file must have content.
        CarModel[] models = new Gson().fromJson(SessionSave.getSession("model_details", app()), CarModel[].class);
        assertEquals(3, models.length);
        assertTrue(new File(models[2].unFocus).length() > 0);
        // Both lookups go through the strings file downloaded during the splash, not through the
        // bundled resources.
        assertEquals("Could not connect to the server", NC.getString(R.string.server_con_error));
        assertEquals("Mr", NC.getResources().parseStringArray()[0]);

        Activity landing = Robolectric.buildActivity(MainHomeFragmentActivity.class, next).setup().get();
        landing.findViewById(R.id.btn_main_signup).performClick();
        // The class is compared by its name string.
        assertEquals("com.jalnelor.Login.RegisterActivity", shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInPassengerLandsOnHome() throws Exception {
        signIn();
        assertEquals(HomeActivity.class.getName(), startFromSplash().getComponent().getClassName());
    }

    @Test
    public void helpFromTheHomeMenuShowsTheServedPage() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView menu = home.findViewById(R.id.nav_view);
        // This triggers the menu item as a tap would, and Help opens TermsAndConditions with the
        // page the backend serves.
        menu.getMenu().performIdentifierAction(R.id.mnu_help, 0);
        Activity page = Robolectric.buildActivity(TermsAndConditions.class, next(home)).setup().get();
        assertEquals("Help", ((TextView) page.findViewById(R.id.terms_title)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.terms_content)).getText().toString().contains("Book a ride"));

        // API_BASE_URL is static, so it is saved and restored in finally; otherwise later tests
        // would keep the unreachable address.
        String backend = TaxiUtil.API_BASE_URL;
        // Nothing listens on port 1 of the loopback address, so the Help request fails to connect.
        TaxiUtil.API_BASE_URL = "http://127.0.0.1:1/down";
        try {
            menu.getMenu().performIdentifierAction(R.id.mnu_help, 0);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Could not connect to the server", ShadowToast.getTextOfLatestToast());
            // When the request fails, only the toast appears and no page is started.
            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            TaxiUtil.API_BASE_URL = backend;
        }
    }

    @Test
    public void ncGivesTheDownloadedStringElseTheBundledOne() {
        // With NC's static state cleared, getString falls back to the bundled "OK" and
        // parseStringArray gives null.
        NC.nfields_byID.clear();
        NC.salutationValue = null;
        assertEquals("OK", NC.getString(R.string.ok));
        assertNull(NC.getResources().parseStringArray());
        NC.nfields_byID.put(R.string.ok, "D'accord");
        // Only the two non-blank lines of this text count as entries, so the array has 2 entries.
        NC.salutationValue = "\n  M.\n  Mme\n";
        assertEquals("D'accord", NC.getResources().getString(R.string.ok));
        assertEquals(2, NC.getResources().parseStringArray().length);
        // The static fields are cleared again so that later tests start without them.
        NC.nfields_byID.clear();
        NC.salutationValue = null;
    }
}

package com.jalnelor.limoHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.jalnelor.R;
import com.jalnelor.SplashActivity;
import com.jalnelor.TestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The home screen's jobs (issue 4), from HomeActivity as SplashActivity opens it. */
public class HomeTest extends TestBase {
    private HomeActivity home;
    private GoogleMap map;

    /** Signs in, runs the splash screen, opens the home screen it starts, grants location, gives a fix. */
    private void openHome(double lat, double lng) throws Exception {
        signIn();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(158, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(158, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        waitFor(() -> map != null);

        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) home.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> text(R.id.tv_pick).length() > 0);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return home.findViewById(id).getVisibility();
    }

    /** Lets time pass (the screen ignores a second tap within a second). */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void firstFixBecomesThePickupAndAnAirportShowsTheFlightRow() throws Exception {
        openHome(18.5801, -72.2924);
        assertTrue(text(R.id.tv_pick), text(R.id.tv_pick).startsWith("Toussaint Louverture International Airport"));
        assertEquals(View.VISIBLE, visibility(R.id.lay_ln_airport));
        assertEquals(View.GONE, visibility(R.id.lay_fr_hr));
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(18.5801, -72.2924), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(18.5801, -72.2924), map.getCameraPosition().target);
        assertTrue(map.getPadding()[3] > 0);
    }
}

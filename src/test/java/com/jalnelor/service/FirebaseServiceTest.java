/*
 * Drives FirebaseService through Robolectric with JSON push payloads and checks the one
 * notification it posts. The push() helper starts the service with a messaging-event intent, reads
 * the notification back by FirebaseService.NOTIFICATION_ID and unwraps the intent held by its
 * PendingIntent. Each test signs in first, because one case shows that an emptied Id session sends
 * even a trip push to SplashActivity.
 */
package com.jalnelor.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.jalnelor.SplashActivity;
import com.jalnelor.TestBase;
import com.jalnelor.tripHistory.TripHistory;
import com.jalnelor.tripInProgress.InProgressActivity;
import com.jalnelor.util.SessionSave;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A push message becomes one notification opening the screen its status names. */
public class FirebaseServiceTest extends TestBase {

    /** Delivers a push with this "message" data and returns the intent its notification opens. */
    private static Intent push(String message) {
        // The whole payload is one JSON string under the "message" extra, and the intent action is
        // the Firebase messaging event, so the service handles it as an incoming push.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", message);
        // create() and then startCommand(0, 1) run the service's command path at once, so the
        // notification already exists when the next line reads it.
        Robolectric.buildService(FirebaseService.class, intent).create().startCommand(0, 1);
        Notification notification = shadowOf(app().getSystemService(NotificationManager.class))
                .getNotification(FirebaseService.NOTIFICATION_ID);
        // The shadow of the contentIntent PendingIntent keeps the Intent it wraps, which is the
        // intent a tap on the notification would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void tripPushOpensTripInProgress() {
        signIn();
        Intent opens = push("{\"status\":\"3\",\"trip_id\":\"2\",\"message\":\"Your driver has arrived\"}");
        assertEquals(InProgressActivity.class.getName(), opens.getComponent().getClassName());
        // trip_id comes in the payload as the string "2" but is read back as an int extra, so the
        // service converts it before putting it on the intent.
        assertEquals(2, opens.getIntExtra("trip_id", 0));
        Notification shown = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Your driver has arrived", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void otherPushesOpenTripHistoryOrSplash() {
        signIn();
        // Every push posts under the same NOTIFICATION_ID, so push() always reads the one just
        // delivered. Here status 55 with a trip id leads to TripHistory.
        assertEquals(TripHistory.class.getName(),
                push("{\"status\":\"55\",\"trip_id\":\"1\",\"message\":\"Thanks for riding\"}").getComponent().getClassName());
        // Without a trip_id, status 2 falls back to SplashActivity.
        assertEquals(SplashActivity.class.getName(),
                push("{\"status\":\"2\",\"message\":\"Trip started\"}").getComponent().getClassName());
        // Status 7 goes to SplashActivity even when a trip id is present.
        assertEquals(SplashActivity.class.getName(),
                push("{\"status\":\"7\",\"trip_id\":\"1\",\"message\":\"Offer\"}").getComponent().getClassName());
        // With the Id session emptied, the same status 3 push that opened InProgressActivity in
        // the first test now opens SplashActivity.
        SessionSave.saveSession("Id", "", app());
        assertEquals(SplashActivity.class.getName(),
                push("{\"status\":\"3\",\"trip_id\":\"2\",\"message\":\"Driver arrived\"}").getComponent().getClassName());
    }
}

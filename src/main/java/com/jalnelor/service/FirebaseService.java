/*
 * Turns incoming Firebase push messages into a system notification whose tap target depends on the
 * pushed JSON and the stored session. onMessageReceived passes each message to onHandleIntent.
 * onHandleIntent reads the data entry "message" and calls generateNotification when that entry is
 * non-empty. generateNotification parses it as JSON, picks an activity from "status", "trip_id"
 * and the session "Id", and posts the notification under one fixed id. It then plays the default
 * notification sound separately.
 */
package com.jalnelor.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalnelor.MainHomeFragmentActivity;
import com.jalnelor.R;
import com.jalnelor.SplashActivity;
import com.jalnelor.tripHistory.TripHistory;
import com.jalnelor.tripInProgress.InProgressActivity;
import com.jalnelor.util.SessionSave;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseService extends FirebaseMessagingService {

    public static MainHomeFragmentActivity MAIN_ACT;
    private JSONObject jo;
    /**
     * Every notification is posted with this id and no tag, so a new push replaces the one still
     * showing instead of adding another.
     */
    public static final int NOTIFICATION_ID = 123;
    NotificationCompat.Builder builder;
    /**
     * Static and reassigned on each generateNotification call, so every instance of the service
     * shares the most recently fetched manager.
     */
    public static NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        super.onMessageReceived(message);
        if (message != null) {
            // Notification handling runs before the logging below, and any exception it raises is
            // caught inside onHandleIntent, so logging still happens.
            onHandleIntent(message);

        }
        if (message.getData().size() > 0) {
            Log.d("MyFirebaseIIDService", "Message data payload: " + message.getData());
        }


        if (message.getNotification() != null) {
            Log.d("sssss", "Message Notification Body: " + message.getNotification().getBody());
        }


    }

    protected void onHandleIntent(RemoteMessage remoteMessage) {
        try {
            String payload = "";
            if (remoteMessage != null) {

                // When the data map has no "message" key this is null, and the isEmpty call below
                // throws; the catch absorbs it and nothing is posted.
                payload = remoteMessage.getData().get("message");

            }


            System.out.println("MyFirebaseIIDServices" + payload);
            if (!payload.isEmpty()) {
                Log.i("", "Received: " + payload);
                generateNotification(this,
                        payload, SplashActivity.class);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    public void generateNotification(Context context, String str, Class<?> cls) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent callingIntent;

        String header = context.getString(R.string.app_name);

        try {
            // The payload must be a JSON object that holds a "message" string, which is read
            // further down. A parse failure or a missing key ends in the JSONException handler,
            // and nothing is posted.
            jo = new JSONObject(str);
            if (jo.has("status")) {
                // Routing by status applies only with a logged-in session; an empty stored "Id"
                // sends every tap to SplashActivity.
                if (!SessionSave.getSession("Id", context).equalsIgnoreCase("")) {

                    // Statuses are trimmed before comparison. For example, {"status":" 4
                    // ","trip_id":"57"} matches "4" and opens InProgressActivity with the int
                    // extra trip_id = 57.
                    if (jo.getString("status").trim().equals("39") || jo.getString("status").trim().equals("18") || jo.getString("status").trim().equals("2") || jo.getString("status").trim().equals("3") || jo.getString("status").trim().equals("8") ||
                            jo.getString("status").trim().equals("4")) {
                        if (jo.has("trip_id")) {
                            callingIntent = new Intent(this, InProgressActivity.class);
                            // A non-numeric trip_id throws NumberFormatException, which is not a
                            // JSONException, so it escapes this method and is swallowed by
                            // onHandleIntent.
                            callingIntent.putExtra("trip_id", Integer.parseInt(jo.getString("trip_id")));
                        } else {
                            callingIntent = new Intent(this, SplashActivity.class);
                            // With CLEAR_TOP plus SINGLE_TOP, an existing SplashActivity in the
                            // task is brought to the top and reused rather than stacked again.
                            callingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }


                    } else if (jo.getString("status").trim().equals("55")) {

                        if (jo.has("trip_id")) {
                            // Statuses 55 and 60 open TripHistory but pass no trip_id extra, even
                            // though one is present.
                            callingIntent = new Intent(this, TripHistory.class);

                        } else {
                            callingIntent = new Intent(this, SplashActivity.class);
                            callingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }

                    } else if (jo.getString("status").trim().equals("60")) {

                        if (jo.has("trip_id")) {
                            callingIntent = new Intent(this, TripHistory.class);

                        } else {
                            callingIntent = new Intent(this, SplashActivity.class);
                            callingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }

                    } else {
                        // Any other status with a session falls back to the splash screen.
                        callingIntent = new Intent(this, SplashActivity.class);
                        callingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);


                    }
                } else {
                    callingIntent = new Intent(this, SplashActivity.class);
                    callingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            } else {
                callingIntent = new Intent(this, SplashActivity.class);
                callingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

            }


            // The request code comes from the clock, truncated to int, so each push gets its own
            // PendingIntent. Because of that, FLAG_UPDATE_CURRENT cannot rewrite the extras of an
            // earlier push's intent.
            PendingIntent contentIntent = PendingIntent.getActivity(this,
                    (int) System.currentTimeMillis(), callingIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            String data = jo.getString("message");

            NotificationCompat.Builder mbuilder;
            // On API 26 and above a notification needs a channel. Creating the same channel id
            // again on each push keeps settings the user has changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final String CHANNEL_ID = "my_channel_id_01";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        "My Notifications",
                        NotificationManager.IMPORTANCE_MAX);

                // Configure the notification channel.
                channel.setDescription("Channel description");
                channel.enableLights(true);
                channel.setLightColor(Color.RED);

                mNotificationManager.createNotificationChannel(channel);

                mbuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            } else {

                mbuilder = new NotificationCompat.Builder(this);
            }
            mbuilder.setTicker(context.getString(R.string.app_name));
            mbuilder.setContentTitle(header);
            mbuilder.setContentText(data);
            NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
            s.bigText(data);
            s.setBigContentTitle(header);
            s.setSummaryText(header);
            mbuilder.setStyle(s);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mbuilder.setSmallIcon(R.drawable.small_logo);
                // The accent colour is applied only on API 21 and above; the small icon is the
                // same in both branches.
                mbuilder.setColor(ContextCompat.getColor(getBaseContext(),R.color.btn_gradient_1));


            } else {
                mbuilder.setSmallIcon(R.drawable.small_logo);
            }
            mbuilder.setContentIntent(contentIntent);
            // The cast assumes the launcher mipmap resolves to a BitmapDrawable; otherwise a
            // ClassCastException escapes to onHandleIntent.
            Bitmap orig = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher))
                    .getBitmap();
            mbuilder.setLargeIcon(orig);
            mbuilder.build();
            Notification notification = mbuilder.getNotification();
            // Auto-cancel dismisses the notification once the user taps it.
            notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(NOTIFICATION_ID, notification);

            Uri soundUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            try {
                // The sound is played on its own after posting. If getRingtone returns null, the
                // NullPointerException is caught here and the posted notification stays.
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
                        soundUri);
                r.play();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            callingIntent = new Intent(this, SplashActivity.class);
        }


    }

}

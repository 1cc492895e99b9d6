/*
 * A started service that sends one SOS request per start. onStartCommand reads four session values
 * into the parameters and posts them without a progress view. The reply callback then toasts a
 * message and stops the service for that start.
 */
package com.lorberen.sospluginmodlue.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.jalnelor.interfaces.APIResult;
import com.jalnelor.service.APIService_Retrofit_JSON_NoProgress;
import com.jalnelor.util.SessionSave;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one SOS alert for the user in session "sos_id" / "user_type" with the last location
 * stored under "sos_last_lat" / "sos_last_lng", shows the backend's answer and stops.
 */
public class SOSService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        JSONObject params = new JSONObject();
        try {
            // A put failure is only logged, so the request still goes out with whichever keys were
            // added.
            params.put("sos_id", SessionSave.getSession("sos_id", this));
            params.put("user_type", SessionSave.getSession("user_type", this));
            params.put("sos_last_lat", SessionSave.getSession("sos_last_lat", this));
            params.put("sos_last_lng", SessionSave.getSession("sos_last_lng", this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new APIService_Retrofit_JSON_NoProgress(this, new APIResult() {
            @Override
            public void getResult(boolean success, String result) {
                String message = result;
                if (success) {
                    try {
                        // On success the backend's message is shown, or "" if it is absent; if the
                        // reply is not JSON, the raw text stays.
                        message = new JSONObject(result).optString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(SOSService.this, message, Toast.LENGTH_LONG).show();
                // stopSelf(startId) stops the service only if no later start has arrived, so a
                // newer start's request is not cut off.
                stopSelf(startId);
            }
        }, params, false).execute("type=send_sos");
        // If the process is killed, this start is not redelivered, so its alert is not sent again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service runs only through starts.
        return null;
    }
}

package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Facebook's app-call result receiver (Facebook can't be had here). An app-call
 * result broadcast carries the extras "app_call_id" and "action", and "error" when the call
 * failed; each goes to onSuccessfulAppCall or onFailedAppCall with the intent's extras.
 */
public class FacebookBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String appCallId = extras.getString("app_call_id");
        String action = extras.getString("action");
        if (appCallId == null || action == null) return;
        if (extras.containsKey("error"))
            onFailedAppCall(appCallId, action, extras);
        else
            onSuccessfulAppCall(appCallId, action, extras);
    }

    protected void onSuccessfulAppCall(String appCallId, String action, Bundle extras) {
    }

    protected void onFailedAppCall(String appCallId, String action, Bundle extras) {
    }
}

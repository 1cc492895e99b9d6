/*
 * Extends the Facebook SDK's broadcast receiver to log each app call's outcome under the
 * "HelloFacebook" tag, one debug line for success and one for failure, keyed by the call id.
 */
package com.jalnelor;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookBroadcastReceiver;

public class TaxiFacebookBroadcastReceiver extends FacebookBroadcastReceiver {

    @Override

    protected void onSuccessfulAppCall(String appCallId, String action, Bundle extras) {
        Log.d("HelloFacebook", String.format("Photo uploaded by call " + appCallId + " succeeded."));

    }

    @Override
    protected void onFailedAppCall(String appCallId, String action, Bundle extras) {
        Log.d("HelloFacebook", String.format("Photo uploaded by call " + appCallId + " failed."));
    }
}

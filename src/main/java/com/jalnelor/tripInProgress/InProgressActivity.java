/*
 * Hosts the in-progress trip screen and ties the presenter to its lifecycle. onCreate builds
 * InProgressView and the presenter for the trip id, onResume starts loading and polling, and
 * onPause and onDestroy stop it. It also owns the CALL_PHONE permission flow and calls back into
 * the view once the permission is granted.
 */
package com.jalnelor.tripInProgress;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.jalnelor.util.TaxiUtil;
import com.jalnelor.util.TransitionHelper;

/**
 * Hosts InProgressView for the trip given by extra "trip_id".
 */
public class InProgressActivity extends AppCompatActivity {
    /**
     * Request code checked in onRequestPermissionsResult to recognise this request.
     */
    private static final int CALL_PERMISSION = 160;
    private InProgressView view;
    private InProgressContract.Presenter presenter;

    public static void start(Context context, int tripId) {
        Intent intent = new Intent(context, InProgressActivity.class);
        intent.putExtra("trip_id", tripId);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaxiUtil.setupWindowAnimations(getWindow(), this);
        view = new InProgressView(this);
        view.attachActivity(this);
        setContentView(view);
        // The view must exist first because the presenter's constructor calls view.setPresenter; a
        // missing extra gives trip id 0.
        presenter = new InProgressPresenter(new InProgressModel(this), view, getIntent().getIntExtra("trip_id", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling runs only while the screen is in front; start stops any earlier round before
        // beginning again.
        presenter.stopAll();
    }

    /**
     * Calls the driver once the call permission is granted, asking for it first when needed.
     */
    public void callDriver() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
            view.callDriver();
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before the first entry is read.
        if (requestCode == CALL_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            view.callDriver();
    }

    @Override
    protected void onDestroy() {
        // Stopping again here does no harm: stopAll only sets a flag and removes queued callbacks.
        presenter.stopAll();
        TransitionHelper.removeActivityFromTransitionManager(this);
        super.onDestroy();
    }
}

/*
 * Portrait home screen that builds HomeView, then HomePresenter with a HomeModel, and routes
 * lifecycle events to the presenter: start on each onStart, callHomeSettings on each onResume, and
 * stopLocationUpdate on destroy. Location access goes through EasyPermissions under request code
 * 158. A grant re-runs the annotated method, and a denial shows the exit message. Activity results
 * with request code 100 restart the presenter or show the exit message, and all other results are
 * forwarded to the view.
 */
package com.jalnelor.limoHome;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import com.jalnelor.R;
import com.jalnelor.util.LocationManager;
import com.jalnelor.util.NC;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class HomeActivity extends AppCompatActivity implements HomeContract.Component, EasyPermissions.PermissionCallbacks {

    static {
        // Runs once when the class loads, before any instance exists, to turn on AppCompat's
        // support for vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private HomeContract.View view;
    private HomeContract.Presenter homePresenter;
    private LocationManager locationManager;
    private boolean isLocation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The same HomeView object serves as the contract view and the content view. It is
        // attached to the activity before the presenter is built around it.
        HomeView homeView = new HomeView(this);
        view = homeView;
        setContentView(homeView);
        homeView.attachActivity(this);

        homePresenter = new HomePresenter(homeView, this, new HomeModel(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (homePresenter != null)
            homePresenter.stopLocationUpdate();
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        // CLEAR_TASK together with NEW_TASK clears the existing task, so this screen becomes its
        // root and Back does not return to the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * The annotation makes EasyPermissions call this method again once request 158 is granted. On
     * that second call hasPermissions is true, and the view shows the location.
     */
    @Override
    @AfterPermissionGranted(158)
    public void getLocationAndShow() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            view.getLocationAndShow();
        } else {
            EasyPermissions.requestPermissions(this, NC.getString(R.string.pm_location), 158, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is what lets EasyPermissions fire the grant and denial callbacks and re-run
        // the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // No null check is needed, because onCreate assigns the presenter before onStart runs.
        homePresenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (homePresenter != null)
            homePresenter.callHomeSettings();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK and CANCELED are handled for request 100. Any other result code for that request
        // does nothing.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK)
                homePresenter.start();
            else if (resultCode == RESULT_CANCELED)
                view.showMessage(200, NC.getString(R.string.exit_app));
        } else {
            view.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        System.out.println("alex_permission_granted");
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        System.out.println("alex_permission_denied");
        view.showMessage(200, NC.getString(R.string.exit_app));
    }
}

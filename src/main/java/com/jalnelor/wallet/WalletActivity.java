/*
 * Runs the wallet screen: onCreate builds a WalletView, gives it this activity, and joins it with
 * a WalletModel inside a WalletPresenter. The presenter's constructor registers itself on the
 * view. Each onResume calls presenter.start, so wallet details are fetched again whenever the
 * screen returns to the foreground. The static start method opens the screen, with a
 * shared-element transition on the toolbar title when the version check passes and a title view is
 * given.
 */
package com.jalnelor.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalnelor.R;
import com.jalnelor.util.TaxiUtil;
import com.jalnelor.util.TransitionHelper;

public class WalletActivity extends AppCompatActivity {
    private WalletContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaxiUtil.setupWindowAnimations(getWindow(), this);
        WalletView walletView = new WalletView(this);
        // The activity is attached before the view is shown, because the view's click handlers and
        // text watcher read it.
        walletView.attachActivity(this);
        setContentView(walletView);
        // Constructing the presenter calls walletView.setPresenter, which reads the Currency
        // session value into the view.
        presenter = new WalletPresenter(new WalletModel(this), walletView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null check keeps onResume from failing if onCreate did not reach the presenter
        // assignment.
        if(presenter != null)
            presenter.start();
    }

    public static void start(Activity activity, View toolbarTitle) {
        Intent intent = new Intent(activity, WalletActivity.class);
        if (TaxiUtil.isLollipopHigher() && toolbarTitle != null) {

            // The title view is paired with the transition name string, so the matching view on
            // the new screen animates from it.
            Pair<View, String>[] pairs = TransitionHelper.createSafeTransitionParticipants(activity, false,
                    new Pair<>(toolbarTitle, activity.getString(R.string.trans_tool_bar_title)));

            ActivityOptionsCompat sceneTransitionAnimation = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity, pairs);

            activity.startActivity(intent, sceneTransitionAnimation.toBundle());

        }else{
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears this activity from the transition helper before the platform tears it down.
        TransitionHelper.removeActivityFromTransitionManager(this);
        super.onDestroy();
    }
}

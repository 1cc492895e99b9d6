/*
 * Hosts the wallet history screen. onCreate builds a WalletHistoryView, gives it the activity, and
 * makes the view the content. It then wires a presenter to a model and the view, and starts the
 * presenter, which shows a loader and fetches the first page. The static start helper opens the
 * screen, with a shared-element transition when possible.
 */
package com.jalnelor.walletHistory;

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

public class WalletHistoryActivity extends AppCompatActivity {

    private WalletHistoryContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window animations are configured before setContentView, so they apply to this activity's
        // entry.
        TaxiUtil.setupWindowAnimations(getWindow(), this);
        WalletHistoryView walletHistoryView = new WalletHistoryView(this);
        // The view must receive the activity before presenter.start(), because showDialog and the
        // later callbacks use it as their Context.
        walletHistoryView.attachActivity(this);
        setContentView(walletHistoryView);
        // The presenter constructor registers itself on the view through setPresenter, which
        // scroll paging relies on.
        presenter = new WalletHistoryPresenter(new WalletHistoryModel(this), walletHistoryView);
        presenter.start();
    }

    public static void start(Activity activity, View view) {
        Intent intent = new Intent(activity, WalletHistoryActivity.class);
        // The scene transition is used only on Lollipop or higher and when a source view is given;
        // otherwise the activity starts with a plain intent.
        if (TaxiUtil.isLollipopHigher() && view != null) {
            // The given view is shared under the transition name held in trans_tool_bar_title.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    TransitionHelper.createSafeTransitionParticipants(activity, false,
                            new Pair<>(view, activity.getString(R.string.trans_tool_bar_title))));
            activity.startActivity(intent, options.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters this activity from the transition helper before the framework tears it down.
        TransitionHelper.removeActivityFromTransitionManager(this);
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

/*
 * Implements the wallet history screen as a FrameLayout. It shows the current balance in a ticker,
 * the last recharge date and a paged list of entries. Downward scrolls that reach the end ask the
 * presenter for the next page when the list length matches the expected count. Parsed pages arrive
 * through setWalletHistoryList, which creates the adapter once and appends afterwards. The loading
 * dialog is created and dismissed here, but only while the device is online.
 */
package com.jalnelor.walletHistory;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;

import com.jalnelor.R;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.util.AppController;
import com.jalnelor.util.NC;
import com.jalnelor.util.NetworkStatus;
import com.jalnelor.util.SessionSave;
import com.jalnelor.util.Utility;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.util.List;

public class WalletHistoryView extends FrameLayout implements WalletHistoryContract.View {


    private WalletHistoryAdapter adapter;
    private RecyclerView rvWalletHistory;
    private Dialog loadingDialog;
    private FontTextView currentBalance;
    private TickerView txtWalletAmount;
    private FontTextView txtLastUpdate;
    private WalletHistoryActivity walletHistoryActivity;
    private WalletHistoryContract.Presenter presenter;
    /**
     * The total item count expected once the last requested page has arrived; it grows by
     * PAGE_SIZE per request.
     */
    private int limit = WalletHistoryPresenter.PAGE_SIZE;
    /**
     * The value of limit before the latest request.
     */
    private int prevLimt;
    /**
     * The page size sent with every request; it never changes here.
     */
    private int maxLimit = WalletHistoryPresenter.PAGE_SIZE;
    /**
     * The page number last requested, starting at 0.
     */
    private int start = 0;


    public WalletHistoryView(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.activity_wallet_history, this);
        txtWalletAmount = findViewById(R.id.txt_wallet_amount);
        txtWalletAmount.setTypeface(AppController.getInstance().getTypeFace(1));

        txtLastUpdate = findViewById(R.id.txt_last_update);
        rvWalletHistory = findViewById(R.id.rv_wallet_history);
        currentBalance = findViewById(R.id.current_balance);
        LinearLayoutManager layoutManager = new LinearLayoutManager(walletHistoryActivity);
        rvWalletHistory.setLayoutManager(layoutManager);
        rvWalletHistory.setHasFixedSize(true);
        currentBalance.setText(NC.getResources().getString(R.string.my_current_balance));
        // Back delegates to the attached activity, so attachActivity must have been called before
        // a tap.
        findViewById(R.id.ic_back).setOnClickListener(v-> walletHistoryActivity.onBackPressed());
        rvWalletHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
               // Only downward scrolls can trigger paging.
               if (dy > 0) {
                    int visibleItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getChildCount();
                    int totalItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount();
                    int pastVisiblesItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    // Load the next page once the end of the list is reached and the last page was full
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (totalItemCount >= WalletHistoryPresenter.PAGE_SIZE) {
                            if (limit >= prevLimt) {
                                // A page is requested only if every earlier page came back full.
                                // For example, after 10 items limit is 10, so start becomes 1,
                                // limit becomes 20 and page 1 is requested. If page 1 returns 4
                                // items, the total of 14 never equals 20, so paging stops.
                                if (totalItemCount == WalletHistoryView.this.limit) {
                                    start += 1;
                                    prevLimt = WalletHistoryView.this.limit;
                                    limit = limit + WalletHistoryPresenter.PAGE_SIZE;
                                    // Scrolling before setPresenter has run does not request a
                                    // page, but the counters above have already advanced.
                                    if (presenter != null)
                                        presenter.callWalletHistory(start, maxLimit);
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    @Override
    public void attachActivity(WalletHistoryActivity walletHistoryActivity) {
        this.walletHistoryActivity = walletHistoryActivity;
    }

    @Override
    public void showMessage(int type, String message) {
        Utility.alert_view(walletHistoryActivity, "" + NC.getResources().getString(R.string.message), message, "" + NC.getResources().getString(R.string.ok), "");
    }

    @Override
    public void showWalletAmountDate(String passengerWalletAmt, String lastWalletRechargeDate) {
        txtWalletAmount.setCharacterLists(TickerUtils.provideNumberList());
        // The ticker shows the trimmed session currency followed by the amount string, animated
        // over digit characters.
        txtWalletAmount.setText(SessionSave.getSession("Currency", walletHistoryActivity).trim() + passengerWalletAmt);
        // The last-update line is hidden when the server sends an empty or null date.
        txtLastUpdate.setVisibility(TextUtils.isEmpty(lastWalletRechargeDate) ? GONE : VISIBLE);
        txtLastUpdate.setText(NC.getResources().getString(R.string.last_update) +" "+lastWalletRechargeDate);
    }

    @Override
    public void setWalletHistoryList(List<WalletHistoryResponse.Detail> detail) {
        // Null or empty pages are ignored, so no adapter is created for an empty first response.
        if (detail != null && detail.size()>0) {
            if (adapter == null) {
                // The first non-empty page creates the adapter around this very list and animates
                // the rows in.
                adapter = new WalletHistoryAdapter(walletHistoryActivity, detail);
                rvWalletHistory.setAdapter(adapter);
                runLayoutAnimation(rvWalletHistory);
            } else {
                // Later pages are appended to the adapter's backing list and the whole list is
                // refreshed.
                adapter.getWalletHistoryList().addAll(detail);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showDialog() {
        try {
            // When offline, no dialog is shown, and closeDialog then has nothing to dismiss.
            if (NetworkStatus.isOnline(walletHistoryActivity)) {
                // An existing dialog is dismissed before the field is replaced, so no showing
                // dialog loses its reference.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                View layout = inflate(walletHistoryActivity, R.layout.progress_bar, null);
                loadingDialog = new Dialog(walletHistoryActivity, R.style.dialogwinddow);
                loadingDialog.setContentView(layout);
                // It cannot be cancelled by the user, so it stays until closeDialog runs.
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(WalletHistoryContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Applies the bottom-to-top layout animation, refreshes the adapter if one is set, and
     * schedules the animation for the next layout pass.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        Context context = recyclerView.getContext();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_bottom_top);

        recyclerView.setLayoutAnimation(controller);
        if (recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

}

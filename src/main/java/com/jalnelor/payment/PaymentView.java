/*
 * Builds the Android payment screen: saved cards, a wallet option, an optional cash option and an
 * add-card dialog, with the user's choice passed to a presenter. The activity hands itself in
 * through attachActivity, which starts the presenter. The presenter answers through cardList,
 * showPayAmount, walletPayDetail, showMessage and travelStatusUpdate. screenType is fixed in the
 * constructor and decides which controls show and what the next button sends. The selection flags
 * and click counters are shared by onClick, the card adapter's binding and walletPayDetail, and
 * the adapter exposes the chosen card id and CVV field for the next button.
 */
package com.jalnelor.payment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnelor.PaymentSucessActivity;
import com.jalnelor.R;
import com.jalnelor.Receipt.ReceiptActivity;
import com.jalnelor.Widgets.FontButton;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.Widgets.MonthYearPickerDialog;
import com.jalnelor.data.CreditCardData;
import com.jalnelor.limoHome.HomeActivity;
import com.jalnelor.util.AppController;
import com.jalnelor.util.NC;
import com.jalnelor.util.NetworkStatus;
import com.jalnelor.util.SwipeToDeleteCallback;
import com.jalnelor.util.Utility;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.ChangeText;
import com.transitionseverywhere.ChangeTransform;
import com.transitionseverywhere.TransitionManager;

import java.util.ArrayList;

/**
 * Screen body built in code and driven by the presenter. Screen types 1, 3, 4 and 5 have their own
 * branches; any other value keeps the default layout with no special handling.
 */
public class PaymentView extends FrameLayout implements PaymentContract.View, View.OnClickListener {

    /**
     * Set only by attachActivity. Dialogs, alerts and navigation all use it, so it must be set
     * before any of them run.
     */
    private com.jalnelor.payment.PaymentActivity activity;
    private View line;
    private View walletLine;
    private PaymentContract.Presenter presenter;
    private RecyclerView cardRv;
    private LinearLayout cardLay, cashWalletLay;
    private Adapter adapter;
    private Dialog addCardDialog;
    private FrameLayout noCardLay;
    private CardView noCardCv;
    private FontTextView titleTv;
    private FontTextView descTv;
    private TickerView advTv;
    private TickerView txtWalletAmt;
    /**
     * Read by init, the adapter and the click and wallet handlers. It never changes after
     * construction.
     */
    private int screenType;
    /**
     * Set true on attach to a window and false on detach.
     */
    private boolean isAttached;
    private Button nextBtn;
    private FontTextView txt_no_pay;
    private FontTextView txt_pay_desc;
    private FontTextView txt_wallet_money;
    private LinearLayout walletLay, cashLay;
    /**
     * Parity counters: an even count means the next tap selects the row, and an odd count means it
     * deselects it. resetWalletSelection sets both to zero.
     */
    private int walletClickCount = 0;
    private int cashClickCount = 0;
    private FontTextView cashDesc;
    private Dialog mDialog;
    private AppCompatImageButton btnWalletSelect;
    private AppCompatImageButton btnCashSelect;
    /**
     * Written by CardImageTextWatcher as the index of the matching pattern, 0 when none matches.
     * It is sent with presenter.addCard.
     */
    private int cardType = 0;
    /**
     * Flags that hold 1 for selected and 0 for not selected. They choose the amounts shown,
     * whether the cash row and CVV rows show, and the presenter arguments.
     */
    private int walletSelected = 0, cashSelected = 0;
    private View cashLine;
    /**
     * originalAmt comes from showPayAmount. The other three come from walletPayDetail. The tickers
     * switch between the original and remaining values as the wallet is toggled.
     */
    private String originalAmt = "";
    private String remainingAmt = "";
    private String remainingWalletAmt = "";
    private String originalWalletAmt = "";
    /**
     * Set by moveToReceipt so that a later status 5 in travelStatusUpdate does not open the
     * receipt a second time.
     */
    private boolean ReceiptCalled;

    public PaymentView(@NonNull Context context, int type) {
        super(context);
        // screenType must be stored before init, because init branches on it.
        screenType = type;
        init();
    }

    /**
     * Grows v from 1px to its wrap-content height. The final frame switches to WRAP_CONTENT so
     * later content changes still resize it. Duration is the height in dp as milliseconds, for
     * example 300px at density 2 gives 150ms.
     */
    public static void expand(final View v) {

        v.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Midway the height is a fraction of the target: at interpolatedTime 0.5 with a
                // 300px target it is 150px.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks v from its last measured height to nothing. On the final frame it sets the view GONE
     * instead of writing a height of zero.
     */
    public static void collapse(final View v) {

        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);

                }else{
                    // At interpolatedTime 0.25 with a 200px start this gives 200 - 50 = 150px.
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int)(initialHeight  / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Inflates the layout, binds the views, sets fonts, localized texts and click listeners, then
     * adjusts for screenType. Type 1 hides the bottom bar and the next button, type 4 hides the
     * back arrow, and type 5 retitles the screen for adding wallet money.
     */
    private void init() {
        inflate(getContext(), R.layout.act_payment_layout, this);
        line = findViewById(R.id.vw_line);
        cashLine = findViewById(R.id.cash_line);
        walletLine = findViewById(R.id.wallet_line);
        txt_wallet_money = findViewById(R.id.txt_wallet_money);
        cardRv = findViewById(R.id.rv_cards);
        cardLay = findViewById(R.id.lay_ln_card);
        cashWalletLay = findViewById(R.id.cash_wallet_lay);
        noCardLay = findViewById(R.id.lay_fr_no_card);
        titleTv = findViewById(R.id.payment_title);
        advTv = findViewById(R.id.tv_adv);
        advTv.setTypeface(AppController.getInstance().getTypeFace(1));
        descTv = findViewById(R.id.tv_desc);
        walletLay = findViewById(R.id.wallet_lay);
        cashLay = findViewById(R.id.cash_lay);
        cashDesc = findViewById(R.id.cash_desc);
        txtWalletAmt = findViewById(R.id.wallet_amt);
        btnWalletSelect = findViewById(R.id.wallet_selection);
        btnWalletSelect.setOnClickListener(this);
        btnCashSelect = findViewById(R.id.cash_selection);
        btnCashSelect.setOnClickListener(this);
        walletLay.setOnClickListener(this);
        cashLay.setOnClickListener(this);
        // A vertical, non-reversed list for the saved cards.
        cardRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        LinearLayout bottomLay = findViewById(R.id.lay_ln_adv);
        FontButton addNoCardBtn = findViewById(R.id.btn_add_Card_no);
        nextBtn = findViewById(R.id.continue_phone);
        FontButton addCardBtn = findViewById(R.id.btn_add_Card);
        nextBtn.setTypeface(AppController.getInstance().getTypeFace(1));
        addCardBtn.setTypeface(AppController.getInstance().getTypeFace(1));
        addNoCardBtn.setTypeface(AppController.getInstance().getTypeFace(1));
        nextBtn.setOnClickListener(this);
        addCardBtn.setOnClickListener(this);
        addNoCardBtn.setOnClickListener(this);
        findViewById(R.id.ic_back).setOnClickListener(this);
        // Must run after cardRv is bound, because it attaches the swipe helper to cardRv.
        enableSwipeToDeleteAndUndo();
        txt_no_pay = findViewById(R.id.txt_no_pay);
        txt_pay_desc = findViewById(R.id.txt_pay_desc);
        titleTv.setText(com.jalnelor.util.NC.getString(R.string.payment));
        txt_wallet_money.setText(NC.getString(R.string.wallet_money));
        addCardBtn.setText(NC.getString(R.string.add_card));
        nextBtn.setText(NC.getString(R.string.next));
        txt_no_pay.setText(NC.getString(R.string.no_pay));
        txt_pay_desc.setText(NC.getString(R.string.payment_desc_no));
        addNoCardBtn.setText(NC.getString(R.string.add_card));
        descTv.setText(com.jalnelor.util.NC.getString(R.string.payment_desc));
        // Only these three types change the layout here. Type 3 keeps everything that was bound
        // above.
        switch (screenType) {
            case 1:
                bottomLay.setVisibility(View.GONE);
                bottomLay.setOnClickListener(this);
                nextBtn.setVisibility(View.GONE);
                titleTv.setText(com.jalnelor.util.NC.getString(R.string.payment));
                break;
            case 4:
                findViewById(R.id.ic_back).setVisibility(View.GONE);
                titleTv.setText(NC.getString(R.string.payment));
                break;
            case 5:
                titleTv.setText(com.jalnelor.util.NC.getString(R.string.add_wallet_money));
                break;
        }
    }

    @Override
    public void setPresenter(PaymentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Calls presenter.start only when a presenter is already set. setPresenter must therefore come
     * first, or nothing is loaded at this point.
     */
    @Override
    public void attachActivity(com.jalnelor.payment.PaymentActivity paymentActivity) {
        this.activity = paymentActivity;
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
    }

    /**
     * Builds a new full-screen add-card dialog on each call and stores it in addCardDialog so
     * cardAdded can dismiss it. It sends the card only when name, number, expiry and CVV are all
     * non-empty.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void openAddCard() {
        addCardDialog = new Dialog(activity);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = addCardDialog.getWindow();
        window.getAttributes().windowAnimations = R.style.DialogStyle;
        // Window features must be requested before setContentView on the next lines. Android
        // rejects a feature request after content is added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addCardDialog.setContentView(R.layout.add_card);
        TextInputLayout nameLytl = addCardDialog.findViewById(R.id.lay_tl_name);
        nameLytl.setTypeface(AppController.getInstance().getTypeFace(1));
        TextInputLayout cardLytl = addCardDialog.findViewById(R.id.lay_tl_card);
        cardLytl.setTypeface(AppController.getInstance().getTypeFace(1));
        TextInputLayout cvvLytl = addCardDialog.findViewById(R.id.lay_tl_cvv);
        cvvLytl.setTypeface(AppController.getInstance().getTypeFace(1));
        FontTextView expiryEdt = addCardDialog.findViewById(R.id.edt_expiry);
        FontTextView txtTitle = addCardDialog.findViewById(R.id.title_add_card);
        FontTextView txtExpiry = addCardDialog.findViewById(R.id.txt_expiry_date);
        txtTitle.setText(com.jalnelor.util.NC.getString(R.string.add_card));
        nameLytl.setHint(com.jalnelor.util.NC.getString(R.string.card_holder));
        cardLytl.setHint(com.jalnelor.util.NC.getString(R.string.reg_cardnumber));
        cvvLytl.setHint(com.jalnelor.util.NC.getString(R.string.cvv));
        txtExpiry.setText(com.jalnelor.util.NC.getString(R.string.expiry_date));
        expiryEdt.setHint(com.jalnelor.util.NC.getString(R.string.mm_yyyy));
        expiryEdt.setTypeface(AppController.getInstance().getTypeFace(1));
        final EditText nameEdt = addCardDialog.findViewById(R.id.edt_name);
        nameEdt.setTypeface(AppController.getInstance().getTypeFace(1));
        final AppCompatEditText cardNumEdt = addCardDialog.findViewById(R.id.edt_card);
        // The watcher sets cardType and the brand icon as digits are typed, and groups the digits
        // with spaces.
        cardNumEdt.addTextChangedListener(new CardImageTextWatcher(cardNumEdt));
        cardNumEdt.setTypeface(AppController.getInstance().getTypeFace(1));
        final EditText cvvEdt = addCardDialog.findViewById(R.id.edt_cvv);
        cvvEdt.setTypeface(AppController.getInstance().getTypeFace(1));
        addCardDialog.findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addCardDialog.dismiss();
            }
        });
        addCardDialog.findViewById(R.id.lay_ln_exipry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final MonthYearPickerDialog pickerDialog = new MonthYearPickerDialog();
                pickerDialog.setListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Writes the month and year joined by a slash, with no zero padding of the
                        // month.
                        expiryEdt.setText(monthOfYear + "/" + year);
                    }
                });
                pickerDialog.show(activity.getSupportFragmentManager(), "MonthYearPickerDialog");
            }
        });
        Button continueBtn = addCardDialog.findViewById(R.id.btn_continue);
        continueBtn.setTypeface(AppController.getInstance().getTypeFace(1));
        continueBtn.setText(com.jalnelor.util.NC.getString(R.string.add));
        continueBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(nameEdt.getText().toString()) && !TextUtils.isEmpty(cardNumEdt.getText().toString()) && !TextUtils.isEmpty(expiryEdt.getText().toString()) && !TextUtils.isEmpty(cvvEdt.getText().toString())) {

                    // Spaces inserted by the watcher are removed, so the presenter gets the digits
                    // only, along with the last detected cardType.
                    presenter.addCard(nameEdt.getText().toString(), cardNumEdt.getText().toString().replaceAll(" ", ""), cardType, expiryEdt.getText().toString(), cvvEdt.getText().toString());

                } else {
                    showMessage(0, com.jalnelor.util.NC.getString(R.string.info_card));
                }
            }
        });
        // Width and height are copied and set after show, so the dialog window fills the screen.
        addCardDialog.show();
        lp.copyFrom(window.getAttributes());
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Single click handler for every view this class registers. The selection buttons are routed
     * through their row layouts so both take the same toggle path.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_back:
                if (activity != null) {
                    activity.onBackPressed();
                }
                break;
            case R.id.cash_selection:
                // performClick runs the cash_lay branch below. Tapping the icon and tapping the
                // row therefore toggle the same state.
                cashLay.performClick();
                break;
            case R.id.wallet_selection:
                walletLay.performClick();
                break;
            case R.id.wallet_lay:
                // Wallet and cash choices are reset together here. Toggling the wallet always
                // clears any cash choice, with its button label and its hidden CVV row.
                if (cashSelected == 1) {
                    nextBtn.setText(NC.getString(R.string.next));
                    if (adapter != null && !adapter.getCards().isEmpty()) {
                        adapter.notifyDataSetChanged();
                    }
                }
                cashSelected = 0;
                cashClickCount = 0;
                btnCashSelect.setImageResource(R.drawable.ic_wallet_uncheck);
                // With walletClickCount 0 the first tap selects (1) and the second tap deselects
                // (0). The counter is bumped at the end of this branch.
                walletSelected = (walletClickCount % 2 == 0) ? 1 : 0;
                btnWalletSelect.setImageResource((walletSelected == 1) ? R.drawable.ic_wallet_check : R.drawable.ic_wallet_uncheck);
                advTv.setCharacterLists(TickerUtils.provideNumberList());
                // When selected, the ticker shows the amount still to pay after the wallet,
                // otherwise the full amount. The currency prefix comes from the session.
                advTv.setText(walletSelected == 1 ? presenter.getStringSession("Currency") + remainingAmt : presenter.getStringSession("Currency") + originalAmt);
                txtWalletAmt.setCharacterLists(TickerUtils.provideNumberList());
                txtWalletAmt.setText(walletSelected == 1 ? presenter.getStringSession("Currency") + remainingWalletAmt : presenter.getStringSession("Currency") + originalWalletAmt);
                // ChangeBounds animates the cash row into place when it is hidden. ChangeTransform
                // is used when it is already showing.
                if (cashLay.getVisibility() == GONE) {
                    TransitionManager.beginDelayedTransition(cashWalletLay, new ChangeBounds());
                } else {
                    TransitionManager.beginDelayedTransition(cashWalletLay, new ChangeTransform());
                }
                // The cash row appears only on screen type 4, with the wallet selected and a
                // positive remainder. An empty remainingAmt, before walletPayDetail stores it,
                // counts as "0".
                cashLay.setVisibility(screenType == 4 && walletSelected == 1 && Double.parseDouble(!TextUtils.isEmpty(remainingAmt) ? remainingAmt : "0") > 0 ? VISIBLE : GONE);
                cashLine.setVisibility(screenType == 4 && walletSelected == 1 && Double.parseDouble(!TextUtils.isEmpty(remainingAmt) ? remainingAmt : "0") > 0 ? VISIBLE : GONE);
                // Direction 1 slides the row in from the bottom. Any other value plays the reverse
                // animation with a bounds transition.
                layoutAnimation(cashLay, cashLay.getVisibility() == VISIBLE ? 1 : 2);
                walletClickCount++;
                break;
            case R.id.cash_lay:
                // Same parity toggle as the wallet. The button label switches to the cash label
                // while cash is chosen.
                cashSelected = (cashClickCount % 2 == 0) ? 1 : 0;
                btnCashSelect.setImageResource((cashSelected == 1) ? R.drawable.ic_wallet_check : R.drawable.ic_wallet_uncheck);
                TransitionManager.beginDelayedTransition(cardLay, new ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN));
                nextBtn.setText(cashSelected == 1 ? NC.getString(R.string.cash_pay_lbl) : NC.getString(R.string.next));
                // Rebinding lets the adapter hide the CVV row on screen type 4 while cash is
                // selected, and show it again when cash is deselected.
                if (adapter != null && !adapter.getCards().isEmpty()) {
                    adapter.notifyDataSetChanged();
                }
                cashClickCount++;
                break;
            case R.id.btn_add_Card:
            case R.id.btn_add_Card_no:
                openAddCard();
                break;
            // Each screen type maps to its own presenter call. Type 1 is absent because init hides
            // the next button on that screen.
            case R.id.continue_phone:
                switch (screenType) {
                    case 4:
                        if (walletSelected == 1) {
                            // Second argument: 0 when nothing is left to pay after the wallet, 0
                            // when cash is chosen, otherwise 1 if a card list exists. Third
                            // argument: the cash flag, sent only while something remains. An empty
                            // remainingAmt counts as "0", so for example remaining "0" always
                            // sends 0 and 0. A remainder paid by card needs its CVV.
                            if (Double.parseDouble(!TextUtils.isEmpty(remainingAmt) ? remainingAmt : "0") != 0 && cashSelected != 1 && adapter != null
                                    && (adapter.selCvv == null || TextUtils.isEmpty(adapter.selCvv.getText().toString())))
                                showMessage(0, com.jalnelor.util.NC.getString(R.string.info_cvv));
                            else
                                presenter.passengerTripPayment(walletSelected, Double.parseDouble(!TextUtils.isEmpty(remainingAmt) ? remainingAmt : "0") == 0 ? 0 : cashSelected == 1 ?
                                    0 : adapter != null ? 1 : 0, Double.parseDouble(!TextUtils.isEmpty(remainingAmt) ? remainingAmt : "0") == 0 ? 0 : cashSelected, adapter != null && adapter.selCvv != null ? adapter.selCvv.getText().toString() : "", adapter != null ? adapter.selectedCardId : "");
                        } else {
                            // Without the wallet, a card is required. A null adapter means no card
                            // list, so the payment warning is shown instead.
                            if (adapter != null) {
                                if (adapter.selCvv != null && !TextUtils.isEmpty(adapter.selCvv.getText().toString()))
                                    presenter.passengerTripPayment(0, 1, 0, adapter.selCvv.getText().toString(), adapter.selectedCardId);
                                else
                                    showMessage(0, com.jalnelor.util.NC.getString(R.string.info_cvv));
                            } else {
                                showMessage(0, com.jalnelor.util.NC.getString(R.string.payment_warn));
                            }
                        }
                        break;
                    case 3:
                        // Booking path. It takes no cash argument, and the cash row only ever
                        // appears on type 4.
                        if (walletSelected == 1) {
                            // Second argument is 0 when the wallet covers everything (an empty
                            // remainder counts as "0"), otherwise 1 for the card, which needs its CVV.
                            if (Double.parseDouble(!TextUtils.isEmpty(remainingAmt) ? remainingAmt : "0") != 0 && adapter != null
                                    && (adapter.selCvv == null || TextUtils.isEmpty(adapter.selCvv.getText().toString())))
                                showMessage(0, com.jalnelor.util.NC.getString(R.string.info_cvv));
                            else
                                presenter.saveBook(walletSelected, Double.parseDouble(!TextUtils.isEmpty(remainingAmt) ? remainingAmt : "0") == 0 ? 0 : 1, adapter != null && adapter.selCvv != null ? adapter.selCvv.getText().toString() : "", adapter != null ? adapter.selectedCardId : "");
                        } else {
                            if (adapter != null) {
                                if (adapter.selCvv != null && !TextUtils.isEmpty(adapter.selCvv.getText().toString()))
                                    presenter.saveBook(walletSelected, 1, adapter.selCvv.getText().toString(), adapter.selectedCardId);
                                else
                                    showMessage(0, com.jalnelor.util.NC.getString(R.string.info_cvv));
                            } else {
                                showMessage(0, com.jalnelor.util.NC.getString(R.string.payment_warn));
                            }
                        }
                        break;
                    // Adding wallet money always needs a card with its CVV. The wallet row is
                    // hidden on this screen by walletPayDetail.
                    case 5:
                        if (adapter != null) {
                            if (adapter.selCvv != null && !TextUtils.isEmpty(adapter.selCvv.getText().toString()))
                                presenter.addWallet(adapter.selCvv.getText().toString(), adapter.selectedCardId);
                            else
                                showMessage(0, com.jalnelor.util.NC.getString(R.string.info_cvv));
                        } else {
                            showMessage(0, com.jalnelor.util.NC.getString(R.string.payment_warn));
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Caches the views of one card row. The adapter toggles cvvLay on each bind to show the CVV
     * box only for the selected card.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_card;
        private FontTextView nameTv;
        private FontTextView numbTv;
        private EditText cvvEdt;
        private LinearLayout cvvLay;
        private LinearLayout rootLay;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_card = itemView.findViewById(R.id.iv_card);
            nameTv = itemView.findViewById(R.id.tv_name);
            numbTv = itemView.findViewById(R.id.tv_number);
            cvvEdt = itemView.findViewById(R.id.edt_cvv);
            cvvEdt.setTypeface(AppController.getInstance().getTypeFace(1));
            cvvLay = itemView.findViewById(R.id.lay_ln_cvv);
            rootLay = itemView.findViewById(R.id.root);
        }
    }


    /**
     * Lists the saved cards and tracks which card is selected. selCvv points to the CVV field of
     * the selected row as last bound, and the next button reads both selCvv and selectedCardId.
     */
    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        private LayoutInflater inflater;
        private ArrayList<CreditCardData> cards;
        private EditText selCvv;
        private String selectedCardId = "";
        private boolean isShowCvv;

        public Adapter(Context context, ArrayList<CreditCardData> cards) {
            this.inflater = LayoutInflater.from(context);
            this.cards = cards;
            // The first card is selected by default. An empty list leaves the id as "".
            if (cards.size() > 0)
                this.selectedCardId = cards.get(0).id;
            // isShowCvv controls the CVV box outside the wallet branch of onBindViewHolder. It is
            // false for type 1 and any other type not listed.
            switch (screenType) {
                case 1:
                    isShowCvv = false;
                    break;
                case 3:
                case 4:
                case 5:
                    isShowCvv = true;
                    break;
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.view_payment, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            CreditCardData data = cards.get(position);
            // Only the row at position 0 asks for focus on bind, which moves the cursor to its CVV
            // box.
            if (position == 0)
                holder.cvvEdt.requestFocus();
            holder.nameTv.setText(data.name);
            holder.numbTv.setText(data.card);
            // Type codes 1 to 3 use the same numbering as the watcher's icon switch: Visa,
            // Mastercard, American Express. Any other code gets the generic card icon.
            switch (data.getType()) {
                case 1:
                    holder.iv_card.setImageResource(R.drawable.ic_visa_card);
                    break;
                case 2:
                    holder.iv_card.setImageResource(R.drawable.ic_mastercard);
                    break;
                case 3:
                    holder.iv_card.setImageResource(R.drawable.ic_american_express);
                    break;
                default:
                    holder.iv_card.setImageResource(R.drawable.ic_credit_card);
                    break;
            }

            // On screen 4 with wallet_setting "1", the selected card shows its CVV only while cash
            // is not chosen. Elsewhere the selected card shows it only when isShowCvv is set.
            if (screenType == 4 && presenter.getStringSession("wallet_setting").equalsIgnoreCase("1")) {
                if (data.id.equalsIgnoreCase(selectedCardId) && cashSelected == 0) {
                    TransitionManager.beginDelayedTransition(holder.cvvLay);
                    holder.cvvLay.setVisibility(VISIBLE);
                    selCvv = holder.cvvEdt;
                } else {
                    holder.cvvLay.setVisibility(GONE);
                }
            } else {
                if (data.id.equalsIgnoreCase(selectedCardId) && isShowCvv) {
                    TransitionManager.beginDelayedTransition(holder.rootLay);
                    holder.cvvLay.setVisibility(VISIBLE);
                    selCvv = holder.cvvEdt;
                } else {
                    holder.cvvLay.setVisibility(GONE);
                }
            }


            // The card id is kept in the row's tag so the click reads the id of the row as
            // currently bound.
            holder.itemView.setTag(data.id);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changing the selection rebinds every row, so only the newly chosen card
                    // shows its CVV box and selCvv moves to it.
                    selectedCardId = (String) v.getTag();
                    holder.cvvEdt.requestFocus();
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        public ArrayList<CreditCardData> getCards() {
            return cards;
        }

        /**
         * Removes the entry from the list passed to the constructor and animates only that row
         * away.
         */
        void removeItem(int position) {
            cards.remove(position);
            notifyItemRemoved(position);
        }

    }

    /**
     * Swiping a card opens a confirm alert. Confirming asks the presenter to delete that card by
     * id. Cancelling rebinds the list so the swiped row slides back.
     */
    private void enableSwipeToDeleteAndUndo() {
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(getContext()) {
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, final int direction) {
                Utility.showAlert(activity, 0, NC.getString(R.string.message) + "", NC.getString(R.string.del_card), NC.getString(R.string.delete_card),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The position is read when the user confirms, not at swipe time.
                                // This way it reflects any adapter changes
                                // made while the alert was open.
                                final int position = viewHolder.getAdapterPosition();
                                // The row is not removed here; removal happens only after the
                                // presenter acts.
                                presenter.deleteCard(adapter.getCards().get(position).id);
                                dialog.dismiss();
                            }
                        },
                        NC.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A full refresh restores the row that the swipe had moved out of
                                // view.
                                adapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        },
                        false, 0);
            }
        };

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchhelper.attachToRecyclerView(cardRv);
    }

    /**
     * Code 121 shows an alert that cannot be dismissed, and code 171 opens the payment success
     * screen with msg. Every other code, including 0 used for validation messages in this class,
     * shows a plain alert with an OK button.
     */
    @Override
    public void showMessage(int code, String msg) {
        switch (code) {
            case 121:
                Utility.nonCancelableAlertView(activity, NC.getString(R.string.message) + "", msg, "",
                        "");
                break;
            case 171:
                PaymentSucessActivity.start(activity, msg, NC.getString(R.string.payment_successful), true, "");

                break;
            default:
                Utility.alert_view(activity, NC.getString(R.string.message) + "", msg, NC.getString(R.string.ok) + "", "");
                return;
        }
    }

    /**
     * The no-card layout is hidden only when the add-card dialog was opened here. presenter.start
     * is then called again, as attachActivity does, to reload the screen.
     */
    @Override
    public void cardAdded() {
        if (addCardDialog != null) {
            addCardDialog.dismiss();
            noCardLay.setVisibility(GONE);
        }
        presenter.start();
    }

    /**
     * Shows a blocking progress dialog only when the device is online. Each call builds a new
     * dialog and overwrites mDialog, and closeDialog dismisses only the latest one.
     */
    @Override
    public void showDialog() {
        try {
            if (NetworkStatus.isOnline(activity)) {
                View view = View.inflate(activity, R.layout.progress_bar, null);
                mDialog = new Dialog(activity, R.style.dialogwinddow);
                mDialog.setContentView(view);
                mDialog.setCancelable(false);
                mDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call when no dialog was ever shown. The null and isShowing checks skip the dismiss.
     */
    @Override
    public void closeDialog() {
        try {
            if (mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty list replaces the adapter and shows the cards. An empty or null list either
     * keeps the card section without a list (screens 3 and 4 with wallet_setting "1") or shows the
     * no-card layout.
     */
    @Override
    public void cardList(final ArrayList<CreditCardData> list) {
        TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.lay_ln_payment), new ChangeBounds());
        if (list != null && list.size() > 0) {
            noCardLay.setVisibility(GONE);
            adapter = new Adapter(getContext(), list);
            cardRv.setAdapter(adapter);
            cardLay.setVisibility(VISIBLE);
            cardRv.setVisibility(VISIBLE);
            // Scrolls after the next animation frame, so the new adapter has laid out its rows.
            // For example, 3 cards scroll to position 2.
            cardRv.postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    cardRv.scrollToPosition(list.size() - 1);
                }
            });
            line.setVisibility(VISIBLE);
        } else {
            if (screenType == 4 || screenType == 3) {
                if (presenter.getStringSession("wallet_setting").equalsIgnoreCase("1")) {
                    noCardLay.setVisibility(GONE);
                    line.setVisibility(VISIBLE);
                    cardLay.setVisibility(VISIBLE);
                    if (list != null && list.size() > 0) {
                        cardRv.setVisibility(VISIBLE);
                    } else {
                        // Clearing the adapter makes the next button treat the screen as having no
                        // card. It then shows the payment warning or pays by wallet alone.
                        adapter = null;
                        cardRv.setVisibility(GONE);
                    }
                } else {
                    noCardLay.setVisibility(VISIBLE);
                    line.setVisibility(GONE);
                    cardLay.setVisibility(GONE);
                }
            } else {
                line.setVisibility(GONE);
                cardLay.setVisibility(GONE);
                noCardLay.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void showPayAmount(String amount) {
        // Stored so the wallet toggle can return the ticker to the full amount.
        originalAmt = amount;
        advTv.setCharacterLists(TickerUtils.provideNumberList());
        advTv.setText(presenter.getStringSession("Currency") + amount);
    }

    @Override
    public void showPayMessage(String message) {
        // The marker "wallet", matched in any case, is replaced by a localized description. Any
        // other text is shown as given.
        if (message.equalsIgnoreCase("wallet")) {
            descTv.setText(NC.getString(R.string.add_wallet_card_desc));
        } else {
            descTv.setText(message);
        }
    }

    @Override
    public void moveToReceipt(String rid) {
        ReceiptCalled = true;
        ReceiptActivity.start(activity, rid);
    }

    /**
     * Status 5 stops the presenter's work and opens the receipt unless moveToReceipt already did.
     * Statuses 7, 8, 9, 10 and -1 stop it and return home. Other statuses are ignored.
     */
    @Override
    public void travelStatusUpdate(int status, String rid) {
        if (status == 5) {
            presenter.stopAll();
            if (!ReceiptCalled)
                ReceiptActivity.start(activity, rid);
        } else if (status == 8 || status == 9 || status == -1 || status == 10 || status == 7) {
            presenter.stopAll();
            HomeActivity.startActivity(activity);
        }
    }

    /**
     * Shows, hides and enables the wallet row per screen type, then stores the amounts and clears
     * any wallet or cash choice. The wallet row can be tapped only when walletInfo parses to more
     * than zero, so an empty or "0" balance leaves it disabled.
     */
    @Override
    public void walletPayDetail(String walletInfo, String remainingAmt, String remainingWallet) {
        switch (screenType) {
            case 3:
                walletLay.setEnabled(!TextUtils.isEmpty(walletInfo) && Double.parseDouble(walletInfo) > 0);
                btnWalletSelect.setEnabled(!TextUtils.isEmpty(walletInfo) && Double.parseDouble(walletInfo) > 0);
                walletLay.setVisibility(presenter.getStringSession("wallet_setting").equalsIgnoreCase("1") ? VISIBLE : GONE);
                walletLine.setVisibility(presenter.getStringSession("wallet_setting").equalsIgnoreCase("1") ? VISIBLE : GONE);
                break;
            case 5:
                walletLay.setVisibility(GONE);
                walletLine.setVisibility(GONE);
                break;
            case 1:
                walletLay.setVisibility(GONE);
                walletLine.setVisibility(GONE);
                break;
            case 4:
                walletLay.setVisibility(presenter.getStringSession("wallet_setting").equalsIgnoreCase("1") ? VISIBLE : GONE);
                walletLine.setVisibility(presenter.getStringSession("wallet_setting").equalsIgnoreCase("1") ? VISIBLE : GONE);
                walletLay.setEnabled(!TextUtils.isEmpty(walletInfo) && Double.parseDouble(walletInfo) > 0);
                btnWalletSelect.setEnabled(!TextUtils.isEmpty(walletInfo) && Double.parseDouble(walletInfo) > 0);
                break;
        }
        walletSelected = 0;
        cashSelected = 0;
        originalWalletAmt = walletInfo;
        // Stored before resetWalletSelection, which hides the cash row, so the next wallet tap
        // decides visibility from this new remainder.
        this.remainingAmt = remainingAmt;
        remainingWalletAmt = remainingWallet;
        btnWalletSelect.setImageResource(R.drawable.ic_wallet_uncheck);
        btnCashSelect.setImageResource(R.drawable.ic_wallet_uncheck);
        resetWalletSelection();
        txtWalletAmt.setCharacterLists(TickerUtils.provideNumberList());
        txtWalletAmt.setText(presenter.getStringSession("Currency") + walletInfo);
        // The cash description is filled with the currency followed by the remaining amount,
        // through the localized format string.
        cashDesc.setText(String.format(NC.getString(R.string.cash_pay_desc), presenter.getStringSession("Currency") + remainingAmt));
    }

    /**
     * Direction 1 loads the bottom-to-top layout animation. Any other value loads the
     * top-to-bottom one and also starts a bounds transition.
     */
    private void layoutAnimation(LinearLayout parent, int direction) {
        final Context context = parent.getContext();
        if (direction == 1) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                    context, R.anim.layout_anim_bottom_top);
            parent.setLayoutAnimation(controller);
        } else {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                    context, R.anim.layout_anim_top_bottom);
            parent.setLayoutAnimation(controller);
            TransitionManager.beginDelayedTransition(parent, new ChangeBounds());
        }
        // The layout animation runs on the parent's next layout pass.
        parent.scheduleLayoutAnimation();
    }

    @Override
    public void goBackWallet() {
        activity.onBackPressed();
    }

    /**
     * Zeroing both counters means the next tap on either row selects it. The cash row, its divider
     * and the cash button label are reset with them.
     */
    private void resetWalletSelection() {
        cashSelected = 0;
        walletSelected = 0;
        cashClickCount = 0;
        walletClickCount = 0;
        cashLay.setVisibility(GONE);
        cashLine.setVisibility(GONE);
        nextBtn.setText(NC.getString(R.string.next));
    }

    /**
     * Watches the card number field in the add-card dialog. It sets cardType and the brand icon
     * from the digits, and keeps the text in groups of four digits separated by spaces.
     */
    class CardImageTextWatcher implements TextWatcher {
        private AppCompatEditText cardEdt;
        final private static char space = ' ';
        final private String space_str = Character.toString(space);
        final private static char DIVIDER = ' ';
        final private static int DIVIDER_POSITION = 4;
        final private static int DIVIDER_MODULO = 5; // means divider position is every 5th symbol beginning with 1
        final private static int TOTAL_DIGITS = 16; // max numbers of digits allowed for credit card
        final private static int TOTAL_SYMBOLS = 19; // max numbers of length for credit card
        /**
         * Patterns are indexed by card type code. Index 0 is a placeholder, so codes 1 to 6 line
         * up with the icon switch below.
         */
        ArrayList<String> listOfPattern = new ArrayList<>();
        String[] patterns = {"", "^4[0-9]{4,}$", "^5[1-5][0-9]{4,}$", "^3[47][0-9]{4,}$", "^3(?:0[0-5]|[68][0-9])[0-9]{4,}$",
                "^6(?:011|5[0-9]{4})[0-9]{3,}$", "^(?:2131|1800|35[0-9]{3})[0-9]{3,}$"};


        CardImageTextWatcher(AppCompatEditText cardEdt) {
            this.cardEdt = cardEdt;
        }

        public void afterTextChanged(Editable s) {
            // Spaces are removed before matching, so grouping does not affect brand detection.
            String digits = s.toString().replaceAll(space_str, "");
            boolean matched = false;
            // The loop does not break, so when more than one pattern matches, the highest matching
            // index decides cardType and the icon. Index 0 is never tested, and cardType is 0
            // while nothing matches.
            cardType = 0;
            for (int cCode = 1; cCode < patterns.length; cCode++) {
                if (digits.matches(patterns[cCode])) {
                    cardType = cCode;
                    switch (cCode) {
                        case 1:
                            cardEdt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visa_card, 0);
                            break;
                        case 2:
                            cardEdt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mastercard, 0);
                            break;
                        case 3:
                            cardEdt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_american_express, 0);
                            break;
                        default:
                            cardEdt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_credit_card, 0);
                            break;
                    }
                    matched = true;
                }
            }
            // With no matching pattern the field falls back to the generic card icon, and cardType
            // stays 0.
            if (!matched) {
                cardEdt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_credit_card, 0);
            }

            // A trailing space at a length that is a multiple of 5 is deleted. For example, "1234
            // " with length 5 becomes "1234". Editing s here runs this watcher again, and the new
            // length of 4 stops any further change.
            if (s.length() > 0 && (s.length() % DIVIDER_MODULO) == 0) {
                final char c = s.charAt(s.length() - 1);
                if (space == c) {
                    s.delete(s.length() - 1, s.length());
                }
            }
            // A digit landing at a length that is a multiple of 5 gets a space inserted before it,
            // for example "12345" becomes "1234 5". The split limit of three groups caps the text
            // at three spaces: "1234 5678 90123" still splits into 3 parts and gains a space,
            // while four parts do not.
            if (s.length() > 0 && (s.length() % DIVIDER_MODULO) == 0) {
                char c = s.charAt(s.length() - 1);
                if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                    s.insert(s.length() - 1, String.valueOf(space));
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
}

/*
 * Builds the wallet screen from the activity_wallet layout and handles its input. There are three
 * preset amount buttons, an amount field that always begins with the session currency, and Add
 * Money, which opens PaymentActivity with the entered amount. A text watcher keeps the currency
 * prefix and enables Add Money only for a positive amount. showWallet fills the buttons and the
 * ticker total, and switches card backgrounds on the last recharge date. The activity must be
 * attached and the presenter set before any input arrives, since handlers read activity and
 * currency.
 */
package com.jalnelor.wallet;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalnelor.R;
import com.jalnelor.Widgets.FontButton;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.payment.PaymentActivity;
import com.jalnelor.util.AppController;
import com.jalnelor.util.CL;
import com.jalnelor.util.NC;
import com.jalnelor.util.ShowToast;
import com.jalnelor.util.Utility;
import com.jalnelor.walletHistory.WalletHistoryActivity;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletView extends FrameLayout implements WalletContract.View, View.OnClickListener {
    private WalletActivity activity;
    private WalletContract.Presenter presenter;
    private FontButton btnWallet1,btnWallet_2,btnWallet_3,btnAddMoney;
    private AppCompatEditText edtWallAmt;
    private FontTextView txtLastRechargeDate;
    private View cardBgLay, cardBlackBgLay;
    private TickerView txtWalletTotalAmt;
    private LinearLayout walletHistoryLay;
    private boolean isAttached;
    /**
     * Trimmed session currency. It is the required prefix of the amount field and is stripped
     * before parsing. It stays null until setPresenter runs.
     */
    private String currency;
    private FontTextView wallet_desc, add_wallet_desc;

    public WalletView(@NonNull Context context) {
        super(context);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.activity_wallet, this);
        walletHistoryLay=findViewById(R.id.wallet_history_lay);
        btnWallet1=findViewById(R.id.btn_wallet_1);
        btnWallet_2=findViewById(R.id.btn_wallet_2);
        btnWallet_3=findViewById(R.id.btn_wallet_3);
        btnAddMoney=findViewById(R.id.btn_add_money);
        edtWallAmt= findViewById(R.id.edt_wallet_amt_input);
        cardBgLay=findViewById(R.id.card_bg_lay);
        cardBlackBgLay=findViewById(R.id.card_black_lay);
        txtWalletTotalAmt=findViewById(R.id.wallet_total_amt);
        txtWalletTotalAmt.setTypeface(AppController.getInstance().getTypeFace(1));
        txtLastRechargeDate=findViewById(R.id.last_recharge_date);

        wallet_desc     =  (FontTextView)findViewById(R.id.wallet_desc);
        add_wallet_desc =  (FontTextView)findViewById(R.id.add_wallet_desc);

        txtLastRechargeDate.setText( NC.getResources().getString(R.string.last_recharged_date));
        wallet_desc.setText( NC.getResources().getString(R.string.wallet_desc));
        add_wallet_desc.setText( NC.getResources().getString(R.string.add_wallet_desc));

        btnAddMoney.setText( NC.getResources().getString(R.string.add_money));

        FontTextView txtWalletHistory = (FontTextView)findViewById(R.id.txt_wallet_history);
        txtWalletHistory.setText( NC.getResources().getString(R.string.wallet_history));

        // Back and wallet history share this class's onClick, which dispatches on view id.
        findViewById(R.id.ic_back).setOnClickListener(this);
        findViewById(R.id.txt_wallet_history).setOnClickListener(this);
        btnWallet1.setOnClickListener(this);
        btnWallet_2.setOnClickListener(this);
        btnWallet_3.setOnClickListener(this);
        btnAddMoney.setOnClickListener(this);
        edtWallAmt.setTextColor(CL.getResources().getColor(getContext(), R.color.btn_gradient_1));
        // The watcher reads activity and currency. These are assigned only by attachActivity, and
        // by setPresenter and showWallet.
        edtWallAmt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The index counts the currency prefix. With a one-character currency such as "$",
                // typing "0" gives "$0", and index 1 is '0', so the user is warned and the field
                // cleared.
                if(edtWallAmt.getText().length()>=2){
                    char firstDigit=edtWallAmt.getText().toString().charAt(1);
                    if(firstDigit=='0'){
                        ShowToast.center(activity, activity.getString(R.string.wallet_input_warn));
                        // Clearing re-enters the watcher. afterTextChanged then finds no currency
                        // prefix and puts the bare currency back.
                        edtWallAmt.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit that removes or changes the prefix replaces the text with the currency
                // alone and moves the cursor to the end. This setText re-enters the watcher, and
                // the nested pass sees a valid prefix.
                if (!s.toString().startsWith(currency)) {
                    edtWallAmt.setText(currency);
                    Selection.setSelection(edtWallAmt.getText(), edtWallAmt.getText().length());
                }

                try {
                    // The currency is removed, and an empty remainder counts as "0". For example
                    // "$25" becomes "25", which parses to 25.0 and enables Add Money.
                    String enteredAmt = edtWallAmt.getText().toString().trim().replaceAll(currency,"").equalsIgnoreCase("")?
                            "0":edtWallAmt.getText().toString().trim().replace(currency, "");
                    // ParseDouble gives -1 for text it cannot parse, so such input takes the else
                    // branch like zero: the presets are outlined and Add Money is disabled and
                    // greyed.
                    if (ParseDouble(enteredAmt) > 0) {
                        btnAddMoney.setEnabled(true);
                        setGradientDrawable(btnAddMoney);
                    } else {
                        walletButtonReset(btnWallet1, btnWallet_2, btnWallet_3);
                        btnAddMoney.setEnabled(false);
                        btnAddMoney.setBackgroundColor(CL.getResources().getColor(activity, R.color.md_grey_400));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Gives 0 for null or empty input, the parsed value when it can, and -1 on any parse failure,
     * so callers treat only values above zero as an amount.
     */
    private double ParseDouble(String strNumber) {
        if (strNumber != null && strNumber.length() > 0) {
            try {
                return Double.parseDouble(strNumber);
            } catch (Exception e) {
                return -1;
            }
        } else
            return 0;
    }

    @Override
    public void setPresenter(WalletContract.Presenter presenter) {
        this.presenter = presenter;
        // The watcher and the Add Money handler both depend on this value.
        currency = presenter.getStringSession("Currency").trim();
    }

    @Override
    public void attachActivity(WalletActivity activity) {
        this.activity = activity;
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
     * Scales by the activity's display density. For example, 8 dp at density 2.0 gives 16 px. It
     * needs the activity to be attached.
     */
    public int dpToPx(int dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    @Override
    public void onClick(View view) {
        // Every click, including back, history and Add Money, first goes through the selection
        // swap. For any id other than the three presets, this outlines all three presets.
        walletButtonSelectionSwap(view);
        switch (view.getId()){
            case R.id.btn_add_money:
                // Add Money is enabled only after the watcher parsed a positive amount. Here the
                // currency is stripped again and an empty remainder becomes "0" before parsing.
                PaymentActivity.start(activity,5, null,Double.parseDouble(edtWallAmt.getText().toString().trim().replaceAll(currency,"")
                        .equalsIgnoreCase("")?
                        "0":edtWallAmt.getText().toString().trim().replace(currency, "")),view,"",false);
                // Clearing makes the watcher restore the bare currency, which also disables Add
                // Money again.
                edtWallAmt.setText("");
                break;
            case R.id.txt_wallet_history:
                WalletHistoryActivity.start(activity,view);
                break;
            case R.id.ic_back:
                activity.onBackPressed();
                break;
        }
    }

    @Override
    public void showMessage(int type, String message) {
        // Shows the message in an alert with a single OK button. The type argument is not used.
        Utility.alert_view(activity, NC.getResources().getString(R.string.message)+"",
                message, NC.getResources().getString(R.string.ok)+"","");
    }

    /**
     * A preset click gives that button the gradient and white text, copies its label (currency
     * plus amount) into the field, and outlines the other two. The copy fires the watcher, which
     * enables Add Money.
     */
    private void walletButtonSelectionSwap(View view){
        switch (view.getId()) {
            case R.id.btn_wallet_1:
                btnWallet1.setTextColor(CL.getResources().getColor(activity, R.color.white));
                setGradientDrawable(btnWallet1);
                setEdtWallAmt(btnWallet1.getText().toString());
                walletButtonReset(btnWallet_2,btnWallet_3);
                break;
            case R.id.btn_wallet_2:
                btnWallet_2.setTextColor(CL.getResources().getColor(activity, R.color.white));
                setGradientDrawable(btnWallet_2);
                setEdtWallAmt(btnWallet_2.getText().toString());
                walletButtonReset(btnWallet1,btnWallet_3);
                break;
            case R.id.btn_wallet_3:
                btnWallet_3.setTextColor(CL.getResources().getColor(activity, R.color.white));
                setGradientDrawable(btnWallet_3);
                setEdtWallAmt(btnWallet_3.getText().toString());
                walletButtonReset(btnWallet1,btnWallet_2);
                break;
            default:
                walletButtonReset(btnWallet1,btnWallet_2,btnWallet_3);
                break;
        }
    }

    /**
     * Outlined look for an unselected preset: a white rounded rectangle with a 3-pixel stroke in
     * the first gradient color.
     */
    private void setBackgroundChange(FontButton button){
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(new float[]{8,8,8,8,8,8,8,8});
        gd.setColor(CL.getResources().getColor(activity, R.color.white));
        gd.setStroke(3, CL.getResources().getColor(activity, R.color.btn_gradient_1));
        button.setBackgroundDrawable(gd);
    }

    private void setGradientDrawable(FontButton button){
        int adaptiveStartColor      =   CL.getResources().getColor(activity, R.color.btn_gradient_1);
        int adaptiveEndColor        =   CL.getResources().getColor(activity, R.color.btn_gradient_2);
        int adaptiveRippleColor     =   CL.getResources().getColor(activity, R.color.white);
        // Both branches do the same thing, because getAdaptiveRippleDrawable makes its own version
        // choice.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            button.setBackground(WalletView.getAdaptiveRippleDrawable(adaptiveStartColor,
                    adaptiveEndColor, adaptiveRippleColor));
        } else {
            button.setBackground(WalletView.getAdaptiveRippleDrawable(adaptiveStartColor,
                    adaptiveEndColor, adaptiveRippleColor));
        }
    }

    /**
     * On Lollipop and above it returns a ripple over a left-to-right gradient from normalColor to
     * pressedColor with a 10-pixel corner radius, clipped by getRippleMask. Older versions get a
     * state list in which pressed, focused and activated show pressedColor.
     */
    public static Drawable getAdaptiveRippleDrawable(
            int normalColor, int pressedColor, int rippleColor) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable normal = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT, new int[]{normalColor, pressedColor});
            normal.setCornerRadius(10.0f);
            return new RippleDrawable(ColorStateList.valueOf(rippleColor), normal, getRippleMask(rippleColor));
        } else {
            return getStateListDrawable(normalColor, pressedColor);
        }
    }
    /**
     * All eight corner radii are 3 pixels, which gives the ripple's rounded bounds.
     */
    private static Drawable getRippleMask(int color) {
        float[] outerRadii = new float[8];
        Arrays.fill(outerRadii, 3.0f);
        RoundRectShape r = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(r);
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }
    public static StateListDrawable getStateListDrawable(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        drawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(pressedColor));
        drawable.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(pressedColor));
        // The empty state set matches any state. StateListDrawable uses the first matching entry,
        // so this default has to be added last.
        drawable.addState(new int[]{}, new ColorDrawable(normalColor));
        return drawable;
    }

    /**
     * Puts each given button back to the outlined look with text in the first gradient color.
     */
    private void walletButtonReset(FontButton... button){
        for (FontButton aButton : button) {
            setBackgroundChange(aButton);
            aButton.setTextColor(CL.getResources().getColor(activity, R.color.btn_gradient_1));
        }
    }

    /**
     * Places the cursor after the copied label, so further typing appends to the amount.
     */
    private void setEdtWallAmt(String value){
        edtWallAmt.setText( value);
        edtWallAmt.setSelection(edtWallAmt.getText().length());
    }

    @Override
    public void showWallet(JSONObject result) {
        // Reads the currency again, so a session value that changed after setPresenter is picked
        // up.
        currency=presenter.getStringSession("Currency").trim();
        // Leaves only the currency in the field. The watcher parses that as zero, which outlines
        // the presets and disables Add Money.
        edtWallAmt.setText(presenter.getStringSession("Currency").trim());
        Selection.setSelection(edtWallAmt.getText(), edtWallAmt.getText().length());
        try {
            // Each label is the currency followed by the amount from the server, so a preset click
            // puts a valid prefixed amount in the field.
            btnWallet1.setText(presenter.getStringSession("Currency").trim()+result.getString("wallet_amount1"));
            btnWallet_2.setText(presenter.getStringSession("Currency").trim()+result.getString("wallet_amount2"));
            btnWallet_3.setText(presenter.getStringSession("Currency").trim()+result.getString("wallet_amount3"));
            // The ticker animates only between characters in its lists, so the digit list must be
            // set before the total.
            txtWalletTotalAmt.setCharacterLists(TickerUtils.provideNumberList());
            txtWalletTotalAmt.setText(presenter.getStringSession("Currency").trim()+result.getString("passenger_wallet_amt"));
            // An empty last_wallet_recharge_date hides the date and the history link and shows the
            // plain card. Otherwise the dark card, the date line and the history link are shown.
            if(result.getString("last_wallet_recharge_date").equalsIgnoreCase("")){
                txtLastRechargeDate.setVisibility(GONE);
                walletHistoryLay.setVisibility(GONE);
                cardBlackBgLay.setVisibility(GONE);
                cardBgLay.setVisibility(VISIBLE);
            }else{
                cardBlackBgLay.setVisibility(VISIBLE);
                cardBgLay.setVisibility(GONE);
                txtLastRechargeDate.setVisibility(VISIBLE);
                walletHistoryLay.setVisibility(VISIBLE);
                txtLastRechargeDate.setText(activity.getString(R.string.last_recharged_date)+" "+result.getString("last_wallet_recharge_date"));
            }
        } catch (JSONException e) {
            // A missing key stops the update at that point. Fields set before it keep their new
            // values.
            e.printStackTrace();
        }

    }
}

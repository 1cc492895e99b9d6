/*
 * Runs the passenger sign-up screen: it fills a form and a salutation picker, checks the entries,
 * and posts them as JSON with type=passenger_signup. A server reply with status 1 saves the
 * returned profile to the session and opens HomeActivity. Status 2 clears the form and passes the
 * returned phone and OTP data to VerificationActivity. Any other status shows the server's
 * message. Two inner APIResult classes send their request from the constructor and handle the
 * reply in getResult. A clickable span in the terms line fetches the terms page and opens it in
 * TermsAndConditions.
 */
package com.jalnelor.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalnelor.Login.countrycode.CountryCodePicker;
import com.jalnelor.MainActivity;
import com.jalnelor.R;
import com.jalnelor.TermsAndConditions;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.interfaces.APIResult;
import com.jalnelor.limoHome.HomeActivity;
import com.jalnelor.service.APIService_Retrofit_JSON;
import com.jalnelor.util.AppController;
import com.jalnelor.util.CL;
import com.jalnelor.util.NC;
import com.jalnelor.util.SessionSave;
import com.jalnelor.util.TaxiUtil;
import com.jalnelor.util.TransitionHelper;
import com.shawnlin.numberpicker.NumberPicker;
import com.transitionseverywhere.TransitionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All button and field taps go to the single onClick below, which picks an action by view id, so
 * each clickable view must be registered with this activity as its listener.
 */
public class RegisterActivity extends MainActivity implements View.OnClickListener {
    private EditText edt_salutation, edt_mobile, edt_name, edt_pass, edt_email, edt_referal;
    private CountryCodePicker ccp;
    private ImageView back_click, referralinfo;
    private Button signup_submit;
    private String[] salutation;
    private NumberPicker numberPicker;
    private FontTextView salDone, signup, enter_Det, txtTermscheck;
    private LinearLayout signupLay;
    private CheckBox checkBox;

    /**
     * Puts the caller's message under the "Message" extra. On Lollipop and above it also runs a
     * scene transition that shares the given view under the trans_tool_next transition name; older
     * versions get a plain start.
     */
    public static void startActivity(Activity activity, View view, String message) {
        Intent signup = new Intent(activity, RegisterActivity.class);
        signup.putExtra("Message", message);
        if (TaxiUtil.isLollipopHigher()) {
            Bundle bndlanimation = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, TransitionHelper.
                    createSafeTransitionParticipants(activity, false, new Pair<>(view, activity.getString(R.string.trans_tool_next)))).toBundle();
            activity.startActivity(signup, bndlanimation);
        } else {
            activity.startActivity(signup);
        }
    }

    /**
     * Sets up the window animations as a side effect before returning the layout id.
     */
    @Override
    public int setLayout() {
        TaxiUtil.setupWindowAnimations(getWindow(), this);
        return R.layout.activity_register;
    }

    @Override
    public void Initialize() {
        // Uses the parsed string array when parseStringArray returns non-null and falls back to
        // the bundled sal_type array otherwise; it is called twice, once to test and once to use.
        salutation = NC.getResources().parseStringArray() != null ? NC.getResources().parseStringArray() : getResources().getStringArray(R.array.sal_type);
        numberPicker = findViewById(R.id.number_picker);
        numberPicker.setDividerColor(ContextCompat.getColor(this, R.color.btn_gradient_1));
        numberPicker.setTypeface(AppController.getInstance().getTypeFace(1));
        numberPicker.setMinValue(0);
        numberPicker.setValue(1);
        // The picker's range is 0 to length-1, so a picker value is always a direct index into
        // salutation, which the done handler relies on.
        numberPicker.setMaxValue(salutation.length - 1);
        numberPicker.setDisplayedValues(salutation);
        numberPicker.setFadingEdgeEnabled(false);
        txtTermscheck = findViewById(R.id.txttermscheck);
        salDone = findViewById(R.id.tv_sal_done);
        signupLay = findViewById(R.id.lay_signup);
        checkBox = findViewById(R.id.termscheck);
        checkBox.setTypeface(AppController.getInstance().getTypeFace(1));
        back_click = findViewById(R.id.back_click);

        TextInputLayout salLay = findViewById(R.id.salutation);
        TextInputLayout nameLay = findViewById(R.id.name_txt);
        TextInputLayout passLay = findViewById(R.id.pass_txt);
        TextInputLayout mailLay = findViewById(R.id.email_txt);
        TextInputLayout mobileLay = findViewById(R.id.mobile_txt);
        salLay.setTypeface(AppController.getInstance().getTypeFace(1));
        nameLay.setTypeface(AppController.getInstance().getTypeFace(1));
        passLay.setTypeface(AppController.getInstance().getTypeFace(1));
        mailLay.setTypeface(AppController.getInstance().getTypeFace(1));
        mobileLay.setTypeface(AppController.getInstance().getTypeFace(1));
        edt_salutation = findViewById(R.id.edt_salutation);
        edt_salutation.setTypeface(AppController.getInstance().getTypeFace(1));
        ccp = findViewById(R.id.ccp);
        edt_mobile = findViewById(R.id.edt_mobileno);
        edt_mobile.setTypeface(AppController.getInstance().getTypeFace(1));
        edt_name = findViewById(R.id.edt_name);
        edt_name.setTypeface(AppController.getInstance().getTypeFace(1));
        edt_pass = findViewById(R.id.edt_pass);
        edt_pass.setTypeface(AppController.getInstance().getTypeFace(1));
        edt_email = findViewById(R.id.edt_email);
        edt_email.setTypeface(AppController.getInstance().getTypeFace(1));
        edt_referal = findViewById(R.id.edt_referal);
        referralinfo = findViewById(R.id.referralinfo);
        signup_submit = findViewById(R.id.signup_submit);
        signup_submit.setTypeface(AppController.getInstance().getTypeFace(1));
        edt_salutation.setText(NC.getString(R.string.salutation_value));
        // Preselects the country picker from the ISO code stored in the session under
        // "country_iso_code".
        ccp.setCountryForNameCode(SessionSave.getSession("country_iso_code", this));
        ccp.setTypeFace(AppController.getInstance().getTypeFace(1));
        signup = findViewById(R.id.signup);
        enter_Det = findViewById(R.id.enter_Det);
        signup.setText(NC.getResources().getString(R.string.signup));
        enter_Det.setText(NC.getResources().getString(R.string.enter_det));
        salLay.setHint(NC.getResources().getString(R.string.title));
        salDone.setText(NC.getResources().getString(R.string.done));
        nameLay.setHint(NC.getResources().getString(R.string.name_txt));
        passLay.setHint(NC.getResources().getString(R.string.password));
        mailLay.setHint(NC.getResources().getString(R.string.email_txt));
        mobileLay.setHint(NC.getResources().getString(R.string.mobileno));
        signup_submit.setText(NC.getResources().getString(R.string.submit));
        // Only the salutation field is registered here; setOnclickListener registers the back,
        // submit, referral-info and done views.
        edt_salutation.setOnClickListener(this);
        setOnclickListener();
        // The terms text must appear literally in this combined string, because makeLinks searches
        // for it to place the clickable span.
        txtTermscheck.setText(NC.getString(R.string.sign_agree) + " " + NC.getString(R.string.terms_cond));
        makeLinks(txtTermscheck, new String[]{NC.getString(R.string.terms_cond)}, new ClickableSpan[]{termsOfServicesClick});
        edt_referal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Hardware Enter or the keyboard's Done action on the referral field submits the
                // form through the button's click path. Returning false leaves the event
                // unconsumed, so the default editor handling still runs.
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (id == EditorInfo.IME_ACTION_DONE)) {
                    signup_submit.performClick();
                }
                return false;
            }
        });
        // On Lollipop and above the window draws the status bar background itself, which is
        // required for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(CL.getResources().getColor(RegisterActivity.this, R.color.white));
        }
    }

    /**
     * Clears every input except the referral field. It is called on the status-2 reply before the
     * verification screen opens.
     */
    private void reset() {
        edt_salutation.setText("");
        edt_name.setText("");
        edt_pass.setText("");
        edt_email.setText("");
        edt_mobile.setText("");
    }

    private void setOnclickListener() {
        back_click.setOnClickListener(this);
        signup_submit.setOnClickListener(this);
        referralinfo.setOnClickListener(this);
        salDone.setOnClickListener(this);
    }

    /**
     * The validation chain short-circuits, so it stops at the first failing check. If email is
     * empty, only the phone is checked; otherwise only the email is, and the phone is sent
     * unchecked. For example, name "Ana", password given, email blank and phone "5551234"
     * validates the phone.
     */
    private void RegisterData() {
        String title = edt_salutation.getText().toString();
        String phone = edt_mobile.getText().toString();
        String name = edt_name.getText().toString();
        String email = edt_email.getText().toString();
        String password = edt_pass.getText().toString();
        if (validations(ValidateAction.isValidSalutation, this, title) &&
                validations(ValidateAction.isValidFirstname, this, name) &&
                validations(ValidateAction.isValidPassword, this, password) &&
                (TextUtils.isEmpty(email) ? validations(ValidateAction.isValidphone, this, phone) :
                        validations(ValidateAction.isValidMail, this, email)) &&
                (validations(ValidateAction.isCheckboxChecked, this, String.valueOf(checkBox.isChecked())))) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("salutation", title);
                obj.put("name", name);
                obj.put("email", email);
                obj.put("password", password);
                obj.put("phone", phone);
                // An empty phone means email-only sign-up: type "2" with blank country fields.
                // Otherwise type is "1" and both the dial code shown by the picker and its ISO
                // name code are sent.
                if (TextUtils.isEmpty(phone)) {
                    obj.put("type", "2");
                    obj.put("country_code", "");
                    obj.put("country_iso_code", "");
                } else {
                    obj.put("type", "1");
                    obj.put("country_code", ccp.getTextView_selectedCountry().getText().toString().trim());
                    obj.put("country_iso_code", ccp.getSelectedCountryNameCode());
                }
                obj.put("device_id", TaxiUtil.mDevice_id);
                // Falls back to the session's "mDevice_id" value when Firebase has no token yet.
                obj.put("device_token", FirebaseInstanceId.getInstance().getToken() == null ? SessionSave.getSession("mDevice_id", this) : FirebaseInstanceId.getInstance().getToken());
                obj.put("device_type", "1");
                // Building the SignUp object sends the request at once; the reply comes back in
                // its getResult.
                new SignUp("type=passenger_signup", obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The constructor fires the request and registers this instance as the callback, so each
     * submit creates one request and one handler.
     */
    private class SignUp implements APIResult {
        private SignUp(String URL, JSONObject passobj) {
            new APIService_Retrofit_JSON(RegisterActivity.this, SignUp.this, passobj, false).execute(URL);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            // The reply's integer "status" picks the branch: 1 is a completed sign-up, 2 needs
            // phone verification, and any other value shows the server's "message".
            if (isSuccess) {
                try {
                    JSONObject jobject = new JSONObject(result);
                    if (jobject.getInt("status") == 1) {
                        // The referral code and profile name come from the on-screen fields at the
                        // moment the reply arrives, while the email, id, phone, country code,
                        // corporate flag and image come from the response's "detail" object.
                        SessionSave.saveSession("ref_txt", edt_referal.getText().toString(), RegisterActivity.this);
                        SessionSave.saveSession("Email", jobject.getJSONObject("detail").getString("email"), RegisterActivity.this);
                        SessionSave.saveSession("Id", jobject.getJSONObject("detail").getString("passenger_id"), RegisterActivity.this);
                        SessionSave.saveSession("Phone", jobject.getJSONObject("detail").getString("phone"), RegisterActivity.this);
                        SessionSave.saveSession("ProfileName", edt_name.getText().toString(), RegisterActivity.this);
                        // "Register" is set to an empty string here and in the error branch alike.
                        SessionSave.saveSession("Register", "", RegisterActivity.this);
                        SessionSave.saveSession("CountyCode", jobject.getJSONObject("detail").getString("country_code"), RegisterActivity.this);
                        SessionSave.saveSession("CorporatePassenger", jobject.getJSONObject("detail").getString("corporate"), RegisterActivity.this);
                        SessionSave.saveSession("ProfileImage", jobject.getJSONObject("detail").getString("profile_image"), RegisterActivity.this);
                        try {
                            HomeActivity.startActivity(RegisterActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (jobject.getInt("status") == 2) {
                        // Form fields are cleared first so they are empty if the user returns from
                        // verification. "otp" and "otp_show" are read from the top level of the
                        // response, and the other values from "detail".
                        reset();
                        Bundle Info = new Bundle();
                        Info.putString("type", "1");
                        Info.putString("phone_exist", jobject.getJSONObject("detail").getString("phone_exist"));
                        Info.putString("phone", jobject.getJSONObject("detail").getString("phone"));
                        Info.putString("country", jobject.getJSONObject("detail").getString("country_code"));
                        Info.putString("otp", jobject.getString("otp"));
                        Info.putString("Id", jobject.getJSONObject("detail").getString("id"));
                        Info.putString("otp_show", jobject.getString("otp_show"));
                        Intent intent = new Intent(RegisterActivity.this, VerificationActivity.class);
                        intent.putExtras(Info);
                        startActivity(intent);
                    } else {
                        SessionSave.saveSession("Register", "", RegisterActivity.this);
                        alert_view(RegisterActivity.this, "" + NC.getResources().getString(R.string.message), "" + jobject.getString("message"), "" + NC.getResources().getString(R.string.ok), "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The toast is posted through runOnUiThread so it appears on the main thread,
                // whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowToast(RegisterActivity.this, getString(R.string.server_con_error));
                    }
                });
            }
        }
    }

    /**
     * Fetches the terms page. passobj is not used; the full URL is built from API_BASE_URL, the
     * session's "Lang" and "encode" values and the given suffix. For example, the span's suffix
     * yields base + "/?lang=" + lang + "&encode=" + encode +
     * "&type=dynamic_page&pagename=3&device_type=1".
     */
    private class ShowWebpage implements APIResult {
        public ShowWebpage(String URL, JSONObject passobj) {
            new APIService_Retrofit_JSON(RegisterActivity.this, ShowWebpage.this,
                    true, TaxiUtil.API_BASE_URL + "/?lang=" + SessionSave.getSession("Lang", RegisterActivity.this) + "&encode=" +
                    SessionSave.getSession("encode", RegisterActivity.this) + URL).execute();
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                if (isSuccess) {
                    // The raw response body is passed unparsed as "content". The bundle adds the
                    // page title under "name" and status true.
                    Intent view_page = new Intent(RegisterActivity.this, TermsAndConditions.class);
                    Bundle b = new Bundle();
                    view_page.putExtra("content", result);
                    b.putString("name", getString(R.string.termcond));
                    b.putBoolean("status", true);
                    view_page.putExtras(b);
                    startActivity(view_page);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowToast(RegisterActivity.this, getString(R.string.server_con_error));
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the salutation field reveals the picker and its done button with an animated
            // layout change on signupLay.
            case R.id.edt_salutation:
            case R.id.salutation:
                TransitionManager.beginDelayedTransition(signupLay);
                numberPicker.setVisibility(View.VISIBLE);
                salDone.setVisibility(View.VISIBLE);
                break;
            // The first tap always passes, because lastClickTime starts at 0 and elapsedRealtime
            // counts milliseconds since boot. Later, a tap at 10,400 ms after one at 10,000 ms is
            // dropped.
            case R.id.tv_sal_done:
                // ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                TransitionManager.beginDelayedTransition(signupLay);
                // Copies the picked entry into the field. For example, picker value 2 writes
                // salutation[2], and then the picker and done button are hidden again.
                edt_salutation.setText(salutation[numberPicker.getValue()]);
                numberPicker.setVisibility(View.GONE);
                salDone.setVisibility(View.GONE);
                break;
            case R.id.back_click:
                onBackPressed();
                break;
            case R.id.signup_submit:
                RegisterData();
                break;
            case R.id.referralinfo:
                // Each "-" in the stored referral info becomes a line break in the alert, so "a-b"
                // shows as two lines.
                String referralInfo = SessionSave.getSession("referral_code_info", RegisterActivity.this);
                alert_view(RegisterActivity.this, "" + NC.getResources().getString(R.string.message),
                        "" + referralInfo.replace("-", "\n"), "" + NC.getResources().getString(R.string.ok), "");
                break;
        }
    }

    /**
     * Opens the terms page through ShowWebpage with a null body. Failures while starting the
     * request are only logged.
     */
    ClickableSpan termsOfServicesClick = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            try {
                new ShowWebpage("&type=dynamic_page&pagename=3&device_type=1", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * links and clickableSpans are parallel arrays matched by index. Only the first occurrence of
     * each link text gets its span, and every link must occur in the text, because an indexOf
     * result of -1 would give setSpan an invalid start.
     */
    private void makeLinks(TextView textView, String[] links, ClickableSpan[] clickableSpans) {
        SpannableString spannableString = new SpannableString(textView.getText());
        for (int i = 0; i < links.length; i++) {
            ClickableSpan clickableSpan = clickableSpans[i];
            String link = links[i];

            int startIndexOfLink = textView.getText().toString().indexOf(link);
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is what routes touches on the text to the ClickableSpan; without it
        // the span is drawn but never receives clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Detaches this activity from the transition helper before the superclass tears it down.
        TransitionHelper.removeActivityFromTransitionManager(this);
        super.onDestroy();
    }

    /**
     * Time of the last accepted done tap, in elapsedRealtime milliseconds; it is only read and
     * written by the done-button debounce.
     */
    private long lastClickTime = 0;
}

/*
 * Reads the sign-up reply's fields from the intent extras and shows the number the code was sent
 * to. On submit it posts the passenger id and the typed code to passenger_otp_verify. The
 * VerifyOtp callback then either stores the returned profile in the session and replaces this
 * screen with home, or shows the server's message and leaves the form open for another try. Layout
 * and view binding come through MainActivity, whose onCreate calls setLayout and then Initialize.
 */
package com.jalnelor.Login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalnelor.MainActivity;
import com.jalnelor.R;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.interfaces.APIResult;
import com.jalnelor.limoHome.HomeActivity;
import com.jalnelor.service.APIService_Retrofit_JSON;
import com.jalnelor.util.NC;
import com.jalnelor.util.SessionSave;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone check after a sign-up answered with status 2: the passenger types the code the
 * server sent (shown here when "otp_show" is "1"); a right code signs the passenger in.
 */
public class VerificationActivity extends MainActivity implements View.OnClickListener {
    private EditText edtCode;
    /**
     * Never null after Initialize: missing extras become an empty bundle, so the getString
     * defaults below apply instead of a null dereference.
     */
    private Bundle info;

    @Override
    public int setLayout() {
        return R.layout.acc_verification;
    }

    @Override
    public void Initialize() {
        info = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        FontTextView title = findViewById(R.id.acc_verify_title);
        FontTextView sentTo = findViewById(R.id.acc_verify_sent);
        FontTextView code = findViewById(R.id.acc_verify_code);
        edtCode = findViewById(R.id.acc_edt_code);
        Button submit = findViewById(R.id.acc_verify_submit);
        title.setText(NC.getString(R.string.acc_verify_phone));
        sentTo.setText(NC.getString(R.string.acc_code_sent) + " " + info.getString("country", "") + " " + info.getString("phone", ""));
        // The code label keeps its layout visibility unless otp_show is exactly "1". A missing key
        // gives null, which equals() rejects.
        if ("1".equals(info.getString("otp_show"))) {
            code.setText(NC.getString(R.string.acc_your_code) + " " + info.getString("otp", ""));
            code.setVisibility(View.VISIBLE);
        }
        edtCode.setHint(NC.getString(R.string.acc_code_hint));
        submit.setText(NC.getString(R.string.acc_verify));
        submit.setOnClickListener(this);
        findViewById(R.id.back_click).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The submit button and the back view share this listener, so every click that is not back
        // is handled as a submit.
        if (v.getId() == R.id.back_click) {
            onBackPressed();
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("id", info.getString("Id", ""));
            // The code is trimmed so stray spaces do not change it. An empty field is still sent,
            // because no local check is made.
            params.put("otp", edtCode.getText().toString().trim());
            // The constructor starts the request itself, so no reference to the object needs to be
            // kept.
            new VerifyOtp("type=passenger_otp_verify", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class VerifyOtp implements APIResult {
        VerifyOtp(String type, JSONObject params) {
            new APIService_Retrofit_JSON(VerificationActivity.this, this, params, false).execute(type);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            // A failed request shows the connection error and returns, leaving the form open for
            // another try.
            if (!isSuccess) {
                ShowToast(VerificationActivity.this, getString(R.string.server_con_error));
                return;
            }
            try {
                JSONObject reply = new JSONObject(result);
                // Status 1 means the code matched. The session keys written here are the ones
                // ProfileActivity reads, and a non-empty Id is what makes SplashActivity open home
                // on the next launch.
                if (reply.getInt("status") == 1) {
                    JSONObject detail = reply.getJSONObject("detail");
                    SessionSave.saveSession("Email", detail.getString("email"), VerificationActivity.this);
                    SessionSave.saveSession("Id", detail.getString("passenger_id"), VerificationActivity.this);
                    SessionSave.saveSession("Phone", detail.getString("phone"), VerificationActivity.this);
                    SessionSave.saveSession("ProfileName", detail.getString("name"), VerificationActivity.this);
                    SessionSave.saveSession("CountyCode", detail.getString("country_code"), VerificationActivity.this);
                    SessionSave.saveSession("CorporatePassenger", detail.getString("corporate"), VerificationActivity.this);
                    SessionSave.saveSession("ProfileImage", detail.getString("profile_image"), VerificationActivity.this);
                    HomeActivity.startActivity(VerificationActivity.this);
                    // finish removes the verification screen, so pressing back from home does not
                    // return to it.
                    finish();
                } else {
                    alert_view(VerificationActivity.this, NC.getString(R.string.message), reply.getString("message"), NC.getString(R.string.ok), "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Sets a subclass's layout and then runs its Initialize from onCreate, so Initialize can find the
 * layout's views by id. validations trims the value, picks an alert text for the first rule the
 * chosen check fails, and returns whether none failed. alert_view and ShowToast pass through to
 * Utility and CToast, so subclasses and their inner callbacks share one way to show messages.
 */
package com.jalnelor;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;

import com.jalnelor.Login.ValidateAction;
import com.jalnelor.features.CToast;
import com.jalnelor.util.NC;
import com.jalnelor.util.Utility;

/**
 * Base of the form screens: the subclass gives its layout (setLayout) and binds its views
 * (Initialize); validations checks one field and tells the user what is wrong.
 */
public abstract class MainActivity extends AppCompatActivity {

    public abstract int setLayout();

    public abstract void Initialize();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayout());
        Initialize();
    }

    /**
     * True when the value passes the check; otherwise shows the check's message in an alert.
     */
    public boolean validations(ValidateAction action, Context context, String value) {
        // Null counts as empty and surrounding spaces are dropped, so a value of only spaces fails
        // the emptiness checks.
        String text = value == null ? "" : value.trim();
        // 0 means no failure. Android resource ids are never 0, so any real message id marks a
        // failed check.
        int message = 0;
        switch (action) {
            case isValidSalutation:
                if (text.isEmpty()) message = R.string.acc_val_salutation;
                break;
            case isValidFirstname:
                if (text.isEmpty()) message = R.string.acc_val_name;
                break;
            // Length is counted after trimming: "abc12" has 5 characters and gets the short
            // message, while 6 or more passes.
            case isValidPassword:
                if (text.isEmpty()) message = R.string.acc_val_password;
                else if (text.length() < 6) message = R.string.acc_val_password_short;
                break;
            // The number must be 6 to 15 digits and nothing else: "+509123" fails because of the
            // "+", and "5091234567" passes.
            case isValidphone:
                if (text.isEmpty()) message = R.string.acc_val_phone;
                else if (!text.matches("[0-9]{6,15}")) message = R.string.acc_val_phone_invalid;
                break;
            // An empty value also fails the address pattern, so a blank email gets the mail
            // message.
            case isValidMail:
                if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) message = R.string.acc_val_mail;
                break;
            case isCheckboxChecked:
                // The value must be the text "true", which is what String.valueOf gives for a
                // checked box. Any other text, "True" included, fails.
                if (!text.equals("true")) message = R.string.acc_val_terms;
                break;
        }
        if (message == 0)
            return true;
        alert_view(context, NC.getString(R.string.message), NC.getString(message), NC.getString(R.string.ok), "");
        return false;
    }

    public void alert_view(Context context, String title, String message, String positiveText, String negativeText) {
        Utility.alert_view(context, title, message, positiveText, negativeText);
    }

    public void ShowToast(Context context, String message) {
        CToast.ShowToast(context, message);
    }
}

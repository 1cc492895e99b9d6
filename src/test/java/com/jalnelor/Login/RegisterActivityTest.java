/*
 * Tests the sign-up form reached from the signed-out landing screen. The form helper fills every
 * field and ticks the terms box; each test then changes one input or calls validations directly.
 * Alerts are read from the latest dialog's tv_message view, so ShadowDialog is reset before each
 * check to keep an earlier alert from being read. Success is judged by the next started activity,
 * by SessionSave values, and by the store's passengers table, which shows whether a row was added
 * or activated.
 */
package com.jalnelor.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalnelor.MainHomeFragmentActivity;
import com.jalnelor.R;
import com.jalnelor.TermsAndConditions;
import com.jalnelor.Login.countrycode.CountryCodePicker;
import com.jalnelor.TestBase;
import com.jalnelor.limoHome.HomeActivity;
import com.jalnelor.util.SessionSave;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import backend.Store;

public class RegisterActivityTest extends TestBase {

    /** The sign-up form as the signed-out landing opens it, filled in with these values. */
    private static RegisterActivity form(String name, String email, String phone) throws Exception {
        // Opening the form through the landing's sign-up button gives the exact intent the app
        // builds, rather than one made by hand.
        Activity landing = Robolectric.buildActivity(MainHomeFragmentActivity.class).setup().get();
        landing.findViewById(R.id.btn_main_signup).performClick();
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(landing).getNextStartedActivity()).setup().get();
        type(form, R.id.edt_name, name);
        type(form, R.id.edt_pass, "secret99");
        type(form, R.id.edt_email, email);
        type(form, R.id.edt_mobileno, phone);
        ((CheckBox) form.findViewById(R.id.termscheck)).setChecked(true);
        return form;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the dialog has no message view, so a test can
        // assert that no alert was shown.
        TextView message = dialog == null ? null : dialog.findViewById(R.id.tv_message);
        return message == null ? null : message.getText().toString();
    }

    private static void chooseCountry(RegisterActivity form, String dialCode) {
        form.findViewById(R.id.ccp).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = list.getListView().getAdapter();
        // Items are matched by text ending in "(dial code)", so the choice does not depend on list
        // position. Every matching item is clicked.
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItem(i).toString().endsWith("(" + dialCode + ")"))
                shadowOf(list).clickOnItem(i);
    }

    @Test
    public void pickersAndTermsLink() throws Exception {
        RegisterActivity form = form("Jo Val", "", "");
        NumberPicker picker = form.findViewById(R.id.number_picker);
        form.findViewById(R.id.edt_salutation).performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        // Value 2 shows as "Ms" in the salutation field, which the next assertions check.
        picker.setValue(2);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // past the repeated-tap guard
        form.findViewById(R.id.tv_sal_done).performClick();
        assertEquals("Ms", ((EditText) form.findViewById(R.id.edt_salutation)).getText().toString());
        assertEquals(View.GONE, picker.getVisibility());

        chooseCountry(form, "+509");
        CountryCodePicker ccp = form.findViewById(R.id.ccp);
        assertEquals("+509", ccp.getTextView_selectedCountry().getText().toString());
        assertEquals("HT", ccp.getSelectedCountryNameCode());

        TextView terms = form.findViewById(R.id.txttermscheck);
        ((Spannable) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        Intent page = next(form);
        assertEquals(TermsAndConditions.class.getName(), page.getComponent().getClassName());
        // The terms page receives its text through the content extra.
        assertTrue(page.getStringExtra("content").contains("Help"));
    }

    @Test
    public void missingFieldStopsSubmit() throws Exception {
        RegisterActivity form = form("", "jo@example.com", "");
        form.findViewById(R.id.signup_submit).performClick();
        // Only the name is empty, and submit stops at its check with this alert.
        assertEquals("Please enter your name", alert());
        // The condition is always true, so whatever waitFor runs before testing it happens before
        // the checks that no screen started and the passengers count stayed at 3.
        waitFor(() -> true);
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(3, Store.rows("passengers").size());
    }

    private static void check(RegisterActivity form, ValidateAction action, String value, String message) {
        ShadowDialog.reset();
        // The assertion message names the action and value, so a failing case shows which rule
        // broke. validations must return true exactly when no alert is expected.
        assertEquals(action + " " + value, message == null, form.validations(action, form, value));
        assertEquals(action + " " + value, message, alert());
    }

    @Test
    public void validationRules() throws Exception {
        RegisterActivity form = form("Jo Val", "", "");
        check(form, ValidateAction.isValidSalutation, "", "Please choose a title");
        check(form, ValidateAction.isValidSalutation, "Mr", null);
        // A name of a single space is rejected just like an empty one.
        check(form, ValidateAction.isValidFirstname, " ", "Please enter your name");
        check(form, ValidateAction.isValidFirstname, "Jo", null);
        check(form, ValidateAction.isValidPassword, "", "Please enter a password");
        // The password minimum is six characters: "abc12" has five and fails, "abc123" has six and
        // passes.
        check(form, ValidateAction.isValidPassword, "abc12", "The password needs at least 6 characters");
        check(form, ValidateAction.isValidPassword, "abc123", null);
        check(form, ValidateAction.isValidphone, "", "Please enter your email or mobile number");
        // A letter in the number fails, while digits alone pass. An empty value gets the combined
        // email-or-mobile prompt.
        check(form, ValidateAction.isValidphone, "555-12a", "Please enter a valid mobile number");
        check(form, ValidateAction.isValidphone, "5551234", null);
        check(form, ValidateAction.isValidMail, "jo@example", "Please enter a valid email");
        check(form, ValidateAction.isValidMail, "jo@example.com", null);
        // The checkbox state is passed as the string "true" or "false".
        check(form, ValidateAction.isCheckboxChecked, "false", "Please accept the terms and conditions");
        check(form, ValidateAction.isCheckboxChecked, "true", null);
    }

    @Test
    public void emailSignUpSignsIn() throws Exception {
        RegisterActivity form = form("Jo Val", "jo@example.com", "");
        form.findViewById(R.id.signup_submit).performClick();
        assertEquals(HomeActivity.class.getName(), next(form).getComponent().getClassName());
        // The new passenger gets id "4", the next after the three stored rows the previous test
        // counts. An email sign-up signs in at once, with no verification step.
        assertEquals("4", SessionSave.getSession("Id", form));
        assertEquals("0", SessionSave.getSession("CorporatePassenger", form));
        assertEquals("jo@example.com", SessionSave.getSession("Email", form));
        assertEquals("Jo Val", SessionSave.getSession("ProfileName", form));
    }

    @Test
    public void phoneSignUpVerifiesTheCode() throws Exception {
        RegisterActivity form = form("Jo Val", "", "5550000");
        chooseCountry(form, "+509");
        form.findViewById(R.id.signup_submit).performClick();
        Intent verify = next(form);
        assertEquals(VerificationActivity.class.getName(), verify.getComponent().getClassName());
        // The code is read back from the intent, so the test does not depend on how it is
        // generated.
        String otp = verify.getStringExtra("otp");
        VerificationActivity screen = Robolectric.buildActivity(VerificationActivity.class, verify).setup().get();
        assertEquals("Your code: " + otp, ((TextView) screen.findViewById(R.id.acc_verify_code)).getText().toString());

        // Choosing between "0000" and "1111" guarantees a code that differs from the real one.
        type(screen, R.id.acc_edt_code, otp.equals("0000") ? "1111" : "0000");
        screen.findViewById(R.id.acc_verify_submit).performClick();
        waitFor(() -> "The code is wrong".equals(alert()));
        // No session id is stored until the code matches.
        assertEquals("", SessionSave.getSession("Id", screen));

        type(screen, R.id.acc_edt_code, otp);
        screen.findViewById(R.id.acc_verify_submit).performClick();
        assertEquals(HomeActivity.class.getName(), next(screen).getComponent().getClassName());
        // The id carried in the intent becomes the session id, and the chosen dial code is saved
        // under CountyCode.
        assertEquals(verify.getStringExtra("Id"), SessionSave.getSession("Id", screen));
        assertEquals("+509", SessionSave.getSession("CountyCode", screen));
        // A successful verification sets the passenger row's status to "A".
        assertEquals("A", Store.find("passengers", "phone", "5550000").getString("status"));
    }

    @Test
    public void usedEmailOrPhoneShowsServerMessage() throws Exception {
        RegisterActivity form = form("Jo Val", "ana@example.com", "");
        form.findViewById(R.id.signup_submit).performClick();
        waitFor(() -> "This email is already registered".equals(alert()));

        // A fresh form is built for the phone case, since the first form stays on its alert.
        form = form("Jo Val", "", "5551234");
        chooseCountry(form, "+509");
        form.findViewById(R.id.signup_submit).performClick();
        waitFor(() -> "This mobile number is already registered".equals(alert()));
    }
}

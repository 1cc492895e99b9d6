/*
 * Drives the account settings screen under Robolectric against the backend replacement, checking
 * the UI, the session and the Store rows after each action. open runs the launcher for a signed-in
 * passenger, so the session is filled, then builds the settings screen either directly or through
 * the home menu. next returns the intent a screen started, waitFor polls until an asynchronous
 * reply has landed, and Store.find reads or changes the backend's rows.
 */
package com.jalnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelor.limoHome.HomeActivity;
import com.jalnelor.util.NC;
import com.jalnelor.util.SessionSave;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import backend.Store;

public class AccountSettingActivityTest extends TestBase {

    /** Runs the launcher for signed-in passenger 1, so the session holds the settings and languages. */
    private AccountSettingActivity open() throws Exception {
        return open(false);
    }

    /** With fromMenu, the screen is the one the home menu's Settings item starts. */
    private AccountSettingActivity open(boolean fromMenu) throws Exception {
        signIn();
        // The splash screen's started intent is kept so that HomeActivity can be built with it in
        // the menu case.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent home = next(splash);
        if (!fromMenu)
            return Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        HomeActivity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        ((NavigationView) homeScreen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mnu_setting, 0);
        return Robolectric.buildActivity(AccountSettingActivity.class, next(homeScreen)).setup().get();
    }

    @Test
    public void showsPassengerAndOpensProfile() throws Exception {
        // Through the menu route, the header shows the passenger's name and phone, and the profile
        // row starts ProfileActivity.
        AccountSettingActivity activity = open(true);
        assertEquals("Ana Pierre", ((TextView) activity.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("+509 5551234", ((TextView) activity.findViewById(R.id.txt_phone)).getText().toString());
        activity.findViewById(R.id.profile_lay).performClick();
        assertEquals(ProfileActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void notificationSettingChangesOnlyWhenServerAgrees() throws Exception {
        AccountSettingActivity activity = open();
        SwitchCompat toggle = activity.findViewById(R.id.notification_switchButton);
        // Passenger 1 starts with notifications on.
        assertTrue(toggle.isChecked());
        toggle.setChecked(false);
        // Turning notifications off stores "2" in the session once the server has replied, and the
        // backend row then holds 0.
        waitFor(() -> SessionSave.getSession("NotificationEnabled", activity).equals("2"));
        assertEquals(0, Store.find("passengers", "id", 1).getInt("notification"));

        SessionSave.saveSession("Id", "99", activity); // the server refuses an unknown passenger
        // Turning them back on for the unknown id is refused: the server's message is toasted and
        // the session keeps "2".
        toggle.setChecked(true);
        waitFor(() -> "Passenger not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", SessionSave.getSession("NotificationEnabled", activity));
    }

    @Test
    public void privacyOpensPrivacyPage() throws Exception {
        AccountSettingActivity activity = open();
        activity.findViewById(R.id.privacy_lay).performClick();
        Intent page = next(activity);
        assertEquals(TermsAndConditions.class.getName(), page.getComponent().getClassName());
        // The privacy text arrives in the content extra of the started page.
        assertTrue(page.getStringExtra("content").contains("Privacy policy"));
    }

    @Test
    public void languageChoiceLoadsItsStringsAndRestartsHome() throws Exception {
        AccountSettingActivity activity = open();
        activity.findViewById(R.id.selectLanguageLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup list = dialog.findViewById(R.id.language_list);
        // The backend offers two languages, and the second, Francais, is the one chosen.
        assertEquals(2, list.getChildCount());
        assertEquals("Francais", ((TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(1).performClick();
        // Choosing it restarts HomeActivity, saves "fr" as Lang, and switches both the default
        // locale and the string resources.
        assertEquals(HomeActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals("fr", SessionSave.getSession("Lang", activity));
        // For a left-to-right language the country stays US; the next test shows the other case.
        assertEquals(new Locale("fr", "US"), Locale.getDefault());
        assertEquals("Paramètres du compte", NC.getString(R.string.account_setting));
        assertEquals("Mme", NC.getResources().parseStringArray()[1]);
    }

    @Test
    public void rightToLeftLanguageTakesTheEgyptianLocale() throws Exception {
        AccountSettingActivity activity = open();
        // Setting LANGTemp1 to RTL before the dialog opens marks the chosen language as
        // right-to-left.
        SessionSave.saveSession("LANGTemp1", "RTL", activity);
        activity.findViewById(R.id.selectLanguageLayout).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.language_list)).getChildAt(1).performClick();
        next(activity);
        assertEquals("ar_EG", SessionSave.getSession("Lang_Country", activity));
        // The language stays fr, while Lang_Country becomes ar_EG and the locale's country becomes
        // EG.
        assertEquals(new Locale("fr", "EG"), Locale.getDefault());
    }

    @Test
    public void signOutClearsSessionAndRestarts() throws Exception {
        AccountSettingActivity activity = open();
        // A known token is planted so that seeing it cleared proves sign-out reached the backend.
        Store.find("passengers", "id", 1).put("device_token", "token-1");
        activity.findViewById(R.id.signout_lay).performClick();
        assertEquals(SplashActivity.class.getName(), next(activity).getComponent().getClassName());
        // An empty session Id shows that the passenger was also signed out locally.
        assertEquals("", SessionSave.getSession("Id", activity));
        assertEquals("", Store.find("passengers", "id", 1).getString("device_token"));
    }
}

/*
 * Reads the profile fields that VerificationActivity stored in the session, fills the layout's
 * text views with them, and loads the picture with Picasso. start opens the screen through
 * TransitionHelper with a view to transition from. onCreate sets up the window animations before
 * it sets the content view.
 */
package com.jalnelor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnelor.util.NC;
import com.jalnelor.util.RoundedImageView;
import com.jalnelor.util.SessionSave;
import com.jalnelor.util.TaxiUtil;
import com.jalnelor.util.TransitionHelper;
import com.squareup.picasso.Picasso;

/**
 * The signed-in passenger's profile: picture, name, phone and email, as the session holds them.
 */
public class ProfileActivity extends AppCompatActivity {

    public static void start(Activity activity, View transitionView) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        TransitionHelper.startWithTitle(activity, intent, transitionView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaxiUtil.setupWindowAnimations(getWindow(), this);
        setContentView(R.layout.home_act_profile);
        ((TextView) findViewById(R.id.home_profile_title)).setText(NC.getResources().getString(R.string.home_profile));
        findViewById(R.id.home_profile_back).setOnClickListener(v -> onBackPressed());

        ((TextView) findViewById(R.id.home_profile_name)).setText(SessionSave.getSession("ProfileName", this));
        // The two parts are joined with a space and then trimmed, so an empty country code leaves
        // just the number: "" + " " + "1234" gives "1234".
        String phone = (SessionSave.getSession("CountyCode", this) + " " + SessionSave.getSession("Phone", this)).trim();
        ((TextView) findViewById(R.id.home_profile_phone)).setText(phone);
        ((TextView) findViewById(R.id.home_profile_email)).setText(SessionSave.getSession("Email", this));

        String image = SessionSave.getSession("ProfileImage", this);
        // An empty image value skips loading and keeps the layout's own picture; a load that fails
        // shows the user drawable.
        if (!TextUtils.isEmpty(image))
            Picasso.get().load(image).error(R.drawable.user).into((RoundedImageView) findViewById(R.id.home_profile_img));
    }
}

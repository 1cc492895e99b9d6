/*
 * Shows the sign-up button, with its label taken from NC, and opens RegisterActivity when it is
 * tapped.
 */
package com.jalnelor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalnelor.Login.RegisterActivity;
import com.jalnelor.util.NC;

/**
 * The signed-out landing: its one button opens the sign-up.
 */
public class MainHomeFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home);
        final View signup = findViewById(R.id.btn_main_signup);
        ((android.widget.TextView) signup).setText(NC.getString(R.string.signup));
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button view and an empty string are handed to
                // RegisterActivity.startActivity, which opens the sign-up.
                RegisterActivity.startActivity(MainHomeFragmentActivity.this, signup, "");
            }
        });
    }
}

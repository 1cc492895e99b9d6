/*
 * Parses the JSON reply passed in the content extra. For status 1 it shows detail.content as HTML;
 * otherwise it shows the reply's message. It falls back to the went_wrong text when the extra
 * cannot be parsed or detail.content is missing.
 */
package com.jalnelor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Shows a page from dynamic_page: the extra "content" is the backend's reply, whose detail holds
 * the page's HTML; the title is the bundle's "name".
 */
public class TermsAndConditions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        ((TextView) findViewById(R.id.terms_title)).setText(getIntent().getStringExtra("name"));
        String page;
        try {
            JSONObject reply = new JSONObject(getIntent().getStringExtra("content"));
            // optInt gives 0 when status is missing, so such a reply shows its message, or "" if
            // it has none.
            page = reply.optInt("status") == 1 ? reply.getJSONObject("detail").getString("content") : reply.optString("message");
        } catch (Exception e) {
            page = getString(R.string.went_wrong);
        }
        ((TextView) findViewById(R.id.terms_content)).setText(Html.fromHtml(page));
        // The back view only closes this activity; nothing is returned to the caller.
        findViewById(R.id.terms_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

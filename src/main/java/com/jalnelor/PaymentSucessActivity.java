/*
 * Shows a title and message passed in the Intent, then after a fixed four-second delay hands off
 * on its own. It goes to trip history when the isFromPayment flag is set, and otherwise to a
 * receipt built from the "response" extra. The Handler is owned by the activity and is cleared in
 * onDestroy. Back presses are swallowed, so the timed handoff is the only way forward.
 */
package com.jalnelor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalnelor.Receipt.ReceiptActivity;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.tripHistory.TripHistory;

public class PaymentSucessActivity extends AppCompatActivity {
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_payment_sucess);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        final Intent intent = getIntent();
        // Read once here; the delayed Runnable captures this value and the Intent to choose its
        // destination later.
        final boolean isFromPayment = intent.getBooleanExtra("isFromPayment", false);
        ((FontTextView) findViewById(R.id.tv_message)).
                setText(intent.getStringExtra("msg"));
        ((FontTextView) findViewById(R.id.tv_title)).
                setText(intent.getStringExtra("title"));
        // Fires 4000 ms after creation. This activity is not finished when the next one starts.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isFromPayment) {
                    TripHistory.startActivity(PaymentSucessActivity.this, null, true);
                } else {
                    ReceiptActivity.start(PaymentSucessActivity.this, intent.getStringExtra("response"));
                }
            }
        }, 4000);


    }

    @Override
    protected void onDestroy() {
        // A screen that goes away takes its pending move with it; a recreated one posts its own.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The extra keys written here must match the ones onCreate reads: "msg", "title",
     * "isFromPayment" and "response".
     */
    public static void start(Context context,
                             String msg,
                             String title,
                             boolean isFromPayment,
                             String response) {
        Intent intent = new Intent(context, PaymentSucessActivity.class);
        intent.putExtra("msg", msg);
        intent.putExtra("title", title);
        intent.putExtra("isFromPayment", isFromPayment);
        intent.putExtra("response", response);
        context.startActivity(intent);
    }

    /**
     * Left empty, so neither the system back key nor the iv_back arrow, which calls this method,
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {

    }
}

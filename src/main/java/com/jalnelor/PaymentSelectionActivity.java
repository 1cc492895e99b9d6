/*
 * Shows a two-row list of payment methods, a card option and a wallet option, and opens the
 * matching screen when a row is tapped. The static start method launches the screen, with a shared
 * toolbar-title transition on Lollipop and above. In onCreate, the label array and the icon array
 * are zipped by index into the maps that SimpleAdapter binds. onItemClick then routes by row
 * position, so the row order set in onCreate decides which screen each tap opens.
 */
package com.jalnelor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.payment.PaymentActivity;
import com.jalnelor.util.NC;
import com.jalnelor.util.TaxiUtil;
import com.jalnelor.util.TransitionHelper;
import com.jalnelor.wallet.WalletActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PaymentSelectionActivity extends AppCompatActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener
{
    private ListView paymentList;
    private String[] paymentListArray;
    ArrayAdapter<String> paymentListAdapter;
    private FontTextView title_payment_selection;

	private FontTextView txtCardSel,txtWalletSel;
    /**
     * Matched to paymentListArray by index (0 is card, 1 is wallet); the loop in onCreate reads
     * both arrays with the same index, so the two arrays must have the same length.
     */
    private int[] paymentTypeImages = {R.drawable.ic_credit_card_selection, R.drawable.ic_wallet};

    /**
     * The scene transition is used only when the device is Lollipop or higher and a view is given;
     * the view is shared under the trans_tool_bar_title name, and otherwise a plain start is used.
     */
    public static void start(Activity activity, View view)
	{
		Intent intent = new Intent(activity, PaymentSelectionActivity.class);
		if (TaxiUtil.isLollipopHigher() && view != null)
		{
			Pair<View, String> pair = new Pair<>(view, activity.getString(R.string.trans_tool_bar_title));
			ActivityOptionsCompat optionsCompat =
					ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
							TransitionHelper.createSafeTransitionParticipants(activity, false, pair));

			activity.startActivity(intent, optionsCompat.toBundle());
		} else
		{
			activity.startActivity(intent);
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TaxiUtil.setupWindowAnimations(getWindow(), this);
        setContentView(R.layout.activity_payment_selection);
        paymentList = (ListView) findViewById(R.id.payment_list);
        txtCardSel = (FontTextView) findViewById(R.id.card_sel);
		txtWalletSel = (FontTextView) findViewById(R.id.wallet_sel);
        findViewById(R.id.ic_back).setOnClickListener(this);

        // The order here fixes the list positions that onItemClick switches on: 0 is card and 1 is
        // wallet.
        paymentListArray = new String[]{NC.getResources().getString(R.string.credit_or_debit_card)
                , NC.getResources().getString(R.string.wallet)};

        title_payment_selection = (FontTextView) findViewById(R.id.title_payment_selection);
        title_payment_selection.setText(NC.getResources().getString(R.string.payment_method));

        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < paymentListArray.length; i++)
        {
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("name", paymentListArray[i]);
            // The drawable id is stored as a string because SimpleAdapter binds String values, and
            // for an ImageView it parses a numeric string as a resource id.
            hm.put("image", paymentTypeImages[i] + "");
            list.add(hm);
        }

        // Paired by index: "image" fills payment_img and "name" fills payment_type in each
        // item_payment_list row.
        String[] from = {"image", "name"};
        int[] to = {R.id.payment_img, R.id.payment_type};
        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.item_payment_list, from, to);
        paymentList.setAdapter(adapter);
        paymentList.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy()
    {
        // Clears this activity from the transition helper before the framework tears it down.
        TransitionHelper.removeActivityFromTransitionManager(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ic_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
    {
        // Positions follow paymentListArray; any other position does nothing. Both targets receive
        // the back icon as their shared transition view.
        switch (position)
        {
            case 0:
                PaymentActivity.start(this, 1, null, 0, findViewById(R.id.ic_back),"",false);
                break;

            case 1:
                WalletActivity.start(this, findViewById(R.id.ic_back));
                break;
        }
    }
}

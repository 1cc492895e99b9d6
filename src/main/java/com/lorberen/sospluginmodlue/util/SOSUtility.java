/*
 * Builds, shows and returns a dialog from a custom layout, with a font asset applied to its title,
 * message and buttons. Each button appears only when its label is non-empty. A click goes to the
 * caller's listener or, if none was given, dismisses the dialog. Once shown, the window is pinned
 * to the bottom of the screen at full width.
 */
package com.lorberen.sospluginmodlue.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorberen.sospluginmodlue.R;

public class SOSUtility {

    /**
     * Show custom alert dialog
     *
     * @param context
     * @param title
     * @param message
     * @param positiveText
     * @param posClickCallListener
     * @param negativeText
     * @param negClickCallListener
     * @param cancelable
     * @param iconRes
     * @return
     */
    public static Dialog showAlert(final Context context,
                                   String title, String message, String positiveText, final DialogInterface.OnClickListener posClickCallListener,
                                   String negativeText, final DialogInterface.OnClickListener negClickCallListener, boolean cancelable, @DrawableRes int iconRes) {
        // The font asset is loaded again on every call and applied to the title, the message and
        // both buttons.
        Typeface mFont = Typeface.createFromAsset(context.getAssets(), "Ubuntu-Light.ttf");
        final Dialog alertDialog = new Dialog(context);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = alertDialog.getWindow();
        window.getAttributes().windowAnimations = R.style.DialogStyle; // Add animation to Dialog
        // requestFeature must run before setContentView below, or the window throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent background lets the layout's own background show without the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setContentView(R.layout.dia_alert_kot);
        alertDialog.setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(cancelable);
        TextView mTitle = (TextView) alertDialog.findViewById(R.id.tv_title);
        mTitle.setTypeface(mFont);
        mTitle.setText(title);
        // An iconRes of 0 means no icon. Any other drawable id is drawn to the left of the title
        // text.
        if (iconRes != 0) {
            mTitle.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }

        ((TextView) alertDialog.findViewById(R.id.tv_message)).setTypeface(mFont);
        ((TextView) alertDialog.findViewById(R.id.tv_message)).setText(message);

        Button btnPos = (Button) alertDialog.findViewById(R.id.btn_pos);
        btnPos.setTypeface(mFont);
        if (!TextUtils.isEmpty(positiveText)) {
            btnPos.setText(positiveText);
            btnPos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is given, the dialog is not dismissed here. The listener
                    // receives the dialog and a which value of 0, and must dismiss it itself.
                    if (posClickCallListener != null)
                        posClickCallListener.onClick(alertDialog, 0);
                    else
                        alertDialog.dismiss();
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes up no space in the layout.
            btnPos.setVisibility(View.GONE);
        }
        Button btnNeg = (Button) alertDialog.findViewById(R.id.btn_neg);
        btnNeg.setTypeface(mFont);
        if (!TextUtils.isEmpty(negativeText)) {
            btnNeg.setText(negativeText);
            btnNeg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negClickCallListener != null) {
                        // This passes the same which value of 0 as the positive button, so a
                        // listener shared by both cannot tell them apart from this argument.
                        negClickCallListener.onClick(alertDialog, 0);
                    }else
                        alertDialog.dismiss();
                }
            });
        } else {
            btnNeg.setVisibility(View.GONE);
        }
        alertDialog.show();

        // Copying the current attributes first keeps the animation style and other settings, so
        // only gravity, width and height change.
        params.copyFrom(window.getAttributes());
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // The dialog is returned already showing, so the caller can dismiss it later.
        return alertDialog;
    }
}

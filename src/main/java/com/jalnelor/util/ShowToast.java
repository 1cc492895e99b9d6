/*
 * Builds a short toast, moves it to the screen centre with zero offsets and shows it at once.
 */
package com.jalnelor.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A short toast in the middle of the screen.
 */
public class ShowToast {
    public static void center(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}

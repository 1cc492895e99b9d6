/*
 * Wraps Toast.makeText with LENGTH_SHORT and shows the toast at once.
 */
package com.jalnelor.features;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast.
 */
public class CToast {
    public static void ShowToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}

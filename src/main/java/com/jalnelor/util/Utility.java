/*
 * Thin wrappers over SOSUtility.showAlert: showAlert forwards every argument except the type, and
 * the two short forms call it with no listeners and no icon (0), differing only in the cancelable
 * flag.
 */
package com.jalnelor.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lorberen.sospluginmodlue.util.SOSUtility;

/**
 * The app's alert dialogs, all built on the one alert layout of SOSUtility.showAlert.
 */
public class Utility {

    /**
     * An alert with up to two buttons (an empty label hides a button; a null listener dismisses).
     * The type is the caller's kind of alert; every kind looks the same.
     */
    public static Dialog showAlert(Context context, int type, String title, String message,
                                   String positiveText, DialogInterface.OnClickListener posClickCallListener,
                                   String negativeText, DialogInterface.OnClickListener negClickCallListener,
                                   boolean cancelable, int iconRes) {
        return SOSUtility.showAlert(context, title, message, positiveText, posClickCallListener,
                negativeText, negClickCallListener, cancelable, iconRes);
    }

    /**
     * An alert whose buttons only close it.
     */
    public static Dialog alert_view(Context context, String title, String message, String positiveText, String negativeText) {
        // With null listeners each button only dismisses, as showAlert describes; cancelable true
        // also lets back or an outside touch close it.
        return showAlert(context, 0, title, message, positiveText, null, negativeText, null, true, 0);
    }

    /**
     * An alert that neither a touch outside nor back closes.
     */
    public static Dialog nonCancelableAlertView(Context context, String title, String message, String positiveText, String negativeText) {
        // Differs from alert_view only in passing cancelable false.
        return showAlert(context, 0, title, message, positiveText, null, negativeText, null, false, 0);
    }
}

/*
 * Static helpers used across the app: the backend address, a device id, a version check, window
 * transitions, dp to pixel conversion, drawable rasterising and a network check. Logout sends a
 * logout request as soon as it is built and handles the reply itself through APIResult.
 */
package com.jalnelor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;
import android.transition.Fade;
import android.util.TypedValue;
import android.view.Window;

import com.jalnelor.BuildConfig;
import com.jalnelor.SplashActivity;
import com.jalnelor.interfaces.APIResult;
import com.jalnelor.service.APIService_Retrofit_JSON;

import org.json.JSONObject;

/**
 * App-wide values and helpers.
 */
public class TaxiUtil {
    /**
     * The backend's address: the system property api.url where it is set, else the built one.
     */
    public static String API_BASE_URL = System.getProperty("api.url", BuildConfig.STATIC_URL);
    /**
     * Starts empty and holds whatever value code assigns to it.
     */
    public static String mDevice_id = "";

    public static boolean isLollipopHigher() {
        // LOLLIPOP is API level 21, and window transitions exist from that level on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Fades the screen in and out during activity transitions.
     */
    public static void setupWindowAnimations(Window window, Activity activity) {
        if (isLollipopHigher()) {
            window.setEnterTransition(new Fade());
            window.setExitTransition(new Fade());
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Multiplies by the display density, so 16 dp at density 2 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getPixelsFromDp(Context context, float dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, and adding 0.5 before
        // truncating gives 5.
        return (int) (convertDpToPixel(dp, context) + 0.5f);
    }

    /**
     * The drawable, vector or bitmap, drawn into a bitmap of its own size.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        // A drawable with no intrinsic size reports -1, and a bitmap needs at least 1 by 1, so
        // each side is raised to 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole bitmap so the drawable fills it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean isOnline(Context context) {
        return NetworkStatus.isOnline(context);
    }

    /**
     * Sends the logout; when the server agrees (status 1) clears the session and starts again at
     * SplashActivity, else shows the server's message.
     */
    public static class Logout implements APIResult {
        private final Activity activity;

        public Logout(String type, Activity activity, JSONObject json) {
            this.activity = activity;
            // The request starts in the constructor, with this object as the receiver of its
            // result.
            new APIService_Retrofit_JSON(activity, this, json, false).execute(type);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                // A failed call is parsed as an empty object, so status reads 0. The else branch
                // then shows the connection error text instead of a server message.
                JSONObject object = new JSONObject(isSuccess ? result : "{}");
                if (object.optInt("status") == 1) {
                    SessionSave.clearSession(activity);
                    Intent intent = new Intent(activity, SplashActivity.class);
                    // Clearing the task means the back button cannot return to screens from the
                    // old session.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    Utility.alert_view(activity, NC.getString(com.jalnelor.R.string.message),
                            isSuccess ? object.optString("message") : NC.getString(com.jalnelor.R.string.server_con_error),
                            NC.getString(com.jalnelor.R.string.ok), "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

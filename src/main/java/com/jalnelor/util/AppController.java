/*
 * Holds the running Application in a static field so code without a Context can reach it. It also
 * loads two typefaces from assets on first request and keeps each one for reuse.
 */
package com.jalnelor.util;

import android.app.Application;
import android.graphics.Typeface;

/**
 * The application: its instance and the app's typefaces from assets.
 */
public class AppController extends Application {
    private static AppController instance;
    private Typeface regular, light;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, so getInstance returns null until the platform has created the application.
        instance = this;
    }

    public static AppController getInstance() {
        return instance;
    }

    /**
     * 1 is the regular face, any other value the light one.
     */
    public Typeface getTypeFace(int type) {
        // Each face is read from assets once and then returned from its field. For example, type 2
        // or type 0 gives the light face.
        if (type == 1) {
            if (regular == null)
                regular = Typeface.createFromAsset(getAssets(), "Ubuntu-Regular.ttf");
            return regular;
        }
        if (light == null)
            light = Typeface.createFromAsset(getAssets(), "Ubuntu-Light.ttf");
        return light;
    }
}

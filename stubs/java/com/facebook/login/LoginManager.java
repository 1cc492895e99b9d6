package com.facebook.login;

/** Stand-in for Facebook login (sign-in can't be had here): nobody is ever signed in to Facebook. */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Clears nothing here, unlike the SDK's logOut, which drops the current access token and
     * profile.
     */
    public void logOut() {
    }
}

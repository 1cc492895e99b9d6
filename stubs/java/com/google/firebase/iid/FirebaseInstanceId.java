package com.google.firebase.iid;

/** Stand-in for Firebase's instance id (push can't be had here): no token is ever issued. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}

/*
 * Reads and writes strings in one private SharedPreferences file. Favourites lists are stored
 * through Gson as JSON text under their key.
 */
package com.jalnelor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnelor.data.FavList;

import java.util.ArrayList;

/**
 * The app's session: string values kept in SharedPreferences.
 */
public class SessionSave {
    private static final String PREFS = "session";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveSession(String key, String value, Context context) {
        // apply commits to memory at once and writes to disk in the background, so a following
        // getSession already sees the value.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * The stored value, or "" when none is stored.
     */
    public static String getSession(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static void saveFavArrayList(String key, ArrayList<FavList> favList, Context context) {
        // Stored as an ordinary string, so getSession with the same key returns the JSON text.
        saveSession(key, new Gson().toJson(favList), context);
    }

    /**
     * The stored favourites, or an empty list.
     */
    public static ArrayList<FavList> getFavArrayList(String key, Context context) {
        // The TypeToken keeps the element type FavList, which a plain class literal would lose. A
        // null from Gson becomes an empty list.
        ArrayList<FavList> list = new Gson().fromJson(getSession(key, context),
                new TypeToken<ArrayList<FavList>>() {
                }.getType());
        return list == null ? new ArrayList<FavList>() : list;
    }

    /**
     * Drops every stored value.
     */
    public static void clearSession(Context context) {
        // Removes favourites lists as well, since they live in the same file.
        prefs(context).edit().clear().apply();
    }
}

/*
 * Subclass whose only change is that showsProgress returns false, so the base showProgress returns
 * before making a dialog and deliver finds progress null.
 */
package com.jalnelor.service;

import android.content.Context;

import com.jalnelor.interfaces.APIResult;

import org.json.JSONObject;

/**
 * The same backend call without the progress dialog.
 */
public class APIService_Retrofit_JSON_NoProgress extends APIService_Retrofit_JSON {

    public APIService_Retrofit_JSON_NoProgress(Context context, APIResult result, JSONObject data, boolean isGet) {
        super(context, result, data, isGet);
    }

    @Override
    protected boolean showsProgress() {
        return false;
    }
}

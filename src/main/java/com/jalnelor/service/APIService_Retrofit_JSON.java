/*
 * Builds one backend request, sends it through a single shared Retrofit client and returns the
 * reply text to an APIResult. A caller constructs an instance and then calls execute, which runs
 * call: showProgress may open a dialog, the request is enqueued, and every outcome ends in
 * deliver. Those outcomes are an error while building the call, an HTTP error, an IO error, a
 * network failure or success. deliver moves to the main thread, closes the dialog kept in progress
 * and only then calls getResult, so the callback never runs with the dialog still up.
 */
package com.jalnelor.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.jalnelor.R;
import com.jalnelor.interfaces.APIResult;
import com.jalnelor.util.SessionSave;
import com.jalnelor.util.TaxiUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * A call to the app's backend through Retrofit. execute("type=x") calls
 * API_BASE_URL/?lang=&lt;Lang&gt;&amp;type=x; execute() calls the URL given to the constructor. The
 * data, when given, is POSTed as JSON (a GET sends none). The reply's text reaches the APIResult
 * on the main thread; a failed call or an HTTP error gives getResult(false, reason). A progress
 * dialog shows over an activity while the call runs.
 */
public class APIService_Retrofit_JSON {

    interface Api {
        @GET
        Call<ResponseBody> get(@Url String url);

        @POST
        Call<ResponseBody> post(@Url String url, @Body RequestBody body);
    }

    /**
     * Shared by every instance and created once by api(); that method is synchronized, so two
     * threads cannot build two clients.
     */
    private static Api api;
    private final Context context;
    private final APIResult result;
    private final String data;
    private final boolean isGet;
    private final String url;
    /**
     * Stays null when showProgress returns early, which is why deliver checks it before
     * dismissing.
     */
    private Dialog progress;

    public APIService_Retrofit_JSON(Context context, APIResult result, JSONObject data, boolean isGet) {
        this(context, result, data, isGet, null);
    }

    public APIService_Retrofit_JSON(Context context, APIResult result, String data, boolean isGet) {
        this(context, result, data, isGet, null, false);
    }

    public APIService_Retrofit_JSON(Context context, APIResult result, JSONObject data, boolean isGet, String url) {
        this(context, result, data == null ? null : data.toString(), isGet, url, false);
    }

    public APIService_Retrofit_JSON(Context context, APIResult result, boolean isGet, String url) {
        this(context, result, (String) null, isGet, url, false);
    }

    /**
     * url is a whole address; it need not be on the backend (the strings files).
     */
    public APIService_Retrofit_JSON(Context context, APIResult result, JSONObject data, boolean isGet, String url, boolean wholeUrl) {
        this(context, result, data == null ? null : data.toString(), isGet, url, wholeUrl);
    }

    private APIService_Retrofit_JSON(Context context, APIResult result, String data, boolean isGet, String url, boolean wholeUrl) {
        this.context = context;
        this.result = result;
        this.data = data;
        this.isGet = isGet;
        this.url = url;
    }

    /**
     * Whether a progress dialog shows while the call runs.
     */
    protected boolean showsProgress() {
        return true;
    }

    public void execute(String params) {
        // The session's Lang value and the caller's params are joined onto the base address;
        // params type=get_trip_detail make the address end in ?lang= followed by the Lang value
        // and &type=get_trip_detail.
        call(TaxiUtil.API_BASE_URL + "/?lang=" + SessionSave.getSession("Lang", context) + "&" + params);
    }

    public void execute() {
        call(url);
    }

    private static synchronized Api api() {
        if (api == null) {
            // Connects time out after 30 seconds and reads after 60; a timeout reaches onFailure
            // and so getResult(false, ...).
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
            // Retrofit.Builder requires a base URL, but get and post take their address through
            // @Url, and an absolute address there replaces the base.
            api = new Retrofit.Builder().baseUrl("http://localhost/").client(client).build().create(Api.class);
        }
        return api;
    }

    private void call(String address) {
        // The dialog opens before the call is built, so the deliver reached by every branch below
        // has a dialog to close.
        showProgress();
        Call<ResponseBody> call;
        try {
            // With no data a POST carries the JSON text {} rather than an empty body.
            call = isGet ? api().get(address)
                    : api().post(address, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data == null ? "{}" : data));
        } catch (RuntimeException e) {
            // A failure while building the call still goes through deliver, so the dialog closes
            // and the caller hears of it; a null message arrives as the text null.
            deliver(false, String.valueOf(e.getMessage()));
            return;
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Only a 2xx reply with a body counts as success; otherwise the caller gets
                    // text such as HTTP 500, and no body is read.
                    if (response.isSuccessful() && response.body() != null)
                        deliver(true, response.body().string());
                    else
                        deliver(false, "HTTP " + response.code());
                } catch (IOException e) {
                    deliver(false, String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                deliver(false, String.valueOf(t.getMessage()));
            }
        });
    }

    private void deliver(final boolean isSuccess, final String text) {
        // Posting to the main looper lets getResult touch views whichever thread called deliver.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (progress != null && progress.isShowing())
                    progress.dismiss();
                result.getResult(isSuccess, text);
            }
        });
    }

    private void showProgress() {
        // No dialog for subclasses that turn it off, for a context that is not an Activity (a
        // Dialog needs an activity window), or for an activity already finishing.
        if (!showsProgress() || !(context instanceof Activity) || ((Activity) context).isFinishing())
            return;
        progress = new Dialog(context);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setContentView(R.layout.progress_bar);
        if (progress.getWindow() != null)
            progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the user cannot close it with Back; only deliver closes it.
        progress.setCancelable(false);
        progress.show();
    }
}

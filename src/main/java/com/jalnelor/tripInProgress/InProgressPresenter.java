/*
 * Drives the in-progress screen. start loads the trip detail and, only when that reply has status
 * 1, posts the poll runnable. poll requests the trip status and, once the reply is handled,
 * schedules itself again POLL_MS later. The stopped flag is shared by every callback: stopAll sets
 * it and removes the queued poll, and each reply checks it first, so nothing reaches the view
 * after stopping.
 */
package com.jalnelor.tripInProgress;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.jalnelor.R;
import com.jalnelor.interfaces.APIResult;
import com.jalnelor.util.CallBack;
import com.jalnelor.util.NC;
import com.jalnelor.util.googleApi.model.DirectionModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the trip, then asks for its status every POLL_MS until stopAll, handing each reply to the
 * view with the backend's travel_status turned into the screen's status code.
 */
public class InProgressPresenter implements InProgressContract.Presenter {
    /**
     * The delay runs from one reply to the next request, so rounds come at least 5000 ms plus the
     * reply time apart and never overlap.
     */
    static final long POLL_MS = 5000;
    private final InProgressContract.Model model;
    private final InProgressContract.View view;
    private final int tripId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts true, so nothing polls before start.
     */
    private boolean stopped = true;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            model.getTripStatus(tripId, new APIResult() {
                @Override
                public void getResult(boolean isSuccess, String result) {
                    // A reply that lands after stopAll is dropped and does not reschedule.
                    if (stopped)
                        return;
                    if (isSuccess) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("status") == 1) {
                                JSONObject detail = jsonObject.getJSONObject("detail");
                                // For example travel_status 5 gives 4, and with
                                // driver_cash_request true that becomes 11.
                                int status = screenStatus(detail.getInt("travel_status"));
                                // Ended with the driver asking for the fare in cash.
                                if (status == 4 && detail.optBoolean("driver_cash_request"))
                                    status = 11;
                                LatLng driver = null;
                                // The driver position stays null when both coordinates are 0 or
                                // absent.
                                if (detail.optDouble("driver_latitute", 0) != 0 || detail.optDouble("driver_longtitute", 0) != 0)
                                    driver = new LatLng(detail.getDouble("driver_latitute"), detail.getDouble("driver_longtitute"));
                                // Status 0, a trip not yet confirmed, is not passed to the view,
                                // but polling goes on.
                                if (status != 0)
                                    view.travelStausUpdate(status, detail, driver, (float) detail.optDouble("bearing", 0), true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A failed poll is tried again on the next round.
                    if (!stopped)
                        handler.postDelayed(poll, POLL_MS);
                }
            });
        }
    };

    InProgressPresenter(InProgressContract.Model model, InProgressContract.View view, int tripId) {
        this.model = model;
        this.view = view;
        this.tripId = tripId;
        // Registers itself with the view, which is why the activity builds the view before this
        // object.
        this.view.setPresenter(this);
    }

    /**
     * The backend's travel_status as the screen's status code: 9 driver assigned -> 1, 3 driver
     * arrived -> 2, 2 trip started -> 3, 5 ended, payment pending -> 4, 1 completed -> 5,
     * 4 cancelled -> 7. A trip not yet confirmed (11, 0) gives 0: nothing to show yet.
     */
    public static int screenStatus(int travelStatus) {
        switch (travelStatus) {
            case 9:
                return 1;
            case 3:
                return 2;
            case 2:
                return 3;
            case 5:
                return 4;
            case 1:
                return 5;
            case 4:
                return 7;
            default:
                return 0;
        }
    }

    @Override
    public void start() {
        // Clearing any queued poll first keeps a second start from running two polling loops on
        // the handler.
        stopAll();
        stopped = false;
        model.getTripDetail(tripId, new APIResult() {
            @Override
            public void getResult(boolean isSuccess, String result) {
                if (stopped)
                    return;
                // A failed detail load shows the connection error, and no polling starts.
                if (!isSuccess) {
                    view.showMessage(0, NC.getResources().getString(R.string.server_con_error));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 1) {
                        view.updateDisplay(jsonObject.getJSONObject("detail"));
                        // Polling begins right away on the main thread, after the view has the
                        // trip detail.
                        handler.post(poll);
                    } else {
                        // An unknown trip: the message's OK returns home.
                        view.showMessage(120, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void getDirection(String from, String to) {
        model.callRouteApi(from, to, new CallBack<DirectionModel>() {
            @Override
            public void success(DirectionModel response) {
                // Routes are shown only while running and only for a Directions status of OK;
                // other replies and failures are ignored.
                if (!stopped && "OK".equals(response.status))
                    view.routeMapResponse(response);
            }

            @Override
            public void responseFailure(DirectionModel response) {
            }

            @Override
            public void connectionFailure(Throwable t) {
                System.out.println("connectionFailure:" + t.getMessage());
            }
        });
    }

    @Override
    public void cancelRide(String reason) {
        model.cancelTrip(tripId, reason, new APIResult() {
            @Override
            public void getResult(boolean isSuccess, String result) {
                if (!isSuccess) {
                    view.showMessage(0, NC.getResources().getString(R.string.server_con_error));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success polling stops first, so no later status reply redraws the screen
                    // under the message.
                    if (jsonObject.getInt("status") == 1) {
                        stopAll();
                        // OK dismisses the cancel dialog and returns home.
                        view.showMessage(120, jsonObject.getString("message"));
                    } else {
                        view.showMessage(0, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void stopAll() {
        // The flag catches requests already sent; removeCallbacks only cancels a poll still
        // waiting in the handler.
        stopped = true;
        handler.removeCallbacks(poll);
    }

    @Override
    public String getStringSession(String key) {
        return model.getStringSession(key);
    }
}

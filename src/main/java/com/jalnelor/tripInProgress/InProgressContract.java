/*
 * Defines the three roles of the in-progress screen. The presenter asks the Model for backend data
 * and turns the replies into calls on the View. The View reaches back through the Presenter for
 * directions, cancellation and session values.
 */
package com.jalnelor.tripInProgress;

import com.google.android.gms.maps.model.LatLng;
import com.jalnelor.BasePresenter;
import com.jalnelor.BaseView;
import com.jalnelor.interfaces.APIResult;
import com.jalnelor.util.CallBack;
import com.jalnelor.util.googleApi.model.DirectionModel;

import org.json.JSONObject;

/**
 * MVP contract for the trip in progress screen.
 */
public interface InProgressContract {

    interface View extends BaseView<Presenter> {
        void attachActivity(InProgressActivity activity);

        /**
         * In the presenter, value 0 marks a plain message and 120 one whose OK returns home.
         */
        void showMessage(int value, String msg);

        /**
         * Receives the trip's "detail" object once the trip is loaded.
         */
        void updateDisplay(JSONObject object);

        /**
         * Receives each status reply: status is the screen's code (1 driver assigned, 2 arrived,
         * 3 started, 4 ended with payment pending, 5 completed, 7 cancelled, 11 ended with the driver
         * asking for cash).
         */
        void travelStausUpdate(int status, JSONObject object, LatLng currentLatLng, float bearing, boolean isUpdate);

        void routeMapResponse(DirectionModel model);

        void moveToScreen(int screen);

        void callDriver();
    }

    /**
     * start, called from the activity's onResume, loads the trip and begins polling; stopAll halts
     * it.
     */
    interface Presenter extends BasePresenter {
        void getDirection(String from, String to);

        void cancelRide(String reason);

        /**
         * Stops the status polling; replies still on their way are dropped.
         */
        void stopAll();

        String getStringSession(String key);
    }

    /**
     * Each backend method sends one request and returns its reply text through the given
     * APIResult.
     */
    interface Model {
        void getTripDetail(int tripId, APIResult result);

        void getTripStatus(int tripId, APIResult result);

        void cancelTrip(int tripId, String reason, APIResult result);

        void callRouteApi(String from, String to, CallBack<DirectionModel> callBack);

        String getStringSession(String key);
    }
}

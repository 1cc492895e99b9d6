/*
 * The contract for the home screen's model, view and presenter. View renders the map, camera,
 * routes, trip types, addresses and messages. Presenter holds coordinates, typed values and
 * session strings, and triggers address lookup, fare estimates, favourites and home settings.
 * Component is implemented by HomeActivity, which checks the location permission before calling
 * View.getLocationAndShow. Model is implemented by HomeModel and covers session storage,
 * geocoding, directions and network calls.
 */
package com.jalnelor.limoHome;

import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.jalnelor.BasePresenter;
import com.jalnelor.BaseView;
import com.jalnelor.data.FavList;
import com.jalnelor.interfaces.APIResult;
import com.jalnelor.limoHome.data.BookInfo;
import com.jalnelor.limoHome.data.TripSelectionResponse;
import com.jalnelor.util.CallBack;
import com.jalnelor.util.googleApi.model.DirectionModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public interface HomeContract {

    interface View extends BaseView<Presenter> {

        /**
         * HomeActivity calls this only after the location permission has been granted.
         */
        void getLocationAndShow();

        void zoomMap(LatLng src, LatLng des);

        void openCarModelSelection(String carModelsResponse, BookInfo book_info);

        void routeMapResponse(DirectionModel routeMap, boolean isSuccess);

        void updateTripTypes(List<TripSelectionResponse.tripSelectionDetail> details, int defaultTripType, String changedTime);

        void setAddressForType(String address, int type, boolean isAirport, boolean isAirportType);

        void updateMenuInfo();

        void attachActivity(HomeActivity activity);

        /**
         * HomeActivity passes type 200 with the exit-app text, both when request 100 is cancelled
         * and when the permission is denied.
         */
        void showMessage(int type, String message);

        void stopLocationUpdate();

        void animateCamera(LatLng position);

        /**
         * Receives only the results that HomeActivity does not handle itself, which are those with
         * a request code other than 100.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void moveToDefaultTripType(int tripType);

        void homeSettingUpdate(boolean showHours);
    }

    interface Presenter extends BasePresenter {

        void setCoordinate(LatLng latlng, int type);

        LatLng getCoordinates(int type);

        void setStringVal(int val_type, String val);

        void setInt(int val_type, int val);

        int getInt(int val_type);

        String getStringVal(int val_type);

        void setStringSession(String session_type, String val);

        String getStringSession(String session_type);

        void getAddress(double lat, double lng, int type);

         void setFlightNumber(boolean isAirportPickup, String flightnumber);

         void setPlateName(boolean isPlateChecked, String plateName);

        void setAddressForType(String address, int type, boolean isAirport, boolean isAirportType);

         void calEstimate(int tripType);

         void getFavList();

         void directionAPIStatusHandle(String status);

         void setBookTime(Date date);

        void callHomeSettings();

        /**
         * HomeActivity calls this from onDestroy, once the presenter exists.
         */
        void stopLocationUpdate();
    }

    interface Component {
        void getLocationAndShow();
    }

    interface Model {

        /**
         * The address parts arrive later through the listener, not as a return value.
         */
        void decodeCoordinatesToAddress(CallBack<String[]> listener, double lat, double lng);

        String getStringSession(String key);

        void saveFavListSession(String key, ArrayList<FavList> favList);

        void saveStringSession(String key, String data);

        void getHomeSettings(APIResult listener);

        void callRouteApi(String from, String to, long maxTimeout, CallBack<DirectionModel> directionModelCallBack);

        /**
         * HomeModel adds passenger_id to the given object before sending it, so the caller's JSON
         * is changed.
         */
        void esimateFare(JSONObject postdata, APIResult listener);

        void FavList(APIResult listener);
    }
}

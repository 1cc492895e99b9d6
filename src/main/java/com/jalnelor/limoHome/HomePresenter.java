/*
 * Holds the home-screen booking state and turns it into a fare-estimate request. The view and the
 * model feed it pickup, drop and current coordinates, addresses, book time, hour count, flight
 * number, sign-plate name and notes. Setting a pickup or drop point requests a route once both
 * ends exist, and routesCallback stores that route's distance and duration. calEstimate checks the
 * inputs and posts the estimate, fills car images from the session's model_details, and hands a
 * BookInfo to the view. callHomeSettings loads the hour range and trip types, and getFavList
 * stores favourites in the session.
 */
package com.jalnelor.limoHome;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnelor.R;
import com.jalnelor.data.FavList;
import com.jalnelor.interfaces.APIResult;
import com.jalnelor.limoHome.data.BookInfo;
import com.jalnelor.limoHome.data.TripSelectionResponse;
import com.jalnelor.util.CallBack;
import com.jalnelor.util.NC;
import com.jalnelor.util.googleApi.model.DirectionModel;
import com.jalnelor.util.threadPool.CarModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePresenter implements HomeContract.Presenter {
    private HomeContract.Component homeCompnet;
    private HomeContract.View view;
    private LatLng pickLatLng;
    private LatLng dropLatLng;
    private LatLng currentLatLng;
    /**
     * Hourly range from home settings, read back through getInt with codes 2 and 3.
     */
    private int minHour, maxHour;
    /**
     * Hours for an hourly trip, set through setInt(1, ...). Zero means unset: estimates then use
     * route minutes, and trip type 2 is refused.
     */
    private int hour;
    private boolean isAirport;
    /**
     * Last direction API status. It is null until directionAPIStatusHandle is called, and
     * calEstimate stops only on a non-null value other than "OK".
     */
    private String directionApIStatus;
    /**
     * The first pickup address resolved; it is later sent as the booked location.
     */
    private String currLocAdd;
    private String pickAddress, dropAddress;
    private HomeContract.Model model;
    /**
     * Distance and duration come from the first route of the last "OK" route reply; they keep
     * their earlier values (0 at start) otherwise.
     */
    private double dirDistanceInKm;
    private double dirTimeInMins;
    /**
     * Defaults to construction time, but estimates stay blocked until setBookTime sets
     * isPickTimeSet.
     */
    private Date bookTime = new Date();
    private String flightNumber, plateName, notesStr;
    private boolean isPickTimeSet = false;
    private boolean isHour;

    /**
     * Registers itself with the view before storing the component and model, so the view holds its
     * presenter from construction on.
     */
    HomePresenter(HomeContract.View view, HomeContract.Component component, HomeContract.Model model) {
        this.view = view;
        this.view.setPresenter(this);
        this.homeCompnet = component;
        this.model = model;
    }

    @Override
    public void start() {
        homeCompnet.getLocationAndShow();
        view.updateMenuInfo();
    }

    @Override
    public LatLng getCoordinates(int type) {
        switch (type) {
            case 1:
                return pickLatLng;
            case 2:
                return dropLatLng;
            case 3:
                return currentLatLng;
            default:
                return null;
        }
    }

    @Override
    public void setCoordinate(LatLng coordinate, int type) {
        // A pickup or drop change requests a route and zooms to both points, even while one of
        // them is still null; a current-location change does neither.
        switch (type) {
            case 1:
                pickLatLng = coordinate;
                getDirections();
                view.zoomMap(pickLatLng, dropLatLng);
                break;
            case 2:
                this.dropLatLng = coordinate;
                getDirections();
                view.zoomMap(pickLatLng, dropLatLng);
                break;
            case 3:
                currentLatLng = coordinate;
                break;
            default:
                break;
        }
    }

    /**
     * this will get directions callback
     */
    private void getDirections() {
        // Runs only when both ends are known. Each end is sent as a "lat,lng" string, with the
        // book time in epoch milliseconds, and the reply goes to routesCallback.
        if (pickLatLng != null && dropLatLng != null) {
            model.callRouteApi(pickLatLng.latitude + "," + pickLatLng.longitude,
                    dropLatLng.latitude + "," + dropLatLng.longitude, bookTime.getTime(),
                    routesCallback);
        }
    }

    @Override
    public void getAddress(double lat, double lng, int type) {
        // Index 0 of the decoded array is the address, and index 6 equal to "true" (any case)
        // marks an airport nearby. Both failure callbacks are empty, so the old address stays on
        // failure.
        model.decodeCoordinatesToAddress(new CallBack<String[]>() {
            @Override
            public void success(String[] response) {
                setAddressForType(response[0], type,
                        response[6].equalsIgnoreCase("true"), false);
            }

            @Override
            public void responseFailure(String[] response) {

            }

            @Override
            public void connectionFailure(Throwable e) {

            }
        }, lat, lng);
    }

    @Override
    public String getStringSession(String key) {
        return model.getStringSession(key);
    }

    @Override
    public void setStringSession(String key, String value) {
        model.saveStringSession(key, value);
    }

    @Override
    public void setFlightNumber(boolean isAirportPickup, String flightNumber) {
        // Unless the pickup is an airport, the flight number is stored as "", not as the passed
        // value.
        if (isAirportPickup) {
            this.flightNumber = flightNumber;
        } else {
            this.flightNumber = "";
        }
    }

    @Override
    public void setPlateName(boolean isPlateChecked, String plateName) {
        if (isPlateChecked) {
            this.plateName = plateName;
        } else {
            this.plateName = "";
        }
    }

    /**
     * setting api final status
     */
    @Override
    public void directionAPIStatusHandle(String status) {
        directionApIStatus = status;
    }

    @Override
    public void setAddressForType(String address, int type, boolean airportNearBy, boolean isAirportType) {
        // Every call overwrites isAirport, whatever the type, so the address resolved last (pickup
        // or drop) decides airport_pickup in the estimate.
        isAirport = airportNearBy;
        switch (type) {
            case 1:
                //set current fetched location globally
                if (TextUtils.isEmpty(currLocAdd))
                    currLocAdd = address;
                pickAddress = address;
                break;
            case 2:
                dropAddress = address;
                break;
        }

        view.setAddressForType(address, type, airportNearBy, isAirportType);
    }

    @Override
    public void calEstimate(final int tripType) {
        // Without a pickup point the call returns quietly, with no message.
        if (pickLatLng == null)
            return;
        // A null status, meaning no route status has been reported, still lets the estimate go
        // ahead.
        if (directionApIStatus != null) {
            if (!directionApIStatus.equals("OK")) {
                view.showMessage(0, NC.getString(R.string.could_not_calculate_driving_locations));
            } else {
                callTripFareEstimationApi(tripType);
            }
        } else callTripFareEstimationApi(tripType);
    }

    public void callTripFareEstimationApi(final int tripType) {
        // The default length of 4 fails the length == 2 test below, so without a flight number
        // flightcode and flightno are sent as "".
        String[] sepFlight = new String[4];
        if (!TextUtils.isEmpty(flightNumber)) {
            // Splits on runs of whitespace: "AB 123" gives ["AB", "123"] and passes, "AB123" gives
            // one part and is refused, and " 123" gives ["", "123"] and is refused by the
            // empty-first-part check.
            sepFlight = flightNumber.split("\\s+");
            if (sepFlight.length == 1) {
                view.showMessage(0, NC.getString(R.string.check_flight_no));
                return;
            } else if (sepFlight.length == 2 && TextUtils.isEmpty(sepFlight[0])) {
                view.showMessage(0, NC.getString(R.string.check_flight_no));
                return;
            }
        }

        // The view receives its own codes 155 or 156 with empty text, and these checks run after
        // the flight check.
        if (!isPickTimeSet) {
            view.showMessage(155, "");
            return;
        }
        if (tripType == 2 && hour == 0) {
            view.showMessage(156, "");
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("pickup_longitude", pickLatLng.longitude);
            obj.put("pickup_latitude", pickLatLng.latitude);
            if (dropLatLng != null) {
                obj.put("drop_latitude", dropLatLng.latitude);
                obj.put("drop_longitude", dropLatLng.longitude);
            } else {
                obj.put("drop_latitude", "");
                obj.put("drop_longitude", "");
            }
            // Twelve-hour clock with an English AM/PM marker.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH);
            obj.put("pickup_time", simpleDateFormat.format(bookTime));
            // Hourly trips send hours converted to minutes, e.g. hour 3 gives 180; otherwise the
            // route's minutes are sent as a double.
            obj.put("total_min", hour == 0 ? dirTimeInMins : TimeUnit.HOURS.toMinutes(hour));
            obj.put("airport_pickup", isAirport ? 1 : 0);
            obj.put("trip_type", tripType);
            obj.put("device_type", "1");
            obj.put("total_distance_in_km", dirDistanceInKm);
            if (sepFlight.length == 2) {
                obj.put("flightcode", TextUtils.isEmpty(sepFlight[0]) ? "" : sepFlight[0]);
                obj.put("flightno", TextUtils.isEmpty(sepFlight[1]) ? "" : sepFlight[1]);
            } else {
                obj.put("flightcode", "");
                obj.put("flightno", "");
            }
            // A false flag is ignored, and JSON errors in the reply are only printed.
            model.esimateFare(obj, new APIResult() {
                @Override
                public void getResult(boolean flag, String response) {
                    if (flag) {
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            if (responseObj.getInt("status") == 1) {
                                if (responseObj.getJSONArray("detail").length() > 0) {
                                    BookInfo bookingInfo = new BookInfo();
                                    bookingInfo.setPickupLatitude(pickLatLng.latitude);
                                    bookingInfo.setPickupLongitude(pickLatLng.longitude);
                                    bookingInfo.setPickupPlace(pickAddress);
                                    if (currentLatLng != null) {
                                        bookingInfo.setBookedLatitude(currentLatLng.latitude);
                                        bookingInfo.setBookedLongitude(currentLatLng.longitude);
                                    }
                                    bookingInfo.setBookedLocation(currLocAdd);
                                    bookingInfo.setFlightNumber(flightNumber);
                                    bookingInfo.setSignPlateName(plateName);
                                    if (dropLatLng != null) {
                                        bookingInfo.setDropupLatitude(dropLatLng.latitude);
                                        bookingInfo.setDropupLongitude(dropLatLng.longitude);
                                        bookingInfo.setDropupPlace(dropAddress);
                                    }
                                    bookingInfo.setAdvancePaymentSetting(responseObj.getInt("advance_payment_option"));
                                    // The time is read back from the request object, so the
                                    // booking carries the same formatted string that was sent.
                                    bookingInfo.setPickupTime(obj.getString("pickup_time"));
                                    bookingInfo.setNotes(notesStr);
                                    bookingInfo.setTripType(tripType);
                                    bookingInfo.setApproxDistance(obj.getDouble("total_distance_in_km"));
                                    // org.json's getInt truncates a double: route minutes of 42.7
                                    // become 42.
                                    bookingInfo.setApproxDuration(obj.getInt("total_min"));
                                    // Indexes the session's car models by modelId, so each detail
                                    // entry is matched by its model_id.
                                    List<CarModel> modelDetails = new Gson().fromJson(model.getStringSession("model_details"), new TypeToken<ArrayList<CarModel>>() {
                                    }.getType());
                                    SparseArray<CarModel> models = new SparseArray<>();
                                    for (CarModel m : modelDetails) {
                                        models.put(m.modelId, m);
                                    }
                                    // getJSONArray returns the array held inside responseObj, so
                                    // the image fields added below appear in
                                    // responseObj.toString(). Entries with no matching model get
                                    // no image fields.
                                    JSONArray array = responseObj.getJSONArray("detail");
                                    for (int i = 0, size = array.length(); i < size; i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        CarModel carModel = models.get(object.getInt("model_id"));
                                        if (carModel != null) {
                                            object.put("large_image", carModel.carImage);
                                            object.put("focus_image", carModel.focus);
                                            object.put("unfocus_image", carModel.unFocus);
                                        }
                                    }
                                    view.openCarModelSelection(responseObj.toString(), bookingInfo);
                                } else {
                                    view.showMessage(0, NC.getString(R.string.info_no_car));
                                }
                            } else if (responseObj.getInt("status") == 4 || responseObj.getInt("status") == -4) {
                                view.showMessage(4, responseObj.getString("message"));
                            } else {
                                if(responseObj.getInt("status") == -10){
                                    view.showMessage(-10,responseObj.getString("message"));
                                }
                                else
                                view.showMessage(0, responseObj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getFavList() {
        try {
            model.FavList(new APIResult() {
                @Override
                public void getResult(boolean flag, String response) {

                    // Every parsed reply ends with "fav_list" saved. A status other than 1 saves
                    // an empty list. A JSON error saves the entries parsed before it. A false flag
                    // saves nothing.
                    ArrayList<FavList> list = new ArrayList<>();
                    if (flag) {
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            model.saveFavListSession("fav_list", list);
                            if (responseObj.getInt("status") == 1) {
                                JSONArray array = responseObj.getJSONArray("detail");
                                int size = array.length();
                                for (int i = 0; i < size; i++)
                                    list.add(new FavList(array.getJSONObject(i).getString("p_favourite_id"),
                                            array.getJSONObject(i).getString("p_favourite_place"),
                                            array.getJSONObject(i).getString("p_fav_latitude"),
                                            array.getJSONObject(i).getString("p_fav_longtitute"),
                                            array.getJSONObject(i).getString("fav_loction_type"),
                                            array.getJSONObject(i).getString("fav_loction_type_id"),
                                            array.getJSONObject(i).getInt("is_airport"),
                                            0));
                                model.saveFavListSession("fav_list", list);
                            } else {
                                model.saveFavListSession("fav_list", list);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            model.saveFavListSession("fav_list", list);
                        }

                    }
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void stopLocationUpdate() {
        view.stopLocationUpdate();
    }

    @Override
    public void setBookTime(Date bookTime) {
        // The only place that sets isPickTimeSet, which unlocks callTripFareEstimationApi.
        isPickTimeSet = true;
        this.bookTime = bookTime;
    }

    /**
     * setting notes
     */
    @Override
    public void setStringVal(int type, String value) {
        // Only type 1 (notes) is stored; other types are ignored.
        switch (type) {
            case 1:
                this.notesStr = value;
                break;
        }
    }

    @Override
    public String getStringVal(int type) {
        switch (type) {
            case 1:
                return notesStr;
            default:
                return "";
        }

    }


    /**
     * A reply whose status is not "OK" is neither stored nor passed to the view. An "OK" reply
     * without routes keeps the old distance and time but still reaches the view as a success.
     * Connection failures are only printed.
     */
    private CallBack<DirectionModel> routesCallback = new CallBack<DirectionModel>() {
        @Override
        public void success(DirectionModel response) {
            if (response.status.equals("OK")) {
                if (response.routes != null && response.routes.size() > 0) {
                    dirDistanceInKm = response.routes.get(0).getTotalDistanceInKm();
                    dirTimeInMins = response.routes.get(0).getTotalDurationInToMins();
                }
                view.routeMapResponse(response, true);
            }
        }

        @Override
        public void responseFailure(DirectionModel response) {
            view.routeMapResponse(response, false);
        }

        @Override
        public void connectionFailure(Throwable t) {
            System.out.println("connectionFailure:" + t.getMessage());

        }
    };


    @Override
    public void callHomeSettings() {
        // On success it stores the wallet flag in the session and sets the hour range and isHour.
        // Trip types reach the view only when trip_type_details is present. A false flag or a JSON
        // error reports homeSettingUpdate(false).
        model.getHomeSettings(new APIResult() {
            @Override
            public void getResult(boolean flag, String response) {
                if (flag) {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        setStringSession("wallet_setting", responseObj.getString("passenger_wallet_enable"));
                        minHour = responseObj.getInt("hourly_min_range");
                        maxHour = responseObj.getInt("hourly_max_range");
                        isHour = responseObj.getString("service_types").equalsIgnoreCase("hourly_slab");
                        if (responseObj.has("trip_type_details")) {
                            view.updateTripTypes(new Gson()
                                            .fromJson(responseObj.getJSONArray("trip_type_details").toString(), new TypeToken<List<TripSelectionResponse.tripSelectionDetail>>() {
                                            }.getType()),
                                    responseObj.getInt("default_trip_type"),
                                    responseObj.getString("site_settings_updated_date"));
                        }
                    } catch (JSONException e) {
                        view.homeSettingUpdate(false);
                        e.printStackTrace();
                    }
                } else {
                    view.homeSettingUpdate(false);
                }
            }
        });
    }

    @Override
    public int getInt(int type) {
        switch (type) {
            case 1:
                return hour;
            case 2:
                return minHour;
            case 3:
                return maxHour;
            default:
                return 0;
        }
    }

    @Override
    public void setInt(int type, int value) {
        // Only type 1 (hours) is stored.
        switch (type) {
            case 1:
                hour = value;
                break;
        }
    }
}

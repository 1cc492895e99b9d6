/*
 * Tests the rules HomePresenter follows to build the fare estimate request. Its view, model and
 * component are java.lang.reflect.Proxy fakes. The view fake records showMessage arguments as
 * "code text" and the BookInfo passed to openCarModelSelection. The model fake captures the JSON
 * request and APIResult of esimateFare and the route callback of callRouteApi; it answers "" for
 * methods that return a String, "[]" for model_details and null otherwise. Tests set the
 * presenter's inputs, call calEstimate, then read the captured request or drive the captured
 * callbacks by hand.
 */
package com.jalnelor.limoHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.jalnelor.TestBase;
import com.jalnelor.interfaces.APIResult;
import com.jalnelor.limoHome.data.BookInfo;
import com.jalnelor.util.CallBack;
import com.jalnelor.util.googleApi.model.DirectionModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** HomePresenter's rules for the fare estimate request, with the view and model recorded. */
public class HomePresenterTest extends TestBase {
    private final List<String> messages = new ArrayList<>();
    private JSONObject request;
    private CallBack<DirectionModel> route;
    private APIResult fare;
    private BookInfo opened;
    private HomePresenter presenter;

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, InvocationHandler handler) {
        // The proxy implements only the given interface and routes every call to the handler,
        // which is why the unchecked cast holds.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    @Before
    @SuppressWarnings("unchecked")
    public void makePresenter() {
        HomeContract.View view = fake(HomeContract.View.class, (p, m, a) -> {
            if (m.getName().equals("showMessage")) messages.add(a[0] + " " + a[1]);
            if (m.getName().equals("openCarModelSelection")) opened = (BookInfo) a[1];
            return null;
        });
        HomeContract.Model model = fake(HomeContract.Model.class, (p, m, a) -> {
            if (m.getName().equals("esimateFare")) { request = (JSONObject) a[0]; fare = (APIResult) a[1]; }
            // Without the "[]" here, the model_details lookup would fall through to the "" default
            // below.
            if (m.getName().equals("getStringSession") && "model_details".equals(a[0])) return "[]";
            if (m.getName().equals("callRouteApi")) route = (CallBack<DirectionModel>) a[3];
            return m.getReturnType() == String.class ? "" : null;
        });
        // The component fake answers every call with null.
        presenter = new HomePresenter(view, fake(HomeContract.Component.class, (p, m, a) -> null), model);
        // Every test starts with this pickup (type 1) and no drop.
        presenter.setCoordinate(new LatLng(18.5435, -72.3388), 1);
    }

    private void estimate(String flight, int tripType) {
        // The request is reset first, so an estimate the presenter refuses leaves it null.
        request = null;
        messages.clear();
        presenter.setFlightNumber(true, flight);
        presenter.calEstimate(tripType);
    }

    @Test
    public void theFlightNumberIsSplitIntoCodeAndNumberOnlyForAnAirportPickup() throws Exception {
        presenter.setBookTime(new Date());
        // "AB 123" is split at the space into code "AB" and number "123".
        estimate("AB 123", 1);
        assertEquals("AB", request.getString("flightcode"));
        assertEquals("123", request.getString("flightno"));
        // With no code before the number, nothing is sent and the view gets message code 0.
        estimate(" 123", 1);
        assertNull(request);
        assertEquals("0 Please enter a valid flight number", messages.get(0));
        // With false, the flight code is sent empty, even though "AB" was given.
        presenter.setFlightNumber(false, "AB");
        presenter.calEstimate(1);
        assertEquals("", request.getString("flightcode"));
    }

    @Test
    public void theRequestCarriesTheRouteOrTheHoursAndTheTime() throws Exception {
        presenter.setBookTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse("2026-12-24 15:07"));
        estimate("", 1);
        // A pick-up at 15:07 is sent on a 12-hour clock with seconds, as 03:07:00 PM.
        assertEquals("2026-12-24 03:07:00 PM", request.getString("pickup_time"));
        // With no drop, the drop coordinates are sent as empty strings.
        assertEquals("", request.getString("drop_latitude"));

        // Setting a drop (type 2) makes the presenter call callRouteApi; the test then answers it
        // through the captured callback.
        presenter.setCoordinate(new LatLng(18.5255, -72.3005), 2);
        route.success(new Gson().fromJson("{status: OK, routes: [{overview_polyline: {points: ''},"
                + " legs: [{distance: {value: 9600}, duration: {value: 1440}}]}]}", DirectionModel.class));
        estimate("", 1);
        // The leg's 9600 m become 9600 / 1000 = 9.6 km, and its 1440 s become 1440 / 60 = 24 min.
        assertEquals(9.6, request.getDouble("total_distance_in_km"), 1e-9);
        assertEquals(24, request.getDouble("total_min"), 1e-9);
        assertEquals(18.5255, request.getDouble("drop_latitude"), 1e-9);

        presenter.setInt(1, 3);
        estimate("", 2);
        // After setInt(1, 3), trip type 2 sends 3 × 60 = 180 minutes in place of the route's 24.
        assertEquals(180, request.getInt("total_min"));
        assertEquals(2, request.getInt("trip_type"));
    }

    @Test
    public void aFareEstimateBeforeTheFirstLocationFixStillOpensTheModels() throws Exception {
        presenter.setBookTime(new Date());
        estimate("", 1);
        // The reply is fed straight into the captured callback. One model with advance option 0 is
        // enough to open model selection.
        fare.getResult(true, "{status: 1, advance_payment_option: 0, detail: [{model_id: 1}]}");
        // The BookInfo takes its pickup from setCoordinate, while the booked latitude stays 0
        // because no location fix ever arrived.
        assertEquals(18.5435, opened.getPickupLatitude(), 1e-9);
        assertEquals(0, opened.getBookedLatitude(), 0);
    }
}

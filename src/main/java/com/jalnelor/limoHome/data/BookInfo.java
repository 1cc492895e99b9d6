/*
 * A Serializable bean of private fields, each with a getter and a setter, so a whole booking can
 * travel as one Intent extra, as PaymentActivity.start sends it. The values are only stored:
 * nothing is checked or derived here, an unset number reads 0 and an unset text reads null.
 * PaymentPresenter reads the booking fields to build savebooking_payment, reads the advance on
 * screen type 3, and reads the balance, the driver cash-pay state and responseIfAny on screen type
 * 4.
 */
package com.jalnelor.limoHome.data;

import java.io.Serializable;

/**
 * What a booking carries from the home screen to the car models and payment screens: pickup,
 * drop and booking place, time, trip type, notes, flight and sign plate, the route's distance and
 * minutes, the chosen model and its fares; for paying a finished trip, the amounts still due.
 */
public class BookInfo implements Serializable {

    /**
     * Pickup point, sent as pickup_latitude, pickup_longitude and pickup_place when a booking with
     * an advance is saved.
     */
    private double pickupLatitude;
    private double pickupLongitude;
    private String pickupPlace;
    /**
     * Drop point. PaymentPresenter.saveBook sends a latitude or longitude of exactly 0 as an empty
     * string instead of a number.
     */
    private double dropupLatitude;
    private double dropupLongitude;
    private String dropupPlace;
    /**
     * Where the booking was made, kept apart from the pickup and sent as booked_location with its
     * own coordinates.
     */
    private double bookedLatitude;
    private double bookedLongitude;
    private String bookedLocation;
    /**
     * Sent unchanged as pickup_time; its format is not checked here.
     */
    private String pickupTime;
    /**
     * Sent as trip_type; the ids are the ones listed by TripSelectionResponse.
     */
    private int tripType;
    private String notes;
    private String flightNumber;
    private String signPlateName;
    /**
     * Length of the route and its minutes, sent as approx_distance and approx_duration.
     */
    private double approxDistance;
    private int approxDuration;
    /**
     * The chosen model's estimated fare, sent as approx_trip_fare.
     */
    private double approxTripFare;
    /**
     * Sent as motor_model and travel_modelid, the ids of the chosen model.
     */
    private int motorModel;
    private int travelModelId;
    private int advancePaymentSetting;
    /**
     * The advance due on screen type 3. The payment screen shows it and sends it with two
     * decimals, so 12.5 goes as "12.50".
     */
    private double advancePaymentAmt;
    /**
     * The amount still due on screen type 4, shown with two decimals and compared with the wallet
     * balance.
     */
    private double balanceAmt;
    /**
     * Three amounts already formatted as text: the wallet amount, what remains of the trip, and
     * what remains in the wallet. On screen type 4 with driverCashPayStatus 11 they are shown as
     * they stand, instead of being worked out from the wallet balance.
     */
    private String walletAmt;
    private String tripRemainingAmt;
    private String minusWalletAmt;
    private double totalAfterCashPay;
    /**
     * A value of 11 makes the payment screen show driverCashPayMessage and the three stored wallet
     * texts; any other value lets it compute them.
     */
    private int driverCashPayStatus;
    private String driverCashPayMessage;
    /**
     * A JSON text that must hold trip_id. The payment screen reads the trip id from it and passes
     * the whole text on to the receipt and to trip status updates. When it cannot be parsed or has
     * no trip_id, the trip id becomes an empty string.
     */
    private String responseIfAny;

    public double getPickupLatitude() {
        return pickupLatitude;
    }

    public void setPickupLatitude(double pickupLatitude) {
        this.pickupLatitude = pickupLatitude;
    }

    public double getPickupLongitude() {
        return pickupLongitude;
    }

    public void setPickupLongitude(double pickupLongitude) {
        this.pickupLongitude = pickupLongitude;
    }

    public String getPickupPlace() {
        return pickupPlace;
    }

    public void setPickupPlace(String pickupPlace) {
        this.pickupPlace = pickupPlace;
    }

    public double getDropupLatitude() {
        return dropupLatitude;
    }

    public void setDropupLatitude(double dropupLatitude) {
        this.dropupLatitude = dropupLatitude;
    }

    public double getDropupLongitude() {
        return dropupLongitude;
    }

    public void setDropupLongitude(double dropupLongitude) {
        this.dropupLongitude = dropupLongitude;
    }

    public String getDropupPlace() {
        return dropupPlace;
    }

    public void setDropupPlace(String dropupPlace) {
        this.dropupPlace = dropupPlace;
    }

    public double getBookedLatitude() {
        return bookedLatitude;
    }

    public void setBookedLatitude(double bookedLatitude) {
        this.bookedLatitude = bookedLatitude;
    }

    public double getBookedLongitude() {
        return bookedLongitude;
    }

    public void setBookedLongitude(double bookedLongitude) {
        this.bookedLongitude = bookedLongitude;
    }

    public String getBookedLocation() {
        return bookedLocation;
    }

    public void setBookedLocation(String bookedLocation) {
        this.bookedLocation = bookedLocation;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public int getTripType() {
        return tripType;
    }

    public void setTripType(int tripType) {
        this.tripType = tripType;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public String getSignPlateName() {
        return signPlateName;
    }

    public void setSignPlateName(String signPlateName) {
        this.signPlateName = signPlateName;
    }

    public double getApproxDistance() {
        return approxDistance;
    }

    public void setApproxDistance(double approxDistance) {
        this.approxDistance = approxDistance;
    }

    public int getApproxDuration() {
        return approxDuration;
    }

    public void setApproxDuration(int approxDuration) {
        this.approxDuration = approxDuration;
    }

    public double getApproxTripFare() {
        return approxTripFare;
    }

    public void setApproxTripFare(double approxTripFare) {
        this.approxTripFare = approxTripFare;
    }

    public int getMotorModel() {
        return motorModel;
    }

    public void setMotorModel(int motorModel) {
        this.motorModel = motorModel;
    }

    public int getTravelModelId() {
        return travelModelId;
    }

    public void setTravelModelId(int travelModelId) {
        this.travelModelId = travelModelId;
    }

    public int getAdvancePaymentSetting() {
        return advancePaymentSetting;
    }

    public void setAdvancePaymentSetting(int advancePaymentSetting) {
        this.advancePaymentSetting = advancePaymentSetting;
    }

    public double getAdvancePaymentAmt() {
        return advancePaymentAmt;
    }

    public void setAdvancePaymentAmt(double advancePaymentAmt) {
        this.advancePaymentAmt = advancePaymentAmt;
    }

    public double getBalanceAmt() {
        return balanceAmt;
    }

    public void setBalanceAmt(double balanceAmt) {
        this.balanceAmt = balanceAmt;
    }

    public String getWalletAmt() {
        return walletAmt;
    }

    public void setWalletAmt(String walletAmt) {
        this.walletAmt = walletAmt;
    }

    public String getTripRemainingAmt() {
        return tripRemainingAmt;
    }

    public void setTripRemainingAmt(String tripRemainingAmt) {
        this.tripRemainingAmt = tripRemainingAmt;
    }

    public String getMinusWalletAmt() {
        return minusWalletAmt;
    }

    public void setMinusWalletAmt(String minusWalletAmt) {
        this.minusWalletAmt = minusWalletAmt;
    }

    public void setTotalAfterCashPay(double totalAfterCashPay) {
        this.totalAfterCashPay = totalAfterCashPay;
    }

    public int getDriverCashPayStatus() {
        return driverCashPayStatus;
    }

    public void setDriverCashPayStatus(int driverCashPayStatus) {
        this.driverCashPayStatus = driverCashPayStatus;
    }

    public String getDriverCashPayMessage() {
        return driverCashPayMessage;
    }

    public void setDriverCashPayMessage(String driverCashPayMessage) {
        this.driverCashPayMessage = driverCashPayMessage;
    }

    public String getResponseIfAny() {
        return responseIfAny;
    }

    public void setResponseIfAny(String responseIfAny) {
        this.responseIfAny = responseIfAny;
    }
}

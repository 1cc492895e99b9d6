/*
 * Holds one favourite as eight values that the constructor sets together. There are no setters,
 * but the fields are public and can be written directly. Latitude and longitude are kept as text,
 * as they arrive. Each getter returns its field unchanged, and getIsAirportTypeBased reads
 * isAirportType.
 */
package com.jalnelor.data;

/**
 * One saved favourite place of the passenger, as get_favourite_list sends it. Plain fields so
 * that SessionSave can keep a list of them as JSON with Gson.
 */
public class FavList {
    public String favouriteId;
    public String favouritePlace;
    public String favLatitude;
    public String favLongitude;
    public String favLocationType;
    public String placeTypeId;
    public int isAirport;
    public int isAirportType;

    /**
     * Arguments come in the same order as the fields they fill.
     */
    public FavList(String favouriteId, String favouritePlace, String favLatitude, String favLongitude,
                   String favLocationType, String placeTypeId, int isAirport, int isAirportType) {
        this.favouriteId = favouriteId;
        this.favouritePlace = favouritePlace;
        this.favLatitude = favLatitude;
        this.favLongitude = favLongitude;
        this.favLocationType = favLocationType;
        this.placeTypeId = placeTypeId;
        this.isAirport = isAirport;
        this.isAirportType = isAirportType;
    }

    public String getFavouriteId() {
        return favouriteId;
    }

    public String getfavouritePlace() {
        return favouritePlace;
    }

    public String getfavLatitude() {
        return favLatitude;
    }

    public String getfavLongitute() {
        return favLongitude;
    }

    public String getfavLoctionType() {
        return favLocationType;
    }

    public String getPlaceTypeId() {
        return placeTypeId;
    }

    public int getIsAirport() {
        return isAirport;
    }

    public int getIsAirportTypeBased() {
        return isAirportType;
    }
}

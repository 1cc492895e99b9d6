/*
 * Gson target whose fields are named after the JSON keys; it holds exactly the fields
 * getDetailsFromPlaceId requests, with the coordinates under result.geometry.location.
 */
package com.jalnelor.util.googleApi.model;

import java.util.List;

/**
 * The place details web service's reply: its status and the place's name, address, types and
 * location.
 */
public class PlaceDetailsResponse {
    public String status;
    public Result result;

    public static class Result {
        public String name;
        public String formatted_address;
        public List<String> types;
        public Geometry geometry;
    }

    public static class Geometry {
        public Location location;
    }

    public static class Location {
        public double lat;
        public double lng;
    }
}

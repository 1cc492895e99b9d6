/*
 * Every field has a default, so when a key is absent from the reply, Gson leaves empty text, a "0"
 * fare, and 0 for the id and advance instead of null. The detail list starts empty for the same
 * reason.
 */
package com.jalnelor.data.apiData;

import java.util.ArrayList;
import java.util.List;

/**
 * Shape of the trip_fare_estimation reply as CarModelsActivity reads it through Gson: one entry
 * per car model with its estimated fare. HomePresenter adds the image paths of the cached models.
 */
public class CarModelsResponse {

    public List<CarModels> detail = new ArrayList<>();

    public static class CarModels {
        public int model_id;
        public String model_name = "";
        public String short_description = "";
        public String description = "";
        public String model_size = "";
        public String maximum_luggage = "";
        /** Kept as text: the adapter hides "0" and "0.00", the screen parses it. */
        public String approx_fare_amt = "0";
        /**
         * Unlike the fare text, the advance arrives as a number.
         */
        public double advance_amount;
        /** Image file paths or URLs; empty when the model is not cached. */
        public String large_image = "";
        public String focus_image = "";
        public String unfocus_image = "";
    }
}

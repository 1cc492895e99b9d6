/*
 * Declares two Retrofit GET calls. requestExplore sends v, ll, query and oauth_token to the
 * venue-suggestion path, and requestBounds sends an address to the geocode path; both return an
 * untyped body.
 */
package com.jalnelor.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FourSquareService {

    @GET("venues/suggestcompletion")
    Call<Object> requestExplore(@Query("v") String version,
                                      @Query("ll") String ll,
                                      @Query("query") String query,
                                      @Query("oauth_token") String oauthToken);



    @GET("maps/api/geocode/json")
    Call<Object> requestBounds(@Query("address") String address);
}

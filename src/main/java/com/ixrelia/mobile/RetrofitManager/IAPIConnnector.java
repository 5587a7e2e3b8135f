/*
 * Declares the Retrofit endpoints: a ping POST with no body, and a POST of an OfflineData list
 * with caller-supplied headers. Neither reads a response body.
 */
package com.ixrelia.mobile.RetrofitManager;

import com.ixrelia.mobile.Models.OfflineData;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface IAPIConnnector {

    @POST("/Offline/ping")
    Call<Void> ping();

    @POST("/Offline/VisitSchedule")
    Call<Void> postOfflineData(@HeaderMap Map<String,String>headers,
                               @Body ArrayList<OfflineData>  offlineData);
}

/*
 * Lazily builds one shared Retrofit client for the website URL with a Gson converter. It exposes
 * two calls that enqueue asynchronous requests and report back to the caller's callback.
 */
package com.ixrelia.mobile.RetrofitManager;

import com.ixrelia.mobile.Constants;
import com.ixrelia.mobile.Models.OfflineData;

import java.util.ArrayList;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {

    public static ApiManager apiManager;
    /**
     * Assigned only inside the constructor, so it is null until getInstance has created the
     * manager.
     */
    public static IAPIConnnector iapiConnnector;

    private ApiManager(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.WEBSITE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        iapiConnnector = retrofit.create(IAPIConnnector.class);
    }

    public static ApiManager getInstance(){
        // The first call builds the client and every later call returns the same instance.
        if( apiManager == null ){
            apiManager = new ApiManager();
        }
        return apiManager;
    }

    public void postOfflineData(ArrayList<OfflineData> offlineData, Callback callback){
        // The device header map goes out as request headers and the list as the JSON body.
        iapiConnnector.postOfflineData(Constants.getDeviceHeader(), offlineData).enqueue(callback);
    }

    public void ping(Callback callback){
        iapiConnnector.ping().enqueue(callback);
    }

}

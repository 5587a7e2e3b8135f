/*
 * Runs once when the process starts, before any screen. It creates the shared ApiManager and keeps
 * it in a static field. It also registers one app-wide receiver that turns each system
 * connectivity change into a local broadcast.
 */
package com.ixrelia.mobile;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixrelia.mobile.RetrofitManager.ApiManager;

public class GenerationsApp extends Application {

    public static ApiManager apiManager;

    @Override
    public void onCreate() {
        super.onCreate();
        apiManager = ApiManager.getInstance();

        // Relays the system's connectivity changes to the local broadcast that OffLineScreen
        // listens for.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The relayed intent carries no network details, so each listener has to query the
                // current state itself.
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent(Constants.IntentParams.NETWORK_STATE_CHANGED.toString()));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}

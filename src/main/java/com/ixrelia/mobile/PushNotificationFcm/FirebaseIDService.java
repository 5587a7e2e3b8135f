/*
 * Whenever the instance ID token is refreshed, fetches the current token and stores it under a
 * fixed key in a private shared-preferences file for other code to read; the token is also logged.
 */
package com.ixrelia.mobile.PushNotificationFcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FirebaseIDService";
    private static final String HC_SHARED_PREFERENCES = "HCSharedPreferences";
    /**
     * Same key string that MyFirebaseMessagingService.onNewToken writes.
     */
    private static final String NOTIFICATION_KEY = "NotificationKey";
    SharedPreferences sPref;
    boolean isTokenAvailable = false;

    @Override
    public void onTokenRefresh() {
        sPref=getApplicationContext().getSharedPreferences(HC_SHARED_PREFERENCES,Context.MODE_PRIVATE);
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        sPref.edit().putString(NOTIFICATION_KEY,refreshedToken).apply();
        Log.e(TAG, "FCM Refreshed token: " + refreshedToken);
    }
}

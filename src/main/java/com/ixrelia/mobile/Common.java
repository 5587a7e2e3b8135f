package com.ixrelia.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Helpers shared by the screens: debug logging, the network check, plain alerts and screen starts.
 */
public class Common {

    /**
     * Writes to the debug log only while Constants.isConsoleEnabled is set.
     */
    public static void log(String message) {
        if (Constants.isConsoleEnabled) {
            Log.d(Constants.HC_DEBUG_TAG, message);
        }
    }

    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Builds, but does not show, an alert with the given title and message. Callers add the
     * buttons they need.
     */
    public static AlertDialog getAlert(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .create();
    }

    public static void loadView(Activity activity, Class<? extends Activity> viewClass) {
        activity.startActivity(new Intent(activity, viewClass));
    }
}

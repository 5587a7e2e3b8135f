/*
 * Decides on each app launch whether to show the rate-the-app dialog, and keeps all its state in
 * one private preferences file. app_launched stops at once if the app is marked as rated. On the
 * first call it stores the current time as the interval start. After that it shows the dialog once
 * the stored number of days has passed since that start. The dialog's rate button marks the app as
 * rated and opens its store page, and its later button moves the start to now so the whole
 * interval runs again.
 */
package com.ixrelia.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once the rating interval has passed since the interval start
 * date. The answers live in Constants.PREFS_APP_RATING, where the site's rateUsOrFeedback answers
 * are written too.
 */
public class AppRater {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. The L makes this long, so days * DAY_IN_MILLISECONDS in
     * app_launched is computed in long arithmetic and cannot overflow an int.
     */
    private static final long DAY_IN_MILLISECONDS = 24L * 60 * 60 * 1000;

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Constants.PREFS_APP_RATING, Context.MODE_PRIVATE);
    }

    /**
     * Sets the rating interval in days.
     */
    public static void setTimeUntilPrompt(Context context, int days) {
        getPreferences(context).edit().putInt(Constants.INTREVAL_BETWEEN_APP_RATING, days).apply();
    }

    public static void app_launched(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences.getBoolean(Constants.APP_RATE_OPTION_KEY, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        long intervalStart = preferences.getLong(Constants.APP_RATE_INTERVAL_START_DATE_KEY, 0);
        // Zero is getLong's default here, so it means no start has been stored yet; this call only
        // starts the interval and never prompts.
        if (intervalStart == 0) {
            preferences.edit().putLong(Constants.APP_RATE_INTERVAL_START_DATE_KEY, now).apply();
            return;
        }
        int days = preferences.getInt(Constants.INTREVAL_BETWEEN_APP_RATING, Constants.DEFAULT_APP_RATE_INTERVAL);
        // Example: with a 5-day interval and a start of 1,000 ms, the dialog shows once now
        // reaches 1,000 + 432,000,000 ms. It shows again on every later launch until the stored
        // state changes.
        if (now >= intervalStart + days * DAY_IN_MILLISECONDS) {
            showRateDialog(context, preferences);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences preferences) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate_app_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Once this flag is true, app_launched returns at its first check, so the
                        // user is never asked again.
                        preferences.edit().putBoolean(Constants.APP_RATE_OPTION_KEY, true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.rate_app_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the dialog without pressing a button writes nothing, so the next
                        // due launch asks again.
                        preferences.edit().putLong(Constants.APP_RATE_INTERVAL_START_DATE_KEY, System.currentTimeMillis()).apply();
                    }
                })
                .show();
    }
}

/*
 * Checks the rating prompt end to end through the main screen. Each test launches the screen,
 * moves the stored interval start back a given number of days, sends the site messages through
 * SiteDriver.site, and counts the shown dialogs whose title is the rating title. One test covers
 * the interval and the rate button, one covers both ways of postponing, and one covers the site's
 * completed answer.
 */
package com.ixrelia.mobile;

import static com.ixrelia.mobile.SiteDriver.app;
import static com.ixrelia.mobile.SiteDriver.launch;
import static com.ixrelia.mobile.SiteDriver.site;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String SESSION = "hasvalidsession=YES&sessioninterval=10";

    private static void intervalStartedDaysAgo(int days) {
        // commit writes synchronously, so the new start is in place before the next site call
        // reads it. days * DAY is long arithmetic because DAY is long.
        app().getSharedPreferences(Constants.PREFS_APP_RATING, Context.MODE_PRIVATE).edit()
                .putLong(Constants.APP_RATE_INTERVAL_START_DATE_KEY, System.currentTimeMillis() - days * DAY).commit();
    }

    private static List<AlertDialog> ratePrompts() {
        List<AlertDialog> prompts = new ArrayList<>();
        // The shown-dialog list keeps dialogs after they close, so counts grow over a test. That
        // is why later assertions expect 1 or 2 rather than 0.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog
                    && app().getString(R.string.rate_app_title).equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                prompts.add((AlertDialog) dialog);
            }
        }
        return prompts;
    }

    @Test
    public void aSessionSaveAfterTheIntervalAsksForARating() {
        HCViewController activity = launch();
        site(SESSION);
        // The first session only stores the interval start, so no prompt appears yet.
        assertEquals(0, ratePrompts().size());

        intervalStartedDaysAgo(Constants.DEFAULT_APP_RATE_INTERVAL - 1);
        site(SESSION);
        assertEquals(0, ratePrompts().size());
        // The site's 5-day interval in the same message makes the earlier start due, so exactly
        // one prompt appears.
        site(SESSION + "&intervalBetweenAppRatings=5");
        assertEquals(1, ratePrompts().size());

        ratePrompts().get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SiteDriver.idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.ixrelia.mobile", store.getDataString());
        // After the rate button, a later session adds no prompt, and the count stays at 1.
        site(SESSION);
        assertEquals(1, ratePrompts().size());
    }

    @Test
    public void laterAndTheSitesCancelRestartTheInterval() {
        launch();
        intervalStartedDaysAgo(Constants.DEFAULT_APP_RATE_INTERVAL + 1);
        site(SESSION);
        ratePrompts().get(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SiteDriver.idle();
        // Later moved the start to now, so this session is inside the interval and adds no prompt.
        site(SESSION);
        assertEquals(1, ratePrompts().size());

        intervalStartedDaysAgo(Constants.DEFAULT_APP_RATE_INTERVAL + 1);
        // The site's cancelled answer also restarts the interval, as the unchanged count after the
        // next session shows.
        assertTrue(site("rateUsOrFeedbackCancelled=YES"));
        site(SESSION);
        assertEquals(1, ratePrompts().size());

        intervalStartedDaysAgo(Constants.DEFAULT_APP_RATE_INTERVAL + 1);
        site(SESSION);
        // With the start pushed past the interval again, a second prompt is shown.
        assertEquals(2, ratePrompts().size());
    }

    @Test
    public void afterTheSitesRatingIsCompletedItNeverAsks() {
        launch();
        assertTrue(site("rateUsOrFeedbackCompleted=YES"));

        // Even a start a full year back produces no prompt once the site has reported the rating
        // completed.
        intervalStartedDaysAgo(365);
        site(SESSION);

        assertEquals(0, ratePrompts().size());
    }
}

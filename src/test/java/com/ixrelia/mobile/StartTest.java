/*
 * Covers how HCViewController starts. The launcher intent loads Constants.WEBSITE_URL with the
 * app's headers. A VIEW intent for the site's host loads that exact link, whatever its case, while
 * any other host falls back to the site. With no network, an alert appears whose offline button
 * shows only when offline mode is enabled, and that button opens OffLineScreen.
 */
package com.ixrelia.mobile;

import static com.ixrelia.mobile.SiteDriver.app;
import static com.ixrelia.mobile.SiteDriver.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Reads the static webViewSite, so it reflects whichever activity set it last.
     */
    private static ShadowWebView site() {
        return shadowOf(HCViewController.webViewSite);
    }

    @Test
    public void launcherLoadsTheSiteWithTheAppHeaders() {
        launch();

        assertEquals(Constants.WEBSITE_URL, site().getLastLoadedUrl());
        Map<String, String> headers = site().getLastAdditionalHttpHeaders();
        assertEquals("ANDROID-APP", headers.get("HC-ACCESS-FROM"));
        assertEquals("NO", headers.get("BIOMETRIC_TYPE"));
    }

    @Test
    public void deepLinksToTheSiteLoadThemAndOtherLinksLoadTheSite() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.vendor.example/Visit?id=7"));
        ActivityController<HCViewController> controller =
                Robolectric.buildActivity(HCViewController.class, link).setup();
        assertEquals("https://mobile.vendor.example/Visit?id=7", site().getLastLoadedUrl());

        // An upper-case scheme and host must still count as the site and be loaded unchanged.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("HTTPS://Mobile.Vendor.Example/Schedule")));
        assertEquals("HTTPS://Mobile.Vendor.Example/Schedule", site().getLastLoadedUrl());

        // A link to another host loads the site's own URL instead, still with the app headers.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/Visit")));
        assertEquals(Constants.WEBSITE_URL, site().getLastLoadedUrl());
        assertEquals("ANDROID-APP", site().getLastAdditionalHttpHeaders().get("HC-ACCESS-FROM"));
    }

    private static void networkOff() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app finds itself offline at launch.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void withoutNetworkTheAlertOffersOfflineModeOnlyWhenItIsOn() {
        networkOff();
        HCViewController activity = launch();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(Constants.DESC_ERROR_NW_MESSAGE, shadowOf(alert).getMessage().toString());
        // No offline mode option has been set yet, so the negative button is hidden.
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        activity.finish();

        PreferenceUtils.setOfflineModeOption(app(), Constants.OfflineModeOption.Enabled.toInt());
        activity = launch();
        alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(Constants.DESC_ERROR_NW_MESSAGE_FOR_OFFLINE, shadowOf(alert).getMessage().toString());
        assertEquals("Offline Mode", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs any work the click posted before the started activity is read.
        SiteDriver.idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OffLineScreen.class.getName(), started.getComponent().getClassName());
        // When OffLineScreen is opened from the alert, it gets no DATA extra.
        assertFalse(started.hasExtra(Constants.IntentParams.DATA.toString()));
    }
}

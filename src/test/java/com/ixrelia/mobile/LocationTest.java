/*
 * Exercises the site's location request on HCViewController. Setup grants fine location before
 * launch and keeps the shadow LocationManager. Each test sets the GPS provider, sends the LOCATION
 * query and reads the setHCUserLocationData call that the app injects. With GPS on, a simulated
 * fix is reported to the page; with GPS off, a dialog appears whose negative button reports
 * failure and opens the location settings.
 */
package com.ixrelia.mobile;

import static com.ixrelia.mobile.SiteDriver.injected;
import static com.ixrelia.mobile.SiteDriver.launch;
import static com.ixrelia.mobile.SiteDriver.site;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Location request query: enablehclocation=YES with accuracy H and a horizontal accuracy value
     * of 66.
     */
    private static final String LOCATION = "enablehclocation=YES&enablehckey=HOMECARE&hclocationaccuracy=H&hchorizontalaccuracy=66";
    private HCViewController activity;
    private ShadowLocationManager gps;

    @Before
    public void launchWithLocationGranted() {
        // The permission must be granted before launch() so that the activity sees it from the
        // start.
        SiteDriver.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = launch();
        gps = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void anAccurateFixIsSentToTheSite() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(site(LOCATION));
        SiteDriver.idle();

        // The fix is simulated only after the request has been handled. Its latitude and longitude
        // come back in order, and its last value returns as 9.0 at the end of the call.
        gps.simulateLocation(SiteDriver.gpsFix(40.5, -73.25, 9));
        SiteDriver.idle();

        assertEquals(List.of("setHCUserLocationData(true,40.5,-73.25,0,1,9.0)"),
                injected(Constants.JS_INJECT_SET_LOCATION_METHOD_NAME));
    }

    @Test
    public void withGpsOffTheUserIsSentToTheLocationSettings() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        site(LOCATION);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(Constants.DESC_WARNING_LOCATION_PRIVIDER_MESSAGE, shadowOf(alert).getMessage().toString());
        // The negative button both reports the failed location to the site and starts the location
        // settings screen.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SiteDriver.idle();

        assertEquals(List.of("setHCUserLocationData(false,0.0,0.0,1,0,0)"),
                injected(Constants.JS_INJECT_SET_LOCATION_METHOD_NAME));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}

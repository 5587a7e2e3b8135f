package com.ixrelia.mobile;

import static com.ixrelia.mobile.SiteDriver.launch;
import static com.ixrelia.mobile.SiteDriver.site;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.GeolocationPermissions;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private static final String MAP = "enablehcmap=YES&enablehckey=HOMECARE";
    private HCMapViewController map;

    /** The logged-in site asks for its map. */
    @Before
    public void openTheMap() {
        HCViewController activity = launch();
        site("hasvalidsession=YES&sessioninterval=10");
        assertTrue(site(MAP));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HCMapViewController.class.getName(), started.getComponent().getClassName());
        map = Robolectric.buildActivity(HCMapViewController.class, started).setup().get();
    }

    @Test
    public void theMapShowsTheSitesUrlAndItsCloseButtonEndsIt() {
        assertEquals(Constants.WEBSITE_URL + "/?" + MAP, shadowOf(HCMapViewController.webViewMap).getLastLoadedUrl());
        assertTrue(HCMapViewController.isMapViewActive);

        map.findViewById(R.id.buttonWebViewMapClose).performClick();

        assertTrue(map.isFinishing());
    }

    @Test
    public void theCloseBroadcastEndsTheMap() {
        LocalBroadcastManager.getInstance(map).sendBroadcast(new Intent("HCMAP_VIEW").putExtra("action", "close"));
        SiteDriver.idle();

        assertTrue(map.isFinishing());
    }

    @Test
    public void onlyTheMapsOwnOriginMayLocateTheUser() {
        Map<String, Boolean> answers = new HashMap<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.put(origin, allow);

        shadowOf(HCMapViewController.webViewMap).getWebChromeClient()
                .onGeolocationPermissionsShowPrompt("https://mobile.vendor.example", callback);
        shadowOf(HCMapViewController.webViewMap).getWebChromeClient()
                .onGeolocationPermissionsShowPrompt("https://tracker.example", callback);

        assertTrue(answers.get("https://mobile.vendor.example"));
        assertFalse(answers.get("https://tracker.example"));
    }
}

/*
 * Covers HCMapViewController, the screen the logged-in site opens with the map query. Setup
 * launches HCViewController, marks the session valid, sends the map query and builds the map
 * screen from the exact intent the main activity started, so each test sees the URL the app chose.
 * The tests then close the map by button or by the HCMAP_VIEW local broadcast, and check that a
 * destroyed screen stops listening. They also check the network alert when offline, app links
 * opened outside, and answers to geolocation prompts. The static fields webViewMap,
 * isMapViewActive and strMapURL are shared between instances, so the tests read and reset them
 * directly.
 */
package com.ixrelia.mobile;

import static com.ixrelia.mobile.SiteDriver.launch;
import static com.ixrelia.mobile.SiteDriver.site;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private static final String MAP = "enablehcmap=YES&enablehckey=HOMECARE";
    private ActivityController<HCMapViewController> screen;
    private HCMapViewController map;
    private Intent started;

    /** The logged-in site asks for its map. */
    @Before
    public void openTheMap() {
        HCViewController activity = launch();
        // Marks a valid session with interval 10 before asking for the map, as a logged-in site
        // would.
        site("hasvalidsession=YES&sessioninterval=10");
        assertTrue(site(MAP));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HCMapViewController.class.getName(), started.getComponent().getClassName());
        // setup() takes the screen through its start-up callbacks, so its views and the static
        // webViewMap exist when each test begins.
        screen = Robolectric.buildActivity(HCMapViewController.class, started).setup();
        map = screen.get();
    }

    /** LocalBroadcastManager outlives a test: each map closes, so that its receiver goes. */
    @After
    public void closeTheMap() {
        // Tests that already destroyed the screen must not destroy it a second time.
        if (!map.isDestroyed()) {
            screen.destroy();
        }
    }

    private static void touchTheMap() {
        // A single ACTION_DOWN at (10, 10) counts as a touch.
        HCMapViewController.webViewMap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void theMapShowsTheSitesUrlAndItsCloseButtonEndsIt() {
        // The map loads WEBSITE_URL, then /?, then the same query the site sent.
        assertEquals(Constants.WEBSITE_URL + "/?" + MAP, shadowOf(HCMapViewController.webViewMap).getLastLoadedUrl());
        assertTrue(HCMapViewController.isMapViewActive);

        map.findViewById(R.id.buttonWebViewMapClose).performClick();

        assertTrue(map.isFinishing());
    }

    @Test
    public void theCloseBroadcastEndsTheMap() {
        // The broadcast needs action=close in its extras to end the screen.
        LocalBroadcastManager.getInstance(map).sendBroadcast(new Intent("HCMAP_VIEW").putExtra("action", "close"));
        SiteDriver.idle();

        assertTrue(map.isFinishing());
    }

    @Test
    public void aClosedMapNoLongerAnswersTheCloseBroadcast() {
        screen.destroy();
        // strMapURL is set to a known value that must survive the broadcast, which shows that no
        // receiver of the destroyed screen acted on it.
        HCMapViewController.strMapURL = Constants.WEBSITE_URL + "/?" + MAP;

        LocalBroadcastManager.getInstance(map).sendBroadcast(new Intent("HCMAP_VIEW").putExtra("action", "close"));
        SiteDriver.idle();

        assertEquals(Constants.WEBSITE_URL + "/?" + MAP, HCMapViewController.strMapURL);
    }

    @Test
    public void offlineATouchOrANewMapShowsTheNetworkAlert() {
        ConnectivityManager connectivity = (ConnectivityManager) map.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how this test makes the screen offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        touchTheMap();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());

        screen.destroy();
        // The rebuilt screen gets strMapURL back at the value the first screen loaded. It must
        // raise its own alert at start rather than reuse the first one.
        HCMapViewController.strMapURL = Constants.WEBSITE_URL + "/?" + MAP;
        screen = Robolectric.buildActivity(HCMapViewController.class, started).setup();
        map = screen.get();
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aMapAppLinkOpensOutsideOnlyWithItsLink() {
        WebViewClient client = shadowOf(HCMapViewController.webViewMap).getWebViewClient();

        // Without a link= parameter, the app link is consumed (true) and the screen stays open.
        assertTrue(client.shouldOverrideUrlLoading(HCMapViewController.webViewMap, "intent://maps.app.goo.gl/?q=1"));
        assertFalse(map.isFinishing());

        // With link=, the inner URL becomes the data of the started intent and the map screen
        // finishes.
        client.shouldOverrideUrlLoading(HCMapViewController.webViewMap, "intent://maps.app.goo.gl/?link=https://maps.example/p/1");
        assertEquals("https://maps.example/p/1", shadowOf(map).getNextStartedActivity().getDataString());
        assertTrue(map.isFinishing());
    }

    @Test
    public void onlyTheMapsOwnOriginMayLocateTheUser() {
        Map<String, Boolean> answers = new HashMap<>();
        // Records the allow answer given for each origin.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.put(origin, allow);

        shadowOf(HCMapViewController.webViewMap).getWebChromeClient()
                .onGeolocationPermissionsShowPrompt("https://mobile.vendor.example", callback);
        shadowOf(HCMapViewController.webViewMap).getWebChromeClient()
                .onGeolocationPermissionsShowPrompt("https://tracker.example", callback);

        // Only the first origin is allowed; the other origin tried is refused.
        assertTrue(answers.get("https://mobile.vendor.example"));
        assertFalse(answers.get("https://tracker.example"));
    }
}

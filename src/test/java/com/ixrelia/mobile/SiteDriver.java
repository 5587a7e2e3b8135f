package com.ixrelia.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.CookieSyncManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives HCViewController the way the device and the site do: the launcher starts it, the site
 * navigates to its special URLs, and the calls it injects into the site are read back.
 */
final class SiteDriver {

    private SiteDriver() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static HCViewController launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return launch(launcher);
    }

    static HCViewController launch(Intent intent) {
        RecordingWebView.loaded.clear();
        // A device's WebView allows CookieSyncManager.getInstance(); Robolectric's does not.
        CookieSyncManager.createInstance(app());
        // A new process starts without the previous activity's location manager and alerts.
        HCViewController.userLocationManager = null;
        HCViewController.alertLocationUpdate = null;
        HCViewController.alertAppLoadingFailure = null;
        return Robolectric.buildActivity(HCViewController.class, intent).setup().get();
    }

    /** The site navigates to its own page with this query. */
    static boolean site(String query) {
        return shadowOf(HCViewController.webViewSite).getWebViewClient()
                .shouldOverrideUrlLoading(HCViewController.webViewSite, Constants.WEBSITE_URL + "/?" + query);
    }

    /** The site's page has finished loading. */
    static void pageFinished() {
        shadowOf(HCViewController.webViewSite).getWebViewClient()
                .onPageFinished(HCViewController.webViewSite, Constants.WEBSITE_URL);
    }

    /** Every call the app injected into the site so far, as "method(arguments)". */
    static List<String> injected() {
        List<String> calls = new ArrayList<>();
        for (String url : RecordingWebView.loaded) {
            if (url.startsWith("javascript:")) {
                calls.add(url.substring("javascript:".length()).replaceAll(";$", ""));
            }
        }
        return calls;
    }

    static List<String> injected(String method) {
        List<String> calls = new ArrayList<>();
        for (String call : injected()) {
            if (call.startsWith(method + "(")) {
                calls.add(call);
            }
        }
        return calls;
    }

    /** A fresh fix from the GPS receiver. */
    static Location gpsFix(double latitude, double longitude, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    /** Runs the main thread until the condition holds, for work that other threads hand it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }
}

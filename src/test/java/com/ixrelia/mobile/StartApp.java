package com.ixrelia.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: launches the app in Robolectric the way Android's launcher does and
 * prints what the WebView loaded. The name keeps it out of the test run; the README runs it with
 * -Dtest=StartApp, and -Dstart.url=LINK opens a deep link instead.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Application application = RuntimeEnvironment.getApplication();
        String link = System.getProperty("start.url", "");
        Intent intent = link.isEmpty()
                ? application.getPackageManager().getLaunchIntentForPackage(application.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(application.getPackageName());
        HCViewController activity = Robolectric.buildActivity(HCViewController.class, intent).setup().get();

        System.out.println("Application: " + application.getClass().getName());
        System.out.println("Activity:    " + activity.getClass().getName());
        System.out.println("URL:         " + shadowOf(HCViewController.webViewSite).getLastLoadedUrl());
        System.out.println("Headers:     " + shadowOf(HCViewController.webViewSite).getLastAdditionalHttpHeaders());
    }
}

/*
 * Checks the notification-settings exchange between the site and HCViewController. The site asks
 * whether notifications are on and hears back only when they are off. It can ask for the app's
 * settings screen to open. The update version it told the user about is kept and handed back to
 * the page on a later launch.
 */
package com.ixrelia.mobile;

import static com.ixrelia.mobile.SiteDriver.app;
import static com.ixrelia.mobile.SiteDriver.injected;
import static com.ixrelia.mobile.SiteDriver.launch;
import static com.ixrelia.mobile.SiteDriver.pageFinished;
import static com.ixrelia.mobile.SiteDriver.site;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    @Test
    public void theSiteHearsWhenNotificationsAreOff() {
        launch();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        // With notifications enabled, which is the default, the query is handled but no popup call
        // is injected.
        assertTrue(site("appNotificationEnabled=YES"));
        assertTrue(injected(Constants.JS_INJECT_CALL_SHOW_APP_NOTIFICATION_ENABLED_POPUP).isEmpty());

        shadowOf(manager).setNotificationsEnabled(false);
        site("appNotificationEnabled=YES");
        assertEquals(List.of("showAppNotificationEnablePopUp('false')"),
                injected(Constants.JS_INJECT_CALL_SHOW_APP_NOTIFICATION_ENABLED_POPUP));
    }

    @Test
    public void theSiteCanOpenTheAppsSettings() {
        HCViewController activity = launch();

        assertTrue(site("enableDeviceAppNotification=YES"));

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is a package: URI naming the app's own package.
        assertEquals("package:com.ixrelia.mobile", settings.getDataString());
    }

    @Test
    public void theVersionTheUserWasToldOfIsSentBackWithThePage() {
        launch();
        assertTrue(site("enablehckey=HOMECARE&userNotifiedVersion=2.4.1"));

        // A second launch followed by pageFinished() makes the app report the stored version back,
        // next to 1.0.
        launch();
        pageFinished();

        assertEquals(List.of("showAppUpdateNotification('1.0', '2.4.1')"), injected("showAppUpdateNotification"));
    }
}

/*
 * Exercises the push path under Robolectric: a data message delivered to
 * MyFirebaseMessagingService must post one notification whose tap opens HCViewController, and once
 * that page finishes loading the site receives the message's token and user name. A second test
 * covers the token itself: onTokenRefresh stores the instance-ID token under NotificationKey, and
 * a token handed over in a NEW_TOKEN intent is what the next launch passes to the site in
 * setApplicationInfo. Both read back the JavaScript the app injects through SiteDriver.
 */
package com.ixrelia.mobile;

import static com.ixrelia.mobile.SiteDriver.app;
import static com.ixrelia.mobile.SiteDriver.injected;
import static com.ixrelia.mobile.SiteDriver.launch;
import static com.ixrelia.mobile.SiteDriver.pageFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.ixrelia.mobile.PushNotificationFcm.FirebaseIDService;
import com.ixrelia.mobile.PushNotificationFcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aPushShowsANotificationThatHandsItsTokenToTheSite() {
        // The four data entries drive every assertion below: title and message must become the
        // notification's title and text, and token and userName the arguments of the site call
        // after the tap.
        RemoteMessage message = new RemoteMessage.Builder("100000000001@fcm.googleapis.com")
                .addData("title", "Visit changed")
                .addData("message", "Your 9:00 visit moved to 10:00.")
                .addData("token", "T-55")
                .addData("userName", "ann")
                .build();

        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
        // ShadowLog holds every android.util.Log call made during the test, so this fails if any
        // logged message carries the token text.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse("the token stays out of the log", log.msg.contains("T-55"));
        }

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Visit changed", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your 9:00 visit moved to 10:00.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent unwraps the Intent inside the notification's PendingIntent, so launching
        // it replays a user's tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HCViewController.class.getName(), tap.getComponent().getClassName());
        launch(tap);
        pageFinished();
        // List.of demands exactly one call, so a token injected twice fails as well.
        assertEquals(List.of("setTokenFromNotification('T-55','ann')"),
                injected(Constants.JS_INJECT_CALL_SET_NOTIFICATION_TOKEN_METHOD_NAME));
    }

    @Test
    public void aRefreshedOrNewTokenIsStoredAndReachesTheSite() {
        // On a device Firebase's own provider starts Firebase with the process.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.ixrelia.mobile.firebaseinitprovider");
        SharedPreferences preferences = app().getSharedPreferences("HCSharedPreferences", Context.MODE_PRIVATE);
        // Seeding a different value proves that the refresh overwrites NotificationKey.
        preferences.edit().putString("NotificationKey", "old").commit();

        Robolectric.setupService(FirebaseIDService.class).onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), preferences.getString("NotificationKey", null));

        // The messaging client hands a new token to the service in its NEW_TOKEN intent.
        Robolectric.setupService(MyFirebaseMessagingService.class).handleIntent(
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "KEY-1"));
        launch();
        pageFinished();
        String info = injected(Constants.JS_INJECT_SET_APP_DETAILS_METHOD_NAME).get(0);
        // The third argument must be KEY-1 from the NEW_TOKEN intent, not the value onTokenRefresh
        // stored above, so the later token wins; info doubles as the failure message and shows the
        // whole call.
        assertTrue(info, info.startsWith("setApplicationInfo('1.0','ANDROID-APP','KEY-1','ManuFacturer :"));
    }
}

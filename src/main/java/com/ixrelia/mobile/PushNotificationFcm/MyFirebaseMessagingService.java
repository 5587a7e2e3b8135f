/*
 * Receives Firebase Cloud Messaging data messages and turns each into a system notification whose
 * tap opens HCViewController with the message's token and user name as extras. onMessageReceived
 * pulls title, message, token and userName out of the data map and hands them to sendNotification.
 * sendNotification advances a shared static counter so each notification and its pending intent
 * get their own id. onNewToken stores a new registration token in the app's shared preferences. On
 * Android O and later the channel is created before notify(), since a notification posted to a
 * channel that does not exist is not shown.
 */
package com.ixrelia.mobile.PushNotificationFcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixrelia.mobile.HCViewController;
import com.ixrelia.mobile.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = "FCM Service";

    // Notification ID, incremented for each notification shown.
    public static int NOTIFICATION_ID = 1;

    //The desired channel for notification.
    public static final String NOTIFICATION_CHANNEL_ID = "10100101";

    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;
    /**
     * Keys expected in the incoming data map. The token and user name keys double as the intent
     * extra names, so the opened activity reads the values under the same strings.
     */
    private static String NOTIFICATION_TOKEN_KEY = "token";
    private static String NOTIFICATION_USER_NAME_KEY = "userName";
    private static String NOTIFICATION_TITLE_KEY = "title";
    private static String NOTIFICATION_MESSAGE_KEY = "message";

        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {
            // A key missing from the data map gives null, which passes through to sendNotification
            // as a null title, body or extra.
            Log.e(TAG, "RemoteMessage: " + remoteMessage.getData().keySet());
            sendNotification(remoteMessage.getData().get(NOTIFICATION_TITLE_KEY),
                    remoteMessage.getData().get(NOTIFICATION_MESSAGE_KEY),
                    remoteMessage.getData().get(NOTIFICATION_TOKEN_KEY),
                    remoteMessage.getData().get(NOTIFICATION_USER_NAME_KEY));
        }

        @Override
        public void onNewToken(String token) {
            // Same key string that FirebaseIDService uses, so whichever callback runs last leaves
            // its token stored there.
            getApplicationContext().getSharedPreferences(HCViewController.HC_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                    .edit().putString("NotificationKey", token).apply();
        }

    private void sendNotification(String title,String messageBody,String token,String userName) {
        // Incremented before use, so the first notification gets id 2. The id is also the
        // PendingIntent request code, which keeps each notification's intent and extras separate
        // instead of one reusing another's.
        NOTIFICATION_ID++;
        Intent intent = new Intent(this, HCViewController.class);
        intent.putExtra(NOTIFICATION_TOKEN_KEY,token);
        intent.putExtra(NOTIFICATION_USER_NAME_KEY,userName);
        // FLAG_ONE_SHOT lets this pending intent be sent only once, on the first tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID,intent,PendingIntent.FLAG_ONE_SHOT);

        Log.d(TAG, "Preparing to send notification... " + "Title: " + title + ", Message: " + messageBody);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.icon);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setVibrate(new long[]{500, 500, 500})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setLargeIcon(icon)
                .setContentText(messageBody);

        //Set the intent that will fire when the user taps the notification
        notificationBuilder.setContentIntent(pendingIntent);
        Log.d("NOTIFICATION_ID",String.valueOf(NOTIFICATION_ID));

        // For Android Oreo above
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every notification. With an id that already exists, the system keeps the
            // existing channel, so changing the lights or vibration settings here does not reach
            // devices that already have it.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "HOMECARE_NOTIFICATION_CHANNEL",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{500, 500, 500});
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // Posting with a fresh id each time adds a new notification rather than replacing the
        // previous one.
        mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        Log.d(TAG, "Notification sent successfully.");
    }

    private int getNotificationIcon() {
        // Lollipop and later get the separate push icon and older versions get the app icon. Only
        // the SDK level decides.
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_push_test : R.drawable.icon;
    }

}

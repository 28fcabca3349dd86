/*
 * Handles incoming FCM data messages in one of two ways, chosen by whether the phone value is
 * empty. With a phone, it shows a notification that opens Navigation with the driver and route
 * coordinates, and it also sends the same values as a local "my-event" broadcast. Without a phone,
 * it shows a notification that opens InputRating with the driver and request ID. Both paths share
 * the intent field: each sets it before calling showNotification, which wraps whatever the field
 * holds.
 */
package com.peldevik.dumptrek2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives FCM messages and forwards them to Navigation, or to InputRating for a rating.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * These fields keep the values of the latest message; each new message overwrites them.
     */
    String message, title, driver, lang, phone,rID,lat,latFrom,longFrom,latTo,longTo,material,waktu;
    /**
     * Target of the next notification's tap; showNotification reads it, so it must be assigned
     * first.
     */
    Intent intent;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // A non-empty phone selects the Navigation path; an empty phone selects the rating
            // path.
            if(!remoteMessage.getData().get("phone").isEmpty()){
                driver = remoteMessage.getData().get("driver");
                phone = remoteMessage.getData().get("phone");
                latFrom = remoteMessage.getData().get("latFrom");
                longFrom = remoteMessage.getData().get("longFrom");
                latTo = remoteMessage.getData().get("latTo");
                longTo = remoteMessage.getData().get("longTo");
                title = "DumpTrek";
                message = "Vendor akan mengirim material";
                sendNotification(title, message, driver, phone, latFrom, longFrom, latTo, longTo);

                // The broadcast goes out in addition to the notification, carrying the same
                // values.
                sendMessage(driver, phone, latFrom, longFrom, latTo, longTo);
            }else{
                rID = remoteMessage.getData().get("rID");
                driver = remoteMessage.getData().get("driver");
                title = "DumpTrek";
                message = "Vendor ";
                // Set before showNotification, which wraps this intent.
                intent = new Intent(this, InputRating.class);
                intent.putExtra("driver", driver);
                intent.putExtra("rID", rID);
                showNotification(title, message);
            }


        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Shows a notification that opens Navigation with the received data.
     *
     * @param title Notification title.
     * @param message Notification text.
     * @param driver Extra passed to Navigation.
     * @param phone Extra passed to Navigation.
     * @param latFrom Extra passed to Navigation.
     * @param longFrom Extra passed to Navigation.
     * @param latTo Extra passed to Navigation.
     * @param longTo Extra passed to Navigation.
     */
    private void sendNotification(String title, String message, String driver, String phone, String latFrom, String longFrom, String latTo, String longTo) {
        intent = new Intent(this, Navigation.class);
        Bundle extras = new Bundle();
        extras.putString("driver", driver);
        extras.putString("phone", phone);
        extras.putString("latFrom", latFrom);
        extras.putString("longFrom", longFrom);
        extras.putString("latTo", latTo);
        extras.putString("longTo", longTo);
        intent.putExtras(extras);
        // If Navigation is already in the task, CLEAR_TOP closes the activities above it instead
        // of stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        showNotification(title, message);
    }

    /**
     * Shows a notification whose tap starts the activity of the intent field.
     *
     * @param title Notification title.
     * @param message Notification text.
     */
    private void showNotification(String title, String message) {
        // FLAG_ONE_SHOT lets this pending intent fire only once, so only the first tap launches
        // the activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_dumptrek2)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every message uses ID 0, so a new notification replaces the one still showing.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Sends the received data as a local "my-event" broadcast.
     *
     * @param driver
     * @param phone
     * @param latFrom
     * @param longFrom
     * @param latTo
     * @param longTo
     */
    private void sendMessage(String driver, String phone, String latFrom, String longFrom, String latTo, String longTo) {
        // A local Intent, separate from the field, so the notification target assigned just before
        // is left untouched.
        Intent intent = new Intent("my-event");
        // add data
        intent.putExtra("driver", driver);
        intent.putExtra("phone", phone);
        intent.putExtra("latFrom", latFrom);
        intent.putExtra("longFrom", longFrom);
        intent.putExtra("latTo", latTo);
        intent.putExtra("longTo", longTo);
        // LocalBroadcastManager delivers only to receivers registered within this app for the
        // my-event action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}

/*
 * Turns each incoming push message into a notification. onMessageReceived picks a title, text and
 * image URL, preferring the notification payload, then the data map, then a default. It downloads
 * the image if one is given, then posts a notification that opens NotifyActivity with those three
 * values as extras. The instance fields hold the latest message's values and are overwritten on
 * every call.
 */
package com.zenlanex.apps.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenlanex.apps.R;
import com.zenlanex.apps.ui.NotifyActivity;


import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FM_Service extends FirebaseMessagingService {

    public String messageText , title = null;
    public String imageUrl;
    public Bitmap largeIcon;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FM_Service", "From: " + remoteMessage.getFrom());

        // a data-only message has no notification part: its data entries stand in for it
        title = remoteMessage.getNotification() != null && remoteMessage.getNotification().getTitle() != null ? remoteMessage.getNotification().getTitle() :
                (remoteMessage.getData().get("title") != null) ? remoteMessage.getData().get("title") : getString(R.string.app) ;

        messageText = remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null ? remoteMessage.getNotification().getBody() :
                (remoteMessage.getData().get("message") != null) ? remoteMessage.getData().get("message") : null;

        // A data-only message with an "image" entry uses that entry; with neither source the URL
        // is null and no download is attempted.
        imageUrl = (remoteMessage.getNotification() != null && remoteMessage.getNotification().getImageUrl() != null) ? remoteMessage.getNotification().getImageUrl().toString() :
                (remoteMessage.getData().get("image") != null) ? remoteMessage.getData().get("image") : null;

        // The download runs synchronously within this call. Any failure, including a malformed URL
        // or a stream that does not decode, leaves largeIcon null, and the notification is posted
        // without a picture.
        if (imageUrl != null)
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                largeIcon = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                connection.disconnect();
            } catch (Exception ex) {
                Log.i("FM_Service", "getBitmapfromUrl: " + ex.getMessage());
                largeIcon = null;
            }
        else {
            largeIcon = null;
        }

        String finalTitle = title;
        String finalMessage = messageText;
        Bitmap finalImage = largeIcon;

        Intent okIntent = new Intent(getApplicationContext(), NotifyActivity.class);
        // If a NotifyActivity is already in the task, the activities above it are closed.
        okIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        okIntent.putExtra("title", finalTitle);
        okIntent.putExtra("message", finalMessage);
        okIntent.putExtra("image", imageUrl);

        // Every message shares request code 0, and FLAG_ONE_SHOT lets this pending intent be sent
        // only once.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, okIntent,
                        PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getResources().getString(R.string.notification_channel_id));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created for every message on API 26 and up; recreating an existing id
        // does not change its importance or vibration settings.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(getResources().getString(R.string.notification_channel_id),
                    getResources().getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.enableLights(true);
            channel.enableVibration(true);
            // The first value is the delay: wait 100 ms, vibrate 200 ms, then pause 300 ms.
            channel.setVibrationPattern(new long[]{100, 200, 300});

            notificationManager.createNotificationChannel(channel);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setContentTitle(finalTitle);
        notificationBuilder.setContentText(finalMessage);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(finalMessage);
        // Big text is the default style; the picture style below replaces it when an image was
        // decoded.
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setAutoCancel(true);

        if (finalImage != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(finalImage);
            // Hides the large icon in the expanded view so the image isn't shown twice.
            bigPictureStyle.bigLargeIcon(null);

            notificationBuilder.setStyle(bigPictureStyle);
            notificationBuilder.setLargeIcon(finalImage);
        }
        // The id is fixed at 1, so each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(1, notificationBuilder.build());

    }

}

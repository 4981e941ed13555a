/*
 * Builds and posts the app's notifications, all on one channel.
 * sendNotitficationSubscriptionChange turns an enum value into its text and passes it to
 * sendNotitfication, which builds the notification through buildNotification and posts it.
 * buildNotification is public so that a caller needing only a Notification object, such as a
 * foreground service, can get one without posting it.
 */
package com.zalvabex.mobilesafaty.mobilesafety.application.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.ENotificationSubscriptionChange;

/**
 * The app's notifications, in one channel. A message replaces an earlier one with the same text
 * only, so two different messages both stay.
 */
public final class NotificationHelper {
    private static final String CHANNEL_ID = "mobilesafety";

    private NotificationHelper() {
    }

    public static void sendNotitfication(Context pContext, String pText) {
        NotificationManager manager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is pText.hashCode(), so two different texts whose hashes happen to collide also
        // replace each other.
        manager.notify(pText.hashCode(), buildNotification(pContext, pText));
    }

    public static void sendNotitficationSubscriptionChange(Context pContext, ENotificationSubscriptionChange pChange) {
        sendNotitfication(pContext, pContext.getString(pChange.getResId()));
    }

    public static Notification buildNotification(Context pContext, String pText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Android 8 and later require a channel, so one is created on each build; creating an
            // id that already exists does not add a second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    pContext.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new NotificationCompat.Builder(pContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(pContext.getString(R.string.app_name))
                .setContentText(pText)
                .setAutoCancel(true)
                .build();
    }
}

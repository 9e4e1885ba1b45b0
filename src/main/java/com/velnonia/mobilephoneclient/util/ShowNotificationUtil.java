/*
 * Shows the online or offline state as one ongoing notification. Both states go through show, so
 * the second one replaces the first under the same id. clearNotification removes it. On API 26 and
 * above, show creates the channel before it builds the notification.
 */
package com.velnonia.mobilephoneclient.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.velnonia.mobilephoneclient.R;

/**
 * 通知栏显示在线/离线状态
 */
public class ShowNotificationUtil {

    // MainService的前台通知用1120，这里用另一个
    private static final int NOTIFICATION_ID = 1121;

    /**
     * The channel id must stay stable, because settings the user changed on the channel are tied
     * to it.
     */
    private static final String CHANNEL_ID = "online_status";

    public static void showOnLineNotification(Context context) {
        show(context, R.drawable.notification, "在线");
    }

    public static void showOffLineNotification(Context context) {
        show(context, R.drawable.notification_no_focus, "离线");
    }

    public static void clearNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only this id and leaves other notifications alone.
        nm.cancel(NOTIFICATION_ID);
    }

    private static void show(Context context, int icon, String text) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing, so calling this on every
            // show is fine. Low importance means the notification makes no sound.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "在线状态",
                    NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // setOngoing keeps the user from swiping the notification away, so it stays until
        // clearNotification runs.
        builder.setSmallIcon(icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis());
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}

package com.welsafen.bnsquickbuy.firebase;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Notification helpers.
 */
public class NotificationUtils {

    /**
     * Removes every notification this app has posted from the notification area.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}

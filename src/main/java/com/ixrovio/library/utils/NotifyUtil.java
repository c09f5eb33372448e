package com.ixrovio.library.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.ixrovio.library.R;
import com.ixrovio.library.app.BaseApp;

/**
 * System notifications for pushes that arrive while the app is in the background.
 */
public class NotifyUtil {
    private static final String CHANNEL_ID = "push_notice";

    private NotifyUtil() {
    }

    /**
     * Shows a notification from fromId titled with the sender's name. Tapping it starts the app
     * with the bundle "push_notice_bundle_extra" holding "type" = type and "senderID", which the
     * main screen reads to open the chat for type 1000. A null content shows push_message. One
     * notification per type: a newer one replaces the older.
     */
    public static void showNotification(String fromId, String title, String content, String gender, int type) {
        Context context = BaseApp.getInstance();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.label_push_notice), NotificationManager.IMPORTANCE_HIGH));
        }

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putLong("senderID", Long.parseLong(fromId));
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra("push_notice_bundle_extra", bundle);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, type, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_push_notice)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), PhotoLoaderUtils.getPlaceholder(gender)))
                .setContentTitle(title)
                .setContentText(content != null ? content : ViewUtils.getString(R.string.push_message, title))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        nm.notify(type, builder.build());
    }
}

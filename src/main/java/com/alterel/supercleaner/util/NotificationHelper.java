/*
 * Builds and caches the app's single persistent notification: a custom RemoteViews layout whose
 * five tool buttons each open a feature activity, with a tap on the body opening the splash
 * screen. The singleton holds the application context and the NotificationManager.
 * buildNotification does the full construction only on its first call, when the field is null; on
 * API 26 and up it first registers a low-importance channel. Later calls return the same
 * Notification object.
 */
package com.alterel.supercleaner.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.alterel.supercleaner.SplashActivity;
import com.alterel.supercleaner.duplicate.FindDuplicateFileActivity;
import com.alterel.supercleaner.junkcleaner.ui.JunkCleanActivity;
import com.alterel.supercleaner.optimize.NewOptimizeActivity;
import com.alterel.supercleaner.view.activity.AppManagerActivity;
import com.alterel.supercleaner.view.activity.CPUCoolerActivity;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class NotificationHelper {
    /**
     * The channel is registered under this id, and the Notification.Builder on API 26+ refers to
     * it by this same id.
     */
    private String channelId = "smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.channel_id";
    private String channelName = "smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.channel_name";

    private Context context;

    private NotificationManager notificationManager;

    /**
     * Null until the first buildNotification call; setting it back to null makes the next call
     * rebuild everything.
     */
    public Notification notification;

    private static NotificationHelper instance;

    private NotificationHelper(Context context) {
        // The application context is kept rather than the caller's, so the singleton outlives any
        // single Activity; the manager itself comes from the passed context.
        this.context = context.getApplicationContext();
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        DeviceUtils.getPreferences(this.context);
    }

    public static NotificationHelper getInstance(Context context) {
        // Only the first caller's context is used; later arguments are ignored.
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    public Notification buildNotification() {

        // Everything below runs once, so edits to layout or intents take effect only after the
        // cached field is cleared.
        if (notification == null) {
            RemoteViews remoteView = new RemoteViews("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer", R.layout.notification_tool);

            final Intent openApp = new Intent(context, SplashActivity.class);
            openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Flags of 0 reuse any matching PendingIntent with its existing extras.
            final PendingIntent pendingOpenApp = PendingIntent.getActivity(context, 0, openApp, 0);

            final Intent intentJunk = new Intent(context, JunkCleanActivity.class);
            // Each tool intent carries this extra so the receiving activity can tell it was
            // started from the notification.
            intentJunk.putExtra("request_feature_from_notification", true);
            intentJunk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // All five tool intents use request code 0 but stay distinct because PendingIntent
            // matching compares the target component; FLAG_UPDATE_CURRENT replaces the extras of a
            // match.
            PendingIntent pendingJunk = PendingIntent.getActivity(context, 0, intentJunk, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.tool1, pendingJunk);

            final Intent intentCpu = new Intent(context, CPUCoolerActivity.class);
            intentCpu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentCpu.putExtra("request_feature_from_notification", true);
            PendingIntent pendingCpu = PendingIntent.getActivity(context, 0, intentCpu, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.tool2, pendingCpu);

            final Intent intentBattery = new Intent(context, NewOptimizeActivity.class);
            intentBattery.putExtra("request_feature_from_notification", true);
            intentBattery.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only the battery tool also passes isCharging, set to false.
            intentBattery.putExtra("isCharging", false);
            PendingIntent pendingBattery = PendingIntent.getActivity(context, 0, intentBattery, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.tool3, pendingBattery);

            final Intent intentSpace = new Intent(context, FindDuplicateFileActivity.class);
            intentSpace.putExtra("request_feature_from_notification", true);
            intentSpace.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingSpace = PendingIntent.getActivity(context, 0, intentSpace, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.tool4, pendingSpace);

            final Intent intentApp = new Intent(context, AppManagerActivity.class);
            intentApp.putExtra("request_feature_from_notification", true);
            intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingApp =  PendingIntent.getActivity(context, 0, intentApp, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.tool5, pendingApp);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Low importance posts the notification without sound.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);

                notification = new Notification.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_broom_notification)
                        .setCustomContentView(remoteView)
                        .setContentIntent(pendingOpenApp)
                        .build();
            } else {
                // Before API 26 there are no channels, so the compat builder is used without a
                // channel id.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(R.drawable.ic_broom_notification);
                builder.setCustomContentView(remoteView);

                builder.setContentIntent(pendingOpenApp);
                notification =  builder.build();
            }
        }

        return notification;
    }

}

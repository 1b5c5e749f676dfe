/*
 * BroadcastReceiver that posts a local notification described by intent extras. It reads the text,
 * colour, sound, vibrate and lights flags and the id. It then builds a PendingIntent that opens
 * the app's launch activity, picks a channel-based or legacy builder by API level, and shows the
 * notification. Any exception is caught and printed, so a bad broadcast produces no notification
 * and no crash.
 */
package com.tencent.tmgp.plugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

public class UnityNotificationManager extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            String ticker = intent.getStringExtra("ticker");
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            // Missing extras default to colour 0, false flags and id 0.
            int color = intent.getIntExtra("color", 0);
            String bundle = context.getPackageName();
            boolean sound = intent.getBooleanExtra("sound", false);
            boolean vibrate = intent.getBooleanExtra("vibrate", false);
            boolean lights = intent.getBooleanExtra("lights", false);
            // Posting with an id that is already shown replaces that notification. Broadcasts
            // without an id all share 0, so each replaces the last.
            int id = intent.getIntExtra("id", 0);
            intent.getExtras();
            Log.d("notification", "onReceive " + message);
            Log.d("notification","bundle = " + bundle);
            Resources res = context.getResources();

            Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(bundle);


                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addNextIntent(notificationIntent);
                PendingIntent pendingIntent;
                // From API 31 a PendingIntent must declare its mutability, and FLAG_IMMUTABLE does
                // that. Below API 31, FLAG_UPDATE_CURRENT refreshes the extras of an existing
                // PendingIntent with request code 0.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                {
                    pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                }
                else
                {
                    pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                } 
                Notification.Builder builder;
                // From API 26 a notification without a channel is dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists does not reset its importance, so
                    // calling this on every broadcast keeps one channel.
                    notificationManager.createNotificationChannel(new NotificationChannel("unity_notification", "Notification", NotificationManager.IMPORTANCE_DEFAULT));
                    builder = new Notification.Builder(context, "unity_notification");
                } else {
                    builder = new Notification.Builder(context);
                }
                builder.setContentIntent(pendingIntent).setAutoCancel(true).setContentTitle(title).setContentText(message);
                builder.setColor(color);
                if(ticker != null && ticker.length() > 0) {
                    builder.setTicker(ticker);
                }

                builder.setSmallIcon(context.getApplicationInfo().icon);
                // decodeResource returns null when the icon is not a decodable bitmap, leaving the
                // notification without a large icon.
                builder.setLargeIcon(BitmapFactory.decodeResource(res, context.getApplicationInfo().icon));


                if(sound) {
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }

                if(vibrate) {
                    // Pattern: wait 1000 ms, then vibrate 1000 ms. From API 26, the channel's
                    // settings replace this per-notification sound, vibration and light.
                    builder.setVibrate(new long[]{1000L, 1000L});
                }

                if(lights) {
					// Green light, 3000 ms on and 3000 ms off.
					builder.setLights(Color.GREEN, 3000, 3000);
                }
			

			notificationManager.notify(id, builder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

/*
 * Android service that runs in the foreground while started and shows an ongoing notification
 * built from a static title and text. A static reference to the live instance lets
 * SetNotificationInfo repost the notification at once. Bound clients reach the instance through
 * LocalBinder.
 */
package com.tencent.tmgp.plugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps the game's voice playing in the background: started in the foreground with a notification
 * showing the title and text set through SetNotificationInfo, and bound by NGameActivity, which
 * gets this service through LocalBinder.
 */
public class VoicePlayerService extends Service {

    private static final String TAG = "unity.VoicePlayerService";
    private static final String CHANNEL_ID = "voice_player";
    private static final int NOTIFICATION_ID = 1001;

    /**
     * These are static so that text set before the service exists is used by its first
     * notification; both start empty.
     */
    private static String notificationTitle = "";
    private static String notificationContent = "";
    private static VoicePlayerService running;

    private final IBinder binder = new LocalBinder();

    /** Implemented on the C# side; called once the service is connected. */
    public interface VoiceCallBack {
        void Callback();
    }

    public class LocalBinder extends Binder {
        public VoicePlayerService getService() {
            return VoicePlayerService.this;
        }
    }

    /** Title and text of the foreground notification; a running service shows them at once. */
    public static void SetNotificationInfo(String title, String content) {
        notificationTitle = title;
        notificationContent = content;
        // The field is read once into a local, so the null check and the use see the same
        // instance.
        VoicePlayerService service = running;
        if (service != null) {
            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again with the same id replaces the notification that is already shown.
            nm.notify(NOTIFICATION_ID, service.buildNotification());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        running = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        Notification notification = buildNotification();
        // From Android 10 (Q) on, the foreground service type is passed and declared as media
        // playback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it; it
        // runs again only when it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return binder;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The field is cleared only if it still points at this instance, so a newer instance that
        // has already registered is kept.
        if (running == this) {
            running = null;
        }
        stopForeground(true);
        super.onDestroy();
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Android 8 (O) and later require a channel. Creating one with an existing id again
            // does not fail, so this runs on every build.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Voice", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // The app's own icon serves as the small icon, and setOngoing keeps the user from swiping
        // the notification away.
        builder.setContentTitle(notificationTitle).setContentText(notificationContent)
                .setSmallIcon(getApplicationInfo().icon).setOngoing(true);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            // Tapping the notification opens the app's launch activity; without a launch intent,
            // the notification has no tap action.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }
}

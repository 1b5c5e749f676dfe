/*
 * These Robolectric tests cover UnityNotificationManager and GameFileProvider, and take the
 * application from ShellTestBase. The first test hands a broadcast's extras straight to the
 * receiver. It then reads the posted notification back from the shadow NotificationManager and
 * checks every field built from an extra. The second test registers GameFileProvider and writes a
 * file under the external files directory. It then checks that the file's content URI can be read,
 * that the URI can be queried for name and size, and that a file outside the provider's roots is
 * refused.
 */
package com.tencent.tmgp.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J22 the notification receiver, J23 the file provider. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverAndProviderTest extends ShellTestBase {

    @Test
    public void notificationFromBroadcastExtras() {
        // The id extra 7 is the notification id, and getNotification below looks the notification
        // up by that same value.
        Intent i = new Intent().putExtra("ticker", "tick").putExtra("title", "Energy full")
                .putExtra("message", "Come back").putExtra("color", 0xff00ff00)
                .putExtra("vibrate", true).putExtra("lights", true).putExtra("id", 7);
        // onReceive is called directly with the application context, not through a sent broadcast.
        new UnityNotificationManager().onReceive(app, i);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Energy full", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification's channel id must name a channel already created in the system service.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
        assertEquals("tick", n.tickerText.toString());
        assertEquals(0xff00ff00, n.color);
        // With vibrate set, the pattern must be a 1000 ms delay followed by 1000 ms of vibration.
        assertArrayEquals(new long[]{1000L, 1000L}, n.vibrate);
        assertEquals(app.getApplicationInfo().icon, n.getSmallIcon().getResId());
        // The saved intent is what tapping the notification fires, and it must target the
        // package's launcher component.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                open.getComponent());
        // Apps that target Android 12 or later must give each PendingIntent an explicit mutability
        // flag, and this check requires the immutable one.
        assertTrue(shadowOf(n.contentIntent).isImmutable());
    }

    @Test
    public void gameFileProviderServesAppFiles() throws Exception {
        // FileProvider looks up its path configuration by this exact authority string.
        String authority = app.getPackageName() + ".GameFileprovider";
        // Creating the provider registers it with the content resolver, so openInputStream and
        // query below reach it.
        Robolectric.buildContentProvider(GameFileProvider.class).create();
        File img = new File(app.getExternalFilesDir(null), "share/pic.jpg");
        img.getParentFile().mkdirs();
        // "jpeg-bytes" is 10 UTF-8 bytes, which is the value the SIZE column check expects.
        Files.write(img.toPath(), "jpeg-bytes".getBytes(StandardCharsets.UTF_8));

        Uri uri = FileProvider.getUriForFile(app, authority, img);
        // external_files is the path name configured for the external files root, and
        // share/pic.jpg is the file's path relative to that root.
        assertEquals("content://" + authority + "/external_files/share/pic.jpg", uri.toString());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals("jpeg-bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // With a null projection, FileProvider returns its default columns, DISPLAY_NAME and SIZE.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("pic.jpg", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(10, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        // A file under no configured root has no URI, so getUriForFile throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> FileProvider.getUriForFile(app, authority, new File("/etc/hosts")));
    }
}

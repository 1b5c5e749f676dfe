/*
 * Uses a content provider, reached through an unstable client, to learn whether pre-downloading is
 * supported, to find a pre-downloaded file by its md5, and to ask the provider to delete files.
 * Each of these three operations first checks that its own URI is non-empty and that the device
 * runs API 24 or later. It then gets a fresh client from acquireClient and closes the cursor and
 * client in finally, so no client is kept between calls. Any exception is printed and becomes the
 * method's failure value, false or "none". The flag, report and enable callbacks do nothing here.
 */
package com.belmeno.mgpa.gradish;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.util.List;

public class CommonFileMover implements PreDownloader {
    public static final String TAG = TgpaConstants.LOG_PREFIX + "-CommonFileMover";

    /**
     * An empty providerUri makes every provider operation fail, while an empty supportUri,
     * preDownloadUri or deleteUri disables only the operation that uses it.
     */
    public final String channel;
    public final String providerUri;
    public final String supportUri;
    public final String preDownloadUri;
    public final String deleteUri;

    /**
     * Copies the five strings out of the mover config; the config object itself is not kept.
     */
    public static CommonFileMover create(TaskParams.MoverConfig config) {
        return new CommonFileMover(config.channel, config.providerUri, config.supportUri, config.preDownloadUri, config.deleteUri);
    }

    public CommonFileMover(String channel, String providerUri, String supportUri, String preDownloadUri, String deleteUri) {
        this.channel = channel;
        this.providerUri = providerUri;
        this.supportUri = supportUri;
        this.preDownloadUri = preDownloadUri;
        this.deleteUri = deleteUri;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public boolean isSupportPreDownload() {
        if (StringUtil.isEmpty(supportUri)) {
            return false;
        }

        // the interface requires API 24 or higher
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }

        // Declared outside the try so that finally can close whatever was acquired, even when the
        // query throws.
        ContentProviderClient unstableClient = null;
        Cursor cursor = null;
        try {
            // obtain UnstableContentProviderClient
            unstableClient = acquireClient();
            if (unstableClient == null) {
                LogUtil.d(TAG, "[isSupportPreDownload]: unstableClient get null. in channel: " + channel);
                return false;
            }

            cursor = unstableClient.query(Uri.parse(supportUri), null, null, null, null, null);

            if (cursor == null) {
                return false;
            }

            // Only the first column of the first row is read. A value of 1 means supported; any
            // other value, or an empty cursor, falls through to false.
            if (cursor.moveToFirst()) {
                boolean result = cursor.getInt(0) == 1;
                LogUtil.d(TAG, "[isSupportPreDownload]: in channel: " + channel + " res: " + result);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(cursor);
            CloserUtil.close(unstableClient);
        }

        return false;
    }

    @Override
    public String getPreDownloadFilePath(String md5, String fileName) {
        LogUtil.d(TAG, "[getPreDownloadFilePath]: fileName: " + fileName + " channel: " + channel);
        String fileUri = "none";
        if (StringUtil.isEmpty(preDownloadUri)) {
            return fileUri;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return fileUri;
        }

        ContentProviderClient unstableClient = null;
        Cursor cursor = null;
        try {
            unstableClient = acquireClient();
            if (unstableClient == null) {
                return fileUri;
            }

            // The md5 is sent to the provider as a query parameter, and the loop below still
            // checks each returned row against it.
            cursor = unstableClient.query(Uri.parse(preDownloadUri).buildUpon().appendQueryParameter("md5", md5).build(), null, null, null, null);

            if (cursor == null) {
                return fileUri;
            }

            int indexMd5 = cursor.getColumnIndex("md5");
            int indexFileUri = cursor.getColumnIndex("fileUri");
            int indexState = cursor.getColumnIndex("state");
            // If any of the three columns is missing, the result is treated as no match.
            if (indexMd5 < 0 || indexFileUri < 0 || indexState < 0) {
                return fileUri;
            }

            while (cursor.moveToNext()) {
                String curMd5 = cursor.getString(indexMd5);
                fileUri = cursor.getString(indexFileUri);
                int state = cursor.getInt(indexState);

                LogUtil.d(TAG, "[getPreDownloadFilePath]: " + " in channel: " + channel + " fileName: " + fileName + " fileUri: " + fileUri + " state: " + state);
                // A row counts only when its md5 matches ignoring case, its state is 2 and its
                // fileUri is non-empty. For example, a row with a matching md5 but state 1 is
                // skipped, and the loop goes on to the next row.
                if (md5.equalsIgnoreCase(curMd5) && state == 2 && !TextUtils.isEmpty(fileUri)) {
                    return fileUri;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(cursor);
            CloserUtil.close(unstableClient);
        }
        // Reached when no row matched or an exception was caught; it returns the literal rather
        // than fileUri, which may still hold the last row's value.
        return "none";
    }

    @Override
    public void setSupportFlag(boolean supported) {

    }

    @Override
    public void onReport(String md5, boolean isSuccess, String fileUri) {

    }

    @Override
    public boolean deleteFiles(List<String> files) {
        if (StringUtil.isEmpty(deleteUri)) {
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }

        ContentProviderClient unstableClient = null;
        try {
            unstableClient = acquireClient();
            if (unstableClient == null) {
                return false;
            }

            // Each path becomes a repeated file parameter, so paths a and b give ?file=a&file=b,
            // with the values encoded by Uri.Builder. An empty list sends the bare delete URI.
            Uri.Builder builder = Uri.parse(deleteUri).buildUpon();
            for (String path : files) {
                builder.appendQueryParameter("file", path);
            }

            // The deleted-row count is ignored; true means only that the call did not throw.
            unstableClient.delete(builder.build(), null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(unstableClient);
        }

        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    /**
     * Returns null when providerUri is empty or the device is below API 24. An unstable client
     * means the calling process is not killed if the provider's process dies.
     */
    private ContentProviderClient acquireClient() {
        ContentProviderClient provider = null;

        if (StringUtil.isEmpty(providerUri)) {
            return provider;
        }

        // fetch the content provider client through the content provider uri
        Uri uri = Uri.parse(providerUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentResolver resolver = AppUtil.getAppContext().getContentResolver();
            provider = resolver.acquireUnstableContentProviderClient(uri);
        }

        return provider;
    }
}

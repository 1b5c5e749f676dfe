/*
 * Downloads a font file from the URL passed as the first task parameter into a font cache
 * directory. The file is named after the last path segment of that URL. On the main thread
 * afterwards, it builds a Typeface from the file and caches it in PxCanvasMgr under the URL. It
 * then refreshes every registered font whose name equals the family and reports success or failure
 * to the listener. The background step returns null, so onPostExecute relies on the mUrl and
 * mFontName fields set in doInBackground.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Typeface;
import android.os.AsyncTask;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

class RemoteFileDownloadTask extends AsyncTask<String, String, String> {
    private IPxRegisterFontListener mPxRegisterFontListener;
    /**
     * Ends with a separator so file names can be appended directly.
     */
    private final String FONT_CACHE_DIR = PxEmbedMgr.GetCachePath() + File.separator + "font" + File.separator;
    private String mUrl = "";
    private String mFontName = "";
    private String mFontFamily;

    public RemoteFileDownloadTask(String fontFamily, IPxRegisterFontListener iPxRegisterFontListener) {
        this.mFontFamily = fontFamily;
        this.mPxRegisterFontListener = iPxRegisterFontListener;
    }

    @Override
    protected String doInBackground(String... params) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            int count;
            mUrl = params[0];
            String[] split = mUrl.split("/");
            // For example, a URL ending in "/fonts/a.ttf" gives the file name "a.ttf".
            mFontName = split[split.length - 1];
            URL url = new URL(mUrl);
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();

            int lengthOfFile = urlConnection.getContentLength();

            // Reads through a second stream opened from the URL, separate from the connection used
            // for the content length.
            inputStream = new BufferedInputStream(url.openStream(), 8192);

            File file = new File(FONT_CACHE_DIR);
            if (!file.exists()) {
                // mkdir creates only the last directory, so the cache path above it must already
                // exist.
                file.mkdir();
            }
            outputStream = new FileOutputStream(FONT_CACHE_DIR + mFontName);

            byte data[] = new byte[1024];
            long total = 0;

            while ((count = inputStream.read(data)) != -1) {
                total += count;
                // 进度
                publishProgress("Progress: " + (int) ((total * 100) / lengthOfFile));
                outputStream.write(data, 0, count);
            }

            // 清理资源
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
            PxLog.Error(String.format("RemoteFileDownloadTask err: %s", e.getMessage()));
            if (outputStream != null) { // a partial file is no font
                new File(FONT_CACHE_DIR + mFontName).delete();
            }
        } finally {
            try {
                // Closing again here covers the exception path. Closing these streams a second
                // time after the normal close has no effect.
                if (outputStream != null) outputStream.close();
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // Success is judged only by whether the cache file exists, since the background step
            // never returns a result.
            File file = new File(FONT_CACHE_DIR + mFontName);
            if (file.isFile()) {
                Typeface typeface = Typeface.createFromFile(FONT_CACHE_DIR + mFontName);
                // Keyed by URL, not by family, and only the first typeface stored for that URL is
                // kept.
                PxCanvasMgr.AddLoadedFont(mUrl, typeface);
                List<PxCanvasFont> iListFonts = PxCanvasMgr.Ptr().GetAllFont();
                for (PxCanvasFont iFont : iListFonts) {
                    // Every font created with this family name switches to the downloaded
                    // typeface, including fonts created before the download finished.
                    if (iFont.GetFontName().equals(this.mFontFamily)) {
                        iFont.RefreshTypeFace(typeface);
                    }
                }
                if (this.mPxRegisterFontListener != null) {
                    this.mPxRegisterFontListener.OnRegisterCall(true);
                }
            } else {
                if (this.mPxRegisterFontListener != null) {
                    this.mPxRegisterFontListener.OnRegisterCall(false);
                }
            }
        } catch (Exception e) {
            // A failure in createFromFile or in a font refresh is reported to the listener as
            // false.
            PxLog.Error(String.format("createFromFile err: %s", e.getMessage()));
            if (this.mPxRegisterFontListener != null) {
                this.mPxRegisterFontListener.OnRegisterCall(false);
            }
        }
    }
}

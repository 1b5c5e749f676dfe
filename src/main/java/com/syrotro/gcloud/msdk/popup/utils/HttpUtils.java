/*
 * Performs blocking HTTP GET and POST requests that buffer the whole response body into a string,
 * and copies a URL's bytes into a file. doGet and doPost follow one pattern: open an
 * HttpURLConnection, read the input stream in 4096-byte chunks into memory, then wrap the status
 * code and text in a Response. Any IOException instead yields a Response whose status is -1 and
 * whose content is the exception text. The downloadFile overloads all funnel into the
 * three-argument form, which writes to a temporary file in the target directory and renames it
 * into place only after the copy completes.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtils {

    /**
     * Holds either an HTTP status with its body text, or HTTP_STATE_CODE_IO_ERROR with the
     * exception's text when the request failed.
     */
    public static class Response {
        public static final int HTTP_OK = 200;

        public int status;
        public String content;

        public Response(int _status, String _content) {
            this.status = _status;
            this.content = _content;
        }
    }

    public static final int HTTP_STATE_CODE_SUCC = 0;
    /**
     * Status put in a Response for any IOException. HttpURLConnection.getInputStream throws for
     * error statuses such as 404, so those also arrive as -1 rather than as their real code.
     */
    public static final int HTTP_STATE_CODE_IO_ERROR = -1;

    /**
     * 请求
     */
    public static Response doGet(Uri uri) {
        InputStream is = null;
        ByteArrayOutputStream out = null;
        try {
            URL url = new URL(uri.toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            is = connection.getInputStream();

            byte[] data = new byte[4096];
            int c = 0;
            out = new ByteArrayOutputStream();
            while ((c = is.read(data)) > 0) {
                out.write(data, 0, c);
            }
            out.flush();

            // ByteArrayOutputStream.toString decodes the body with the platform default charset,
            // whatever charset the server declared.
            return new Response(connection.getResponseCode(), out.toString());

        } catch (IOException e) {
            MSDKPopupLog.e("doGet failed: " + e.toString());
            return new Response(HTTP_STATE_CODE_IO_ERROR, e.toString());

        } finally {
            try {
                // Both streams are closed whether the request succeeded or failed. A close error
                // is only logged and does not replace the Response already chosen.
                CloseableUtils.closeIO(is, out);
            } catch (IOException e) {
                MSDKPopupLog.e("doGet, closeIO failed: " + e.toString());
            }
        }
    }


    public static Response doPost(Uri uri, String postContent) {
        InputStream is = null;
        ByteArrayOutputStream out = null;
        try {
            URL url = new URL(uri.toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // Method, caching and header settings must all be made before connect();
            // HttpURLConnection refuses changes to them once connected.
            connection.connect();

            // The body is encoded as UTF-8 to match the declared charset. The writer is closed
            // before getInputStream so that the whole request body is sent before the response is
            // read.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            writer.write(postContent);
            try {
                CloseableUtils.closeIO(writer);
            } catch (IOException e) {
                MSDKPopupLog.e("doPost, close writer failed: " + e.toString());
            }

            is = connection.getInputStream();
            byte[] data = new byte[4096];
            int c = 0;
            out = new ByteArrayOutputStream();
            while ((c = is.read(data)) > 0) {
                out.write(data, 0, c);
            }
            out.flush();

            return new Response(connection.getResponseCode(), out.toString());

        } catch (IOException e) {
            MSDKPopupLog.e("doPost failed: " + e.toString());
            return new Response(HTTP_STATE_CODE_IO_ERROR, e.toString());

        } finally {
            try {
                CloseableUtils.closeIO(is, out);
            } catch (IOException e) {
                MSDKPopupLog.e("doPost, closeIO failed: " + e.toString());
            }
        }
    }

    /**
     * Treats outDir as a full file path, not a directory. For example, "/x/y/z.bin" splits into
     * parent "/x/y" and name "z.bin" for the three-argument overload.
     */
    public static boolean downloadFile(final Uri uri, String outDir) {
        return downloadFile(uri, new File(outDir));
    }

    /**
     * A File with no parent part, such as new File("z.bin"), gives a null parent. The
     * three-argument overload rejects that as empty and returns false.
     */
    public static boolean downloadFile(final Uri uri, File outPutFile) {
        return downloadFile(uri, outPutFile.getParent(), outPutFile.getName());
    }

    /**
     * 下载指定URL的文件
     *
     * @param uri      下载文件的URL
     * @param outDir   下载到文件的存储路径
     * @param fileName 保存成的名字
     */
    public static boolean downloadFile(final Uri uri, String outDir, String fileName) {
        if (uri == null) {
            MSDKPopupLog.e("downloadFile failed: uri is null!");
            return false;
        }

        if (TextUtils.isEmpty(outDir)) {
            MSDKPopupLog.e("downloadFile failed: outDir is empty!");
            return false;
        }

        if (TextUtils.isEmpty(fileName)) {
            MSDKPopupLog.e("downloadFile failed: fileName is empty!");
            return false;
        }

        File file = new File(outDir);
        if (!file.exists() && !file.mkdirs()) {
            MSDKPopupLog.e("downloadFile failed: can not mkdirs dir");
            return false;
        }

        InputStream is = null;
        FileOutputStream out = null;
        File tmpFile = null;
        try {
            //生成一个URL对象
            URL url = new URL(uri.toString());
            //打开URL
            URLConnection conn = url.openConnection();
            //获取输入流
            is = conn.getInputStream();

            // The temporary name is the current millisecond count followed by fileName, in the
            // same directory, so a partly written download never sits under the final name.
            tmpFile = new File(outDir, System.currentTimeMillis() + fileName);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            if (!tmpFile.createNewFile()) {
                MSDKPopupLog.e("downloadFile failed: can not create tmpFile");
                return false;
            }

            out = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[4096];
            int c = 0;
            while ((c = is.read(buffer)) > 0) {
                out.write(buffer, 0, c);
            }
            out.flush();

            if (!tmpFile.exists()) {
                return false;
            }
            File realFile = new File(outDir, fileName);
            // The rename moves the finished temp file to fileName. The delete that follows only
            // has an effect when the rename failed, where it removes the leftover temp file. The
            // result reports whether the rename succeeded.
            boolean renamed = tmpFile.renameTo(realFile);
            tmpFile.delete();
            return renamed;

        } catch (IOException e) {
            MSDKPopupLog.e("downloadFile failed: " + e.toString());
            // An IOException during connect, create or copy removes the partial temp file before
            // returning false.
            if (tmpFile != null && tmpFile.exists()) {
                tmpFile.delete();
            }
            return false;

        } finally {
            try {
                CloseableUtils.closeIO(is, out);
            } catch (IOException e) {
                MSDKPopupLog.e("closeIO failed: " + e.toString());
            }
        }
    }
}

package app.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The answer side of a report: sends the request as an HTTP GET to the report host, trying the
 * request's paths in order, and hands what comes back to the callbacks: onReceive for each chunk
 * read, onFinish with the whole body of the first 200 answer, onError when no path was answered,
 * onStop when the sending thread was interrupted before an answer.
 */
public abstract class ReportAnswerBase {
    protected final ReportParams reportParams;
    protected final ReportContext reportContext;
    protected final HashMap params;
    protected final String logPrefix;

    public ReportAnswerBase(ReportParams reportParams, ReportContext reportContext, HashMap params, String logPrefix) {
        this.reportParams = reportParams;
        this.reportContext = reportContext;
        this.params = params;
        this.logPrefix = logPrefix;
    }

    public abstract void onError(ReportListener reportListener);

    public abstract void onFinish(byte[] data, ReportListener reportListener);

    public abstract void onReceive(byte[] data, int length, long total, ReportListener reportListener);

    public abstract void onStop(ReportListener reportListener);

    /** The query string of the parameters: key=value pairs, URL-encoded, joined by '&'. */
    protected String query() throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Object o : params.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /** Sends the request on the calling thread. */
    public void execute(ReportListener reportListener) {
        if (reportContext == null || reportContext.host == null || reportContext.host.isEmpty()) {
            Log.w(logPrefix, "no report host set");
            onError(reportListener);
            return;
        }
        for (String path : reportParams.urls) {
            if (Thread.currentThread().isInterrupted()) {
                onStop(reportListener);
                return;
            }
            HttpURLConnection conn = null;
            try {
                String query = query();
                String url = reportContext.host + path;
                if (!query.isEmpty()) {
                    url += (path.indexOf('?') >= 0 ? "&" : "?") + query;
                }
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(reportContext.timeoutMs);
                conn.setReadTimeout(reportContext.timeoutMs);
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    Log.w(logPrefix, "report answered " + code + " at " + path);
                    continue;
                }
                long total = conn.getContentLengthLong();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = conn.getInputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                    onReceive(buf, n, total, reportListener);
                }
                in.close();
                onFinish(body.toByteArray(), reportListener);
                return;
            } catch (Exception e) {
                Log.w(logPrefix, "report failed at " + path + ": " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        onError(reportListener);
    }
}

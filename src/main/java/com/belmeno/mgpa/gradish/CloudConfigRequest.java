/*
 * Builds the cloud config URL from the configured domain and device data, does a blocking GET, and
 * hands the outcome to a RequestFilter. The domain is read from AppConfig under DOMAIN_KEY, and
 * appId is static state that setAppId sets and each execute reads. execute calls filter.onResult
 * once on every path: no domain, a non-200 status, any exception, or success. Only success passes
 * the body, as UTF-8 text; the other paths pass null.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a config of the cloud over HTTP, from the domain the SDK's config ini names
 * (key &lt;SDK_NAME&gt;_DOMAIN, e.g. http://127.0.0.1:8080). Runs on the calling thread.
 */
public class CloudConfigRequest {
    public static final String DOMAIN_KEY = TgpaConstants.SDK_NAME + "_DOMAIN";
    /**
     * Applied to both connecting and reading; a timeout surfaces as an exception and becomes
     * VMP_NET_ERROR.
     */
    private static final int TIMEOUT_MS = 5000;
    /**
     * Volatile so an id set on one thread is seen by a request on another; it is empty until
     * setAppId runs.
     */
    private static volatile String appId = "";

    public enum CloudConfigType {
        CloudContrl("cloudctrl");

        private final String path;

        CloudConfigType(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    private final CloudConfigType type;

    public CloudConfigRequest(CloudConfigType type) {
        this.type = type;
    }

    public static void setAppId(String id) {
        // A null id is stored as empty, so the appid query value is then empty.
        appId = id == null ? "" : id;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getDomainUrl() {
        String domain = AppConfig.getInstance().getProperty(DOMAIN_KEY);
        // Trimmed, so a value of only spaces counts as empty in execute and yields VMP_NO_DOMAIN.
        return domain == null ? null : domain.trim();
    }

    public void execute(RequestFilter filter) {
        String domain = getDomainUrl();
        if (domain == null || domain.isEmpty()) {
            LogUtil.error("no cloud config domain in " + AppConfig.CONFIG_FILE);
            filter.onResult(DownloadResult.VMP_NO_DOMAIN, null);
            return;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        DownloadResult result;
        String content = null;
        try {
            String url = (domain.endsWith("/") ? domain : domain + "/") + type.getPath()
                    + "?appid=" + enc(appId)
                    + "&pkg=" + enc(AppUtil.getGamePackageName())
                    + "&version=" + enc(AppUtil.getAPPVersionName())
                    + "&manufacturer=" + enc(DeviceUtil.getProductManufacture())
                    + "&model=" + enc(DeviceUtil.getProductModel());
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request; only 200 counts as success, so any other status,
            // even another 2xx, gives VMP_HTTP_ERROR with no content.
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
                // across two reads stays whole.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                content = new String(out.toByteArray(), StandardCharsets.UTF_8);
                result = DownloadResult.VMP_SUCCESS;
            } else {
                LogUtil.error("cloud config http code: " + code);
                result = DownloadResult.VMP_HTTP_ERROR;
            }
        } catch (Exception e) {
            LogUtil.error("cloud config request failed: " + e);
            result = DownloadResult.VMP_NET_ERROR;
        } finally {
            // The stream and connection are released on every path before the callback runs.
            CloserUtil.close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
        filter.onResult(result, content);
    }

    private static String enc(String s) throws Exception {
        // Form encoding, so a space becomes + and other reserved characters become %XX; null
        // becomes an empty value.
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}

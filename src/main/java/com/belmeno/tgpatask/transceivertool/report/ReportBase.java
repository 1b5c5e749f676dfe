package com.belmeno.tgpatask.transceivertool.report;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sends events to the enq server (https://host/enq/report) and files to the upload server.
 */
public class ReportBase {
    private static final ReportBase INSTANCE = new ReportBase();

    public static ReportBase getInstance() {
        return INSTANCE;
    }

    /** Logs the event and POSTs {"event":..,"data":{..}} with the identity fields; no host, no POST. */
    public static void report(String event, HashMap<String, String> data) {
        LogUtil.i("TGPATask_Report", String.format("event=%s data=%s", event, data));
        String host = TransceiverManager.getInstance().getBaseConfig().getHost();
        if (host == null || host.isEmpty()) {
            return;
        }
        try {
            JSONObject body = TransceiverManager.getInstance().identityJson();
            body.put("event", event);
            body.put("data", new JSONObject(data == null ? new HashMap<String, String>() : data));
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.setmConnectTimeout(3000);
            httpUtil.setmReadTimeout(3000);
            if (httpUtil.post(String.format("https://%s/%s", host, "enq/report"), body.toString()) == null) {
                LogUtil.e("TGPATask_Report", "report " + event + " failed");
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask_Report", e.toString());
        }
    }

    /**
     * PUTs the zip to url/destName with authCode as Authorization. uploadType names the channel; the
     * upload is the same plain HTTP PUT for each. Answers an ErrorCode key.
     */
    public int upload2Cos(String zipPath, String destName, String url, String authCode, String uploadType) {
        LogUtil.i("TGPATask_Report", String.format("upload %s as %s by %s", zipPath, destName, uploadType));
        String target = url.endsWith("/") ? url + destName : url + "/" + destName;
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setmConnectTimeout(3000);
        httpUtil.setmReadTimeout(10000);
        int code = httpUtil.putFile(target, authCode, zipPath);
        if (code == 0) {
            return ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
        }
        return code == 200 ? ErrorCode.SUCCESS.getKey() : ErrorCode.ERROR_AUTH_COS.getKey();
    }
}

/*
 * Runs the device side of network QoS sessions. startQosApp and stopQosApp check the request and
 * the cloud switches on the caller's thread, then do the HTTP work on a new thread and send the
 * outcome back as a localTaskApi JSON message through TransceiverManager's signalPipeCallback.
 * Each granted session is kept in memory per ip as server instance id, QoS type and local end
 * time, and rsyncQosRecord rewrites a JSON file from that table after each change. clearHistoryQos
 * reads that file and asks the server to stop every listed session whose end time is still ahead.
 * Ping monitors per ip, a server event id per ip and one event tag are kept alongside, and
 * cancelQosAll stops and clears all of them.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.json.QosStrategyReq;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.DateUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The worker threads in startQosApp call both QosService.getInstance() and QosService.this. These
 * name one object when startQosApp was itself called on the instance from getInstance, which is
 * how the worker calls its own helpers.
 */
public class QosService {
    /**
     * Replaced only when refreshSecurityToken gets a reply holding "result". nonce and mdatetime
     * stay null until that first succeeds and are always set together with the token.
     */
    private String securityToken = "";
    private String nonce;
    private String mdatetime;
    /**
     * Maps ip to the uuid from the last accepted startQos reply for that ip. cancelQosAll and
     * clearHistoryQos replace it with a new empty map.
     */
    private HashMap<String, String> qosEventIdMap = new HashMap<>();
    /**
     * One tag for the whole service, not per ip: each accepted startQos reply overwrites it, and
     * cancelQosAll and clearHistoryQos reset it to empty.
     */
    private String qosEventTag = "";
    /**
     * This maps ip to {correlationId, qosType, endTimeStamp in Unix seconds}. Every change is
     * followed by rsyncQosRecord. Both maps are read and changed only while holding this
     * service's lock, since start, stop and ping monitor threads use them at once.
     */
    private HashMap<String, JSONObject> ipQoSInfoMap = new HashMap<>();
    /**
     * Maps ip to the PingMonitor started by startQosApp's monitor thread. A monitor already held
     * for the ip is stopped before it is replaced, and cancelQosAll stops every monitor and then
     * empties the map.
     */
    private HashMap<String, PingMonitor> ipPingMonitorInfoMap = new HashMap<>();

    /**
     * Wraps one instance id in a list for the list form below, so the result is the server's reply
     * code as a string, or "-2" when no usable reply came.
     */
    private String cancelQosByCorrelationId(String correlationId, String qosType) {
        ArrayList<String> correlationIDList = new ArrayList<>();
        correlationIDList.add(correlationId);
        return cancelQosByCorrelationId(correlationIDList, qosType);
    }

    /**
     * Posts {"instanceId":[id],"qosType":type} to enq/queryQos with 10 s connect and read
     * timeouts. Returns true only when the reply has code 0 and its data object maps this id to
     * "success". A null reply, another code, a missing id in data or any parse error gives false.
     * Callers send a stop request only after a true result.
     */
    private boolean queryQosByCorrelationId(String correlationId, String qosType) {
        String queryQosState;
        ArrayList<String> correlationIDList = new ArrayList<>();
        correlationIDList.add(correlationId);

        String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/queryQos");
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setmConnectTimeout(10 * 1000);
        httpUtil.setmReadTimeout(10 * 1000);
        JSONObject body = new JSONObject();
        try {
            {
                JSONArray instances = new JSONArray();
                for (String corID : correlationIDList) {
                    instances.put(corID);
                }
                body.put("instanceId", instances);
                body.put("qosType", qosType);
            }
            queryQosState = httpUtil.post(url, body.toString());
            if (queryQosState == null) {
                return false;
            }

            JSONObject respJson = new JSONObject(queryQosState);
            if (respJson.getInt("code") == 0) {
                JSONObject dataJson = respJson.getJSONObject("data");
                // getString throws when data has no entry for this id; the catch below logs it and
                // the method returns false.
                if (dataJson.getString(correlationId).equals("success")) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask", String.format("correlationId=[%s]拆除异常, message=[%s]", correlationIDList.toString(), e.toString()));
        }
        return false;
    }

    /**
     * Overwrites the whole file from ipQoSInfoMap, giving
     * {"qos":{"record":[{"ip","correlationId","qosType","endTimeStamp"},...]}}, the shape
     * clearHistoryQos reads back. An empty map writes an empty record array. A failure is only
     * logged, and the in-memory table is kept either way.
     */
    private synchronized void rsyncQosRecord() {
        // clearHistoryQos builds this same path from the app's external files dir and
        // ConfigConsts.QOSLOCALFILE, so both must keep using the same name.
        String filePath = String.format("%s/%s", FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()), ConfigConsts.QOSLOCALFILE);
        FileUtil.createFile(filePath);
        if (!FileUtil.checkFileExsits(filePath)) {
            FileUtil.createFile(filePath);
        }
        try {
            LogUtil.i("TGPATask", "try to init qos record by file");
            JSONObject qosJsonObj = new JSONObject();
            {
                JSONObject recordJsonObj = new JSONObject();
                JSONArray recordJsonArray =  new JSONArray();
                // Each entry needs correlationId, qosType and endTimeStamp. One entry that can't
                // be read throws before saveFile, so nothing is written for any ip on that call.
                for (String ip : ipQoSInfoMap.keySet()) {
                    JSONObject record = new JSONObject();
                    record.put("ip", ip);
                    record.put("correlationId", ipQoSInfoMap.get(ip).getString("correlationId"));
                    record.put("qosType", ipQoSInfoMap.get(ip).getString("qosType"));
                    record.put("endTimeStamp", ipQoSInfoMap.get(ip).getString("endTimeStamp"));
                    recordJsonArray.put(record);
                }
                recordJsonObj.put("record", recordJsonArray);
                qosJsonObj.put("qos", recordJsonObj);
            }
            FileUtil.saveFile(filePath, qosJsonObj.toString());

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("TGPATask", e.toString());
        }
    }

    /**
     * Records one session per ip in the given map, all ending at the same computed time, and then
     * writes the file once. Returns null without changes when the map is null or empty or the
     * duration is outside 1..3600 seconds. Otherwise it returns the ips actually recorded. A new
     * record for an ip replaces the older one.
     */
    public synchronized ArrayList<String> addQosInfo(HashMap<String, String> qosIpInstanceIdMap, int qosDuration) {
        if (qosIpInstanceIdMap == null || qosIpInstanceIdMap.size() < 1 || qosDuration < 1 || qosDuration > 3600) {
            LogUtil.e("TGPATask", "check param failed");
            return null;
        }

        ArrayList<String> ipRes = new ArrayList<>();
        for (String ip : qosIpInstanceIdMap.keySet()) {
            // The local end time is set 30 s before the end of the granted duration. With now =
            // 1,000,000 s and qosDuration = 600 the end is 1,000,570. With qosDuration = 20 the
            // end is 999,990, already past, so isQosByIp reports false at once.
            long endTimeStamp = System.currentTimeMillis()/ 1000 + qosDuration - 30L;
            JSONObject qosJsonObject = new JSONObject();
            try {
                qosJsonObject.put("correlationId", qosIpInstanceIdMap.get(ip));
                // The type comes from the current cloud config, not from the server reply, and it
                // is later sent back in queryQos and stopQos requests for this record.
                qosJsonObject.put("qosType", TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType());
                qosJsonObject.put("endTimeStamp", endTimeStamp);
                ipQoSInfoMap.put(ip, qosJsonObject);
                ipRes.add(ip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        rsyncQosRecord();
        return ipRes;
    }

    /**
     * Resets the event id map and tag, sends one stopQos call per recorded session, stops every
     * ping monitor, empties both maps and rewrites the file. The HTTP calls run while this lock is
     * held, so other synchronized methods and the start worker's step 3 wait for them, up to the
     * 10 s timeouts each.
     */
    public synchronized void cancelQosAll() {
        qosEventTag = "";
        qosEventIdMap = new HashMap<>();
        if (ipQoSInfoMap.size() > 0 || ipPingMonitorInfoMap.size() > 0) {
            JSONObject cancelResultJson = new JSONObject();
            for (Map.Entry<String, JSONObject> entry : ipQoSInfoMap.entrySet()) {
                JSONObject jsonObject = entry.getValue();
                try {
                    // The reply code, or "-2", is only logged with the other results. Records are
                    // dropped from memory below whatever code came back.
                    String cancelResponse = cancelQosByCorrelationId(jsonObject.getString("correlationId"), jsonObject.getString("qosType"));
                    cancelResultJson.put(entry.getKey(), cancelResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        // "-3" marks a record that lacked correlationId or qosType, so no stop
                        // request was sent for it.
                        cancelResultJson.put(entry.getKey(), "-3");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        LogUtil.e("TGPATask", e.toString());
                    }
                }
            }
            // Null monitor entries are skipped; the map is cleared after this loop either way.
            for (String ip : ipPingMonitorInfoMap.keySet()) {
                if (ipPingMonitorInfoMap.get(ip) != null) {
                    ipPingMonitorInfoMap.get(ip).stopMonitor();
                }
            }
            LogUtil.i("TGPATask", "cancelQoSResult:" + cancelResultJson.toString());
            ipQoSInfoMap.clear();
            ipPingMonitorInfoMap.clear();
            rsyncQosRecord();
            return;
        } else {
            // With nothing in memory the file is still rewritten, which leaves it holding an empty
            // record list.
            rsyncQosRecord();
            return;
        }
    }

    /**
     * Reads the record file and sends a stop call for each record whose endTimeStamp is still
     * ahead and whose correlationId and qosType are non-empty. With now = 1,000,000, a record
     * ending at 1,000,570 is stopped and one ending at 999,990 is skipped. When the file is absent
     * nothing is done, and the event id and tag are left as they were. The method itself holds no
     * lock; its only shared write is through the synchronized rsyncQosRecord.
     */
    public void clearHistoryQos() {
        String filePath = String.format("%s/%s", FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()), ConfigConsts.QOSLOCALFILE);
        if (FileUtil.checkFileExsits(filePath)) {
            LogUtil.i("TGPATask", "try to init qos record by file");
            try {
                String fileContent = FileUtil.getStringFromFile(filePath);
                JSONObject qosJsonObj = new JSONObject(fileContent);
                // Unparsable content or a missing "qos" or "record" key goes to the outer catch,
                // and the finally block still runs.
                JSONArray recordJsonArray = qosJsonObj.getJSONObject("qos").getJSONArray("record");
                long fileTimeStamp = System.currentTimeMillis() / 1000;
                for (int i = 0; i < recordJsonArray.length(); i++) {
                    // This read sits outside the inner try, so a record without endTimeStamp ends
                    // the whole loop in the outer catch and later records are not processed.
                    long tmpEndTimeStamp = recordJsonArray.getJSONObject(i).getLong("endTimeStamp");
                    try {
                        String cacheCorrelationID = recordJsonArray.getJSONObject(i).getString("correlationId");
                        String cacheQosType = recordJsonArray.getJSONObject(i).getString("qosType");
                        if (tmpEndTimeStamp > fileTimeStamp && !cacheCorrelationID.equals("") && !cacheQosType.equals("")) {
                            String ipbackup = "ip:" + recordJsonArray.getJSONObject(i).getString("ip");
                            String cancelResponse = cancelQosByCorrelationId(cacheCorrelationID, cacheQosType);
                            LogUtil.i("TGPATask", String.format("[qos delete]%s %s %s", ipbackup, cacheCorrelationID, cancelResponse));
                        }
                    } catch (Exception ex) {
                        // This handler reads "ip" again; a record that also lacks ip throws here
                        // to the outer catch, which ends the loop.
                        LogUtil.e("TGPATask", "ip:" + recordJsonArray.getJSONObject(i).getString("ip") + ",error:" + ex.toString());
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("TGPATask", e.toString());
            } finally {
                try {
                    // The file is rewritten from the in-memory records whether or not the cancels
                    // succeeded, so the old records go and this run's, if any, stay.
                    rsyncQosRecord();
                    qosEventIdMap = new HashMap<>();
                    qosEventTag = "";
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("TGPATask", e.toString());
                }
            }
        }
    }

    /**
     * For a recorded ip, asks the server for the session state and sends a stop only when the
     * query reports success. The record is then removed and the file rewritten whatever the query
     * or stop returned, even after a JSON error. An unknown ip changes nothing.
     */
    public synchronized void clearQosByIp(String ip) {
        if (ipQoSInfoMap.containsKey(ip)) {
            try {
                if (queryQosByCorrelationId(ipQoSInfoMap.get(ip).getString("correlationId"), ipQoSInfoMap.get(ip).getString("qosType"))) {
                    cancelQosByCorrelationId(ipQoSInfoMap.get(ip).getString("correlationId"), ipQoSInfoMap.get(ip).getString("qosType"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("TGPATask", String.format("clear ip history error:%s", e.toString()));
            }
            ipQoSInfoMap.remove(ip);
            rsyncQosRecord();
        }
    }

    /**
     * Set by refreshSecurityToken together with the token and nonce.
     */
    public String getMdatetime() {
        return mdatetime;
    }

    public String getNonce() {
        return nonce;
    }

    /**
     * Returns null for an ip that no accepted startQos reply has named.
     */
    public String getQosEventId(String ip) {
        return qosEventIdMap.get(ip);
    }

    public String getQosEventTag() {
        return qosEventTag;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    /**
     * True when any record's end time is still ahead. The stored seconds are turned into ms first,
     * e.g. 1,000,570 becomes 1,000,570,000 and is compared with the current ms. A record whose
     * endTimeStamp can't be read ends the scan with false, even if later records are active.
     */
    public synchronized boolean isQosByDevice() {
        for (String ip : ipQoSInfoMap.keySet()) {
            try {
                long endTimeStamp = ipQoSInfoMap.get(ip).getLong("endTimeStamp");
                long endTimeStampMs = endTimeStamp*1000;
                if (System.currentTimeMillis() < endTimeStampMs) {
                    return true;
                }
            } catch (Exception e) {
                LogUtil.e("TGPATask", e.toString());
                break;
            }

        }
        return false;
    }

    /**
     * True only for a recorded ip whose end time is still ahead. At exactly the end time the
     * result is false, and a record that can't be read also gives false.
     */
    public synchronized boolean isQosByIp(String ip) {
        if (ipQoSInfoMap.containsKey(ip)) {
            try {
                long endTimeStamp = ipQoSInfoMap.get(ip).getLong("endTimeStamp");
                long endTimeStampMs = endTimeStamp*1000;
                if (System.currentTimeMillis() < endTimeStampMs) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                LogUtil.e("TGPATask", e.toString());
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * GETs the configured token URL with 3 s timeouts and reports a qosApiMonitor event holding
     * the call's elapsed ms and the response text. The report is sent with respCode "200" whenever
     * any body came back, and with empty code and message when it was null. Returns true only when
     * the body parses as JSON with a "result" key; then the token, nonce and mdatetime are all
     * replaced. Otherwise the earlier values stay.
     */
    public boolean refreshSecurityToken() {
        HashMap<String, String> reportParam = new HashMap<>();
        reportParam.put("function", "qos189gettoken");
        reportParam.put("method", "GET");
        long t1 = System.currentTimeMillis();
        String url = TransceiverManager.getInstance().getControlConfig().getQosConfig().getSecurityTokenUrl();
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setmConnectTimeout(3 * 1000);
        httpUtil.setmReadTimeout(3 * 1000);
        String respValue = httpUtil.get(url);
        long t2 = System.currentTimeMillis();
        // Elapsed wall time in ms around the GET alone; for t1 = 5,000 and t2 = 5,420 the report
        // carries "420".
        long costTime = t2 - t1;
        reportParam.put("costTime", String.valueOf(costTime));
        if (respValue != null) {
            // the response carries the security token, so it is not written to the log
            LogUtil.i("TGPATask" , "response is not null");
            reportParam.put("respCode", "200");
            reportParam.put("respMsg", respValue);
            ReportBase.report("qosApiMonitor", reportParam);
            try {
                JSONObject respValueJson = new JSONObject(respValue);
                if (respValueJson.has("result")) {
                    securityToken = respValueJson.getString("result");
                    // A fresh random UUID written without its four dashes, which leaves its 32 hex
                    // digits, in upper case.
                    nonce = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                    mdatetime = DateUtil.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    return true;
                }
            } catch (Exception e) {
                LogUtil.e("TGPATask", e.toString());
            }
            return false;
        } else {
            LogUtil.e("TGPATask" , "response is null");
            reportParam.put("respCode", "");
            reportParam.put("respMsg", "");
            ReportBase.report("qosApiMonitor", reportParam);
            return false;
        }

    }

    public void setQosEventId(String ip, String qosEventId) {
        qosEventIdMap.put(ip, qosEventId);
    }

    public void setQosEventTag(String qosEventTag) {
        this.qosEventTag = qosEventTag;
    }

    /**
     * Checks the task on the caller's thread: ip present with at least 4 characters, QoS switched
     * on in the cloud config, a QoS config present and a non-empty qosType. Each failed check
     * returns its error code at once. After that it starts a worker and returns SUCCESS, which
     * means only that the worker was started; the real result reaches the caller later through
     * signalPipeCallback.
     */
    public int startQosApp(final LocalTaskParam param) {
        String ip = param.param.get("ip");
        if (ip != null && ip.length() >= 4) {
            String tmpQosDuration = "";
            if (param.param.containsKey("duration")) {
                tmpQosDuration = param.param.get("duration");
            }
            // An absent duration becomes "". The value is passed on unparsed as the single entry
            // of paramList in the startQos request.
            final String qosDuration = tmpQosDuration;

            // qos云控开关检查
            if (!TransceiverManager.getInstance().getControlConfig().getQosAvailable()) {
                LogUtil.i("TGPATask", "startQosApp qosService功能无法开启，qos云控未开启");
                return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
            }

            if(null == TransceiverManager.getInstance().getControlConfig().getQosConfig())
            {
                LogUtil.i("TGPATask", "startQosApp qosService功能无法开启，qos配置获取失败");
                return ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey();
            }

            if (TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType().equals("")) {
                LogUtil.i("TGPATask", "startQosApp qosService功能无法开启，qosType为空");
                return ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey();
            }

            // A final copy is needed for use inside the anonymous Runnable classes below.
            final String taskIp = ip;
            // 开启异步线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // code and msg start as success and are overwritten on each error exit before
                    // the envelope is built.
                    String code = ErrorCode.SUCCESS.getKeyStr();
                    String msg = "";
                    ArrayList<String> netDataList = new ArrayList<>();
                    final HashMap<String, String> reportParam = new HashMap<>();
                    // data 数据填充
                    JSONObject dataJson = new JSONObject();
                    JSONObject respJsonObject = new JSONObject();
                    try {
                        {
                            dataJson.put("qosState", QosService.getInstance().isQosByDevice());
                            dataJson.put("qosStartUnixTimestamp", 0);
                            dataJson.put("qosDuration", "");
                            dataJson.put("qosTag", "");
                            dataJson.put("qosUuid", "");
                        }
                        // Refreshed first so the check below sees the current type. A null
                        // netaccesstype makes equals throw, and the outer catch answers with
                        // ERROR_PARAM_TASK_INVALID.
                        TransceiverManager.getInstance().refreshNetworkInfo();
                        // step1.判断网络类型，只支持4G,5G的网络
                        if (!TransceiverManager.getInstance().netaccesstype.equals("4G") && !TransceiverManager.getInstance().netaccesstype.equals("5G")) {
                            msg = "startQosApp qosService功能无法开启，当前没有使用4G或者5G网络";
                            code = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                            reportParam.put("eventcode", code);
                            LogUtil.i("TGPATask", msg);
                            try {
                                respJsonObject.put("code", code);
                                respJsonObject.put("msg", msg);
                                respJsonObject.put("param", LocalTaskParam.generateJsonStr(param));
                                respJsonObject.put("data", dataJson);
                                respJsonObject.put("cmd", param.cmd);
                                // The envelope is
                                // {"localTaskApi":{"code","msg","param","data","cmd"}}. It is sent
                                // only when a callback is set, while the qosInfo report goes out
                                // either way. A JSONException while building skips both.
                                JSONObject responseJson = new JSONObject();
                                responseJson.put("localTaskApi", respJsonObject);
                                if (null != TransceiverManager.getInstance().signalPipeCallback) {
                                    LogUtil.i("TGPATask", "startQosApp enter TransceiverManager.getInstance().signalPipeCallback is not null");
                                    TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(responseJson.toString());
                                } else {
                                    LogUtil.i("TGPATask", "startQosApp check TransceiverManager.getInstance().signalPipeCallback is null");
                                }
                                ReportBase.report("qosInfo", reportParam);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                msg = String.format("startQosApp Exceptin:%s", e.toString());
                                LogUtil.i("TGPATask", msg);
                            }
                            return;
                        }

                        // step2.判断qosType，分别处理
                        switch (TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType()) {
                            case "qCloud":
                                // The boolean result is ignored here, so the request below is sent
                                // even when the token call failed.
                                QosService.getInstance().refreshSecurityToken();
                                break;
                            case "cmcc4G":
                                LogUtil.i("TGPATask", "startQosApp qosService功能开启，qosType:[" + TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType() + "]");
                                break;
                            case "ctcc4G":
                                // For this type a failed token fetch ends the task, reported as
                                // ERROR_NETENV_UNSUPPORT.
                                if (QosService.getInstance().refreshSecurityToken()) {
                                    LogUtil.i("TGPATask", "qosService功能开启，qosType:[" + TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType() + "], 当前正在使用电信4G网络");
                                } else {
                                    code = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                                    msg = "startQosApp qosService功能无法开启，当前没有使用电信4G网络，获取token失败";
                                    reportParam.put("eventcode", code);
                                    LogUtil.i("TGPATask", msg);
                                    try {
                                        respJsonObject.put("code", code);
                                        respJsonObject.put("msg", msg);
                                        respJsonObject.put("param", LocalTaskParam.generateJsonStr(param));
                                        respJsonObject.put("data", dataJson);
                                        respJsonObject.put("cmd", param.cmd);
                                        JSONObject responseJson = new JSONObject();
                                        responseJson.put("localTaskApi", respJsonObject);
                                        if (null != TransceiverManager.getInstance().signalPipeCallback) {
                                            LogUtil.i("TGPATask", "startQosApp enter TransceiverManager.getInstance().signalPipeCallback is not null");
                                            TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(responseJson.toString());
                                        } else {
                                            LogUtil.i("TGPATask", "startQosApp check TransceiverManager.getInstance().signalPipeCallback is null");
                                        }
                                        ReportBase.report("qosInfo", reportParam);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        msg = String.format("startQosApp Exceptin:%s", e.toString());
                                        LogUtil.i("TGPATask", msg);
                                    }
                                    return;
                                }
                                break;
                            default:
                                msg = "startQosApp qosService功能无法开启，qosType:[" + TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType() + "] is incorrect";
                                code = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                                reportParam.put("eventcode", code);
                                LogUtil.i("TGPATask", msg);
                                try {
                                    respJsonObject.put("code", code);
                                    respJsonObject.put("msg", msg);
                                    respJsonObject.put("param", LocalTaskParam.generateJsonStr(param));
                                    respJsonObject.put("data", dataJson);
                                    respJsonObject.put("cmd", param.cmd);
                                    JSONObject responseJson = new JSONObject();
                                    responseJson.put("localTaskApi", respJsonObject);
                                    if (null != TransceiverManager.getInstance().signalPipeCallback) {
                                        LogUtil.i("TGPATask", "startQosApp enter TransceiverManager.getInstance().signalPipeCallback is not null");
                                        TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(responseJson.toString());
                                    } else {
                                        LogUtil.i("TGPATask", "startQosApp check TransceiverManager.getInstance().signalPipeCallback is null");
                                    }
                                    ReportBase.report("qosInfo", reportParam);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    msg = String.format("startQosApp Exceptin:%s", e.toString());
                                    LogUtil.i("TGPATask", msg);
                                }
                                return;
                        }

                        //step3.停止匹配ip的qos
                        synchronized (QosService.this) {
                            if (ipQoSInfoMap.containsKey(taskIp)) {
                                try {
                                    if (QosService.this.queryQosByCorrelationId(ipQoSInfoMap.get(taskIp).getString("correlationId"), ipQoSInfoMap.get(taskIp).getString("qosType"))) {
                                        QosService.this.cancelQosByCorrelationId(ipQoSInfoMap.get(taskIp).getString("correlationId"), ipQoSInfoMap.get(taskIp).getString("qosType"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    LogUtil.e("TGPATask", String.format("startQosApp clear ip history error:%s", e.toString()));
                                }
                                ipQoSInfoMap.remove(taskIp);
                                QosService.this.rsyncQosRecord();
                            }
                        }
                        // step4.准备netData数据
                        {
                            // Optional pre-ping from the cloud config. It runs only when detection
                            // is on and both the frequency and the duration are positive, so the
                            // division below never divides by zero.
                            boolean isOpenPingMonitor = TransceiverManager.getInstance().getControlConfig().getQosConfig().isDetect();
                            if (isOpenPingMonitor && TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq() > 0 && TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration() > 0) {
                                try {
                                    // Integer division: duration 10 with frequency 3 gives 3
                                    // pings, while duration 2 with frequency 5 gives 0, so no ping
                                    // runs and netDataList stays empty.
                                    int pingCount = TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration() / TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq();
                                    if (pingCount > 0) {
                                        // The ping result string is added to netDataList. It is sent
                                        // both as netData in the report and inside the startQos
                                        // request.
                                        netDataList.add(NativeManager.getInstance()
                                                .ping(taskIp, "123456789012345678".getBytes(),
                                                        pingCount, TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq(),
                                                        TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectTimeout()));
                                    }
                                } catch (Exception e) {
                                    // A failed ping is only logged; the request still goes out,
                                    // carrying whatever netData was collected.
                                    e.printStackTrace();
                                    LogUtil.e("TGPATask", String.format("startQosApp prepare netData error:%s", e.toString()));
                                }
                            }
                        }
                        // step5.执行qos接口，生成instanceId记录
                        ArrayList<String> ipList = new ArrayList<>();
                        ipList.add(taskIp);
                        reportParam.put("netaccesstype", "");
                        if (TransceiverManager.getInstance().netaccesstype != null) {
                            reportParam.put("netaccesstype", TransceiverManager.getInstance().netaccesstype);
                        }
                        reportParam.put("ip", ipList.toString());
                        // List text such as "[]" when no ping ran, or "[<ping result>]" with one
                        // entry.
                        reportParam.put("netData", netDataList.toString());
                        reportParam.put("dbm", "");
                        reportParam.put("cid", "");

                        ArrayList<String> paramList = new ArrayList<>();
                        paramList.add(qosDuration);

                        // QosStrategyReq builds the body from the ip list, the ping data and the
                        // duration. It is posted to enq/startQos on the configured host with 10 s
                        // timeouts.
                        QosStrategyReq qosStrategyReq = new QosStrategyReq(ipList, netDataList, paramList);
                        HttpUtil httpUtil = new HttpUtil();
                        httpUtil.setmConnectTimeout(10 * 1000);
                        httpUtil.setmReadTimeout(10 * 1000);
                        String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/startQos");
                        String respStartQos = httpUtil.post(url, qosStrategyReq.generatePostParam());
                        //step6.qos处理结果
                        //网络请求失败
                        if (respStartQos == null) {
                            msg = "startQosApp enq qos server response is null";
                            code = ErrorCode.ERROR_HTTP_RESP_NULL.getKeyStr();
                            reportParam.put("eventcode", code);
                            LogUtil.e("TGPATask", msg);
                            try {
                                respJsonObject.put("code", code);
                                respJsonObject.put("msg", msg);
                                respJsonObject.put("param", LocalTaskParam.generateJsonStr(param));
                                respJsonObject.put("data", dataJson);
                                respJsonObject.put("cmd", param.cmd);
                                JSONObject responseJson = new JSONObject();
                                responseJson.put("localTaskApi", respJsonObject);
                                if (null != TransceiverManager.getInstance().signalPipeCallback) {
                                    LogUtil.i("TGPATask", "startQosApp enter TransceiverManager.getInstance().signalPipeCallback is not null");
                                    TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(responseJson.toString());
                                } else {
                                    LogUtil.i("TGPATask", "startQosApp check TransceiverManager.getInstance().signalPipeCallback is null");
                                }
                                ReportBase.report("qosInfo", reportParam);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                msg = String.format("startQosApp Exceptin:%s", e.toString());
                                LogUtil.i("TGPATask", msg);
                            }
                        } else {
                            //网络请求成功
                            LogUtil.i("TGPATask", "startQosApp enq qos server response is " + respStartQos);
                            ArrayList<String> ipResList = new ArrayList<>();
                            HashMap<String, String> qosIpInstanceIdMap = new HashMap<>();
                            try {
                                JSONObject respStartQosJson = new JSONObject(respStartQos);
                                String uuid = "";
                                String tag = "";
                                int monitorDuration = 0;
                                int endTimeDuration = 0;
                                int monitorFreq = 0;
                                // Filled from the server's reply below; the config detection flag
                                // of step 4 was scoped to its own block and plays no part here.
                                boolean isOpenPingMonitor = false;
                                //判断返回数据是否正常
                                if (respStartQosJson.has("code") && respStartQosJson.getInt("code") == 0 && respStartQosJson.has("data")) {
                                    uuid = respStartQosJson.getJSONObject("data").getString("uuid");
                                    tag = respStartQosJson.getJSONObject("data").getString("tag");
                                    monitorDuration = respStartQosJson.getJSONObject("data").getInt("monitorDuration");
                                    endTimeDuration = respStartQosJson.getJSONObject("data").getInt("qosDuration");
                                    monitorFreq = respStartQosJson.getJSONObject("data").getInt("monitorFreq");
                                    isOpenPingMonitor = respStartQosJson.getJSONObject("data").getBoolean("isOpenPingMonitor");
                                    // Out-of-range values fall back to the upper bound, not to the
                                    // nearest limit: qosDuration 0 or 7200 becomes 3600, while 600
                                    // is kept. monitorDuration follows the same rule.
                                    if (endTimeDuration > 3600 || endTimeDuration < 1) {
                                        endTimeDuration = 3600;
                                    }
                                    if (monitorDuration > 3600 || monitorDuration < 1) {
                                        monitorDuration = 3600;
                                    }
                                    // A frequency outside 5..2000 becomes 1000, so 3 or 2500 gives
                                    // 1000 and 500 is kept.
                                    if (monitorFreq > 2000 || monitorFreq < 5) {
                                        monitorFreq = 1000;
                                    }
                                    {
                                        // Only entries NetUtil.isIPv4 accepts are kept. The list
                                        // is used only in the qosInfo report.
                                        JSONArray referIpJsonArray = respStartQosJson.getJSONObject("data").getJSONArray("referIp");
                                        //遍历返回结果，将ipv4的结果提出出来
                                        for (int i = 0; i < referIpJsonArray.length(); i++) {
                                            String ipRes = referIpJsonArray.getString(i);
                                            if (NetUtil.isIPv4(ipRes)) {
                                                ipResList.add(ipRes);
                                            }
                                        }
                                    }
                                    {
                                        // The server's ip-to-instance-id map decides which ips get
                                        // local records, and those ips need not include taskIp. An
                                        // entry whose value can't be read as a string is logged
                                        // and skipped while the rest are kept.
                                        JSONObject qosIpInstanceIdObject = respStartQosJson.getJSONObject("data").getJSONObject("qosIpInstanceIdMap");
                                        Iterator<String> keys = qosIpInstanceIdObject.keys();
                                        while (keys.hasNext()) {
                                            String key = keys.next();
                                            try {
                                                qosIpInstanceIdMap.put(key, qosIpInstanceIdObject.getString(key));
                                            } catch (JSONException e) {
                                                LogUtil.e("TGPATask", String.format("startQosApp parse qosIpInstanceMap failed:%s", e.toString()));
                                            }
                                        }
                                    }
                                } else {
                                    // a refusal (code not 0) or a reply without data is answered as an invalid response below
                                    throw new JSONException("startQos reply is not code 0 with data");
                                }
                                // The event id is stored under taskIp, while the tag is
                                // service-wide and overwrites the previous one.
                                reportParam.put("qosUuid", uuid);
                                QosService.getInstance().setQosEventId(taskIp, uuid);
                                QosService.getInstance().setQosEventTag(tag);
                                reportParam.put("qosIp", qosIpInstanceIdMap.keySet().toString());
                                reportParam.put("qosDuration", String.valueOf(endTimeDuration));
                                reportParam.put("qosReferIp", ipResList.toString());
                                reportParam.put("qosTag", tag);
                                // Failures from here on are only logged, and the task is still
                                // reported as successful below.
                                try {
                                    //开启qos的app数据填充
                                    {
                                        dataJson.put("qosTag", tag);
                                        dataJson.put("qosUuid", uuid);
                                    }
                                    //qos流程处理
                                    if (qosIpInstanceIdMap.size() > 0 && endTimeDuration > 0) {
                                        // The map is non-empty and the duration is within 1..3600
                                        // here, so addQosInfo passes its input checks and returns
                                        // a list.
                                        ArrayList<String> tmpRsList = QosService.getInstance().addQosInfo(qosIpInstanceIdMap, endTimeDuration);
                                        if (tmpRsList != null) {
                                            reportParam.put("qosRes", tmpRsList.toString());
                                        }
                                        if (tmpRsList != null && tmpRsList.size() >= 1) {
                                            // Recomputed after recording. It can still be false
                                            // when the granted duration is under 30 s, because the
                                            // local end time then lies in the past.
                                            dataJson.put("qosState", QosService.getInstance().isQosByDevice());
                                            dataJson.put("qosStartUnixTimestamp", System.currentTimeMillis() / 1000);
                                            dataJson.put("qosDuration", endTimeDuration);
                                            //这里判断下配置的ip与返回的ip是不是一致
                                            if (tmpRsList.size() == 1 && tmpRsList.get(0).compareToIgnoreCase(taskIp) == 0) {
                                                LogUtil.i("TGPATask", "startQosApp qosed ip has been monitored");
                                            }
                                        } else {
                                            LogUtil.i("TGPATask", "startQosApp none ip has been qos");
                                        }
                                    }
                                    //本地qos质量检测上报
                                    if (isOpenPingMonitor) {
                                        final int finalMonitorDuration = monitorDuration;
                                        final int finalMonitorFreq = monitorFreq;
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    synchronized (QosService.this) {
                                                        if (ipPingMonitorInfoMap.containsKey(taskIp) && ipPingMonitorInfoMap.get(taskIp) != null) {
                                                            ipPingMonitorInfoMap.get(taskIp).stopMonitor();
                                                            LogUtil.i("TGPATask", "startQosApp ip:" + taskIp + ",stop old pingMonitor");
                                                        }
                                                        PingMonitor tmpPingMonitor = new PingMonitor();
                                                        tmpPingMonitor.startMonitor(taskIp, finalMonitorDuration, finalMonitorFreq, "", null);
                                                        ipPingMonitorInfoMap.put(taskIp, tmpPingMonitor);
                                                    }
                                                    LogUtil.i("TGPATask", "startQosApp ip:" + taskIp + ",create new pingMonitor");
                                                } catch (Exception e) {
                                                    LogUtil.e("TGPATask", "startQosApp ip:" + taskIp + ",start local pingMonitor error: " + e.toString());
                                                }

                                            }
                                        }).start();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtil.i("TGPATask", "startQosApp " + e.toString());
                                }
                                // Reached once the reply was accepted, even when no ip was
                                // recorded or the monitor could not start.
                                code = ErrorCode.SUCCESS.getKeyStr();
                                msg = "startQosApp ok";
                                reportParam.put("eventcode", code);
                                LogUtil.i("TGPATask", msg);
                                try {
                                    respJsonObject.put("code", code);
                                    respJsonObject.put("msg", msg);
                                    respJsonObject.put("param", LocalTaskParam.generateJsonStr(param));
                                    respJsonObject.put("data", dataJson);
                                    respJsonObject.put("cmd", param.cmd);
                                    JSONObject responseJson = new JSONObject();
                                    responseJson.put("localTaskApi", respJsonObject);
                                    if (null != TransceiverManager.getInstance().signalPipeCallback) {
                                        LogUtil.i("TGPATask", "startQosApp enter TransceiverManager.getInstance().signalPipeCallback is not null");
                                        TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(responseJson.toString());
                                    } else {
                                        LogUtil.i("TGPATask", "startQosApp check TransceiverManager.getInstance().signalPipeCallback is null");
                                    }
                                    ReportBase.report("qosInfo", reportParam);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    msg = String.format("startQosApp Exceptin:%s", e.toString());
                                    LogUtil.i("TGPATask", msg);
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                msg = String.format("startQosApp parse qos server response failed:%s", e.toString());
                                code = ErrorCode.ERROR_HTTP_RESP_INVALID.getKeyStr();
                                reportParam.put("eventcode", code);
                                LogUtil.i("TGPATask", msg);
                                try {
                                    respJsonObject.put("code", code);
                                    respJsonObject.put("msg", msg);
                                    respJsonObject.put("param", LocalTaskParam.generateJsonStr(param));
                                    respJsonObject.put("data", dataJson);
                                    respJsonObject.put("cmd", param.cmd);
                                    JSONObject responseJson = new JSONObject();
                                    responseJson.put("localTaskApi", respJsonObject);
                                    if (null != TransceiverManager.getInstance().signalPipeCallback) {
                                        LogUtil.i("TGPATask", "startQosApp enter TransceiverManager.getInstance().signalPipeCallback is not null");
                                        TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(responseJson.toString());
                                    } else {
                                        LogUtil.i("TGPATask", "startQosApp check TransceiverManager.getInstance().signalPipeCallback is null");
                                    }
                                    ReportBase.report("qosInfo", reportParam);
                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                    msg = String.format("startQosApp Exceptin:%s", jsonException.toString());
                                    LogUtil.i("TGPATask", msg);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        msg = String.format("startQosApp start qos error:%s", e.toString());
                        code = ErrorCode.ERROR_PARAM_TASK_INVALID.getKeyStr();
                        reportParam.put("eventcode", code);
                        LogUtil.i("TGPATask", msg);
                        try {
                            respJsonObject.put("code", code);
                            respJsonObject.put("msg", msg);
                            respJsonObject.put("param", LocalTaskParam.generateJsonStr(param));
                            respJsonObject.put("data", dataJson);
                            respJsonObject.put("cmd", param.cmd);
                            JSONObject responseJson = new JSONObject();
                            responseJson.put("localTaskApi", respJsonObject);
                            if (null != TransceiverManager.getInstance().signalPipeCallback) {
                                LogUtil.i("TGPATask", "startQosApp enter TransceiverManager.getInstance().signalPipeCallback is not null");
                                TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(responseJson.toString());
                            } else {
                                LogUtil.i("TGPATask", "startQosApp check TransceiverManager.getInstance().signalPipeCallback is null");
                            }
                            ReportBase.report("qosInfo", reportParam);
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                            msg = String.format("startQosApp Exceptin:%s", jsonException.toString());
                            LogUtil.i("TGPATask", msg);
                        }
                        return;
                    }
                }
            }).start();
            // The worker is already running; this code says nothing about whether a session was
            // granted.
            return ErrorCode.SUCCESS.getKey();
        } else {
            LogUtil.e("TGPATask", "startQosApp invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
    }

    /**
     * The ip check only gates the call: its value is not used, and every recorded session and
     * monitor is cancelled. The worker always reports code "0" after cancelQosAll, and only when a
     * callback is set; no qosInfo report is sent here. qosState is read after the maps were
     * cleared, so it is false unless a session was added in between.
     */
    public  int stopQosApp(final LocalTaskParam param) {
        String ip = param.param.get("ip");
        if (ip != null && ip.length() >= 4) {
            // qos云控开关检查
            if (!TransceiverManager.getInstance().getControlConfig().getQosAvailable()) {
                LogUtil.i("TGPATask", "qosService功能无法开启，qos云控未开启");
                return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 关闭qos
                    QosService.getInstance().cancelQosAll();
                    try {
                        if (null != TransceiverManager.getInstance().signalPipeCallback) {
                            JSONObject dataJson = new JSONObject();
                            {
                                dataJson.put("qosState", QosService.getInstance().isQosByDevice());
                                dataJson.put("qosStartUnixTimestamp", 0);
                                dataJson.put("qosDuration", 0);
                                dataJson.put("qosTag", "");
                                dataJson.put("qosUuid", "");
                            }
                            JSONObject respJsonObject = new JSONObject();
                            {
                                respJsonObject.put("code", "0");
                                respJsonObject.put("msg", "ok");
                                respJsonObject.put("param", LocalTaskParam.generateJsonStr(param));
                                respJsonObject.put("data", dataJson);
                                respJsonObject.put("cmd", param.cmd);
                            }
                            JSONObject responseJson = new JSONObject();
                            responseJson.put("localTaskApi", respJsonObject);
                            TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(responseJson.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.i("TGPATask", e.toString());
                    }
                }
            }).start();
            return ErrorCode.SUCCESS.getKey();
        } else {
            LogUtil.e("TGPATask", "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
    }

    /**
     * 拆除qos任务
     *
     * correlationIDList 实例ID列表
     * qosType 拆除类型
     */
    private String cancelQosByCorrelationId(ArrayList<String> correlationIDList, String qosType) {
        String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/stopQos");
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setmConnectTimeout(10 * 1000);
        httpUtil.setmReadTimeout(10 * 1000);
        JSONObject body = new JSONObject();
        try {
            {
                JSONArray instances = new JSONArray();
                for (String corID : correlationIDList) {
                    instances.put(corID);
                }
                body.put("instanceId", instances);
                body.put("qosType", qosType);
            }
            String cancelQosResponse = httpUtil.post(url, body.toString());
            if (cancelQosResponse == null) {
                return "-2";
            }
            JSONObject respJson = new JSONObject(cancelQosResponse);
            return String.valueOf(respJson.getInt("code"));
        } catch (Exception e) {
            LogUtil.e("TGPATask", String.format("correlationId=[%s]拆除异常, message=[%s]", correlationIDList.toString(), e.toString()));
            return "-2";
        }
    }

   /**
    * INSTANCE is built when this holder class is first initialized, on the first getInstance call.
    * The JVM initializes a class only once, so every caller gets the same object.
    */
   private static class QosServiceInstance {
           private static final QosService INSTANCE = new QosService();
   }

   /**
    * Each call returns the one instance held by QosServiceInstance.
    */
   public static QosService getInstance() {
       return QosServiceInstance.INSTANCE;
   }
}

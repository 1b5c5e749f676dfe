/*
 * Builds the QoS strategy body on top of identityJson. The three lists become JSON arrays, and the
 * QoS type, token, nonce and time are read from the current config and QosService when the body is
 * built, not at construction.
 */
package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.config.QosConfig;
import com.belmeno.tgpatask.transceivertool.local.QosService;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The enq/startQos body: the ips, the measured net data, the params (duration), the QoS type and token. */
public class QosStrategyReq {
    private final ArrayList<String> ips;
    private final ArrayList<String> netData;
    private final ArrayList<String> params;

    public QosStrategyReq(ArrayList<String> ips, ArrayList<String> netData, ArrayList<String> params) {
        this.ips = ips;
        this.netData = netData;
        this.params = params;
    }

    /**
     * Any failure is logged and returns null.
     */
    public String generatePostParam() {
        try {
            JSONObject body = TransceiverManager.getInstance().identityJson();
            body.put("ip", new JSONArray(ips));
            body.put("netData", new JSONArray(netData));
            body.put("params", new JSONArray(params));
            QosConfig qosConfig = TransceiverManager.getInstance().getControlConfig().getQosConfig();
            // Without a "qosConfig", qosType is sent as "".
            body.put("qosType", qosConfig == null ? "" : qosConfig.getQosType());
            QosService qos = QosService.getInstance();
            // org.json drops the key when put is given null, so a null token leaves
            // "securityToken" out, whereas a null nonce or mdatetime is sent as "".
            body.put("securityToken", qos.getSecurityToken());
            body.put("nonce", qos.getNonce() == null ? "" : qos.getNonce());
            body.put("mdatetime", qos.getMdatetime() == null ? "" : qos.getMdatetime());
            return body.toString();
        } catch (Exception e) {
            LogUtil.e("TGPATask", e.toString());
            return null;
        }
    }
}

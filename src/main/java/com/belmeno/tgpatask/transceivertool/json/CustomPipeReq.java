package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;

/** The body sent to the enq server: the caller's params, who asks, and from which network. */
public class CustomPipeReq {
    private final HashMap<String, String> param;

    public CustomPipeReq(HashMap<String, String> param) {
        this.param = param;
    }

    /** null when the body cannot be built. */
    public String generatePostParam() {
        try {
            JSONObject body = TransceiverManager.getInstance().identityJson();
            body.put("param", new JSONObject(param));
            return body.toString();
        } catch (Exception e) {
            LogUtil.e("TGPATask", e.toString());
            return null;
        }
    }
}

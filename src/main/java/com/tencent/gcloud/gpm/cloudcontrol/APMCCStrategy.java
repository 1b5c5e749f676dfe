package com.tencent.gcloud.gpm.cloudcontrol;

import com.tencent.gcloud.gpm.template.CCStrategyTemplate;

import org.json.JSONObject;

/**
 * The APM module's cloud-control strategy, handed to the native side.
 */
public class APMCCStrategy extends CCStrategyTemplate {
    public APMCCStrategy(JSONObject values) {
        super(values);
    }
}

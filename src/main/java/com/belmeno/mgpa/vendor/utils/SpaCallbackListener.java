/*
 * Parses JSON pushed by the game service helper and forwards a performance configuration to the
 * owner's listener under SPA_PERF_CONFIG.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.samsung.android.game.gamelib.GameServiceHelper;

import org.json.JSONObject;

public final class SpaCallbackListener implements GameServiceHelper.ToTGPACallback {

    public final VendorContext owner;

    public SpaCallbackListener(VendorContext owner) {
        this.owner = owner;
    }

    @Override
    public final void totgpa(String content) {
        try {
            LogUtil.debug("samsung scenesdk: spa callback: %s", content);
            JSONObject json = new JSONObject(content);
            // The "rpic_set" field takes precedence. Only when it is absent is the field named by
            // SPA_PERF_CONFIG's key string read, and if neither exists nothing is reported.
            if (json.has("rpic_set")) {
                owner.listener.onUpdatePhoneInfo(VendorKey.SPA_PERF_CONFIG, json.getString("rpic_set"));
            } else {
                VendorKey key = VendorKey.SPA_PERF_CONFIG;
                if (json.has(key.getKeyStr())) {
                    owner.listener.onUpdatePhoneInfo(key, json.getString(key.getKeyStr()));
                }
            }
        } catch (Exception e) {
            // Malformed JSON or a failing listener call is swallowed after logging, so the caller
            // never sees an exception.
            LogUtil.debug("samsung scenesdk: spa callback exception. ");
        }
    }
}

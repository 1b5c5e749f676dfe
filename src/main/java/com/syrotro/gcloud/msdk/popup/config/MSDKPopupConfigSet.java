/*
 * Parses a config answer into a sorted list of popup configs and can write it back in the same
 * JSON shape. It also finds popups by scene or by scene type. Because the list is sorted, the
 * lookups return matches in MSDKPopupConfig's natural order. clone copies each config through that
 * config's own clone.
 */
package com.syrotro.gcloud.msdk.popup.config;

import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKCloneable;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The popups of one config answer {"ret":0,"pops":[...]}, in MSDKPopupConfig order (highest
 * priority first). Entries that do not parse are dropped. A set is inited once it was parsed.
 */
public class MSDKPopupConfigSet implements MSDKCloneable<MSDKPopupConfigSet> {
    private static final String KEY_RET = "ret";
    private static final String KEY_POPS = "pops";

    private final ArrayList<MSDKPopupConfig> popups = new ArrayList<MSDKPopupConfig>();
    private boolean inited = false;

    /**
     * Null when the text is not JSON or ret is not 0.
     */
    @SuppressWarnings("unchecked")
    public static MSDKPopupConfigSet parse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // A missing ret counts as 0, so {"pops":[]} gives an empty set that is still inited.
            int ret = jsonObject.optInt(KEY_RET, 0);
            if (ret != 0) {
                MSDKPopupLog.e("MSDKPopupConfigSet.parse: ret " + ret);
                return null;
            }
            MSDKPopupConfigSet set = new MSDKPopupConfigSet();
            JSONArray pops = jsonObject.optJSONArray(KEY_POPS);
            // A missing pops array or entries that are not objects leave the set empty or shorter,
            // and parsing still succeeds.
            for (int i = 0; pops != null && i < pops.length(); i++) {
                JSONObject pop = pops.optJSONObject(i);
                MSDKPopupConfig config = pop == null ? null : MSDKPopupConfig.parse(pop);
                if (config != null) {
                    set.popups.add(config);
                }
            }
            // Collections.sort is stable, so configs that compare equal keep their order from the
            // answer.
            Collections.sort(set.popups);
            set.inited = true;
            return set;
        } catch (JSONException e) {
            MSDKPopupLog.e("MSDKPopupConfigSet.parse err: " + e);
            return null;
        }
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * Returns the live list. MSDKPopupConfigManager iterates it directly, and any change made
     * through it changes this set.
     */
    ArrayList<MSDKPopupConfig> getPopups() {
        return popups;
    }

    /**
     * The first popup of the scene, or null.
     */
    public MSDKPopupConfig getPopupByScene(String scene) {
        for (MSDKPopupConfig config : popups) {
            // TextUtils.equals treats two nulls as equal, so a null scene matches a config whose
            // scene is null.
            if (TextUtils.equals(scene, config.scene)) {
                return config;
            }
        }
        return null;
    }

    public ArrayList<MSDKPopupConfig> getPopupsBySceneType(MSDKPopupConfig.SceneType sceneType) {
        ArrayList<MSDKPopupConfig> result = new ArrayList<MSDKPopupConfig>();
        for (MSDKPopupConfig config : popups) {
            if (config.sceneType == sceneType) {
                result.add(config);
            }
        }
        return result;
    }

    /**
     * MSDKPopupConfigManager encrypts this text into its cache, and parse reads it back later. The
     * empty string returned on failure would parse to null.
     */
    String toJsonString() {
        JSONArray pops = new JSONArray();
        for (MSDKPopupConfig config : popups) {
            pops.put(config.toJSONObject());
        }
        try {
            return new JSONObject().put(KEY_RET, 0).put(KEY_POPS, pops).toString();
        } catch (JSONException e) {
            MSDKPopupLog.e("MSDKPopupConfigSet.toJsonString err: " + e);
            return "";
        }
    }

    @Override
    public MSDKPopupConfigSet clone() {
        // The copy gets its own list, filled with each config's clone.
        MSDKPopupConfigSet set = new MSDKPopupConfigSet();
        for (MSDKPopupConfig config : popups) {
            set.popups.add(config.clone());
        }
        set.inited = inited;
        return set;
    }
}

package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runtime state of the SDK: the game's latest value per key, the current scene, the thread match
 * rules and the cached ROM names.
 */
public final class SdkState {
    public static volatile String currentScene = "-1";
    private static final ConcurrentHashMap<Integer, String> values = new ConcurrentHashMap<>();
    private static volatile String matchRules;
    private static volatile String romVersion;
    private static volatile String romDisplayId;
    private static volatile String installSign;
    private static final String INSTALL_SIGN_KEY = Constants.dirName + "_install_sign";

    /**
     * Sets the current scene; CloudConfig.currentState follows it, so the next state change is
     * measured from this one.
     */
    public static void setScene(String scene) {
        if (scene == null) {
            return;
        }
        currentScene = scene;
        CloudConfig.currentState = scene;
    }

    public static void updateScene(String scene) {
        setScene(scene);
    }

    public static void setValue(int key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public static void putData(int key, String value) {
        setValue(key, value);
    }

    public static String getValue(int key) {
        return values.get(key);
    }

    public static void setMatchRules(String rules) {
        matchRules = rules;
    }

    public static String getMatchRules() {
        return matchRules;
    }

    public static String getRomVersion() {
        return romVersion;
    }

    public static void setRomVersion(String v) {
        romVersion = v;
    }

    public static String getRomDisplayId() {
        return romDisplayId;
    }

    public static void setRomDisplayId(String v) {
        romDisplayId = v;
    }

    /**
     * The install's own mark, made once per install and kept in the SDK's preferences.
     */
    public static synchronized String getInstallSign() {
        if (installSign == null) {
            String sign = SharedPrefUtil.get(INSTALL_SIGN_KEY, "");
            if (sign == null || sign.isEmpty()) {
                sign = UUID.randomUUID().toString().replace("-", "");
                SharedPrefUtil.put(INSTALL_SIGN_KEY, sign);
            }
            installSign = sign;
        }
        return installSign;
    }
}

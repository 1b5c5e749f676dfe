/*
 * Parses the ini file from assets once per process into per-section maps, plus a flat map across
 * sections, held by a lazily made singleton. readProperties reads by section and key, while
 * allValues serves code in the package that ignores sections. A read failure is logged and keeps
 * what was parsed up to that point.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads assets/MSDKConfig.ini once: "KEY = VALUE" lines, grouped by "[section]" lines (keys above
 * the first section belong to section ""). Lines starting with ';' or '#' are comments, and a
 * repeated key keeps its last value.
 */
public class ConfigManager {
    private static final String TAG = "ConfigManager";
    static final String CONFIG_INI = "MSDKConfig.ini";

    /**
     * Volatile, so the double-checked lock in getInstance never hands out a half-built object.
     */
    private static volatile ConfigManager instance;

    private final Map<String, Map<String, String>> sections = new HashMap<>();
    /** Every key of the file, whatever its section. */
    final Map<String, String> allValues = new HashMap<>();

    private ConfigManager(Context context) {
        // A missing asset or a read error is caught below, and the maps stay empty or partial.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(CONFIG_INI), "UTF-8"))) {
            String section = "";
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                // "[ Net ]" gives the section "Net"; a later section with the same name adds to
                // the earlier map.
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                    continue;
                }
                int eq = line.indexOf('=');
                // Skips lines with no '=' and lines with an empty key such as "=x".
                if (eq <= 0) {
                    continue;
                }
                // Splits at the first '=', so "A = b = c" gives key "A" and value "b = c".
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                Map<String, String> values = sections.get(section);
                if (values == null) {
                    values = new HashMap<>();
                    sections.put(section, values);
                }
                values.put(key, value);
                allValues.put(key, value);
            }
        } catch (Exception e) {
            Log.e(TAG, "read " + CONFIG_INI + " failed : " + e);
        }
    }

    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    // The application context is preferred to keep no activity alive; later
                    // callers' contexts are ignored.
                    Context app = context.getApplicationContext();
                    instance = new ConfigManager(app != null ? app : context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns "" when the section or key is missing.
     */
    public String readProperties(String section, String key) {
        Map<String, String> values = sections.get(section);
        String value = values == null ? null : values.get(key);
        return value == null ? "" : value;
    }
}

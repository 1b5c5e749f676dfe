/*
 * Parses a JSON object of scene definitions into a map keyed by the raw JSON key. Each key is a
 * pipe-separated header id|name|minVersion|maxVersion, and each value is an object whose members
 * become string parameters. getSceneParams looks up that whole key, not the parsed name field.
 */
package com.belmeno.mgpa.gradish;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class SceneConfig {
    public static class SceneEntry {
        int id;
        String name;
        int minVersion;
        int maxVersion;

        HashMap<String, String> params;

        boolean parse(String header, JSONObject js) {
            try {
                // A header with fewer than four fields, or with a non-numeric id or version,
                // throws here; the method then returns false and the entry is left out. For
                // example, "3|lobby|1|10" gives id 3, name lobby and versions 1 to 10.
                String[] headerParams = header.split("\\|");
                id = Integer.parseInt(headerParams[0]);
                name = headerParams[1];
                minVersion = Integer.parseInt(headerParams[2]);
                maxVersion = Integer.parseInt(headerParams[3]);

                Iterator<String> keys = js.keys();
                params = new HashMap<>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String val = js.getString(key);
                    params.put(key, val);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public HashMap<String, SceneEntry> scenes;

    public HashMap<String, String> getSceneParams(String sceneName) {
        if (scenes == null || !scenes.containsKey(sceneName)) {
            return null;
        }

        SceneEntry entry = scenes.get(sceneName);
        return entry == null ? null : entry.params;
    }

    public boolean parse(JSONObject js) {
        try {
            // The map is replaced before parsing, so a failed parse leaves a partial map behind
            // rather than the previous one.
            scenes = new HashMap<>();
            Iterator<String> keys = js.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                SceneEntry entry = new SceneEntry();
                // A value that is not a JSON object throws out of the loop and fails the whole
                // parse, while a bad header only skips its own entry.
                if (entry.parse(key, js.getJSONObject(key))) {
                    scenes.put(key, entry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Returns false when no entry parsed, even though scenes is then an empty map.
        return scenes.size() > 0 ? true : false;
    }
}

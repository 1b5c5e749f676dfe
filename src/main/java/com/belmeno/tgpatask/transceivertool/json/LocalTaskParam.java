/*
 * Converts a local-task request between JSON text and fields. parse reads type, cmd, name and the
 * param object as strings, and generateJsonStr writes them back.
 */
package com.belmeno.tgpatask.transceivertool.json;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** A local task request: {"type":..,"cmd":..,"name":..,"param":{..}}. */
public class LocalTaskParam {
    public String type = "";
    public String cmd = "";
    public String name = "";
    public HashMap<String, String> param = new HashMap<>();

    /** Throws on text that is not a JSON object; absent fields stay empty. */
    public static LocalTaskParam parse(String json) throws Exception {
        JSONObject obj = new JSONObject(json);
        LocalTaskParam p = new LocalTaskParam();
        p.type = obj.optString("type", "");
        p.cmd = obj.optString("cmd", "");
        p.name = obj.optString("name", "");
        // A missing or non-object "param" leaves the map empty. Null values are dropped, and other
        // values keep their text, so {"port":80} stores "80".
        JSONObject param = obj.optJSONObject("param");
        if (param != null) {
            Iterator<String> keys = param.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!param.isNull(key)) {
                    p.param.put(key, param.optString(key));
                }
            }
        }
        return p;
    }

    /**
     * Never throws; on failure it returns "{}". param values come back as strings, so 80
     * round-trips to "80".
     */
    public static String generateJsonStr(LocalTaskParam p) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", p.type);
            obj.put("cmd", p.cmd);
            obj.put("name", p.name);
            obj.put("param", new JSONObject(p.param));
            return obj.toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}

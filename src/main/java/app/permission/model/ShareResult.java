/*
 * Share outcome serialised to JSON, where mode is the share type ShareManager copies from
 * ShareParams and the other fields come from ResultBase.
 */
package app.permission.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareResult extends ResultBase {
    private int mode;

    public ShareResult(int code, int mode, String msg) {
        super(code, msg);
        this.mode = mode;
    }

    public String toJson() {
        Map<String, String> map = new HashMap<>();
        map.put("errCode", String.valueOf(code));
        map.put("msg", message);
        map.put("mode", String.valueOf(mode));
        map.put("extension", extra);
        return new JSONObject(map).toString();
    }
}

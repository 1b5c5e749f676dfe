/*
 * Holds a user profile that parseUserInfo fills from a JSON string, copying each of eight known
 * keys into its field when present.
 */
package app.permission.model;

import android.util.Log;

import app.device.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private String id;
    private String token;
    private String name;
    private String nick;
    private String avatar;
    private String sex;
    private String area;
    private String extension = null;

    public void setArea(String area) {
        this.area = area;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Blank input returns with every field unchanged. Keys absent from the JSON also leave their
     * fields as they were, so a second call merges into the first; for example, {"nick":"a"} after
     * a full parse changes only nick.
     */
    public void parseUserInfo(String userInfo) {
        if (DeviceUtils.isBlank(userInfo)) return;

        try {
            JSONObject object = new JSONObject(userInfo);
            if(object.has("id")) setId(object.getString("id"));
            if(object.has("token")) setToken(object.getString("token"));
            if(object.has("name")) setName(object.getString("name"));
            if(object.has("nick")) setNick(object.getString("nick"));
            if(object.has("avatar")) setAvatar(object.getString("avatar"));
            if(object.has("sex")) setSex(object.getString("sex"));
            if(object.has("area")) setArea(object.getString("area"));
            if(object.has("extension")) setExtension(object.getString("extension"));

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("NSDK.SDKUserInfo", userInfo);
        }
    }
}

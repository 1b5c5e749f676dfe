/*
 * Holds the game player's profile: identity, server, VIP level, balances, guide, friends,
 * profession, sex and power. parseJson fills the fields from a JSON string and only touches keys
 * that are present, so one instance can be updated bit by bit across calls. SdkManager keeps one
 * instance, refreshes it with each JSON update and passes it to the channel. getType falls back to
 * a default update label when no type was given.
 */
package app.permission.model;

import android.util.Log;

import app.device.DeviceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameUserInfo {
    private String id;
    private String name;
    private int level;
    private String serverId;
    private String serverName;
    private String type;

    // all optional
    private int vipLevel;
    /**
     * Raw list of Balance objects. It is replaced as a whole, never merged, when the JSON carries
     * a balanceList.
     */
    private ArrayList balanceList;

    /**
     * Inner, non-static class, so each Balance belongs to a GameUserInfo; parseJson creates them
     * through the implicit this.
     */
    public class Balance {
        public Balance() {
            balanceId = 0;
        }

        public int balanceId;
        public int balanceCount;
        public String balanceName;
    }

    // optional
    private String guideId;
    private String guideName;
    private String guideRoleId;
    private String guideRoleName;

    // optional
    private ArrayList friendList;

    /**
     * Inner class like Balance; only id is needed at creation, and the other fields start with the
     * defaults below.
     */
    public class Friend {
        public Friend(String id) {
            this.id = id;

            intimacy = 0;
            // A friend entry that lacks nexusId or nexusName keeps this relation id and the fixed
            // relation label.
            nexusId = 6;
            nexusName = "好友";
        }

        public String id;
        public int intimacy;
        public int nexusId;
        public String nexusName;
    }

    // all optional
    private String professionId;
    private String profession;
    private String sex;

    private int power = 0;

    public GameUserInfo() {

    }

    /**
     * A null or blank type, including one that was never set, reads as "updateInfo"; any other
     * value is returned unchanged.
     */
    public String getType() {
        return !DeviceUtils.isBlank(type) ? type : "updateInfo";
    }

    public void setBalanceList(ArrayList list) {
        balanceList = list;
    }

    public void setFriendList(ArrayList list) {
        friendList = list;
    }

    public void setGuideId(String id) {
        guideId = id;
    }

    public void setGuideName(String name) {
        guideName = name;
    }

    public void setGuideRoleId(String id) {
        guideRoleId = id;
    }

    public void setGuideRoleName(String name) {
        guideRoleName = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setProfession(String name) {
        profession = name;
    }

    public void setProfessionId(String id) {
        professionId = id;
    }

    public void setServerId(String id) {
        serverId = id;
    }

    public void setServerName(String name) {
        serverName = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Each field is overwritten only when its key is in the JSON, so values from earlier calls
     * survive. For example, a call with {"level":5} changes only level.
     */
    public void parseJson(String json) {
        // Blank or null input returns at once and changes nothing.
        if (DeviceUtils.isBlank(json)) {
            return;
        }

        // A JSONException anywhere stops the parse where it happens. Fields set before that point
        // keep their new values, and later ones keep their old ones.
        try {
            JSONObject jo = new JSONObject(json);
            // type is read first, so a later failure still leaves the new type in place.
            if (jo.has("type"))
                setType(jo.getString("type"));

            if (jo.has("id"))
                setId(jo.getString("id"));
            if (jo.has("name"))
                setName(jo.getString("name"));
            if (jo.has("level"))
                setLevel(jo.getInt("level"));
            if (jo.has("serverId"))
                setServerId(jo.getString("serverId"));
            if (jo.has("serverName"))
                setServerName(jo.getString("serverName"));

            if (jo.has("vipLevel"))
                setVipLevel(jo.getInt("vipLevel"));
            // The new list is built locally and installed only after every element has parsed. A
            // bad element leaves the previous balanceList as it was.
            if (jo.has("balanceList")) {
                JSONArray ja = jo.getJSONArray("balanceList");
                int size = ja.length();
                ArrayList balanceList = new ArrayList(size);
                for (int i = 0; i < size; i++) {
                    Balance balance = new Balance();
                    // Each array element must be a JSON object. A missing balanceId leaves the
                    // constructor default of 0, and a missing balanceCount leaves 0.
                    JSONObject item = (JSONObject) ja.get(i);
                    if (item.has("balanceId"))
                        balance.balanceId = item.getInt("balanceId");
                    if (item.has("balanceCount"))
                        balance.balanceCount = item.getInt("balanceCount");
                    if (item.has("balanceName"))
                        balance.balanceName = item.getString("balanceName");

                    balanceList.add(balance);
                }

                // Replaces the list as a whole; an empty JSON array yields an empty list, not
                // null.
                setBalanceList(balanceList);
            }

            if (jo.has("guideId"))
                setGuideId(jo.getString("guideId"));
            if (jo.has("guideName"))
                setGuideName(jo.getString("guideName"));
            if (jo.has("guideRoleId"))
                setGuideRoleId(jo.getString("guideRoleId"));
            if (jo.has("guideRoleName"))
                setGuideRoleName(jo.getString("guideRoleName"));

            // Built the same way as the balance list: assembled locally, then installed at the
            // end.
            if (jo.has("friendList")) {
                JSONArray ja = jo.getJSONArray("friendList");
                int size = ja.length();
                ArrayList friendList = new ArrayList(size);
                for (int i = 0; i < size; i++) {
                    JSONObject item = (JSONObject) ja.get(i);
                    // getString throws when id is absent. That ends the whole parse, so the friend
                    // list and the fields after it are not updated.
                    String id = item.getString("id");  // required
                    Friend friend = new Friend(id);

                    if (item.has("intimacy"))
                        friend.intimacy = item.getInt("intimacy");
                    if (item.has("nexusId"))
                        friend.nexusId = item.getInt("nexusId");
                    if (item.has("nexusName"))
                        friend.nexusName = item.getString("nexusName");

                    friendList.add(friend);
                }

                // Installed only once every friend entry has parsed.
                setFriendList(friendList);
            }

            if (jo.has("professionId"))
                setProfessionId(jo.getString("professionId"));
            if (jo.has("profession"))
                setProfession(jo.getString("profession"));
            if (jo.has("sex"))
                setSex(jo.getString("sex"));
            if (jo.has("power"))
                setPower(jo.getInt("power"));


        } catch (JSONException e) {
            // Errors are not passed on; the caller sees the object only partly updated.
            e.printStackTrace();

            // Logs the raw input text, not the exception message.
            Log.e("NSDK.GameUserInfo", json);
        }
    }

    public void setVipLevel(int level) {
        vipLevel = level;
    }
}

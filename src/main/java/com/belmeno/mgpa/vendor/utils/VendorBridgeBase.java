/*
 * Provides the default vendor bridge plus JSON helpers shared by the vendor bridges. Bridges form
 * a chain through successor: checkVendorServer ends in checkSuccessor, which either stops once
 * VendorBridgeManager reports an available adapter or hands the check to the next bridge. The
 * static helpers turn integer game keys and values into the JSON text each vendor type expects.
 * They pick key names from that vendor's key enum and decide whether values are quoted. The base
 * bridge reports itself unavailable with type NONE and ignores all game info updates.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.GameKey;
import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorBridgeBase implements IVendorBridge {

    /**
     * Next bridge to check; null marks the end of the chain.
     */
    public IVendorBridge successor;
    /**
     * Must be set before checkSuccessor runs, because both of its outcomes call onConnectFinished
     * on it.
     */
    public VendorConnectListener listener = null;

    @Override
    public void checkVendorServer() {
        LogUtil.debug("The base vendor bridge ignore, start to check!.");
        this.checkSuccessor();
    }

    @Override
    public VendorErrCode isAvailable() {
        return VendorErrCode.FAILED;
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.NONE;
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> gameInfo) {}

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> gameInfo) {}

    @Override
    public void updateGameInfo(String gameInfo) {}

    @Override
    public void updateGameInfo(int key, String value) {}

    @Override
    public void updateGameInfoToSSP(int key, String value) {}

    @Override
    public String getSystemData(VendorKey key, String defaultValue) {
        // Returns null regardless of defaultValue; subclasses that supply data override this.
        return null;
    }

    @Override
    public String getSSPHardwareData() {return "ERROR"; }

    @Override
    public boolean isSSPAvailable() {
        // Among callers of this base method, only an OppoCosaBridge instance gets true.
        return this instanceof OppoCosaBridge;
    }

    @Override
    public final void setSuccessor(IVendorBridge vendorBridge) {
        this.successor = vendorBridge;
    }

    @Override
    public final IVendorBridge getSuccessor() {
        return this.successor;
    }

    @Override
    public final void checkSuccessor() {

        // The lookup does not consult this bridge's successor; once any adapter is available, the
        // chain stops here.
        IVendorBridge availableBridge = VendorBridgeManager.getAvailableVendorBridgeAdapter();

        if (availableBridge != null) {
            LogUtil.print("vendor bridge %s check success, no need to check others!", getBridgeType().getName());
            listener.onConnectFinished();
            String jsonString;
            // The switch uses this bridge's own type, not the available adapter's. The message
            // goes through this bridge's updateGameInfo(String), which does nothing in the base
            // class.
            switch (getBridgeType()) {
                case HUAWEI:
                case KOGHUAWEI:
                    jsonString = String.format(Locale.ENGLISH, "{\"%s\":%d}", "MessageType", HuaweiGameKitBridge.DataCategory.STRATEGY_SUPPORT.value);
                    break;
                default:
                    // For other types the key is the STRATEGY_CHECK key number and the value is
                    // the string "0", giving {"<key>":"0"}.
                    jsonString = String.format(Locale.ENGLISH, "{\"%d\":\"0\"}",
                            GameKey.STRATEGY_CHECK.getKey());
                    break;
            }
            updateGameInfo(jsonString);

        } else {
            // With no adapter available, a bridge without a successor ends the chain. Otherwise
            // the successor runs its own check, which in XiaomiVendorBridge calls checkSuccessor
            // again on itself.
            if (this.successor == null) {
                LogUtil.print("check vendor bridge finished. no vendor bridge is available!");
                listener.onConnectFinished();
            } else {
                LogUtil.debug("start to check next successor, vendor bridge type: %s", successor.getBridgeType().getName());
                this.successor.checkVendorServer();
            }
        }
    }

    public static String buildGameJson(int key, String value, VendorBridgeType vendorBridgeType) {

        String gameKey = getKeyName(key, vendorBridgeType);

        String formattedGameValue = formatGameValue(key, value, vendorBridgeType);
        // OPPO_COSA goes through JSONObject with the raw value, so the value is always a quoted
        // JSON string, even for FPS, SCENE or THREAD_TID.
        if (vendorBridgeType == VendorBridgeType.OPPO_COSA) {
            JSONObject json = new JSONObject();
            try {
                json.put(gameKey, value);
            } catch (JSONException e) {
                LogUtil.error("transform game data to json exception! ");
            }
            return json.toString();
        }

        // Other types build the text by concatenation: for XIAOMI, FPS with "60" gives
        // {"<name>":60}, while any other key gives {"<name>":"<value>"}.
        return "{\"" + gameKey + "\":" + formattedGameValue + "}";

    }

    public static String buildGameJsonMap(HashMap<Integer, String> map, VendorBridgeType vendorBridgeType) {

        StringBuilder jsonBuilder = new StringBuilder("{");

        for (Map.Entry<Integer, String> entry : map.entrySet()) {
            int rawKey = entry.getKey();
            String value = entry.getValue();

            String gameKey = getKeyName(rawKey, vendorBridgeType);
            jsonBuilder.append("\"").append(gameKey).append("\":").append(formatGameValue(rawKey, value, vendorBridgeType)).append(",");
        }

        // Each entry ends with a comma, so the last character is replaced by the closing brace; an
        // empty map therefore yields just "}".
        int end = jsonBuilder.length();
        jsonBuilder.replace(end - 1, end, "}");
        LogUtil.debug("updateGameInfo jsonBuilder: " + jsonBuilder.toString());
        return jsonBuilder.toString();
    }

    public static String formatGameValue(int key, String value, VendorBridgeType vendorBridgeType) {

        switch (vendorBridgeType) {
            case SAMSUNG_COMMON:
            case SAMSUNG_INTERNATIONAL:
            case XIAOMI:
            case OPPO:
            case OPPO_COSA:
                // numeric values stay unquoted for these vendors
                if (key == GameKey.FPS.getKey() || key == GameKey.SCENE.getKey() || key == GameKey.THREAD_TID.getKey()) {
                    return value;
                }
            // The vendor cases fall through to here for any other key, and every other vendor type
            // quotes all values, so FPS "60" for HUAWEI becomes "\"60\"".
            default:
                return "\"" + value + "\"";
        }
    }

    /**
     * Scans the vendor's key enum for the first entry whose gameKey matches and returns its name,
     * skipping entries with a null gameKey. An unmatched key or vendor type falls back to the
     * decimal key, so 7 becomes "7".
     */
    public static String getKeyName(int key, VendorBridgeType vendorBridgeType) {

        switch (vendorBridgeType) {
            case VIVO_BINDER:
            case VIVO_SOCKET:
                for (VivoKey value : VivoKey.values()) {
                    GameKey gameKey = value.gameKey;
                    if (gameKey != null && gameKey.getKey() == key) {
                        return value.keyName;
                    }
                }
                return String.valueOf(key);

            case HUAWEI:
                for (HuaweiKey value : HuaweiKey.values()) {
                    GameKey gameKey = value.gameKey;
                    if (gameKey != null && gameKey.getKey() == key) {
                        return value.keyName;
                    }
                }
                return String.valueOf(key);

            case OPPO:
            case OPPO_COSA:
            case SAMSUNG_COMMON:
            case SAMSUNG_INTERNATIONAL:
            case XIAOMI:
                for (CommonKey value : CommonKey.values()) {
                    GameKey gameKey = value.gameKey;
                    if (gameKey != null && gameKey.getKey() == key) {
                        return value.keyName;
                    }
                }
                return String.valueOf(key);
            default:
                return String.valueOf(key);
        }
    }
}

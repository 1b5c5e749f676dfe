/*
 * Answers pre-download queries given as a JSON request. On vivo devices the action field selects
 * either a content-provider query for the game's switch state or a read of the vivo game app's
 * metadata, each answered as {"state": bool} or a negative error string; other devices go to
 * VendorBridgeHelper. checkAndReport issues both queries until one pass completes and hands every
 * outcome to ResultReporter.
 */
package com.belmeno.mgpa.gradish;

import android.content.ContentProviderClient;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VivoPreDownload {

    /**
     * Set after a checkAndReport pass finishes without a Throwable; until then each call queries
     * again, afterwards calls skip the queries.
     */
    private static volatile boolean initialized = false;

    /**
     * Returns {"state": true} only when the first column of the first row is 1. Returns "" with no
     * row, "-3" on RemoteException, "-2" on JSON failure and "-1" for anything else. The cursor is
     * closed and the provider client released in every case.
     */
    public static String getPreDownloadState() { // 查询开关状态
        String uri = "content://com.vivo.game.idle.predownload/pre_download?query=switchStatus&pkgName=" + AppUtil.getGamePackageName();
        // If the provider is absent this client is null; the query then throws a
        // NullPointerException that the generic catch turns into "-1".
        ContentProviderClient client = AppUtil.getAppContext().getContentResolver().acquireUnstableContentProviderClient("com.vivo.game.idle.predownload");
        Uri encoded = Uri.parse(uri);
        Cursor cursor = null;
        String result;
        try {
            cursor = client.query(encoded, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int resultCode = cursor.getInt(0);
                JSONObject data = new JSONObject();
                data.put("state", resultCode == 1);
                result = data.toString();
            } else {
                result = "";
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            result = "-3";
        } catch (JSONException e) {
            e.printStackTrace();
            result = "-2";
        } catch (Exception e) {
            e.printStackTrace();
            result = "-1";
        } finally {
            CloserUtil.close(cursor);
            if (client != null) {
                client.release();
            }
        }
        return result;
    }

    /**
     * Returns {"state": true} only when the vivo game app's metadata holds SUPPORT_TGPA_DOWNLOAD =
     * 1; a missing key reads as 0 and gives false, while a missing app or absent metadata throws
     * and gives "-1".
     */
    public static String getTgpaSupportState() {
        String result;
        try {
            ApplicationInfo applicationInfo = AppUtil.getAppContext().getPackageManager().getApplicationInfo("com.vivo.game", PackageManager.GET_META_DATA);
            int state = applicationInfo.metaData.getInt("SUPPORT_TGPA_DOWNLOAD");
            JSONObject data = new JSONObject();
            data.put("state", state == 1);
            result = data.toString();
        } catch (Exception e) {
            e.printStackTrace();
            result = "-1";
        }
        return result;
    }

    public static String handleRequest(String request) {
        try {
            String manufacturer = DeviceUtil.getProductManufacture();
            // Lower-casing makes the match case-insensitive; a null manufacturer throws and, like
            // any Throwable here, yields "-1".
            if ("vivo".equals(manufacturer.toLowerCase())) { // 走特殊流程
                return handleAction(request);
            } else { // 走通用流程
                return VendorBridgeHelper.getPreDownloadSwitch(request);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return "-1";
    }

    /**
     * A malformed request throws JSONException up to handleRequest, which returns "-1"; a missing
     * or unknown action also gives "-1".
     */
    private static String handleAction(String request) throws JSONException {  // 为查询系列信息
        JSONObject jsonObject = new JSONObject(request);
        String action = jsonObject.optString("action", "");
        switch (action) { // action 为查询项目
            case "getState": // 查询开关开启状态
                return getPreDownloadState();
            case "isSupport": // 查询是否支持
                return getTgpaSupportState();
            default:
                return "-1";
        }
    }

    public static void checkAndReport() {
        boolean isSupport = false;
        boolean isPreDownload = false;
        String errCode = "";
        try {
            if (!initialized) { // 只走一次
                String isSupportResult = VivoPreDownload.handleRequest("{\"action\":\"isSupport\"}");
                String state = VivoPreDownload.handleRequest("{\"action\":\"getState\"}");
                // Empty answers, such as the "" returned when the provider has no row, report
                // "-1".
                if (!StringUtil.isEmpty(isSupportResult) && !StringUtil.isEmpty(state)) {
                    // Non-JSON answers are error codes passed through as errCode; the support
                    // result is checked first, so with support "-1" and state "-3" the report
                    // carries "-1".
                    if (StringUtil.isJSONValid(isSupportResult)) {
                        if (StringUtil.isJSONValid(state)) {
                            JSONObject supportJson = new JSONObject(isSupportResult);
                            JSONObject stateJson = new JSONObject(state);
                            isSupport = supportJson.optBoolean("state", false);
                            isPreDownload = stateJson.optBoolean("state", false);
                        } else {
                            errCode = state;
                        }
                    } else {
                        errCode = isSupportResult;
                    }
                } else {
                    errCode = "-1";
                }
                initialized = true;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Marks a Throwable raised in this method itself, since handleRequest already turns
            // query failures into codes.
            errCode = "-4";
        } finally {
            // Runs on every call, so a call after the first completed pass reports false, false
            // and an empty errCode without querying.
            ResultReporter.report(isSupport, isPreDownload, errCode);
        }
    }
}

/*
 * Gets two device identifiers from native calls and returns them either whole or without their
 * first two characters, reporting failures as negative-number strings. Each getter checks, in
 * order, that the native library loads and that an app context exists. All except peekXid also
 * check that the identifier is enabled by cloud config. The getter then queries the native value
 * and requires it to be exactly 66 characters long. Native results are cached in static fields
 * under the class lock once a non-null value arrives. The fetch and get variants also store the
 * 64-character remainder in shared preferences.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;

import com.belmeno.mgpa.MGPANative;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

public class DeviceIdProvider {
    /**
     * Null means the value has not been obtained yet; a null native result is not cached, so the
     * next query tries again.
     */
    private static String cachedUid = null;
    private static String cachedXid = null;

    /**
     * Returns the full 66-character value, unlike getXid, but still stores only the part after the
     * first two characters.
     */
    public static String fetchXid() {
        // Error codes: -9 means the library failed to load, -10 no app context, -13 disabled by
        // cloud config, -11 the native call returned null, and -12 the length is not 66. The other
        // getters use the same codes.
        if (!MGPANative.tryLoadLibrary()) {
            return "-9";
        } else if (AppUtil.getAppContext() == null) {
            return "-10";
        } else if (!isXidSupported()) {
            return "-13";
        } else {
            String strXid = queryXid(AppUtil.getAppContext());
            if (strXid == null) {
                return "-11";
            } else if (strXid.length() != 66) {
                return "-12";
            } else {
                SharedPrefUtil.put("XIDV8", strXid.substring(2));
                return strXid;
            }
        }
    }

    /**
     * Runs the same checks as fetchXid but returns the stripped 64-character part, which is also
     * what gets stored.
     */
    public static String getXid() {
        if (!MGPANative.tryLoadLibrary()) {
            return "-9";
        } else if (AppUtil.getAppContext() == null) {
            return "-10";
        } else if (!isXidSupported()) {
            return "-13";
        } else {
            String strXid = queryXid(AppUtil.getAppContext());
            if (strXid == null) {
                return "-11";
            } else if (strXid.length() != 66) {
                return "-12";
            } else {
                String xid = strXid.substring(2);
                SharedPrefUtil.put("XIDV8", xid);
                return xid;
            }
        }
    }

    /**
     * Synchronized so that concurrent first callers run the native query one at a time and later
     * callers reuse the cached value.
     */
    private static synchronized String queryUid(Context context) {
        if (cachedUid == null) {
            cachedUid = MGPANative.yje_v8(context);
        }
        return cachedUid;
    }

    private static synchronized String queryXid(Context context) {
        if (cachedXid == null) {
            cachedXid = MGPANative.zkf_v8(context);
        }
        return cachedXid;
    }

    public static String fetchUid() {
        if (!MGPANative.tryLoadLibrary()) {
            return "-9";
        } else if (AppUtil.getAppContext() == null) {
            return "-10";
        } else if (!isUidSupported()) {
            return "-13";
        } else {
            String strUid = queryUid(AppUtil.getAppContext());
            if (strUid == null) {
                return "-11";
            } else if (strUid.length() != 66) {
                LogUtil.error("UID length is not right, ple check! errorid: " + strUid);
                return "-12";
            } else {
                SharedPrefUtil.put("UIDV8", strUid.substring(2));
                return strUid;
            }
        }
    }

    /**
     * The UID counterpart of getXid: it returns and stores the value without its first two
     * characters.
     */
    public static String getUid() {
        if (!MGPANative.tryLoadLibrary()) {
            return "-9";
        } else if (AppUtil.getAppContext() == null) {
            return "-10";
        } else if (!isUidSupported()) {
            return "-13";
        } else {
            String strUid = queryUid(AppUtil.getAppContext());
            if (strUid == null) {
                return "-11";
            } else if (strUid.length() != 66) {
                LogUtil.error("UID length is not right, ple check! errorid: " + strUid);
                return "-12";
            } else {
                String uid = strUid.substring(2);
                SharedPrefUtil.put("UIDV8", uid);
                return uid;
            }
        }
    }

    /**
     * The error codes from fetchUid are at most three characters long, so they never reach length
     * 66 and map to -1 here. For example, a disabled uid gives -13 from fetchUid and -1 here. -2
     * is returned only when there is no app context.
     */
    public static String getUidPrefix() {
        if (AppUtil.getAppContext() == null) {
            return "-2";
        }
        String strUid = fetchUid();
        if (strUid.length() == 66) {
            return strUid.substring(0, 2);
        }
        return "-1";
    }

    /**
     * Follows the same rules as getUidPrefix, applied to the value from fetchXid.
     */
    public static String getXidPrefix() {
        if (AppUtil.getAppContext() == null) {
            return "-2";
        }
        String strXid = fetchXid();
        if (strXid.length() == 66) {
            return strXid.substring(0, 2);
        }
        return "-1";
    }

    /**
     * Skips the cloud-config check and writes nothing to shared preferences, so a cached value is
     * returned even if xid is now disabled.
     */
    public static String peekXid() {
        if (!MGPANative.tryLoadLibrary()) {
            return "-9";
        } else if (AppUtil.getAppContext() == null) {
            return "-10";
        } else {
            String strXid = queryXid(AppUtil.getAppContext());
            if (strXid == null) {
                return "-11";
            } else if (strXid.length() != 66) {
                return "-12";
            } else {
                return strXid.substring(2);
            }
        }
    }

    /**
     * The device's unique id as the vendor service gave it; null before it did.
     */
    public static String getUniqueId() {
        return DeviceInfoHelper.getUniqueId();
    }

    /**
     * The device token: the OAID of the device's token module, or its status.
     */
    public static String getDeviceToken() {
        return OaidManager.getOaid();
    }

    /**
     * Consulted on every call to fetchXid and getXid but not peekXid; the cached native value is
     * never cleared by it.
     */
    private static boolean isXidSupported() {
        return CloudConfig.isXidEnabled();
    }

    private static boolean isUidSupported() {
        return CloudConfig.isUidEnabled();
    }
}

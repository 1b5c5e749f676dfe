/*
 * Obtains the device OAID through an external SDK and keeps it in a static field, with a fallback
 * to a value saved in shared preferences under "OAID". requestOaid hands the SDK a callback that
 * stores the result, saves successes to preferences and reports the value to TDMReport. getOaid
 * triggers at most one request when cloud config enables it. getOaidWithRetry allows up to three
 * requests and otherwise returns status strings. Both getters return whatever is cached at that
 * moment, so a call can see the initial waiting status if the callback has not yet run.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.report.impl.tdm.TDMReport;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

public class OaidManager {
    /**
     * Starts as the waiting status; it later holds the OAID, the stored value, or a failure code
     * as a decimal string.
     */
    private static String oaid = OaidStatus.WAITING_TO_GET.getValue();
    /**
     * requested guards requestOaidOnce, while attempts counts only the requests made by
     * getOaidWithRetry.
     */
    private static boolean requested = false;
    private static int attempts = 0;


    static String getCachedOaid() {
        return oaid;
    }

    public static void requestOaid() {
        // 检查Module是否集成了Sdk。
        if (!OaidSdk.isSdkPresent()) {
            LogUtil.print("the sdk module is missing!");
            return;
        }

        // 初始化SDK。
        OaidSdk.init();

        OaidCallback getOaidCallback = new OaidCallback() {
            @Override
            public void onResult(int code, String value) {
                if (code == OaidStatus.SUCCESS.code) {
                    oaid = value;
                    SharedPrefUtil.put("OAID", getCachedOaid());
                } else {
                    LogUtil.debug("get device oaid failed, but try to get it from local sp cache.");
                    String spOaid = SharedPrefUtil.get("OAID", null);

                    // With neither a fresh nor a stored value, the code itself is kept and the
                    // report below is skipped; for example, code 7 leaves oaid as "7", which the
                    // getters' length > 4 test rejects.
                    if (spOaid == null) {
                        // 本地缓存中也没有，则记录错误码，不上报。
                        oaid = String.valueOf(code);
                        return;
                    } else {
                        // 如果可以通过cache mark获取oaid，那么此处将oaid写为sp cache的值。
                        oaid = spOaid;
                    }

                }

                // 上报OAID值
                TDMReport.getInstance().setDeviceInfo("OAID", getCachedOaid());

            }
        };

        OaidSdk.requestOaid(AppUtil.getAppContext(), getOaidCallback);

    }

    public static void requestOaidOnce() {

        // requested is set even when requestOaid returns early because the SDK is missing, so no
        // later call retries. If cloud config is off, the flag stays false and a later call can
        // still request.
        if (!requested && CloudConfigSections.getInstance().cloudConfig.oaidEnabled) {
            requestOaid();
            requested = true;
        }
    }


    // 本接口无重试策略。
    public static String getOaid() {

        requestOaidOnce();

        // Rejects values of four characters or fewer, such as a short numeric error code.
        if (oaid != null && oaid.length() > 4) {
            return oaid;
        }

        // 如果没有拿到oaid，那么可以通过oaid cache mark获取。
        String spOaid = SharedPrefUtil.get("OAID", null);

        if (spOaid != null && spOaid.length() > 4) {
            return spOaid;
        }

        // Falls back to the in-memory value even though it failed the check, so callers may
        // receive the waiting status or an error code.
        return oaid;

    }


    // 本接口支持重试策略。
    public static String getOaidWithRetry() {

        if (oaid != null && oaid.length() > 4) {
            return oaid;
        }

        // 如果没有拿到oaid，那么可以通过oaid cache mark获取。
        String spOaid = SharedPrefUtil.get("OAID", null);

        if (spOaid != null && spOaid.length() > 4) {
            return spOaid;
        }

        // 检查Module是否集成了Sdk。
        if (!OaidSdk.isSdkPresent()) {
            return OaidStatus.NO_DEVICE_TOKEN_MODULE.getValue();
        }

        // 如果云控关闭，则直接返回此状态。
        if (!CloudConfigSections.getInstance().cloudConfig.oaidEnabled) {
            return OaidStatus.CLOUD_IS_CLOSE.getValue();
        }


        // 重试次数已满，即为请求结束。
        if (attempts >= 3) {
            LogUtil.print("trying to get oaid failed for 3 times, just return!");
            return OaidStatus.VENDOR_NOT_SUPPORT.getValue();
        }

        // 若上述条件皆不满足，则可进行接口请求。
        attempts++;

        requestOaid();

        // Returns the value as it stands right after the request starts, which is the previous
        // status unless the callback has already run.
        return oaid;

    }


}

/*
 * Sends log URLs to a log_data.fcg path keyed by the current offer id. recordLogUrl replaces the
 * request's parameters with the URL as a single key with an empty value, then calls send.
 */
package app.report;

import android.text.TextUtils;

import com.tencent.midas.data.APPluginDataInterface;

import app.network.QueryReportBase;

public class OfferLogReporter extends QueryReportBase {
    public OfferLogReporter() {
        String offerId = APPluginDataInterface.singleton().getOfferId();
        // With no offer id the URLs stay unset, and recordLogUrl returns early in that case too.
        if (TextUtils.isEmpty(offerId)) {
            return;
        }
        setUrls(String.format("/cgi-bin/log_data.fcg?offer_id=%s", offerId),
            String.format("/cgi-bin/log_data.fcg?offer_id=%s", offerId),
            String.format("/cgi-bin/log_data.fcg?offer_id=%s", offerId));
    }

    public void recordLogUrl(String logUrl) {
        if (logUrl.equals("")) {
            return;
        }
        if (TextUtils.isEmpty(APPluginDataInterface.singleton().getOfferId())) {
            return;
        }
        this.request.params.clear();
        this.request.params.put(logUrl, "");
        send();
    }
}

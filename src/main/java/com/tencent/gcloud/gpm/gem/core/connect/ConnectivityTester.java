/*
 * Resolves and TCP-connects to up to six host/port targets read from the remote strategy, but only
 * when its "domain" switch is on, then sends one "gsdk_report_con" event whose keys d1 to d6 each
 * hold an underscore-joined result for one target. testConnectivity drives the sequence, the
 * instance helper reads one target's settings, and the static overload does the blocking lookup
 * and connect.
 */
package com.tencent.gcloud.gpm.gem.core.connect;

import com.tencent.gcloud.gpm.gem.base.report.GemReportHelper;
import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

public final class ConnectivityTester {

    private final CCStrategyTemplate mCCStrategyTemplate;
    private final GemReportHelper mGemReportHelper;

    public ConnectivityTester(CCStrategyTemplate ccStrategyTemplate, GemReportHelper gemReportHelper) {
        mCCStrategyTemplate = ccStrategyTemplate;
        mGemReportHelper = gemReportHelper;
    }

    /**
     * Blocks the calling thread: each target costs DNS time plus up to 3000 ms of connect, and
     * Android does not allow network calls on the main thread.
     */
    public void testConnectivity() {
        if (null == mCCStrategyTemplate || null == mGemReportHelper) {
            GPMLogger.w("[ConnectivityTester] testConnectivity: null == mCCStrategyTemplate || null == mGemReportHelper");
            return;
        }

        boolean enable = mCCStrategyTemplate.getBool("domain", false);
        if (!enable) {
            return;
        }


        Map<String, String> report = CollectionCompat.createMap(6);
        report.put ("d1", getSocketConnectivity("domain1", "port1"));
        report.put ("d2", getSocketConnectivity("domain2", "port2"));
        report.put ("d3", getSocketConnectivity("domain3", "port3"));
        report.put ("d4", getSocketConnectivity("domain4", "port4"));
        report.put ("d5", getSocketConnectivity("domain5", "port5"));
        report.put ("d6", getSocketConnectivity("domain6", "port6"));
        mGemReportHelper.reportEvent("gsdk_report_con", report);
    }

    private String getSocketConnectivity(String domainJson, String portJson) {
        String domain = mCCStrategyTemplate.getString(domainJson, "0.0.0.0", "0.0.0.0");
        int port = mCCStrategyTemplate.getInt(portJson, 0);
        return getSocketConnectivity(domain, port);
    }

    // Result format: domain_dnsCost_resolvedIp_httpDns_port_connected
    private static String getSocketConnectivity(String domain, int port) {
        String ret = "-1";
        // Skips all network work; e.g. port 0 gives "-1_-1_-1_-1_-1_-1" and port 443 gives
        // "-1_-1_-1_-1_443_-1".
        if (domain == null || domain.length() == 0) {
            return "-1_-1_-1_-1_" + (port == 0 ? -1 : port) + "_-1";
        }

        Socket socket = new Socket();
        String httpDns = getHttpDns(domain);
        long cost = -1;
        boolean isRet = false;
        try {
            long beginTime = System.currentTimeMillis();
            // If this lookup throws, ret and cost both stay -1; if it succeeds but the connect
            // then fails, both keep their values and only the last field is false.
            ret = InetAddress.getByName(domain).getHostAddress();
            cost = System.currentTimeMillis() - beginTime;

            InetSocketAddress address = new InetSocketAddress(domain, port);
            socket.connect(address, 3000);
            isRet = !socket.isClosed() && socket.isConnected();
            socket.close();
        } catch (Exception e) {
            GPMLogger.w("getSocketConnectivity error:" + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                GPMLogger.w("getSocketConnectivity close socket error:" + e.getMessage());
            }
        }
        return domain + "_" + cost + "_" + ret + "_" + httpDns + "_" + port + "_" + isRet;
    }

    private static String getHttpDns(String domain) {
        return "-1";
    }
}

/*
 * Checks two reporting paths. ConnectivityTester probes numbered domain/port pairs taken from a
 * CCStrategyTemplate config and reports all of them as a single event through a GemReportHelper.
 * ControllerInfo.get builds control parameters from a remote config, then from values kept by an
 * earlier call, then from defaults. Recorder stands in for the report helper and keeps only the
 * last event. The second test depends on call order: its errno 3 case reads back the fcntx0 value
 * that the earlier remote call left behind in the same application context.
 */
package com.tencent.gcloud.gpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.gcloud.gpm.gem.base.report.GemReportHelper;
import com.tencent.gcloud.gpm.gem.core.connect.ConnectivityTester;
import com.tencent.gcloud.gpm.gem.core.game.ControllerInfo;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GpmTest {
    /**
     * Captures the last reported event name and a copy of its parameters, so the test can inspect
     * what the tester sent without a real reporting backend.
     */
    static class Recorder extends GemReportHelper {
        String event;
        Map<String, String> params;

        @Override
        public void reportEvent(String eventName, Map<String, String> p) {
            event = eventName;
            // Copying the map keeps the asserted values fixed even if the caller reuses or changes
            // its own map after reporting.
            params = new HashMap<>(p);
        }
    }

    @Test
    public void connectivityProbeReportsEachPairInOneEvent() throws Exception {
        // Binding to port 0 lets the OS pick a free port. Closing the socket at once leaves a port
        // number with no listener, which serves as a probe target that must fail.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        try (ServerSocket open = new ServerSocket(0)) {
            // The "domain" flag turns probing on. Pair 1 points at the listening socket, pair 2 is
            // blank, and pair 3 points at the closed port.
            JSONObject cfg = new JSONObject().put("domain", true)
                    .put("domain1", "127.0.0.1").put("port1", open.getLocalPort())
                    .put("domain2", "").put("port2", 0)
                    .put("domain3", "127.0.0.1").put("port3", closedPort);
            Recorder rec = new Recorder();
            new ConnectivityTester(new CCStrategyTemplate(cfg), rec).testConnectivity();
            assertEquals("gsdk_report_con", rec.event);
            // A reachable pair is reported as six underscore-separated fields, ending in its port
            // and "true".
            assertTrue(rec.params.get("d1"), rec.params.get("d1").matches("127\\.0\\.0\\.1_\\d+_127\\.0\\.0\\.1_-1_" + open.getLocalPort() + "_true"));
            // A blank pair is still reported, with all six fields set to -1.
            assertEquals("-1_-1_-1_-1_-1_-1", rec.params.get("d2"));
            assertTrue(rec.params.get("d3").endsWith("_" + closedPort + "_false"));
            // The map holds six entries in total, so the event carries three keys besides d1 to
            // d3.
            assertEquals(6, rec.params.size());
        }
        Recorder off = new Recorder();
        // A config without the "domain" flag and a null template both leave the recorder
        // untouched.
        new ConnectivityTester(new CCStrategyTemplate(new JSONObject()), off).testConnectivity();
        new ConnectivityTester(null, off).testConnectivity();
        assertNull(off.event);
    }

    @Test
    public void controlParamsComeFromRemoteThenSavedThenDefaults() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ControllerInfo defaults = ControllerInfo.get(ctx, new CCStrategyTemplate(null));
        // With no config at all, the result comes from defaults and shows isCache=-1.
        assertTrue(defaults.toString(), defaults.toString().contains("isCache=-1"));

        // errno 0 marks this remote answer as usable.
        JSONObject remote = new JSONObject().put("errno", 0).put("lfps1", 7).put("frequency", 500).put("fcntx0", 30);
        ControllerInfo fromRemote = ControllerInfo.get(ctx, new CCStrategyTemplate(remote));
        assertEquals(7, fromRemote.lfps1);
        // The remote sent frequency 500 but the info shows 1000, so this value is adjusted rather
        // than copied as given.
        assertTrue(fromRemote.toString(), fromRemote.toString().contains("frequency=1000"));
        assertTrue(fromRemote.toString().contains("isCache=0"));

        // A nonzero errno makes the remote answer unusable. The fcntx0 of 30 saved by the previous
        // call is returned instead, flagged isCache=1.
        ControllerInfo saved = ControllerInfo.get(ctx, new CCStrategyTemplate(new JSONObject().put("errno", 3)));
        assertEquals(30, saved.fcntx0);
        assertTrue(saved.toString(), saved.toString().contains("isCache=1"));
        assertTrue(ControllerInfo.get(ctx, null).toString().contains("isCache=-1"));
    }
}

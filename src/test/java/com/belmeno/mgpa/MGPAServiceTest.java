/*
 * Checks the SDK started through SdkTestSupport. It covers how the SDK copies and reads its config
 * ini, and how game data sent to updateGameInfo becomes state and analytics events. Each test
 * resets in setUp, starts the SDK, sends data, then calls SdkTestSupport.flush before reading
 * RecordingAnalytics, SdkState or CloudConfig. Cloud config is injected by parsing JSON, which
 * must answer VMP_SUCCESS.
 */
package com.belmeno.mgpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmeno.mgpa.gradish.AppConfig;
import com.belmeno.mgpa.gradish.CloudConfig;
import com.belmeno.mgpa.gradish.CloudConfigParser;
import com.belmeno.mgpa.gradish.EventType;
import com.belmeno.mgpa.gradish.SdkState;
import com.belmeno.mgpa.gradish.SdkTestSupport;
import com.belmeno.mgpa.gradish.TgpaNames;
import com.belmeno.mgpa.report.RecordingAnalytics;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.tgpatask.TransceiverManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The SDK's start and the game data it takes (jobs B1, B2, B4-B7). */
@RunWith(RobolectricTestRunner.class)
public class MGPAServiceTest {

    @Before
    public void setUp() throws Exception {
        // Called before each test so that state from an earlier start does not leak into this one.
        SdkTestSupport.reset();
    }

    private static void cloudConfig(String json) {
        // Fails at once if the JSON is not accepted, so later assertions never run against a
        // config that was not applied.
        assertEquals("VMP_SUCCESS", new CloudConfigParser().parse(json).name());
    }

    // B1: the shipped ini is copied into <external files>/TGPA/ and read.
    @Test
    public void startCopiesAndReadsTheConfigIni() {
        SdkTestSupport.start();
        File ini = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "TGPA/TGPAConfig.ini");
        assertTrue(ini.exists());
        // The ini copied on start provides TGPA_DOMAIN and leaves debug mode and the debug log
        // off.
        assertEquals("http://127.0.0.1:8080", AppConfig.getInstance().getProperty("TGPA_DOMAIN"));
        assertFalse(AppConfig.getInstance().isDebugMode());
        assertFalse(LogUtil.isDebugLogOpen());
    }

    // B1: an ini already there is kept; its debug key opens the debug log.
    @Test
    public void existingIniIsKeptAndItsDebugKeyCounts() throws Exception {
        // Written before start, so the copy step finds it and keeps it; it has no domain key,
        // hence the null below.
        SdkTestSupport.writeIni("TGPA_DEBUG=TRUE\n");
        SdkTestSupport.start();
        assertTrue(AppConfig.getInstance().isDebugMode());
        assertNull(AppConfig.getInstance().getProperty("TGPA_DOMAIN"));
        assertTrue(LogUtil.isDebugLogOpen());
    }

    // B2: scene changes are reported as state changes; CPU level keeps a command id.
    @Test
    public void sceneChangesAreReportedAsStateChanges() {
        IMGPAService sdk = SdkTestSupport.start();
        sdk.updateGameInfo(EventType.SCENE.getKey(), "2");
        sdk.updateGameInfo("1", "4");
        sdk.updateGameInfo(EventType.SCENE.getKey(), "4");
        // The CPU level is stored as sent, and a command id is recorded with it.
        sdk.updateGameInfo(EventType.CPU_LEVEL.getKey(), "3");
        SdkTestSupport.flush();
        List<Map<String, String>> changes = RecordingAnalytics.named("VMP_STATE_CHANGE");
        // Only one change is reported, from scene 2 to scene 4; the other updates add none.
        assertEquals(1, changes.size());
        assertEquals("4", changes.get(0).get("state"));
        assertEquals("2", changes.get(0).get("last_state"));
        assertEquals("4", SdkState.currentScene);
        assertEquals("4", CloudConfig.currentState);
        assertEquals("3", SdkState.getValue(EventType.CPU_LEVEL.getKey()));
        assertNotNull(SdkState.getValue(EventType.COMMOND_ID.getKey()));
    }

    // B2: FPS frames go out in groups of 12.
    @Test
    public void fpsFramesAreReportedTwelveAGroup() {
        IMGPAService sdk = SdkTestSupport.start();
        // 25 identical frames give two full groups of 12, and the 25th frame waits, so two events
        // go out.
        for (int i = 0; i < 25; i++) {
            sdk.updateGameInfo(EventType.FPS.getKey(), "59,60,60");
        }
        // A non-numeric value adds no event of its own.
        sdk.updateGameInfo(EventType.FPS.getKey(), "not a number");
        SdkTestSupport.flush();
        List<Map<String, String>> stats = RecordingAnalytics.named("VMP_FRAME_STATS");
        assertEquals(2, stats.size());
        String avg = stats.get(0).get("fps_avg");
        assertEquals(12, avg.split("\\|").length);
        // The average of 59, 60 and 60 is 59.67 to two decimals, with one entry per frame joined
        // by |.
        assertTrue(avg.startsWith("59.67|59.67"));
        // Key 2 holds each frame's values as floats joined by _, with frames separated by |.
        assertTrue(stats.get(0).get("2").startsWith("59.0_60.0_60.0|"));
    }

    // B4: the cloud config's title and battle scenes drive the match state, in both data forms.
    @Test
    public void titleAndBattleScenesMarkMatches() {
        IMGPAService sdk = SdkTestSupport.start();
        // Scene 2 is the title and scene 4 the battle.
        cloudConfig("{\"sceneInfo\":{\"title\":\"2\",\"battle\":\"4\"}}");
        HashMap<String, String> map = new HashMap<>();
        map.put("1", "4");
        // The map form of updateGameInfo is handled like the key and value form.
        sdk.updateGameInfo(map);
        SdkTestSupport.flush();
        // Entering battle scene 4 sets both the match mark and the match state to 1.
        assertEquals(1, CloudConfig.getMatchMark());
        assertEquals("1", CloudConfig.getMatchState());
        sdk.updateGameInfo(EventType.SCENE.getKey(), "2");
        SdkTestSupport.flush();
        // Back at the title, the state returns to 0 but the mark stays 1.
        assertEquals("0", CloudConfig.getMatchState());
        assertEquals(1, CloudConfig.getMatchMark());
    }

    // B5 + B7: match rules pick the hub's own thread by name; its affinity is set and reported.
    @Test
    public void matchRulesApplyAffinityToNamedThreads() {
        IMGPAService sdk = SdkTestSupport.start();
        // Four cores, with cores 2 and 3 chosen for matched threads.
        cloudConfig("{\"threadAffinity\":{\"coreCount\":4,\"threadCores\":[2,3]}}");
        // Rule key 4 names the SDK's own handler thread, so a live thread is sure to match.
        String rules = "{\"4\":\"" + TgpaNames.SUB_HANDLER_NAME + "\"}";
        sdk.updateGameInfo(EventType.THREAD_MATCH_RULES.getKey(), rules);
        SdkTestSupport.flush();
        assertEquals(rules, SdkState.getMatchRules());
        List<Map<String, String>> reports = RecordingAnalytics.named("VMP_THREAD_AFFINITY");
        assertEquals(1, reports.size());
        assertEquals("4", reports.get(0).get("key"));
        // The report carries the rule key and a real, positive thread id.
        assertTrue(Integer.parseInt(reports.get(0).get("tid")) > 0);
    }

    // B7: a thread id from the game; the stand-in native answers -1 for the affinity.
    @Test
    public void threadIdsFromTheGameAreBoundAndReported() {
        IMGPAService sdk = SdkTestSupport.start();
        sdk.updateGameInfo(EventType.LIGHT_THREAD_TID.getKey(), "1234");
        // A non-numeric thread id is ignored, so only the report for 1234 appears.
        sdk.updateGameInfo(EventType.RESET_THREAD_TID.getKey(), "oops");
        SdkTestSupport.flush();
        List<Map<String, String>> reports = RecordingAnalytics.named("VMP_THREAD_AFFINITY");
        assertEquals(1, reports.size());
        assertEquals("1234", reports.get(0).get("tid"));
        assertEquals("5", reports.get(0).get("key"));
        // -1 is the affinity result expected in this test environment.
        assertEquals("-1", reports.get(0).get("affinity"));
    }

    // B6: the first start scene of the cloud config starts the probe tasks.
    @Test
    public void startSceneStartsProbeTasks() throws Exception {
        // Stops any probe tasks left by an earlier test, so that the null check below means
        // something.
        TransceiverManager.getInstance().stop();
        IMGPAService sdk = SdkTestSupport.start();
        cloudConfig("{\"taskTaskConfig\":{\"startScene\":[\"3\"]}}");
        sdk.updateGameInfo(EventType.SCENE.getKey(), "4");
        SdkTestSupport.flush();
        // Scene 4 is not a start scene, so no worker exists yet.
        assertNull(probeTaskWorker());
        sdk.updateGameInfo(EventType.SCENE.getKey(), "3");
        SdkTestSupport.flush();
        // Reaching start scene 3 starts the tasks, and the worker appears.
        assertNotNull(probeTaskWorker());
        // Stopped again so the worker thread does not outlast the test.
        TransceiverManager.getInstance().stop();
    }

    /** The probe-task module's worker thread, there while its tasks run. */
    private static Object probeTaskWorker() throws Exception {
        // Reads the private worker field by reflection; null means no probe tasks are running.
        Field f = TransceiverManager.class.getDeclaredField("worker");
        f.setAccessible(true);
        return f.get(TransceiverManager.getInstance());
    }
}

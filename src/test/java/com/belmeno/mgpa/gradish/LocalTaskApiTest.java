/*
 * Drives the SDK's localTaskApi entry through three flows under Robolectric. The first is a
 * screen-record session whose replies are read back from the messages SdkTestSupport captures. The
 * second is a probe-task command whose answer arrives on another thread through a registered
 * ITransceiverCallback. The third is TuringShield calls made without the touch SDK. Each test
 * resets shared static state in setUp, parses a cloud config and only then starts the service, and
 * lastReply always reads the newest captured message.
 */
package com.belmeno.mgpa.gradish;

import static org.junit.Assert.*;

import android.app.Activity;

import com.belmeno.mgpa.IMGPAService;
import com.belmeno.mgpa.reflectinterface.ITransceiverCallback;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.tgpatask.TransceiverManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The game's localTaskApi: screen record (B21), the probe-task module (B22); the touch SDK (B23). */
@RunWith(RobolectricTestRunner.class)
public class LocalTaskApiTest {

    @Before
    public void setUp() throws Exception {
        // Clears the SDK's static singletons and the captured message list so nothing from an
        // earlier test leaks in.
        SdkTestSupport.reset();
        // ScreenRecordHandler keeps its recording state and provider in static fields that reset()
        // does not touch, so they are zeroed here explicitly.
        SdkTestSupport.set(ScreenRecordHandler.class, "recordState", 0);
        SdkTestSupport.set(ScreenRecordHandler.class, "pandoraProvider", null);
        // Gives AppUtil the Robolectric application as its context.
        AppUtil.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a screenrecord command, for example
     * {"cmd":"screenrecord","param":{"action":"start"}}; content is added as a string, so nested
     * JSON arrives escaped, and a null content leaves the key out entirely.
     */
    private static String cmd(String action, String content) throws Exception {
        JSONObject param = new JSONObject().put("action", action);
        if (content != null) {
            param.put("content", content);
        }
        return new JSONObject().put("cmd", "screenrecord").put("param", param).toString();
    }

    /** The localTaskApi object of the last message to the game. */
    private static JSONObject lastReply() throws Exception {
        // messages() hands back a copy, so reading it does not race the hub's callback; on an
        // empty list get(size - 1) would throw IndexOutOfBoundsException.
        List<String> messages = SdkTestSupport.messages();
        String last = messages.get(messages.size() - 1);
        // Captured text is the message type, one space, then the JSON, so the prefix check both
        // fixes the type and marks where the JSON starts.
        assertTrue(last, last.startsWith("RECODE_SCREEN_JSON "));
        return new JSONObject(last.substring("RECODE_SCREEN_JSON ".length())).getJSONObject("localTaskApi");
    }

    // B21: start -> recording -> end, each command answered as RECODE_SCREEN_JSON.
    @Test
    public void screenRecordThroughLocalTaskApi() throws Exception {
        // The switch, callback keys and start/stop contents must be parsed before start(), whose
        // last message to the game carries the keys.
        new CloudConfigParser().parse("{\"switches\":{\"screenRecord\":true},\"pandora\":{\"callbackKeys\":[\"k1\"],"
                + "\"startContent\":\"S\",\"stopContent\":\"E\"}}");
        IMGPAService sdk = SdkTestSupport.start();
        JSONObject reply = lastReply();
        assertEquals("[\"k1\"]", reply.getJSONObject("param").getJSONArray("keys").toString());

        // A start command is answered with the configured start content S.
        sdk.localTaskApi(cmd("start", null));
        assertEquals("S", lastReply().getJSONObject("param").getString("content"));
        // A recorder result with content 0 counts as success: the reply has code 0 and action
        // start, and isRecording then answers true.
        sdk.localTaskApi(cmd("PandoraToTGPA", "{\"type\":\"PandoraStartRecorderResult\",\"content\":\"0\"}"));
        reply = lastReply();
        assertEquals("0", reply.getString("code"));
        assertEquals("start", reply.getJSONObject("param").getString("action"));
        sdk.localTaskApi(cmd("isRecording", null));
        assertTrue(lastReply().getJSONObject("param").getBoolean("isRecording"));

        sdk.localTaskApi(cmd("end", null));
        assertEquals("E", lastReply().getJSONObject("param").getString("content"));
        // videoinfo is itself a JSON string, and its localVideoPath comes back as the reply's
        // videoPath.
        sdk.localTaskApi(cmd("PandoraToTGPA", "{\"type\":\"PandoraStopRecorderResult\",\"content\":\"0\","
                + "\"videoinfo\":\"{\\\"localVideoPath\\\":\\\"/v.mp4\\\"}\"}"));
        reply = lastReply();
        assertEquals("end screen record success.", reply.getString("msg"));
        assertEquals("/v.mp4", reply.getJSONObject("param").getString("videoPath"));
        sdk.localTaskApi(cmd("isRecording", null));
        assertFalse(lastReply().getJSONObject("param").getBoolean("isRecording"));
        // Baseline for the checks below: of the next three commands only the first may add a
        // message.
        int count = SdkTestSupport.messages().size();

        // a failed start; then unknown and switched-off commands are dropped
        sdk.localTaskApi(cmd("PandoraToTGPA", "{\"type\":\"PandoraStartRecorderResult\",\"content\":\"5\"}"));
        assertEquals("start screen record fail.", lastReply().getString("msg"));
        // An unknown action adds no message.
        sdk.localTaskApi(cmd("other", null));
        // With the switch turned off in the live config sections, even a known command is dropped.
        CloudConfigSections.getInstance().switchConfig.screenRecordEnabled = false;
        sdk.localTaskApi(cmd("isRecording", null));
        assertEquals(count + 1, SdkTestSupport.messages().size());
    }

    // B22: the start hands the ids to the probe-task module; its config comes with the cloud
    // config; other localTaskApi commands go to it and its answers to the registered callback.
    @Test
    public void probeTaskModuleThroughTransceiverTool() throws Exception {
        // The probe-task settings arrive in the cloud config under taskTaskConfig and are parsed
        // before start().
        new CloudConfigParser().parse("{\"taskTaskConfig\":{\"qosAvailable\":true,\"qosConfig\":{\"qosType\":\"t\"}}}");
        IMGPAService sdk = SdkTestSupport.start();
        // After start the manager holds the init arguments: appid as appid, appkey as token, and
        // the install sign as sign.
        JSONObject identity = TransceiverManager.getInstance().identityJson();
        assertEquals("appid", identity.getString("appid"));
        assertEquals("appkey", identity.getString("token"));
        assertEquals(SdkState.getInstallSign(), identity.getString("sign"));

        // The callback runs off the test thread, so answers pass through a blocking queue; add
        // throws if its four slots ever fill.
        final BlockingQueue<String> answers = new ArrayBlockingQueue<>(4);
        TransceiverTool.getInstance().setCallback(new ITransceiverCallback() {
            @Override
            public int notifySystemInfo(String info) {
                answers.add(info);
                return 0;
            }
        });
        // Not a screenrecord command, so it goes to the probe-task module, whose answer wraps the
        // cmd under localTaskApi.
        sdk.localTaskApi("{\"cmd\":\"startQosApp\",\"param\":{\"ip\":\"10.0.0.1\"}}");
        // poll returns null after ten seconds without an answer, which assertNotNull then reports.
        String answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull(answer);
        assertEquals("startQosApp", new JSONObject(answer).getJSONObject("localTaskApi").getString("cmd"));

        // startTask creates the manager's worker and stopTask clears it; both are checked through
        // the private field.
        TransceiverTool.getInstance().startTask();
        assertNotNull(SdkTestSupport.get(TransceiverManager.getInstance(), "worker"));
        TransceiverTool.getInstance().stopTask();
        assertNull(SdkTestSupport.get(TransceiverManager.getInstance(), "worker"));
    }

    // B23: without the touch SDK, initialize answers false and the other calls return quietly.
    @Test
    public void turingShieldWithoutItsSdk() {
        // Without the touch SDK, initialize returns false; the later calls pass only if none
        // throws, even with a null wrapper.
        assertFalse(TuringShield.initialize());
        // Builds and creates a Robolectric Activity to hand to startWithActivity.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        TuringShield.startWithActivity("uid", 3, activity);
        TuringShield.startWithWrapper("uid", 3, null);
        TuringShield.reportScenes(1);
        TuringShield.stop();
    }
}

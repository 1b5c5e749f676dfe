package com.belmeno.tgpatask.transceivertool.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmeno.tgpatask.EnqServer;
import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.detectnet.HttpBoceTask;
import com.belmeno.tgpatask.transceivertool.command.detectnet.TracertTask;
import com.belmeno.tgpatask.transceivertool.command.pipeline.SignalPipeTask;
import com.belmeno.tgpatask.transceivertool.command.syslog.SysLogTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import java.io.File;
import java.util.HashMap;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The checks and error paths of the network tasks. */
@RunWith(RobolectricTestRunner.class)
public class NetTaskRulesTest {
    /**
     * A 32-character hex string that passes the md5 format check; no fetched body here hashes to
     * it.
     */
    private static final String MD5 = "0123456789abcdef0123456789abcdef";
    private EnqServer s;
    private TransceiverManager m;

    @Before
    public void setUp() throws Exception {
        s = new EnqServer();
        m = s.init("");
    }

    @After
    public void tearDown() throws Exception {
        s.close();
    }

    /**
     * Pairs the arguments as key then value; an odd count throws ArrayIndexOutOfBoundsException on
     * the last key.
     */
    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /**
     * Runs an HTTP task with the given type, method, url and range, sending extraInfo as the body
     * on POST. It returns the result with the final status added under "status".
     */
    private HashMap<String, String> boce(String type, String method, String url, String start, String end) {
        HttpBoceTask task = new HttpBoceTask("b", 1, type, map("type", type, "method", method, "md5", MD5, "url", url,
                "rangeStart", start, "rangeEnd", end, "headInfo", "{}", "extraInfo", "payload"), "");
        assertTrue(task.checkParamValid());
        task.executeTask();
        task.result.put("status", String.valueOf(task.status));
        return task.result;
    }

    @Test
    public void httpBoceChecksItsParameters() {
        // Each row changes one field of an otherwise valid task: a short md5, an ftp scheme, a
        // negative start, an end of 1000001, an unknown method, or, where the value is null, the
        // field removed.
        String[][] bad = {
            {"md5", "0123"}, {"url", "ftp://127.0.0.1/f"}, {"rangeStart", "-1"}, {"rangeEnd", "1000001"},
            {"method", "g"}, {"headInfo", null}, {"type", null},
        };
        for (String[] change : bad) {
            HashMap<String, String> data = map("type", "httpboce", "method", "get", "md5", MD5, "url",
                    "http://127.0.0.1/f", "rangeStart", "0", "rangeEnd", "9", "headInfo", "{}");
            if (change[1] == null) {
                data.remove(change[0]);
            } else {
                data.put(change[0], change[1]);
            }
            assertFalse(change[0], new HttpBoceTask("b", 1, "httpboce", data, "").checkParamValid());
        }
    }

    @Test
    public void httpBoceErrorsAndPostAndFullReplies() throws Exception {
        String url = "https://" + s.host() + "/f";
        // Type "closed" passes the checks but fails at run time as a closed function.
        assertEquals(ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKeyStr(), boce("closed", "get", url, "0", "2").get("event_code"));
        HashMap<String, String> r = boce("httpboce", "get", "https://localhost:" + s.server.getPort() + "/f", "0", "2");
        assertEquals(ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKeyStr(), r.get("event_code"));
        assertEquals(String.valueOf(TaskStatus.FAILED.getKey()), r.get("status"));
        // The method put and a start of 5 after an end of 2 both pass the earlier check in boce
        // but are rejected when the task runs.
        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKeyStr(), boce("httpboce", "put", url, "0", "2").get("event_code"));
        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKeyStr(), boce("httpboce", "get", url, "5", "2").get("event_code"));

        s.routes.put("/f", new MockResponse().setBody("abc"));
        // With a plain 200 reply dst_md5 stays -1; only the 206 reply below is hashed.
        r = boce("httpboce", "get", url, "0", "2");
        assertEquals("200", r.get("dst_httpcode"));
        assertEquals("-1", r.get("dst_md5"));
        assertEquals("GET", s.take("/f").getMethod());

        s.routes.put("/f", new MockResponse().setResponseCode(206).setBody("abc"));
        // Upper-case POST works like post: extraInfo becomes the body and the Range header is
        // still sent.
        r = boce("httpboce", "POST", url, "0", "2");
        RecordedRequest post = s.take("/f");
        assertEquals("POST", post.getMethod());
        assertEquals("bytes=0-2", post.getHeader("Range"));
        assertEquals("payload", post.getBody().readUtf8());
        assertEquals(CosSigUtil.md5("abc".getBytes()), r.get("dst_md5"));
        assertEquals(String.valueOf(TaskStatus.DONE.getKey()), r.get("status"));
    }

    @Test
    public void httpBocePostThatCannotConnectIsAnError() {
        // Nothing listens on port 1, so no response comes back and the task records
        // ERROR_HTTP_RESP_NULL with dst_md5 -1.
        HashMap<String, String> r = boce("httpboce", "post", "https://127.0.0.1:1/f", "0", "2");
        assertEquals(ErrorCode.ERROR_HTTP_RESP_NULL.getKeyStr(), r.get("event_code"));
        assertEquals("-1", r.get("dst_md5"));
    }

    @Test
    public void tracertNeedsAHostAReleasedTypeAndTheWhitelist() {
        // A tracert with no host fails the check.
        assertFalse(new TracertTask("t", 1, "tracert", map("type", "tracert"), "").checkParamValid());
        TracertTask closed = new TracertTask("t", 1, "closed", map("type", "closed", "host", "127.0.0.1"), "");
        assertTrue(closed.checkParamValid());
        closed.executeTask();
        assertEquals(ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKeyStr(), closed.result.get("event_code"));
        TracertTask other = new TracertTask("t", 1, "tracert", map("type", "tracert", "host", "localhost"), "");
        assertTrue(other.checkParamValid());
        other.executeTask();
        // A refused host fails the task and leaves trace_info empty rather than absent.
        assertEquals(ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKeyStr(), other.result.get("event_code"));
        assertEquals(TaskStatus.FAILED.getKey(), other.status);
        assertEquals("", other.result.get("trace_info"));
    }

    @Test
    public void signalPipeWithoutCallbackOrWhenClosed() throws Exception {
        // A signal of 2049 characters fails the length check.
        assertFalse(new SignalPipeTask("p", 1, "signalpipe", map("type", "signalpipe", "signal", new String(new char[2049]).replace('\0', 'a')), "").checkParamValid());
        // Once the callback is removed, the call is answered with ERROR_PROCESS_NO_CMD and a time
        // of 0, yet the task still ends DONE.
        m.registerCallback(null);
        SignalPipeTask task = new SignalPipeTask("p", 1, "signalpipe", map("type", "signalpipe", "signal", "hi"), "");
        assertTrue(task.checkParamValid());
        task.executeTask();
        assertEquals(ErrorCode.ERROR_PROCESS_NO_CMD.getKeyStr(), task.result.get("signal_result"));
        assertEquals("0", task.result.get("signal_time"));
        assertEquals(TaskStatus.DONE.getKey(), task.status);

        // With signalpipeAvailable false the task fails with an empty event_code, even though
        // signalpipe is still in the released list.
        m.setTaskConfig("{\"signalpipeAvailable\":false,\"releaseTaskFuncList\":[\"signalpipe\"]}");
        task = new SignalPipeTask("p", 1, "signalpipe", map("type", "signalpipe", "signal", "hi"), "");
        task.executeTask();
        assertEquals(TaskStatus.FAILED.getKey(), task.status);
        assertEquals("", task.result.get("event_code"));
    }

    @Test
    public void sysLogOfAClosedTypeKeepsItsCodeAndLogsNoAuthCode() {
        SysLogTask task = new SysLogTask("l", 1, "closed", map("authCode", "secret24", "url", "u", "destName", "a.zip"), "");
        assertTrue(task.checkParamValid());
        task.executeTask();
        assertEquals(ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKeyStr(), task.result.get("event_code"));
        // Scans every captured log line for the auth code value.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("secret24")));
    }

    @Test
    public void sysLogRefusesAZipNameOutsideItsFolder() throws Exception {
        // Without authCode the check fails.
        assertFalse(new SysLogTask("l", 1, "syslog", map("url", "u", "destName", "a.zip"), "").checkParamValid());
        // destName "../x.zip" passes the check. executeTask returns once the capture thread is
        // created, and the later report has an empty server_path, with no zip written beside the
        // logcat folder.
        SysLogTask task = new SysLogTask("escape", 11, "syslog", map("authCode", "k", "url", "https://" + s.host() + "/cos",
                "destName", "../x.zip", "duration", "1", "type_filter", "events:"), "");
        assertTrue(task.checkParamValid());
        task.executeTask();
        assertEquals("created", task.result.get("threads_status"));
        JSONObject d = s.report("escape");
        assertEquals("events:failed;", d.getString("threads_result"));
        assertEquals("", d.getString("server_path"));
        String ext = FileUtil.getExFileDir(RuntimeEnvironment.getApplication());
        assertFalse(new File(ext, "ENQSDK/logcat/x.zip").exists());
    }
}

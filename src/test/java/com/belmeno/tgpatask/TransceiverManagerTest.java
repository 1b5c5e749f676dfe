/*
 * Runs the transceiver manager end to end against the local EnqServer. The first test covers the
 * config kept after init, local task commands and their errors, the task list run by start, and
 * the stop that releases QoS. Each other test puts one kind of task in the config, starts the
 * manager and reads the report the task posts to /enq/report. These cover an HTTP range fetch with
 * its hash, traceroutes, signal pipe calls to the game callback that also toggle the debug log,
 * and log capture that is zipped and uploaded. A fresh server is made before each test and closed
 * after it.
 */
package com.belmeno.tgpatask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.belmeno.tgpatask.transceivertool.command.pipeline.SignalPipeTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.local.QosService;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The manager, and the network tasks as its task list runs them (J0-J4). */
@RunWith(RobolectricTestRunner.class)
public class TransceiverManagerTest {
    private EnqServer s;

    @Before
    public void setUp() throws Exception {
        s = new EnqServer();
    }

    @After
    public void tearDown() throws Exception {
        s.close();
    }

    private String ext() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath();
    }

    @Test
    public void managerKeepsConfigDispatchesLocalTasksAndStopsQos() throws Exception {
        // Reflection checks that the public API keeps these names and signatures; getMethod throws
        // NoSuchMethodException if one is gone.
        assertNotNull(Class.forName("com.belmeno.tgpatask.transceivertool.constant.ConfigConsts").getField("VERSION").get(null));
        assertTrue(VmpCallback.class.isInterface());
        Class<?> c = TransceiverManager.class;
        c.getMethod("initBase", String.class, String.class, String.class, Context.class, String.class);
        c.getMethod("init", String.class, String.class, Context.class);
        c.getMethod("initByXid", String.class, String.class, Context.class);
        c.getMethod("localTaskApi", String.class, VmpCallback.class);
        c.getMethod("registerCallback", VmpCallback.class);

        // A signalpipe task with no signal, which start later reports as an invalid task.
        TransceiverManager m = s.init(",'tasks':[{'taskId':5,'name':'bad','type':'signalpipe'}]".replace('\'', '"'));
        assertSame(RuntimeEnvironment.getApplication(), m.getAppContext());
        assertEquals(s.host(), m.getBaseConfig().getHost());
        assertTrue(m.getControlConfig().getReleaseTaskFuncList().contains("syslog"));
        assertEquals("cmcc4G", m.getControlConfig().getQosConfig().getQosType());

        // localTaskTapd returns 0 at once; the route's body "pong" comes back through the
        // registered callback under data.result.
        s.routes.put("/enq/custompipe", new MockResponse().setBody("pong"));
        assertEquals(0, m.localTaskTapd("{\"cmd\":\"custompipe\",\"param\":{\"cmdId\":\"ab\"}}"));
        assertEquals("pong", s.callback().getJSONObject("data").getString("result"));
        // An unknown cmd and text that is not JSON each give their own error code.
        assertEquals(ErrorCode.ERROR_PROCESS_NO_CMD.getKey(), m.localTaskApi("{\"cmd\":\"nope\"}"));
        assertEquals(ErrorCode.ERROR_PARAM_REQ_INVALID.getKey(), m.localTaskApi("not json"));

        m.start();
        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKeyStr(), s.report("bad").getString("event_code"));

        HashMap<String, String> qos = new HashMap<>();
        qos.put("10.0.0.9", "id9");
        QosService.getInstance().addQosInfo(qos, 600);
        m.stop();
        // stop sends the recorded id in the body of /enq/stopQos.
        assertTrue(s.take("/enq/stopQos").getBody().readUtf8().contains("id9"));
        File record = new File(ext(), "ENQSDK/qos_record.json");
        // The record file is checked up to 100 times, 50 ms apart, until it shows the empty record
        // list; only then are the final assertions made.
        for (int i = 0; i < 100 && !"{\"qos\":{\"record\":[]}}".equals(FileUtil.getStringFromFile(record.getPath())); i++) {
            Thread.sleep(50);
        }
        assertFalse(QosService.getInstance().isQosByDevice());
        assertEquals("{\"qos\":{\"record\":[]}}", FileUtil.getStringFromFile(record.getPath()));
    }

    @Test
    public void httpBoceTaskFetchesTheRangeAndHashesIt() throws Exception {
        byte[] body = new byte[100];
        // Each byte is i*7 cut to 8 bits; for example, byte 37 is 259 mod 256, which is 3.
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 7);
        }
        // sent in pieces: dst_md5 needs every byte
        s.routes.put("/file", new MockResponse().setResponseCode(206).addHeader("content-range", "bytes 0-99/1000")
                .setBody(new Buffer().write(body)).throttleBody(10, 5, TimeUnit.MILLISECONDS));
        String md5 = CosSigUtil.md5(body);
        // rangeStart 0 and rangeEnd 99 become the header bytes=0-99, headInfo adds X-A, and
        // sensitiveInfo "model" puts the device model into the report.
        s.init((",'tasks':[{'taskId':1,'name':'boce','type':'httpboce','method':'get','md5':'" + md5
                + "','url':'https://" + s.host() + "/file','rangeStart':'0','rangeEnd':'99','headInfo':{'X-A':'1'},'sensitiveInfo':'model'}]")
                .replace('\'', '"')).start();

        RecordedRequest r = s.take("/file");
        assertEquals("bytes=0-99", r.getHeader("Range"));
        assertEquals("1", r.getHeader("X-A"));
        JSONObject d = s.report("boce");
        assertEquals("206", d.getString("dst_httpcode"));
        assertEquals(md5, d.getString("dst_md5"));
        assertEquals("0", d.getString("event_code"));
        assertEquals("127.0.0.1", d.getString("server_addr"));
        assertEquals("bytes 0-99/1000", d.getString("dst_filetotal"));
        // src_filesize counts the bytes received, 100, while dst_filetotal keeps the header's
        // total.
        assertEquals("100", d.getString("src_filesize"));
        assertEquals(android.os.Build.MODEL, d.getString("model"));
    }

    @Test
    public void tracertTaskTracesWithPingAndTheNativeTracer() throws Exception {
        // tr4 asks for 99 hops with count 0, which the task replaces with 30 and 3, as fixedParam
        // and maxHops show. tr6 goes to ::1 over v6. trn uses method 6 and sets no v4v6.
        s.init((",'tasks':[{'taskId':2,'name':'tr4','type':'tracert','host':'127.0.0.1','maxHops':'99','method':'1','count':'0','size':'16','v4v6':'v4'},"
                + "{'taskId':3,'name':'tr6','type':'tracert','host':'::1','maxHops':'3','method':'1','count':'1','size':'16','v4v6':'v6'},"
                + "{'taskId':4,'name':'trn','type':'tracert','host':'127.0.0.1','maxHops':'3','method':'6','count':'1','size':'16'}]")
                .replace('\'', '"')).start();

        JSONObject d = s.report("tr4");
        // Loopback answers at the first hop, so each trace is one line: hop, address and one time
        // per probe, three for tr4 and one for each of the others.
        assertTrue(d.getString("trace_info"), d.getString("trace_info").matches("1 127\\.0\\.0\\.1 [0-9.]+ [0-9.]+ [0-9.]+;"));
        assertEquals("4", d.getString("client_iptype"));
        assertEquals("maxHops:30count:3", d.getString("fixedParam"));
        assertEquals("30", d.getString("maxHops"));
        d = s.report("tr6");
        assertTrue(d.getString("trace_info"), d.getString("trace_info").matches("1 ::1 [0-9.]+;"));
        assertEquals("::1", d.getString("server_addr"));
        assertEquals("6", d.getString("client_iptype"));
        d = s.report("trn");
        assertTrue(d.getString("trace_info"), d.getString("trace_info").matches("1 127\\.0\\.0\\.1 [0-9.]+;"));
        assertEquals("0", d.getString("event_code"));
    }

    @Test
    public void signalPipeTaskCallsTheGameAndTokensToggleTheDebugLog() throws Exception {
        // The second task's signal is a fixed token that creates the debug log file; the close
        // task below uses a second token that removes it.
        TransceiverManager m = s.init((",'tasks':[{'taskId':6,'name':'sig','type':'signalpipe','signal':'hello'},"
                + "{'taskId':7,'name':'open','type':'signalpipe','signal':'D00QPGxYAdSXy67zRwv'}]").replace('\'', '"'));
        m.start();
        // The game callback receives the signal wrapped as {"signalpipe":...}, and its return
        // value 7 is reported as signal_result.
        assertEquals("{\"signalpipe\":\"hello\"}", s.callbacks.poll(20, TimeUnit.SECONDS));
        JSONObject d = s.report("sig");
        assertEquals("7", d.getString("signal_result"));
        assertEquals("hello", d.getString("signal_name"));
        s.report("open");
        File log = new File(ext(), "ENQSDK/vmpdebug.log");
        assertTrue(log.exists());
        LogUtil.v("D8", "verbose on");

        HashMap<String, String> close = new HashMap<>();
        close.put("type", "signalpipe");
        close.put("signal", "d99qmandqhsftujmkwj");
        // A task added after start is run and reported like the configured ones.
        m.addTaskList(-1, new SignalPipeTask("close", 8, "signalpipe", close, ""));
        assertEquals("0", s.report("close").getString("event_code"));
        assertFalse(log.exists());
        LogUtil.v("D8", "verbose off");
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("D8")) {
            logged.add(item.msg);
        }
        // Only the verbose line written while the log file existed reaches logcat, so verbose
        // logging follows the debug log switch.
        assertEquals("[verbose on]", logged.toString());
    }

    @Test
    public void sysLogTaskRecordsZipsUploadsAndReports() throws Exception {
        // The filter names two logcat types, main and radio, separated by ';', each with the text
        // after its ':'.
        s.init((",'tasks':[{'taskId':9,'name':'log','type':'syslog','authCode':'k','url':'https://" + s.host()
                + "/cos','destName':'a.zip','duration':'1','type_filter':'main:;radio:RIL'}]").replace('\'', '"')).start();

        // The zip goes up by PUT to url plus "/" plus destName, with authCode as the Authorization
        // header.
        RecordedRequest put = s.take("/cos/a.zip");
        assertEquals("PUT", put.getMethod());
        assertEquals("k", put.getHeader("Authorization"));
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(put.getBody().inputStream())) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                entries.add(e.getName());
            }
        }
        // Entry order inside the zip is not fixed, so the names are sorted before comparing.
        entries.sort(null);
        assertEquals("[logcat_main.log, logcat_radio.log]", entries.toString());
        JSONObject d;
        // Reports for "log" whose threads_result is still empty are skipped until one carries the
        // thread outcomes.
        do {
            d = s.report("log");
        } while (d.getString("threads_result").isEmpty());
        // no /system/bin/logcat off-device: each capture thread records its failure
        assertTrue(d.getString("threads_result").contains("main:failed;"));
        assertTrue(d.getString("threads_result").contains("radio:failed;"));
        assertEquals("a.zip", d.getString("server_path"));
        assertTrue(d.getString("client_path").endsWith("/ENQSDK/logcat/zipFiles/a.zip"));
        assertFalse(d.getString("upload_time").isEmpty());
    }
}

/*
 * Drives TransceiverManager.localTaskApi with JSON commands for custompipe, uploadfile,
 * startQosApp and stopQosApp, and QosService directly, against an EnqServer created fresh for each
 * test. Canned replies go into s.routes keyed by path, s.take returns the request the code sent to
 * a path, and s.callback and s.report return the asynchronous reply and a named report. The value
 * localTaskApi returns carries only the checks made before any request; failures met later reach
 * the test through the callback. QosService is a singleton that persists its grants in qosFile, so
 * tests seed and read that file and tearDown calls cancelQosAll.
 */
package com.belmeno.tgpatask.transceivertool.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import com.belmeno.tgpatask.EnqServer;
import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import java.io.File;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The local tasks the game asks for through TransceiverManager.localTaskApi (J5-J9). */
@RunWith(RobolectricTestRunner.class)
public class LocalTaskTest {
    /**
     * Replaced in setUp and closed in tearDown, so routes and recorded requests never carry over
     * between tests.
     */
    private EnqServer s;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Record file under the external files dir where QosService keeps its grants; tests write
     * leftovers into it and check its JSON afterwards.
     */
    private final String qosFile = FileUtil.getExFileDir(app) + "/ENQSDK/qos_record.json";

    @Before
    public void setUp() throws Exception {
        s = new EnqServer();
    }

    @After
    public void tearDown() throws Exception {
        // QosService is a process-wide singleton, so without this its grants would stay active in
        // the next test; it runs while the server is still open.
        QosService.getInstance().cancelQosAll();
        s.close();
    }

    /**
     * Lets the tests write JSON with single quotes: every ' becomes ", so {'a':1} turns into
     * {"a":1}. A value can therefore never hold a literal apostrophe.
     */
    private static String q(String json) {
        return json.replace('\'', '"');
    }

    /**
     * Type and subtype set the active NetworkInfo, and dataNetworkType sets what TelephonyManager
     * reports. READ_PHONE_STATE is granted first so that the telephony value can be read. In
     * startQosNeedsACellularNetworkAndTheQosConfig, subtype LTE with data type NR gives "5G", so
     * the telephony value decides the generation.
     */
    private void network(int type, int subtype, int dataNetworkType) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        shadowOf(app.getSystemService(TelephonyManager.class)).setDataNetworkType(dataNetworkType);
    }

    /**
     * Writes text to <external files dir>/<package name>/name, the folder uploadfile accepts, and
     * returns that file.
     */
    private File appFile(String name, String text) throws Exception {
        File f = new File(FileUtil.getExFileDir(app), app.getPackageName() + "/" + name);
        FileUtil.saveFile(f.getPath(), text);
        return f;
    }

    private static String json(RecordedRequest r) {
        return r.getBody().readUtf8();
    }

    @Test
    public void customPipePostsToTheHostAndAnswersTheCaller() throws Exception {
        TransceiverManager m = s.init("");
        s.routes.put("/enq/custompipe", new MockResponse().setBody("{\"r\":1}"));
        LinkedBlockingQueue<String> mine = new LinkedBlockingQueue<>();
        // The second argument is a per-call callback; it answers 0 once the reply is queued, and 1
        // if the queue refuses it.
        assertEquals(0, m.localTaskApi(q("{'type':'local','cmd':'custompipe','name':'cp','param':{'cmdId':'ab'}}"),
                j -> mine.add(j) ? 0 : 1));

        JSONObject body = new JSONObject(json(s.take("/enq/custompipe")));
        assertEquals("ab", body.getJSONObject("param").getString("cmdId"));
        assertEquals("app1", body.getString("appid"));
        // The reply comes asynchronously, so poll waits up to 20 s; its fields sit under the
        // "localTaskApi" key.
        JSONObject api = new JSONObject(mine.poll(20, TimeUnit.SECONDS)).getJSONObject("localTaskApi");
        assertEquals(0, api.getInt("code"));
        assertEquals("{\"r\":1}", api.getJSONObject("data").getString("result"));
        assertEquals("custompipe", api.getString("cmd"));
        JSONObject report = s.report("localTaskApi");
        assertEquals("0", report.getString("executeCode"));
        assertEquals("cp", report.getString("name"));
        // A reply sent to the per-call callback does not also reach the server's shared callback
        // list.
        assertTrue(s.callbacks.isEmpty());
    }

    @Test
    public void customPipeRefusesAShortCmdIdAndReportsAFailedReply() throws Exception {
        TransceiverManager m = s.init("");
        // A one-character cmdId is refused synchronously, with the error code as the return value,
        // while the two-character "ab" below is accepted.
        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(),
                m.localTaskApi(q("{'cmd':'custompipe','param':{'cmdId':'a'}}")));
        // The call is still accepted (returns 0); the 500 surfaces only in the callback as
        // ERROR_HTTP_RESP_NULL with an empty result.
        s.routes.put("/enq/custompipe", new MockResponse().setResponseCode(500));
        assertEquals(0, m.localTaskApi(q("{'cmd':'custompipe','param':{'cmdId':'ab'}}")));
        JSONObject api = s.callback();
        assertEquals(ErrorCode.ERROR_HTTP_RESP_NULL.getKey(), api.getInt("code"));
        assertEquals("", api.getJSONObject("data").getString("result"));
    }

    @Test
    public void uploadFileGetsATokenAndPutsTheZip() throws Exception {
        TransceiverManager m = s.init("");
        File f = appFile("x.txt", "hello");
        // The token points cosHost at the mock server's /cos path, so the upload itself is
        // recorded there.
        s.routes.put("/enq/getfiletoken", new MockResponse().setBody(
                q("{'code':0,'errmsg':'','data':{'authCodes':'ab','cosHost':'" + s.host() + "/cos'}}")));
        assertEquals(0, m.localTaskApi(q("{'cmd':'uploadfile','param':{'filename':'" + f.getPath() + "'}}")));

        JSONObject param = new JSONObject(json(s.take("/enq/getfiletoken"))).getJSONObject("param");
        // md5 and filesize describe the raw file, not the zip: "hello" is 5 bytes, hence "5".
        assertEquals(CosSigUtil.md5("hello".getBytes()), param.getString("md5"));
        assertEquals("5", param.getString("filesize"));
        RecordedRequest put = s.take("/cos");
        // The authCodes value from the token reply is sent unchanged as the Authorization header.
        assertEquals("ab", put.getHeader("Authorization"));
        // The upload body is a zip whose first entry bears the file's bare name, without its
        // folder.
        try (ZipInputStream zip = new ZipInputStream(put.getBody().inputStream())) {
            assertEquals("x.txt", zip.getNextEntry().getName());
        }
        JSONObject api = s.callback();
        assertEquals(0, api.getInt("code"));
        assertEquals("0", api.getJSONObject("data").getString("result"));
        // The ENQSDK/upload staging folder is left empty after a successful upload.
        assertEquals(0, new File(FileUtil.getExFileDir(app), "ENQSDK/upload").list().length);
    }

    @Test
    public void uploadFileErrors() throws Exception {
        TransceiverManager m = s.init("");
        // A temp file outside the app folders is refused synchronously with ERROR_PRIVATE_FILE.
        File outside = File.createTempFile("other", ".txt");
        outside.deleteOnExit();
        assertEquals(ErrorCode.ERROR_PRIVATE_FILE.getKey(),
                m.localTaskApi(q("{'cmd':'uploadfile','param':{'filename':'" + outside.getPath() + "'}}")));

        // A path inside the app folder passes the synchronous check even though the file does not
        // exist; the missing file is reported later through the callback as ERROR_SYSTEM_NO_FILE.
        String missing = q("{'cmd':'uploadfile','param':{'filename':'" + FileUtil.getExFileDir(app) + "/" + app.getPackageName() + "/no.txt'}}");
        assertEquals(0, m.localTaskApi(missing));
        assertEquals(ErrorCode.ERROR_SYSTEM_NO_FILE.getKey(), s.callback().getInt("code"));

        String upload = q("{'cmd':'uploadfile','param':{'filename':'" + appFile("x.txt", "x").getPath() + "'}}");
        // A token reply that is not JSON gives ERROR_HTTP_RESP_INVALID, and the staging folder is
        // never created.
        s.routes.put("/enq/getfiletoken", new MockResponse().setBody("not json"));
        m.localTaskApi(upload);
        assertEquals(ErrorCode.ERROR_HTTP_RESP_INVALID.getKey(), s.callback().getInt("code"));
        assertFalse(new File(FileUtil.getExFileDir(app), "ENQSDK/upload").exists());

        s.routes.put("/enq/getfiletoken", new MockResponse().setBody(
                q("{'code':0,'errmsg':'','data':{'authCodes':'ab','cosHost':'" + s.host() + "/cos'}}")));
        // With a valid token but a 403 from the storage host, the callback reports ERROR_AUTH_COS.
        s.routes.put("/cos", new MockResponse().setResponseCode(403));
        m.localTaskApi(upload);
        assertEquals(ErrorCode.ERROR_AUTH_COS.getKey(), s.callback().getInt("code"));
    }

    @Test
    public void uploadFileRefusesAFileOutsideTheAppFolders() throws Exception {
        // The name begins with the package name but the file lies in the temp directory, and it is
        // still refused, so containing the package name is not enough to pass.
        File other = new File(System.getProperty("java.io.tmpdir"), app.getPackageName() + ".txt");
        assertEquals(ErrorCode.ERROR_PRIVATE_FILE.getKey(),
                s.init("").localTaskApi(q("{'cmd':'uploadfile','param':{'filename':'" + other.getPath() + "'}}")));
    }

    @Test
    public void startQosRefusedByTheServerIsNoSuccess() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_LTE);
        // A reply with code 1 counts as a failed grant; both the callback code and the qosInfo
        // report's eventcode are ERROR_HTTP_RESP_INVALID, compared as strings through getKeyStr.
        s.routes.put("/enq/startQos", new MockResponse().setBody("{\"code\":1}"));
        s.init("").localTaskApi(q("{'cmd':'startQosApp','param':{'ip':'10.0.0.1'}}"));
        assertEquals(ErrorCode.ERROR_HTTP_RESP_INVALID.getKeyStr(), s.callback().getString("code"));
        assertEquals(ErrorCode.ERROR_HTTP_RESP_INVALID.getKeyStr(), s.report("qosInfo").getString("eventcode"));
    }

    @Test
    public void startQosOn4gRecordsTheGrant() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_LTE);
        TransceiverManager m = s.init("");
        // qosIpInstanceIdMap links the granted ip to instance id1, which is later stored as the
        // record's correlationId.
        s.routes.put("/enq/startQos", new MockResponse().setBody(q("{'code':0,'data':{'uuid':'u1','tag':'t1',"
                + "'monitorDuration':60,'qosDuration':600,'monitorFreq':1000,'isOpenPingMonitor':false,"
                + "'referIp':['10.0.0.1'],'qosIpInstanceIdMap':{'10.0.0.1':'id1'}}}")));
        assertEquals(0, m.localTaskApi(q("{'cmd':'startQosApp','param':{'ip':'10.0.0.1','duration':'600'}}")));

        JSONObject body = new JSONObject(json(s.take("/enq/startQos")));
        assertEquals("[\"10.0.0.1\"]", body.getJSONArray("ip").toString());
        assertEquals("[\"600\"]", body.getJSONArray("params").toString());
        assertEquals("cmcc4G", body.getString("qosType"));
        assertEquals("4G", body.getString("netaccesstype"));
        JSONObject api = s.callback();
        assertEquals("0", api.getString("code"));
        assertEquals("startQosApp ok", api.getString("msg"));
        // On success the reply reports qosState true together with the granted duration and the
        // uuid from the server.
        assertTrue(api.getJSONObject("data").getBoolean("qosState"));
        assertEquals(600, api.getJSONObject("data").getInt("qosDuration"));
        assertEquals("u1", api.getJSONObject("data").getString("qosUuid"));
        assertTrue(FileUtil.getStringFromFile(qosFile).contains("\"correlationId\":\"id1\""));
        assertEquals("0", s.report("qosInfo").getString("eventcode"));
        assertTrue(QosService.getInstance().isQosByIp("10.0.0.1"));
    }

    @Test
    public void qosGrantWithPingMonitorReportsTheDelays() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_LTE);
        // Turns on detection in the QoS config, with detectFreq 100 and detectDuration 200.
        TransceiverManager m = s.init(q(",'qosConfig':{'qosType':'cmcc4G','detect':true,'detectFreq':100,'detectDuration':200}"));
        s.routes.put("/enq/startQos", new MockResponse().setBody(q("{'code':0,'data':{'uuid':'u2','tag':'t2',"
                + "'monitorDuration':1,'qosDuration':600,'monitorFreq':300,'isOpenPingMonitor':true,"
                + "'referIp':[],'qosIpInstanceIdMap':{'127.0.0.1':'id2'}}}")));
        m.localTaskApi(q("{'cmd':'startQosApp','param':{'ip':'127.0.0.1','duration':'600'}}"));
        // With detection on, the start request carries netData, whose first entry is two
        // space-separated numbers.
        String netData = new JSONObject(json(s.take("/enq/startQos"))).getJSONArray("netData").getString(0);
        assertTrue(netData, netData.matches("[0-9.]+ [0-9.]+"));
        // isOpenPingMonitor true with monitorDuration 1 produces a qosPingMonitor report for the
        // granted ip and uuid.
        JSONObject d = s.report("qosPingMonitor");
        assertEquals("127.0.0.1", d.getString("ip"));
        assertEquals("u2", d.getString("qosUuid"));
        // The pattern needs at least two space-separated values, so more than one delay must have
        // been measured.
        assertTrue(d.getString("delays"), d.getString("delays").matches("[0-9.]+( [0-9.]+)+"));
    }

    @Test
    public void startQosNeedsACellularNetworkAndTheQosConfig() throws Exception {
        // Wi-Fi is refused with ERROR_NETENV_UNSUPPORT, reported through the callback.
        network(ConnectivityManager.TYPE_WIFI, 0, TelephonyManager.NETWORK_TYPE_UNKNOWN);
        TransceiverManager m = s.init("");
        String start = q("{'cmd':'startQosApp','param':{'ip':'10.0.0.1'}}");
        m.localTaskApi(start);
        assertEquals(ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr(), s.callback().getString("code"));

        // The subtype says LTE but the telephony data type says NR, and the request reports "5G".
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR);
        m.localTaskApi(start);
        assertEquals("5G", new JSONObject(json(s.take("/enq/startQos"))).getString("netaccesstype"));
        // Drains the reply to this start so that later callbacks are not mixed up with it.
        s.callback();

        // qosAvailable without a qosConfig is refused synchronously with
        // ERROR_CONFIG_PARAM_INVALID.
        m.setTaskConfig(q("{'qosAvailable':true}"));
        assertEquals(ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey(), m.localTaskApi(start));
        // With qosAvailable false the call is refused with ERROR_CONFIG_FUNC_CLOSE even though a
        // qosConfig is present.
        m.setTaskConfig(q("{'qosAvailable':false,'qosConfig':{'qosType':'cmcc4G'}}"));
        assertEquals(ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey(), m.localTaskApi(start));
    }

    @Test
    public void stopQosCancelsEveryRecord() throws Exception {
        TransceiverManager m = s.init("");
        HashMap<String, String> grant = new HashMap<>();
        grant.put("10.0.0.1", "id1");
        // Seeds a 600-second grant directly, so no startQos request is made.
        QosService.getInstance().addQosInfo(grant, 600);
        assertEquals(0, m.localTaskApi(q("{'cmd':'stopQosApp','param':{'ip':'10.0.0.1'}}")));

        JSONObject body = new JSONObject(json(s.take("/enq/stopQos")));
        // The stop request names the recorded instance id, not the ip, and uses the cmcc4G type.
        assertEquals("[\"id1\"]", body.getJSONArray("instanceId").toString());
        assertEquals("cmcc4G", body.getString("qosType"));
        JSONObject api = s.callback();
        assertEquals("0", api.getString("code"));
        assertEquals("ok", api.getString("msg"));
        assertFalse(api.getJSONObject("data").getBoolean("qosState"));
        // Once cancelled, the record file holds an empty record array and the device no longer
        // counts as under QoS.
        assertEquals("{\"qos\":{\"record\":[]}}", FileUtil.getStringFromFile(qosFile));
        assertFalse(QosService.getInstance().isQosByDevice());
    }

    @Test
    public void qosGrantedDuringAStopIsKept() throws Exception {
        TransceiverManager m = s.init("");
        String stop = q("{'cmd':'stopQosApp','param':{'ip':'10.0.0.1'}}");
        m.localTaskApi(stop); // waits for the init's clear of the record file
        s.callback();
        HashMap<String, String> grant = new HashMap<>();
        grant.put("10.0.0.1", "id1");
        QosService.getInstance().addQosInfo(grant, 600);
        // The one-second header delay keeps the stop in flight while a new grant is added.
        s.routes.put("/enq/stopQos", new MockResponse().setBody("{\"code\":0}").setHeadersDelay(1, TimeUnit.SECONDS));
        m.localTaskApi(stop);
        s.take("/enq/stopQos"); // the stop is cancelling 10.0.0.1
        grant.put("10.0.0.5", "id5");
        grant.remove("10.0.0.1");
        QosService.getInstance().addQosInfo(grant, 600);
        // Waits for the stop's reply before checking which grants survived.
        s.callback();
        assertTrue(QosService.getInstance().isQosByIp("10.0.0.5"));
        assertFalse(QosService.getInstance().isQosByIp("10.0.0.1"));
    }

    @Test
    public void qosCallsWaitForTheClearOfTheLeftoverRecords() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_LTE);
        // endTimeStamp is in seconds; this record is still live for another 300 s.
        FileUtil.saveFile(qosFile, q("{'qos':{'record':[{'ip':'10.0.0.3','correlationId':'live','qosType':'cmcc4G','endTimeStamp':"
                + (System.currentTimeMillis() / 1000 + 300) + "}]}}"));
        // Holds the leftover's cancel for 2 s, which makes the wait measurable.
        s.routes.put("/enq/stopQos", new MockResponse().setBody("{\"code\":0}").setHeadersDelay(2, TimeUnit.SECONDS));
        s.routes.put("/enq/startQos", new MockResponse().setBody(q("{'code':0,'data':{'uuid':'u1','tag':'t1','monitorDuration':60,"
                + "'qosDuration':600,'monitorFreq':1000,'isOpenPingMonitor':false,'referIp':[],'qosIpInstanceIdMap':{'10.0.0.1':'id1'}}}")));
        long start = System.currentTimeMillis();
        s.init("").localTaskApi(q("{'cmd':'startQosApp','param':{'ip':'10.0.0.1'}}"));
        assertEquals("startQosApp ok", s.callback().getString("msg"));
        // the leftover's cancel is answered after 2 s, and only then is this run's grant asked for
        assertTrue(System.currentTimeMillis() - start >= 2000);
        // Clearing the leftovers did not remove the grant made afterwards; id1 is still in the
        // file.
        assertTrue(FileUtil.getStringFromFile(qosFile).contains("\"id1\""));
        assertTrue(QosService.getInstance().isQosByIp("10.0.0.1"));
    }

    @Test
    public void initClearsLeftoverQosAndRecordsFollowTheirEndTimes() throws Exception {
        // Seconds, to match the endTimeStamp unit of the records.
        long now = System.currentTimeMillis() / 1000;
        // One record ended 10 s ago and one still has 300 s to run.
        FileUtil.saveFile(qosFile, q("{'qos':{'record':[{'ip':'10.0.0.2','correlationId':'old','qosType':'cmcc4G','endTimeStamp':"
                + (now - 10) + "},{'ip':'10.0.0.3','correlationId':'live','qosType':'cmcc4G','endTimeStamp':" + (now + 300) + "}]}}"));
        s.init("");
        // Only the live record is sent for cancellation; the expired one is dropped without a
        // request.
        String cancel = json(s.take("/enq/stopQos"));
        assertTrue(cancel.contains("live"));
        assertFalse(cancel.contains("old"));
        String none = "{\"qos\":{\"record\":[]}}";
        // The clear is asynchronous, so this polls the file up to 100 times, 50 ms apart (about 5
        // s).
        for (int i = 0; i < 100 && !none.equals(FileUtil.getStringFromFile(qosFile)); i++) {
            Thread.sleep(50);
        }
        assertEquals(none, FileUtil.getStringFromFile(qosFile));

        QosService qos = QosService.getInstance();
        HashMap<String, String> grant = new HashMap<>();
        grant.put("10.0.0.4", "id4");
        // Durations of 0 and 3601 s and an empty ip map are refused with null, while 30 and 600
        // are taken.
        assertNull(qos.addQosInfo(grant, 0));
        assertNull(qos.addQosInfo(grant, 3601));
        assertNull(qos.addQosInfo(new HashMap<>(), 600));
        // The accepted call returns the list of ips it granted.
        assertEquals("[10.0.0.4]", qos.addQosInfo(grant, 30).toString());
        // Even so, the 30-second grant makes neither isQosByIp nor isQosByDevice true; the
        // 600-second grant below does.
        assertFalse(qos.isQosByIp("10.0.0.4"));
        assertFalse(qos.isQosByDevice());
        qos.addQosInfo(grant, 600);
        assertTrue(qos.isQosByIp("10.0.0.4"));
        assertTrue(qos.isQosByDevice());

        // The queryQos reply marks id4 as success; clearQosByIp then sends a stopQos with id4 and
        // drops the ip.
        s.routes.put("/enq/queryQos", new MockResponse().setBody(q("{'code':0,'data':{'id4':'success'}}")));
        qos.clearQosByIp("10.0.0.4");
        assertTrue(json(s.take("/enq/stopQos")).contains("id4"));
        assertFalse(qos.isQosByIp("10.0.0.4"));
    }
}

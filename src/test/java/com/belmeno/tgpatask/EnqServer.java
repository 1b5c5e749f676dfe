package com.belmeno.tgpatask;

import static org.junit.Assert.assertNotNull;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The enq server on https://127.0.0.1:port: routes by path, records every request. */
public class EnqServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    /**
     * Keyed by the exact request path, query included; a path with no entry gets {"code":0}.
     */
    public final Map<String, MockResponse> routes = new ConcurrentHashMap<>();
    /**
     * dispatch, running on the server's threads, queues every request here and take consumes them.
     */
    private final LinkedBlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<>();
    public final LinkedBlockingQueue<String> callbacks = new LinkedBlockingQueue<>();
    /**
     * Read when the field is initialized, before the constructor replaces the default, so close
     * can put it back.
     */
    private final SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();

    public EnqServer() throws Exception {
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        // The false argument means the server asks no client certificate of its callers.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        HttpsURLConnection.setDefaultSSLSocketFactory(
                new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build().sslSocketFactory());
        server.setDispatcher(this);
        // Port 0 lets the OS pick a free port, which host() reads back.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** Init with the test app, this server as host and whitelist 127.0.0.1 and ::1, plus more config. */
    public TransceiverManager init(String more) {
        TransceiverManager m = TransceiverManager.getInstance();
        // Records each JSON payload and answers 7, which tests later see as a signal task's
        // signal_result.
        m.registerCallback(json -> {
            callbacks.add(json);
            return 7;
        });
        String base = "{'host':'" + host() + "','whiteList':['127.0.0.1','::1'],'signalpipeAvailable':true,"
                + "'releaseTaskFuncList':['httpboce','tracert','signalpipe','syslog'],'qosAvailable':true,"
                + "'qosConfig':{'qosType':'cmcc4G'}";
        // The base config is set before initBase and again, with more appended, after it. more
        // must begin with a comma because it lands inside the closing brace. Single quotes become
        // double quotes so the JSON can be written inline.
        m.setTaskConfig((base + "}").replace('\'', '"'));
        m.initBase("app1", "xid1", "tok", RuntimeEnvironment.getApplication(), "sig");
        m.setTaskConfig((base + more + "}").replace('\'', '"'));
        return m;
    }

    public String host() {
        return "127.0.0.1:" + server.getPort();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        MockResponse response = routes.get(request.getPath());
        return response != null ? response : new MockResponse().setBody("{\"code\":0}");
    }

    /** The next request to path; requests to other paths are passed over. */
    public RecordedRequest take(String path) throws InterruptedException {
        // Polls in 200 ms slices for up to 20 s. Requests to other paths are consumed and lost, so
        // a test must take requests in the order it needs them.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            RecordedRequest r = requests.poll(200, TimeUnit.MILLISECONDS);
            if (r != null && path.equals(r.getPath())) {
                return r;
            }
        }
        throw new AssertionError("no request to " + path);
    }

    /** The data of the next report of event. */
    public JSONObject report(String event) throws Exception {
        // Each report for another event is consumed and dropped; if no matching report comes, take
        // throws after its 20 s.
        while (true) {
            JSONObject body = new JSONObject(take("/enq/report").getBody().readUtf8());
            if (event.equals(body.getString("event"))) {
                return body.getJSONObject("data");
            }
        }
    }

    /** The localTaskApi object of the next callback. */
    public JSONObject callback() throws Exception {
        // poll gives null after 20 s, and assertNotNull turns that into a failure.
        String json = callbacks.poll(20, TimeUnit.SECONDS);
        assertNotNull("no callback", json);
        return new JSONObject(json).getJSONObject("localTaskApi");
    }

    public void close() throws Exception {
        server.shutdown();
        HttpsURLConnection.setDefaultSSLSocketFactory(previous);
    }
}

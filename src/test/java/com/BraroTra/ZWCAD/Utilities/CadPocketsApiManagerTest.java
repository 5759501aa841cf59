package com.BraroTra.ZWCAD.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.ZWApplication;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import app.error.ErrorInfo;

/**
 * The vendor's server client against a server on this machine: the host is the setting, the
 * address list comes from the server and outlives the process, and refusals come as errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class CadPocketsApiManagerTest {
    private HttpServer server;
    private String host;
    private final AtomicReference<String> nextAnswer = new AtomicReference<String>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = nextAnswer.get().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("cadpockets.host", host);
        AppStartSupport.agreeToPrivacy();
    }

    @After
    public void stopServer() {
        System.clearProperty("cadpockets.host");
        server.stop(0);
    }

    @Test
    public void pagesComeFromTheServersAddressList() throws Exception {
        CadPocketsApiManager api = CadPocketsApiManager.getInstance();
        assertEquals(host + "/app/privacyPolicy", api.getPrivacyPolicyUrl());
        assertNull(api.getTerminalActionUrl());

        nextAnswer.set("{\"state\":1,\"data\":{\"urls\":{\"privacyPolicy\":\"" + host + "/privacy.html\","
                + "\"terminalAction\":\"" + host + "/log\"}}}");
        final boolean[] answered = {false, false};
        api.fetchAppConfig(connected -> {
            answered[0] = true;
            answered[1] = connected;
        });
        assertTrue(AppStartSupport.idleUntil(() -> answered[0]));
        assertTrue(answered[1]);
        assertEquals(host + "/privacy.html", api.getPrivacyPolicyUrl());
        assertEquals(host + "/log", api.getTerminalActionUrl());

        // The next start reads the list back from its file.
        AppStartSupport.clearStatic(CadPocketsApiManager.class, "apiList");
        CadPocketsApiManager.init(AppStartSupport.app());
        assertEquals(host + "/privacy.html", api.getPrivacyPolicyUrl());
    }

    @Test
    public void theServersRefusalIsAnError() throws Exception {
        AtomicReference<JSONObject> result = new AtomicReference<JSONObject>();
        AtomicReference<ErrorInfo> error = new AtomicReference<ErrorInfo>();
        final boolean[] done = {false};
        CadPocketsApiManager.ResponseCallback callback = (json, e) -> {
            result.set(json);
            error.set(e);
            done[0] = true;
        };

        nextAnswer.set("{\"state\":0,\"code\":-20008,\"mes\":\"gone\"}");
        CadPocketsApiManager.getInstance().checkAppVersion(new com.loopj.android.http.RequestParams(), callback);
        assertTrue(AppStartSupport.idleUntil(() -> done[0]));
        assertEquals(-20008, error.get().getCode());
        assertEquals("gone", result.get().optString("mes"));

        done[0] = false;
        nextAnswer.set("{\"state\":1,\"data\":{\"VersionInfo\":{\"updateState\":3}}}");
        CadPocketsApiManager.getInstance().checkAppVersion(new com.loopj.android.http.RequestParams(), callback);
        assertTrue(AppStartSupport.idleUntil(() -> done[0]));
        assertNull(error.get());
        // The envelope and its data are read from the same object.
        assertEquals(1, result.get().optInt("state"));
        assertEquals(3, result.get().optJSONObject("data").optJSONObject("VersionInfo").optInt("updateState"));
        assertNotNull(result.get().optJSONObject("VersionInfo"));
    }

    @Test
    public void noServerMeansAnErrorAndNothingElse() throws Exception {
        server.stop(0);
        final boolean[] done = {false};
        AtomicReference<ErrorInfo> error = new AtomicReference<ErrorInfo>();
        CadPocketsApiManager.getInstance().fetchSpaceInfo((json, e) -> {
            error.set(e);
            done[0] = true;
        });
        assertTrue(AppStartSupport.idleUntil(() -> done[0]));
        assertNotNull(error.get());
    }
}

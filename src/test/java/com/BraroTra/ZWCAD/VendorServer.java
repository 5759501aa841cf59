package com.BraroTra.ZWCAD;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import android.content.Intent;

import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;
import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.Client.Local.ZWLocalClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * The vendor's server of a test: the project's stand-in (stubs/standin), started on loopback with
 * its files in a folder of the test, and the settings pointed at it. Its web pages are used as a
 * browser does: the page the app's web view loads is fetched, its form sent, and the address the
 * answer leads to is handed to the web view's client.
 */
public final class VendorServer {
    private final StandInServer server;

    private VendorServer(StandInServer server) {
        this.server = server;
    }

    public static VendorServer start(File folder) throws Exception {
        StandInServer server = StandInServer.start(0, folder);
        System.setProperty("cadpockets.host", server.url());
        System.setProperty("service.host", server.url());
        return new VendorServer(server);
    }

    public String url() {
        return server.url();
    }

    public void stop() {
        System.clearProperty("cadpockets.host");
        System.clearProperty("service.host");
        server.stop();
    }

    /**
     * The main screen of a first start whose privacy question was answered with "allow", with the
     * settings pointed at this server.
     */
    public static ActivityController<ZWMainActivity> startMainScreen() throws Exception {
        // the drawing folder of an earlier test's process is not this one's
        AppStartSupport.clearStatic(ZWLocalClient.class, "mRootLocalPath");
        AppStartSupport.agreeToPrivacy();
        ActivityController<ZWMainActivity> main = Robolectric.buildActivity(ZWMainActivity.class).setup();
        AppStartSupport.settle();
        return main;
    }

    /**
     * Signs in as a user does from the sign-in screen (the web screen of tag 8) over the main
     * screen: the account and password entry, then the server's sign-in page, filled with the
     * name; the main screen shows again.
     */
    public static void signIn(ActivityController<ZWMainActivity> main, String name) throws Exception {
        main.pause().stop();
        ZWCPWebActivity screen = Robolectric.buildActivity(ZWCPWebActivity.class,
                new Intent().putExtra("IntentTag", 8)).setup().get();
        screen.findViewById(R.id.layout_login_cpsso).performClick();
        AppStartSupport.settle();
        submit(screen.findViewById(R.id.webView), "name", name, "password", "secret");
        if (!AppStartSupport.idleUntil(() -> ZWCPUserManager.getInstance().isLogined())) {
            throw new AssertionError("not signed in");
        }
        main.restart().start().resume();
        AppStartSupport.settle();
    }

    /**
     * Fills the form of the page the web view shows with the fields (name, value, ...) and sends
     * it; the address the server's answer leads to goes to the web view as a click would.
     */
    public static void submit(WebView web, String... fields) throws Exception {
        String page = new String(read(open(shadowOf(web).getLastLoadedUrl(), null)), StandardCharsets.UTF_8);
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(page);
        if (!action.find()) {
            throw new AssertionError("no form on " + shadowOf(web).getLastLoadedUrl());
        }
        StringBuilder form = new StringBuilder();
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(page);
        while (hidden.find()) {
            form.append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8")).append('&');
        }
        for (int i = 0; i < fields.length; i += 2) {
            form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8")).append('&');
        }
        URL base = new URL(shadowOf(web).getLastLoadedUrl());
        HttpURLConnection post = open(new URL(base, action.group(1)).toString(), form.toString());
        String next = post.getHeaderField("Location");
        if (next == null) {
            throw new AssertionError("the form led nowhere: " + post.getResponseCode());
        }
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next)) {
            web.loadUrl(next);
        }
    }

    private static HttpURLConnection open(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        connection.getResponseCode();
        return connection;
    }

    private static byte[] read(HttpURLConnection connection) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }
}

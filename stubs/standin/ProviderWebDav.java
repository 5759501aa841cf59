/*
 * STAND-IN for the WebDAV servers of Box (dav.box.com/dav), Yandex.Disk (webdav.yandex.com) and
 * an own WebDAV server (/dav) (not part of this project); see ProviderApis. Tomcat's WebdavServlet
 * on another loopback port does the work, keeping each one's files in
 * root/providers/<name>/files, behind Basic sign-in (a user's first sign-in sets the password);
 * the stand-in's address hands the requests on to it unchanged.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.apache.tomcat.util.modeler.Registry;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.Principal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the Box, Yandex.Disk and own-server WebDAV paths with one embedded Tomcat on a free port
 * of 127.0.0.1. Each path is a WebdavServlet over its own folder, behind Basic sign-in. The
 * loopback HttpServer relays each request and copies back the answer. Unlike the real Box and
 * Yandex.Disk services, which are reached over HTTPS by their own host names, here the host name
 * is the first path segment over plain HTTP.
 */
final class ProviderWebDav {
	/** Header names that the request hand-on leaves to the HTTP client or that it may not set. */
	private static final List<String> OWN_HEADERS = Arrays.asList("connection", "content-length", "date", "expect",
			"from", "host", "origin", "referer", "upgrade", "via", "warning", "transfer-encoding", "keep-alive");

	private static final Map<HttpServer, Tomcat> servers = new ConcurrentHashMap<HttpServer, Tomcat>();

	private ProviderWebDav() {
	}

	static void register(HttpServer http, File home) throws Exception {
		Registry.disableRegistry();
		Tomcat tomcat = new Tomcat();
		File base = new File(home, "tomcat");
		base.mkdirs();
		tomcat.setBaseDir(base.getAbsolutePath());
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		addServer(tomcat, "/dav.box.com/dav", new File(home, "box"));
		addServer(tomcat, "/webdav.yandex.com", new File(home, "yandex"));
		addServer(tomcat, "/dav", new File(home, "webdav"));
		tomcat.start();
		servers.put(http, tomcat);
		final int port = tomcat.getConnector().getLocalPort();
		final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
		for (String path : new String[] {"/dav.box.com/", "/webdav.yandex.com/", "/dav/"}) {
			ProviderApis.context(http, path, new ProviderApis.Handler() {
				@Override
				public void handle(HttpExchange ex) throws Exception {
					handOn(ex, client, port);
				}
			});
		}
	}

	static void stop(HttpServer http) throws Exception {
		Tomcat tomcat = servers.remove(http);
		if (tomcat != null) {
			tomcat.stop();
			tomcat.destroy();
		}
	}

	private static void addServer(Tomcat tomcat, String path, final File dir) {
		File files = new File(dir, "files");
		files.mkdirs();
		Context context = tomcat.addContext(path, files.getAbsolutePath());
		context.addMimeMapping("dwg", "application/octet-stream");
		Wrapper servlet = Tomcat.addServlet(context, "webdav", new WebdavServlet());
		servlet.addInitParameter("readonly", "false");
		// Tomcat answers PROPFIND only where listings are on.
		servlet.addInitParameter("listings", "true");
		servlet.setLoadOnStartup(1);
		context.addServletMappingDecoded("/*", "webdav");
		LoginConfig login = new LoginConfig();
		login.setAuthMethod("BASIC");
		login.setRealmName("dav");
		context.setLoginConfig(login);
		context.getPipeline().addValve(new BasicAuthenticator());
		SecurityCollection all = new SecurityCollection();
		all.addPattern("/*");
		SecurityConstraint constraint = new SecurityConstraint();
		constraint.addCollection(all);
		constraint.addAuthRole("dav");
		constraint.setAuthConstraint(true);
		context.addConstraint(constraint);
		context.addSecurityRole("dav");
		context.setRealm(new RealmBase() {
			@Override
			public Principal authenticate(String user, String password) {
				try {
					return ProviderApis.signIn(dir, user, password) ? new GenericPrincipal(user, Arrays.asList("dav")) : null;
				} catch (IOException e) {
					return null;
				}
			}

			@Override
			protected String getPassword(String user) {
				return null;
			}

			@Override
			protected Principal getPrincipal(String user) {
				return null;
			}
		});
	}

	/** Sends the request on to Tomcat and its answer back. */
	private static void handOn(HttpExchange ex, HttpClient client, int port) throws Exception {
		String query = ex.getRequestURI().getRawQuery();
		URI target = URI.create("http://127.0.0.1:" + port + ex.getRequestURI().getRawPath() + (query != null ? "?" + query : ""));
		HttpRequest.Builder request = HttpRequest.newBuilder(target)
				.method(ex.getRequestMethod(), HttpRequest.BodyPublishers.ofByteArray(ProviderApis.bytes(ex)));
		for (Map.Entry<String, List<String>> header : ex.getRequestHeaders().entrySet()) {
			if (OWN_HEADERS.contains(header.getKey().toLowerCase()))
				continue;
			for (String value : header.getValue())
				request.header(header.getKey(), value);
		}
		HttpResponse<byte[]> answer = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		for (Map.Entry<String, List<String>> header : answer.headers().map().entrySet()) {
			if (!OWN_HEADERS.contains(header.getKey().toLowerCase()) && !header.getKey().startsWith(":"))
				ex.getResponseHeaders().put(header.getKey(), header.getValue());
		}
		ProviderApis.send(ex, answer.statusCode(), null, answer.body());
	}
}

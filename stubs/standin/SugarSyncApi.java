/*
 * STAND-IN for SugarSync's XML API (not part of this project); see ProviderApis.
 * /app-authorization (user name and password give a refresh token in Location; a wrong password
 * answers 401), /authorization (the access token in Location, its expiration and user in the
 * body), /user/{id} (magicBriefcase), folder contents, a new folder or file entry (POST to the
 * folder, its reference in Location), file data (GET and PUT), DELETE. References are URLs of the
 * provider's host that name the paths; a file entry made again for the same name replaces the
 * earlier one, whose reference then stands for nothing.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers over plain HTTP on loopback under /api.sugarsync.com, whereas SugarSync's API is reached
 * over HTTPS, and covers only some of its resources.
 */
final class SugarSyncApi {
	static final String HOST = "https://api.sugarsync.com";

	private SugarSyncApi() {
	}

	static void register(HttpServer http, final File dir) {
		// the current entry of each file path that was made more than once
		final Map<String, String> entries = new ConcurrentHashMap<String, String>();
		ProviderApis.context(http, "/api.sugarsync.com/", new ProviderApis.Handler() {
			@Override
			public void handle(HttpExchange ex) throws Exception {
				String path = ex.getRequestURI().getPath().substring("/api.sugarsync.com".length());
				String method = ex.getRequestMethod();
				if (path.equals("/app-authorization") && method.equals("POST")) {
					Document request = xml(ProviderApis.bytes(ex));
					// Only the user name and password are checked here; the application and access
					// keys that SugarSync also requires are ignored.
					String user = text(request, "username");
					if (request == null || !ProviderApis.signIn(dir, user, text(request, "password"))) {
						ProviderApis.send(ex, 401, "text/plain", "Authorization required".getBytes(StandardCharsets.UTF_8));
						return;
					}
					ex.getResponseHeaders().set("Location", HOST + "/app-authorization/" + ProviderApis.token("refresh", user));
					ProviderApis.send(ex, 201, null, null);
					return;
				}
				if (path.equals("/authorization") && method.equals("POST")) {
					Document request = xml(ProviderApis.bytes(ex));
					// Only the refresh token is read; the access key pair that SugarSync also
					// requires is not checked.
					String refresh = request == null ? null : text(request, "refreshToken");
					String user = refresh == null ? null : ProviderApis.user("refresh", refresh.substring(refresh.lastIndexOf('/') + 1));
					if (user == null) {
						ProviderApis.send(ex, 401, "text/plain", "Authorization required".getBytes(StandardCharsets.UTF_8));
						return;
					}
					String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><authorization><expiration>"
							+ time(System.currentTimeMillis() + 3600000L) + "</expiration><user>"
							+ HOST + "/user/" + ProviderApis.encode(user) + "</user></authorization>";
					ex.getResponseHeaders().set("Location", HOST + "/authorization/" + ProviderApis.token("access", user));
					ProviderApis.send(ex, 201, "application/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
					return;
				}
				String token = ex.getRequestHeaders().getFirst("Authorization");
				String user = token == null ? null : ProviderApis.user("access", token.substring(token.lastIndexOf('/') + 1));
				if (user == null) {
					ProviderApis.send(ex, 401, "text/plain", "Authorization required".getBytes(StandardCharsets.UTF_8));
					return;
				}
				File home = ProviderApis.home(dir, user);
				if (path.equals("/user/" + ProviderApis.encode(user)) && method.equals("GET")) {
					// SugarSync's user resource carries more fields, such as quota; this one gives
					// only the user name and a magicBriefcase that names the user's home folder.
					String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><user><username>" + escape(user)
							+ "</username><magicBriefcase>" + HOST + "/folder/root</magicBriefcase></user>";
					ProviderApis.send(ex, 200, "application/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
					return;
				}
				// /folder/{id}, /folder/{id}/contents, /file/{id}[.{entry}], /file/{id}/data
				String[] parts = path.split("/");
				if (parts.length < 3 || !(parts[1].equals("folder") || parts[1].equals("file"))) {
					ProviderApis.send(ex, 404, null, null);
					return;
				}
				String id = parts[2];
				String entry = null;
				if (parts[1].equals("file") && id.contains(".")) {
					entry = id.substring(id.indexOf('.') + 1);
					id = id.substring(0, id.indexOf('.'));
				}
				String filePath = ProviderApis.pathOfId(id);
				File file = filePath == null ? null : ProviderApis.file(home, filePath);
				String tail = parts.length > 3 ? parts[3] : "";
				String key = user + filePath;
				boolean current = java.util.Objects.equals(entry, entries.get(key));
				if (method.equals("DELETE") && tail.isEmpty() && !current) {
					// an entry replaced by a later one of the same name
					ProviderApis.send(ex, 204, null, null);
				} else if (file == null || !file.exists() || !current || parts[1].equals("folder") != file.isDirectory()) {
					ProviderApis.send(ex, 404, null, null);
				} else if (method.equals("GET") && tail.equals("contents")) {
					File[] children = file.listFiles();
					Arrays.sort(children);
					// Every child comes back in one answer with hasMore false; the start, max and
					// type query parameters that SugarSync takes for paging and filtering are
					// ignored.
					StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><collectionContents start=\"0\" hasMore=\"false\" end=\"" + children.length + "\">");
					for (File child : children) {
						String ref = ref(entries, user, home, child);
						if (child.isDirectory()) {
							body.append("<collection type=\"folder\"><displayName>").append(escape(child.getName()))
									.append("</displayName><ref>").append(ref).append("</ref><contents>").append(ref)
									.append("/contents</contents></collection>");
						} else {
							body.append("<file><displayName>").append(escape(child.getName())).append("</displayName><ref>")
									.append(ref).append("</ref><size>").append(child.length()).append("</size><lastModified>")
									.append(time(child.lastModified())).append("</lastModified><presentOnServer>true</presentOnServer><fileData>")
									.append(ref).append("/data</fileData></file>");
						}
					}
					body.append("</collectionContents>");
					ProviderApis.send(ex, 200, "application/xml; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
				} else if (method.equals("POST") && tail.isEmpty() && file.isDirectory()) {
					Document request = xml(ProviderApis.bytes(ex));
					String name = request == null ? null : text(request, "displayName");
					File made = name == null ? null : ProviderApis.file(file, "/" + name);
					if (made == null || made.equals(file)) {
						ProviderApis.send(ex, 400, null, null);
					} else if (request.getDocumentElement().getTagName().equals("folder")) {
						if (!made.mkdir()) {
							ProviderApis.send(ex, 400, null, null);
							return;
						}
						ex.getResponseHeaders().set("Location", ref(entries, user, home, made));
						ProviderApis.send(ex, 201, null, null);
					} else if (request.getDocumentElement().getTagName().equals("file") && !made.isDirectory()) {
						if (!made.createNewFile())
							entries.put(user + ProviderApis.path(home, made), Long.toString(System.nanoTime(), 36));
						ex.getResponseHeaders().set("Location", ref(entries, user, home, made));
						ProviderApis.send(ex, 201, null, null);
					} else {
						ProviderApis.send(ex, 400, null, null);
					}
				} else if (tail.equals("data") && file.isFile() && method.equals("GET")) {
					ProviderApis.send(ex, 200, "application/octet-stream", ProviderApis.read(file));
				} else if (tail.equals("data") && file.isFile() && method.equals("PUT")) {
					ProviderApis.write(file, ProviderApis.bytes(ex));
					ProviderApis.send(ex, 204, null, null);
				} else if (method.equals("DELETE") && tail.isEmpty() && !file.equals(home)) {
					ProviderApis.delete(file);
					entries.remove(key);
					ProviderApis.send(ex, 204, null, null);
				} else {
					ProviderApis.send(ex, 400, null, null);
				}
			}
		});
	}

	/** The reference of a folder or file; a file's names its current entry. */
	private static String ref(Map<String, String> entries, String user, File home, File file) throws IOException {
		String path = ProviderApis.path(home, file);
		if (file.isDirectory())
			return HOST + "/folder/" + ProviderApis.id(path);
		String entry = entries.get(user + path);
		return HOST + "/file/" + ProviderApis.id(path) + (entry != null ? "." + entry : "");
	}

	/** A time as SugarSync writes it, e.g. 2009-09-25T16:49:56.000-07:00. */
	private static String time(long millis) {
		return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx", Locale.US)
				.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
	}

	private static Document xml(byte[] body) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		} catch (Exception e) {
			return null;
		}
	}

	private static String text(Document document, String tag) {
		if (document == null || document.getElementsByTagName(tag).getLength() == 0)
			return null;
		return document.getElementsByTagName(tag).item(0).getTextContent();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

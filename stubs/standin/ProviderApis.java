/*
 * STAND-IN for the cloud providers' storage servers (not part of this project); see
 * StandInServer. Each provider's API (DropboxApi, GraphApi, GoogleDriveApi, HuaweiDriveApi,
 * BaiduApi, SugarSyncApi, CloudikeApi; WebDAV hosts: ProviderWebDav) answers under a path that
 * starts with the provider's host name, e.g. /api.dropboxapi.com/2/files/list_folder, and keeps
 * each user's files in root/providers/<provider>/<user>. Sign-in is a plain stand-in: a user's
 * first sign-in sets the password, any other password is refused; any code gets a token, and a
 * token names its user.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ProviderApis {
	private ProviderApis() {
	}

	static void register(HttpServer http, File root) {
		File home = new File(root, "providers");
		DropboxApi.register(http, new File(home, "dropbox"));
		GraphApi.register(http, new File(home, "onedrive"));
		GoogleDriveApi.register(http, new File(home, "googledrive"));
		HuaweiDriveApi.register(http, new File(home, "huaweidrive"));
		BaiduApi.register(http, new File(home, "baidu"));
		SugarSyncApi.register(http, new File(home, "sugarsync"));
		CloudikeApi.register(http, new File(home, "cloudike"));
		try {
			ProviderWebDav.register(http, home);
		} catch (Exception e) {
			throw new IllegalStateException("the WebDAV server did not start", e);
		}
	}

	/** Stops what register started beside the server: the WebDAV server. */
	static void stop(HttpServer http) {
		try {
			ProviderWebDav.stop(http);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** What a provider's handler does with one request; an exception answers 500. */
	interface Handler {
		void handle(HttpExchange ex) throws Exception;
	}

	static void context(HttpServer http, String path, final Handler handler) {
		http.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					handler.handle(ex);
				} catch (Exception e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} finally {
					ex.close();
				}
			}
		});
	}

	// ---- sign-in: passwords, codes and tokens ----

	/** True when the password is the user's at that provider; a user's first sign-in sets it. */
	static synchronized boolean signIn(File provider, String user, String password) throws IOException {
		if (user == null || user.isEmpty() || user.contains("/") || user.startsWith(".") || password == null || password.isEmpty())
			return false;
		provider.mkdirs();
		File passwords = new File(provider, ".passwords");
		Properties known = new Properties();
		if (passwords.exists()) {
			try (InputStream in = new FileInputStream(passwords)) {
				known.load(in);
			}
		}
		String key = user;
		String stored = known.getProperty(key);
		if (stored == null) {
			known.setProperty(key, password);
			try (OutputStream out = new FileOutputStream(passwords)) {
				known.store(out, "users of the providers' stand-in");
			}
			return true;
		}
		return stored.equals(password);
	}

	/** A code, token or reference that names the user: a prefix and the user in base64. */
	static String token(String kind, String user) {
		return kind + "." + encode(user);
	}

	/** The user a token of that kind names, or null. Any other code names a user by itself. */
	static String user(String kind, String token) {
		if (token == null || token.isEmpty())
			return null;
		if (!token.startsWith(kind + "."))
			return kind.equals("code") ? token : null;
		String user = decode(token.substring(kind.length() + 1));
		return user == null || user.isEmpty() || user.contains("/") || user.startsWith(".") ? null : user;
	}

	/** The user of the request's "Authorization: Bearer" token, or null. */
	static String bearer(HttpExchange ex) {
		String value = ex.getRequestHeaders().getFirst("Authorization");
		if (value == null || !value.startsWith("Bearer "))
			return null;
		return user("access", value.substring(7).trim());
	}

	/**
	 * The OAuth 2 token endpoint: an authorization code or a refresh token gives a new access token
	 * and refresh token of its user; with the user's id under idField when given.
	 */
	static void tokenEndpoint(HttpServer http, String path, final String idField) {
		context(http, path, new Handler() {
			@Override
			public void handle(HttpExchange ex) throws Exception {
				Map<String, String> form = form(ex);
				String grant = form.get("grant_type");
				String user = "refresh_token".equals(grant) ? user("refresh", form.get("refresh_token"))
						: "authorization_code".equals(grant) ? user("code", form.get("code")) : null;
				JsonObject answer = new JsonObject();
				if (user == null) {
					answer.addProperty("error", "invalid_grant");
					json(ex, 400, answer);
					return;
				}
				answer.addProperty("access_token", token("access", user));
				answer.addProperty("refresh_token", token("refresh", user));
				answer.addProperty("token_type", "Bearer");
				answer.addProperty("expires_in", 3600);
				if (idField != null)
					answer.addProperty(idField, user);
				json(ex, 200, answer);
			}
		});
	}

	/**
	 * The web sign-in screen at path: a form for user name and password with "Allow" and "Deny".
	 * Allow with the user's password ends at redirect_uri with a code and the given state; Deny
	 * ends there with error=access_denied; a wrong password shows the form again.
	 */
	static void signInPage(HttpServer http, String path, final File provider) {
		context(http, path, new Handler() {
			@Override
			public void handle(HttpExchange ex) throws Exception {
				Map<String, String> args = "POST".equals(ex.getRequestMethod()) ? form(ex) : query(ex);
				String redirect = args.get("redirect_uri");
				String state = args.get("state");
				if (redirect == null) {
					send(ex, 400, "text/plain", "redirect_uri missing".getBytes(StandardCharsets.UTF_8));
					return;
				}
				String answer = args.get("answer");
				String back = redirect + (redirect.contains("?") ? "&" : "?");
				if ("deny".equals(answer)) {
					redirect(ex, back + "error=access_denied" + (state != null ? "&state=" + encodeUrl(state) : ""));
					return;
				}
				String message = "";
				if ("allow".equals(answer)) {
					String user = args.get("user");
					if (signIn(provider, user, args.get("password"))) {
						redirect(ex, back + "code=" + encodeUrl(token("code", user)) + (state != null ? "&state=" + encodeUrl(state) : ""));
						return;
					}
					message = "<p>Wrong user name or password.</p>";
				}
				String page = "<html><body><h1>Sign in to " + provider.getName() + "</h1>" + message
						+ "<form method=\"post\" action=\"" + ex.getRequestURI().getPath() + "\">"
						+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + html(redirect) + "\"/>"
						+ (state != null ? "<input type=\"hidden\" name=\"state\" value=\"" + html(state) + "\"/>" : "")
						+ "<input name=\"user\"/><input type=\"password\" name=\"password\"/>"
						+ "<button name=\"answer\" value=\"allow\">Allow</button>"
						+ "<button name=\"answer\" value=\"deny\">Deny</button></form></body></html>";
				send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/**
	 * The OpenID discovery document of an AppAuth sign-in, naming the endpoints below base (the
	 * address the request came to, e.g. http://127.0.0.1:8090/accounts.google.com).
	 */
	static void discovery(HttpServer http, final String host, File provider) {
		context(http, "/" + host + "/.well-known/openid-configuration", new Handler() {
			@Override
			public void handle(HttpExchange ex) throws Exception {
				String base = base(ex) + "/" + host;
				JsonObject doc = new JsonObject();
				doc.addProperty("issuer", base);
				doc.addProperty("authorization_endpoint", base + "/authorize");
				doc.addProperty("token_endpoint", base + "/token");
				doc.addProperty("jwks_uri", base + "/certs");
				doc.add("response_types_supported", array("code"));
				doc.add("subject_types_supported", array("public"));
				doc.add("id_token_signing_alg_values_supported", array("RS256"));
				json(ex, 200, doc);
			}
		});
		signInPage(http, "/" + host + "/authorize", provider);
		tokenEndpoint(http, "/" + host + "/token", null);
	}

	// ---- files of a user ----

	/** The user's folder of a provider, made on first use. */
	static File home(File provider, String user) {
		File home = new File(provider, user);
		home.mkdirs();
		return home;
	}

	/** The file at a path below home ("/a/b.dwg"; "" or "/" is home), or null outside it. */
	static File file(File home, String path) throws IOException {
		File file = path == null || path.isEmpty() || path.equals("/") ? home : new File(home, path);
		String base = home.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator) ? file : null;
	}

	/** The path of a file below home, "/" for home itself. */
	static String path(File home, File file) throws IOException {
		String base = home.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.length() == base.length() ? "/" : target.substring(base.length()).replace(File.separatorChar, '/');
	}

	/** An item id of a path: "root" for home, else the path in base64. */
	static String id(String path) {
		return path.equals("/") || path.isEmpty() ? "root" : encode(path);
	}

	/** The path of an item id, or null. */
	static String pathOfId(String id) {
		if (id == null)
			return null;
		if (id.equals("root"))
			return "/";
		String path = decode(id);
		return path != null && path.startsWith("/") ? path : null;
	}

	/** The file of an item id below home, or null. */
	static File fileOfId(File home, String id) throws IOException {
		String path = pathOfId(id);
		return path == null ? null : file(home, path);
	}

	/** How an API writes one file or folder of a listing. */
	interface Item {
		JsonObject of(File home, File file) throws IOException;
	}

	/**
	 * Answers the "files" of the folder whose id a Drive query names ("'id' in field"), sorted;
	 * false, answering nothing, when there is no such folder.
	 */
	static boolean files(HttpExchange ex, File home, String query, String field, Item item) throws IOException {
		Matcher parent = Pattern.compile("'([^']*)' in " + field).matcher(String.valueOf(query));
		File folder = parent.find() ? fileOfId(home, parent.group(1)) : null;
		File[] children = folder == null ? null : folder.listFiles();
		if (children == null)
			return false;
		Arrays.sort(children);
		JsonArray files = new JsonArray();
		for (File child : children)
			files.add(item.of(home, child));
		JsonObject answer = new JsonObject();
		answer.add("files", files);
		json(ex, 200, answer);
		return true;
	}

	static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				delete(child);
		}
		return file.delete();
	}

	static void write(File file, byte[] content) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
	}

	static byte[] read(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return in.readAllBytes();
		}
	}

	static String extension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** A time in UTC as the pattern writes it, e.g. yyyy-MM-dd'T'HH:mm:ss'Z'. */
	static String utc(String pattern, long millis) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	// ---- requests and answers ----

	static byte[] bytes(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(out);
		return out.toByteArray();
	}

	static String body(HttpExchange ex) throws IOException {
		return new String(bytes(ex), StandardCharsets.UTF_8);
	}

	/**
	 * The parts of a multipart body of the content type, in order: each its headers and its
	 * content.
	 */
	static List<Map.Entry<String, byte[]>> multipart(String type, byte[] body) {
		List<Map.Entry<String, byte[]>> parts = new ArrayList<Map.Entry<String, byte[]>>();
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(type));
		if (!boundary.find())
			return parts;
		byte[] mark = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, mark, 0);
		while (at >= 0) {
			int headers = at + mark.length + 2;
			int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at + mark.length);
			int next = indexOf(body, mark, at + mark.length);
			if (start < 0 || next < 0 || start > next)
				break;
			// the part's body ends before the CRLF that leads to the next boundary
			parts.add(new AbstractMap.SimpleEntry<String, byte[]>(new String(body, headers, start - headers, StandardCharsets.UTF_8),
					Arrays.copyOfRange(body, start + 4, next - 2)));
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}

	static Map<String, String> query(HttpExchange ex) {
		return pairs(ex.getRequestURI().getRawQuery());
	}

	static Map<String, String> form(HttpExchange ex) throws IOException {
		return pairs(body(ex));
	}

	static Map<String, String> pairs(String text) {
		Map<String, String> pairs = new HashMap<String, String>();
		if (text == null)
			return pairs;
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int equals = pair.indexOf('=');
			String name = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			pairs.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return pairs;
	}

	/** The address the request came to, e.g. http://127.0.0.1:8090. */
	static String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		if (body == null || body.length == 0) {
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
		send(ex, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		send(ex, 302, null, null);
	}

	static JsonArray array(String... values) {
		JsonArray array = new JsonArray();
		for (String value : values)
			array.add(value);
		return array;
	}

	static String encode(String text) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	static String decode(String text) {
		try {
			return new String(Base64.getUrlDecoder().decode(text), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	static String encodeUrl(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}

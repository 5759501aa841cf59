/*
 * STAND-IN for Cloudike's API (not part of this project); see ProviderApis. oauth_url (the
 * sign-in address), sign-in with login "email:<user>" and password (a wrong password answers 401),
 * metadata of a path, files/get (a download address), files/create (an upload address and its
 * confirm address), multi/delete, folder_create; the token comes in the Mountbit-Auth header.
 * Paths name the files.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

final class CloudikeApi {
	static final String HOST = "https://api.cloudike.kr";

	private CloudikeApi() {
	}

	static void register(HttpServer http, final File dir) {
		ProviderApis.context(http, "/api.cloudike.kr/api/1/", new ProviderApis.Handler() {
			@Override
			public void handle(HttpExchange ex) throws Exception {
				String path = ex.getRequestURI().getRawPath().substring("/api.cloudike.kr/api/1".length());
				String method = ex.getRequestMethod();
				if (path.equals("/accounts/oauth_url/") && method.equals("POST")) {
					JsonObject answer = new JsonObject();
					answer.addProperty("authorize_url", HOST + "/api/1/accounts/login/");
					ProviderApis.json(ex, 200, answer);
					return;
				}
				if (path.equals("/accounts/login/") && method.equals("POST")) {
					Map<String, String> form = ProviderApis.form(ex);
					String login = String.valueOf(form.get("login"));
					String user = login.startsWith("email:") ? login.substring(6) : null;
					if (!ProviderApis.signIn(dir, user, form.get("password"))) {
						error(ex, 401, "InvalidCredentials");
						return;
					}
					JsonObject answer = new JsonObject();
					answer.addProperty("token", ProviderApis.token("access", user));
					answer.addProperty("userid", user);
					answer.addProperty("expires", System.currentTimeMillis() / 1000 + 3600);
					ProviderApis.json(ex, 200, answer);
					return;
				}
				// the transfer addresses carry their token: files/data/{token}/{path id}
				if (path.startsWith("/files/data/") || path.startsWith("/files/confirm/")) {
					String[] parts = path.split("/");
					String user = ProviderApis.user("access", parts.length > 4 ? parts[3] : null);
					String filePath = parts.length > 4 ? ProviderApis.pathOfId(parts[4]) : null;
					File file = user == null || filePath == null ? null : ProviderApis.file(ProviderApis.home(dir, user), filePath);
					if (file == null || file.isDirectory()) {
						error(ex, 404, "NotFound");
					} else if (path.startsWith("/files/data/") && method.equals("PUT")) {
						ProviderApis.write(file, ProviderApis.bytes(ex));
						ProviderApis.send(ex, 200, null, null);
					} else if (!file.isFile()) {
						error(ex, 404, "NotFound");
					} else if (path.startsWith("/files/data/") && method.equals("GET")) {
						ProviderApis.send(ex, 200, "application/octet-stream", ProviderApis.read(file));
					} else {
						ProviderApis.json(ex, 200, item(ProviderApis.home(dir, user), file));
					}
					return;
				}
				String token = ex.getRequestHeaders().getFirst("Mountbit-Auth");
				String user = ProviderApis.user("access", token);
				if (user == null) {
					error(ex, 401, "Unauthorized");
					return;
				}
				File home = ProviderApis.home(dir, user);
				if (path.startsWith("/metadata/") && method.equals("GET")) {
					File file = ProviderApis.file(home, URLDecoder.decode(path.substring("/metadata/".length()), StandardCharsets.UTF_8));
					if (file == null || !file.exists()) {
						error(ex, 404, "NotFound");
						return;
					}
					JsonObject answer = item(home, file);
					if (file.isDirectory()) {
						File[] children = file.listFiles();
						Arrays.sort(children);
						JsonArray content = new JsonArray();
						for (File child : children)
							content.add(item(home, child));
						answer.add("content", content);
					}
					ProviderApis.json(ex, 200, answer);
				} else if (path.startsWith("/files/get/") && method.equals("GET")) {
					File file = ProviderApis.file(home, URLDecoder.decode(path.substring("/files/get/".length()), StandardCharsets.UTF_8));
					if (file == null || !file.isFile()) {
						error(ex, 404, "NotFound");
						return;
					}
					JsonObject answer = new JsonObject();
					answer.addProperty("url", HOST + "/api/1/files/data/" + token + "/" + ProviderApis.id(ProviderApis.path(home, file)));
					ProviderApis.json(ex, 200, answer);
				} else if (path.equals("/files/create/") && method.equals("POST")) {
					File file = ProviderApis.file(home, ProviderApis.form(ex).get("path"));
					if (file == null || file.equals(home) || file.isDirectory() || !file.getParentFile().isDirectory()) {
						error(ex, 404, "NotFound");
						return;
					}
					String id = ProviderApis.id(ProviderApis.path(home, file));
					JsonObject answer = new JsonObject();
					answer.addProperty("url", HOST + "/api/1/files/data/" + token + "/" + id);
					answer.addProperty("confirm_url", HOST + "/api/1/files/confirm/" + token + "/" + id);
					ProviderApis.json(ex, 200, answer);
				} else if (path.equals("/fileops/multi/delete/") && method.equals("POST")) {
					File file = ProviderApis.file(home, ProviderApis.form(ex).get("path"));
					if (file == null || file.equals(home) || !file.exists()) {
						error(ex, 404, "NotFound");
						return;
					}
					ProviderApis.delete(file);
					ProviderApis.json(ex, 200, new JsonObject());
				} else if (path.equals("/fileops/folder_create/") && method.equals("POST")) {
					File file = ProviderApis.file(home, ProviderApis.form(ex).get("path"));
					if (file == null || file.equals(home) || !file.getParentFile().isDirectory()) {
						error(ex, 404, "NotFound");
					} else if (!file.mkdir()) {
						error(ex, 400, "AlreadyExists");
					} else {
						ProviderApis.json(ex, 200, item(home, file));
					}
				} else {
					error(ex, 404, "NotFound");
				}
			}
		});
	}

	private static JsonObject item(File home, File file) throws IOException {
		JsonObject item = new JsonObject();
		item.addProperty("path", ProviderApis.path(home, file));
		item.addProperty("folder", file.isDirectory());
		item.addProperty("bytes", file.isFile() ? file.length() : 0);
		item.addProperty("modified", file.lastModified());
		return item;
	}

	private static void error(HttpExchange ex, int status, String code) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", code);
		ProviderApis.json(ex, status, answer);
	}
}

/*
 * STAND-IN for Baidu's sign-in (sign-in page, token endpoint, logged-in user) and the PCS file API
 * (not part of this project); see ProviderApis. /rest/2.0/pcs/file with method=list, meta,
 * download, upload (the body is the file), mkdir, delete; paths as the client gives them
 * ("/apps/<app>/..."), errors as error_code (31066 missing, 31061 existing, 31045 bad token).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

final class BaiduApi {
	private BaiduApi() {
	}

	static void register(HttpServer http, final File dir) {
		ProviderApis.signInPage(http, "/openapi.baidu.com/oauth/2.0/authorize", dir);
		ProviderApis.tokenEndpoint(http, "/openapi.baidu.com/oauth/2.0/token", null);
		ProviderApis.context(http, "/openapi.baidu.com/rest/2.0/passport/users/getLoggedInUser", new ProviderApis.Handler() {
			@Override
			public void handle(HttpExchange ex) throws Exception {
				String user = ProviderApis.user("access", ProviderApis.query(ex).get("access_token"));
				if (user == null) {
					error(ex, 401, 110);
					return;
				}
				JsonObject info = new JsonObject();
				info.addProperty("openid", user);
				info.addProperty("uname", user);
				ProviderApis.json(ex, 200, info);
			}
		});
		ProviderApis.context(http, "/pcs.baidu.com/rest/2.0/pcs/file", new ProviderApis.Handler() {
			@Override
			public void handle(HttpExchange ex) throws Exception {
				Map<String, String> query = ProviderApis.query(ex);
				String user = ProviderApis.user("access", query.get("access_token"));
				if (user == null) {
					error(ex, 401, 31045);
					return;
				}
				File home = ProviderApis.home(dir, user);
				String method = String.valueOf(query.get("method"));
				File file = ProviderApis.file(home, query.get("path"));
				if (file == null || file.equals(home)) {
					error(ex, 400, 31062);
				} else if (method.equals("upload")) {
					if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs() || file.isDirectory()) {
						error(ex, 400, 31061);
						return;
					}
					ProviderApis.write(file, ProviderApis.bytes(ex));
					ProviderApis.json(ex, 200, entry(home, file));
				} else if (method.equals("mkdir")) {
					if (file.exists()) {
						error(ex, 400, 31061);
						return;
					}
					file.mkdirs();
					ProviderApis.json(ex, 200, entry(home, file));
				} else if (!file.exists()) {
					error(ex, 404, 31066);
				} else if (method.equals("list")) {
					File[] children = file.listFiles();
					if (children == null) {
						error(ex, 400, 31066);
						return;
					}
					Arrays.sort(children);
					JsonArray list = new JsonArray();
					for (File child : children)
						list.add(entry(home, child));
					JsonObject answer = new JsonObject();
					answer.add("list", list);
					ProviderApis.json(ex, 200, answer);
				} else if (method.equals("meta")) {
					JsonArray list = new JsonArray();
					list.add(entry(home, file));
					JsonObject answer = new JsonObject();
					answer.add("list", list);
					ProviderApis.json(ex, 200, answer);
				} else if (method.equals("download") && file.isFile()) {
					ProviderApis.send(ex, 200, "application/octet-stream", ProviderApis.read(file));
				} else if (method.equals("delete")) {
					ProviderApis.delete(file);
					JsonObject answer = new JsonObject();
					answer.addProperty("request_id", System.nanoTime());
					ProviderApis.json(ex, 200, answer);
				} else {
					error(ex, 400, 31023);
				}
			}
		});
	}

	private static JsonObject entry(File home, File file) throws IOException {
		JsonObject entry = new JsonObject();
		entry.addProperty("path", ProviderApis.path(home, file));
		entry.addProperty("isdir", file.isDirectory() ? 1 : 0);
		entry.addProperty("size", file.isFile() ? file.length() : 0);
		entry.addProperty("mtime", file.lastModified() / 1000);
		// fs_id is computed from the path (the absolute value of its string hash), so it follows
		// the path rather than the file; Baidu's PCS gives each file its own id on the server.
		entry.addProperty("fs_id", Math.abs((long) ProviderApis.path(home, file).hashCode()));
		return entry;
	}

	private static void error(HttpExchange ex, int status, int code) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("error_code", code);
		answer.addProperty("request_id", System.nanoTime());
		ProviderApis.json(ex, status, answer);
	}
}

/*
 * STAND-IN for Huawei's sign-in (OpenID discovery, sign-in page, token endpoint, user info) and
 * Drive Kit's files API (not part of this project); see ProviderApis. Files: the list of one
 * parent ("'id' in parentFolder"), content (form=content), a new folder (POST), a multipart
 * upload (POST for a new file, PUT for an existing one), DELETE. File ids name the paths ("root"
 * for the drive's root).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

final class HuaweiDriveApi {
	static final String FOLDER = "application/vnd.huawei-apps.folder";

	private HuaweiDriveApi() {
	}

	static void register(HttpServer http, final File dir) {
		ProviderApis.discovery(http, "oauth-login.cloud.huawei.com", dir);
		ProviderApis.context(http, "/account.cloud.huawei.com/rest.php", new ProviderApis.Handler() {
			@Override
			public void handle(HttpExchange ex) throws Exception {
				String user = ProviderApis.bearer(ex);
				if (user == null) {
					error(ex, 401, "invalid token");
					return;
				}
				JsonObject info = new JsonObject();
				info.addProperty("openID", user);
				info.addProperty("displayName", user);
				ProviderApis.json(ex, 200, info);
			}
		});
		ProviderApis.context(http, "/drive.cloud.hicloud.com/", new ProviderApis.Handler() {
			@Override
			public void handle(HttpExchange ex) throws Exception {
				String user = ProviderApis.bearer(ex);
				if (user == null) {
					error(ex, 401, "invalid token");
					return;
				}
				File home = ProviderApis.home(dir, user);
				String path = ex.getRequestURI().getPath().substring("/drive.cloud.hicloud.com".length());
				String method = ex.getRequestMethod();
				if (path.equals("/drive/v1/files") && method.equals("GET")) {
					// Only the parent term of queryParam is read, and the whole folder comes back
					// in one answer; the real Drive Kit list takes further query terms and pages
					// its results with a cursor.
					if (!ProviderApis.files(ex, home, ProviderApis.query(ex).get("queryParam"), "parentFolder", HuaweiDriveApi::item))
						error(ex, 404, "file not found");
				} else if (path.equals("/drive/v1/files") && method.equals("POST")) {
					JsonObject args = JsonParser.parseString(ProviderApis.body(ex)).getAsJsonObject();
					File file = newFile(home, args);
					if (file == null || !FOLDER.equals(args.has("mimeType") ? args.get("mimeType").getAsString() : null)) {
						error(ex, 400, "bad request");
					} else if (file.exists()) {
						error(ex, 409, "file exists");
					} else {
						file.mkdir();
						ProviderApis.json(ex, 200, item(home, file));
					}
				} else if (path.startsWith("/drive/v1/files/")) {
					File file = ProviderApis.fileOfId(home, path.substring("/drive/v1/files/".length()));
					if (file == null || !file.exists() || file.equals(home)) {
						error(ex, 404, "file not found");
					} else if (method.equals("DELETE")) {
						ProviderApis.delete(file);
						ProviderApis.send(ex, 204, null, null);
					} else if (method.equals("GET") && "content".equals(ProviderApis.query(ex).get("form")) && file.isFile()) {
						ProviderApis.send(ex, 200, "application/octet-stream", ProviderApis.read(file));
					} else if (method.equals("GET")) {
						ProviderApis.json(ex, 200, item(home, file));
					} else {
						error(ex, 400, "bad request");
					}
				} else if (path.startsWith("/upload/drive/v1/files")) {
					// The uploadType parameter is ignored and every upload is read as multipart,
					// whereas the real upload endpoint also takes other upload types.
					List<Map.Entry<String, byte[]>> parts = ProviderApis.multipart(ex.getRequestHeaders().getFirst("Content-Type"), ProviderApis.bytes(ex));
					if (parts.size() < 2) {
						error(ex, 400, "multipart body expected");
						return;
					}
					JsonObject args = JsonParser.parseString(new String(parts.get(0).getValue(), StandardCharsets.UTF_8)).getAsJsonObject();
					File file = method.equals("PUT") ? ProviderApis.fileOfId(home, path.substring("/upload/drive/v1/files/".length())) : newFile(home, args);
					if (file == null || file.isDirectory() || (method.equals("PUT") && !file.isFile())) {
						error(ex, 404, "file not found");
						return;
					}
					ProviderApis.write(file, parts.get(1).getValue());
					ProviderApis.json(ex, 200, item(home, file));
				} else {
					error(ex, 404, "not found");
				}
			}
		});
	}

	/** The file a new item's metadata names: fileName in its parentFolder (the root without one). */
	private static File newFile(File home, JsonObject args) throws IOException {
		JsonArray parents = args.getAsJsonArray("parentFolder");
		File folder = ProviderApis.fileOfId(home, parents == null || parents.size() == 0 ? "root" : parents.get(0).getAsString());
		if (folder == null || !folder.isDirectory() || !args.has("fileName"))
			return null;
		File file = ProviderApis.file(folder, "/" + args.get("fileName").getAsString());
		return file == null || file.equals(folder) ? null : file;
	}

	/**
	 * Ids here are built from the path and so change on a rename or move, unlike the real
	 * service's file ids.
	 */
	private static JsonObject item(File home, File file) throws IOException {
		JsonObject item = new JsonObject();
		item.addProperty("id", ProviderApis.id(ProviderApis.path(home, file)));
		item.addProperty("fileName", file.getName());
		item.addProperty("mimeType", file.isDirectory() ? FOLDER : "application/octet-stream");
		item.addProperty("editedTime", ProviderApis.utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", file.lastModified()));
		item.addProperty("recycled", false);
		if (file.isFile()) {
			item.addProperty("size", file.length());
			item.addProperty("fileSuffix", ProviderApis.extension(file.getName()));
		}
		return item;
	}

	private static void error(HttpExchange ex, int status, String description) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("code", status);
		error.addProperty("description", description);
		JsonObject answer = new JsonObject();
		answer.add("error", error);
		ProviderApis.json(ex, status, answer);
	}
}

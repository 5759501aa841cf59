/*
 * STAND-IN for Google's sign-in (OpenID discovery, sign-in page, token endpoint, userinfo) and
 * the Drive API v3 (not part of this project); see ProviderApis. Files: the list of one parent
 * ("'id' in parents"), content (alt=media), a new file's or folder's metadata (POST), content
 * upload (PATCH), DELETE. File ids name the paths ("root" for My Drive). The token is taken from
 * the access_token parameter or the Bearer header.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.Map;

final class GoogleDriveApi {
	static final String FOLDER = "application/vnd.google-apps.folder";

	private GoogleDriveApi() {
	}

	static void register(HttpServer http, final File dir) {
		ProviderApis.discovery(http, "accounts.google.com", dir);
		ProviderApis.context(http, "/www.googleapis.com/", new ProviderApis.Handler() {
			@Override
			public void handle(HttpExchange ex) throws Exception {
				Map<String, String> query = ProviderApis.query(ex);
				String user = query.containsKey("access_token") ? ProviderApis.user("access", query.get("access_token")) : ProviderApis.bearer(ex);
				if (user == null) {
					error(ex, 401, "authError");
					return;
				}
				File home = ProviderApis.home(dir, user);
				String path = ex.getRequestURI().getPath().substring("/www.googleapis.com".length());
				String method = ex.getRequestMethod();
				if (path.equals("/oauth2/v2/userinfo")) {
					JsonObject info = new JsonObject();
					info.addProperty("id", user);
					info.addProperty("name", user);
					ProviderApis.json(ex, 200, info);
				} else if (path.equals("/drive/v3/files") && method.equals("GET")) {
					// Only the parent term of q is read, and every child comes back in one answer
					// with no nextPageToken; the real files.list honours the other terms as well
					// as pageSize and pageToken.
					if (!ProviderApis.files(ex, home, query.get("q"), "parents", GoogleDriveApi::item))
						error(ex, 404, "notFound");
				} else if (path.equals("/drive/v3/files") && method.equals("POST")) {
					JsonObject args = JsonParser.parseString(ProviderApis.body(ex)).getAsJsonObject();
					JsonArray parents = args.getAsJsonArray("parents");
					File folder = ProviderApis.fileOfId(home, parents == null || parents.size() == 0 ? "root" : parents.get(0).getAsString());
					File file = folder == null || !folder.isDirectory() ? null : ProviderApis.file(folder, "/" + args.get("name").getAsString());
					if (file == null || file.equals(folder)) {
						error(ex, 404, "notFound");
						return;
					}
					boolean isFolder = args.has("mimeType") && FOLDER.equals(args.get("mimeType").getAsString());
					// A name already taken in the folder gives back the existing item here, while
					// the real Drive creates another file with the same name.
					if (isFolder ? !file.isDirectory() && !file.mkdir() : !file.isFile() && !file.createNewFile()) {
						error(ex, 409, "conflict");
						return;
					}
					ProviderApis.json(ex, 200, item(home, file));
				} else if (path.startsWith("/drive/v3/files/") && method.equals("DELETE")) {
					File file = ProviderApis.fileOfId(home, path.substring("/drive/v3/files/".length()));
					if (file == null || !file.exists() || file.equals(home)) {
						error(ex, 404, "notFound");
						return;
					}
					ProviderApis.delete(file);
					ProviderApis.send(ex, 204, null, null);
				} else if (path.startsWith("/download/drive/v3/files/") && method.equals("GET")) {
					File file = ProviderApis.fileOfId(home, path.substring("/download/drive/v3/files/".length()));
					if (file == null || !file.isFile())
						error(ex, 404, "notFound");
					else
						ProviderApis.send(ex, 200, "application/octet-stream", ProviderApis.read(file));
				} else if (path.startsWith("/upload/drive/v3/files/") && method.equals("PATCH")) {
					File file = ProviderApis.fileOfId(home, path.substring("/upload/drive/v3/files/".length()));
					if (file == null || !file.isFile()) {
						error(ex, 404, "notFound");
						return;
					}
					ProviderApis.write(file, ProviderApis.bytes(ex));
					ProviderApis.json(ex, 200, item(home, file));
				} else {
					// A GET of /drive/v3/files/{id} for metadata also ends here with 404, unlike
					// Drive, which answers it.
					error(ex, 404, "notFound");
				}
			}
		});
	}

	private static JsonObject item(File home, File file) throws IOException {
		JsonObject item = new JsonObject();
		item.addProperty("id", ProviderApis.id(ProviderApis.path(home, file)));
		item.addProperty("name", file.getName());
		item.addProperty("mimeType", file.isDirectory() ? FOLDER : "application/octet-stream");
		item.addProperty("modifiedTime", ProviderApis.utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", file.lastModified()));
		item.addProperty("trashed", false);
		if (file.isFile()) {
			item.addProperty("size", String.valueOf(file.length()));
			item.addProperty("fileExtension", ProviderApis.extension(file.getName()));
		}
		return item;
	}

	private static void error(HttpExchange ex, int status, String reason) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("code", status);
		error.addProperty("message", reason);
		JsonObject answer = new JsonObject();
		answer.add("error", error);
		ProviderApis.json(ex, status, answer);
	}
}

/*
 * STAND-IN for Dropbox's API v2 (not part of this project); see ProviderApis. Sign-in page and
 * token endpoint (the token answer carries "uid"); files: list_folder (pages of PAGE entries, then
 * list_folder/continue with the cursor), get_metadata, create_folder_v2, delete_v2, download and
 * upload with the Dropbox-API-Arg header. Paths name the files.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

final class DropboxApi {
	/** Entries in one page of a listing. */
	static final int PAGE = 10;

	private DropboxApi() {
	}

	static void register(HttpServer http, final File dir) {
		ProviderApis.signInPage(http, "/www.dropbox.com/oauth2/authorize", dir);
		ProviderApis.tokenEndpoint(http, "/api.dropboxapi.com/oauth2/token", "uid");
		ProviderApis.Handler files = new ProviderApis.Handler() {
			@Override
			public void handle(HttpExchange ex) throws Exception {
				String user = ProviderApis.bearer(ex);
				if (user == null) {
					error(ex, 401, "invalid_access_token/");
					return;
				}
				File home = ProviderApis.home(dir, user);
				if (ex.getRequestURI().getPath().startsWith("/content.dropboxapi.com/"))
					content(ex, home);
				else
					api(ex, home);
			}
		};
		ProviderApis.context(http, "/api.dropboxapi.com/2/files/", files);
		ProviderApis.context(http, "/content.dropboxapi.com/2/files/", files);
	}

	/** The calls of api.dropboxapi.com, their arguments in the JSON body. */
	private static void api(HttpExchange ex, File home) throws IOException {
		String call = ex.getRequestURI().getPath().substring("/api.dropboxapi.com/2/files/".length());
		JsonObject args = JsonParser.parseString(ProviderApis.body(ex)).getAsJsonObject();
		if (call.equals("list_folder/continue")) {
			String[] cursor = String.valueOf(ProviderApis.decode(args.get("cursor").getAsString())).split("\n");
			list(ex, home, cursor[0], cursor.length > 1 ? Integer.parseInt(cursor[1]) : 0);
			return;
		}
		String path = args.has("path") ? args.get("path").getAsString() : "";
		File file = ProviderApis.file(home, path);
		// The recursive and limit arguments are ignored here, so a listing holds only direct
		// children, in pages of PAGE; the real list_folder honours both.
		if (call.equals("list_folder")) {
			if (file == null || !file.isDirectory())
				error(ex, 409, "path/not_found/");
			else
				list(ex, home, path, 0);
		} else if (call.equals("get_metadata")) {
			if (file == null || !file.exists())
				error(ex, 409, "path/not_found/");
			else
				ProviderApis.json(ex, 200, entry(home, file));
		} else if (call.equals("create_folder_v2")) {
			if (file == null || !file.getParentFile().isDirectory())
				error(ex, 409, "path/not_found/");
			else if (file.exists())
				error(ex, 409, "path/conflict/folder/");
			else {
				file.mkdir();
				JsonObject answer = new JsonObject();
				answer.add("metadata", entry(home, file));
				ProviderApis.json(ex, 200, answer);
			}
		} else if (call.equals("delete_v2")) {
			if (file == null || file.equals(home) || !file.exists())
				error(ex, 409, "path_lookup/not_found/");
			else {
				JsonObject answer = new JsonObject();
				answer.add("metadata", entry(home, file));
				ProviderApis.delete(file);
				ProviderApis.json(ex, 200, answer);
			}
		} else {
			ProviderApis.send(ex, 404, null, null);
		}
	}

	/** The calls of content.dropboxapi.com, their arguments in the Dropbox-API-Arg header. */
	private static void content(HttpExchange ex, File home) throws IOException {
		String arg = ex.getRequestHeaders().getFirst("Dropbox-API-Arg");
		JsonObject args = JsonParser.parseString(arg == null ? "{}" : arg).getAsJsonObject();
		File file = ProviderApis.file(home, args.has("path") ? args.get("path").getAsString() : "");
		if (ex.getRequestURI().getPath().endsWith("/download")) {
			if (file == null || !file.isFile()) {
				error(ex, 409, "path/not_found/");
				return;
			}
			String meta = entry(home, file).toString();
			ex.getResponseHeaders().set("Dropbox-API-Result", meta);
			ex.getResponseHeaders().set("x-dropbox-metadata", meta);
			ProviderApis.send(ex, 200, "application/octet-stream", ProviderApis.read(file));
		} else if (ex.getRequestURI().getPath().endsWith("/upload")) {
			// The mode argument is ignored and an existing file is always overwritten, while the
			// real upload defaults to mode add, which answers a path conflict error for a file
			// that already exists.
			if (file == null || file.equals(home) || !file.getParentFile().isDirectory() || file.isDirectory()) {
				error(ex, 409, "path/not_found/");
				return;
			}
			ProviderApis.write(file, ProviderApis.bytes(ex));
			ProviderApis.json(ex, 200, entry(home, file));
		} else {
			ProviderApis.send(ex, 404, null, null);
		}
	}

	/** One page of a folder's entries, from the offset on. */
	private static void list(HttpExchange ex, File home, String path, int offset) throws IOException {
		File folder = ProviderApis.file(home, path);
		File[] children = folder == null ? null : folder.listFiles();
		if (children == null) {
			error(ex, 409, "path/not_found/");
			return;
		}
		Arrays.sort(children);
		JsonArray entries = new JsonArray();
		int end = Math.min(children.length, offset + PAGE);
		for (int i = offset; i < end; i++)
			entries.add(entry(home, children[i]));
		JsonObject answer = new JsonObject();
		answer.add("entries", entries);
		answer.addProperty("cursor", ProviderApis.encode(path + "\n" + end));
		answer.addProperty("has_more", end < children.length);
		ProviderApis.json(ex, 200, answer);
	}

	/**
	 * File entries here lack rev, client_modified and content_hash, which real Dropbox file
	 * metadata carries, and the id is built from the path, so it changes on a move, unlike real
	 * Dropbox ids.
	 */
	private static JsonObject entry(File home, File file) throws IOException {
		String path = ProviderApis.path(home, file);
		JsonObject entry = new JsonObject();
		entry.addProperty(".tag", file.isDirectory() ? "folder" : "file");
		entry.addProperty("name", file.getName());
		entry.addProperty("path_display", path);
		entry.addProperty("path_lower", path.toLowerCase(Locale.ROOT));
		entry.addProperty("id", "id:" + ProviderApis.encode(path));
		if (file.isFile()) {
			entry.addProperty("server_modified", ProviderApis.utc("yyyy-MM-dd'T'HH:mm:ss'Z'", file.lastModified()));
			entry.addProperty("size", file.length());
		}
		return entry;
	}

	private static void error(HttpExchange ex, int status, String summary) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("error_summary", summary);
		ProviderApis.json(ex, status, answer);
	}
}

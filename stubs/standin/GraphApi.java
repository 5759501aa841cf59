/*
 * STAND-IN for Microsoft's sign-in and the OneDrive part of Microsoft Graph (not part of this
 * project), used by OneDrive and OneDrive Business; see ProviderApis. Sign-in page, token
 * endpoint, "me"; drive items: children (GET in pages of PAGE items, each but the last with an
 * "@odata.nextLink" to the next, the same URL with a $skiptoken; and POST of a new folder: 409
 * when the name is taken), the item, its content (GET; PUT by id or by parent id and name),
 * DELETE. Item ids name the paths ("root" for the drive's root).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class GraphApi {
	/** Items in one page of a children listing, as Graph's default. */
	static final int PAGE = 200;

	private GraphApi() {
	}

	static void register(HttpServer http, final File dir) {
		ProviderApis.signInPage(http, "/login.microsoftonline.com/common/oauth2/v2.0/authorize", dir);
		ProviderApis.tokenEndpoint(http, "/login.microsoftonline.com/common/oauth2/v2.0/token", null);
		ProviderApis.context(http, "/graph.microsoft.com/v1.0/me", new ProviderApis.Handler() {
			@Override
			public void handle(HttpExchange ex) throws Exception {
				String user = ProviderApis.bearer(ex);
				if (user == null) {
					error(ex, 401, "InvalidAuthenticationToken");
					return;
				}
				File home = ProviderApis.home(dir, user);
				String rest = ex.getRequestURI().getRawPath().substring("/graph.microsoft.com/v1.0/me".length());
				if (rest.isEmpty()) {
					JsonObject me = new JsonObject();
					me.addProperty("id", user);
					me.addProperty("displayName", user);
					ProviderApis.json(ex, 200, me);
					return;
				}
				// Forms such as /drive/root, and paths like /drive/root:/a.dwg:, get 404 here,
				// though Graph serves them.
				if (!rest.startsWith("/drive/items/")) {
					ProviderApis.send(ex, 404, null, null);
					return;
				}
				// items/{id}, items/{id}/children, items/{id}/content, items/{parent}:/{name}:/content
				String[] parts = rest.substring("/drive/items/".length()).split("/", 2);
				String tail = parts.length > 1 ? parts[1] : "";
				String id = parts[0];
				String name = null;
				if (id.endsWith(":")) {
					id = id.substring(0, id.length() - 1);
					int colon = tail.indexOf(':');
					name = URLDecoder.decode(tail.substring(0, colon), StandardCharsets.UTF_8);
					tail = tail.substring(colon + 2);
				}
				File file = ProviderApis.fileOfId(home, id);
				if (file != null && name != null)
					file = ProviderApis.file(file, "/" + name);
				String method = ex.getRequestMethod();
				if (method.equals("PUT") && tail.equals("content")) {
					if (file == null || file.isDirectory() || !file.getParentFile().isDirectory()) {
						error(ex, 404, "itemNotFound");
						return;
					}
					boolean created = !file.exists();
					ProviderApis.write(file, ProviderApis.bytes(ex));
					ProviderApis.json(ex, created ? 201 : 200, item(home, file));
					return;
				}
				if (file == null || !file.exists()) {
					error(ex, 404, "itemNotFound");
					return;
				}
				if (method.equals("GET") && tail.equals("children")) {
					File[] children = file.listFiles();
					if (children == null) {
						error(ex, 400, "invalidRequest");
						return;
					}
					Arrays.sort(children);
					String skip = ProviderApis.query(ex).get("$skiptoken");
					int from = skip == null ? 0 : Integer.parseInt(skip);
					int end = Math.min(children.length, from + PAGE);
					JsonArray value = new JsonArray();
					for (int i = from; i < end; i++)
						value.add(item(home, children[i]));
					JsonObject answer = new JsonObject();
					answer.add("value", value);
					if (end < children.length)
						answer.addProperty("@odata.nextLink", "https://graph.microsoft.com/v1.0/me" + rest + "?$skiptoken=" + end);
					ProviderApis.json(ex, 200, answer);
				} else if (method.equals("POST") && tail.equals("children")) {
					JsonObject args = JsonParser.parseString(ProviderApis.body(ex)).getAsJsonObject();
					// The @microsoft.graph.conflictBehavior argument is ignored, so a taken name
					// always gives 409, while Graph also honours rename and replace.
					File folder = ProviderApis.file(file, "/" + args.get("name").getAsString());
					if (folder == null || !file.isDirectory()) {
						error(ex, 400, "invalidRequest");
					} else if (folder.exists()) {
						error(ex, 409, "nameAlreadyExists");
					} else {
						folder.mkdir();
						ProviderApis.json(ex, 201, item(home, folder));
					}
				} else if (method.equals("GET") && tail.equals("content")) {
					// The content comes back directly with 200, whereas Graph answers a content
					// GET with a 302 redirect to a download URL.
					if (!file.isFile())
						error(ex, 404, "itemNotFound");
					else
						ProviderApis.send(ex, 200, "application/octet-stream", ProviderApis.read(file));
				} else if (method.equals("GET") && tail.isEmpty()) {
					ProviderApis.json(ex, 200, item(home, file));
				} else if (method.equals("DELETE") && tail.isEmpty() && !file.equals(home)) {
					ProviderApis.delete(file);
					ProviderApis.send(ex, 204, null, null);
				} else {
					error(ex, 400, "invalidRequest");
				}
			}
		});
	}

	/**
	 * Ids here are built from the path and change on a rename or move, unlike Graph's stable item
	 * ids, and items carry no parentReference or eTag.
	 */
	private static JsonObject item(File home, File file) throws IOException {
		JsonObject item = new JsonObject();
		item.addProperty("id", ProviderApis.id(ProviderApis.path(home, file)));
		item.addProperty("name", file.getName());
		item.addProperty("lastModifiedDateTime", ProviderApis.utc("yyyy-MM-dd'T'HH:mm:ss'Z'", file.lastModified()));
		if (file.isDirectory()) {
			JsonObject folder = new JsonObject();
			String[] children = file.list();
			folder.addProperty("childCount", children == null ? 0 : children.length);
			item.add("folder", folder);
			item.addProperty("size", 0);
		} else {
			item.add("file", new JsonObject());
			item.addProperty("size", file.length());
		}
		return item;
	}

	private static void error(HttpExchange ex, int status, String code) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		JsonObject answer = new JsonObject();
		answer.add("error", error);
		ProviderApis.json(ex, status, answer);
	}
}

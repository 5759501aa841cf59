/*
 * STAND-IN for the vendor's account, cloud and team server (not part of this project); see
 * StandInServer. Only the endpoints and fields that CadPocketsApiManager, ApiClient, ZWCPUserManager,
 * ZWCPClient, TeamManager, TrackingReporter and the web screens call and read.
 *
 * Sign-in is a plain stand-in: its web page signs in any name with any password (an empty field is
 * refused the way the app reads a refusal), the account is the name, nobody is ever premium, and
 * redeeming a code is always refused. Pages the app opens (help, privacy, legal notices, feedback,
 * premium...) are plain pages. "My Cloud" and the teams are VendorCloud, on a folder on disk; the
 * promotions come from promotions.json beside this file.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.UUID;

final class VendorApi {
	/** Where the promotions list is read from, relative to the project's folder. */
	static final File PROMOTIONS = new File("stubs/standin/promotions.json");

	private final File folder;
	private final File accountsFile;
	/** {"next": n, "users": {userID: account}, "tokens": {token: userID}} */
	private JsonObject accounts;
	private final VendorCloud cloud;

	private VendorApi(File root) throws IOException {
		folder = new File(root, "vendor");
		folder.mkdirs();
		accountsFile = new File(folder, "accounts.json");
		accounts = accountsFile.exists() ? read(accountsFile).getAsJsonObject() : new JsonObject();
		if (!accounts.has("users")) {
			accounts.addProperty("next", 1);
			accounts.add("users", new JsonObject());
			accounts.add("tokens", new JsonObject());
		}
		cloud = new VendorCloud(this, folder);
	}

	static void register(HttpServer http, File root) {
		try {
			final VendorApi api = new VendorApi(root);
			for (String path : new String[] {"/api/geturl", "/api/activity/", "/api/oauth/", "/api/user/",
					"/api/terminal/", "/api/unlock/", "/api/cloud/", "/api/team/", "/app/", "/avatars/", "/files/"}) {
				http.createContext(path, exchange -> api.handle(exchange));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static JsonElement read(File file) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	static void write(File file, JsonElement json) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The envelope the app reads: state 1 with the data. */
	static JsonObject ok(JsonElement data) {
		JsonObject envelope = new JsonObject();
		envelope.addProperty("state", 1);
		envelope.addProperty("mes", "");
		if (data != null) {
			envelope.add("data", data);
		}
		return envelope;
	}

	/** A refusal: state 0 (or below) with the error code the app knows. */
	static JsonObject refusal(int state, int code, String message) {
		JsonObject envelope = new JsonObject();
		envelope.addProperty("state", state);
		envelope.addProperty("code", code);
		envelope.addProperty("mes", message);
		return envelope;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Request req = new Request(exchange);
		String path = req.path;
		if (path.startsWith("/api/cloud/") || path.startsWith("/api/team/") || path.startsWith("/files/")) {
			cloud.handle(req);
		} else if (path.equals("/app/ldapLogin") || path.equals("/app/deleteUser")) {
			signInPages(req);
		} else if (path.startsWith("/app/")) {
			page(req, path.substring(5));
		} else if (path.startsWith("/avatars/")) {
			File avatar = new File(folder, path.substring(1));
			if (avatar.isFile() && !path.contains("..")) {
				req.send(200, "image/jpeg", Files.readAllBytes(avatar.toPath()));
			} else {
				req.notFound();
			}
		} else {
			api(req, path);
		}
	}

	private void api(Request req, String path) throws IOException {
		switch (path) {
			case "/api/geturl":
				req.json(ok(appConfig(req.host())));
				return;
			case "/api/activity/list":
				req.json(promotions(req.host()));
				return;
			case "/api/terminal/action":
				// Usage records are kept, one upload a line.
				File log = new File(folder, "terminal-records.txt");
				byte[] data = req.files.containsKey("data") ? req.files.get("data") : req.field("data").getBytes(StandardCharsets.UTF_8);
				Files.write(log.toPath(), (new String(data, StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8),
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				JsonObject accepted = ok(null);
				accepted.addProperty("code", 0);
				req.json(accepted);
				return;
			case "/api/unlock/":
				unlockRequest(req);
				return;
			case "/api/oauth/refresh":
				refresh(req);
				return;
			default:
				break;
		}
		JsonObject user = user(req);
		if (user == null) {
			return;
		}
		switch (path) {
			case "/api/user/info":
				req.json(ok(user));
				return;
			case "/api/user/update":
				if (req.field("userName").trim().isEmpty()) {
					req.json(refusal(0, 15, "The name is empty."));
					return;
				}
				user.addProperty("userName", req.field("userName").trim());
				save();
				req.json(ok(user));
				return;
			case "/api/user/avatar":
				byte[] image = req.files.get("image");
				if (image == null || image.length == 0) {
					req.json(refusal(0, 8, "No image."));
					return;
				}
				String name = "avatars/" + user.get("userID").getAsString() + ".jpg";
				Files.createDirectories(new File(folder, "avatars").toPath());
				Files.write(new File(folder, name).toPath(), image);
				user.addProperty("headImage", req.host() + "/" + name + "?v=" + System.currentTimeMillis());
				save();
				req.json(ok(user));
				return;
			case "/api/user/palettesync":
				user.addProperty("isSynchro", "2".equals(req.field("isSynchro")) ? 2 : 1);
				save();
				req.json(ok(null));
				return;
			case "/api/user/exchange":
				// No code is ever redeemed: every code is one the server does not know.
				req.json(refusal(-2, -2, "The code does not exist."));
				return;
			default:
				req.notFound();
		}
	}

	// ---- accounts

	private void save() throws IOException {
		write(accountsFile, accounts);
	}

	private JsonObject users() {
		return accounts.getAsJsonObject("users");
	}

	/**
	 * The signed-in account of the request's token, or null after answering the refusal: 401 for
	 * a token it never issued, "account deleted" for one whose account is gone.
	 */
	JsonObject user(Request req) throws IOException {
		JsonElement id = accounts.getAsJsonObject("tokens").get(req.token());
		if (id == null) {
			req.send(401, "application/json", refusal(0, 3, "Sign in first.").toString().getBytes(StandardCharsets.UTF_8));
			return null;
		}
		JsonObject user = users().getAsJsonObject(id.getAsString());
		if (user == null) {
			req.json(refusal(0, -20008, "The account has been deleted."));
		}
		return user;
	}

	/** The account with the given user id, null when there is none. */
	JsonObject userById(String userId) {
		return users().getAsJsonObject(userId);
	}

	private JsonObject signIn(String name) throws IOException {
		for (Map.Entry<String, JsonElement> entry : users().entrySet()) {
			if (entry.getValue().getAsJsonObject().get("loginID").getAsString().equals(name)) {
				return entry.getValue().getAsJsonObject();
			}
		}
		int next = accounts.get("next").getAsInt();
		accounts.addProperty("next", next + 1);
		JsonObject user = new JsonObject();
		user.addProperty("userID", String.valueOf(next));
		user.addProperty("loginID", name);
		user.addProperty("userName", name);
		user.addProperty("email", name);
		user.addProperty("headImage", "");
		user.addProperty("registerTime", System.currentTimeMillis() / 1000);
		user.addProperty("isSynchro", 1);
		users().add(String.valueOf(next), user);
		return user;
	}

	private void refresh(Request req) throws IOException {
		JsonElement id = accounts.getAsJsonObject("tokens").get("refresh:" + req.field("refresh_token"));
		if (id == null || userById(id.getAsString()) == null) {
			JsonObject refused = refusal(0, 5, "Sign in again.");
			JsonObject mes = new JsonObject();
			mes.addProperty("statusCode", 400);
			refused.add("mes", mes);
			req.json(refused);
			return;
		}
		req.json(ok(tokens(id.getAsString())));
	}

	private JsonObject tokens(String userId) throws IOException {
		JsonObject tokens = new JsonObject();
		String access = UUID.randomUUID().toString().replace("-", "");
		accounts.getAsJsonObject("tokens").addProperty(access, userId);
		tokens.addProperty("access_token", access);
		String refresh = UUID.randomUUID().toString().replace("-", "");
		accounts.getAsJsonObject("tokens").addProperty("refresh:" + refresh, userId);
		tokens.addProperty("refresh_token", refresh);
		tokens.addProperty("expires_in", 24 * 3600);
		save();
		return tokens;
	}

	// ---- pages

	/**
	 * The address list. Every page is /app/ and its name, where the app looks for a page the list
	 * does not name, before it has the list too; the list names where usage records go.
	 */
	private static JsonObject appConfig(String host) {
		JsonObject urls = new JsonObject();
		urls.addProperty("terminalAction", host + "/api/terminal/action");
		JsonObject drainage = new JsonObject();
		drainage.addProperty("enabled", false);
		JsonObject data = new JsonObject();
		data.add("urls", urls);
		data.add("drainage", drainage);
		return data;
	}

	private static JsonObject promotions(String host) throws IOException {
		JsonArray list = PROMOTIONS.isFile() ? read(PROMOTIONS).getAsJsonArray() : new JsonArray();
		for (JsonElement item : list) {
			for (String key : new String[] {"url", "htmlUrl"}) {
				item.getAsJsonObject().addProperty(key, host + item.getAsJsonObject().get(key).getAsString());
			}
		}
		return ok(list);
	}

	private static void page(Request req, String name) throws IOException {
		if ("premium".equals(name) || "premiumKorea".equals(name)) {
			req.html("Premium", "<p>Memberships are not sold here.</p>");
		} else if (name.startsWith("promotion")) {
			req.html("Promotion " + name.substring(9), "<p>A promotion of the stand-in server.</p>");
		} else if (name.equals("loginTips")) {
			req.html("Sign in", "<p>" + req.field("mes") + "</p>");
		} else {
			req.html(name, "<p>A page of the vendor's site, as a plain page of the stand-in server.</p>");
		}
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	private void signInPages(Request req) throws IOException {
		boolean post = "POST".equals(req.exchange.getRequestMethod());
		switch (req.path) {
			case "/app/ldapLogin":
				if (!post) {
					req.html("Sign in", "<form method=\"post\" action=\"/app/ldapLogin\">"
							+ "<p>Name <input name=\"name\"></p><p>Password <input name=\"password\" type=\"password\"></p>"
							+ "<p><button type=\"submit\">Sign in</button></p><p>A new name makes a new account.</p></form>");
				} else if (req.field("name").trim().isEmpty() || req.field("password").isEmpty()) {
					req.redirect(req.host() + "/app/loginTips?state=-1&mes=" + encode("Enter a name and a password."));
				} else {
					JsonObject tokens = tokens(signIn(req.field("name").trim()).get("userID").getAsString());
					req.redirect(req.host() + "/app/loginCallback?access_token=" + tokens.get("access_token").getAsString()
							+ "&refresh_token=" + tokens.get("refresh_token").getAsString()
							+ "&expires_in=" + tokens.get("expires_in").getAsInt());
				}
				return;
			default:
				JsonObject user = user(req);
				if (user == null) {
					return;
				}
				if (!post) {
					req.html("Delete account", "<form method=\"post\" action=\"/app/deleteUser\">"
							+ "<input type=\"hidden\" name=\"access_token\" value=\"" + req.token() + "\">"
							+ "<p>Delete the account " + user.get("loginID").getAsString() + " and its files?</p>"
							+ "<p><button type=\"submit\">Delete account</button></p></form>");
				} else {
					String userId = user.get("userID").getAsString();
					users().remove(userId);
					save();
					cloud.deleteAccount(userId);
					new File(folder, "avatars/" + userId + ".jpg").delete();
					req.redirect(req.host() + "/app/deleteUserTips");
				}
		}
	}

	/**
	 * The passcode-lock's "forgot passcode" request: the server mails the passcode to the account's
	 * address. It has no mail to send with; the mail is kept in its folder.
	 */
	private void unlockRequest(Request req) throws IOException {
		JsonObject answer = new JsonObject();
		if (req.field("email").isEmpty()) {
			answer.addProperty("StatusCode", 601);
		} else {
			File mail = new File(folder, "mail/" + System.currentTimeMillis() + ".txt");
			mail.getParentFile().mkdirs();
			Files.write(mail.toPath(), ("To: " + req.field("email") + "\nYour passcode: " + req.field("psw") + "\n")
					.getBytes(StandardCharsets.UTF_8));
			answer.addProperty("StatusCode", 600);
		}
		req.json(answer);
	}
}

/*
 * Part of the STAND-IN for the vendor's server (not part of this project; see VendorApi): "My
 * Cloud" and the teams, doing the real work on a folder on disk. Each account's private files are
 * in cloud/<userID>/Private, each team's in teams/<teamCode>/files (its projects are the folders
 * there), with its records, notes and their comments beside them. Files and folders are addressed
 * by codes kept in codes.properties, which stay with a file when it is renamed or moved.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class VendorCloud {
	private static final long SPACE = 5L << 30;
	private static final int RECORDS_PER_PAGE = 20;

	private final VendorApi api;
	private final File folder;
	private final File codesFile;
	/** code -> path of the file under the folder */
	private final Properties codes = new Properties();

	VendorCloud(VendorApi api, File folder) throws IOException {
		this.api = api;
		this.folder = folder;
		codesFile = new File(folder, "codes.properties");
		if (codesFile.exists()) {
			try (FileInputStream in = new FileInputStream(codesFile)) {
				codes.load(in);
			}
		}
	}

	// ---- codes

	private String relative(File file) {
		return folder.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
	}

	private void saveCodes() throws IOException {
		try (FileOutputStream out = new FileOutputStream(codesFile)) {
			codes.store(out, null);
		}
	}

	private String newCode(String path) throws IOException {
		String code = Long.toString(System.nanoTime(), 36);
		codes.setProperty(code, path);
		saveCodes();
		return code;
	}

	String codeOf(File file) throws IOException {
		String path = relative(file);
		for (Map.Entry<Object, Object> entry : codes.entrySet()) {
			if (entry.getValue().equals(path)) {
				return (String) entry.getKey();
			}
		}
		return newCode(path);
	}

	/** The codes of a file and of all under it follow it to its new place (null: it is gone). */
	private void moveCodes(File from, File to) throws IOException {
		String old = relative(from);
		for (String code : codes.stringPropertyNames()) {
			String path = codes.getProperty(code);
			if (path.equals(old) || path.startsWith(old + "/")) {
				if (to == null) {
					codes.remove(code);
				} else {
					codes.setProperty(code, relative(to) + path.substring(old.length()));
				}
			}
		}
		saveCodes();
	}

	private File privateRoot(String userId) {
		File root = new File(folder, "cloud/" + userId + "/Private");
		root.mkdirs();
		return root;
	}

	private static String teamOf(String path) {
		return path.startsWith("teams/") ? path.split("/")[1] : null;
	}

	private JsonObject team(String teamCode) throws IOException {
		File file = new File(folder, "teams/" + teamCode + "/team.json");
		return file.isFile() ? VendorApi.read(file).getAsJsonObject() : null;
	}

	private boolean isMember(String teamCode, String userId) throws IOException {
		JsonObject team = teamCode == null ? null : team(teamCode);
		return team != null && team.getAsJsonArray("members").toString().contains("\"" + userId + "\"");
	}

	/** The file of a code, when the user may reach it; else null. */
	private File fileOf(String code, String userId) throws IOException {
		String path = codes.getProperty(code);
		if (path == null) {
			return null;
		}
		File file = new File(folder, path);
		boolean allowed = path.startsWith("cloud/" + userId + "/") || isMember(teamOf(path), userId);
		return allowed && file.exists() ? file : null;
	}

	private static boolean validName(String name) {
		return !name.trim().isEmpty() && !name.contains("/") && !name.contains("\\") && !name.equals("..") && !name.equals(".");
	}

	private static String extension(String name) {
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(dot + 1) : "";
	}

	private static long size(File file) {
		long size = file.isFile() ? file.length() : 0;
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			size += size(children[i]);
		}
		return size;
	}

	private static void copyTree(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File child : from.listFiles()) {
				copyTree(child, new File(to, child.getName()));
			}
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	void deleteAccount(String userId) throws IOException {
		File cloud = new File(folder, "cloud/" + userId);
		moveCodes(cloud, null);
		ProviderApis.delete(cloud);
	}

	// ---- requests

	void handle(Request req) throws IOException {
		if (req.path.startsWith("/files/")) {
			File file = new File(folder, "uploads/" + req.path.substring(7));
			if (file.isFile() && !req.path.contains("..")) {
				req.send(200, "image/jpeg", Files.readAllBytes(file.toPath()));
			} else {
				req.notFound();
			}
			return;
		}
		JsonObject user = api.user(req);
		if (user == null) {
			return;
		}
		String userId = user.get("userID").getAsString();
		if (req.path.startsWith("/api/team/")) {
			team(req, user, req.path.substring(10));
			return;
		}
		JsonObject data = new JsonObject();
		switch (req.path) {
			case "/api/cloud/space":
				data.addProperty("totalSize", SPACE);
				data.addProperty("usedSize", size(new File(folder, "cloud/" + userId)));
				break;
			case "/api/cloud/files":
				if (!list(req, userId, data)) {
					return;
				}
				break;
			case "/api/cloud/download": {
				File file = fileOf(req.field("fileCode"), userId);
				if (file == null || !file.isFile()) {
					req.notFound();
				} else {
					req.send(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
				}
				return;
			}
			case "/api/cloud/upload": {
				File file = uploadTarget(req, userId);
				byte[] content = req.files.get("file");
				if (file == null || content == null) {
					req.json(VendorApi.refusal(0, 8, "The folder is not there."));
					return;
				}
				Files.write(file.toPath(), content);
				record(user, file, "uploaded");
				data.addProperty("fileCode", codeOf(file));
				data.addProperty("fileSize", file.length());
				break;
			}
			case "/api/cloud/folder/add": {
				String code = req.field("pFileCode");
				File parent = code.isEmpty() ? privateRoot(userId) : fileOf(code, userId);
				String name = req.field("folderName");
				if (parent == null || !parent.isDirectory()) {
					req.json(VendorApi.refusal(0, -20007, "The folder is not there."));
					return;
				}
				if (!validName(name)) {
					req.json(VendorApi.refusal(0, 19, "The name is not allowed."));
					return;
				}
				File made = new File(parent, name);
				if (made.exists()) {
					req.json(VendorApi.refusal(0, 7, "The folder exists."));
					return;
				}
				made.mkdir();
				record(user, made, "made the folder");
				data.addProperty("fileCode", codeOf(made));
				break;
			}
			case "/api/cloud/delete":
				for (String code : req.field("files").split(",")) {
					File file = fileOf(code, userId);
					if (file != null && !file.equals(privateRoot(userId))) {
						record(user, file, "deleted");
						moveCodes(file, null);
						ProviderApis.delete(file);
					}
				}
				break;
			case "/api/cloud/copymove":
			case "/api/cloud/rename":
				if (!copyMoveOrRename(req, user, data)) {
					return;
				}
				break;
			default:
				req.notFound();
				return;
		}
		req.json(VendorApi.ok(data));
	}

	/** A folder by its code; without one, the top of the listing its path names ("/Private"). */
	private boolean list(Request req, String userId, JsonObject data) throws IOException {
		String code = req.field("fileCode");
		File dir = !code.isEmpty() ? fileOf(code, userId)
				: req.field("path").split("/").length > 1 && req.field("path").split("/")[1].equalsIgnoreCase("Private")
				? privateRoot(userId) : null;
		if (dir == null || !dir.isDirectory()) {
			req.json(VendorApi.refusal(0, -20007, "The folder is not there."));
			return false;
		}
		boolean teamTop = relative(dir).matches("teams/[^/]+/files");
		boolean top = teamTop || dir.equals(privateRoot(userId));
		data.addProperty("curFileCode", codeOf(dir));
		data.addProperty("curParentFileID", top ? "" : codeOf(dir.getParentFile()));
		JsonArray items = new JsonArray();
		File[] children = dir.listFiles();
		java.util.Arrays.sort(children);
		for (File child : children) {
			JsonObject item = new JsonObject();
			if (teamTop) {
				if (child.isDirectory()) {
					item.addProperty("projectName", child.getName());
					item.addProperty("projectCode", codeOf(child));
					items.add(item);
				}
				continue;
			}
			String ext = child.isDirectory() ? "" : extension(child.getName());
			item.addProperty("fileType", child.isDirectory() ? 1 : "pdf".equalsIgnoreCase(ext) ? 3 : 2);
			item.addProperty("fileName", ext.isEmpty() ? child.getName() : child.getName().substring(0, child.getName().length() - ext.length() - 1));
			item.addProperty("suffixName", ext);
			item.addProperty("fileCode", codeOf(child));
			item.addProperty("updateTimeStamp", child.lastModified() / 1000);
			item.addProperty("fileSize", child.length());
			items.add(item);
		}
		data.add(teamTop ? "projectData" : "fileData", items);
		return true;
	}

	/** The file an upload writes: the file of its code, else a new one in its folder. */
	private File uploadTarget(Request req, String userId) throws IOException {
		if (!req.field("fileCode").isEmpty()) {
			File file = fileOf(req.field("fileCode"), userId);
			return file != null && file.isFile() ? file : null;
		}
		String code = !req.field("parentCode").isEmpty() ? req.field("parentCode") : req.field("rootFolderCode");
		File dir = code.isEmpty() ? privateRoot(userId) : fileOf(code, userId);
		return dir != null && dir.isDirectory() && validName(req.field("fileName")) ? new File(dir, req.field("fileName")) : null;
	}

	private boolean copyMoveOrRename(Request req, JsonObject user, JsonObject data) throws IOException {
		String userId = user.get("userID").getAsString();
		File source = fileOf(req.field("fileCode"), userId);
		boolean rename = req.path.endsWith("rename");
		File dir = source == null ? null : rename ? source.getParentFile() : fileOf(req.field("folderCode"), userId);
		if (source == null || dir == null || !dir.isDirectory()) {
			req.json(VendorApi.refusal(0, -20007, "The file is not there."));
			return false;
		}
		String name = req.field("displayName").isEmpty() ? source.getName() : req.field("displayName");
		// A rename names a file without its extension, which it keeps.
		if (rename && source.isFile() && !extension(source.getName()).isEmpty()) {
			name += "." + extension(source.getName());
		}
		File target = new File(dir, name);
		if (!validName(name) || (source.isDirectory() && target.toPath().startsWith(source.toPath()))) {
			req.json(VendorApi.refusal(0, 19, "The name is not allowed."));
			return false;
		}
		if (target.exists() && !target.equals(source)) {
			if (rename || !"true".equals(req.field("isOverwrite"))) {
				req.json(VendorApi.refusal(0, source.isDirectory() ? 7 : 6, "It exists."));
				return false;
			}
			moveCodes(target, null);
			ProviderApis.delete(target);
		}
		if (!rename && "true".equals(req.field("keepOrigin"))) {
			copyTree(source, target);
			record(user, target, "copied");
		} else {
			Files.move(source.toPath(), target.toPath());
			moveCodes(source, target);
			record(user, target, rename ? "renamed" : "moved");
		}
		data.addProperty("fileCode", codeOf(target));
		data.addProperty("fileSize", size(target));
		return true;
	}

	// ---- teams

	/** A record of who did what to which file, kept by the file's team. */
	private void record(JsonObject user, File file, String content) throws IOException {
		String path = relative(file);
		String teamCode = teamOf(path);
		if (teamCode == null) {
			return;
		}
		String[] parts = path.split("/");
		File recordsFile = new File(folder, "teams/" + teamCode + "/records.json");
		JsonArray records = recordsFile.isFile() ? VendorApi.read(recordsFile).getAsJsonArray() : new JsonArray();
		JsonObject item = new JsonObject();
		Date now = new Date();
		item.addProperty("id", Long.toString(System.nanoTime(), 36));
		item.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(now));
		item.addProperty("time", new SimpleDateFormat("HH:mm").format(now));
		item.addProperty("userID", user.get("userID").getAsString());
		item.addProperty("userName", user.get("userName").getAsString());
		item.addProperty("projectCode", parts.length > 3 ? codeOf(new File(folder, "teams/" + teamCode + "/files/" + parts[3])) : "");
		item.addProperty("fileName", file.getName());
		item.addProperty("content", content);
		records.add(item);
		VendorApi.write(recordsFile, records);
	}

	private void team(Request req, JsonObject user, String call) throws IOException {
		String userId = user.get("userID").getAsString();
		if (call.equals("list") || call.equals("create")) {
			if (call.equals("create")) {
				if (!validName(req.field("teamName"))) {
					req.json(VendorApi.refusal(0, 19, "The name is not allowed."));
					return;
				}
				String code = newCode("");
				File files = new File(folder, "teams/" + code + "/files");
				files.mkdirs();
				codes.setProperty(code, relative(files));
				saveCodes();
				JsonObject team = new JsonObject();
				team.addProperty("teamCode", code);
				team.addProperty("teamName", req.field("teamName"));
				// a stand-in passes no licence: every team it makes is expired
				team.addProperty("isExpired", true);
				JsonArray members = new JsonArray();
				members.add(userId);
				team.add("members", members);
				VendorApi.write(new File(folder, "teams/" + code + "/team.json"), team);
			}
			JsonArray teams = new JsonArray();
			File[] dirs = new File(folder, "teams").listFiles();
			for (int i = 0; dirs != null && i < dirs.length; i++) {
				if (isMember(dirs[i].getName(), userId)) {
					JsonObject team = team(dirs[i].getName());
					team.remove("members");
					teams.add(team);
				}
			}
			req.json(VendorApi.ok(teams));
			return;
		}
		if (call.equals("upload")) {
			byte[] image = req.files.get("file");
			String name = Long.toString(System.nanoTime(), 36) + ".jpg";
			File file = new File(folder, "uploads/" + name);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), image == null ? new byte[0] : image);
			JsonObject answer = VendorApi.ok(null);
			answer.addProperty("webUrl", req.host() + "/files/" + name);
			req.json(answer);
			return;
		}
		if (call.equals("note/assign")) {
			// it names only the member; the assign screen then keeps the executor on the note (note/update)
			req.json(VendorApi.ok(null));
			return;
		}
		String teamCode = call.equals("records") ? req.field("teamCode") : null;
		if (teamCode == null) {
			String path = codes.getProperty(req.field("fileCode"));
			teamCode = path == null ? null : teamOf(path);
		}
		if (!isMember(teamCode, userId)) {
			req.json(VendorApi.refusal(0, -20003, "Not a member of the team."));
			return;
		}
		File teamDir = new File(folder, "teams/" + teamCode);
		switch (call) {
			case "records":
				req.json(records(req, teamDir));
				return;
			case "note/detail":
			case "note/update": {
				File notesFile = new File(teamDir, "notes/" + req.field("fileCode") + ".json");
				JsonArray notes = notesFile.isFile() ? VendorApi.read(notesFile).getAsJsonArray() : new JsonArray();
				for (JsonElement note : notes) {
					String uuid = note.getAsJsonObject().get("noteuuid").getAsString();
					// the assign screen sends the note's uuid in Base64
					if (uuid.equals(req.field("uuid")) || Base64.getEncoder().encodeToString(uuid.getBytes(StandardCharsets.UTF_8)).equals(req.field("uuid"))) {
						if (call.equals("note/update")) {
							// whichever field paramName names, its value comes as noteState
							String field = req.field("paramName");
							note.getAsJsonObject().addProperty(field.equals("NoteState") ? "noteState" : field, req.field("noteState"));
							VendorApi.write(notesFile, notes);
						}
						JsonArray found = new JsonArray();
						found.add(note);
						req.json(VendorApi.ok(found));
						return;
					}
				}
				req.json(VendorApi.refusal(0, -20007, "The note is not there."));
				return;
			}
			case "note/comments": {
				File comments = new File(teamDir, "comments/" + req.field("issueCode") + ".json");
				req.json(VendorApi.ok(comments.isFile() ? VendorApi.read(comments) : new JsonArray()));
				return;
			}
			case "note/comment/add": {
				File comments = new File(teamDir, "comments/" + req.field("issueCode") + ".json");
				JsonArray list = comments.isFile() ? VendorApi.read(comments).getAsJsonArray() : new JsonArray();
				JsonObject comment = new JsonObject();
				comment.addProperty("userName", user.get("userName").getAsString());
				comment.addProperty("portrait", user.get("headImage").getAsString());
				comment.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				comment.addProperty("content", req.field("content"));
				list.add(comment);
				VendorApi.write(comments, list);
				req.json(VendorApi.ok(null));
				return;
			}
			default:
				req.notFound();
		}
	}

	/** One page of the team's records, newest first by date, with the names of users and projects. */
	private JsonObject records(Request req, File teamDir) throws IOException {
		File recordsFile = new File(teamDir, "records.json");
		JsonArray all = recordsFile.isFile() ? VendorApi.read(recordsFile).getAsJsonArray() : new JsonArray();
		List<JsonObject> chosen = new ArrayList<JsonObject>();
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject item = all.get(i).getAsJsonObject();
			String user = req.field("userID");
			String project = req.field("projectCode");
			if ((user.isEmpty() || user.equals("0") || user.equals(item.get("userID").getAsString()))
					&& (project.isEmpty() || project.equals("0") || project.equals(item.get("projectCode").getAsString()))) {
				chosen.add(item);
			}
		}
		int page = req.field("page").isEmpty() ? 0 : Integer.parseInt(req.field("page"));
		JsonArray dates = new JsonArray();
		JsonObject users = new JsonObject();
		for (int i = page * RECORDS_PER_PAGE; i < Math.min(chosen.size(), (page + 1) * RECORDS_PER_PAGE); i++) {
			JsonObject item = chosen.get(i);
			JsonObject last = dates.size() == 0 ? null : dates.get(dates.size() - 1).getAsJsonObject();
			if (last == null || !last.get("date").getAsString().equals(item.get("date").getAsString())) {
				last = new JsonObject();
				last.addProperty("date", item.get("date").getAsString());
				last.add("records", new JsonArray());
				dates.add(last);
			}
			last.getAsJsonArray("records").add(item);
			users.addProperty(item.get("userID").getAsString(), item.get("userName").getAsString());
		}
		JsonObject projects = new JsonObject();
		File[] dirs = new File(teamDir, "files").listFiles();
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			if (dirs[i].isDirectory()) {
				projects.addProperty(codeOf(dirs[i]), dirs[i].getName());
			}
		}
		JsonObject answer = VendorApi.ok(dates);
		answer.add("users", users);
		answer.add("projects", projects);
		return answer;
	}
}

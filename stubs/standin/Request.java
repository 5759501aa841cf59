/*
 * Part of the STAND-IN servers (not part of this project; see StandInServer): one request to the
 * loopback server, with the fields of its query, form or multipart body, and its answers.
 */
package standin;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Request {
	final HttpExchange exchange;
	final String path;
	/** The text fields of the query and of the body. */
	final Map<String, String> fields = new HashMap<String, String>();
	/** The file parts of a multipart body, by field name. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	Request(HttpExchange exchange) throws IOException {
		this.exchange = exchange;
		this.path = exchange.getRequestURI().getPath();
		fields.putAll(ProviderApis.query(exchange));
		byte[] body = ProviderApis.bytes(exchange);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			for (Map.Entry<String, byte[]> part : ProviderApis.multipart(type, body)) {
				String headers = part.getKey();
				String name = attribute(headers, "name");
				// A file or stream part names a file, or a type that is not text.
				if (attribute(headers, "filename") != null || !headers.toLowerCase().contains("content-type: text/")
						&& headers.toLowerCase().contains("content-type:")) {
					files.put(name, part.getValue());
				} else {
					fields.put(name, new String(part.getValue(), StandardCharsets.UTF_8));
				}
			}
		} else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			fields.putAll(ProviderApis.pairs(new String(body, StandardCharsets.UTF_8)));
		}
	}

	private static String attribute(String headers, String name) {
		int at = headers.indexOf(" " + name + "=\"");
		if (at < 0) {
			return null;
		}
		int from = at + name.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	String field(String name) {
		String value = fields.get(name);
		return value == null ? "" : value;
	}

	/** The token of "Authorization: Bearer ...", or of an access_token field. */
	String token() {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("Bearer ")) {
			return header.substring(7);
		}
		return field("access_token");
	}

	/** This server's address as the client reached it. */
	String host() {
		return "http://" + exchange.getRequestHeaders().getFirst("Host");
	}

	void send(int status, String type, byte[] body) throws IOException {
		ProviderApis.send(exchange, status, type, body);
	}

	void json(JsonElement json) throws IOException {
		send(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	void html(String title, String body) throws IOException {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
		send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	void redirect(String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		send(302, "text/plain", new byte[0]);
	}

	void notFound() throws IOException {
		send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}
}

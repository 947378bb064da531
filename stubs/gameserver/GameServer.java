/*
 * Stand-in for the game's server, which is not rebuilt: the GSC endpoints (authentication,
 * current user, bank debit), a JSON-RPC endpoint and the CDN, served in memory on loopback.
 * The bank answers unpaid: no transaction ever reaches a paid state.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
	private static String url;
	private final Set<String> temporaryTokens = new HashSet<String>();
	private final Set<String> sessions = new HashSet<String>();
	private final Map<String, JSONObject> transactions = new HashMap<String, JSONObject>();
	private final JSONObject user = new JSONObject();

	private interface Handler {
		void handle(HttpExchange exchange, Map<String, String> params) throws Exception;
	}

	/**
	 * Starts the server once on a free loopback port, points the gsc.host and ralnevan.server
	 * settings at it, and returns its base URL.
	 */
	public static synchronized String start() throws IOException, JSONException {
		if (url == null) {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			new GameServer().serve(server);
			server.start();
			String host = "localhost:" + server.getAddress().getPort();
			System.setProperty("gsc.host", host);
			System.setProperty("ralnevan.server", "http://" + host);
			url = "http://" + host;
		}
		return url;
	}

	private void serve(HttpServer server) throws JSONException {
		user.put("id", "1001").put("nickname", "stand-in player").put("grade", "3");
		route(server, "/PHP/auth/temporary_credential.php", (exchange, params) -> {
			if (!params.containsKey("sandbox")) {
				error(exchange, 400, "sandbox is missing");
				return;
			}
			String token = UUID.randomUUID().toString();
			temporaryTokens.add(token);
			reply(exchange, 200, new JSONObject().put("oauth_token", token));
		});
		route(server, "/PHP/auth/token_credential.php", (exchange, params) -> {
			// Here a verifier counts only if it equals an oauth_token this stub issued, and it is
			// removed on first use, so a second exchange with the same token gets 401.
			if (!temporaryTokens.remove(params.get("verifier"))) {
				error(exchange, 401, "unknown verifier");
				return;
			}
			exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + newSession() + "; Path=/");
			reply(exchange, 200, new JSONObject());
		});
		route(server, "/PHP/people/getCurrentUser.php", (exchange, params) -> {
			if (!sessions.contains(session(exchange))) {
				error(exchange, 401, "no session");
				return;
			}
			JSONObject userData = new JSONObject();
			for (String field : params.get("fields").split(",")) {
				userData.putOpt(field.trim(), user.opt(field.trim()));
			}
			reply(exchange, 200, new JSONObject().put("userData", userData));
		});
		route(server, "/PHP/bankdebit/create_transaction.php", (exchange, params) -> {
			String id = "tr" + (transactions.size() + 1);
			transactions.put(id, new JSONObject().put("id", id).put("state", "new")
					.put("comment", "item " + params.get("item_id") + " x " + params.get("quantity")));
			reply(exchange, 201, new JSONObject().put("id", id));
		});
		route(server, "/PHP/bankdebit/start_transaction.php", (exchange, params) -> {
			JSONObject transaction = transactions.get(params.get("tid"));
			if (transaction == null) {
				error(exchange, 404, "unknown transaction");
				return;
			}
			// Started, it waits for a payment that never comes.
			transaction.put("state", "open");
			reply(exchange, 200, new JSONObject().put("id", transaction.getString("id")));
		});
		route(server, "/PHP/bankdebit/get_transaction.php", (exchange, params) -> {
			JSONObject transaction = transactions.get(params.get("tid"));
			if (transaction == null) {
				error(exchange, 404, "unknown transaction");
				return;
			}
			reply(exchange, 200, new JSONObject().put("response", transaction));
		});
		route(server, "/jsonrpc", (exchange, params) -> {
			JSONObject request = new JSONObject(params.get(""));
			String session = session(exchange);
			if (session == null) {
				exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + newSession() + "; Path=/");
			}
			String data = request.getString("method") + "(" + request.getJSONObject("params").getString("data")
					+ ") session=" + (session == null ? "none" : session);
			reply(exchange, 200, new JSONObject().put("jsonrpc", "2.0").put("id", request.get("id"))
					.put("result", new JSONObject().put("data", data)));
		});
		route(server, "/cdn/", (exchange, params) -> {
			String name = exchange.getRequestURI().getPath().substring("/cdn/".length()).replaceAll("\\.zip$", "");
			File folder = new File("stubs/cdn", name);
			if (!folder.isDirectory()) {
				error(exchange, 404, "no such file");
				return;
			}
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (ZipOutputStream out = new ZipOutputStream(zip)) {
				for (File file : folder.listFiles()) {
					out.putNextEntry(new ZipEntry(file.getName()));
					out.write(Files.readAllBytes(file.toPath()));
					out.closeEntry();
				}
			}
			send(exchange, 200, Base64.getEncoder().encode(zip.toByteArray()));
		});
	}

	private void route(HttpServer server, String path, Handler handler) {
		server.createContext(path, exchange -> {
			try {
				handler.handle(exchange, params(exchange));
			} catch (Exception e) {
				send(exchange, 500, ("{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/** The form fields of the body; a body that is no form stands under "". */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = new HashMap<String, String>();
		params.put("", body);
		for (String pair : body.split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2) {
				params.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
			}
		}
		return params;
	}

	private String newSession() {
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.add(session);
		return session;
	}

	private static String session(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				if (cookie.trim().startsWith("sessionid=")) {
					return cookie.trim().substring("sessionid=".length());
				}
			}
		}
		return null;
	}

	private static void error(HttpExchange exchange, int status, String message) throws IOException, JSONException {
		reply(exchange, status, new JSONObject().put("error", message));
	}

	private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		send(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

/*
 * Stand-in for the hospital's server, which can't be had here: a JDK HttpServer on the host and
 * port of the app's host setting. Accounts and the newest app version come from accounts.json
 * beside this file; every JSON body posted to api/index.php is kept under its fun; files/ is
 * served under /files/.
 */
package hospital;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalServer {
	static final Path DIR = Paths.get("stubs/server/hospital");
	/** what was posted, by fun */
	public final Map<String, List<JSONObject>> posted = new ConcurrentHashMap<>();
	/** the newest app version, offered with files/yx129.apk */
	public volatile int version;
	private final JSONArray accounts;
	private final String host;
	private final HttpServer server;

	/** @param host the app's host setting, ending in / */
	public HospitalServer(String host) throws Exception {
		JSONObject data = new JSONObject(Files.readString(DIR.resolve("accounts.json")));
		accounts = data.getJSONArray("accounts");
		version = data.getInt("version");
		this.host = host;
		URI uri = URI.create(host);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/api/index.php", this::api);
		server.createContext("/files/", exchange -> {
			Path file = DIR.resolve("files").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
			reply(exchange, Files.exists(file) ? 200 : 404, Files.exists(file) ? Files.readAllBytes(file) : new byte[0]);
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void api(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		String fun = query.substring(query.indexOf("fun=") + 4).split("&")[0];
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String reply;
		try {
			// get_location posts its JSON URL-encoded
			JSONObject in = new JSONObject(body.startsWith("{") ? body : URLDecoder.decode(body, StandardCharsets.UTF_8));
			posted.computeIfAbsent(fun, k -> new CopyOnWriteArrayList<>()).add(in);
			JSONObject out = new JSONObject().put("code", 100);
			if (fun.equals("phone_login")) {
				login(in, out);
			} else if (fun.equals("get_final_version")) {
				out.put("version", version).put("url", host + "files/yx129.apk");
			}
			reply = out.toString();
		} catch (JSONException e) {
			reply = "{\"code\":400,\"msg\":\"参数错误\"}";
		}
		reply(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
	}

	private void login(JSONObject in, JSONObject out) throws JSONException {
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject account = accounts.getJSONObject(i);
			if (!account.getString("phone").equals(in.optString("phone"))) {
				continue;
			}
			if (!account.getString("password").equals(in.optString("password"))) {
				out.put("code", 101).put("msg", "密码错误");
				return;
			}
			String home = host + "index.php?acc_id=" + account.getString("acc_id") + "&title=" + URLEncoder.encode("首页", StandardCharsets.UTF_8);
			JSONArray menu = new JSONArray();
			for (int j = 0; j < account.getJSONArray("menu").length(); j++) {
				JSONObject item = account.getJSONArray("menu").getJSONObject(j);
				menu.put(new JSONObject().put("title", item.getString("title")).put("url", host + item.getString("url")));
			}
			out.put("acc_id", account.getString("acc_id")).put("is_doctor", account.getString("is_doctor"))
					.put("url", home).put("index_url", home).put("menu", menu);
			return;
		}
		out.put("code", 102).put("msg", "账号不存在");
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}

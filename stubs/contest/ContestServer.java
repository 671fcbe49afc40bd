/*
 * Stand-in for the contest server (not to be had here): answers the app's signed requests on a
 * loopback port. A request is /contest/service?_json=<encoded JSON>&signature=<HMAC-SHA1 of "_json=" plus
 * the encoded JSON, keyed with the Base64-URL-decoded secret>; a wrong signature or app key gets 403.
 */
package contest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class ContestServer {

	public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
	public final Map<String, String> registrations = new ConcurrentHashMap<String, String>();
	private final HttpServer server;
	private final String appKey;
	private final String secretKey;

	public ContestServer(int port, String appKey, String secretKey) throws IOException {
		this.appKey = appKey;
		this.secretKey = secretKey;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/contest/service", this::service);
		server.createContext("/contest/page", exchange -> reply(exchange, 200, "text/html",
				"<html><body><script>function onBack(){history.back();}</script><h1>Contest</h1>"
				+ "<a href=\"command://updateBadge?count=1\">Badge</a> <a href=\"command://exit\">Exit</a></body></html>"));
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/contest/" + path;
	}

	public void stop() {
		server.stop(0);
	}

	private void service(HttpExchange exchange) throws IOException {
		try {
			String query = exchange.getRequestURI().getRawQuery();
			int sign = query.lastIndexOf("&signature=");
			String json = query.substring("_json=".length(), sign);
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(Base64.getUrlDecoder().decode(secretKey), "HmacSHA1"));
			String expected = Base64.getUrlEncoder().encodeToString(mac.doFinal(("_json=" + json).getBytes()));
			JSONObject request = new JSONObject(URLDecoder.decode(json.replace("+", "%2B"), "UTF-8"));
			System.out.println("contest server received: " + request);
			if (!expected.equals(query.substring(sign + "&signature=".length()))
					|| !appKey.equals(request.optString("appKey"))) {
				reply(exchange, 403, "application/json", "{\"error\":\"bad signature or app key\"}");
				return;
			}
			received.add(request);
			String action = request.getString("action");
			JSONObject answer = new JSONObject().put("action", action);
			if ("auth".equals(action)) {
				answer.put("ua", UUID.nameUUIDFromBytes((request.optString("audid") + appKey).getBytes()).toString())
						.put("show", "1").put("bannerText", "Win a free app today!").put("badges", "0")
						.put("url", url("page"));
			} else if ("registerPush".equals(action)) {
				registrations.put(request.getString("ua"), request.getString("registrationId"));
				answer.put("status", "ok");
			} else {
				reply(exchange, 400, "application/json", "{\"error\":\"unknown action\"}");
				return;
			}
			reply(exchange, 200, "application/json", answer.toString());
		} catch (Exception e) {
			reply(exchange, 400, "application/json", "{\"error\":" + JSONObject.quote(e.toString()) + "}");
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}

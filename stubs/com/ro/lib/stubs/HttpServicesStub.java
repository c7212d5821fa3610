/*
 * Stand-in for the two outside HTTP services that the senders call, the SMS gateway and the Parse
 * push service, on localhost at the port its caller picks. It keeps what it is sent, for the example
 * and the tests; it delivers nothing further.
 */
package com.ro.lib.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.IOUtils;

public class HttpServicesStub {

	private final HttpServer server;
	private final Map<String, Map<String, String>> smsJobs = Collections.synchronizedMap(new LinkedHashMap<>());
	private final List<Map<String, String>> pushes = new CopyOnWriteArrayList<>();

	public HttpServicesStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/sms/send", exchange -> {
			synchronized (smsJobs) {
				String jobNo = String.valueOf(1000 + smsJobs.size());
				smsJobs.put(jobNo, query(exchange));
				answer(exchange, 200, jobNo);
			}
		});
		server.createContext("/sms/delivery", exchange -> {
			String jobNo = query(exchange).get("sms_job_no");
			Map<String, String> sms = smsJobs.get(jobNo);
			answer(exchange, 200, sms == null ? "There Is No Data"
					: "Delivered~" + jobNo + "~" + sms.get("phoneNumber") + "~" + sms.get("from") + "~" + System.currentTimeMillis());
		});
		server.createContext("/push", exchange -> {
			String appId = exchange.getRequestHeaders().getFirst("X-Parse-Application-Id");
			String restKey = exchange.getRequestHeaders().getFirst("X-Parse-REST-API-Key");
			// Any non-null pair of keys is accepted and stored here. The Parse REST API, unlike
			// this stub, also rejects keys that match no app, with the same 401 unauthorized
			// error.
			if (!"POST".equals(exchange.getRequestMethod()) || appId == null || restKey == null) {
				answer(exchange, 401, "{\"error\":\"unauthorized\"}");
				return;
			}
			Map<String, String> push = new LinkedHashMap<>();
			push.put("appId", appId);
			push.put("restKey", restKey);
			push.put("body", IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
			pushes.add(push);
			answer(exchange, 200, "{\"result\":true}");
		});
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public Map<String, Map<String, String>> getSmsJobs() {
		return smsJobs;
	}

	public List<Map<String, String>> getPushes() {
		return pushes;
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] keyValue = pair.split("=", 2);
			params.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
		}
		return params;
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

/*
 * Stand-in for the game's own server (see README), which is not part of this repository. It
 * answers the two paths the app calls, R.string.feedbackURL and R.string.timeURL, on 127.0.0.1:
 *   POST /feedback  keeps the form's "message" (with the device fields) in feedback.txt under its
 *                   folder and answers "1"; a post without a message answers "0".
 *   /time           answers the current time in epoch milliseconds.
 * Run alone: java -cp target/classes com.melberex.server.GameServer [port] [folder]
 */
package com.melberex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GameServer {
	public static final int PORT = 8089;

	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/feedback", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
				String message = form.get("message");
				if (!"POST".equals(exchange.getRequestMethod()) || message == null || message.isEmpty()) {
					answer(exchange, "0");
					return;
				}
				folder.mkdirs();
				FileOutputStream out = new FileOutputStream(new File(folder, "feedback.txt"), true);
				try {
					out.write((form.toString() + "\n").getBytes(StandardCharsets.UTF_8));
				} finally {
					out.close();
				}
				answer(exchange, "1");
			}
		});
		server.createContext("/time", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				readAll(exchange.getRequestBody());
				answer(exchange, String.valueOf(System.currentTimeMillis()));
			}
		});
		server.start();
		return server;
	}

	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String readAll(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		File folder = new File(args.length > 1 ? args[1] : "target/feedback");
		start(port, folder);
		System.out.println("Game server on 127.0.0.1:" + port + ", feedback kept in " + folder);
	}
}

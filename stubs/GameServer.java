// A stand-in for the memory game's server, which is not part of this project: it keeps players and
// rooms in memory, answers the lobby's requests in plain text and prints each one.
// Run: java stubs/GameServer.java [port] [player ...]  (port 8765 by default; the players are
// those already on the server).
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class GameServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
		System.out.println("Game server stand-in on http://127.0.0.1:" + port);
	}

	public static HttpServer start(int port, String... players) throws IOException {
		Set<String> playerNames = new LinkedHashSet<>(Arrays.asList(players));
		// Each open room, under its host's name, with the player who joined it ("" while nobody has).
		Map<String, String> rooms = new LinkedHashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String request = exchange.getRequestURI().getPath().substring(1);
			Map<String, String> query = new HashMap<>();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
				String[] keyValue = pair.split("=", 2);
				query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
			String name = query.get("name");
			String answer;
			switch (request) {
				case "addPlayer":
					answer = playerNames.add(name) ? "SUCCESS" : "PLAYER_EXISTS";
					break;
				case "players":
					answer = String.join("\n", playerNames);
					break;
				case "addRoom":
					answer = rooms.putIfAbsent(name, "") == null ? "SUCCESS" : "ERROR";
					break;
				case "deleteRoom":
					rooms.remove(name);
					answer = "SUCCESS";
					break;
				case "rooms":
					answer = rooms.keySet().stream().map(room -> room + "[ROOM]").collect(Collectors.joining("\n"));
					break;
				case "joinRoom":
					answer = rooms.replace(query.get("room"), "", query.get("player")) ? "SUCCESS" : "ERROR";
					break;
				default:
					answer = "ERROR";
			}
			System.out.println(request + " " + query + " -> " + answer.replace("\n", ", "));
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length > 0 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}

/*
 * Each call joins a path to the server address from the "memorygame.server" property and reads the
 * whole answer with a blocking read. The non-empty lines are collected, and the status calls keep
 * only the first of them. No state is shared between calls, so each request opens its own
 * connection.
 */
package com.bridaro.memorygame.onlinemy;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests to the game's server over HTTP, one line of the answer a status or a name. The server's
 * address is the "memorygame.server" system property, by default the stand-in server on this
 * machine. A failed request gives "ERROR" or an empty list.
 */
public class NetworkHandler {

	public static String addPlayer(String playerName) {
		return status("addPlayer?name=" + encode(playerName));
	}

	public static List<String> downloadPlayers() {
		return request("players");
	}

	/**
	 * The answer is thrown away, so a failed delete shows up only in the log.
	 */
	public static void deleteRoom(String playerName) {
		request("deleteRoom?name=" + encode(playerName));
	}

	/**
	 * Room names come with their "[ROOM]" marker.
	 */
	public static List<String> downloadRooms() {
		return request("rooms");
	}

	public static String addRoom(String playerName) {
		return status("addRoom?name=" + encode(playerName));
	}

	public static String joinRoom(String roomName, String playerName) {
		return status("joinRoom?room=" + encode(roomName) + "&player=" + encode(playerName));
	}

	private static String status(String path) {
		List<String> answer = request(path);
		// An empty list comes from either a failed request or a blank answer, and both give
		// "ERROR".
		return answer.isEmpty() ? "ERROR" : answer.get(0);
	}

	private static List<String> request(String path) {
		List<String> lines = new ArrayList<>();
		String server = System.getProperty("memorygame.server", "http://127.0.0.1:8765");
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(server + "/" + path).openStream(), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are dropped, so an empty answer, such as a server with no rooms,
				// gives an empty list.
				if (!line.isEmpty()) {
					lines.add(line);
				}
			}
		} catch (IOException e) {
			Log.e("NetworkHandler", path, e);
			// Lines read before the failure are discarded, so callers never get a partial answer.
			lines.clear();
		}
		return lines;
	}

	private static String encode(String value) {
		try {
			// Spaces become "+" and "&" or "=" are escaped, so a name cannot add query parameters;
			// for example, "a b&c" is sent as a+b%26c.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

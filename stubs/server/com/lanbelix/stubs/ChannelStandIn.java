package com.lanbelix.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's websocket channels: ws.example/v1/channels/{earthquakeId} (felt and
 * comment notices) and chat.example/v1/channels/{channelId} (chat). Each text message goes to
 * every client of that channel, the sender included: the app's clients skip their own notices by
 * senderId, and the chat shows the user's own message when it comes back. Chat messages are given
 * the server's time (ms) in "time".
 */
final class ChannelStandIn {

	private final Map<String, Set<WebSocket>> channels = new HashMap<>();

	MockResponse upgrade(String host, RecordedRequest request) {
		List<String> s = request.getRequestUrl().pathSegments();
		if (s.size() != 3 || !s.get(0).equals("v1") || !s.get(1).equals("channels"))
			return StandInServers.text(404, "Not Found");
		String channel = host + "/" + s.get(2);
		boolean chat = host.equals("chat.example");
		return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
			@Override
			public void onOpen(WebSocket webSocket, Response response) {
				synchronized (channels) {
					channels.computeIfAbsent(channel, key -> new HashSet<>()).add(webSocket);
				}
			}

			@Override
			public void onMessage(WebSocket webSocket, String text) {
				String message = chat ? stamp(text) : text;
				List<WebSocket> clients;
				synchronized (channels) {
					clients = new ArrayList<>(channels.getOrDefault(channel, Set.of()));
				}
				for (WebSocket client : clients)
					client.send(message);
			}

			@Override
			public void onClosing(WebSocket webSocket, int code, String reason) {
				leave(webSocket);
				webSocket.close(1000, null);
			}

			@Override
			public void onFailure(WebSocket webSocket, Throwable t, Response response) {
				leave(webSocket);
			}

			private void leave(WebSocket webSocket) {
				synchronized (channels) {
					channels.getOrDefault(channel, new HashSet<>()).remove(webSocket);
				}
			}
		});
	}

	private static String stamp(String text) {
		JsonObject message = JsonParser.parseString(text).getAsJsonObject();
		message.addProperty("time", System.currentTimeMillis());
		return message.toString();
	}
}

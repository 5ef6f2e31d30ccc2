package com.lanbelix.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's earthquake stream websocket at ioo-ws.example/v1/earthquakes. On a SYNC
 * command it sends the catalogue's earthquakes with magnitude at or above minMag, of the networks
 * in providers and updated after updatedAfter (ms), newest first, as SYNC_FRAME messages of
 * GeoJSON features, then one SYNC_CLOSE message; both echo the command's requestID.
 */
final class EarthquakeStreamStandIn extends WebSocketListener {

	private static final int FRAME_SIZE = 20;

	static MockResponse upgrade(RecordedRequest request) {
		if (!"/v1/earthquakes".equals(request.getRequestUrl().encodedPath()))
			return StandInServers.text(404, "Not Found");
		return new MockResponse().withWebSocketUpgrade(new EarthquakeStreamStandIn());
	}

	@Override
	public void onMessage(WebSocket webSocket, String text) {
		JsonObject command = JsonParser.parseString(text).getAsJsonObject();
		if (!command.has("command") || !"SYNC".equals(command.get("command").getAsString()))
			return;
		double minMag = command.has("minMag") ? command.get("minMag").getAsDouble() : 0.0;
		double updatedAfter = command.has("updatedAfter") ? command.get("updatedAfter").getAsDouble() : 0.0;
		Set<String> providers = new HashSet<>();
		if (command.has("providers"))
			for (JsonElement provider : command.getAsJsonArray("providers"))
				providers.add(provider.getAsString());
		List<Catalogue.Quake> quakes;
		try {
			quakes = Catalogue.read();
		} catch (IOException e) {
			webSocket.close(1011, "catalogue unreadable");
			return;
		}
		JsonArray data = new JsonArray();
		for (Catalogue.Quake q : quakes) {
			if (q.magnitude < minMag || q.updated <= updatedAfter || !providers.contains(q.network))
				continue;
			data.add(feature(q));
			if (data.size() == FRAME_SIZE) {
				webSocket.send(reply(command, "SYNC_FRAME", data).toString());
				data = new JsonArray();
			}
		}
		if (data.size() > 0)
			webSocket.send(reply(command, "SYNC_FRAME", data).toString());
		webSocket.send(reply(command, "SYNC_CLOSE", null).toString());
	}

	@Override
	public void onClosing(WebSocket webSocket, int code, String reason) {
		webSocket.close(1000, null);
	}

	private static JsonObject reply(JsonObject command, String name, JsonArray data) {
		JsonObject reply = new JsonObject();
		reply.add("topics", command.get("topics"));
		reply.add("clientID", command.get("clientID"));
		reply.addProperty("command", name);
		reply.add("requestID", command.get("requestID"));
		if (data != null)
			reply.add("data", data);
		return reply;
	}

	private static JsonObject feature(Catalogue.Quake q) {
		JsonObject properties = new JsonObject();
		properties.addProperty("code", q.id);
		properties.addProperty("mag", q.magnitude);
		properties.addProperty("place", q.place);
		properties.addProperty("time", Catalogue.formatUtc(q.time, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
		properties.addProperty("updated", Catalogue.formatUtc(q.updated, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
		properties.addProperty("provider", q.network);
		JsonArray coordinates = new JsonArray();
		coordinates.add(q.longitude);
		coordinates.add(q.latitude);
		coordinates.add(q.depth);
		JsonObject geometry = new JsonObject();
		geometry.addProperty("type", "Point");
		geometry.add("coordinates", coordinates);
		JsonObject feature = new JsonObject();
		feature.addProperty("type", "Feature");
		feature.add("geometry", geometry);
		feature.add("properties", properties);
		return feature;
	}
}

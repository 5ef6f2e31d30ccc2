package com.lanbelix.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's REST backend at ioo.example, kept in memory while it runs:
 * /v1/earthquakes/{id}/felt (POST a report, GET ?userId= the user's own or ?offset=&limit= a page
 * with the total count, DELETE /felt/{feltId}) and /v1/earthquakes/{id}/comments (GET a page,
 * newest first: all comments without replyTo, top-level ones with replyTo=None, the replies of a
 * comment with replyTo={commentId}; POST a comment, POST /comments/{parentId}/.reply, PATCH and
 * DELETE /comments/{commentId}, which also deletes its replies).
 */
final class IooStandIn {

	private final List<JsonObject> felts = new ArrayList<>();
	private final List<JsonObject> comments = new ArrayList<>();

	synchronized MockResponse dispatch(RecordedRequest request) {
		HttpUrl url = request.getRequestUrl();
		List<String> s = url.pathSegments();
		String method = request.getMethod();
		if (s.size() < 4 || !s.get(0).equals("v1") || !s.get(1).equals("earthquakes"))
			return StandInServers.text(404, "Not Found");
		String eventId = s.get(2);
		String itemId = s.size() > 4 ? s.get(4) : null;
		if (s.get(3).equals("felt")) {
			if (s.size() == 4 && method.equals("GET"))
				return page(felts, eventId, "userId", url.queryParameter("userId"), url);
			if (s.size() == 4 && method.equals("POST"))
				return createFelt(eventId, body(request));
			JsonObject felt = s.size() == 5 ? find(felts, eventId, itemId) : null;
			if (felt != null && method.equals("DELETE")) {
				felts.remove(felt);
				return new MockResponse().setResponseCode(204);
			}
		} else if (s.get(3).equals("comments")) {
			String replyTo = url.queryParameter("replyTo");
			if (s.size() == 4 && method.equals("GET"))
				return page(comments, eventId, "replyTo", "None".equals(replyTo) ? "" : replyTo, url);
			if (s.size() == 4 && method.equals("POST"))
				return createComment(eventId, null, body(request));
			if (s.size() == 6 && s.get(5).equals(".reply") && method.equals("POST"))
				return find(comments, eventId, itemId) != null
						? createComment(eventId, itemId, body(request))
						: StandInServers.text(404, "Not Found");
			JsonObject comment = s.size() == 5 ? find(comments, eventId, itemId) : null;
			if (comment != null && method.equals("PATCH")) {
				comment.addProperty("comment", body(request).get("comment").getAsString());
				comment.addProperty("updatedAt", now());
				return StandInServers.json(200, withAnswers(comment));
			}
			if (comment != null && method.equals("DELETE")) {
				Set<String> gone = new HashSet<>();
				gone.add(itemId);
				// Replies go with their comment, down every level.
				for (int before = 0; before != gone.size(); ) {
					before = gone.size();
					for (JsonObject c : comments)
						if (c.has("replyTo") && gone.contains(c.get("replyTo").getAsString()))
							gone.add(c.get("id").getAsString());
				}
				comments.removeIf(c -> gone.contains(c.get("id").getAsString()));
				return new MockResponse().setResponseCode(204);
			}
		}
		return StandInServers.text(404, "Not Found");
	}

	private MockResponse createFelt(String eventId, JsonObject body) {
		String userId = body.get("userId").getAsString();
		for (JsonObject felt : felts)
			if (felt.get("eventId").getAsString().equals(eventId) && felt.get("userId").getAsString().equals(userId))
				return StandInServers.json(200, felt);
		JsonObject felt = new JsonObject();
		felt.addProperty("id", UUID.randomUUID().toString());
		felt.addProperty("eventId", eventId);
		felt.addProperty("userId", userId);
		felt.addProperty("createdAt", now());
		felts.add(felt);
		return StandInServers.json(201, felt);
	}

	private MockResponse createComment(String eventId, String replyTo, JsonObject body) {
		JsonObject comment = new JsonObject();
		comment.addProperty("id", UUID.randomUUID().toString());
		comment.addProperty("eventId", eventId);
		comment.addProperty("userId", body.get("userId").getAsString());
		comment.addProperty("comment", body.get("comment").getAsString());
		if (replyTo != null)
			comment.addProperty("replyTo", replyTo);
		comment.addProperty("createdAt", now());
		comment.addProperty("updatedAt", now());
		comments.add(comment);
		return StandInServers.json(201, withAnswers(comment));
	}

	/**
	 * The items of one earthquake whose key equals value ("" = no such key, null = any), newest
	 * first, from offset (default 0) up to limit (default 10), with the count of all of them.
	 */
	private MockResponse page(List<JsonObject> items, String eventId, String key, String value, HttpUrl url) {
		int offset = url.queryParameter("offset") == null ? 0 : Integer.parseInt(url.queryParameter("offset"));
		int limit = url.queryParameter("limit") == null ? 10 : Integer.parseInt(url.queryParameter("limit"));
		List<JsonObject> matching = new ArrayList<>();
		for (int i = items.size() - 1; i >= 0; i--) {
			JsonObject item = items.get(i);
			String itemValue = item.has(key) ? item.get(key).getAsString() : "";
			if (item.get("eventId").getAsString().equals(eventId) && (value == null || value.equals(itemValue)))
				matching.add(item);
		}
		JsonArray page = new JsonArray();
		for (int i = offset; i < matching.size() && i < offset + limit; i++)
			page.add(items == comments ? withAnswers(matching.get(i)) : matching.get(i));
		JsonObject collection = new JsonObject();
		collection.addProperty("count", matching.size());
		collection.add("items", page);
		return StandInServers.json(200, collection);
	}

	private JsonObject withAnswers(JsonObject comment) {
		int answers = 0;
		for (JsonObject c : comments)
			if (c.has("replyTo") && c.get("replyTo").getAsString().equals(comment.get("id").getAsString()))
				answers++;
		JsonObject copy = comment.deepCopy();
		copy.addProperty("answers", answers);
		return copy;
	}

	private static JsonObject find(List<JsonObject> items, String eventId, String id) {
		for (JsonObject item : items)
			if (item.get("id").getAsString().equals(id) && item.get("eventId").getAsString().equals(eventId))
				return item;
		return null;
	}

	private static JsonObject body(RecordedRequest request) {
		return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
	}

	private static String now() {
		return Catalogue.formatUtc(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
	}
}

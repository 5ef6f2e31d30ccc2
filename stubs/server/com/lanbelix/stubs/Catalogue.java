package com.lanbelix.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in data, not a server: the earthquakes of stubs/catalogue.json (or the file named by the
 * system property stubs.catalogue) that the stand-in FDSN services and earthquake stream answer
 * from. The file is read again on every request, so a run can change it. "minutesAgo" and
 * "updatedMinutesAgo" count back from the moment of the request; "time" and "updated" give UTC
 * text instead.
 */
final class Catalogue {

	static final class Quake {
		String id;
		String network;
		String place;
		double magnitude;
		double latitude;
		double longitude;
		double depth;
		long time;
		long updated;
	}

	/**
	 * All earthquakes, newest first; times are whole seconds.
	 */
	static List<Quake> read() throws IOException {
		String path = System.getProperty("stubs.catalogue", "stubs/catalogue.json");
		JsonObject root = JsonParser.parseString(Files.readString(Paths.get(path))).getAsJsonObject();
		long now = System.currentTimeMillis() / 1000L * 1000L;
		List<Quake> quakes = new ArrayList<>();
		for (JsonElement element : root.getAsJsonArray("earthquakes")) {
			JsonObject o = element.getAsJsonObject();
			Quake q = new Quake();
			q.id = o.get("id").getAsString();
			q.network = o.get("network").getAsString();
			q.place = o.get("place").getAsString();
			q.magnitude = o.get("magnitude").getAsDouble();
			q.latitude = o.get("latitude").getAsDouble();
			q.longitude = o.get("longitude").getAsDouble();
			q.depth = o.get("depth").getAsDouble();
			q.time = o.has("time") ? parseUtc(o.get("time").getAsString()) : before(now, o.get("minutesAgo").getAsDouble());
			if (o.has("updated"))
				q.updated = parseUtc(o.get("updated").getAsString());
			else if (o.has("updatedMinutesAgo"))
				q.updated = before(now, o.get("updatedMinutesAgo").getAsDouble());
			else
				q.updated = q.time;
			quakes.add(q);
		}
		quakes.sort(Comparator.comparingLong((Quake q) -> q.time).reversed());
		return quakes;
	}

	private static long before(long now, double minutes) {
		return now - Math.round(minutes * 60.0) * 1000L;
	}

	/**
	 * Reads "2024-06-12", "2024-06-12T08:03:19", with an optional fraction and "Z", as UTC.
	 */
	static long parseUtc(String text) {
		String s = text.endsWith("Z") ? text.substring(0, text.length() - 1) : text;
		if (s.length() == 10)
			s += "T00:00:00";
		return LocalDateTime.parse(s).toInstant(ZoneOffset.UTC).toEpochMilli();
	}

	static String formatUtc(long millis, String pattern) {
		return DateTimeFormatter.ofPattern(pattern).withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(millis));
	}
}

package com.lanbelix.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the FDSN event web services (/fdsnws/event/1/query) of USGS, EMSC, IRIS, INGV and
 * GeoNet. Answers the catalogue's earthquakes of that network within starttime/endtime and at or
 * above minmagnitude (or minmag), ordered by orderby (time, time-asc, magnitude, magnitude-asc)
 * and cut to limit, in the format asked: geojson or json (each network's own property names) or
 * text (pipe-separated with its header line). No match gives HTTP 204 (or 404 with nodata=404).
 */
final class FdsnStandIn {

	static final Map<String, String> HOSTS = Map.of(
			"earthquake.usgs.gov", "USGS",
			"www.seismicportal.eu", "EMSC",
			"service.iris.edu", "IRIS",
			"webservices.rm.ingv.it", "INGV",
			"service.geonet.org.nz", "GeoNet");

	static MockResponse query(String network, RecordedRequest request) throws IOException {
		HttpUrl url = request.getRequestUrl();
		if (!"/fdsnws/event/1/query".equals(url.encodedPath()))
			return StandInServers.text(404, "Error 404: Not Found");
		long start;
		long end;
		double minMagnitude;
		int limit;
		try {
			String value = param(url, "starttime", "start");
			start = value == null ? Long.MIN_VALUE : Catalogue.parseUtc(value);
			value = param(url, "endtime", "end");
			end = value == null ? Long.MAX_VALUE : Catalogue.parseUtc(value);
			value = param(url, "minmagnitude", "minmag");
			minMagnitude = value == null ? -10.0 : Double.parseDouble(value);
			value = param(url, "limit", "limit");
			limit = value == null ? Integer.MAX_VALUE : Integer.parseInt(value);
		} catch (RuntimeException e) {
			return StandInServers.text(400, "Error 400: Bad Request\n\n" + e.getMessage());
		}
		String orderBy = param(url, "orderby", "orderby");
		String format = param(url, "format", "format");
		if (format == null)
			format = "xml";
		// Only geojson, json and text are served here, and any other format gets 400, including
		// xml; the real FDSN event services default to xml and answer it with QuakeML.
		if (!format.equals("geojson") && !format.equals("json") && !format.equals("text"))
			return StandInServers.text(400, "Error 400: Bad Request\n\nformat " + format + " is not served here");

		List<Catalogue.Quake> quakes = new ArrayList<>();
		// Only the network, the time window and the minimum magnitude filter here; maxmagnitude,
		// the latitude, longitude and radius limits and eventid are ignored, though the real FDSN
		// services apply them.
		for (Catalogue.Quake q : Catalogue.read())
			if (q.network.equals(network) && q.time >= start && q.time <= end && q.magnitude >= minMagnitude)
				quakes.add(q);
		Comparator<Catalogue.Quake> order = orderBy != null && orderBy.startsWith("magnitude")
				? Comparator.comparingDouble(q -> q.magnitude)
				: Comparator.comparingLong(q -> q.time);
		quakes.sort(orderBy != null && orderBy.endsWith("-asc") ? order : order.reversed());
		if (quakes.size() > limit)
			quakes = quakes.subList(0, limit);
		if (quakes.isEmpty())
			return new MockResponse().setResponseCode("404".equals(url.queryParameter("nodata")) ? 404 : 204);
		if (format.equals("text"))
			return StandInServers.text(200, text(network, quakes));
		return StandInServers.json(200, geojson(network, quakes));
	}

	private static String param(HttpUrl url, String name, String shortName) {
		String value = url.queryParameter(name);
		return value != null ? value : url.queryParameter(shortName);
	}

	private static String magnitudeType(double magnitude) {
		// The magnitude type is guessed from the size alone, whereas the real catalogues report
		// the type each event was measured with.
		return magnitude >= 5.5 ? "Mw" : magnitude >= 4.0 ? "mb" : "ML";
	}

	private static JsonObject geojson(String network, List<Catalogue.Quake> quakes) {
		JsonArray features = new JsonArray();
		for (Catalogue.Quake q : quakes) {
			JsonObject p = new JsonObject();
			// EMSC gives depth as a negative altitude, USGS and INGV as a positive depth.
			double depth = q.depth;
			if (network.equals("EMSC")) {
				depth = -q.depth;
				p.addProperty("source_id", q.id.substring(q.id.indexOf('_') + 1));
				p.addProperty("source_catalog", "EMSC-RTS");
				p.addProperty("lastupdate", Catalogue.formatUtc(q.updated, "yyyy-MM-dd'T'HH:mm:ss.S'Z'"));
				p.addProperty("time", Catalogue.formatUtc(q.time, "yyyy-MM-dd'T'HH:mm:ss.S'Z'"));
				p.addProperty("flynn_region", q.place.toUpperCase());
				p.addProperty("lat", q.latitude);
				p.addProperty("lon", q.longitude);
				p.addProperty("depth", q.depth);
				p.addProperty("evtype", "ke");
				p.addProperty("auth", "EMSC");
				p.addProperty("mag", q.magnitude);
				p.addProperty("magtype", magnitudeType(q.magnitude).toLowerCase());
				p.addProperty("unid", q.id);
			} else if (network.equals("INGV")) {
				p.add("eventId", q.id.matches("\\d+") ? new JsonPrimitive(Long.parseLong(q.id)) : new JsonPrimitive(q.id));
				p.addProperty("time", Catalogue.formatUtc(q.time, "yyyy-MM-dd'T'HH:mm:ss.SSSSSS"));
				p.addProperty("author", "SURVEY-INGV");
				p.addProperty("magType", magnitudeType(q.magnitude));
				p.addProperty("mag", q.magnitude);
				p.addProperty("magAuthor", "--");
				p.addProperty("type", "earthquake");
				p.addProperty("place", q.place);
				p.addProperty("version", 100);
			} else {
				p.addProperty("mag", q.magnitude);
				p.addProperty("place", q.place);
				p.addProperty("time", q.time);
				p.addProperty("updated", q.updated);
				// Status and tsunami are fixed values here, whereas USGS gives each event its own.
				p.addProperty("status", "reviewed");
				p.addProperty("tsunami", 0);
				p.addProperty("code", q.id);
				p.addProperty("magType", magnitudeType(q.magnitude).toLowerCase());
				p.addProperty("type", "earthquake");
				p.addProperty("title", "M " + q.magnitude + " - " + q.place);
			}
			JsonArray coordinates = new JsonArray();
			coordinates.add(q.longitude);
			coordinates.add(q.latitude);
			coordinates.add(depth);
			JsonObject geometry = new JsonObject();
			geometry.addProperty("type", "Point");
			geometry.add("coordinates", coordinates);
			JsonObject feature = new JsonObject();
			feature.addProperty("type", "Feature");
			feature.addProperty("id", q.id);
			feature.add("geometry", geometry);
			feature.add("properties", p);
			features.add(feature);
		}
		JsonObject collection = new JsonObject();
		collection.addProperty("type", "FeatureCollection");
		collection.add("features", features);
		return collection;
	}

	/**
	 * IRIS names places in upper case; GeoNet adds an EventType column and a "Z" to its times.
	 */
	private static String text(String network, List<Catalogue.Quake> quakes) {
		boolean geoNet = network.equals("GeoNet");
		StringBuilder b = new StringBuilder("#EventID | Time | Latitude | Longitude | Depth/km | Author | Catalog"
				+ " | Contributor | ContributorID | MagType | Magnitude | MagAuthor | EventLocationName");
		b.append(geoNet ? " | EventType\n" : "\n");
		for (Catalogue.Quake q : quakes) {
			String time = Catalogue.formatUtc(q.time, geoNet ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss");
			String author = geoNet ? "WEL(GNS_Primary)" : "us";
			b.append(String.join("|", q.id, time, String.valueOf(q.latitude), String.valueOf(q.longitude),
					String.valueOf(q.depth), author, geoNet ? "GeoNet" : "NEIC PDE", geoNet ? "WEL" : "us", q.id,
					magnitudeType(q.magnitude), String.valueOf(q.magnitude), author,
					geoNet ? q.place : q.place.toUpperCase()));
			b.append(geoNet ? "|earthquake\n" : "\n");
		}
		return b.toString();
	}
}

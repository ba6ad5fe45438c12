/*
 * Answers Directions and Geocoding requests from the shop data's places alone, with JSON shaped
 * like Google's: directions gives one route with one straight leg and one step, and geocode gives
 * one result built from one place. Google's answers also carry durations, an overview polyline on
 * each route and, for reverse geocoding, several results from street to country, none of which
 * these answers have.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

/*
 * Stand-in of Google's Directions and Geocoding web services, part of ShopServer. Distances are
 * great-circle distances; addresses come from the nearest (or the named) place of shop-data.json.
 * A place without a name is outside any neighbourhood (no sublocality); no road reaches a spot more
 * than 50 km from every place.
 */
final class Maps {
	private static final double EARTH_RADIUS_M = 6371000;

	private final JSONArray places;

	Maps(JSONArray places) {
		this.places = places;
	}

	/** maps/api/directions/json?origin=lat,lng&destination=lat,lng: one route with one leg of one step. */
	JSONObject directions(Map<String, String> p) throws JSONException {
		double[] from = latLng(p.get("origin"));
		double[] to = latLng(p.get("destination"));
		JSONObject answer = new JSONObject().put("routes", new JSONArray());
		// Origin and destination must be "lat,lng" here, whereas Google's also takes addresses and
		// place ids and answers NOT_FOUND for one it cannot geocode.
		if (from == null || to == null) {
			return answer.put("status", "INVALID_REQUEST");
		}
		JSONObject near = nearest(to);
		if (metres(to[0], to[1], near.getDouble("lat"), near.getDouble("lng")) > 50000) {
			return answer.put("status", "ZERO_RESULTS");
		}
		int metres = (int) Math.round(metres(from[0], from[1], to[0], to[1]));
		JSONObject distance = new JSONObject().put("text", String.format(Locale.ROOT, "%.1f km", metres / 1000.0)).put("value", metres);
		String points = encodePolyline(from, to, 5);
		JSONObject step = new JSONObject()
				.put("distance", distance)
				.put("start_location", location(from)).put("end_location", location(to))
				.put("polyline", new JSONObject().put("points", points));
		// The leg has no start_address, and its end_address is the nearest place's address, not
		// one for the destination itself.
		JSONObject leg = new JSONObject()
				.put("distance", distance).put("end_address", formattedAddress(nearest(to)))
				.put("start_location", location(from)).put("end_location", location(to))
				.put("steps", new JSONArray().put(step));
		JSONObject route = new JSONObject()
				.put("legs", new JSONArray().put(leg));
		answer.getJSONArray("routes").put(route);
		return answer.put("status", "OK");
	}

	/** maps/api/geocode/json?latlng=lat,lng (nearest place) or ?address=text (the place named in it). */
	JSONObject geocode(Map<String, String> p) throws JSONException {
		JSONObject place = null;
		double[] at = latLng(p.get("latlng"));
		if (at != null) {
			place = nearest(at);
		} else if (p.get("address") != null) {
			String wanted = p.get("address").trim().toLowerCase(Locale.ROOT);
			for (int i = 0; i < places.length() && place == null && !wanted.isEmpty(); i++) {
				String name = places.getJSONObject(i).optString("name").toLowerCase(Locale.ROOT);
				if (!name.isEmpty() && (wanted.contains(name) || name.contains(wanted))) {
					place = places.getJSONObject(i);
				}
			}
		}
		JSONArray results = new JSONArray();
		if (place == null) {
			return new JSONObject().put("results", results).put("status", at == null && p.get("address") == null ? "INVALID_REQUEST" : "ZERO_RESULTS");
		}
		JSONArray components = new JSONArray()
				.put(component(place.getString("street"), "political", "sublocality", "sublocality_level_2"));
		if (place.has("name")) {
			components.put(component(place.getString("name"), "political", "sublocality", "sublocality_level_1"));
		}
		components.put(component(place.getString("district"), "locality", "political"))
				.put(component(place.getString("district"), "administrative_area_level_2", "political"))
				.put(component(place.getString("state"), "administrative_area_level_1", "political"))
				.put(component("India", "country", "political"))
				.put(component(place.getString("postal_code"), "postal_code"));
		double[] where = at != null ? at : new double[]{place.getDouble("lat"), place.getDouble("lng")};
		results.put(new JSONObject()
				.put("address_components", components)
				.put("formatted_address", formattedAddress(place))
				.put("geometry", new JSONObject().put("location", location(where)))
				.put("types", new JSONArray().put("political").put("sublocality")));
		return new JSONObject().put("results", results).put("status", "OK");
	}

	private static JSONObject component(String name, String... types) throws JSONException {
		JSONArray t = new JSONArray();
		for (String type : types) {
			t.put(type);
		}
		return new JSONObject().put("long_name", name).put("types", t);
	}

	private static String formattedAddress(JSONObject place) throws JSONException {
		return place.getString("street") + ", " + (place.has("name") ? place.getString("name") + ", " : "") + place.getString("district") + ", "
				+ place.getString("state") + " " + place.getString("postal_code") + ", India";
	}

	private JSONObject nearest(double[] at) throws JSONException {
		JSONObject best = places.getJSONObject(0);
		for (int i = 1; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			if (metres(at[0], at[1], place.getDouble("lat"), place.getDouble("lng"))
					< metres(at[0], at[1], best.getDouble("lat"), best.getDouble("lng"))) {
				best = place;
			}
		}
		return best;
	}

	private static JSONObject location(double[] at) throws JSONException {
		return new JSONObject().put("lat", at[0]).put("lng", at[1]);
	}

	/** "lat,lng" as two numbers, or null. */
	private static double[] latLng(String text) {
		try {
			String[] parts = text.split(",");
			return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Great-circle (haversine) distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
	}

	/** The straight line from one point to another in the given number of segments, encoded as Google encodes polylines. */
	static String encodePolyline(double[] from, double[] to, int segments) {
		StringBuilder out = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (int i = 0; i <= segments; i++) {
			long lat = Math.round((from[0] + (to[0] - from[0]) * i / segments) * 1e5);
			long lng = Math.round((from[1] + (to[1] - from[1]) * i / segments) * 1e5);
			encodeValue(lat - lastLat, out);
			encodeValue(lng - lastLng, out);
			lastLat = lat;
			lastLng = lng;
		}
		return out.toString();
	}

	private static void encodeValue(long value, StringBuilder out) {
		long v = value < 0 ? ~(value << 1) : value << 1;
		while (v >= 0x20) {
			out.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		out.append((char) (v + 63));
	}
}

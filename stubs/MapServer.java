/**
 * Local stand-in for the online map service that MapUtil calls, since none can be reached here.
 * /geocoder looks the address up in the gazetteer stubs/places.properties; /direction answers
 * the great-circle (haversine) distance, a plain stand-in for a road router.
 * Start it from the project's root: java stubs/MapServer.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Properties;

public class MapServer {
	public static void main(String[] args) throws IOException {
		Properties places = new Properties();
		places.load(new InputStreamReader(new FileInputStream(
				"stubs/places.properties"), "UTF-8"));

		HttpServer server = HttpServer.create(new InetSocketAddress(
				"localhost", 8090), 0);
		server.createContext("/geocoder", exchange -> {
			double[] p = point(places.getProperty(query(exchange, "address")));
			answer(exchange, p == null ? "{\"status\":2,\"msg\":\"unknown address\"}"
					: "{\"status\":0,\"result\":{\"location\":{\"lng\":" + p[1]
							+ ",\"lat\":" + p[0] + "}}}");
		});
		server.createContext("/direction", exchange -> {
			double[] from = point(query(exchange, "origin"));
			double[] to = point(query(exchange, "destination"));
			answer(exchange, from == null || to == null
					? "{\"status\":2,\"message\":\"origin and destination must be lat,lng\"}"
					: "{\"status\":0,\"result\":{\"routes\":[{\"distance\":"
							+ haversine(from, to) + "}]}}");
		});
		server.start();
	}

	/**
	 * URL 中参数 key 的值，按 UTF-8 解码
	 */
	private static String query(HttpExchange exchange, String key)
			throws IOException {
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			if (pair.startsWith(key + "=")) {
				return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
			}
		}
		return null;
	}

	/**
	 * "lat,lng" 转为 {lat, lng}，格式不对时返回 null
	 */
	private static double[] point(String latLng) {
		try {
			String[] parts = latLng.split(",");
			return new double[] { Double.parseDouble(parts[0]),
					Double.parseDouble(parts[1]) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * 两点间的大圆距离，单位米
	 */
	private static long haversine(double[] from, double[] to) {
		double a = Math.pow(Math.sin(Math.toRadians(to[0] - from[0]) / 2), 2)
				+ Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0]))
				* Math.pow(Math.sin(Math.toRadians(to[1] - from[1]) / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	private static void answer(HttpExchange exchange, String json)
			throws IOException {
		byte[] body = json.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}

/*
 * Calls an HTTP map service to turn an address into coordinates and to get the driving distance
 * between two points. The constructor loads the service URLs, key and retry limit from properties.
 * Each public method builds a GET URL from them, fetches the body through httpCallGet and parses
 * it as JSON. It re-requests while the status is 1, then lets checkReturnJSON raise any other
 * nonzero status before reading the result.
 */
package com.PELMEVAN.Parex.map.util;

import com.PELMEVAN.Parex.map.Geocoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 地图相关API调用
 */
public class MapUtil {
	private PropertiesUtil properties;

	private String geocoderURL;
	private String driveURL;
	private String ak;

	private int maxRetryCount = 0;

	public MapUtil() {
		try {
			properties = new PropertiesUtil();
			geocoderURL = properties.readValue("geocoderURL");
			driveURL = properties.readValue("driveURL");
			ak = properties.readValue("ak");
			// 0 or 1 means a single request with no retries.
			maxRetryCount = Integer.parseInt(properties
					.readValue("maxRetryCount"));
		} catch (IOException e) {
			// Wraps the checked failure so that an I/O error while reading the properties stops
			// construction rather than leaving the URL and key fields unset.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the whole response body with a newline after every line, or null if any step fails;
	 * the failure is only printed, so callers get null rather than an exception.
	 */
	private String httpCallGet(String urlString) {
		String returnString = null;
		HttpURLConnection connection = null;

		try {
			URL url = new URL(urlString);

			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("GET");// 提交模式
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// 开始获取数据
			try (BufferedReader br = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "utf-8"))) {
				String line = null;
				StringBuilder result = new StringBuilder();
				while ((line = br.readLine()) != null) { // 读取数据
					result.append(line + "\n");
				}
				returnString = result.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				// Runs on success and failure alike, so the connection is released either way.
				connection.disconnect();
			}
		}

		return returnString;
	}

	private void checkReturnJSON(JSONObject json) throws Exception {
		int status = json.getInt("status");

		if (status != 0) {
			// Status 0 is the only accepted value; the error text comes from "message" when that
			// key exists, otherwise from "msg".
			throw new Exception(json.containsKey("message") ? json
					.getString("message") : json.getString("msg"));
		}
	}

	// GeoCoder
	/**
	 * 根据地址获取经纬度
	 */
	public Geocoder getGeocoder(String address) throws Exception {
		String urlString = null;
		// Counts the first request, so with maxRetryCount 3 and repeated status-1 replies the
		// counter goes 1, 2, 3 and the loop stops after three requests in all.
		int retryCount = 1;
		Geocoder gc = new Geocoder();

		urlString = geocoderURL + "?address=" + address + "&output=json&ak="
				+ ak;

		JSONObject json = JSONObject.fromObject(httpCallGet(urlString));

		// status 1 表示服务内部错误，重试直至达到最大次数
		while ((json.getInt("status") == 1) && (retryCount < maxRetryCount)) {
			json = JSONObject.fromObject(httpCallGet(urlString));
			retryCount++;
		}

		// A status still equal to 1 after the last retry reaches this point and is thrown like any
		// other error.
		checkReturnJSON(json);

		gc.setLng(json.getJSONObject("result").getJSONObject("location")
				.getDouble("lng"));
		gc.setLat(json.getJSONObject("result").getJSONObject("location")
				.getDouble("lat"));

		return gc;
	}

	/**
	 * 根据地址获取经纬度，返回 "lat,lng"
	 */
	public String getGeocoderString(String address) throws Exception {
		String urlString = null;
		int retryCount = 1;

		urlString = geocoderURL + "?address=" + address + "&output=json&ak="
				+ ak;

		JSONObject json = JSONObject.fromObject(httpCallGet(urlString));

		while ((json.getInt("status") == 1) && (retryCount < maxRetryCount)) {
			json = JSONObject.fromObject(httpCallGet(urlString));
			retryCount++;
		}

		checkReturnJSON(json);

		// The doubles are joined with Java's default number formatting, so lat 39.9 and lng 116.4
		// give "39.9,116.4".
		return json.getJSONObject("result").getJSONObject("location")
				.getDouble("lat")
				+ ","
				+ json.getJSONObject("result").getJSONObject("location")
						.getDouble("lng");
	}

	public int getDistance(Geocoder from, Geocoder to) throws Exception {
		String urlString = null;
		int retryCount = 1;

		urlString = driveURL + "?origin=" + from.getLatLng() + "&destination="
				+ to.getLatLng() + "&ak=" + ak;

		JSONObject json = JSONObject.fromObject(httpCallGet(urlString));

		while ((json.getInt("status") == 1) && (retryCount < maxRetryCount)) {
			json = JSONObject.fromObject(httpCallGet(urlString));
			retryCount++;
		}

		checkReturnJSON(json);

		JSONArray ja = json.getJSONObject("result").getJSONArray("routes");

		// Only the first route's distance is returned; any further routes in the array are
		// ignored.
		return ja.getJSONObject(0).getInt("distance");
	}

	public int getDistance(String fromString, String toString) throws Exception {
		String urlString = null;
		int retryCount = 1;

		// Both strings go into the URL unchanged, so they must already be in a form the service
		// accepts for origin and destination.
		urlString = driveURL + "?origin=" + fromString + "&destination="
				+ toString + "&ak=" + ak;

		JSONObject json = JSONObject.fromObject(httpCallGet(urlString));

		while ((json.getInt("status") == 1) && (retryCount < maxRetryCount)) {
			json = JSONObject.fromObject(httpCallGet(urlString));
			retryCount++;
		}

		checkReturnJSON(json);

		JSONArray ja = json.getJSONObject("result").getJSONArray("routes");

		return ja.getJSONObject(0).getInt("distance");
	}
}

/*
 * Tests MapUtil against an in-process HTTP server on localhost:8091 that replays canned JSON
 * replies. A test queues replies in answers. The handler takes one reply per request, in order,
 * and records each request URI in requests, so a test can check both the parsed result and the
 * exact query sent. Both queues are static and are cleared before each test.
 */
package com.PELMEVAN.Parex.map.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.PELMEVAN.Parex.map.Geocoder;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MapUtil 经 HTTP 调用测试内的服务，设置见 src/test/resources/map.properties
 */
public class MapUtilTest {
	/**
	 * One reply carries both a location and two routes, so it serves geocoding and distance calls
	 * alike. Distance tests expect the first route's 1200, not 900.
	 */
	private static final String OK = "{\"status\":0,\"result\":{"
			+ "\"location\":{\"lng\":116.5,\"lat\":39.5},"
			+ "\"routes\":[{\"distance\":1200},{\"distance\":900}]}}";
	/**
	 * Concurrent queues, because the handler runs on the server's threads, not the test thread.
	 */
	private static final Queue<String> answers = new ConcurrentLinkedQueue<>();
	private static final Queue<String> requests = new ConcurrentLinkedQueue<>();

	private MapUtil map = new MapUtil();

	@BeforeClass
	public static void start() throws Exception {
		// Started once per class and never stopped, so port 8091 must be free.
		HttpServer server = HttpServer.create(new InetSocketAddress(
				"localhost", 8091), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			// remove throws when nothing is queued, so every request a test causes needs a queued
			// reply.
			byte[] body = answers.remove().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@Before
	public void clear() {
		answers.clear();
		requests.clear();
	}

	private static Geocoder geocoder(double lat, double lng) {
		Geocoder gc = new Geocoder();
		gc.setLat(lat);
		gc.setLng(lng);
		return gc;
	}

	@Test
	public void getGeocoder() throws Exception {
		answers.add(OK);
		assertEquals("39.5,116.5", map.getGeocoder("addr").getLatLng());
		// Pins the query layout: the address as given, output=json, then the ak value from the
		// test properties.
		assertEquals("[/geocoder?address=addr&output=json&ak=testak]",
				requests.toString());
	}

	@Test
	public void getGeocoderString() throws Exception {
		answers.add(OK);
		assertEquals("39.5,116.5", map.getGeocoderString("addr"));
	}

	@Test
	public void getDistanceOfGeocoders() throws Exception {
		answers.add(OK);
		assertEquals(1200, map.getDistance(geocoder(1, 2), geocoder(3, 4)));
		// Geocoder points are sent in getLatLng form (1.0,2.0), while the string overload passes
		// "1,2" through unchanged.
		assertEquals("[/direction?origin=1.0,2.0&destination=3.0,4.0&ak=testak]",
				requests.toString());
	}

	@Test
	public void getDistanceOfStrings() throws Exception {
		answers.add(OK);
		assertEquals(1200, map.getDistance("1,2", "3,4"));
		assertEquals("[/direction?origin=1,2&destination=3,4&ak=testak]",
				requests.toString());
	}

	/**
	 * status 1 重试，共请求 maxRetryCount 次
	 */
	@Test
	public void statusOneIsRetriedUpToMaxRetryCount() throws Exception {
		String busy = "{\"status\":1,\"msg\":\"busy\"}";
		List<Callable<?>> calls = Arrays.<Callable<?>> asList(
				() -> map.getGeocoder("a"), () -> map.getGeocoderString("a"),
				() -> map.getDistance(geocoder(1, 2), geocoder(3, 4)),
				() -> map.getDistance("1,2", "3,4"));
		for (Callable<?> call : calls) {
			// Called by hand, because one test runs several scenarios in a loop.
			clear();
			answers.addAll(Arrays.asList(busy, busy, OK));
			call.call();
			// Two busy replies, then OK: the third attempt succeeds after three requests.
			assertEquals(3, requests.size());

			clear();
			answers.addAll(Arrays.asList(busy, busy, busy, OK));
			try {
				call.call();
				fail();
			} catch (Exception e) {
				// Three busy replies use up every attempt. The call fails after three requests,
				// and the unused OK is dropped by the next clear.
				assertEquals(3, requests.size());
			}
		}
	}

	/**
	 * 非 0 状态抛出异常，内容取 "message"，没有时取 "msg"
	 */
	@Test
	public void errorStatusThrowsMessageElseMsg() throws Exception {
		// Replies are consumed in order: the first loop pass sees "message", the second only
		// "msg".
		answers.add("{\"status\":2,\"message\":\"message\",\"msg\":\"msg\"}");
		answers.add("{\"status\":2,\"msg\":\"msg\"}");
		for (String expected : Arrays.asList("message", "msg")) {
			try {
				map.getGeocoder("a");
				fail();
			} catch (Exception e) {
				assertEquals(expected, e.getMessage());
			}
		}
	}
}

/*
 * Loads map.properties from the classpath root once, at construction, and answers key lookups from
 * it.
 */
package com.PELMEVAN.Parex.map.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 classpath 中的 map.properties
 */
public class PropertiesUtil {
	private Properties properties = new Properties();

	public PropertiesUtil() throws IOException {
		try (InputStream in = PropertiesUtil.class
				.getResourceAsStream("/map.properties")) {
			// If the resource is absent, the stream is null, load throws, and no instance is
			// created.
			properties.load(in);
		}
	}

	public String readValue(String key) {
		// Returns null for an absent key.
		return properties.getProperty(key);
	}
}

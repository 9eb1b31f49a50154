/*
 * Geocodes the two addresses given as the first two arguments and prints their coordinates, then
 * prints the driving distance between them twice: once from Geocoder objects and once from
 * "lat,lng" strings. Each address is looked up twice, so four geocoding calls go out before the
 * two distance calls.
 */
import com.PELMEVAN.Parex.map.Geocoder;
import com.PELMEVAN.Parex.map.util.MapUtil;

import java.net.URLEncoder;

/**
 * 示例：两个地址的经纬度及其间的驾车距离，见 README
 */
public class MapExample {
	public static void main(String[] args) throws Exception {
		MapUtil map = new MapUtil();
		// MapUtil 不对地址做 URL 编码，此处先编码
		String from = URLEncoder.encode(args[0], "UTF-8");
		String to = URLEncoder.encode(args[1], "UTF-8");

		Geocoder fromGeocoder = map.getGeocoder(from);
		Geocoder toGeocoder = map.getGeocoder(to);
		String fromString = map.getGeocoderString(from);
		String toString = map.getGeocoderString(to);

		// The original, unencoded arguments are used as labels.
		System.out.println(args[0] + ": " + fromGeocoder.getLatLng());
		System.out.println(args[1] + ": " + toString);
		System.out.println("getDistance(Geocoder, Geocoder): "
				+ map.getDistance(fromGeocoder, toGeocoder) + " m");
		System.out.println("getDistance(String, String): "
				+ map.getDistance(fromString, toString) + " m");
	}
}

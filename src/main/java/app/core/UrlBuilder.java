/*
 * Blocking HTTP helpers on HttpURLConnection that do network I/O on the calling thread. get and
 * post share request, which returns the body on a 2xx status, null on any other status, and the
 * fixed string "Disconnet" on an IOException, so callers must tell these three apart. encodeParams
 * builds both the form body and query strings, and buildUrl joins a query onto a url with "?" or
 * "&".
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class UrlBuilder {

	public static String TAG = "UrlBuilder";
	/**
	 * Milliseconds, applied separately to connecting and to each read.
	 */
	private static int timeout = 15000;

	public enum HttpMethod {
		GET, POST
	}

	/** the response text, "Disconnet" when the network fails, null on a non-2xx answer */
	public static String get(String url) {
		return request(url, null);
	}

	/** posts params as a form body; answers as get */
	public static String post(String url, Map<String, String> params) {
		return request(url, encodeParams(params));
	}

	public static String buildUrl(String url, Map<String, String> params) {
		String query = encodeParams(params);
		// Null or empty params leave the url unchanged, with no trailing "?".
		if(query.length() <= 0) {
			return url;
		}
		if(url.endsWith("?") || url.endsWith("&")) {
			return url + query;
		}
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	public static String build(String base, Map<String, String> params) {
		return buildUrl(base, params);
	}

	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			is = conn.getInputStream();
			// decodeStream returns null when the bytes are not an image; an error status makes
			// getInputStream throw, and the catch then returns null.
			return BitmapFactory.decodeStream(is);
		} catch(Exception e) {
			CommonUtil.log(TAG, "downloadBitmap " + url + " " + e);
			return null;
		} finally {
			// Runs on every path, including after the bitmap has been decoded for the return.
			IoUtils.closeQuietly(is);
			if(conn != null) {
				conn.disconnect();
			}
		}
	}

	/** k=v pairs joined by &, url-encoded in UTF-8; a null value is sent empty */
	private static String encodeParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if(params == null) {
			return "";
		}
		try {
			// Pair order follows the map's iteration order; URLEncoder writes a space as "+" and
			// "&" as "%26", so "a b&c" becomes "a+b%26c".
			for(Map.Entry<String, String> entry : params.entrySet()) {
				String val = entry.getValue() == null ? "" : entry.getValue();
				if(sb.length() > 0) {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(val, "UTF-8"));
			}
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private static String request(String url, String formBody) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// A null body means GET, the default method; any non-null body, even "" from empty
			// params, makes a POST.
			if(formBody != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(formBody.getBytes("UTF-8"));
				// The body stream is closed before getResponseCode, which sends the request and
				// waits for the status.
				IoUtils.closeQuietly(os);
			}
			int status = conn.getResponseCode();
			if(status < 200 || status >= 300) {
				CommonUtil.log(TAG, "http " + status + " " + url);
				return null;
			}
			return IoUtils.readToString(conn.getInputStream());
		} catch(IOException e) {
			CommonUtil.log(TAG, "network error " + url + " " + e);
			return "Disconnet";
		} finally {
			if(conn != null) {
				conn.disconnect();
			}
		}
	}
}

/*
 * Unix time in whole seconds, truncated from milliseconds.
 */
package app.core;

public class TimeUtil {

	public static long currentTimeSeconds() {
		return System.currentTimeMillis() / 1000;
	}
}

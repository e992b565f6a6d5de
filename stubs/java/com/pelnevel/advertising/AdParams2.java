/*
 * Stand-in for the ad-parameter service (com.pelnevel.advertising), an ad server's remote settings.
 * No parameters are fetched here, so each getter answers the default it is given, and a list is unset (null).
 */
package com.pelnevel.advertising;

import java.util.List;

public class AdParams2 {
	public boolean getBool(String key, boolean defaultValue) { return defaultValue; }
	public String getString(String key, String defaultValue) { return defaultValue; }
	public int getInt(String key, int defaultValue) { return defaultValue; }
	public List<String> getArray(String key) { return null; }
}

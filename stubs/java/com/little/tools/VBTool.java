/*
 * Stand-in for an outside remote-config service (com.little.tools). No remote config is fetched here,
 * so every key is unset and answers "".
 */
package com.little.tools;

public class VBTool {
	public static String GetUMConfig(String key) {
		return "";
	}
}

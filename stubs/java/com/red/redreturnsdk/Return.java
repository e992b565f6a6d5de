/*
 * Stand-in for an outside analytics SDK (com.red.redreturnsdk), which no registry serves.
 * It sends nothing.
 */
package com.red.redreturnsdk;

import android.app.Activity;

public class Return {
	public static void init(Activity activity) {}
	public static void setLogMode(boolean log) {}
	public static void setChannel(String channel) {}
	public static void setGroup1_10(int group) {}
	public static void onResume() {}
	public static void setIntSpareListForIndex(int index, int value) {}
}

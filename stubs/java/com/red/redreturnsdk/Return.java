/*
 * Stand-in for an outside analytics SDK (com.red.redreturnsdk), which no registry serves.
 * It keeps the values it is given in memory and sends nothing.
 */
package com.red.redreturnsdk;

import android.app.Activity;
import android.util.SparseIntArray;

public class Return {
	private static final SparseIntArray spares = new SparseIntArray();

	public static void init(Activity activity) {}
	public static void setLogMode(boolean log) {}
	public static void setChannel(String channel) {}
	public static void setGroup1_10(int group) {}
	public static void onResume() {}

	public static void setIntSpareListForIndex(int index, int value) {
		spares.put(index, value);
	}
}

/*
 * Stand-in for an outside analytics lifecycle hook (com.little.tools). Analytics are not sent
 * anywhere here; the calls only mark the activity's lifecycle.
 */
package com.little.tools;

import android.app.Activity;

public class VGEvent {
	public static void onResume(Activity activity) {}
	public static void onPause(Activity activity) {}
	public static void onDestroy() {}
}

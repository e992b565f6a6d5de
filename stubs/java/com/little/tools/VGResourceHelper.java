/*
 * Stand-in for the resource helper of an outside library (com.little.tools), which no registry serves.
 * It looks resource ids up by name in the app's own package, as Resources.getIdentifier does; 0 when unknown.
 */
package com.little.tools;

import android.app.ActivityThread;
import android.content.Context;

public class VGResourceHelper {

	static int lookup(String name, String type) {
		Context context = ActivityThread.currentApplication();
		if (context == null || name == null)
			return 0;
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(String name) { return lookup(name, "id"); }
	public static int getLayoutId(String name) { return lookup(name, "layout"); }
	public static int getAnimId(String name) { return lookup(name, "anim"); }
	public static int getArrayId(String name) { return lookup(name, "array"); }
	public static int getDrawableId(String name) { return lookup(name, "drawable"); }
	public static int getStringId(String name) { return lookup(name, "string"); }
}

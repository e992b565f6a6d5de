/*
 * Stand-in for the short-named resource helper of an outside library (com.little.tools):
 * lookups by name in the app's own package, through VGResourceHelper.
 */
package com.little.tools;

public class VR {
	public static int Id(String name) { return VGResourceHelper.lookup(name, "id"); }
	public static int LayoutId(String name) { return VGResourceHelper.lookup(name, "layout"); }
	public static int StyleId(String name) { return VGResourceHelper.lookup(name, "style"); }
	public static int DrawableId(String name) { return VGResourceHelper.lookup(name, "drawable"); }
}

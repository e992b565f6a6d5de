/*
 * Stand-in for an outside SDK's resource class (com.redinfinity.redsdk). Its one string names a
 * string resource that the app itself ships (um_type, found by name in src/main/res).
 */
package com.redinfinity.redsdk;

public final class R {
	public static final class string {
		public static final int um_type = com.little.tools.VGResourceHelper.getStringId("um_type");
	}
}

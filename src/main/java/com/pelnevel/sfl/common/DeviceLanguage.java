/*
 * Checks whether the default locale's language code matches one of seven fixed codes. The locale
 * is read again at each call.
 */
package com.pelnevel.sfl.common;

import java.util.Locale;

/** Tests of the device's language (Locale.getDefault()). */
public class DeviceLanguage {

	private static boolean is(String language) {
		// Only the language is compared, so regional variants such as en-GB and en-US both count
		// as English.
		return language.equals(Locale.getDefault().getLanguage());
	}

	public static boolean isEnglish()    { return is("en"); }
	public static boolean isSpanish()    { return is("es"); }
	public static boolean isPortuguese() { return is("pt"); }
	public static boolean isGerman()     { return is("de"); }
	public static boolean isItalian()    { return is("it"); }
	public static boolean isFrench()     { return is("fr"); }
	public static boolean isRussian()    { return is("ru"); }
}

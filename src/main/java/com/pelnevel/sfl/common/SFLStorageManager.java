/*
 * A lazily created singleton. Reads go straight to the preferences on each call, while writes
 * collect in one shared editor. That editor is made by the first put and dropped by commit(), so
 * chained puts such as putLong(k, v).commit() all land in one write.
 */
package com.pelnevel.sfl.common;

import android.content.SharedPreferences;

/**
 * Key-value storage over the app's shared preferences (SFLApp.getSharedPreferences()). Puts are
 * buffered until commit(). Without preferences the getters give their defaults and puts are dropped.
 */
public class SFLStorageManager {

	private static SFLStorageManager self = null;

	/**
	 * Null until a put finds preferences, and set back to null after each commit.
	 */
	private SharedPreferences.Editor editor;

	public static synchronized SFLStorageManager instance() {
		if (self == null)
			self = new SFLStorageManager();
		return self;
	}

	private SFLStorageManager() {
	}

	private SharedPreferences prefs() {
		return SFLApp.getSharedPreferences();
	}

	private SharedPreferences.Editor editor() {
		// Made only when preferences exist; otherwise it stays null and the put methods skip their
		// write.
		if (editor == null && prefs() != null)
			editor = prefs().edit();
		return editor;
	}

	public long getLong(String key, long defaultValue) {
		// Returns committed values only; a buffered put is not seen here until commit() runs.
		return prefs() != null ? prefs().getLong(key, defaultValue) : defaultValue;
	}

	public int getInt(String key, int defaultValue) {
		return prefs() != null ? prefs().getInt(key, defaultValue) : defaultValue;
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs() != null ? prefs().getBoolean(key, defaultValue) : defaultValue;
	}

	public String getString(String key, String defaultValue) {
		return prefs() != null ? prefs().getString(key, defaultValue) : defaultValue;
	}

	public SFLStorageManager putLong(String key, long value) {
		if (editor() != null)
			editor.putLong(key, value);
		return this;
	}

	public SFLStorageManager putInt(String key, int value) {
		if (editor() != null)
			editor.putInt(key, value);
		return this;
	}

	public SFLStorageManager putBoolean(String key, boolean value) {
		if (editor() != null)
			editor.putBoolean(key, value);
		return this;
	}

	public SFLStorageManager putString(String key, String value) {
		if (editor() != null)
			editor.putString(key, value);
		return this;
	}

	/** Writes the buffered puts. */
	public void commit() {
		if (editor != null) {
			editor.commit();
			// The next put starts a new editor.
			editor = null;
		}
	}
}

package com.pelnevel.solitaire;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the SQLite databases shipped in the app's assets. Each is copied once into the app's
 * databases folder, then opened read-only and kept open.
 */
public class AssetsDatabaseManager {
	private static AssetsDatabaseManager manager;
	private final Context context;
	private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		this.context = context;
	}

	/**
	 * A new application (a new process, or a new test) gets a new manager.
	 */
	public static void initManager(Application application) {
		if (manager == null || manager.context != application) manager = new AssetsDatabaseManager(application);
	}

	public static AssetsDatabaseManager getManager() {
		return manager;
	}

	/**
	 * The database of that asset name, or null if it cannot be copied or opened.
	 */
	public SQLiteDatabase getDatabase(String name) {
		SQLiteDatabase db = databases.get(name);
		if (db != null && db.isOpen()) return db;
		File file = context.getDatabasePath(name);
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				InputStream in = context.getAssets().open(name);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
				out.close();
				in.close();
			}
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			databases.put(name, db);
			return db;
		} catch (Throwable t) {
			Log.e("AssetsDatabaseManager", "cannot open " + name, t);
			return null;
		}
	}
}

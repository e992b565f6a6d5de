/*
 * Keeps sign-in, achievement unlocks and increments, score submits and loads, and pending stats
 * for the game's Play Games features. Each service call does nothing unless the client is signed
 * in. Results go back to the UI through the main-thread handler, to Solitaire.appInstance or
 * Solitaire.mwview.stats, and only when those are not null. Pending increments are written to
 * preferences right away, one key per achievement. The four pending score fields live in memory
 * and reach preferences only through savePreferences.
 */
package com.pelnevel.solitaire;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.PlayGamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;

import java.util.Map;

/**
 * The game's wrapper over the Play Games client: sign-in, achievements and leaderboards for the
 * Google Play popup and Statistics. Ids are string resources, whose text is the Play Games id.
 * Increments and scores waiting for the service are kept in preferences ("PlayServices"); between
 * startBatchSavingPreferences and endBatchSavingPreferences the scores are saved once, at the end.
 */
public class PlayServices {
	/**
	 * The prefix keeps per-achievement increment keys apart from the four score keys, so
	 * clearPendingStats can find and remove them all by prefix.
	 */
	private static final String PENDING = "pending:";
	/**
	 * Loaded in the constructor with 0 when no value is stored; changes are lost unless
	 * savePreferences runs with no batch open.
	 */
	public int pendingDraw1Score, pendingDraw3Score, pendingVegasScore, pendingMostWinsRow;

	private final Activity activity;
	private final PlayGamesClient client;
	private final SharedPreferences prefs;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Nesting count for batches: after two starts, the first end leaves 1 and writes nothing, and
	 * the second end writes. An extra end stays at 0 and still saves.
	 */
	private int batchDepth;

	public PlayServices(Activity activity) {
		this.activity = activity;
		client = new PlayGamesClient(activity);
		prefs = activity.getSharedPreferences("PlayServices", Context.MODE_PRIVATE);
		pendingDraw1Score = prefs.getInt("pendingDraw1Score", 0);
		pendingDraw3Score = prefs.getInt("pendingDraw3Score", 0);
		pendingVegasScore = prefs.getInt("pendingVegasScore", 0);
		pendingMostWinsRow = prefs.getInt("pendingMostWinsRow", 0);
	}

	public boolean isAvailable() {
		// 0 is the success code the Play Services utility returns.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == 0;
	}

	public boolean isConnected() {
		return client.isSignedIn();
	}

	/**
	 * Signs in, then tells an open Google Play popup and brings achievements and leaderboards up
	 * to date.
	 */
	public void signIn() {
		client.signIn();
		// The runnable checks sign-in only when it runs, after signIn has returned, and reports
		// failed as not signed in.
		handler.post(new Runnable() {
			public void run() {
				if (Solitaire.appInstance != null) Solitaire.appInstance.onSignInFinished(!client.isSignedIn());
			}
		});
	}

	public Player getPlayer() {
		return client.getCurrentPlayer();
	}

	public void showLeaderboards() { returnFromPlayGames(); }

	public void showAchievements() { returnFromPlayGames(); }

	public void showSettings() { returnFromPlayGames(); }

	// The client opens no screen, so the game is back at once.
	private void returnFromPlayGames() {
		handler.post(new Runnable() {
			public void run() {
				if (Solitaire.appInstance != null) Solitaire.appInstance.onGooglePlayActivityReturn();
			}
		});
	}

	public void unlockAchievement(int stringResId) {
		unlockAchievement(activity.getString(stringResId));
	}

	public void unlockAchievement(String id) {
		if (isConnected()) client.unlockAchievement(id);
	}

	public void incrementAchievement(String id, int steps) {
		if (isConnected()) client.incrementAchievement(id, steps);
	}

	public void addPendingIncrement(int stringResId, int steps) {
		String id = activity.getString(stringResId);
		// Read, add, write: adding 2 and then 3 stores 5. The apply updates the in-memory
		// preferences at once, so back-to-back calls add up.
		prefs.edit().putInt(PENDING + id, getPendingIncrement(id) + steps).apply();
	}

	public int getPendingIncrement(String id) {
		return prefs.getInt(PENDING + id, 0);
	}

	public void clearPendingIncrement(String id) {
		prefs.edit().remove(PENDING + id).apply();
	}

	public void submitScore(int boardStringResId, int score) {
		if (isConnected()) client.submitScore(activity.getString(boardStringResId), score);
	}

	public void loadLeaderboardScore(final int boardStringResId) {
		if (!isConnected()) return;
		// The loaded score is narrowed to int for the stats callback.
		final int score = (int) client.loadPlayerScore(activity.getString(boardStringResId));
		handler.post(new Runnable() {
			public void run() {
				if (Solitaire.mwview != null) Solitaire.mwview.stats.onPlayerScoreLoaded(boardStringResId, score);
			}
		});
	}

	public void loadAchievements(boolean postSignIn) {
		if (!isConnected()) return;
		final Map<String, Achievement> achievements = client.loadAchievements();
		handler.post(new Runnable() {
			public void run() {
				if (Solitaire.mwview != null) Solitaire.mwview.stats.achievementsArrived(achievements);
			}
		});
	}

	public void clearPendingStats() {
		SharedPreferences.Editor editor = prefs.edit();
		// Keys are removed through the editor, not the live map, and nothing changes until apply.
		for (String key : prefs.getAll().keySet()) if (key.startsWith(PENDING)) editor.remove(key);
		editor.apply();
		pendingDraw1Score = pendingDraw3Score = pendingVegasScore = pendingMostWinsRow = 0;
		// Writes the zeroed scores now, unless a batch is open.
		savePreferences();
	}

	public void startBatchSavingPreferences() {
		batchDepth++;
	}

	public void endBatchSavingPreferences() {
		if (batchDepth > 0) batchDepth--;
		savePreferences();
	}

	public void savePreferences() {
		if (batchDepth > 0) return;
		// Unlike the increment keys, which use apply, commit writes the scores synchronously.
		prefs.edit().putInt("pendingDraw1Score", pendingDraw1Score).putInt("pendingDraw3Score", pendingDraw3Score)
				.putInt("pendingVegasScore", pendingVegasScore).putInt("pendingMostWinsRow", pendingMostWinsRow).commit();
	}
}

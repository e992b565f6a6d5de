/*
 * Stand-in for the Play Games client, a sign-in service that is not rebuilt. It signs in locally as
 * one local player, and keeps unlocked and incremented achievements and the best submitted score of
 * each leaderboard in the app's preferences file "PlayGames", answering loads from them. Showing
 * the Play Games screens opens nothing.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;

import java.util.HashMap;
import java.util.Map;

public class PlayGamesClient {
    private static final String SIGNED_IN = "signedIn", UNLOCKED = "unlocked:", STEPS = "steps:", SCORE = "score:";
    private final SharedPreferences prefs;

    public PlayGamesClient(Context context) {
        prefs = context.getSharedPreferences("PlayGames", Context.MODE_PRIVATE);
    }

    public boolean isSignedIn() {
        return prefs.getBoolean(SIGNED_IN, false);
    }

    public void signIn() {
        prefs.edit().putBoolean(SIGNED_IN, true).apply();
    }

    public Player getCurrentPlayer() {
        return new Player() {
            public String getDisplayName() {
                return "Local Player";
            }
        };
    }

    public void unlockAchievement(String id) {
        prefs.edit().putBoolean(UNLOCKED + id, true).apply();
    }

    public void incrementAchievement(String id, int steps) {
        prefs.edit().putInt(STEPS + id, prefs.getInt(STEPS + id, 0) + steps).apply();
    }

    public void submitScore(String leaderboardId, long score) {
        if (score > prefs.getLong(SCORE + leaderboardId, 0))
            prefs.edit().putLong(SCORE + leaderboardId, score).apply();
    }

    public long loadPlayerScore(String leaderboardId) {
        return prefs.getLong(SCORE + leaderboardId, 0);
    }

    /**
     * Every achievement that was unlocked or incremented, by id. Incremented ones report their steps.
     */
    public Map<String, Achievement> loadAchievements() {
        Map<String, Achievement> map = new HashMap<String, Achievement>();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(UNLOCKED) || key.startsWith(STEPS)) {
                final String id = key.substring(key.indexOf(':') + 1);
                final boolean unlocked = prefs.getBoolean(UNLOCKED + id, false);
                final int steps = prefs.getInt(STEPS + id, 0);
                map.put(id, new Achievement() {
                    public String getAchievementId() { return id; }
                    public int getType() { return steps > 0 ? TYPE_INCREMENTAL : 0; }
                    public int getState() { return unlocked ? STATE_UNLOCKED : 1; }
                    public int getCurrentSteps() { return steps; }
                    public int getTotalSteps() { return Math.max(steps, 100); }
                });
            }
        }
        return map;
    }
}

/*
 * Stand-in for an outside analytics SDK (com.red.redstatisticssdk), which no registry serves.
 * Level events are only logged.
 */
package com.red.redstatisticssdk.main;

import android.app.Activity;
import android.util.Log;

/**
 * Logs level events only after setLogMode(true); the other calls do nothing.
 */
public class Statistics {
	public static final int newLevelState_start = 1;
	public static final int newLevelState_fail = 2;
	public static final int newLevelState_finish = 3;
	public static final int newLevelState_quit = 4;

	private static boolean logMode;

	public static void init(Activity activity) {}
	public static void setLogMode(boolean log) { logMode = log; }
	public static void setCurLevel(int level) {}

	public static void levelInfoEvent(String uuid, int levelType, int level, int levelState, int moves,
			int score, int star, int curLevelSkill, int skillLv) {
		if (logMode)
			Log.d("Statistics", "level " + levelType + "/" + level + " state " + levelState + " moves " + moves + " score " + score);
	}
}

/*
 * Static wrapper that forwards app lifecycle and level events to two analytics SDK classes,
 * tagging every level event with a persistent random id. init must run first: it stores the
 * activity whose shared preferences hold the id and initializes both SDKs. The four level helpers
 * all pass through statistics_levelInfoEvent, giving zeros for fields that do not apply to that
 * level state. The id is generated once, saved under the key RandomUUID, and cached in memory
 * afterwards.
 */
package com.pelnevel.solitaire;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.red.redreturnsdk.Return;

import java.util.Random;

public class MWStatistics {
	
	private static Activity mActivity;

	/**
	 * An empty value means the id has not been loaded from preferences yet.
	 */
	private static String mRandomUUID = "";
	private static final char mRandomCharList[] = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g',
		'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
		'y', 'z'
	};
	private static Random mRandom = new Random();
	
	/**
	 * Name of the preferences file that stores the id.
	 */
	private static String settingName = "Cocos2dxPrefsFiles";
	
	public static void init(Activity activity)
	{
		mActivity = activity;
		
		com.red.redstatisticssdk.main.Statistics.init(mActivity);
		
		Return.init(activity);
	}
	
	public static void setLogMode(boolean isLog)
	{
		com.red.redstatisticssdk.main.Statistics.setLogMode(isLog);
		Return.setLogMode(isLog);
	}
	
	public static void onResume()
	{
		// For statistics Return.setChannel
		String bundleChannel = "Channel";
		// A fixed channel name is set before every resume is forwarded.
		Return.setChannel(bundleChannel);
		
		Return.onResume();
	}
	
	public static void setCurLevel(int level)
	{
		com.red.redstatisticssdk.main.Statistics.setCurLevel(level);
	}
	
	public static void statistics_levelStart(int levelType, int level)
	{
		statistics_levelInfoEvent(levelType, level,
				com.red.redstatisticssdk.main.Statistics.newLevelState_start, 0, 0, 0, 0, 0);
	}
	
	public static void statistics_levelFail(int levelType, int level, int curLevelSkill, int skillLv)
	{
		statistics_levelInfoEvent(levelType, level,
				com.red.redstatisticssdk.main.Statistics.newLevelState_fail, 0, 0, 0, curLevelSkill, skillLv);
	}
	
	public static void statistics_levelFinish(int levelType, int level, int moves, int score, int star, int curLevelSkill, int skillLv)
	{
		statistics_levelInfoEvent(levelType, level,
				com.red.redstatisticssdk.main.Statistics.newLevelState_finish, moves, score, star, curLevelSkill, skillLv);
	}
	
	public static void statistics_levelQuit(int levelType, int level, int curLevelSkill, int skillLv)
	{
		statistics_levelInfoEvent(levelType, level,
				com.red.redstatisticssdk.main.Statistics.newLevelState_quit, 0, 0, 0, curLevelSkill, skillLv);
	}
	
	public static void statistics_levelInfoEvent(int levelType,
			int level, int levelState, int moves, int score, int star, int curLevelSkill, int skillLv)
	{
		com.red.redstatisticssdk.main.Statistics.levelInfoEvent(
				getRandomUUID(), levelType, level, levelState, moves, score, star, curLevelSkill, skillLv);
	}
	
	// Random UUID
	public static String getRandomUUID()
	{
		// Lookup order is memory, then preferences, then a new id that is saved at once, so
		// preferences are read only until an id is cached; init must have run because this reads
		// preferences through mActivity.
		if (mRandomUUID.equals(""))
		{
			mRandomUUID = getStringForKey("RandomUUID");
			if (mRandomUUID.equals(""))
			{
				mRandomUUID = createRandomUUID();
				setRandomUUID(mRandomUUID);
			}
		}
		return mRandomUUID;
	}
	
	public static void setRandomUUID(String uuid)
	{
		mRandomUUID = uuid;
		
		MWStatistics.putStringForKey("RandomUUID", uuid);
	}
	
	public static String createRandomUUID()
	{
		StringBuilder randomUUID = new StringBuilder();
		
		final int num = mRandomCharList.length;
		// Builds 50 characters, each drawn uniformly from the 36 digits and lowercase letters.
		final int randomUUIDLength = 50;
		
		for (int i = 0; i < randomUUIDLength; i++)
		{
			int index = mRandom.nextInt(num);
			randomUUID.append(mRandomCharList[index]);
		}
		
		return randomUUID.toString();
	}
	
	private static void putStringForKey(String key, String value)
	{
		SharedPreferences settings = mActivity.getSharedPreferences(settingName, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		ed.putString(key, value);
		// commit writes synchronously, so the id is stored before the call returns.
		ed.commit();
	}
	
	private static String getStringForKey(String key)
	{
		SharedPreferences settings = mActivity.getSharedPreferences(settingName, Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}
}

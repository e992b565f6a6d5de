/*
 * Tracks the player's experience points, level and rank titles as a lazily created singleton,
 * persists them through SFLStorageManager, and schedules reminder notifications with AlarmManager.
 * The constructor loads the XP table and the two title lists from raw resources, then the saved
 * state, then reschedules retention alarms. XP flows from addXp through updateProgressionRecord,
 * and a title-index comparison then reports level-ups and newly unlocked titles. The registered
 * listener supplies all tuning numbers and receives change events, so setListener must be called
 * before XP is added; most getters fall back to 0 without it. State changes are written to storage
 * only when saveData is called.
 */
package com.pelnevel.sfl.progression;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.pelnevel.sfl.animation.RandomUtil;
import com.pelnevel.sfl.common.SFLApp;
import com.pelnevel.sfl.common.SFLApp.Resource;
import com.pelnevel.sfl.common.SFLNotificationBroadcastReceiver;
import com.pelnevel.sfl.common.SFLPopupMessageBox;
import com.pelnevel.sfl.common.SFLStatsScreen;
import com.pelnevel.sfl.common.SFLStatsScreen.TitleRow;
import com.pelnevel.sfl.common.SFLStorageManager;
import com.pelnevel.sfl.common.Shared;
import com.pelnevel.sfl.progression.SFLProgressionToken.Rarity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SFLProgressionManager {

	private static final String TAG = "SFL.Progression";
	
	/**
	 * The single notification id used by every scheduled alarm; refreshRetentionNotifications
	 * cancels a showing notification by this id.
	 */
	public static final int NOTIFICATION_ID_PROGRESSION = 2;
	/**
	 * Request codes keep each alarm's PendingIntent distinct, so any one reminder can be replaced
	 * or cancelled without touching the others.
	 */
	private static final int GOALS_LEFT_REQUEST_CODE = 2;
	private static final int NEW_GOALS_REQUEST_CODE = 1;
	private static final int RETENTION_2_DAYS_REQUEST_CODE = 3;
	private static final int RETENTION_3_DAYS_REQUEST_CODE = 4;
	private static final int RETENTION_7_DAYS_REQUEST_CODE = 5;
	private static final int RETENTION_30_DAYS_REQUEST_CODE = 6;
	
	// preference saves
	private static final String TOTAL_XP_COLLECTED_KEY					= "ProgressionTotalXp";
	private static final String CUSTOM_USER_TITLE_SAVE_KEY				= "CustomUserTitle";
	private static final String CURR_LEVEL_KEY							= "ProgressionCurrLevel";
	private static final String CURR_XP_TOWARDS_NEXT_LEVEL_KEY			= "CurrXpTowardsNextLevel";
	private static final String USING_MALE_TITLE_LIST_KEY				= "UsingMaleTitleList";
	private static final String TITLE_PREFERENCE_ASKED_KEY				= "TitlePreferenceAsked";
	private static final String NEW_TITLES_COUNT_KEY					= "ProgressionNewTitles";
	private static final String TOKEN_LIST_SIZE_KEY						= "ProgressionTokenSize";
	/**
	 * Formatted with the token's list position, giving keys such as "ProgressionToken0_" for the
	 * first token.
	 */
	private static final String TOKEN_SAVE_PREFIX						= "ProgressionToken%d_";
	private static final String NOTIFICATIONS_ASKED_KEY					= "ProgressionNotificationsAsked";
	private static final String NOTIFICATIONS_ENABLED_KEY				= "ProgressionNotificationsOn";
	private static final String UI_ENABLED_KEY							= "ProgressionUIOn";
	
	/**
	 * Each array has three entries; the index drawn from it picks a token count (index plus one)
	 * or a Rarity constant in createTokensForNewGame.
	 */
	private static final float[] TOKENS_AMOUNT_RATIOS = { 0.333f, 0.667f, 1f };
	private static final float[] TOKENS_RARITY_RATIOS = { 0.333f, 0.667f, 1f };
	
	/**
	 * The notification prompt waits until at least this many goals have been completed in total.
	 */
	private static final int ASK_NOTIFICATIONS_MIN_GOALS = 3;
	/**
	 * Hours of the day passed to Shared.getMillisAtTimeTomorrow when computing alarm times.
	 */
	private static final int GOALS_LEFT_HOUR_NOTIFTY = 18; // 6pm
	private static final int NEW_GOALS_HOUR_NOTIFTY = 12;  // 12pm
	
	private static SFLProgressionManager self;
	
	/**
	 * Looked up with the next level number, so entry n is the XP needed to advance from level n-1
	 * to level n; entry 0 is never filled.
	 */
	private int[] xpNeededForLevel;
	private List<String> maleTitlesList;
	private List<String> femaleTitlesList;
	/**
	 * addXp replaces this object with a new record, while resetData and restoreToLevel edit it in
	 * place.
	 */
	private SFLProgressionRecord currProgressRecord;
	private long totalXpCollected;
	private boolean usingMaleTitleList;
	private boolean titlePreferenceAsked;
	/**
	 * -1 means the title follows the level; otherwise a position inside the current title list,
	 * not an absolute index.
	 */
	private int customUserTitleIndex;
	/**
	 * How many of the most recently unlocked titles are flagged as new; drives the badge and
	 * TitleRow flags.
	 */
	private int newTitlesCount;
	/**
	 * Cleared and refilled by createTokensForNewGame, which returns this same list rather than a
	 * copy.
	 */
	private List<SFLProgressionToken> currGameTokens;
	private boolean tokensEnabled;
	private boolean notificationsAsked;
	private boolean notificationsEnabled;
	private boolean uiEnabled;
	
	private SFLProgressionListener listener;
	
	/**
	 * Supplies tuning values and receives progression events; every call on it except in resetData
	 * is guarded against a missing listener.
	 */
	public static interface SFLProgressionListener {
		float getXpNeededScaleFactor();
		void onProgressionLevelUp(int newLevel, boolean unlockedNewTitle);
		int[] getTokenXpRange(Rarity rarity);
		void onProgressionXpAdded(long xpAdded);
		int getGameWonXp();
		void onTitlePreferenceChanged();
		int getNumTitlesUnlockedInitially();
		int getFirstNewTitleUnlockLevel();
		int getNewTitlesUnlockFrequency();
		int getFirstLevelWithHighestTitle();
		void onNewTitlesCountChanged();
		void onNewCustomTitleSelected();	
		void onTokensEnabledChanged(boolean tokensEnabled);	
		void onUiEnabledChanged(boolean uiEnabled);
		int getBonusXp();
	}
	
	public static class SFLProgressionRecord {
		
		public int currLevel;
		public int xpTowardsNextLevel;
		public SFLProgressionRecord() {
			this.currLevel = 1;
			this.xpTowardsNextLevel = 0;
		}
		
		public SFLProgressionRecord(SFLProgressionRecord copy) {
			this(copy.currLevel, copy.xpTowardsNextLevel);
		}
		
		public SFLProgressionRecord(int level, int xp) {
			this.currLevel = level;
			this.xpTowardsNextLevel = xp;			
		}
		
		public int getNextLevel() {
			return 1 + currLevel;
		}
		
		@Override
		public String toString() { 
			return "SFLProgressionRecord : currLevel=" + currLevel + ", xpTowardsNextLevel="+ xpTowardsNextLevel;
		}
	}
	
	/**
	 * The first call runs the constructor, which reads resources and storage and may schedule
	 * alarms, so SFLApp's context must already be available.
	 */
	public static synchronized SFLProgressionManager instance() {
		if(self == null) {
			self = new SFLProgressionManager();
		}
		return self;
	}

	/**
	 * loadData must run before refreshRetentionNotifications, because notificationsEnabled is only
	 * read from storage there; each app start therefore pushes the retention alarms forward.
	 */
	private SFLProgressionManager() {
		long startTime = System.currentTimeMillis();
		currProgressRecord = new SFLProgressionRecord();
		currGameTokens = new ArrayList<SFLProgressionToken>();
		loadXpTable();
		loadTitles();
		loadData();
		refreshRetentionNotifications();
		Log.i(TAG, "Progression Manager initialization took " + (System.currentTimeMillis() - startTime) + " millis");
	}
	
	public void setListener(SFLProgressionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Line i of the resource fills entry i+1; for lines "100" and "250" the table becomes {0, 100,
	 * 250}. A line that fails to parse stops the loop, leaving that entry and later ones at 0.
	 */
	private void loadXpTable() {
		List<String> lines = getFileLinesList(Resource.RAW_PROGRESSION_XP_LEVELS.getID());
		//index is level number, value is amountXpNeededToCompleteThisLevel
		xpNeededForLevel = new int[lines.size() + 1]; 
		try {
			for(int i = 0; i < lines.size(); i++) {
				xpNeededForLevel[i+1] = Integer.parseInt(lines.get(i).trim());
			}
		}
		catch(Exception e) {
			if (SFLApp.isDebugOn()) {
				Toast.makeText(SFLApp.getContext(), "Critical Error - the XP table appears to be corrupt.",
						Toast.LENGTH_LONG).show();		
			}			
			Log.e(TAG, "Critical Error - the XP table appears to be corrupt", e);
		}		
	}
	
	/**
	 * First-run defaults are level 1, no XP, no custom title, notifications off and the
	 * progression UI on.
	 */
	private void loadData() {
		totalXpCollected = SFLStorageManager.instance().getLong(TOTAL_XP_COLLECTED_KEY, 0);
		currProgressRecord.currLevel = SFLStorageManager.instance().getInt(CURR_LEVEL_KEY, 1);
		currProgressRecord.xpTowardsNextLevel = SFLStorageManager.instance().getInt(CURR_XP_TOWARDS_NEXT_LEVEL_KEY, 0);
		usingMaleTitleList = SFLStorageManager.instance().getBoolean(USING_MALE_TITLE_LIST_KEY, false);
		titlePreferenceAsked = SFLStorageManager.instance().getBoolean(TITLE_PREFERENCE_ASKED_KEY, false);
		customUserTitleIndex = SFLStorageManager.instance().getInt(CUSTOM_USER_TITLE_SAVE_KEY, -1);
		newTitlesCount = SFLStorageManager.instance().getInt(NEW_TITLES_COUNT_KEY, 0);
		notificationsAsked = SFLStorageManager.instance().getBoolean(NOTIFICATIONS_ASKED_KEY, false);
		notificationsEnabled = SFLStorageManager.instance().getBoolean(NOTIFICATIONS_ENABLED_KEY, false);
		uiEnabled = SFLStorageManager.instance().getBoolean(UI_ENABLED_KEY, true);
	}
	
	/**
	 * Scalars are queued in one chain, each token then saves under its own indexed prefix, and a
	 * single commit runs last.
	 */
	public void saveData() {
		SFLStorageManager.instance()
			.putLong(TOTAL_XP_COLLECTED_KEY, totalXpCollected)
			.putInt(CURR_LEVEL_KEY, currProgressRecord.currLevel)
			.putInt(CURR_XP_TOWARDS_NEXT_LEVEL_KEY, currProgressRecord.xpTowardsNextLevel)
			.putBoolean(USING_MALE_TITLE_LIST_KEY, usingMaleTitleList)
			.putBoolean(TITLE_PREFERENCE_ASKED_KEY, titlePreferenceAsked)
			.putInt(CUSTOM_USER_TITLE_SAVE_KEY, customUserTitleIndex)
			.putInt(NEW_TITLES_COUNT_KEY, newTitlesCount)
			.putInt(TOKEN_LIST_SIZE_KEY, currGameTokens.size())
			.putBoolean(NOTIFICATIONS_ASKED_KEY, notificationsAsked)
			.putBoolean(NOTIFICATIONS_ENABLED_KEY, notificationsEnabled)
			.putBoolean(UI_ENABLED_KEY, uiEnabled);
		for (int i = 0; i < currGameTokens.size(); i++)
			currGameTokens.get(i).saveData(String.format(TOKEN_SAVE_PREFIX, i));	
		SFLStorageManager.instance().commit();
	}
	
	/**
	 * Clears XP, level and custom title without saving; the listener must be set whenever
	 * newTitlesCount is non-zero, because it is called unguarded.
	 */
	public void resetData() {
		totalXpCollected = 0;
		currProgressRecord.currLevel = 1;
		currProgressRecord.xpTowardsNextLevel = 0;
		customUserTitleIndex = -1;	
		if (newTitlesCount != 0) {
			newTitlesCount = 0;
			listener.onNewTitlesCountChanged();
		}
	}
	
	/**
	 * Useful as a safety measure 
	 */
	public void validateCurrProgressRecord() {
		currProgressRecord = updateProgressionRecord(currProgressRecord, 0);
	}

	public long getTotalXpCollected() {
		return totalXpCollected;
	}
	
	/**
	 * 
	 * 
	 *  if level==0 or negative then return 0 
	 *   otherwise return xp needed to complete that level
	 */
	public int getXpNeededForLevel(int level) {
		int numXpNeeded = 0;
		if(level > 0) {
			float scaleFactor = 1.0f;
			if(listener != null) {
				scaleFactor = listener.getXpNeededScaleFactor();
			}
			numXpNeeded = Math.round(xpNeededForLevel[Math.min(level, xpNeededForLevel.length-1)] * scaleFactor);
		}
		return numXpNeeded;
	}
	
	/**
	 * Returns a defensive copy of the current progression record
	 * @return a defensive copy of the current progression record
	 */
	public SFLProgressionRecord getCurrProgressRecord() {
		return new SFLProgressionRecord(currProgressRecord);
	}
	
	public int getCurrLevel() {
		return currProgressRecord.currLevel;
	}
	
	public float getPercentToNextLevel() {
		return getPercentToNextLevel(currProgressRecord);
	}

	/**
	 * Caller should ensure progressionRecord non-null.
	 *
	 * @param progressionRecord  the progress record to calculate the percent to next level of
	 * @return a percentage between 0 and 1.0f.
	 */
	public float getPercentToNextLevel(SFLProgressionRecord progressionRecord) {
		// For 50 XP towards a level needing 100 this gives 0.5; surplus XP is capped at 1.0.
		return Math.min((float) progressionRecord.xpTowardsNextLevel / getXpNeededForLevel(progressionRecord.getNextLevel()), 1.0f);
	}
	
	/**
	 * Works on a copy, so the caller's record is unchanged. At level 1 with 80 XP, adding 300
	 * gives 380; with needs 100 and 250 the loop moves to level 2 with 280, then level 3 with 30.
	 */
	public SFLProgressionRecord updateProgressionRecord(SFLProgressionRecord progressRecord, int xpToAdd) {
		SFLProgressionRecord copy = new SFLProgressionRecord(progressRecord);
		copy.xpTowardsNextLevel += xpToAdd;
		// It's possible the player has earned so much XP that they have leveled up several times.
		while(copy.xpTowardsNextLevel >= getXpNeededForLevel(copy.getNextLevel())) {
			copy.xpTowardsNextLevel -= getXpNeededForLevel(copy.getNextLevel());
			copy.currLevel++;
		}
		return copy;
	} 
	
	/**
	 * Adds the game-won XP; the matching after-goals call refreshes the goals-left alarm once goal
	 * slots reflect the win.
	 */
	public void onGameWonBeforeGoalsUpdated() {
		if (listener != null)
			addXp(listener.getGameWonXp());
	}
	
	public void onGameWonAfterGoalsUpdated() {
		refreshGoalsLeftNotifications();
	}

	/**
	 * Does nothing without a listener or for XP of zero or less. onProgressionXpAdded fires before
	 * any level-up callback, and the new-titles count grows by every title index crossed, so a
	 * jump over two unlocks adds 2.
	 */
	public void addXp(int xpToAdd) {
		if (listener == null) {
			Log.e(TAG, "addXp() called without listener having been set");
			return;
		}
		if (xpToAdd > 0) {
			SFLProgressionRecord oldProgressRecord = currProgressRecord;
			currProgressRecord = updateProgressionRecord(currProgressRecord, xpToAdd);
			totalXpCollected += xpToAdd;
			
			listener.onProgressionXpAdded(xpToAdd);
			
			if(currProgressRecord.currLevel > oldProgressRecord.currLevel) {			
				int oldTitleIndex = getTitleIndexForLevel(oldProgressRecord.currLevel);
				int newTitleIndex = getTitleIndexForLevel(currProgressRecord.currLevel);
				boolean newTitleUnlocked = newTitleIndex > oldTitleIndex;
				if (newTitleUnlocked)
					setNewTitlesCount(getNewTitlesCount() + (newTitleIndex - oldTitleIndex));
				listener.onProgressionLevelUp(currProgressRecord.currLevel, newTitleUnlocked);
			}
		}
	}
	
	/**
	 * Credits total XP with the full cost of each level from the next one up to the target, drops
	 * the partial XP and fires no listener events; moving from level 3 to 5 adds need(4) +
	 * need(5).
	 */
	public void restoreToLevel(int level) {
		if((level > 1) && (level > currProgressRecord.currLevel)) {	
			//we only restore the equivalent amts of xp to complete the level they are getting to,
			//so no fractions remaining...
			for(int lvl = (1 + currProgressRecord.currLevel); lvl <= level; lvl++)
				totalXpCollected += getXpNeededForLevel(lvl);
			currProgressRecord.currLevel = level;
			currProgressRecord.xpTowardsNextLevel = 0;
		}
	}
	
	// {min, max} xp for a token of the given rarity
	public int[] getTokenXpRange(Rarity rarity) {
		return listener != null ? listener.getTokenXpRange(rarity) : new int[] {0, 0};
	}
	
	// xp for winning one level
	public int getGameWonXp() {
		return listener != null ? listener.getGameWonXp() : 0;
	}
	
	// bonus xp
	public int getBonusXp() {
		return listener != null ? listener.getBonusXp() : 0;
	}
	
	public List<String> getCurrTitleList() {
		return usingMaleTitleList ? maleTitlesList : femaleTitlesList;
	}
	
	public List<String> getAlternateTitleList() {
		return usingMaleTitleList ? femaleTitlesList : maleTitlesList;
	}
	
	public boolean isUsingMaleTitleList() {
		return usingMaleTitleList;
	}
	
	public void setUsingMaleTitleList(boolean isMale) {
		this.usingMaleTitleList = isMale;
		if (listener != null) listener.onTitlePreferenceChanged();
	}

	public void toggleUsingMaleTitleList() {
		setUsingMaleTitleList(!isUsingMaleTitleList());
	}

	public boolean userHasChosenTitle() {
		return customUserTitleIndex >= 0;
	}
	
	/**
	 * A custom choice stores only a list position, so its loop is taken from the level's index and
	 * moved back one loop when the position is ahead of the level's own. With 10 titles and level
	 * index 23 (position 3, loop 2), custom position 7 resolves to 7 + 10 = 17.
	 */
	public int getCurrTitleIndex() {
		final int currLevel = getCurrLevel();
 		if (customUserTitleIndex >= 0) {
 			int levelIndex = getTitleIndexForLevel(currLevel);
 			int levelPosition = levelIndex % getCurrTitleList().size();
 			int levelLoop = levelIndex / getCurrTitleList().size();
 			if (customUserTitleIndex > levelPosition)
 				// If my title index is higher than my level index then I must be on the previous loop. 
 				levelLoop = Math.max(0, levelLoop - 1);
 			return getTitleIndex(customUserTitleIndex, levelLoop);
 		}
 		else
 			return getTitleIndexForLevel(currLevel);
	}
	
	/**
	 * Levels cycle in blocks of getFirstLevelWithHighestTitle, each full block adding a whole
	 * list's worth of indices. With 3 initial titles, a new one every 5 levels from level 10, and
	 * blocks of 50: level 9 gives 2, level 10 gives 3, level 20 gives 5, and level 50 with 12
	 * titles gives 2 - 1 + 12 - 1 = 12. Results never go below 0.
	 */
	public int getTitleIndexForLevel(int level) {
		if (listener != null) {
			int titlesLoop = level / listener.getFirstLevelWithHighestTitle();
			level = level % listener.getFirstLevelWithHighestTitle();
			return Math.max(
					listener.getNumTitlesUnlockedInitially() - 1 // 0-based 
						+ (level + listener.getNewTitlesUnlockFrequency() - listener.getFirstNewTitleUnlockLevel()) / listener.getNewTitlesUnlockFrequency()
						+ getCurrTitleList().size() * titlesLoop
						- (level == 0 ? 1 : 0) // Technically a new title is NOT unlocked on first title repeat level
					, 0);
		}
		else return 0;
	}
	
	/**
	 * Negative positions and loops are clamped to 0 before combining.
	 */
	public int getTitleIndex(int titlePosition, int titleLoop) {
		return Math.max(titlePosition, 0) + getCurrTitleList().size() * Math.max(titleLoop, 0);
	}
	
	public String getTitleForLevel(int level) {
		return getTitle(getTitleIndexForLevel(level));
	}
	
	/**
	 * @param titleIndex is an absolute title index (as opposed to relative index in this loop)
	 */
	public String getTitle(int titleIndex) {
		return getTitle(titleIndex, getCurrTitleList());
	}
	
	/**
	 * @param titleIndex is an absolute title index (as opposed to relative index in this loop)
	 */
	public String getTitle(int titleIndex, List<String> titleList) {
		int listSize = titleList.size();
		int titlePosition = titleIndex % listSize;
		int titleLoop = titleIndex / listSize;
		String title = titleList.get(titlePosition);
		if (titleLoop > 0) title += " " + Shared.intToRomanNumerals(titleLoop + 1);
		return title;
	}
	
	public String getCurrTitle() {
		return getTitle(getCurrTitleIndex());
	}
	
	/**
	 * Returns a list of Integers, which are total titleIndices (more than just titleListIndices).
	 * Furthermore, this list is sorted oldest to newest, the last entry being the current level's title. 
	 */
	public List<Integer> getUserAvailableTitleIndices() {		
		List<Integer> availableIndices = new ArrayList<Integer>();
		int index = getTitleIndexForLevel(getCurrLevel());
		while (index >= 0 && availableIndices.size() < getCurrTitleList().size()) {
			availableIndices.add(index--);
		} 
		Collections.reverse(availableIndices);
		return availableIndices;
	}

	/**
	 * Only the position within the list is kept. Picking the exact current-level index resets to
	 * -1, so the title keeps following later level-ups.
	 */
	public void setUserTitleIndex(int titleIndex) {
		customUserTitleIndex = titleIndex % getCurrTitleList().size();
		if (titleIndex == getTitleIndexForLevel(getCurrLevel())) // User selected their full level index
			customUserTitleIndex = -1;
		if (listener != null) listener.onNewCustomTitleSelected();
	}
	
	public String getStatsBarLevelText() {
		return getStatsBarLevelText(getCurrLevel());
	}
	
	public String getStatsBarLevelText(int level) {
		return Resource.STRING_PROGRESSION_STATS_BAR_LEVEL.getString(level);
	}

	public String getStatsBarXpText() {
		return getStatsBarXpText(currProgressRecord);
	}

	public String getStatsBarXpText(SFLProgressionRecord record) {
		return String.format("%d/%d",
				record.xpTowardsNextLevel,
				getXpNeededForLevel(record.getNextLevel()));
	}
	
	/**
	 * Copied into ArrayLists because Arrays.asList returns a fixed-size list.
	 */
	private void loadTitles() {
		maleTitlesList = new ArrayList<String>();
		maleTitlesList.addAll(getFileLinesList(Resource.RAW_PROGRESSION_TITLES_MALE.getID()));
		femaleTitlesList = new ArrayList<String>();
		femaleTitlesList.addAll(getFileLinesList(Resource.RAW_PROGRESSION_TITLES_FEMALE.getID()));
	}
	
	/**
	 * 	Read in the file into a list of lines (each line separated by `\n`)
	 */
	private List<String> getFileLinesList(int rawResourceId) {
		List<String> lines;
		try {
			InputStream inStream = SFLApp.getContext().getResources().openRawResource(rawResourceId);
			String inputString = Shared.inputStreamToString(inStream, Integer.MAX_VALUE);
			inputString = inputString.trim();
			inStream.close();
			lines = Arrays.asList(Shared.normalizeLineEndingsToSlashN(inputString).split("\n"));
		}
		catch(Throwable t) {
			Log.e(TAG, "Exception loading titles file", t);
			lines = new ArrayList<String>();
		}
		return lines;
	}
	
	/**
	 * Listeners are notified only when the count actually changes.
	 */
	private void setNewTitlesCount(int newCount) {
		if (newCount != newTitlesCount) {
			newTitlesCount = newCount;
			if (listener != null) listener.onNewTitlesCountChanged();
		}
	}
	
	public void clearNewTitlesCount() {
		setNewTitlesCount(0);
	}
	
	public int getNewTitlesCount() {
		return newTitlesCount;
	}
	
	/**
	 * The badge stays hidden while the progression UI is disabled, even when new titles exist.
	 */
	public boolean shouldShowNewTitlesBadge() {
		return uiEnabled && getNewTitlesCount() > 0;
	}

	/**
	 * Earlier tokens are dropped first. One to three tokens are drawn, or none when tokens are
	 * disabled, and each gets a rarity and an XP value inside that rarity's range from the
	 * listener.
	 */
	public List<SFLProgressionToken> createTokensForNewGame() {
		currGameTokens.clear();
		int numTokens = Shared.getRandomIndexFromRatios(TOKENS_AMOUNT_RATIOS) + 1;
		if (!tokensEnabled) numTokens = 0; 
		for (int i = 0; i < numTokens; i++) {
			int rarity = Shared.getRandomIndexFromRatios(TOKENS_RARITY_RATIOS);
			int[] xpRange = getTokenXpRange(Rarity.values()[rarity]);
			int xp = RandomUtil.randIntInRange(xpRange[0], xpRange[1]);
			SFLProgressionToken token = new SFLProgressionToken(SFLApp.getContext());
			token.setXp(xp);
			token.setRarity(rarity);
			token.initViews();
			currGameTokens.add(token);			
		}
		return currGameTokens;
	}
	
	public List<SFLProgressionToken> getCurrGameTokens() {
		return currGameTokens;
	}
	
	public List<SFLStatsScreen.StatRow> getStatRows() {
		List<SFLStatsScreen.StatRow> statRows = new ArrayList<SFLStatsScreen.StatRow>();
		statRows.add(new SFLStatsScreen.StatRow(Resource.STRING_PROGRESSION_LEVEL.getString(), String.valueOf(getCurrLevel())));
		statRows.add(new SFLStatsScreen.StatRow(Resource.STRING_PROGRESSION_TOTAL_EXPERIENCE.getString(), String.valueOf(totalXpCollected)));
		// Remaining XP is the next level's need minus the XP already earned towards it.
		long nextLevelXp = getXpNeededForLevel(currProgressRecord.getNextLevel()) - currProgressRecord.xpTowardsNextLevel;
		statRows.add(new SFLStatsScreen.StatRow(Resource.STRING_PROGRESSION_NEXT_LEVEL_EXPERIENCE.getString(), String.valueOf(nextLevelXp)));
		return statRows;
	}
	
	/**
	 * Indices run oldest to newest, so the last newTitlesCount rows are flagged; with 10 rows and
	 * a count of 2, rows 8 and 9 are new.
	 */
	public List<SFLStatsScreen.TitleRow> getTitleRows() {
		List<TitleRow> titleRows = new ArrayList<SFLStatsScreen.TitleRow>();
		List<Integer> titleIndices = getUserAvailableTitleIndices();
		for (int i = 0; i < titleIndices.size(); i++) {
			boolean isNew = titleIndices.size() - i <= newTitlesCount;
			titleRows.add(new TitleRow(titleIndices.get(i), isNew));
		}
		return titleRows;
	}

	public boolean isUiEnabled() {
		return uiEnabled;
	}
	
	/**
	 * The listener hears only real changes.
	 */
	public void setUiEnabled(boolean enable) {
		if (uiEnabled != enable) {
			uiEnabled = enable;
			if (listener != null) listener.onUiEnabledChanged(enable);
		}
	}

	public boolean isTokensEnabled() {
		return false;
	}
	
	public void setTokensEnabled(boolean enable) {
		if (tokensEnabled != enable) {
			tokensEnabled = enable;
			if (listener != null) listener.onTokensEnabledChanged(enable);
		}
	}

	public boolean isNotificationsEnabled() {
		return notificationsEnabled;
	}
	
	/**
	 * Enabling also marks the prompt as answered and schedules both alarm sets. Disabling cancels
	 * all six request codes, which works because PendingIntent matching ignores extras.
	 */
	public void setNotificationsEnabled(boolean enable) {
		if (notificationsEnabled != enable) {
			notificationsEnabled = enable;
			if (enable) {
				notificationsAsked = true;
				refreshRetentionNotifications();
				refreshGoalsLeftNotifications();
			}
			else  {
				AlarmManager alarmManager = (AlarmManager) SFLApp.getContext().getSystemService(Context.ALARM_SERVICE);
				cancelNotification(alarmManager, NEW_GOALS_REQUEST_CODE);
				cancelNotification(alarmManager, RETENTION_2_DAYS_REQUEST_CODE);
				cancelNotification(alarmManager, RETENTION_3_DAYS_REQUEST_CODE);
				cancelNotification(alarmManager, RETENTION_7_DAYS_REQUEST_CODE);
				cancelNotification(alarmManager, RETENTION_30_DAYS_REQUEST_CODE);
				cancelNotification(alarmManager, GOALS_LEFT_REQUEST_CODE);
			}
		}
	}
	
	/**
	 * Asks at most once, only while notifications are off and after enough goals have been
	 * completed.
	 */
	public void promptForNotificationsIfNeeded() {
		if (!notificationsAsked && !notificationsEnabled 
				&& SFLGoalManager.instance().getNumGoalsCompletedAllTime() >= ASK_NOTIFICATIONS_MIN_GOALS)
			promptForNotifications();
	}

	/**
	 * The asked flag is set before the dialog opens, so dismissing it without answering still
	 * suppresses later prompts; declining shows a follow-up message.
	 */
	private void promptForNotifications() {
		notificationsAsked = true;
		new SFLPopupMessageBox.Builder(SFLApp.getContext())
			.setMessage(Resource.STRING_NOTIFICATION_GOALS_PROMPT.getID())
			.setIconFancyPants("img_popup_icon_messagebox_goals_")
			.setButton2(Resource.STRING_YES.getID(), new Runnable() {
				@Override
				public void run() {
					setNotificationsEnabled(true);
				}
			})
			.setButton1(Resource.STRING_NO.getID(), new Runnable() {
				@Override
				public void run() {
					new SFLPopupMessageBox.Builder(SFLApp.getContext())
						.setMessage(Resource.STRING_NOTIFICATION_GOALS_PROMPT_NO.getID())
						.setButton1(Resource.STRING_OK.getID(), null)
						.create().show();
				}
			}).create().show();
	}
	
	/**
	 * Clears any showing progression notification, then reschedules the next-noon reminder and the
	 * 2, 3, 7 and 30 day reminders from now. Reusing the request codes replaces earlier alarms, so
	 * each call pushes them forward.
	 */
	public void refreshRetentionNotifications() {
		if (notificationsEnabled) {
			((NotificationManager) SFLApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID_PROGRESSION);
			AlarmManager alarmManager = ((AlarmManager)SFLApp.getContext().getSystemService(Context.ALARM_SERVICE));
			scheduleNotification(alarmManager, Resource.STRING_NOTIFICATION_GOALS_NEW.getString(), Shared.getMillisAtTimeTomorrow(NEW_GOALS_HOUR_NOTIFTY, 0), NEW_GOALS_REQUEST_CODE);
			scheduleNotification(alarmManager, Resource.STRING_NOTIFICATION_GOALS_2_DAYS.getString(), System.currentTimeMillis() + 2L * Shared.MILLIS_IN_A_DAY, RETENTION_2_DAYS_REQUEST_CODE);
			scheduleNotification(alarmManager, Resource.STRING_NOTIFICATION_GOALS_3_DAYS.getString(), System.currentTimeMillis() + 3L * Shared.MILLIS_IN_A_DAY, RETENTION_3_DAYS_REQUEST_CODE);
			scheduleNotification(alarmManager, Resource.STRING_NOTIFICATION_GOALS_7_DAYS.getString(), System.currentTimeMillis() + 7L * Shared.MILLIS_IN_A_DAY, RETENTION_7_DAYS_REQUEST_CODE);
			scheduleNotification(alarmManager, Resource.STRING_NOTIFICATION_GOALS_30_DAYS.getString(), System.currentTimeMillis() + 30L * Shared.MILLIS_IN_A_DAY, RETENTION_30_DAYS_REQUEST_CODE);
		}
	}
	
	/**
	 * Counts goal slots with nothing completed. An alarm is scheduled when some but not all slots
	 * are unfinished, or when a slot awaits a game win; otherwise the goals-left alarm is
	 * cancelled.
	 */
	public void refreshGoalsLeftNotifications() {
		if (notificationsEnabled) {
			int goalsLeft = 0;
			boolean atLeastOneGameWinRequired = false;
			for (SFLGoalSlot slot : SFLGoalManager.instance().getGoalSlots()) {
				if (!slot.isCompletedAnyGoal()) {
					goalsLeft++;
					if (slot.getCurrentGoalState() == SFLGoalSlot.State.GOAL_COMPLETE_PENDING_GAME_WIN) {
						atLeastOneGameWinRequired = true;
					}
				}
			}

			AlarmManager alarmManager = (AlarmManager) SFLApp.getContext().getSystemService(Context.ALARM_SERVICE);

			if (goalsLeft > 0 && (goalsLeft < SFLGoalManager.instance().getNumGoalSlots() || atLeastOneGameWinRequired)) {
				String message = "";
				if (atLeastOneGameWinRequired) {
					message = Resource.STRING_NOTIFICATION_GOALS_SOME_MET.getString();
				}
				else if (goalsLeft == 1)
					message = Resource.STRING_NOTIFICATION_GOALS_1_LEFT.getString();
				else if (goalsLeft == 2)
					message = Resource.STRING_NOTIFICATION_GOALS_2_LEFT.getString();
				long millisTomorrow = Shared.getMillisAtTimeTomorrow(GOALS_LEFT_HOUR_NOTIFTY, 0);
				// One day before tomorrow's evening time is the same time today; once that has
				// passed, scheduleNotification skips the alarm.
				long millisPreviousDay = millisTomorrow - Shared.MILLIS_IN_A_DAY;
				scheduleNotification(alarmManager, message, millisPreviousDay, GOALS_LEFT_REQUEST_CODE);
			}
			else
				cancelNotification(alarmManager, GOALS_LEFT_REQUEST_CODE);
		}
	}

	/**
	 * Alarms without a context or with a trigger time not in the future are skipped. The extras
	 * carry the icon, title, text and id to the broadcast receiver, and FLAG_UPDATE_CURRENT
	 * replaces an earlier alarm's extras under the same request code.
	 */
	private void scheduleNotification(AlarmManager alarmManager, String message, long millisTriggerTime, int requestCode) {
		if (SFLApp.getContext() != null && millisTriggerTime > System.currentTimeMillis()) {
			Intent notifyIntent = new Intent(SFLApp.getContext(), SFLNotificationBroadcastReceiver.class);
			notifyIntent.putExtra("SmallIconKey", Resource.DRAWABLE_STAT_NOTIFY.getID());
			notifyIntent.putExtra("ContentTitlesKey", Resource.STRING_APP_NAME.getString());
			notifyIntent.putExtra("ContentTextKey", message);
			notifyIntent.putExtra("NotificationIDKey", NOTIFICATION_ID_PROGRESSION);
			notifyIntent.putExtra("AppPackageName", SFLApp.getContext().getPackageName());
	
			PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(SFLApp.getContext(), requestCode, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					    
			// RTC fires at the wall-clock time without waking a sleeping device.
			alarmManager.set(AlarmManager.RTC, millisTriggerTime, notifyPendingIntent);
		}
	}

	/**
	 * A bare intent for the same receiver and request code matches the scheduled PendingIntent,
	 * since extras play no part in matching.
	 */
	private void cancelNotification(AlarmManager alarmManager, int requestCode) {
		Intent notifyIntent = new Intent(SFLApp.getContext(), SFLNotificationBroadcastReceiver.class);
		PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(SFLApp.getContext(), requestCode, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(notifyPendingIntent); 		
	}
	
	/**
	 * Offered once, after the player reaches the first level that unlocks a new title.
	 */
	public boolean shouldShowTitlePreferencePrompt() {
		return !titlePreferenceAsked && listener != null && getCurrLevel() >= listener.getFirstNewTitleUnlockLevel();
	}

	public void setTitlePreferencePromptShown() {
		titlePreferenceAsked = true;
	}	
}

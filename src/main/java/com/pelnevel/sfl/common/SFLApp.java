/*
 * Gives library code a static bridge to the hosting game: each forwarding method here, and each
 * Resource constant's getID, reads the single static listener field and passes the call to the
 * SFLAppListener registered through setListener. When no listener is registered, calls that return
 * something hand back a fixed fallback chosen per method (false, 0, null, the empty string, 1.0,
 * 1, or true for isStoreGoogle), and void calls do nothing. Resource constants carry no IDs
 * themselves; the listener's getResourceID maps them, and string lookups then go through the
 * listener's Context. setListener must run before library code needs real values, since earlier
 * calls silently get the fallbacks.
 */
package com.pelnevel.sfl.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.pelnevel.advertising.AdParams2;
import com.pelnevel.sfl.dailychallenge.DailyCalendar;
import com.pelnevel.sfl.dailychallenge.DailyChallengeArchive;
import com.pelnevel.sfl.progression.SFLGoal;

import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Contains utility methods for accessing application logic needed by some of the
 *  generic classes in the common library, to avoid dependencies on the game logic which
 *  can be shared by other apps. */

public class SFLApp {

	// Resource enum - Use with enum.getID() or enum.getString()
	public static enum Resource {
		/**
		 * Constants are grouped by a prefix naming the resource kind: DRAWABLE_, ID_, LAYOUT_,
		 * RAW_, SOUND_, STRING_, STYLE_ and XML_. None holds a value of its own; what each
		 * resolves to is decided entirely by the listener's getResourceID, so a newly added
		 * constant gets whatever that method returns for it.
		 */
		DRAWABLE_BADGE_RED_1,
		DRAWABLE_CLOSE_X_UP,
		DRAWABLE_CONGRATS_CROWN_JEWELED,
		DRAWABLE_CONGRATS_CROWN_PLAIN,
		DRAWABLE_CONGRATS_SHIELD_NORMAL_P,
		DRAWABLE_CROP_INSTRUCTIONS,
		DRAWABLE_DAILY_CALENDAR_NORMAL,
		DRAWABLE_DAILY_CALENDAR_PRESSED,
		DRAWABLE_DAILY_INFO_BUTTON_UP,
		DRAWABLE_DAILY_LEADERBOARDS_NORMAL,
		DRAWABLE_DAILY_LEADERBOARDS_PRESSED,
		DRAWABLE_DAILY_LOAD_ICON_HOURGLASS,
		DRAWABLE_DAILY_STYLE_TITLE_BAR,
		DRAWABLE_DAILY_TOOL_100,
		DRAWABLE_DAILY_TROPHY_BRONZE,
		DRAWABLE_DAILY_TROPHY_FRAME_GLOW_BG,
		DRAWABLE_DAILY_TROPHY_FRAME_GLOW_FG,
		DRAWABLE_DAILY_TROPHY_FRAME_GOLD,
		DRAWABLE_DAILY_TROPHY_FRAME_GRAY,
		DRAWABLE_DAILY_TROPHY_GOLD,
		DRAWABLE_DAILY_TROPHY_NONE,
		DRAWABLE_DAILY_TROPHY_ROOM_NORMAL,
		DRAWABLE_DAILY_TROPHY_ROOM_PRESSED,
		DRAWABLE_DAILY_TROPHY_SILVER,
		DRAWABLE_DAILY_TUTORIAL_BACKGROUND,
		DRAWABLE_DAILY_TUTORIAL_INFO,
		DRAWABLE_DAILY_TUTORIAL_PAGE1,
		DRAWABLE_DAILY_TUTORIAL_PAGE2,
		DRAWABLE_DAILY_TUTORIAL_PAGE3,
		DRAWABLE_DAILY_TUTORIAL_PAGE4,
		DRAWABLE_GREEN_FELT,
		DRAWABLE_IC_LAUNCHER,
		DRAWABLE_MESSAGE_BOX_FRAME_BLACK,
		DRAWABLE_MESSAGE_BOX_FRAME_RED,
		DRAWABLE_STAT_NOTIFY,
		DRAWABLE_STAT_NOTIFY_LARGE,
		DRAWABLE_SUIT_CLUB,
		DRAWABLE_SUIT_DIAMOND,
		DRAWABLE_SUIT_HEART,
		DRAWABLE_SUIT_SPADE,
		DRAWABLE_ICON_CLUB,
		DRAWABLE_ICON_DIAMOND,
		DRAWABLE_ICON_HEART,
		DRAWABLE_ICON_SPADE,
		DRAWABLE_ICON_CLUB_WHITE,
		DRAWABLE_ICON_DIAMOND_WHITE,
		DRAWABLE_ICON_HEART_WHITE,
		DRAWABLE_ICON_SPADE_WHITE,
		/**
		 * ID_ constants, like the DRAWABLE_, LAYOUT_ and STYLE_ groups, are read through getID; a
		 * 0 result means no listener was registered or the listener itself returned 0.
		 */
		ID_CROP_ACCEPT_BUTTON,
		ID_CROP_CANCEL_BUTTON,
		ID_CROP_CARD_BACK_OVERLAY_VIEW,
		ID_CROP_CARD_BACK_VIEW,
		ID_CROP_EDIT_BACKGROUND_HEADER,
		ID_CROP_LANDSCAPE_CONTAINER,
		ID_CROP_LANDSCAPE_TEXT,
		ID_CROP_LANDSCAPE_VIEW,
		ID_CROP_PORTRAIT_CONTAINER,
		ID_CROP_PORTRAIT_TEXT,
		ID_CROP_PORTRAIT_VIEW,
		ID_CROP_PROGRESS_BAR,
		ID_CROP_ROOT_VIEW,
		ID_CROP_VIEW_CANCEL_BUTTON,
		ID_CROP_VIEW_DONE_BUTTON,
		ID_CROP_VIEW_INSTRUCTIONS,
		ID_CROP_VIEW_ROTATE_BUTTON,
		ID_CROSS_PROMO_WEB_VIEW,
		ID_DAILY_TOAST_CLOSE_BUTTON,
		ID_DAILY_TOAST_FRAME_LAYOUT,
		ID_DAILY_TOAST_ICON,
		ID_DAILY_TOAST_ROOT_LAYOUT,
		ID_DAILY_TOAST_TEXT,
		LAYOUT_DAILY_TOAST,
		LAYOUT_CROP,
		LAYOUT_CROSS_PROMO,
		LAYOUT_PROGRESSION_TITLE_ROW,
		LAYOUT_STATISTICS_GROUP,
		LAYOUT_STATISTICS_ITEM,
		LAYOUT_TITLE_BAR,
		RAW_PROGRESSION_GOALS,
		RAW_PROGRESSION_TITLES_FEMALE,
		RAW_PROGRESSION_TITLES_MALE,
		RAW_PROGRESSION_XP_LEVELS,
		SOUND_CROWN_APPEAR,
		SOUND_CROWN_DROP,
		SOUND_GOAL_BONUS_EARNED,
		SOUND_GOAL_COMPLETE_SHARP_1,
		SOUND_GOAL_COMPLETE_SHARP_2,
		SOUND_GOAL_COMPLETE_SHARP_3,
		SOUND_GOAL_COMPLETE_SOFT_1,
		SOUND_GOAL_COMPLETE_SOFT_2,
		SOUND_GOAL_COMPLETE_SOFT_3,
		SOUND_GOAL_FLIP,
		SOUND_GOAL_TOAST,
		SOUND_LEVEL_UP_POPUP,
		SOUND_LEVEL_UP_STAR,
		SOUND_NUMBER_CHANGE,
		SOUND_TOKEN_1,
		SOUND_TOKEN_2,
		SOUND_TOKEN_3,
		SOUND_TROPHY_DROP,
		SOUND_TROPHY_EARNED,
		SOUND_XP_LOOP,
		/**
		 * STRING_ constants are the ones meant for getString and getString(Object...), which pass
		 * the resolved ID to Context.getString; the other prefixes are read with getID.
		 */
		STRING_ALL_TIME,
		STRING_APP_NAME,
		STRING_BACK,
		STRING_BRONZE_EARNED,
		STRING_CANCEL,
		STRING_CANT_VIEW_MONTH_FUTURE,
		STRING_CANT_VIEW_PAST_MONTH,
		STRING_CARD_ACE,
		STRING_CARD_ACE_PLURAL,
		STRING_CARD_ACE_SHORT,
		STRING_CARD_ACE_SHORT_PLURAL,
		STRING_CARD_JACK,
		STRING_CARD_JACK_PLURAL,
		STRING_CARD_JACK_SHORT,
		STRING_CARD_JACK_SHORT_PLURAL,
		STRING_CARD_QUEEN,
		STRING_CARD_QUEEN_PLURAL,
		STRING_CARD_QUEEN_SHORT,
		STRING_CARD_QUEEN_SHORT_PLURAL,
		STRING_CARD_KING,
		STRING_CARD_KING_PLURAL,
		STRING_CARD_KING_SHORT,
		STRING_CARD_KING_SHORT_PLURAL,
		STRING_CARD_CLUBS,
		STRING_CARD_DIAMONDS,
		STRING_CARD_HEARTS,
		STRING_CARD_SPADES,
		STRING_CLOSE,
		STRING_CROSS_PROMO_TRAY_TITLE,
		STRING_CROSS_PROMO_PLAY_APP,
		STRING_DAILY_ASK_TO_NOTIFY,
		STRING_DAILY_CHALLENGE_NOTIFICATION_MESSAGE,
		STRING_DAILY_EARNED_BRONZE_TROPHY,
		STRING_DAILY_EARNED_GOLD_TROPHY,
		STRING_DAILY_EARNED_SECOND_TROPHY,
		STRING_DAILY_EARNED_SILVER_TROPHY,
		STRING_DAILY_FIRST_NON_JEWELED,
		STRING_DAILY_FIRST_TIME_NOTIFY_MESSAGE,
		STRING_DAILY_NEW_DEAL_AVAILABLE_HOURS,
		STRING_DAILY_NEW_DEAL_AVAILABLE_SHORTLY,
		STRING_DAILY_REMIND_MESSAGE,
		STRING_DAILY_ROLLOVER_WARNING,
		STRING_DAILY_TUTORIAL_TEXT_PAGE1,
		STRING_DAILY_TUTORIAL_TEXT_PAGE2,
		STRING_DAILY_TUTORIAL_TEXT_PAGE3,
		STRING_DAILY_TUTORIAL_TEXT_PAGE4,
		STRING_DAILY_WILL_NOTIFY_YOU_AT,
		STRING_DONE,
		STRING_GOALS,
		STRING_GOLD_EARNED,
		STRING_GOOD_JOB,
		STRING_IN_PROGRESS,
		STRING_LOADING,
		STRING_LOADING_PLEASE_WAIT,
		STRING_MENU,
		STRING_MENU_DAILY_CHALLENGE,
		STRING_MENU_PLAY,
		STRING_MENU_REPLAY,
		STRING_NO,
		STRING_NO_NET,
		STRING_NO_PREVIOUS_MONTH_VIEW,
		STRING_NO_THANKS,
		STRING_NO_TROPHY,
		STRING_NO_TROPHY_LOWERCASE,
		STRING_NOT_NOW,
		STRING_NOTIFICATION_GOALS_NEW,
		STRING_NOTIFICATION_GOALS_2_DAYS,
		STRING_NOTIFICATION_GOALS_3_DAYS,
		STRING_NOTIFICATION_GOALS_7_DAYS,
		STRING_NOTIFICATION_GOALS_30_DAYS,
		STRING_NOTIFICATION_GOALS_SOME_MET,
		STRING_NOTIFICATION_GOALS_1_LEFT,
		STRING_NOTIFICATION_GOALS_2_LEFT,
		STRING_NOTIFICATION_GOALS_PROMPT,
		STRING_NOTIFICATION_GOALS_PROMPT_NO,
		STRING_NOTIFY_ME,
		STRING_NOTIFY_ME_ABOUT,
		/**
		 * Numbers come as a singular and plural pair for each of 1 to 10, plus spelled-out words
		 * ONE to FOURTEEN; choosing the right form is left to the caller, since getString does no
		 * plural selection.
		 */
		STRING_NUMBER_1,
		STRING_NUMBER_1_PLURAL,
		STRING_NUMBER_2,
		STRING_NUMBER_2_PLURAL,
		STRING_NUMBER_3,
		STRING_NUMBER_3_PLURAL,
		STRING_NUMBER_4,
		STRING_NUMBER_4_PLURAL,
		STRING_NUMBER_5,
		STRING_NUMBER_5_PLURAL,
		STRING_NUMBER_6,
		STRING_NUMBER_6_PLURAL,
		STRING_NUMBER_7,
		STRING_NUMBER_7_PLURAL,
		STRING_NUMBER_8,
		STRING_NUMBER_8_PLURAL,
		STRING_NUMBER_9,
		STRING_NUMBER_9_PLURAL,
		STRING_NUMBER_10,
		STRING_NUMBER_10_PLURAL,
		STRING_NUMBER_ONE,
		STRING_NUMBER_TWO,
		STRING_NUMBER_THREE,
		STRING_NUMBER_FOUR,
		STRING_NUMBER_FIVE,
		STRING_NUMBER_SIX,
		STRING_NUMBER_SEVEN,
		STRING_NUMBER_EIGHT,
		STRING_NUMBER_NINE,
		STRING_NUMBER_TEN,
		STRING_NUMBER_ELEVEN,
		STRING_NUMBER_TWELVE,
		STRING_NUMBER_THIRTEEN,
		STRING_NUMBER_FOURTEEN,
		STRING_NUMBERED_DEAL,
		STRING_OK,
		STRING_PLAY_NOW,
		STRING_PROGRESS,
		STRING_PROGRESSION_BONUS,
		STRING_PROGRESSION_BONUS_VALUE,
		STRING_PROGRESSION_COLLECT_TOKEN_TEXT,
		STRING_PROGRESSION_DAILY_GOALS,
		STRING_PROGRESSION_DAILY_GOALS_INFO_TITLE,
		STRING_PROGRESSION_DAILY_GOALS_INFO_TEXT1,
		STRING_PROGRESSION_EARNED,
		STRING_PROGRESSION_GOAL_COLLECT_X_TOKENS,
		STRING_PROGRESSION_GOAL_EARNED,
		STRING_PROGRESSION_GOAL_GET_ALL_OF_RANK_TO_FOUNDATION_MOVE_CONSTRAINT,
		STRING_PROGRESSION_GOAL_GET_ALL_OF_RANK_TO_FOUNDATION_TIME_CONSTRAINT_1,
		STRING_PROGRESSION_GOAL_GET_ALL_OF_RANK_TO_FOUNDATION_TIME_CONSTRAINT_X,
		STRING_PROGRESSION_GOAL_GET_ANY_OF_RANK_TO_FOUNDATION_MOVE_CONSTRAINT,
		STRING_PROGRESSION_GOAL_GET_ANY_OF_RANK_TO_FOUNDATION_TIME_CONSTRAINT_1,
		STRING_PROGRESSION_GOAL_GET_ANY_OF_RANK_TO_FOUNDATION_TIME_CONSTRAINT_X,
		STRING_PROGRESSION_GOAL_GET_NUM_CARDS_TO_FOUNDATIONS_MOVE_CONSTRAINT,
		STRING_PROGRESSION_GOAL_GET_NUM_CARDS_TO_FOUNDATIONS_TIME_CONSTRAINT_1,
		STRING_PROGRESSION_GOAL_GET_NUM_CARDS_TO_FOUNDATIONS_TIME_CONSTRAINT_X,
		STRING_PROGRESSION_GOAL_MOVE_RUN_OF_X_CARDS,
		STRING_PROGRESSION_GOAL_MOVE_X_OF_RANK_TO_FOUNDATION,
		STRING_PROGRESSION_GOAL_MOVE_X_OF_SUIT_TO_FOUNDATION,
		STRING_PROGRESSION_GOAL_REWARD,
		STRING_PROGRESSION_GOAL_USE_HINT,
		STRING_PROGRESSION_GOAL_USE_UNDO,
		STRING_PROGRESSION_GOAL_WIN_ANY_GAME_WITH_SCORE_CONSTRAINT,
		STRING_PROGRESSION_GOAL_WIN_ANY_GAME_WITH_MOVE_CONSTRAINT,
		STRING_PROGRESSION_GOAL_WIN_ANY_GAME_WITH_TIME_CONSTRAINT_1,
		STRING_PROGRESSION_GOAL_WIN_ANY_GAME_WITH_TIME_CONSTRAINT_X,
		STRING_PROGRESSION_GOAL_WIN_RANDOM_AND_NUMBERED,
		STRING_PROGRESSION_GOAL_WIN_GAME_MOVING_1_CARD_AT_A_TIME,
		STRING_PROGRESSION_GOAL_WIN_GAME_MOVING_X_CARDS_AT_A_TIME,
		STRING_PROGRESSION_GOAL_WIN_GAME_NO_AUTO_COMPLETE,
		STRING_PROGRESSION_GOAL_WIN_GAME_REPLAY,
		STRING_PROGRESSION_GOAL_WIN_GAME_REPLAY_BETTER_MOVES,
		STRING_PROGRESSION_GOAL_WIN_GAME_REPLAY_BETTER_SCORE,
		STRING_PROGRESSION_GOAL_WIN_GAME_REPLAY_BETTER_TIME,
		STRING_PROGRESSION_GOAL_WIN_1_GAME_WITHOUT_USING_HINTS,
		STRING_PROGRESSION_GOAL_WIN_X_GAMES_WITHOUT_USING_HINTS,
		STRING_PROGRESSION_GOAL_WIN_1_GAME_WITHOUT_USING_UNDO,
		STRING_PROGRESSION_GOAL_WIN_X_GAMES_WITHOUT_USING_UNDO,
		STRING_PROGRESSION_GOAL_WIN_GAME_X,
		STRING_PROGRESSION_GOAL_WIN_GAME_X_IN_MOVES,
		STRING_PROGRESSION_GOAL_WIN_X_GAMES,
		STRING_PROGRESSION_GOAL_WIN_1_RANDOM_DEAL,
		STRING_PROGRESSION_GOAL_WIN_X_RANDOM_DEALS,
		STRING_PROGRESSION_GOAL_WIN_X_GAMES_IN_A_ROW,
		STRING_PROGRESSION_LEVEL,
		STRING_PROGRESSION_LEVEL_TEXT,
		STRING_PROGRESSION_LEVEL_UP,
		STRING_PROGRESSION_NEXT_LEVEL_EXPERIENCE,
		STRING_PROGRESSION_STATS_BAR_LEVEL,
		STRING_PROGRESSION_TIMER_TEXT,
		STRING_PROGRESSION_TITLE_EARNED,
		STRING_PROGRESSION_TITLES_EARNED,
		STRING_PROGRESSION_TITLE_PREFERENCE_HEADER,
		STRING_PROGRESSION_TITLE_PREFERENCE_MESSAGE,
		STRING_PROGRESSION_TOTAL_EXPERIENCE,
		STRING_PROGRESSION_XP_TALLY_TEXT,
		STRING_RANDOM_DEAL,
		STRING_RESET,
		STRING_RESULTS,
		STRING_SHOW_ME,
		STRING_SILVER_EARNED,
		STRING_SOLVED,
		STRING_SOLVED_X_OUT_OF_X,
		STRING_STATISTICS,
		STRING_STUCK_PROMPT_TITLE,
		STRING_STUCK_PROMPT_MESSAGE,
		STRING_DAILY_NOTIFICATION_PROMPT_1,
		STRING_DAILY_NOTIFICATION_PROMPT_2,
		STRING_DAILY_NOTIFICATION_PROMPT_3,
		STRING_SURVEY_PROMPT_TEXT,
		STRING_TAKE_SURVEY,
		STRING_TELL_A_FRIEND,
		STRING_THIS_MONTH,
		STRING_TODAY,
		STRING_TOKENS_INFO_TITLE,
		STRING_TOKENS_INFO_TEXT,
		STRING_TROPHY_ROOM,
		STRING_UNTIL_BRONZE,
		STRING_UNTIL_GOLD,
		STRING_UNTIL_SILVER,
		STRING_UNSOLVED,
		STRING_WE_WILL_NOTIFY_YOU,
		STRING_WINNING_DEAL,
		STRING_YES,
		STRING_YOU_HAVE_REACHED,
		STRING_YOU_WIN_ANIM_CONGRATS,
		STRING_YOU_WIN_ANIM_YOU_WIN,
		STYLE_DAILY_STYLE_SCREEN_FADE,
		STYLE_DAILY_STYLE_SCREEN_POPUP,
		STYLE_DAILY_TOAST_FADE,
		STYLE_DAILY_TOAST_POPUP,
		STYLE_THEME_SETTINGS,
		XML_CROSS_PROMO_TRAY,
		XML_GOAL_MENU,
		XML_GOALS_INFO,
		XML_LEVEL_UP_SCREEN,
		XML_MESSAGE_BOX,
		XML_PLAY_MENU,
		XML_RESULTS_SCREEN,
		XML_STATS_SCREEN_POPUP,
		XML_STATS_SCREEN_FULLSCREEN,
		XML_TITLE_PREFERENCE_SCREEN,
		XML_IN_GAME_UI,
		XML_XP_BAR;

		// Resolves this enum to the app's resource ID (0 if no listener is set)
		public int getID() {
			// The static listener is read on every call and nothing is cached, so an ID fetched
			// before setListener stays 0 in the caller's hands even after a listener is set, and
			// replacing the listener changes later results. Example: with no listener,
			// DRAWABLE_GREEN_FELT.getID() returns 0.
			return SFLApp.listener == null ? 0 : SFLApp.listener.getResourceID(this);
		}

		public String getString() {
			// Chains getID into SFLApp.getString(int): without a listener or a Context the result
			// is the empty string. If a listener supplies a Context but maps this constant to 0,
			// Context.getString(0) is called, and Android throws Resources.NotFoundException for
			// an ID that names no resource.
			return SFLApp.getString(getID());
		}

		public String getString(Object ... formatArgs) {
			// Java picks the no-argument getString() for a call with no arguments, so this
			// overload runs only with at least one format argument; the arguments go to
			// Context.getString(int, Object...), which formats them with String.format rules for
			// the current locale.
			return SFLApp.getString(getID(), formatArgs);
		}
	};


	// Interface SFLAppListener - Implemented by client class to respond to requests by SFL library
	// An implementation is provided through setListener()
	public static interface SFLAppListener {
		/**
		 * Commands with no return value, such as this one and winning(), are invoked by the
		 * matching SFLApp wrappers only when a listener is registered; otherwise the request is
		 * dropped, not queued.
		 */
		void daily();
		void dailyCalendarDone(boolean dontShowResumingToast);
		/**
		 * Getters in this interface back the SFLApp wrappers below, each of which substitutes its
		 * own fallback when no listener exists, so an implementation never sees calls made before
		 * setListener.
		 */
		AdParams2 getAdParams();
		String getAdvertisingId();
		List<Activity> getAllAliveActivities();
		Context getContext();
		String getCurrGameType();
		DailyCalendar getDailyCalendar();
		DailyChallengeArchive.DailyDate getDailyChallengeDate();
		ObjectInputStream getDailyMigrationInputStream();
		/**
		 * The wrapper falls back to 1.0, so a caller scaling dp values by density gets them
		 * unchanged (48 * 1.0 = 48) rather than 0 when no listener is set.
		 */
		double getDensity();
		int getHeight();
		int getHighestRankInFoundation(int foundationIndex);
		Activity getMainActivity();
		Class<?> getMainActivityClass();
		ViewGroup getMainViewGroup();
		SFLGoal getNewGoalFromTypeString(String typeString);
		/**
		 * The wrapper falls back to 1 rather than 0, so a caller looping over or dividing by the
		 * count still sees one type without a listener.
		 */
		int getNumDailyGameTypes();
		/**
		 * Sole source of resource IDs: both Resource.getID and SFLApp.getResourceID forward here,
		 * and 0 is what callers get when no listener exists.
		 */
		int getResourceID(Resource enumID);
		String getServerName();
		String getServerFolder();
		SharedPreferences getSharedPreferences();
		String getSharedPreferencesName();
		String getTempPhotoFileCB();
		int getToolbarHeight();
		int getWidth();
		boolean isDailyCalendarShowing();
		boolean isDebugOn();
		boolean isFullscreen();
		boolean isFullscreenImmersive();
		boolean isGameDealt();
		boolean isGameNumberBeingPlayed(String number);
		boolean isGamingShowing();
		boolean isInternalAdShowing();
		boolean isLanguageSupported(String languageCode, String countryCode);
		boolean isPaused();
		boolean isPlayingDailyChallenge();
		boolean isSoundsEnabled();
		boolean isStoreAmazon();
		/**
		 * Its wrapper is the only one whose fallback is true, while isStoreAmazon falls back to
		 * false, so with no listener the store checks report Google.
		 */
		boolean isStoreGoogle();
		boolean isWinningShowing();
		/**
		 * The wrapper returns 0 without a listener, and playSoundPoolSound's wrapper returns false
		 * in the same case, so a load-then-play sequence before setListener plays nothing and
		 * reports failure.
		 */
		int loadSoundPoolSound(int typeEnumID);
		/**
		 * parameters can be null: SFLApp.logEvent(String) forwards null here, so an implementation
		 * must accept a missing map.
		 */
		void logEvent(String eventName, Map<String,String> parameters);
		void newSettings();
		void onDailyToastCancelRequested();
		void onServerTimeRequestFinished(boolean success); 
		void pauseGameTimer();
		boolean playSoundPoolSound(int soundPoolID, float volume, int loops);
		void requestDailyChallenge(DailyChallengeArchive.DailyDate dailyDate, boolean isForDisplayOnly);
		void resumeGameTimer();
		void setPreferencesCropFailedMessageFlag(boolean value);
		void setPreferencesCustomBackground();
		void setPreferencesCustomCardBack();
		void setPreferencesOpenBackgroundListFlag(boolean value);
		void setPreferencesOpenCardBackListFlag(boolean value);
		void startShowMeHowToWin();
		void winning();

		// Debug hooks
		boolean debugDailyFakeLastMonth();
		/**
		 * The debug hooks' wrappers fall back to false for the flags and 0 for the amount and
		 * delay, so with no listener no faking is active and any fake delay is zero.
		 */
		int     debugDailyFakeLastMonthAmount();
		boolean debugDailyFakeOldArchives();
		boolean debugDailyUseDeviceTime();
		boolean debugFakeLongWinDealRequests();
		int     debugFakeLongWinDealRequestsDelay();
	}

	
	///////////////////////////////////////////////////////////////////
	// Member data - this is written as a static class
	// These are set when the implementation of SFLAppListener is running
	
	private static SFLAppListener listener;


	///////////////////////////////////////////////////////////////////
	// Accessor methods
	
	public static SFLAppListener getListener() {
		return listener;
	}
	public static void setListener(SFLAppListener l) {
		// Replaces any earlier listener outright without notifying it; passing null returns every
		// wrapper, getID and getString to its fallback.
		listener = l;
	}

	
	///////////////////////////////////////////////////////////////////
	// Private constructor to prevent instantiation of class

	private SFLApp() {
		// This methods intentionally left blank
	}
	

	///////////////////////////////////////////////////////////////////
	// SFLAppListener public methods - actual code in implementation class

	public static boolean debugFakeLongWinDealRequests()   { return (listener != null) ? listener.debugFakeLongWinDealRequests()   : false; }
	public static int     debugFakeLongWinDealRequestsDelay() { return (listener != null) ? listener.debugFakeLongWinDealRequestsDelay() : 0;     }
	/**
	 * These preference setters, like the other void wrappers, silently drop the call when no
	 * listener is registered; a flag set before setListener is lost rather than applied later.
	 */
	public static void    setPreferencesCropFailedMessageFlag(boolean val) { if(listener != null) { listener.setPreferencesCropFailedMessageFlag(val); } }
	public static void    setPreferencesCustomBackground()                 { if(listener != null) { listener.setPreferencesCustomBackground();           } }
	public static void    setPreferencesCustomCardBack()                   { if(listener != null) { listener.setPreferencesCustomCardBack();             } }
	public static void    setPreferencesOpenBackgroundListFlag(boolean b)  { if(listener != null) { listener.setPreferencesOpenBackgroundListFlag(b);    } }
	public static void    setPreferencesOpenCardBackListFlag(boolean b)    { if(listener != null) { listener.setPreferencesOpenCardBackListFlag(b);      } }

	/**
	 * daily and winning return nothing, so a caller can't tell whether the request reached a
	 * listener; checking getListener() first is the only way to know.
	 */
	public static void daily() { if(listener != null) { listener.daily(); } }
	public static void winning() { if(listener != null) { listener.winning(); } }
	public static void dailyCalendarDone(boolean dontShowResumingToast) { if(listener != null) { listener.dailyCalendarDone(dontShowResumingToast); } }
	public static boolean debugDailyFakeLastMonth()       { return (listener != null) ? listener.debugDailyFakeLastMonth()       : false; }
	public static int     debugDailyFakeLastMonthAmount() { return (listener != null) ? listener.debugDailyFakeLastMonthAmount() : 0;     }
	public static boolean debugDailyFakeOldArchives()     { return (listener != null) ? listener.debugDailyFakeOldArchives()     : false; }
	public static boolean debugDailyUseDeviceTime()       { return (listener != null) ? listener.debugDailyUseDeviceTime()       : false; }
	/**
	 * Object-returning wrappers such as this fall back to null, so each caller must handle null
	 * when the library runs before setListener.
	 */
	public static AdParams2 getAdParams()                 { return (listener != null) ? listener.getAdParams()                   : null; }
	public static String getAdvertisingId()               { return (listener != null) ? listener.getAdvertisingId()              : null; }
	public static List<Activity> getAllAliveActivities()  { return (listener != null) ? listener.getAllAliveActivities() : null; }
	/**
	 * Returns null without a listener; the getString utilities below test for that and return the
	 * empty string instead of calling through.
	 */
	public static Context getContext()                    { return (listener != null) ? listener.getContext() : null; }
	public static String getCurrGameType()                { return (listener != null) ? listener.getCurrGameType() : null; }
	public static DailyCalendar getDailyCalendar()        { return (listener != null) ? listener.getDailyCalendar() : null; }
	public static DailyChallengeArchive.DailyDate getDailyChallengeDate() { return (listener != null) ? listener.getDailyChallengeDate() : null; }
	public static ObjectInputStream getDailyMigrationInputStream() { return (listener != null) ? listener.getDailyMigrationInputStream() : null; }
	public static double getDensity()                     { return (listener != null) ? listener.getDensity() : 1.0; }
	public static int getHeight()                         { return (listener != null) ? listener.getHeight() : 0; }
	public static int getHighestRankInFoundation(int foundationIndex) { return (listener != null) ? listener.getHighestRankInFoundation(foundationIndex) : 0; }
	public static Activity getMainActivity()              { return (listener != null) ? listener.getMainActivity() : null; }
	public static Class<?> getMainActivityClass()         { return (listener != null) ? listener.getMainActivityClass() : null; }
	public static ViewGroup getMainViewGroup()            { return (listener != null) ? listener.getMainViewGroup() : null; }
	public static SFLGoal getNewGoalFromTypeString(String typeString) { return (listener != null) ? listener.getNewGoalFromTypeString(typeString) : null; }
	public static int getNumDailyGameTypes()              { return (listener != null) ? listener.getNumDailyGameTypes() : 1; }
	public static int getResourceID(Resource enumID)      { return (listener != null) ? listener.getResourceID(enumID) : 0;     }
	/**
	 * Unlike most object getters, server name and folder fall back to the empty string, so joining
	 * them with + yields "" rather than the text "nullnull" that null operands would produce.
	 */
	public static String getServerName()                  { return (listener != null) ? listener.getServerName() : ""; }
	public static String getServerFolder()                { return (listener != null) ? listener.getServerFolder() : ""; }
	public static SharedPreferences getSharedPreferences() { return (listener != null) ? listener.getSharedPreferences() : null; }
	/**
	 * The preferences name falls back to null, not the empty string as the server getters do, so
	 * callers need a null check here.
	 */
	public static String getSharedPreferencesName()        { return (listener != null) ? listener.getSharedPreferencesName() : null; }
	public static String getTempPhotoFileCB()              { return (listener != null) ? listener.getTempPhotoFileCB() : null; }
	public static int getToolbarHeight()                   { return (listener != null) ? listener.getToolbarHeight() : 0; }
	public static int getWidth()                           { return (listener != null) ? listener.getWidth() : 0; }
	public static boolean isDailyCalendarShowing()         { return (listener != null) ? listener.isDailyCalendarShowing() : false; }
	public static boolean isDebugOn()                      { return (listener != null) ? listener.isDebugOn()   : false; }
	public static boolean isFullscreen()                   { return (listener != null) ? listener.isFullscreen() : false; }
	public static boolean isFullscreenImmersive()          { return (listener != null) ? listener.isFullscreenImmersive() : false; }
	public static boolean isGameDealt()                    { return (listener != null) ? listener.isGameDealt()  : false; }
	public static boolean isGameNumberBeingPlayed(String n){ return (listener != null) ? listener.isGameNumberBeingPlayed(n) : false; }
	public static boolean isGamingShowing()                { return (listener != null) ? listener.isGamingShowing() : false; }
	public static boolean isInternalAdShowing()            { return (listener != null) ? listener.isInternalAdShowing() : false; }
	public static boolean isLanguageSupported(String languageCode, String countryCode) { return (listener != null) ? listener.isLanguageSupported(languageCode, countryCode) : false; }
	public static boolean isPaused()                       { return (listener != null) ? listener.isPaused() : false; }
	public static boolean isPlayingDailyChallenge()        { return (listener != null) ? listener.isPlayingDailyChallenge() : false; }
	public static boolean isSoundsEnabled()                { return (listener != null) ? listener.isSoundsEnabled() : false; }
	public static boolean isStoreAmazon()                  { return (listener != null) ? listener.isStoreAmazon() : false; }
	public static boolean isStoreGoogle()                  { return (listener != null) ? listener.isStoreGoogle() : true; }
	public static boolean isWinningShowing()               { return (listener != null) ? listener.isWinningShowing() : false; }
	public static int loadSoundPoolSound(int typeEnumID)   { return (listener != null) ?  listener.loadSoundPoolSound(typeEnumID) : 0; }
	public static void logEvent(String eventName, Map<String,String> parameters){ if(listener != null) { listener.logEvent(eventName, parameters); } }
	public static void newSettings()                       { if(listener != null) { listener.newSettings(); } }
	public static void onDailyToastCancelRequested()       { if(listener != null) { listener.onDailyToastCancelRequested(); } }
	/**
	 * Result notifications like this pass the flag through and return nothing; with no listener
	 * the outcome of the server time request is discarded.
	 */
	public static void onServerTimeRequestFinished(boolean success) { if(listener != null) { listener.onServerTimeRequestFinished(success); } } 
	public static void pauseGameTimer()                    { if(listener != null) { listener.pauseGameTimer(); } }
	public static boolean playSoundPoolSound(int soundPoolID, float volume, int loops) { return (listener != null) ? listener.playSoundPoolSound(soundPoolID, volume, loops) : false; }
	public static void requestDailyChallenge(DailyChallengeArchive.DailyDate dailyDate, boolean isForDisplayOnly) { if(listener != null) { listener.requestDailyChallenge(dailyDate, isForDisplayOnly); } }
	public static void resumeGameTimer()                   { if(listener != null) { listener.resumeGameTimer(); } }
	public static void startShowMeHowToWin()               { if(listener != null) { listener.startShowMeHowToWin(); } }


	///////////////////////////////////////////////////////////////////
	// Public utility methods

	// Enum access utility method
	public static String getString(int resourceID) {
		// Asks the listener for its Context twice, once to test for null and once to use it, so
		// the implementation must return a non-null Context both times; a null on the second call
		// would throw NullPointerException. Example: no listener gives ""; a listener with a
		// Context gives the localized string for resourceID.
		return listener != null && listener.getContext() != null ?
			listener.getContext().getString(resourceID) :
			"";
	}
	// Method for formatting strings using enum - evaluates format parameters immediately
	public static String getString(int resourceID, Object ... replaceParams) {
		// replaceParams is passed on as the varargs array, so a caller handing over an existing
		// Object[] gets its elements used as separate format arguments; the fallback is the same
		// empty string as the one-argument form.
		return listener != null && listener.getContext() != null ?
			listener.getContext().getString(resourceID, replaceParams) :
			"";
	}
	
	public static void logEvent(String eventName) {
		// Passes a null map, so listener.logEvent sees parameters == null for events without
		// parameters rather than an empty map.
		SFLApp.logEvent(eventName, null);
	}
	
	public static void logEvent(String eventName, String paramName, String paramValue) {
		// A fresh HashMap per call, so the listener gets a map no other call shares; HashMap
		// permits null keys and values, so a null paramName or paramValue is stored as it is.
		Map<String,String> map = new HashMap<String,String>();
		map.put(paramName, paramValue);
		// Routes through the two-argument logEvent, which drops the event when no listener exists.
		// Example: logEvent("e", "k", "v") delivers eventName "e" with the map {k=v}.
		logEvent(eventName, map);
	}
}

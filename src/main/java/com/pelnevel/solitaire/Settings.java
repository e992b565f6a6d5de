/*
 * Holds string constants, among them the names Fullscreen, DrawThree, Sounds, Orientation and
 * other options, plus the two int constants AAS_FEW (0) and AAS_MANY (1). Code that reads or
 * writes with these names depends on the exact string values, so changing one makes it look up a
 * different entry.
 */
package com.pelnevel.solitaire;

public class Settings
{
	public static final String PREFS_KEY = "MWSolitaire";
	public static final String USER_SETTINGS_LAST_DATE_KEY = "UserSettingsLastDate";
	public static final String RUNNING = "Running";
	
	public static final String SHOW_GAMING_FLAG = "ShowGaming";
		
	public static final String FULLSCREEN = "Fullscreen";
	public static final String FULLSCREEN_IMMERSIVE = "FullscreenImmersive";
	public static final String DRAWTHREE = "DrawThree";
	public static final String SCORE = "Score";
	
	public static final String CARDBACKS = "CardBacks";
	public static final String BACKGROUND = "Background";
	
	public static final String SOUNDS = "Sounds";
	
	public static final String AUTOHINTS = "AutoHints";
	public static final String VEGASCUMULATIVE = "VegasCumulative";
	public static final String ORIENTATION = "Orientation";
	public static final String RIGHTHAND = "RightHand";
	public static final String BACKUNDO = "BackUndo";
	public static final String TIMEMOVES = "TimeMoves";	
	public static final String CONGRATS = "Congrats";		
	public static final String TAPMOVE = "TapMove";
	public static final String ANIMATIONS_AND_SOUNDS = "AnimationsAndSounds";
	
	public static final String WAS_TIME_LABEL_SHOWING = "WasTimeLabelShowing";
	public static final String WAS_MOVES_LABEL_SHOWING = "WasMovesLabelShowing";
	public static final String WAS_SCORE_LABEL_SHOWING = "WasScoreLabelShowing";
	
	/**
	 * Package-private int values 0 and 1, declared beside ANIMATIONS_AND_SOUNDS.
	 */
	static final int AAS_FEW = 0;
	static final int AAS_MANY = 1;
}

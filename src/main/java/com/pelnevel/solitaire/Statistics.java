/*
 * Keeps a player's solitaire statistics (draw-1, draw-3, multiplayer and per-level-type counters),
 * saves them to SharedPreferences, and as an Activity shows them on a scrollable statistics
 * screen. The game reports each finished game through gameWon, gameLost or multiEndMatch, which
 * update the counters, recompute the cross-mode bests in calcBestTotals and then save through
 * Solitaire.settings. Each of those methods also forwards scores, win counts and achievement
 * progress to Solitaire.playServices, but only when that field is non-null. achievementsArrived
 * caches the server achievement map, which unlockAchievement and syncIncrementalAchievement then
 * read without a null check, so it must run before either of them. When the screen opens, onCreate
 * reads the same "MWSolitaire" preferences that statisticsReset writes, then fills the text views.
 */
package com.pelnevel.solitaire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.games.achievement.Achievement;
import com.little.tools.VGResourceHelper;
import com.pelnevel.sfl.dailychallenge.DailyChallengeArchive;
import com.pelnevel.tools.NDStatistics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Statistics extends Activity 
{

	/**
	 * Outcomes passed to multiEndMatch; the first three count as wins there, and NULL matches no
	 * counter, so that call only clears hints and undos and saves.
	 */
	public static enum MultiEndState { 
		WON_CONFIRMED,
		WON_TIMESUP,
		WON_FORFEIT,
		LOST,
		TIED,
		NULL
	}
	
	/**
	 * Cipher transformation used only by loadOldPendingHighScores when it decrypts the hsd.dat
	 * file.
	 */
	private static final String ENCRYPTION_ALGORITHM = "AES/CBC/PKCS5Padding"; 
	/**
	 * Cap on standard scores: in gameWon a score above it counts as 0 outside Vegas scoring, and
	 * in achievementsArrived a highestScore above it unlocks none of the three score achievements.
	 */
	private static final int MAX_STD_SCORE = 28743;

	/**
	 * Per-game counters, raised by incHints and incUndos and set back to 0 at the end of every
	 * game; gameWon reads them before that reset to count no-hint and no-undo wins.
	 */
	public int hints;	
	public int undos;
	
	// for 1 card draw
	private int win1NoUndos;
	/**
	 * Each win and loss lands in exactly one draw mode, so wins plus loses gives the games played
	 * in that mode for the win percentage.
	 */
	private int draw1Wins;
	private int draw1Loses;
	
	/**
	 * Raised only by gameLost when its replay flag is set; it is saved and reset but not
	 * displayed.
	 */
	private int replay1Games;
	
	/**
	 * The fewest, most, shortest and longest fields use 0 to mean no win yet, so gameWon
	 * overwrites a 0 with the first winning value whatever it is.
	 */
	private int most1WinningMoves;
	private int fewest1WinningMoves;
	/**
	 * Running sum of moves over draw-1 wins; it is saved but not displayed.
	 */
	private int tot1WinMoves;
	/**
	 * Times are shown by refreshDisplay as value/60 and value%60, so a value of 125 reads "02:05".
	 */
	private int shortest1WinTime;
	private int longest1WinTime;
	/**
	 * Sum of draw-1 winning times; refreshDisplay divides it by draw1Wins for the average.
	 */
	private int tot1WinTime;
	/**
	 * Sum of time over all draw-1 games, won and lost.
	 */
	private int tot1Time;

	
	private int highStd1Score;
	/**
	 * Update code also treats Integer.MIN_VALUE as an unset Vegas best, but load and reset store 0
	 * here.
	 */
	private int highVegas1Score;
		
	/**
	 * Consecutive draw-1 wins; gameLost sets it to 0, and high1Streak keeps the largest value it
	 * reached.
	 */
	private int curr1Streak;
	private int high1Streak;
	
	// for 3 cards draw
	private int win3NoUndos;
	private int draw3Wins;
	private int draw3Loses;
	
	private int replay3Games;
	
	private int most3WinningMoves;
	private int fewest3WinningMoves;
	private int tot3WinMoves;
	private int shortest3WinTime;
	private int longest3WinTime;
	private int tot3WinTime;
	private int tot3Time;

	
	private int highStd3Score;
	private int highVegas3Score;
		
	private int curr3Streak;
	private int high3Streak;
	
	/**
	 * Consecutive wins over both draw modes; any gameLost sets it to 0, and gameWon submits it as
	 * a score after each win.
	 */
	private int currWinStreak;
	
	
	// multi-player
	private int multiConfirmedWins;
	/**
	 * Together with multiConfirmedWins and multiWinsForfeit this forms getMultiTotalWins; ties and
	 * losses are kept apart.
	 */
	private int multiWinsTimesUp;
	private int multiWinsForfeit;
	private int multiTies;
	private int multiLosses;
	
	/**
	 * Wins finished with the hints counter still at 0; synced as steps of an incremental
	 * achievement.
	 */
	private int winsNoHints;
	
	
	
	
	/**
	 * Derived by calcBestTotals from the per-mode fields and never saved, so they are only current
	 * after that method has run.
	 */
	public int fewestMoves;
	public int shortestTime;
	public int highestScore;
	

	/**
	 * Both are set by createEncryptionKeys; if either is null, loadOldPendingHighScores does
	 * nothing.
	 */
	private SecretKeySpec key;
	private byte[] iv;

	/**
	 * Applied in refreshDisplay as the sound-effect setting of the reset and done buttons.
	 */
	private boolean sounds;
	/**
	 * Dirty flag: save writes only while it is true and clears it, and load clears it, so every
	 * method that changes saved fields must set it before calling save.
	 */
	private boolean changed;

	/**
	 * Server achievements keyed by their string id, filled by achievementsArrived.
	 */
	Map<String,Achievement> achievementsMap;
    
	
	// share of the screen width used by the stats layout on wide screens
	private final float LAYOUT_WIDTH_PERCENTAGE = 0.7f;
	/**
	 * Screen density factor from setDensity; convertToDp and convertToPixel use it, so it must be
	 * set before either is called.
	 */
	private float density;	
	private int textTitleSize;
	/**
	 * The smaller screen side in dp; onCreate uses it to choose between the wide layout and the
	 * default one, and calculateTextSize scales text from it.
	 */
	private int widthDp;
	private int textSize;
	
	// counters for the social dialog
	public int redWin1Win = 0;
	/**
	 * These four counters split wins and losses by Solitaire.mwview.getlvlType(): type 0 goes to
	 * the random pair and type 1 to the win pair.
	 */
	public int redWin1Lost = 0;
	public int redRandom1Win = 0;
	public int redRandom1Lost = 0;
	/**
	 * Draw mode (1 or 3) of the last win; it stays 0 until gameWon runs, and the getBest methods
	 * then return the draw-3 values because only 1 selects draw-1.
	 */
	private int drawNbrLastGame;
	
	ScrollView sc_panel_view;
	/**
	 * Android creates the Activity through this constructor; it prepares only the key and IV, and
	 * onCreate loads the data.
	 */
	public Statistics()
	{
		this.createEncryptionKeys();
	}
	
	/**
	 * Builds a non-UI instance already filled from the given preferences, including the one-time
	 * import of hsd.dat that load triggers.
	 */
	public Statistics(SharedPreferences settings)
	{
		this.createEncryptionKeys();
		this.load(settings);
		NDStatistics.freshData();
	}

	 /**
	  * Each call stretches the window to full size, sets the enter and exit animations, and
	  * configures the scroll view, so any layout passed here must contain
	  * nd_statistics_scrollview.
	  */
	 @Override
	 public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		
		 getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		 overridePendingTransition(VGResourceHelper.getAnimId("nd_dialog_enter"), VGResourceHelper.getAnimId("nd_dialog_exit"));
		 
		 sc_panel_view = (ScrollView)findViewById(VGResourceHelper.getId("nd_statistics_scrollview"));  
		 sc_panel_view.setVerticalScrollBarEnabled(false);
		 sc_panel_view.setVerticalFadingEdgeEnabled(true);
	 }
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		 Log.i("Test","onCreate111");
        super.onCreate(savedInstanceState);
        Log.i("Test","onCreate222");
        // The layout must be set before any findViewById below, since every lookup searches this
        // content view.
        this.setContentView(VGResourceHelper.getLayoutId("nd1_statistics"));
        
        // Both values are in pixels; only the smaller of the two is used, so rotating the device
        // does not change the layout.
        int width = getWindowManager().getDefaultDisplay().getWidth();
    	int height = getWindowManager().getDefaultDisplay().getHeight();
    	
    	// use the lesser of width/height as the maximum allowed width
    	int maxWidth;
    	// For example, a 1080 x 1920 portrait screen gives maxWidth 1080, and the same screen in
    	// landscape gives the same value.
    	if (width > height)
    	{
    		maxWidth = height;
    	}
    	else
    	{
    		maxWidth = width;
    	}
    	
    	// auto-size all text before loading the statistics page
    	setDensity();
    	
    	LinearLayout statsLayout2 = (LinearLayout) findViewById(VGResourceHelper.getId("statsLayout2"));
    	// For example, 1080 px at density 3.0 is 360 dp, which keeps the default layout; 1600 px
    	// at density 2.0 is 800 dp, which narrows the panel to 0.7 × 800 = 560 dp (1120 px),
    	// centred, with larger text.
    	widthDp = (int)convertToDp(maxWidth);
    	if (widthDp > 550)
    	{
    		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(convertToPixel(LAYOUT_WIDTH_PERCENTAGE * widthDp), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
    		statsLayout2.setLayoutParams(layoutParams);
    		
    		calculateTextSize();
    		setTextSizes();    		
    	}
    	
        // Same preferences file that statisticsReset writes, so the screen and the reset agree on
        // where the data lives.
        SharedPreferences settings = getSharedPreferences("MWSolitaire", Context.MODE_PRIVATE);    
        this.load(settings);
        this.refreshDisplay();
    }
    
    public void setSounds(boolean s)
    {
    	this.sounds = s;
    }
    
    /**
     * Click handler that asks for confirmation; only the yes button clears anything, and no or
     * dismissal leaves all data as it was.
     */
    public void statisticsReset(View view)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(VGResourceHelper.getStringId("resetstats")).setCancelable(false)
		    .setPositiveButton(VGResourceHelper.getStringId("yes"), new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int id) {
		        	  
		        	  
		        	// Clears every saved counter and the derived bests; drawNbrLastGame and the
		        	// sounds setting are left as they were.
		        	win1NoUndos = 0;
		        	win3NoUndos = 0;
		        	draw1Loses = 0;
		        	draw3Loses = 0;
		        	replay1Games = 0;
		        	replay3Games = 0;
		        	draw1Wins = 0;
		        	draw3Wins = 0;
		        	most1WinningMoves = 0;
		        	fewest1WinningMoves = 0;
		        	shortest1WinTime = 0;
		        	longest1WinTime = 0;
		        	most3WinningMoves = 0;
		        	fewest3WinningMoves = 0;
		        	tot1WinMoves = 0;
		        	tot3WinMoves = 0;
		        	shortest3WinTime = 0;
		        	longest3WinTime = 0;
		        	tot1Time = 0;
		        	tot3Time = 0;
		        	tot1WinTime = 0;
		        	tot3WinTime = 0;
		        	highStd1Score = 0;
		        	highStd3Score = 0;
		        	highVegas1Score = 0;
		        	highVegas3Score = 0;
		        	hints = 0;
		        	undos = 0;
		        	curr1Streak = 0;
		        	high1Streak = 0;
		        	curr3Streak = 0;
		        	high3Streak = 0;
		        	currWinStreak = 0;
		        	multiConfirmedWins = 0;
		        	multiWinsTimesUp = 0;
		        	multiWinsForfeit = 0;
		        	multiTies = 0;
		        	multiLosses = 0;
		        	winsNoHints = 0;
		        	highestScore = 0;
		        	fewestMoves = 0;
		        	shortestTime = 0;
		        	// Must be true before save below, otherwise save would skip the write and the
		        	// zeros would not reach storage.
		        	changed = true;
		        	
		        	redWin1Win = 0;
		    		redWin1Lost = 0;
		    		redRandom1Win = 0;
		    		redRandom1Lost = 0;
		        	
		        	// The new values are written at once and shown at once, so the screen and the
		        	// saved data match after the reset.
		        	SharedPreferences settings = getSharedPreferences("MWSolitaire", Context.MODE_PRIVATE);    
		       	    Statistics.this.save(settings);
		        	Statistics.this.refreshDisplay();
		        	
		        	// Any failure while refreshing the main game screen is swallowed, so the reset
		        	// above still stands.
		        	try
		        	{
		        		Solitaire.refreshStats();
		        	}
		        	catch (Throwable t) {}

		        	// Also drops the queued game-services updates, so old progress is not sent
		        	// after the reset.
		        	if(Solitaire.playServices != null) {
		        		Solitaire.playServices.clearPendingStats();
		        	}
		          }
		      })
		    .setNegativeButton(VGResourceHelper.getStringId("no"), new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int id) {
		               dialog.cancel();
		          }
		      });
		AlertDialog alert = builder.create();
		
		// If show throws, the exception is ignored and no dialog appears, which leaves the
		// statistics untouched.
		try
		{
			alert.show();
		}
		catch (Throwable t) {}
    }
    
    /**
     * Fills every value view from the fields; it expects all of the listed ids in the layout set
     * in onCreate.
     */
    private void refreshDisplay()
    {
    	int t;
    	double w;
    	DecimalFormat df = new DecimalFormat("##0.00");
    	
    	//draw 1
    	if (draw1Wins > 0)
    		w = (double)(draw1Wins * 100) / (draw1Wins + draw1Loses);
    	else
    		w = 0;
    	((TextView)findViewById(VGResourceHelper.getId("gameswon1"))).setText(draw1Wins + " (" + df.format(w) + "%)");
    	((TextView)findViewById(VGResourceHelper.getId("gameslost1"))).setText(String.valueOf(draw1Loses));
    	((TextView)findViewById(VGResourceHelper.getId("shortwintime1"))).setText(String.format("%02d:%02d",shortest1WinTime / 60,shortest1WinTime % 60));
    	((TextView)findViewById(VGResourceHelper.getId("longwintime1"))).setText(String.format("%02d:%02d",longest1WinTime / 60,longest1WinTime % 60));

    	// Integer average: a total of 250 over 3 wins gives 83, shown as "01:23".
    	if (draw1Wins > 0)
    		t = tot1WinTime / draw1Wins;
    	else
    		t = 0;
    	((TextView)findViewById(VGResourceHelper.getId("avgwintime1"))).setText(String.format("%02d:%02d", t / 60, t % 60));
    	
    	((TextView)findViewById(VGResourceHelper.getId("fewwinmoves1"))).setText(String.valueOf(fewest1WinningMoves));
    	((TextView)findViewById(VGResourceHelper.getId("mostwinmoves1"))).setText(String.valueOf(most1WinningMoves));
    	((TextView)findViewById(VGResourceHelper.getId("winnoundo1"))).setText(String.valueOf(win1NoUndos));
    	((TextView)findViewById(VGResourceHelper.getId("highstdscore1"))).setText(String.valueOf(highStd1Score));
    	((TextView)findViewById(VGResourceHelper.getId("highvegasscore1"))).setText(String.valueOf(highVegas1Score));
    	((TextView)findViewById(VGResourceHelper.getId("currwinstreak1"))).setText(String.valueOf(curr1Streak));
    	((TextView)findViewById(VGResourceHelper.getId("longwinstreak1"))).setText(String.valueOf(high1Streak));
    	
    	//draw 3
    	if (draw3Wins > 0)
    		w = (double)(draw3Wins * 100) / (draw3Wins + draw3Loses);
    	else
    		w = 0;
    	((TextView)findViewById(VGResourceHelper.getId("gameswon3"))).setText(draw3Wins + " (" + df.format(w) + "%)");
    	((TextView)findViewById(VGResourceHelper.getId("gameslost3"))).setText(String.valueOf(draw3Loses));
    	((TextView)findViewById(VGResourceHelper.getId("shortwintime3"))).setText(String.format("%02d:%02d",shortest3WinTime / 60,shortest3WinTime % 60));
    	((TextView)findViewById(VGResourceHelper.getId("longwintime3"))).setText(String.format("%02d:%02d",longest3WinTime / 60,longest3WinTime % 60));

    	if (draw3Wins > 0)
    		t = tot3WinTime / draw3Wins;
    	else
    		t = 0;
    	((TextView)findViewById(VGResourceHelper.getId("avgwintime3"))).setText(String.format("%02d:%02d", t / 60, t % 60));
    	
    	((TextView)findViewById(VGResourceHelper.getId("fewwinmoves3"))).setText(String.valueOf(fewest3WinningMoves));
    	((TextView)findViewById(VGResourceHelper.getId("mostwinmoves3"))).setText(String.valueOf(most3WinningMoves));
    	((TextView)findViewById(VGResourceHelper.getId("winnoundo3"))).setText(String.valueOf(win3NoUndos));
    	((TextView)findViewById(VGResourceHelper.getId("highstdscore3"))).setText(String.valueOf(highStd3Score));
    	((TextView)findViewById(VGResourceHelper.getId("highvegasscore3"))).setText(String.valueOf(highVegas3Score));
    	((TextView)findViewById(VGResourceHelper.getId("currwinstreak3"))).setText(String.valueOf(curr3Streak));
    	((TextView)findViewById(VGResourceHelper.getId("longwinstreak3"))).setText(String.valueOf(high3Streak));

    	//multiplayer
    	((TextView)findViewById(VGResourceHelper.getId("multiConfirmedWins"))).setText(String.valueOf(multiConfirmedWins));
    	((TextView)findViewById(VGResourceHelper.getId("multiWinsTimesUp"))).setText(String.valueOf(multiWinsTimesUp));
    	((TextView)findViewById(VGResourceHelper.getId("multiWinsForfeit"))).setText(String.valueOf(multiWinsForfeit));
    	((TextView)findViewById(VGResourceHelper.getId("multiTies"))).setText(String.valueOf(multiTies));
    	((TextView)findViewById(VGResourceHelper.getId("multiLosses"))).setText(String.valueOf(multiLosses));
    	
    	//daily challenge
    	int crowns = DailyChallengeArchive.instance().getNumDaysWonTotal();
    	// Crowns and trophies are not stored in this class; they are read from the
    	// DailyChallengeArchive singleton each time the screen refreshes.
    	int trophies = DailyChallengeArchive.instance().getNumTrophiesTotal();
    	((TextView)findViewById(VGResourceHelper.getId("totalCrowns"))).setText(String.valueOf(crowns));
    	((TextView)findViewById(VGResourceHelper.getId("totalTrophies"))).setText(String.valueOf(trophies));

    	((ImageButton) findViewById(VGResourceHelper.getId("reset"))).setSoundEffectsEnabled(sounds);
		((ImageButton) findViewById(VGResourceHelper.getId("done"))).setSoundEffectsEnabled(sounds);
    }

    /**
     * Sets a static flag on Solitaire and closes the screen; acting on that flag is left to
     * Solitaire.
     */
    public void onTrophyRoomClicked(View view){
    	Solitaire.showTrophyRoomFromStats = true;
    	finish();
    }
    
    /**
     * Reads each field with a default of 0, so a missing key, for example on first run, starts
     * that counter at zero; the key strings must stay identical to those in save.
     */
    private void load(SharedPreferences settings)
    {
    	try
    	{
    		this.win1NoUndos = settings.getInt("win1NoUndos", 0);
        	this.win3NoUndos = settings.getInt("win3NoUndos", 0);
        	this.draw1Loses = settings.getInt("draw1Loses", 0);
        	this.draw3Loses = settings.getInt("draw3Loses", 0);
        	this.replay1Games = settings.getInt("replay1Games", 0);
        	this.replay3Games = settings.getInt("replay3Games", 0);
        	this.draw1Wins = settings.getInt("draw1Wins", 0);
        	this.draw3Wins = settings.getInt("draw3Wins", 0);
        	this.most1WinningMoves = settings.getInt("most1WinningMoves", 0);
        	this.fewest1WinningMoves = settings.getInt("fewest1WinningMoves", 0);
        	this.shortest1WinTime = settings.getInt("shortest1WinTime",0);
        	this.longest1WinTime = settings.getInt("longest1WinTime", 0);
        	this.most3WinningMoves = settings.getInt("most3WinningMoves", 0);
        	this.fewest3WinningMoves = settings.getInt("fewest3WinningMoves", 0);
        	this.tot1WinMoves = settings.getInt("tot1WinMoves", 0);
        	this.tot3WinMoves = settings.getInt("tot3WinMoves", 0);
        	this.shortest3WinTime = settings.getInt("shortest3WinTime", 0);
        	this.longest3WinTime = settings.getInt("longest3WinTime", 0);
        	this.tot1Time = settings.getInt("tot1Time", 0);
        	this.tot3Time = settings.getInt("tot3Time", 0);
        	this.tot1WinTime = settings.getInt("tot1WinTime", 0);
        	this.tot3WinTime = settings.getInt("tot3WinTime", 0);
        	this.highStd1Score = settings.getInt("highStd1Score", 0);
        	this.highStd3Score = settings.getInt("highStd3Score", 0);
        	this.highVegas1Score = settings.getInt("highVegas1Score", 0);
        	this.highVegas3Score = settings.getInt("highVegas3Score", 0);
        	this.hints = settings.getInt("hints", 0);
        	this.undos = settings.getInt("undos", 0);
        	this.curr1Streak = settings.getInt("curr1Streak", 0);
        	this.high1Streak = settings.getInt("high1Streak", 0);
        	this.curr3Streak = settings.getInt("curr3Streak", 0);
        	this.high3Streak = settings.getInt("high3Streak", 0);
        	this.currWinStreak = settings.getInt("currWinStreak", 0);
        	this.multiConfirmedWins = settings.getInt("multiConfirmedWins", 0);
        	this.multiWinsTimesUp = settings.getInt("multiWinsTimesUp", 0);
        	this.multiWinsForfeit = settings.getInt("multiWinsForfeit", 0);
        	this.multiTies = settings.getInt("multiTies", 0);
        	this.multiLosses = settings.getInt("multiLosses", 0);
        	this.winsNoHints = settings.getInt("winsNoHints", 0);
        	
        	// These keys carry a "red1" prefix that differs from the field names, so they must be
        	// renamed in both load and save together.
        	this.redWin1Win = settings.getInt("red1Win1Win", 0);
    		this.redWin1Lost = settings.getInt("red1Win1Lost", 0);
    		this.redRandom1Win = settings.getInt("red1Random1Win", 0);
    		this.redRandom1Lost = settings.getInt("red1Random1Lost", 0);
        	
    	}
    	catch (Throwable t) {}
    	
    	// A freshly loaded state is treated as unchanged, so a save right after load writes
    	// nothing.
    	this.changed = false;
    	// Runs on every load; it finds nothing to do once hsd.dat has been imported and deleted.
    	this.loadOldPendingHighScores();
    }
    /**
     * Writes all counters in one editor and commits synchronously, but only when changed is set;
     * any exception during the write is swallowed.
     */
    public void save(SharedPreferences settings)
    {
    	if (this.changed)
    	{
    		try
    		{
    			SharedPreferences.Editor editor = settings.edit();
	            editor.putInt("win1NoUndos", this.win1NoUndos);
	            editor.putInt("win3NoUndos", this.win3NoUndos);
	            editor.putInt("draw1Loses", this.draw1Loses);
	            editor.putInt("draw3Loses", this.draw3Loses);
	            editor.putInt("replay1Games", this.replay1Games);
	            editor.putInt("replay3Games", this.replay3Games);
	            editor.putInt("draw1Wins", this.draw1Wins);
	            editor.putInt("draw3Wins", this.draw3Wins);
	            editor.putInt("most1WinningMoves", this.most1WinningMoves);
	            editor.putInt("fewest1WinningMoves", this.fewest1WinningMoves);
	            editor.putInt("shortest1WinTime", this.shortest1WinTime);
	            editor.putInt("longest1WinTime", this.longest1WinTime);
	            editor.putInt("most3WinningMoves", this.most3WinningMoves);
	            editor.putInt("fewest3WinningMoves", this.fewest3WinningMoves);
	            editor.putInt("tot1WinMoves", this.tot1WinMoves);
	            editor.putInt("tot3WinMoves", this.tot3WinMoves);
	            editor.putInt("shortest3WinTime", this.shortest3WinTime);
	            editor.putInt("longest3WinTime", this.longest3WinTime);
	            editor.putInt("tot1Time", this.tot1Time);
	            editor.putInt("tot3Time", this.tot3Time);
	            editor.putInt("tot1WinTime", this.tot1WinTime);
	            editor.putInt("tot3WinTime", this.tot3WinTime);
	            editor.putInt("highStd1Score", this.highStd1Score);
	            editor.putInt("highStd3Score", this.highStd3Score);
	            editor.putInt("highVegas1Score", this.highVegas1Score);
	            editor.putInt("highVegas3Score", this.highVegas3Score);
	            editor.putInt("hints", this.hints);
	            editor.putInt("undos", this.undos);
	            editor.putInt("curr1Streak", this.curr1Streak);
	            editor.putInt("high1Streak", this.high1Streak);
	            editor.putInt("curr3Streak", this.curr3Streak);
	            editor.putInt("high3Streak", this.high3Streak);
	            editor.putInt("currWinStreak", this.currWinStreak);
	            editor.putInt("multiConfirmedWins", this.multiConfirmedWins);
	            editor.putInt("multiWinsTimesUp", this.multiWinsTimesUp);
	            editor.putInt("multiWinsForfeit", this.multiWinsForfeit);
	            editor.putInt("multiTies", this.multiTies);
	            editor.putInt("multiLosses", this.multiLosses);
	            editor.putInt("winsNoHints", this.winsNoHints);
	            
	            editor.putInt("red1Win1Win", this.redWin1Win);
	    		editor.putInt("red1Win1Lost", this.redWin1Lost);
	    		editor.putInt("red1Random1Win", this.redRandom1Win);
	    		editor.putInt("red1Random1Lost", this.redRandom1Lost);
	    		
	    		editor.commit();

    		}
    		catch (Throwable t) {}
    		// The flag is cleared even when the write threw.
    		this.changed = false;
    	}
    }
    
    /**
     * Marks the data dirty so the next save also stores the running count.
     */
    public void incUndos()
    {
    	this.undos++;
    	this.changed = true;
    }
    
    public void incHints()
    {
    	this.hints++;
    	this.changed = true;
    }

	/**
	 * Records a lost game; the moves argument is not used here.
	 */
	public void gameLost(boolean draw3,boolean drawCountChange,boolean replay,int moves,int timePlayed)
	{
		// Set to 0 first, so any save from this call stores a fresh per-game count.
		this.hints = 0;
    	this.undos = 0;
    	
    	// increase lost total
    	// Requires Solitaire.mwview to be non-null. Level type 0 counts as random and 1 as win;
    	// any other type updates neither counter.
    	int lvlType = Solitaire.mwview.getlvlType();

    	
    	if(lvlType == 0){
    		redRandom1Lost++;
    	}else if(lvlType == 1){
    		redWin1Lost++;
    	}
    	
    	// Brackets the score and achievement updates below so that playServices can save its
    	// preferences as one batch; endBatchSavingPreferences near the end closes it.
    	if(Solitaire.playServices != null) {
			Solitaire.playServices.startBatchSavingPreferences();
		}
    	// A draw-3 game with drawCountChange set is recorded under draw 1: draw3=true and
    	// drawCountChange=true give draw3i=false.
    	boolean draw3i;
    	draw3i = draw3;
    	if(draw3 == true && drawCountChange == true) { 
    		draw3i = false;
    	}
    	
    	this.currWinStreak = 0;
    	
    	int score = Score.score; // must grab this since it could change
    	int scoringType = Score.getScoring();
    	
    	// do this immediately since play services can happen immediately
    	if(scoringType == 2 && Score.isVegasCumulative()) {
    		int newVegasScore = Score.getVegasCumulativeScore();
    		updateHighScore(com.redinfinity.redsdk.R.string.um_type,newVegasScore);
    		if(newVegasScore >= 1000 && Solitaire.playServices != null) {
    			Solitaire.playServices.unlockAchievement(R.string.faq);
    		}
    	}
    	
    	// increment participation achievements
    	incrementAchievement(R.string.achievement_thechampion);
    	incrementAchievement(R.string.create_calendar_message);
    	incrementAchievement(R.string.create_calendar_title);
    	
    	if (draw3i)
    	{
    		this.curr3Streak = 0;
    		
    		// A lost game can still raise the best standard or Vegas score; scoring type 0 updates
    		// neither.
    		if(scoringType == 1) {
    			if(score > this.highStd3Score) {
					this.highStd3Score = score;
				}
    		}
    		
	    	else if(scoringType == 2) {
	    		// Integer.MIN_VALUE in the stored best is treated as unset, so any score replaces
	    		// it.
	    		if(score > this.highVegas3Score || this.highVegas3Score == Integer.MIN_VALUE) {
					this.highVegas3Score = score;
				}
	    	}
	    	
	    	this.draw3Loses++;
	    	
	    	this.tot3Time += timePlayed;
	    	
	    	if(replay)
	    		this.replay3Games++;
    	}
    	
    	else
    	{
    		this.curr1Streak = 0;
    		
    		if(scoringType == 1) {
    			if(score > this.highStd1Score) {
					this.highStd1Score = score;
				}
    		}
	    	else if(scoringType == 2) {
	    		if(score > this.highVegas1Score || this.highVegas1Score == Integer.MIN_VALUE) {
	    			this.highVegas1Score = score;
				}
	    	}
				
	    	this.draw1Loses++;
	    	
	    	this.tot1Time += timePlayed;
	    	
	    	if(replay)
	    		this.replay1Games++;
    	}
    	
    	if(Solitaire.playServices != null) {
			Solitaire.playServices.endBatchSavingPreferences();
		}
    	
    	// The derived bests are recomputed, changed is set so that save writes, and the shared
    	// settings are refreshed before the save.
    	this.calcBestTotals();
    	this.changed = true;
    	Solitaire.refreshSettings();
    	this.save(Solitaire.settings);
	}
    
	/**
	 * Records a won game, pushes results to game services, saves, and refreshes achievements.
	 */
	public void gameWon(boolean draw3,boolean drawCountChange,int moves,int timePlayed)
	{
		boolean draw3i;
    	draw3i = draw3;
    	
    	if(draw3 == true && drawCountChange == true) { 
    		draw3i = false;
    	}
    	
    	// increase win in total
    	int lvlType = Solitaire.mwview.getlvlType();
    	
    	if(lvlType == 0){
    		redRandom1Win++;
    	}else if(lvlType == 1){
    		redWin1Win++;
    	}
    		
    	
    	
    	int stdScore = Score.stdScore;// must grab the standard score first 
    	int score = Score.score; // must grab this before anything else since it could change
    	
    	int scoringType = Score.getScoring();
    	
    	// outside vegas scoring a score above the standard maximum isn't counted;
    	// a negative score is always counted as 0
    	if(scoringType != 2 && score > MAX_STD_SCORE || score < 0) { 
    		// For example, scoring type 1 with score 30000 gives 0, type 2 with 30000 keeps 30000,
    		// and type 2 with -50 gives 0, because && binds tighter than ||.
    		score = 0;
    	}
    	
    	if(Solitaire.playServices != null) {
    		Solitaire.playServices.startBatchSavingPreferences();
    	}
    	
    	// Raised before the submit below, so the reported streak includes this win.
    	this.currWinStreak++;
    	
    	// do this immediately since play services can happen immediately
    	updateHighScore(R.string.unityads_video_end_suffix,this.currWinStreak);
    	
    	// increment participation achievements
    	incrementAchievement(R.string.achievement_quickdraw);
    	incrementAchievement(R.string.achievement_thechampion);
    	incrementAchievement(R.string.create_calendar_message);
    	incrementAchievement(R.string.create_calendar_title);
    	
    	if(scoringType == 2 && Score.isVegasCumulative()) {
    		int newVegasScore = Score.getVegasCumulativeScore();
    		updateHighScore(com.redinfinity.redsdk.R.string.um_type,newVegasScore);
    		if(newVegasScore >= 1000 && Solitaire.playServices != null) {
    			Solitaire.playServices.unlockAchievement(R.string.faq);
    		}
    	}

    	// Reads the hint and undo counters of this game; they are reset only later, at the end of
    	// this method.
    	if(this.hints == 0) {
			this.winsNoHints++;
			incrementAchievement(R.string.achievement_vegasbabyvegas);
		}
    	
    	if(this.undos == 0) {
    		incrementAchievement(R.string.freecell_app_name);
    	}
    	
    
    	if (draw3i)
    	{
    		this.curr3Streak++;
    		if (this.curr3Streak > this.high3Streak) {
				this.high3Streak = this.curr3Streak;
			}
    		
    		// Outside scoring type 1, the standard high score comes from stdScore (Score.stdScore)
    		// and the Vegas high score from the capped score. Under type 1, the capped score feeds
    		// the standard high score.
    		if(scoringType != 1) {
    			if(stdScore > this.highStd3Score) {
					this.highStd3Score = stdScore;
				}
	    		if(scoringType == 2) {
	    			if(score > this.highVegas3Score || this.highVegas3Score == Integer.MIN_VALUE) {
						this.highVegas3Score = score;
					}
	    			if(Solitaire.playServices != null) {
	    				Solitaire.playServices.unlockAchievement(R.string.leaderboard_vegascumulative);
	    			}
	    		}
    		}
	    	
	    	else if(score > this.highStd3Score) {
				this.highStd3Score = score;
	    	}
	    	
	    	this.draw3Wins++;
	    	
	    	this.tot3WinTime += timePlayed;
	    	this.tot3Time += timePlayed;
	    	this.tot3WinMoves += moves;
	    	
	    	// A 0 best means none recorded, so the first win sets both fewest and most, and the
	    	// shortest and longest times as well.
	    	if(moves < this.fewest3WinningMoves || this.fewest3WinningMoves == 0) {
				this.fewest3WinningMoves = moves;
			}
	    	
	    	if(moves > this.most3WinningMoves || this.most3WinningMoves == 0) {
				this.most3WinningMoves = moves;
			}
	    	
	    	if(timePlayed < this.shortest3WinTime || this.shortest3WinTime == 0) {
				this.shortest3WinTime = timePlayed;
			}
	    	
	    	if(timePlayed > this.longest3WinTime || this.longest3WinTime == 0) {
				this.longest3WinTime = timePlayed;
			}
	    	
	    	if(this.undos == 0) {
				this.win3NoUndos++;
			}
	    	
	    	// Requests the stored leaderboard score for this id; onPlayerScoreLoaded maps the same
	    	// id back to draw3Wins.
	    	updateWinCount(R.string.unityads_video_end_prefix);
	    	
	    	// Under scoring type 0 the standard score is not submitted, and updateHighScore itself
	    	// drops any value of 0 or below.
	    	if(scoringType != 0) {
	    		updateHighScore(R.string.unityads_tap_to_continue,stdScore);
	    	}
	    	
	    	incrementAchievement(R.string.leaderboard_multiwins);
    	}
    	
    	else
    	{
	    	this.curr1Streak++;
	    	if (this.curr1Streak > this.high1Streak) {
				this.high1Streak = this.curr1Streak;
			}
	    	
	    	// Same split as the draw 3 branch: stdScore feeds the standard best, and score feeds the
	    	// Vegas best under type 2.
	    	if(scoringType != 1) {
	    		if(stdScore > this.highStd1Score) {
					this.highStd1Score = stdScore;
				}
	    		if(scoringType == 2) {
	    			if(score > this.highVegas1Score || this.highVegas1Score == Integer.MIN_VALUE) {
						this.highVegas1Score = score;
					}
	    			if(Solitaire.playServices != null) {
	    				Solitaire.playServices.unlockAchievement(R.string.leaderboard_vegascumulative);
	    			}
	    		}
	    	}
	    	
	    	else if(score > this.highStd1Score) {
				this.highStd1Score = score;
	    	}
	    	
	    	this.draw1Wins++;
	    	
			this.tot1WinTime += timePlayed;
	    	
	    	this.tot1Time += timePlayed;
	    	this.tot1WinMoves += moves;
	    	
	    	if(moves < this.fewest1WinningMoves || this.fewest1WinningMoves == 0) {
				this.fewest1WinningMoves = moves;
			}
	    	
	    	if(moves > this.most1WinningMoves || this.most1WinningMoves == 0) {
				this.most1WinningMoves = moves;
			}
	    	
	    	if(timePlayed < this.shortest1WinTime || this.shortest1WinTime == 0) {
				this.shortest1WinTime = timePlayed;
			}
	    	
	    	if(timePlayed > this.longest1WinTime || this.longest1WinTime == 0) {
				this.longest1WinTime = timePlayed;
			}
	    	
	    	if(this.undos == 0) {
				this.win1NoUndos++;
			}
	    	
	    	// The draw-1 counterpart of the win-count request above; onPlayerScoreLoaded maps this
	    	// id to draw1Wins.
	    	updateWinCount(R.string.unityads_skip_video_text);
	    	
	    	if(scoringType != 0) { 
	    		
	    		updateHighScore(R.string.unityads_skip_video_suffix,stdScore);
	    	}
	    	
	    	incrementAchievement(R.string.achievement_threescompany);
    	}
    	
    	if(Solitaire.playServices != null) {
			Solitaire.playServices.endBatchSavingPreferences();
		}
    	
    	this.calcBestTotals();
    	
    	// Reset only after both branches have read undos for the no-undo counts.
    	this.hints = 0;
    	this.undos = 0;
    	
    	// Recorded as 3 or 1 according to draw3i, which the getBest methods read to pick a mode.
    	this.drawNbrLastGame = draw3i ? 3 : 1;
    	
    	this.changed = true;
    	Solitaire.refreshSettings();
    	this.save(Solitaire.settings);

    	// Passing false reloads achievements without re-submitting the three win-count
    	// leaderboards.
    	this.updateAchievementsAndLeaderboards(false); 
	}

	/**
	 * Sets the best values across both draw modes; 0 means none, so a single non-zero value wins.
	 * For example, 0 and 80 give 80 by the max, 90 and 80 give 80 by the min, and 0 and 0 give 0.
	 */
	public void calcBestTotals() {
		// Only standard high scores count here; the Vegas bests play no part in highestScore.
		this.highestScore = Math.max(this.highStd1Score, this.highStd3Score);
		// we'll get best moves/time regardless of draw 1 or 3 player
    	if(this.fewest1WinningMoves != 0 && this.fewest3WinningMoves != 0) {
    		this.fewestMoves = Math.min(this.fewest1WinningMoves, this.fewest3WinningMoves);
    	}
    	else {
    		this.fewestMoves = Math.max(this.fewest1WinningMoves, this.fewest3WinningMoves);
    	}
    	
    	if(this.shortest1WinTime != 0 && this.shortest3WinTime != 0) {
    		this.shortestTime = Math.min(this.shortest1WinTime, this.shortest3WinTime);
    	}
    	else {
    		this.shortestTime = Math.max(this.shortest1WinTime, this.shortest3WinTime);
    	}
	}
	
	/**
	 * Counts one multiplayer result, updates the win leaderboard on wins, and saves.
	 */
	public void multiEndMatch(MultiEndState state) { 
		if(state == MultiEndState.WON_CONFIRMED) { 
			this.multiConfirmedWins++;
		}
		else if(state == MultiEndState.WON_TIMESUP){ 
			this.multiWinsTimesUp++;
		}
		else if(state == MultiEndState.WON_FORFEIT){ 
			this.multiWinsForfeit++;
		}
		else if(state == MultiEndState.LOST){
			this.multiLosses++;
		}
		else if(state == MultiEndState.TIED){ 
			this.multiTies++;
		}	
		
		// Only the three win states update the multiplayer win count; losses and ties change only
		// their own counters.
		if(state == MultiEndState.WON_CONFIRMED ||
				state == MultiEndState.WON_FORFEIT ||
				state == MultiEndState.WON_TIMESUP) { 
			
			updateWinCount(R.string.facebook_app_id);
			// The check runs after the counter above was raised, so the tenth win unlocks the
			// achievement.
			if(this.getMultiTotalWins() >= 10 && Solitaire.playServices != null) {
				Solitaire.playServices.unlockAchievement(R.string.leaderboard_draw3wins);
			}
		}
		
		// Clears the per-game counters here too, since a multiplayer match does not pass through
		// gameWon or gameLost.
		this.hints = 0;
		this.undos = 0;
		
		this.changed = true;
		Solitaire.refreshSettings();
		this.save(Solitaire.settings);
	}
	
	/**
	 * Applies the same dialog animations as setContentView when the screen closes.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(VGResourceHelper.getAnimId("nd_dialog_enter"), VGResourceHelper.getAnimId("nd_dialog_exit"));
		
	}
    public void statisticsDone(View view)
    {
    	this.finish();
    }
    
	/**
	 * Scores of 0 or below are never submitted, so an empty streak or a negative score never
	 * reaches a board.
	 */
	public void updateHighScore(final int boardID,final int score) { 
		if(score > 0 && Solitaire.playServices != null) { // a winStreak of 0 is worthless ...						
			Solitaire.playServices.submitScore(boardID,score);
		}
	}
	
	// note: the submitted win count is an upper bound when games are pending
	public void updateWinCount(final int uid) { // uid is a String reference (the resource id happens to be an int)		
		if(Solitaire.playServices != null) { 
			Solitaire.playServices.loadLeaderboardScore(uid);
		}
	}
	
	/**
	 * Submits max(local count, server score + 1): local draw1Wins 12 against a server value of 15
	 * submits 16, and local 20 against 15 submits 20; an id not in the switch keeps 0 and so
	 * submits score + 1.
	 */
	public void onPlayerScoreLoaded(int leaderboardID,int score) { 
		int newHighScore = 0;
		
		
		switch(leaderboardID) { 
			case R.string.unityads_skip_video_text: // 1 draw 
				newHighScore = this.draw1Wins;
				break;
			case R.string.unityads_video_end_prefix: // 3 draw 
				newHighScore = this.draw3Wins;
				break;
			case R.string.facebook_app_id: // multiplayer
				newHighScore = this.getMultiTotalWins();
				break;
		}
		
		if(Solitaire.playServices != null) {
			Solitaire.playServices.submitScore(leaderboardID,Math.max(newHighScore,score + 1)); // +1 since again this now is an upper bound!
		}
		
	}
	
	/**
	 * The achievement reload always runs, but the win counts are re-submitted only after sign-in.
	 */
	public void updateAchievementsAndLeaderboards(boolean postSignIn) { 
		if(Solitaire.playServices != null) { 
			Solitaire.playServices.loadAchievements(postSignIn);
			
			// this should just get called when signing in ...
			if(postSignIn == true) {
				updateHighScore(R.string.unityads_skip_video_text,this.draw1Wins);
				updateHighScore(R.string.unityads_video_end_prefix,this.draw3Wins);
				updateHighScore(R.string.facebook_app_id,this.getMultiTotalWins());
			}
		}
	}
	
	
	/**
	 * Caches the map, unlocks one-time achievements from local bests, then syncs incremental
	 * progress; unlockAchievement and syncIncrementalAchievement both read the cached map.
	 */
	public void achievementsArrived(Map<String,Achievement> achievements) { 
		// cache the map for later as a field
		this.achievementsMap = achievements;
		
		this.calcBestTotals(); // need highestScore and fewestMoves values
		
		// unlock immediate one time achievements ...
		
		if(this.draw1Wins > 0) { 
			this.unlockAchievement(R.string.emailProblem);
		}
		
		if(this.draw3Wins > 0) { 
			this.unlockAchievement(R.string.com_crashlytics_android_build_id);
		}
			
		// Both move ranges require at least 52, so a fewestMoves of 0 (no win) or below 52 unlocks
		// neither.
		if(this.fewestMoves >= 52 && this.fewestMoves <= 105) { 
			this.unlockAchievement(R.string.leaderboard_draw1wins);
		}
		
		if(this.fewestMoves >= 52 && this.fewestMoves <= 95) {
			this.unlockAchievement(R.string.excite_bear);
		}
		
		// The != 0 test skips the case of no recorded win, since 0 would otherwise pass both time
		// limits.
		if(this.shortestTime != 0 && this.shortestTime <= 135) {
			this.unlockAchievement(R.string.jigsaw_puzzle_short);
		}
		if(this.shortestTime != 0 && this.shortestTime <= 105) {
			this.unlockAchievement(R.string.leaderboard_draw3score);
		}
		
		// Tiered score unlocks above 5000, 7000 and 10000, each only while highestScore is at most
		// MAX_STD_SCORE.
		if(this.highestScore > 5000 && this.highestScore <= MAX_STD_SCORE) {
			this.unlockAchievement(R.string.achievement_speeddemon);
		}
		
		if(this.highestScore > 7000 && this.highestScore <= MAX_STD_SCORE) {
			this.unlockAchievement(R.string.decline);
		}
		
		if(this.highestScore > 10000 && this.highestScore <= MAX_STD_SCORE) {
			this.unlockAchievement(R.string.app_id);
		}
			
		// The best streak from either mode or from the current cross-mode streak; for example 1, 2
		// and 3 give 3, which unlocks both streak achievements.
		int winStreak = Math.max(Math.max(this.high1Streak,this.high3Streak),this.currWinStreak);
		if(winStreak >= 2) { 
			this.unlockAchievement(R.string.achievement_threeofakind);
		}
		if(winStreak >= 3) { 
			this.unlockAchievement(R.string.leaderboard_mostwinsinarow);
		}
		
		if(this.getMultiTotalWins() >= 10) { 
			this.unlockAchievement(R.string.leaderboard_draw3wins);
		}
		
		// now just sync incremental achievements steps on device and server
		// with the higher of the two values ...
		if(Solitaire.playServices != null && Solitaire.playServices.isConnected() 
				&& achievements.size() != 0) { // wait for achievements array to load for syncing ...
			
			// note: these steps are for the total (playing cards and multiplayer) ...
			int totalGamesPlayed = (this.draw1Loses + this.draw1Wins + this.draw3Loses + this.draw3Wins);
			
			this.syncIncrementalAchievement(R.string.achievement_threescompany,this.draw1Wins);
			this.syncIncrementalAchievement(R.string.leaderboard_multiwins,this.draw3Wins);
			this.syncIncrementalAchievement(R.string.achievement_thechampion,totalGamesPlayed);
			this.syncIncrementalAchievement(R.string.create_calendar_message,totalGamesPlayed);
			this.syncIncrementalAchievement(R.string.create_calendar_title,totalGamesPlayed);
			this.syncIncrementalAchievement(R.string.freecell_app_name,this.win1NoUndos + this.win3NoUndos);
			this.syncIncrementalAchievement(R.string.achievement_quickdraw,this.draw1Wins + this.draw3Wins);
			this.syncIncrementalAchievement(R.string.achievement_vegasbabyvegas,this.winsNoHints); // how many wins with no hints
		}
	}
	
	/**
	 * Brings one incremental achievement up to the player's step count. For example, with 100
	 * total steps, 40 on the server and 43 locally, it sends 3 steps (40% to 43%). With 1000 total
	 * steps, 400 on the server and 405 locally, it sends nothing, because both values round down
	 * to 40%.
	 */
	private void syncIncrementalAchievement(int aid,int playerSteps) { 
		if(Solitaire.appInstance != null && Solitaire.playServices != null) { 
				String achievementID =  Solitaire.appInstance.getString(aid);
				Achievement a = this.achievementsMap.get(achievementID);
				
				// Only an incremental achievement that is still locked is synced; a null entry,
				// such as an id not in the map, is skipped.
				if(a != null && a.getType() == Achievement.TYPE_INCREMENTAL
								&& a.getState() != Achievement.STATE_UNLOCKED) { 
					int serverSteps = a.getCurrentSteps();
					if(serverSteps < a.getTotalSteps()) { // only try to update incremental achievements less than 100%
						int incrementSteps = 0; // the # of steps to possibly increase with
						// When the local count does not exceed the server count, any steps queued
						// through incrementAchievement are used instead.
						if(playerSteps <= serverSteps) {
							// if we have < server,use the pending increment count if there is one ...
							incrementSteps = Solitaire.playServices.getPendingIncrement(a.getAchievementId());
						}
						else { // player has more steps so increment by local - server
							incrementSteps = playerSteps - serverSteps;
						}
						
						if(incrementSteps > 0) { // we need an increment to try to add to the serverSteps ...
							double toPercent = 100.0 / a.getTotalSteps();
							int serverPercent = (int)(serverSteps * toPercent);
							int newPercent = (int)((serverSteps + incrementSteps) * toPercent);
							
							// only sync if the network step would result in a 1%+ increase
							if(newPercent - serverPercent >= 1) { 
								// The queued steps are cleared before the increment, so they are
								// not sent a second time on top of this delta.
								Solitaire.playServices.clearPendingIncrement(a.getAchievementId());
								Solitaire.playServices.incrementAchievement(a.getAchievementId(),incrementSteps);
							}
						}
					}			
			}
		}
	}
	
	/**
	 * Only queues one pending step with playServices; nothing is sent here, and
	 * syncIncrementalAchievement may later send the queued steps.
	 */
	private void incrementAchievement(int aid) { 
		if(Solitaire.playServices != null)
			Solitaire.playServices.addPendingIncrement(aid,1);
	}
	
	/**
	 * Unlocks by string id when the cached entry is missing or still locked, so an already
	 * unlocked entry causes no server call.
	 */
	private void unlockAchievement(int aid) { 
		if(Solitaire.appInstance != null && Solitaire.playServices != null) { 
			String string_aid =  Solitaire.appInstance.getString(aid);
			Achievement a = this.achievementsMap.get(string_aid);
			
			if(a == null || a.getState() != Achievement.STATE_UNLOCKED) { // null if achievement not in array (hidden)
				Solitaire.playServices.unlockAchievement(string_aid);
			}
		}
	}
	
	/**
	 * Builds the AES key and IV from fixed strings encoded as UTF-8; if that throws, both become
	 * null and the hsd.dat import is skipped.
	 */
	private void createEncryptionKeys()
	{
		// make the keys for the encrypted scores
    	try
    	{
    		this.key = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes("UTF-8"), "AES");
    	    this.iv = "3e5g6y7h7j9n3x4c".getBytes("UTF-8");
    	}
    	catch (Throwable t)
    	{
    		this.key = null;
    		this.iv = null;
    	}
	}

	/**
	 * One-time import: decrypts hsd.dat, skips its first nine integers, copies the next four into
	 * the pending scores of playServices, then deletes the file. A missing file is ignored, and on
	 * any other error the problem is logged and the file is kept.
	 */
	public void loadOldPendingHighScores() { 
		if(this.key != null && this.iv != null && Solitaire.appInstance != null) {
			 FileInputStream fis = null;
			 try
		        {
		        	fis = Solitaire.appInstance.openFileInput("hsd.dat");
		        	
		        	byte[] buffer = new byte[1024];
		             
		             // A single read of at most 1024 bytes is all that gets decrypted.
		             int bufLen = fis.read(buffer, 0, buffer.length);
		             
		             Cipher aes = Cipher.getInstance(ENCRYPTION_ALGORITHM);
		             aes.init(Cipher.DECRYPT_MODE, this.key, new IvParameterSpec(this.iv)); 
		             
		             Scanner in = new Scanner(new String(aes.doFinal(buffer, 0, bufLen),"UTF-8"));
		         	
		         	for(int i = 0; i < 9; i++) {
		         		in.nextInt(); // ignore these ...
		         	}
		         	
		         	// If playServices is null, the four values are not read, yet the file is still
		         	// deleted below.
		         	if(Solitaire.playServices != null) {
		         		Solitaire.playServices.pendingDraw1Score = in.nextInt();
		         		Solitaire.playServices.pendingDraw3Score = in.nextInt();
		         		Solitaire.playServices.pendingVegasScore = in.nextInt();
		         		Solitaire.playServices.pendingMostWinsRow = in.nextInt();
		         		Solitaire.playServices.savePreferences();
		         	}
		         	
		         	// Both readers are closed before the delete, as the existing note requires for
		         	// some filesystems.
		         	in.close(); // close before deleting for some filesystems ...
		        	fis.close();
		        	Solitaire.appInstance.deleteFile("hsd.dat");
		        }
		        catch (FileNotFoundException e) {}
		        catch (Throwable t) { 
		        	Log.i("Statistics","Exception",t);
		        }
		        finally {
		        	// Closes the stream on the error paths; on the success path it was already
		        	// closed above, and any exception from this second close is ignored.
		        	try { if (fis != null) fis.close(); } catch (Throwable t) { }
		        }
		}
	}
	
	/**
	 * Multiplayer wins of every kind; ties and losses are excluded.
	 */
	public int getMultiTotalWins() { 
		return this.multiConfirmedWins + this.multiWinsTimesUp 
				+ this.multiWinsForfeit;
	}
	
	public int getTotalWinsNoMulti() { 
		return this.draw1Wins + this.draw3Wins;
	}
	
	/**
	 * The three getBest methods return draw-1 values only when the last win was draw 1, and draw-3
	 * values otherwise, including before any win.
	 */
	public int getBestScore() {
		return this.drawNbrLastGame == 1 ? this.highStd1Score : this.highStd3Score;
	}
	
	public int getBestTime() {
		return this.drawNbrLastGame == 1 ? this.shortest1WinTime : this.shortest3WinTime;
	}
	
	public int getBestMoves() {
		return this.drawNbrLastGame == 1 ? this.fewest1WinningMoves : this.fewest3WinningMoves;
	}

	/**
	 * Pixels to dp: 1080 px at density 2.0 gives 540 dp.
	 */
	private float convertToDp(float pixels)
	{
		return pixels/density;
	}
	
	/**
	 * Rounds to the nearest pixel: 560 dp at density 2.0 gives 1120 px.
	 */
	private int convertToPixel(float dp)
	{
		return Math.round(dp*density);
	}
	
	private void setDensity()
	{
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    // densityDpi divided by DENSITY_DEFAULT (160): a 480 dpi screen gives 3.0.
	    density = metrics.densityDpi/(float) DisplayMetrics.DENSITY_DEFAULT;
	}
	
	/**
	 * Grows text linearly with width past 320 dp: widthDp 800 gives (int)(0.031 × 480) + 20 = 34
	 * for titles and (int)(34 × 0.75) = 25 for the rest. It is only called when widthDp is above
	 * 550, so titles are at least 27.
	 */
	private void calculateTextSize()
	{
		float factor=0.031f;
		int standardWidth=320;
		int difference=widthDp-standardWidth;
		
		textTitleSize=(int) (factor*difference)+20;
		textSize=(int) (textTitleSize*0.75f);
	}
	/**
	 * Applies the sizes to every title and value view; TextView.setTextSize with a single argument
	 * treats the number as scaled pixels (sp).
	 */
	private void setTextSizes()
	{
		// draw one
    	((TextView) findViewById(VGResourceHelper.getId("draw_one"))).setTextSize(textTitleSize);
    	((TextView) findViewById(VGResourceHelper.getId("gameswon1_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("gameslost1_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("shortwintime1_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("longwintime1_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("avgwintime1_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("fewwinmoves1_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("mostwinmoves1_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("winnoundo1_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("highstdscore1_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("highvegasscore1_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("currwinstreak1_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("longwinstreak1_title"))).setTextSize(textSize);

    	((TextView) findViewById(VGResourceHelper.getId("gameswon1"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("gameslost1"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("shortwintime1"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("longwintime1"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("avgwintime1"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("fewwinmoves1"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("mostwinmoves1"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("winnoundo1"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("highstdscore1"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("highvegasscore1"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("currwinstreak1"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("longwinstreak1"))).setTextSize(textSize);
    	
    	// draw three
    	((TextView) findViewById(VGResourceHelper.getId("draw_three"))).setTextSize(textTitleSize);
    	((TextView) findViewById(VGResourceHelper.getId("gameswon3_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("gameslost3_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("shortwintime3_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("longwintime3_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("avgwintime3_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("fewwinmoves3_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("mostwinmoves3_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("winnoundo3_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("highstdscore3_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("highvegasscore3_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("currwinstreak3_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("longwinstreak3_title"))).setTextSize(textSize);
	
    	((TextView) findViewById(VGResourceHelper.getId("gameswon3"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("gameslost3"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("shortwintime3"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("longwintime3"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("avgwintime3"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("fewwinmoves3"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("mostwinmoves3"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("winnoundo3"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("highstdscore3"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("highvegasscore3"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("currwinstreak3"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("longwinstreak3"))).setTextSize(textSize);
    	
    	// multiplayer
    	((TextView) findViewById(VGResourceHelper.getId("multiplayer"))).setTextSize(textTitleSize);
    	((TextView) findViewById(VGResourceHelper.getId("multiConfirmedWins_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("multiWinsTimesUp_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("multiWinsForfeit_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("multiTies_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("multiLosses_title"))).setTextSize(textSize);
    	
    	((TextView) findViewById(VGResourceHelper.getId("multiConfirmedWins"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("multiWinsTimesUp"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("multiWinsForfeit"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("multiTies"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("multiLosses"))).setTextSize(textSize);
    	
    	// daily challenge
    	((TextView) findViewById(VGResourceHelper.getId("daily_challenge_stats"))).setTextSize(textTitleSize);
    	((TextView) findViewById(VGResourceHelper.getId("totalCrowns_title"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("totalTrophies_title"))).setTextSize(textSize);
    	  
    	((TextView) findViewById(VGResourceHelper.getId("totalCrowns"))).setTextSize(textSize);
    	((TextView) findViewById(VGResourceHelper.getId("totalTrophies"))).setTextSize(textSize);
	}
}

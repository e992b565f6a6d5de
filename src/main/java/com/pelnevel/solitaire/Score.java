/*
 * Keeps two scores in static fields: score, which follows the selected mode (none, standard or
 * Vegas), and stdScore, which applies the standard rules whatever the mode. Game events call the
 * static update methods, and loadingGame turns most of them off while a saved game is replayed.
 * newGame starts a game in the mode chosen through setScoring, and endGame adds a time bonus. The
 * constructor loads values from Solitaire.settings, and saveScore writes them back.
 */
package com.pelnevel.solitaire;

import android.content.SharedPreferences;

/**
 * This class keeps track of the score for the current game. 
 * It also loads and saves the score in the settings.
 */
public class Score
{
	public static final int NONE = 0;
	public static final int STANDARD = 1;
	public static final int VEGAS = 2;
	
	/**
	 * currentScoring drives the running game; newScoring is the configured mode, copied in by
	 * newGame, or at once by setScoring when no game is in progress.
	 */
	private static int currentScoring;
	private static int newScoring;
	
	/**
	 * Passes through the stock this game and the draw count (1 or 3) last reported; stockBlocked
	 * reads both.
	 */
	private static int timesThruDeck = 0;
	private static int draw;
	
	/**
	 * When on, each single-player Vegas game starts from the carried-over total rather than from
	 * zero.
	 */
	private static boolean vegasCumulative = false;
	private static int vegasCumulativeScore = 0;
	
	private boolean time = false;
	/**
	 * While true, the Vegas buy-in is skipped, the stock is never blocked and pass and time
	 * penalties are skipped; endGame resets it.
	 */
	private static boolean multi = false;
	private static boolean firstPlay = false;
	public boolean gameInProgress;
	public static int endTime;
	public static int score;
	public static int stdScore;
	int prevSecs;
	/**
	 * While true, the card, flip and undo scoring methods leave every score unchanged.
	 */
	public static boolean loadingGame = false;
	

	public Score(Solitaire s)
	{
		loadScore();
	}

	private void loadScore()
	{
		// Missing keys default to STANDARD scoring, zero scores and passes, and draw one.
		currentScoring = Solitaire.settings.getInt("CurrentScoring", STANDARD);
		score = Solitaire.settings.getInt("CurrentScore", 0);
		stdScore = Solitaire.settings.getInt("StdScore", 0);
		timesThruDeck = Solitaire.settings.getInt("ThruDeck", 0);
		draw = Solitaire.settings.getInt("ScoreDraw", 1);
		vegasCumulativeScore = Solitaire.settings.getInt("VegasCumulativeScore", 0);

		gameInProgress = Solitaire.settings.getBoolean("GameInProgress", false);
		time = Solitaire.settings.getBoolean("ScoreTime", false);
		
		firstPlay = Solitaire.settings.getBoolean("FirstPlay", false);
	}

	public void saveScore()
	{
		try
		{
			Solitaire.refreshSettings();
			
			SharedPreferences.Editor editor = Solitaire.settings.edit();
			
			editor.putInt("CurrentScoring", currentScoring);
			editor.putInt("CurrentScore", score);
			editor.putInt("StdScore", stdScore);
			editor.putInt("ThruDeck", timesThruDeck);
			editor.putInt("VegasCumulativeScore", vegasCumulativeScore);
			
			editor.putBoolean("GameInProgress", gameInProgress);
			editor.putBoolean("ScoreTime", time);
			
			editor.putBoolean("FirstPlay", firstPlay);
			editor.putInt("ScoreDraw", draw);
			// commit writes synchronously; any failure while saving is swallowed.
			editor.commit();
		}
		catch (Throwable e) { }
	}

	public void newGame(boolean wantTime, boolean wantMulti)
	{
		multi = wantMulti;
		time = wantTime;
		prevSecs = 0;
		gameInProgress = true;
		timesThruDeck = 0;
		endTime = -1;
		currentScoring = newScoring;
		// A Vegas choice falls back to STANDARD during a daily challenge.
		if (currentScoring == VEGAS && Solitaire.mwview != null &&
				Solitaire.mwview.deck.isPlayingDailyChallenge()) {
			currentScoring = STANDARD;
		}
		// Single-player Vegas buys in at 52: a cumulative total of 30 starts the game at -22,
		// which also becomes the new total; otherwise the score starts at -52.
		if (currentScoring == VEGAS && !multi)
		{
			if (vegasCumulative) score = vegasCumulativeScore - 52;
			else score = -52;
			vegasCumulativeScore = score;
		} 
		else score = 0;

		stdScore = 0;
	}

	public void endGame(int secs)
	{
		
		endTime = secs;
		gameInProgress = false;

		// stdScore is capped at 780, then gains 700000 / secs for games of at least MIN_TIME
		// seconds (140 s gives 5000), or 28000 for shorter games.
		if (stdScore > 780) stdScore = 780;
		int timeFactor = 0;
		if (secs >= MIN_TIME) timeFactor = 700000 / secs;
		else timeFactor = 28000; 

		stdScore += timeFactor;

		if (currentScoring == STANDARD)
		{
			if (score > 780) score = 780;
			// The standard score gets the same bonus only in timed games.
			if (time) score += timeFactor;
		}
		multi = false;
	}
	
	public void undoThru()
	{
		// Only Vegas counts passes back down, and never below zero.
		if(currentScoring == VEGAS && timesThruDeck > 0)
			timesThruDeck--;
	}
	
	public static boolean stockBlocked()
	{
		boolean b = false;
		if (multi)
			b = false;
		else if (currentScoring == VEGAS)
		{
			// In single-player Vegas the stock blocks after three passes, or after one when
			// drawing one card.
			if (timesThruDeck >= 3) b = true;
			else if (draw == 1 && timesThruDeck >= 1) b = true;
		}
		return b;
	}
	
	public void thruDeck(int d)
	{
		draw = d;
		timesThruDeck++;
	}
	
	/**
	 * Reads timesThruDeck without changing it: drawing one costs 100 per pass, drawing three costs
	 * 20 once three passes are counted; both scores stop at zero.
	 */
	public void thruDeckForScore(int d)
	{
		draw = d;

		if (!multi)
		{
			if (d == 3)
			{
				if (timesThruDeck >= 3) stdScore -= 20;
			}
			else // draw one
			{
				stdScore -= 100;
			}
			if (stdScore < 0) stdScore = 0;
		
			if (currentScoring == STANDARD)
			{
				if (d == 3)
				{
					if (timesThruDeck >= 3) score -= 20;
				}
				else // draw one
					score -= 100;
				
				if (score < 0) score = 0;
			}
		}
	}

	public static void cardToFoundation()
	{
		if (!loadingGame)
		{
			stdScore += 10;

			// Vegas pays 5 per card, and in single play the carried-over total follows every
			// change; the Vegas score is not clamped, so it can go negative.
			if (currentScoring == VEGAS)
			{
				score += 5;
				if (!multi) vegasCumulativeScore = score;
			}
			else if (currentScoring == STANDARD)
				score += 10;
		}
	}

	public static void cardFromFoundation()
	{
		if (!loadingGame)
		{
			stdScore -= 10;
			if (stdScore < 0) stdScore = 0;

			if (currentScoring == VEGAS)
			{
				score -= 5;
				if (!multi) vegasCumulativeScore = score;
			}
			else if (currentScoring == STANDARD)
			{
				score -= 10;
				if (score < 0) score = 0;
			}
		}
	}
	
	public void tenseconds(int secs)
	{
		// One 2-point penalty per call once at least 10 seconds have passed since the last one;
		// with prevSecs 20, a call at 31 charges and moves prevSecs to 31, and a call at 35 does
		// nothing.
		if (secs - prevSecs >= 10) // 10 seconds have passed 
		{
			if (!multi)
			{	
				stdScore -= 2;
				if (stdScore < 0) stdScore = 0;
			
				prevSecs = secs;
				if (currentScoring == STANDARD)
				{
					if (time)
					{
						score -= 2;
						if (score < 0) score = 0;
					}
				}
			}
		}
	}

	public static final int MIN_TIME = 25;
	
	public static void cardToTableau()
	{	
		if (!loadingGame)
		{
			stdScore += 5;
			if (currentScoring == STANDARD) score += 5;
		}
	}
	
	public static void flipCardOnTableau()
	{
		if (!loadingGame)
		{
			stdScore += 5;
			if (currentScoring == STANDARD) score += 5;
		}
	}

	public static void moveFromFoundation()
	{
		if (!loadingGame)
		{
			stdScore -= 5;
			if (stdScore < 0) stdScore = 0;

			if (currentScoring == STANDARD)
			{
				score -= 5;
				if (score < 0) score = 0;
			}
		}
	}

	public static void undoFromTableau()
	{
		if (!loadingGame)
		{
			stdScore -= 5;
			if (stdScore < 0) stdScore = 0;

			if (currentScoring == STANDARD)
			{
				score -= 5;
				if (score < 0) score = 0;
			}
		}
	}

	public void undo()
	{
		if (!loadingGame)
		{
			stdScore -= 2;
			if (stdScore < 0) stdScore = 0;

			if (currentScoring == STANDARD)
			{
				score -= 2;
				if (score < 0) score = 0;
			}
		}
	}

	public static int getScoring()
	{
		return currentScoring;
	}
	
	public static int getConfiguredScoring()
	{
		return newScoring;
	}
	
	public void setScoring(int scoring)
	{
		newScoring = scoring;
		// During a game the new mode waits for the next newGame.
		if (!gameInProgress) currentScoring = newScoring;
	}
	
	public void setVegasCumulative(boolean b)
	{
		vegasCumulative = b;
	}
	
	public static boolean isVegasCumulative()
	{
		return vegasCumulative;
	}
	
	public static int getVegasCumulativeScore()
	{
		return vegasCumulativeScore;
	}
	
	public static int getTimesThroughDeck()
	{
		return timesThruDeck;
	}
	
	public static void setFirstPlay(boolean b)
	{
		firstPlay = b;
	}
	
	public static boolean isFirstPlay()
	{
		return firstPlay;
	}
}

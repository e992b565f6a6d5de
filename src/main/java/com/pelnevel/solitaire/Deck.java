/*
 * Holds the 52 Card views and reorders them from encoded deal strings, which come from a random
 * database deal, a fetched winnable deal, a daily challenge or a fixed first-time deal. It also
 * replays a winnable deal's solution string as Move objects and keeps three leaderboard lists for
 * that deal. The constructor builds the cards and then either restores a saved winnable deal from
 * SharedPreferences or falls back to shuffle(). getAWinner and onDailyChallengeLoaded both go
 * through loadDealData, which adopts a deal only after decodeDeck accepts its string. reportWinner
 * updates the lists, and save() writes the preferences and the scores file only when the changed
 * flag is set.
 */
package com.pelnevel.solitaire;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.pelnevel.sfl.dailychallenge.DailyChallengeArchive;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class Deck {
	public boolean playingAWinner;
	public boolean drawThree;
	public WinDealScore currentScore;
	public boolean currentScoreFirstPlay;
	/**
	 * lvlType and lvlId stay -1 unless shuffleFromDb decodes a database deal (type 0) or
	 * updateWinDealType copies them from the fetched WinDeal.
	 */
	public int lvlType = -1;
    public int lvlId = -1;

	private String gid;
	private DailyChallengeArchive.DailyDate date;
	private String deck;
	private String solution;
	private String packageName;
	private ArrayList<WinDealScore> firstPlays;
	private ArrayList<WinDealScore> bestScores;
	private ArrayList<WinDealScore> fewestMoves;
	/**
	 * Dirty flag that gates save(); each method that alters deal or score state sets it.
	 */
	private boolean changed;
	/**
	 * After decodeDeck succeeds, index j holds the card named by the j-th rank/suit pair of the
	 * encoded string.
	 */
	public Card[] cards; // randomized deck
	/**
	 * Character offset into solution; getNextMove advances it by three per move.
	 */
	private int solIdx;

	private ImageManager imageManager;
	private Solitaire activity;
	private WinDeal winDeal;

	/**
	 * Kept apart from winDeal so that a daily-challenge request never replaces the prefetched
	 * regular deal.
	 */
	private WinDeal dailyDeal;

	private static final String PLAYINGAWINNER = "PlayingAWinner";
	private static final String DRAW_THREE = "DeckDrawThree";
	private static final String DECK = "Deck";
	private static final String DATE = "Date";
	private static final String SOLUTION = "Solution";
	private static final String GID = "GID";

    /**
     * 104 characters, meaning 52 rank/suit pairs in the format that decodeDeck reads.
     */
    private static final String FTUE_DEAL = "43K19491J48164133221K4933433Q3K34492236383T3T222J3Q253J224T172426111K28212Q1147174T441625152J1Q431738454";

    public void outPut() {
        Log.v("TAO", "====Deck OutPut Start====");
        for (int i = 0; i < cards.length; i++) {
            if(cards[i] != null){
                cards[i].outPut();
            }
        }
        Log.v("TAO", "====Deck OutPut End====");
    }

	public Deck(Context context, ImageManager images, boolean drawThreeSetting, Solitaire activity) {
		firstPlays = new ArrayList<WinDealScore>();
		bestScores = new ArrayList<WinDealScore>();
		fewestMoves = new ArrayList<WinDealScore>();
		imageManager = images;
		drawThree = drawThreeSetting;
		this.activity = activity;
		try {
			packageName = activity.getPackageName();
		} catch (Throwable t) {
		}

		// Suits 1..4 form the outer loop and ranks 1..13 the inner one, so a new card sits at
		// (suit-1)*13 + rank-1; for example, suit 2 rank 1 starts at index 13.
		cards = new Card[52];
		int index = 0;
		for (int i = 1; i < 5; i++) {
			for (int k = 1; k < 14; k++) {
				cards[index] = new Card(context, i, k, false);
				cards[index].setBack(imageManager.getCardBack());
				index++;
			}
		}

		changed = false;
		// Restores a saved winnable deal. A missing gid, deck or solution, or an undecodable deck,
		// drops back to a random deal, and setPlayingAWinner marks the state changed so that the
		// cleared flag is written on the next save.
		playingAWinner = Solitaire.settings.getBoolean(PLAYINGAWINNER, false);
		if (playingAWinner) {
			gid = Solitaire.settings.getString(GID, null);
			date = DailyChallengeArchive.DailyDate.parseFromString(Solitaire.settings.getString(DATE, null));
			deck = Solitaire.settings.getString(DECK, null);
			drawThree = Solitaire.settings.getBoolean(DRAW_THREE, drawThree);
			solution = Solitaire.settings.getString(SOLUTION, null);

			if (gid == null || deck == null || solution == null)
				setPlayingAWinner(false);
			else if (!decodeDeck(deck))
				setPlayingAWinner(false);

			if (playingAWinner) {
				loadScores();
			}
		}

		if (!playingAWinner) {
			shuffle();
		}

		// The prefetch reads the global "DrawThree" setting, a different key from DRAW_THREE,
		// which stores the draw mode of the saved deal itself.
		if (Solitaire.winDealOK())
			winDeal = new WinDeal(Solitaire.settings.getBoolean("DrawThree", drawThree));
	}

	/**
	 * Requires a non-null winDeal; lvlWillBegin runs first so that lvlType and playLvl are current
	 * before they are copied.
	 */
	public void updateWinDealType(){
        winDeal.lvlWillBegin();
		lvlType = winDeal.lvlType;
		lvlId = winDeal.playLvl;
	}

    public void resetTypeLvl(){
        lvlType = -1;
        lvlId = -1;
    }

    /**
     * Expects JSON with the deck string under "d" and the level under "lvl". Any failure,
     * including a null result, is only printed, and the previous card order may remain; the
     * level type and id then stay -1, as for a deal that is not from the database.
     */
    public void shuffleFromDb(){
        JSONObject obj = WinDealDB.instance().getRandomData();
        // Resetting first means that any failure below leaves the level marked as not coming from
        // the database.
        resetTypeLvl();
        try{
            String deck = obj.getString("d");
            Log.v("WinDeal-shuffle deck:", deck);
            if (decodeDeck(deck)) {
                lvlType = 0;
                lvlId = obj.getInt("lvl");
            }
            Log.v("WinDeal-shuffleFromDb()",String.format("shuffleFromDb(lvl:%d)", lvlId));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Only the backs change, so the walk just has to visit all 52 slots; their order does not
	 * matter.
	 */
	public void changeCardBack(ImageManager images) {
		int index = 0;
		for (int i = 1; i < 5; i++) {
			for (int k = 1; k < 14; k++) {
				cards[index].setBack(images.getCardBack());
				index++;
			}
		}
	}

	/**
	 * Writes the three lists, then the current score, then its first-play flag; loadScores reads
	 * them back in exactly this order.
	 */
	private void saveScores() {
		try {
			FileOutputStream fos = activity.openFileOutput("scores.dat", Context.MODE_PRIVATE);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(bestScores);
			out.writeObject(firstPlays);
			out.writeObject(fewestMoves);
			out.writeObject(currentScore);
			out.writeBoolean(currentScoreFirstPlay);
			out.close();
		} catch (Throwable t) {
            Log.d("Deck", "Exception:", t);
		}
	}

	@SuppressWarnings("unchecked")
	private void loadScores() {
		FileInputStream fis = null;
		try {
			fis = activity.openFileInput("scores.dat");
			ObjectInputStream in = new ObjectInputStream(fis);
			bestScores = (ArrayList<WinDealScore>) in.readObject();
			// These fields are nulled first so that the fallback below can tell which of the later
			// reads succeeded.
			firstPlays = fewestMoves = null;
			currentScore = null;
			currentScoreFirstPlay = false;
			try {
				firstPlays = (ArrayList<WinDealScore>) in.readObject();
				fewestMoves = (ArrayList<WinDealScore>) in.readObject();
				currentScore = (WinDealScore) in.readObject();
				currentScoreFirstPlay = in.readBoolean();
			} catch (Throwable t) {
				// older save files hold only bestScores:
				// copy them into fewestMoves and set firstPlays to empty
				if (firstPlays == null)
					firstPlays = new ArrayList<WinDealScore>();
				// If fewestMoves could not be read, it is rebuilt from bestScores and re-sorted
				// with the moves comparator.
				if (fewestMoves == null) {
					fewestMoves = new ArrayList<WinDealScore>();
					fewestMoves.addAll(bestScores);
					Collections.sort(fewestMoves, WinDealScore.getMovesComparator());
				}
			}
			in.close();
		} catch (Throwable t) {
            Log.d("Deck", "Exception:", t);
		} finally {
			try { if (fis != null) fis.close(); } catch (Throwable t) { }
		}
	}

	/**
	 * Exceptions are swallowed before changed is cleared, so a failed save leaves the state dirty
	 * and a later call retries it. The scores file is written only while a winnable deal is
	 * active.
	 */
	public void save() {
		if (changed) {
			try {
				Solitaire.refreshSettings();
				SharedPreferences.Editor editor = Solitaire.settings.edit();
				editor.putBoolean(PLAYINGAWINNER, playingAWinner);

				if (playingAWinner) {
					editor.putString(GID, gid);
					// A null date is stored for non-daily deals, and the constructor parses that
					// null back.
					editor.putString(DATE, (date != null) ? date.toParsableString() : null);
					editor.putString(DECK, deck);
					editor.putBoolean(DRAW_THREE, drawThree);
					editor.putString(SOLUTION, solution);
					saveScores();
				}

				editor.commit();
				changed = false;
			} catch (Throwable t) {
			}
		}
	}

	public ArrayList<WinDealScore> getFirstPlays() {
		return firstPlays;
	}

	public ArrayList<WinDealScore> getBestScores() {
		return bestScores;
	}

	public ArrayList<WinDealScore> getFewestMoveScores() {
		return fewestMoves;
	}

	public int getBestScore() {
		// Lists sorted by addToScores keep their leading entry at index 0; an empty or null list
		// reports 0.
		return (bestScores != null && bestScores.size() > 0) ? bestScores.get(0).score : 0;
	}


	/**
	 * The list is sorted by score, not time, so every entry is scanned; 99999 is returned when
	 * there are none.
	 */
	public int getBestTime() {
		int bestTime = 99999;
		if (bestScores != null) {
			for (WinDealScore wds : bestScores) {
				if (wds.playTime < bestTime)
					bestTime = wds.playTime;
			}
		}
		return bestTime;
	}

	public int getBestMoves() {
		// The value 9999 means that no fewest-moves entry exists.
		return (fewestMoves != null && fewestMoves.size() > 0) ? fewestMoves.get(0).moves : 9999;
	}

	public void setPlayingAWinner(boolean playing) {
		playingAWinner = playing;
		changed = true;

		// Clearing the flag also drops the date, so isPlayingDailyChallenge turns false.
		if (!playingAWinner)
			date = null;
	}

	public void stack() {
		for (Card c : cards) {
			c.setShowFront(false);
			// Cards go face down at x = -1.4 card widths; a card 100 pixels wide lands at x =
			// -140.
			c.setLocation(-(int) (c.getW() * 1.4f), 0);
			c.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		for (int i=0; i<cards.length; i++) {
			cards[i].setShowFront(false);
			cards[i].setVisibility(View.INVISIBLE);
			cards[i].invalidate();
		}
	}

	public void show() {
		for (int i=0; i<cards.length; i++) {
			cards[i].setVisibility(View.VISIBLE);
			cards[i].invalidate();
		}
	}

	/**
	 * The order is not randomized here: this clears the winnable-deal state and the current score,
	 * then takes the card order from shuffleFromDb.
	 */
	public void shuffle() {
        new Exception("dec / shuffle() called").printStackTrace();

		setPlayingAWinner(false);
		currentScore = null;
		changed = true;

        shuffleFromDb();
	}

	/**
	 * A to F map to 10 to 15. Any other non-digit is logged but still returns c - '0'.
	 */
	private int decodeInt(char c) {
		switch (c) {
		case 'A':
			return 10;
		case 'B':
			return 11;
		case 'C':
			return 12;
		case 'D':
			return 13;
		case 'E':
			return 14;
		case 'F':
			return 15;
		default:
			break;
		}

		if (c < '0' || c > '9') {
            Log.d("Deck", "invalid int decode c=" + c);
		}

		return (c - '0');
	}

	/**
	 * This must run before hasNextMove, which dereferences solution and reads solIdx without a
	 * null check.
	 */
	public boolean solutionReady() {
		solIdx = 0;
		return solution != null;
	}

	public int getSolutionLength() {
		// Each move takes three characters, so a 90-character solution gives 30 moves.
		return (solution != null) ? (solution.length() / 3) : 0;
	}

	public boolean hasNextMove() {
		return solIdx < solution.length();
	}

	/**
	 * Reads three characters as from, to and count. When there is no solution, or the end has been
	 * reached, it rewinds solIdx and returns null. The solution length must be a multiple of
	 * three, or charAt throws partway through a move.
	 */
	public Move getNextMove() {
		Move m = null;
		if (solution == null) {
			solIdx = 0;
		} else if (solIdx >= solution.length()) {
			solIdx = 0;
		} else {
			int from = decodeInt(solution.charAt(solIdx));
			solIdx++;
			int to = decodeInt(solution.charAt(solIdx));
			solIdx++;
			int cnt = decodeInt(solution.charAt(solIdx));
			solIdx++;
			m = new Move(from, to, cnt);

			// Pile numbers as classified here: 0-6 are tableau, 7-10 are stacks, 11 is the waste
			// and 12 is the deck.
			if (from < 7) {
				if (to < 7)
					m.type = 0; // tableau to tableau
				else {
					if (m.toStack > 10)
                        Log.d("Deck", "***1 corrupt toStack > 10");
					m.type = 1; // tableau to stack
				}
			} else {
				if (from == 12) {
					if (to == 11)
						m.type = 2; // deck to waste
					else if (to < 7)
						m.type = 5; // deck to tableau
					else {
						if (to > 10)
                            Log.d("Deck", "***2 corrupt toStack > 10");
						m.type = 4; // deck to stack
					}
				} else if (from == 11) {
					m.type = 3; // waste to stack
				} else {
					m.type = 6; // stack to stack (of diff suits)
				}
			}
		}
		return m;
	}

	// return value is true if added to scores, or false otherwise
	private boolean addToScores(ArrayList<WinDealScore> scores, WinDealScore playerScore, boolean sortByScores) {
		if (scores.size() == 0) {
			scores.add(playerScore);
			return true;
		}

		// insert playerScore at top (ordering doesn't matter, we'll sort below)
		scores.add(0, playerScore);

		if (sortByScores)
			Collections.sort(scores);
		else
			Collections.sort(scores, WinDealScore.getMovesComparator());

		boolean firstFlag = false; // skip the first instance of the name
		for (int i = 0; i < scores.size(); i++) {
			// After the sort, the first entry that matches the alias, or that has the alias ".",
			// is kept and the next matching one is removed. The player's better entry therefore
			// stays.
			if (scores.get(i).alias.equals(playerScore.alias) || scores.get(i).alias.equals(".")) {
				if (firstFlag) {
					scores.remove(i);
					break;
				}
				firstFlag = true;
			}
		}

		// A single removal is enough because at most one entry was added.
		if (scores.size() > getMaxScoresInLeaderboards()) {
			scores.remove(scores.size() - 1); // remove last element if greater than capacity
		}

		return scores.contains(playerScore);
	}

	public int getMaxScoresInLeaderboards() {
		// Daily challenges keep 25 entries; other deals keep 10.
		return (isPlayingDailyChallenge()) ? 25 : 10;
	}

	/**
	 * Returns true when the score should be submitted: either it entered a list and beat this
	 * deal's previous currentScore, or, when the draw number changed mid-game, it would rank on
	 * any list.
	 */
	public boolean reportWinner(int undos, int hints, String saveId, WinDealScore wds,
			boolean isFirstPlay) {
        new Exception("Deck / reportWinner() called").printStackTrace();
		if (playingAWinner) {

			// check if drawNumber changed this game;
			// if so, override everything and force player to submit manually
			if (Solitaire.mwview != null && Solitaire.mwview.wasDrawNumberChanged()) {
				currentScore = wds;
				currentScoreFirstPlay = isFirstPlay;
				changed = true;
				return doesScoreRankAnyLeaderboard(wds, isFirstPlay);
			}



			boolean submitForScore = false, submitForMoves = false;
			if (isFirstPlay)
				submitForScore = addToScores(firstPlays, wds, true);

			if (addToScores(bestScores, wds, true) || submitForScore)
				submitForScore = true;
			else
				submitForScore = false;

			// only submit if the score beats the current one
			if (currentScore != null) {
				// A score that does not exceed the previous result on this deal is added to the
				// lists but is not submitted.
				if (currentScore.score >= wds.score)
					submitForScore = false;
			}

			// we ALWAYS add score to fewest moves
			// but only submit it if it beats the current one
			submitForMoves = addToScores(fewestMoves, wds, false);
			if (currentScore != null) {
				if (currentScore.moves <= wds.moves)
					submitForMoves = false;
			}

			currentScore = wds;
			currentScoreFirstPlay = isFirstPlay;
			changed = true;

			if (submitForScore || submitForMoves) {
				try {
					// send info to server
					if ((saveId != null) && (packageName != null) && (packageName.indexOf("mobility") > 0)) {
						new WinStats((drawThree) ? 3 : 1, Integer.parseInt(gid), undos, hints, saveId, wds,
								isFirstPlay);
					}
				} catch (Throwable t) {
				}

				return true;
			}
		}
		return false;
	}

	/**
	 * The lists sort with the best entry first, so a comparison result of <= 0 against last place
	 * ranks; a tie with last place counts as ranking.
	 */
	private boolean doesScoreRankOnLeaderboard(ArrayList<WinDealScore> scores, WinDealScore playerScore,
			boolean sortByScores) {
		// if our list isn't full, then we naturally rank
		if (scores.size() < getMaxScoresInLeaderboards())
			return true;

		// okay, so our list is full.  the question then becomes: do we beat the entry in last place?
		WinDealScore lastPlace = scores.get(scores.size() - 1);

		boolean bestScore = false;

		if (sortByScores) {
			if (playerScore.compareTo(lastPlace) <= 0) {
				bestScore = true;
			}
		} else {
			if (WinDealScore.getMovesComparator().compare(playerScore, lastPlace) <= 0) {
				bestScore = true;
			}
		}

		return bestScore;
	}

	private boolean doesScoreRankAnyLeaderboard(WinDealScore wds, boolean isFirstPlay) {
		return (doesScoreRankOnLeaderboard(firstPlays, wds, true) ||
				doesScoreRankOnLeaderboard(bestScores, wds, true) ||
				doesScoreRankOnLeaderboard(fewestMoves, wds, false));
	}

	public String getGid() {
		return gid;
	}

	public String getDisplayGid() {
		// Daily challenges show their date. Other deals show the draw mode and gid, so gid "1234"
		// with draw three shows "3-1234".
		return isPlayingDailyChallenge() ? getDisplayGid(date) : getDisplayGid(gid, drawThree);
	}

	public static String getDisplayGid(String gid, boolean draw3) {
		return draw3 ? "3-" + gid : "1-" + gid;
	}

	public static String getDisplayGid(DailyChallengeArchive.DailyDate date) {
		return date.toUserFriendlyString();
	}

	/**
	 * The prefetched deal is replaced only when the draw-mode setting no longer matches it.
	 */
	public void refreshWinDeal() {
		if (Solitaire.settings != null) {
			boolean newDrawThree = Solitaire.settings.getBoolean("DrawThree", false);
			if ((winDeal != null) && (winDeal.drawThree != newDrawThree)) {
				boolean getDeal = Solitaire.winDealOK();
				if (getDeal)
					winDeal = new WinDeal(newDrawThree);
				else
					winDeal = null;
			}
		}
	}

	/**
	 * Fetches a specific gid and immediately tries to load it. If the new WinDeal is still marked
	 * fetching, getAWinner loads nothing and the result is false.
	 */
	public boolean getThisWinner(int gid, boolean async) {
        new Exception("Deck/getThisWinner()").printStackTrace();
		boolean result = false;
		boolean getDeal = Solitaire.winDealOK();

		if (getDeal) {
			winDeal = new WinDeal(drawThree, gid, null, async, false);
			result = getAWinner();
		}
		Log.e("Deck", "getThisWinner()/false");
		return result;
	}

	/**
	 * winDeal acts as a prefetch slot. A missing, mismatched or gid-less deal is replaced by a new
	 * fetch, and a deal still fetching is left alone. Only a finished deal whose draw mode matches
	 * is loaded, after which a new prefetch starts. Returns true only when loadDealData succeeds.
	 */
	public boolean getAWinner() {
		boolean result = false;
		if (Solitaire.settings != null) {

			boolean newDrawThree = Solitaire.settings.getBoolean("DrawThree", false);
			boolean getDeal = Solitaire.winDealOK();

			if (winDeal == null) {
				if (getDeal) {
					winDeal = new WinDeal(newDrawThree);
				}
			} else if (winDeal.fetching) {
				// still fetching, nothing to load yet
			} else if (winDeal.drawThree != newDrawThree) {
				if (getDeal)
					winDeal = new WinDeal(newDrawThree);
				else
					winDeal = null;
			} else if (winDeal.getGid() == null) {
				if (getDeal)
					winDeal = new WinDeal(newDrawThree);
				else
					winDeal = null;
			} else {
				result = loadDealData(winDeal);
                // This runs even when loading failed, copying the level from the deal that was
                // just used.
                updateWinDealType();
				if (getDeal)
					winDeal = new WinDeal(newDrawThree);
				else
					winDeal = null;
			}
		}
		return result;
	}

	/**
	 * The deal's fields are adopted only after decodeDeck succeeds. A failure partway through
	 * decoding can still leave the cards partly reordered, while the gid, solution and lists keep
	 * their previous values.
	 */
	private boolean loadDealData(WinDeal deal) {
		boolean result = true;
		if (deal == null || deal.cancelRequest) {
			result = false;
		} else if (decodeDeck(deal.getDeck())) {
			setPlayingAWinner(true);
			gid = deal.getGid();
			date = deal.getDate();
			deck = deal.getDeck();
			solution = deal.getSolution();

			// The score lists are replaced by the deal's own lists, not merged with the lists
			// already held.
			firstPlays = deal.getFirstPlays();
			bestScores = deal.getBestScores();
			fewestMoves = deal.getFewestMoves();

			solIdx = 0;
			currentScore = null;

            taoRecord.outTrackInfo();
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Cancels any request still in flight, then starts an asynchronous WinDeal for the requested
	 * date with gid 0.
	 */
	public void requestDailyChallenge(DailyChallengeArchive.DailyDate dateRequested, boolean forDisplayOnly) {
		Log.e("Deck", "requestDailyChallenge");
		try {
			if (isLoadingDailyChallenge())
				dailyDeal.cancelRequest = true;

			boolean newDrawThree = Solitaire.settings.getBoolean("DrawThree", false);
			dailyDeal = new WinDeal(newDrawThree, 0, dateRequested, true, forDisplayOnly);
		} catch (Throwable t) {
			Log.i("Deck", "Exception in requestDailyChallenge()\n", t);
		}
	}

	public boolean isLoadingDailyChallenge() {
		return (dailyDeal != null && dailyDeal.fetching && !dailyDeal.cancelRequest);
	}

	public void stopLoadingDailyChallenge() {
		if (dailyDeal != null) {
			dailyDeal.cancelRequest = true;
		}
	}

	public boolean onDailyChallengeLoaded() {
		// dailyDeal is cleared whether or not loading succeeds; a cancelled deal fails inside
		// loadDealData.
		boolean success = loadDealData(dailyDeal);
		dailyDeal = null;
		return success;
	}

	public boolean isPlayingDailyChallenge() {
		return (playingAWinner && date != null);
	}

	public DailyChallengeArchive.DailyDate getDailyChallengeDate() {
		return date;
	}

	public void clearDailyChallengeDate() {
		if (date != null) {
			date = null;
			changed = true;
		}
	}

	public Card[] getCards() {
		return cards;
	}

	/**
	 * Swaps each saved card into its saved index and sets its face state. When all cardIndex
	 * values are unique, a swap moves only the placed card and the occupant of its target, so a
	 * card placed earlier is not disturbed.
	 */
	public void orderCards(ArrayList<SaveGameCard> scards) { // sort deck according
																// to saved deck
		for (SaveGameCard sgc : scards) {
			int idx = findCardIndex(sgc.rank, sgc.suit);
			if (idx != sgc.cardIndex) { // out of place
				Card tmp = cards[idx];
				if (sgc.showFront == 1)
					tmp.setShowFront(true);
				else
					tmp.setShowFront(false);

				cards[idx] = cards[sgc.cardIndex];
				cards[sgc.cardIndex] = tmp;
			} else {
				if (sgc.showFront == 1)
					cards[idx].setShowFront(true);
				else
					cards[idx].setShowFront(false);
			}
		}
	}

	private int findCardIndex(int rank, int suit) {
		for (int i = 0; i < 52; i++) {
			if (cards[i].getRank() == rank && cards[i].getSuit() == suit)
				return i;
		}
		return -1;
	}

	private Card findCard(int rank, int suit) {
		for (int i = 0; i < 52; i++) {
			if (cards[i].getRank() == rank && cards[i].getSuit() == suit)
				return cards[i];
		}
		return null;
	}

	private int findIndexFromCard(Card card) {
		for (int i = 0; i < 52; i++) {
			if (cards[i] == card)
				return i;
		}
		return -1;
	}

	/**
	 * Each card becomes a rank character (1-9, T, J, Q, K) followed by its suit digit, so a king
	 * of suit 3 gives "K3". The result is 104 characters in the format that decodeDeck reads.
	 */
	public String encodeDeck() {
		StringBuilder sb = new StringBuilder(52 * 2);
		for (int i = 0; i < 52; i++) {
			Card c = cards[i];
			switch (c.getRank()) {
			case 10:
				sb.append("T");
				break;
			case 11:
				sb.append("J");
				break;
			case 12:
				sb.append("Q");
				break;
			case 13:
				sb.append("K");
				break;
			default:
				sb.append(String.format("%d", c.getRank()));
				break;
			}
			sb.append(String.format("%d", c.getSuit()));
		}
		return sb.toString();
	}

	/**
	 * The high nibble holds the suit and the low nibble the rank, so byte 0x3C becomes "Q3". A
	 * rank of 0 is accepted here but then rejected by decodeDeck.
	 */
	public boolean decodeDeckCompact(byte[] compactDeck) {
		boolean result = false;
		if (compactDeck == null || compactDeck.length != 52)
			Log.d("Deck", "decodeDeckCompact incorrect length");
		else {
			char[] encodedChars = new char[104];
			for (int i = 0; i < 52; i++) {
				byte suit = (byte) (compactDeck[i] >> 4);
				byte rank = (byte) (compactDeck[i] & 0x0F);
				char rankChar, suitChar;
				switch (rank) {
				case 0:
					rankChar = '0';
					break;
				case 1:
					rankChar = '1';
					break;
				case 2:
					rankChar = '2';
					break;
				case 3:
					rankChar = '3';
					break;
				case 4:
					rankChar = '4';
					break;
				case 5:
					rankChar = '5';
					break;
				case 6:
					rankChar = '6';
					break;
				case 7:
					rankChar = '7';
					break;
				case 8:
					rankChar = '8';
					break;
				case 9:
					rankChar = '9';
					break;
				case 10:
					rankChar = 'T';
					break;
				case 11:
					rankChar = 'J';
					break;
				case 12:
					rankChar = 'Q';
					break;
				case 13:
					rankChar = 'K';
					break;
				default:
					Log.d("Deck", "decodeDeckCompact corrupted rank");
					return result;
				}

				switch (suit) {
				case 1:
					suitChar = '1';
					break;
				case 2:
					suitChar = '2';
					break;
				case 3:
					suitChar = '3';
					break;
				case 4:
					suitChar = '4';
					break;
				default:
					Log.d("Deck", "decodeDeckCompact corrupted suit");
					return result;
				}

				// Pair i occupies characters 2i and 2i+1.
				int iEncoded = i << 1;
				encodedChars[iEncoded] = rankChar;
				encodedChars[iEncoded + 1] = suitChar;
			}
			result = decodeDeck(new String(encodedChars));
		}
		return result;
	}

	public byte[] encodeDeckCompact() {
		byte[] returnValue = new byte[52];
		for (int i = 0; i < 52; i++) {
			Card c = cards[i];
			// Suit 2 rank 13 gives 32 + 13 = 45.
			returnValue[i] = (byte) ((c.getSuit() << 4) + c.getRank());
		}
		return returnValue;
	}

	/**
	 * For each position j, the card named by pair j is found and swapped into j, while the card
	 * that sat at j moves to where the named card was. With a fresh deck, "K3" first finds the
	 * card at index 38 and swaps it into index 0. A bad length, an unknown character or an unfound
	 * card returns false.
	 */
	public boolean decodeDeck(String edeck) {
		int ei = 0; // current encoded index

		boolean result = false;
		try {
			if (edeck == null || edeck.length() != (52 * 2))
				Log.d("Deck", "corrupted rank, len != 104");
			else {
				for (int j = 0; j < 52; j++) {
					int rank, suit;

					switch (edeck.charAt(ei)) {
					case 'T':
						rank = 10;
						break;
					case 'J':
						rank = 11;
						break;
					case 'Q':
						rank = 12;
						break;
					case 'K':
						rank = 13;
						break;
					case '1':
						rank = 1;
						break;
					case '2':
						rank = 2;
						break;
					case '3':
						rank = 3;
						break;
					case '4':
						rank = 4;
						break;
					case '5':
						rank = 5;
						break;
					case '6':
						rank = 6;
						break;
					case '7':
						rank = 7;
						break;
					case '8':
						rank = 8;
						break;
					case '9':
						rank = 9;
						break;
					default:
						Log.d("Deck", "corrupted rank");
						return result;
					}
					ei++;

					switch (edeck.charAt(ei)) {
					case '1':
						suit = 1;
						break;
					case '2':
						suit = 2;
						break;
					case '3':
						suit = 3;
						break;
					case '4':
						suit = 4;
						break;
					default:
						Log.d("Deck", "corrupted suit");
						return result;
					}
					ei++;
					Card c = findCard(rank, suit);
					if (c == null) {
						Log.d("Deck", "cannot find rank=" + rank + " suit=" + suit);
						return result;
					}

					int ci = findIndexFromCard(c); // current index
					if (ci < 0) {
						Log.d("Deck", "cannot find index from card");
						return result;
					}
					cards[ci] = cards[j];
					cards[j] = c;
				}
				return true;
			}
		} catch (Throwable t) {
			Log.e("Deck", "exception decoding deck", t);
		}
		return result;
	}

	/**
	 * After this, cards is null, so every method that walks the deck would throw; the Deck must
	 * not be used again.
	 */
	public void clear() {
		for (int i = 0; i < cards.length; i++) {
			cards[i] = null;
		}
		cards = null;
		imageManager = null;
	}

	/**
	 * Loads the fixed first-time deal as a non-winnable game with no solution. If it fails to
	 * decode, shuffle() supplies a database deal instead.
	 */
	public void dealFTUE(){
		gid = null;
		date = null;

		deck = FTUE_DEAL;

		drawThree = Solitaire.settings.getBoolean(DRAW_THREE, drawThree);
		solution = null;
		setPlayingAWinner(false);
		currentScore = null;
		if (!decodeDeck(deck)) {
			shuffle();
			Log.e("Deck.java", "FTUE Deal failed to decode");
		}
		changed = true;
	}

}

/*
 * Drives the real board through GameTest's helpers and checks piles with cards(), which writes
 * each card with a + if face up and a - if face down. Most tests use the first-time deal, so their
 * expected strings follow from the fixed piles in the class comment; random-deal tests compare a
 * pile before and after instead. A setting is either written before start() or followed by
 * Solitaire.newSettings(), and the label tests show that some settings take effect only from the
 * next deal.
 */
package com.pelnevel.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The board's jobs, played on the first-time deal, whose piles are (bottom to top):
 * 0: 4H | 1: KC AH | 2: 9S 3D 3H | 3: 9C 2C QH 2H | 4: JS KS KH 6H TD | 5: 8C 9H 4S 8H 2D QD |
 * 6: 6S 3S 9D TH JH 5H JD; the stock turns up 5S, 8S, 7H, 3C ... and ends with 2S.
 */
public class BoardTest extends GameTest {

	/**
	 * Bottom to top, so pile 1 of the first deal gives "KC- AH+"; trim drops the last space, and
	 * an empty pile gives "".
	 */
	private static String cards(CardStack pile) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pile.size(); i++) sb.append(pile.get(i)).append(pile.get(i).getShowFront() ? "+ " : "- ");
		return sb.toString().trim();
	}

	@Test
	public void startDealsSevenPilesWithTheTopCardUp() {
		start();
		for (int i = 0; i < 7; i++) {
			assertEquals(i + 1, pile(i).size());
			// Only index i, the top card, may be face up.
			for (int k = 0; k <= i; k++) assertEquals(k == i, pile(i).get(k).getShowFront());
			assertTrue(pile(i).isShown());
		}
		assertEquals("KC- AH+", cards(pile(1)));
		// Piles 7 to 10 are the foundations, as the ace's move to pile 7 in a later test shows.
		for (int f = 7; f <= 10; f++) assertEquals(0, pile(f).size());
		assertEquals(0, pile(MWView.WASTE).size());
		assertEquals(24, board.getStock().size());
		assertNotNull(board.getImageManager().getBackground());
		assertTrue(board.getToolbar().visible);
	}

	@Test
	public void dealMenuDealsFromTheDatabaseAndReplaysTheSameDeal() {
		startWithRandomDeal();
		String first = cards(pile(6));
		pickFromDealMenu(R.string.menu_deal);
		String second = cards(pile(6));
		assertNotEquals(first, second);
		assertEquals(24, board.getStock().size());

		// A stock turn before Replay checks that Replay also resets the stock and the move count.
		tapStock();
		pickFromDealMenu(R.string.menu_replay);
		assertEquals(second, cards(pile(6)));
		assertEquals(24, board.getStock().size());
		assertEquals("Moves: 0", text(R.id.moves));
	}

	@Test
	public void multiplayerItemSaysItCannotConnect() {
		startWithRandomDeal();
		pickFromDealMenu(R.string.menu_multiplayer);
		assertEquals(activity.getString(R.string.multi_failed_connect), ShadowToast.getTextOfLatestToast());
		assertFalse(Solitaire.isMultiplayer());
	}

	@Test
	public void stockTurnsOneCardAndRecyclesTheWaste() {
		start();
		tapStock();
		assertEquals("5S+", cards(pile(MWView.WASTE)));
		assertEquals(23, board.getStock().size());
		// the waste's top card lies two spreads to the right, and is picked up by its middle
		for (int i = 0; i < 3; i++) tapStock();
		// Four turns put 5S, 8S, 7H and 3C on the waste, and the black 3C goes on the red 4H.
		drag(pile(MWView.WASTE).top(), pile(0));
		assertEquals("4H+ 3C+", cards(pile(0)));
		// 4 + 20 turns empty the 24-card stock; the next tap turns the waste back, and that is 23
		// cards because 3C was played.
		for (int i = 0; i < 20; i++) tapStock();
		assertEquals(0, board.getStock().size());
		assertEquals("2S", pile(MWView.WASTE).top().toString());
		tapStock();
		assertEquals(23, board.getStock().size());
		assertEquals(0, pile(MWView.WASTE).size());
		tapStock();
		assertEquals("5S+", cards(pile(MWView.WASTE)));
	}

	@Test
	public void drawThreeTurnsThreeAndVegasAllowsOnePassInDrawOne() {
		prefs().edit().putBoolean(Settings.DRAWTHREE, true).commit();
		start();
		tapStock();
		assertEquals("5S+ 8S+ 7H+", cards(pile(MWView.WASTE)));
		// Draw one under Vegas: the 25th tap finds the stock empty and does not turn the waste
		// back, so all 24 cards stay on the waste.
		restartWithSettings(false, Score.VEGAS);
		for (int i = 0; i < 24; i++) tapStock();
		tapStock();
		assertEquals(0, board.getStock().size());
		assertEquals(24, pile(MWView.WASTE).size());
	}

	private void restartWithSettings(boolean drawThree, int scoring) {
		prefs().edit().putBoolean(Settings.DRAWTHREE, drawThree).putInt(Settings.SCORE, scoring).commit();
		controller.pause().stop().destroy();
		// Dropping the saved game makes start() deal fresh instead of restoring the destroyed
		// activity's game.
		prefs().edit().remove("SavedGame").putBoolean("GameInProgress", false).commit();
		start();
	}

	@Test
	public void cardsMoveByTheRulesAndAFaceDownCardTurnsUp() {
		start();
		Card ace = pile(1).top();
		tap(ace);
		assertSame(ace, pile(7).top());
		assertEquals("KC+", cards(pile(1)));

		Card ten = pile(4).top();
		// TD on the 4H breaks the one-rank-lower rule, so it stays and pile 0 still holds one
		// card.
		drag(ten, pile(0));
		assertSame(ten, pile(4).top());
		assertEquals(1, pile(0).size());

		// Pile 1's KC was turned up when the ace left, so the red QD fits on it, and pile 5's new
		// top, 2D, turns up.
		drag(pile(5).top(), pile(1));
		assertEquals("KC+ QD+", cards(pile(1)));
		assertEquals("8C- 9H- 4S- 8H- 2D+", cards(pile(5)));

		tap(pile(3).top());
		tap(pile(2).top());
		tap(pile(0).top());
		assertEquals("AH+ 2H+ 3H+ 4H+", cards(pile(7)));
		// Pile 0 is empty once 4H has gone to the foundation, so a King may move there, carrying
		// the QD on it.
		drag(pile(1).get(0), pile(0));
		assertEquals("KC+ QD+", cards(pile(0)));
		assertEquals(0, pile(1).size());
	}

	@Test
	public void undoTakesBackMovesFlipsAndStockTurns() {
		start();
		tap(pile(1).top());
		tapStock();
		activity.findViewById(R.id.nd5_tool_btn_undo).performClick();
		idle();
		assertEquals(24, board.getStock().size());
		assertEquals("5S", board.getStock().top().toString());
		// The second undo also turns KC face down again.
		activity.findViewById(R.id.nd5_tool_btn_undo).performClick();
		idle();
		assertEquals("KC- AH+", cards(pile(1)));
		assertEquals(0, pile(7).size());

		// With BACKUNDO set, Back takes back the move instead of closing the activity.
		prefs().edit().putBoolean(Settings.BACKUNDO, true).commit();
		tap(pile(1).top());
		back(activity);
		assertEquals("KC- AH+", cards(pile(1)));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void labelsFollowScoreTimeAndMoves() {
		start();
		assertEquals("Score: 0", text(R.id.score));
		tap(pile(1).top());
		assertEquals("Score: 15", text(R.id.score));
		assertEquals("Moves: 1", text(R.id.moves));
		// Twelve seconds of play take the score from 15 to 13.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals("Time: 0:12", text(R.id.time));
		assertEquals("Score: 13", text(R.id.score));
	}

	@Test
	public void vegasScoringStartsAtMinus52AndNoScoringFromTheNextDeal() {
		prefs().edit().putInt(Settings.SCORE, Score.VEGAS).commit();
		start();
		assertEquals("Score: -52", text(R.id.score));
		tap(pile(1).top());
		assertEquals("Score: -47", text(R.id.score));

		// The score stays at -47 when the setting changes and clears only on the next deal.
		prefs().edit().putInt(Settings.SCORE, Score.NONE).commit();
		Solitaire.newSettings();
		assertEquals("Score: -47", text(R.id.score));
		pickFromDealMenu(R.string.menu_deal);
		assertEquals("", text(R.id.score));
	}

	@Test
	public void theLastCardToAFoundationWinsTheGame() {
		startOneMoveFromWin();
		assertEquals(12, pile(10).size());
		tap(pile(0).top());
		assertEquals(13, pile(10).size());
		assertFalse(board.isGameDealt());
		assertEquals(1, prefs().getInt("draw1Wins", 0));
	}

	@Test
	public void aRestartRestoresTheGameInProgress() {
		start();
		tap(pile(1).top());
		tapStock();
		String[] before = new String[13];
		// Every pile at index 0 to 12 is compared after the activity is rebuilt.
		for (int i = 0; i < 13; i++) before[i] = cards(pile(i));
		restart();
		for (int i = 0; i < 13; i++) assertEquals(before[i], cards(pile(i)));
		assertEquals("Score: 15", text(R.id.score));
		assertEquals("Moves: 2", text(R.id.moves));
	}

	@Test
	public void movesPlaySoundsWhenSoundsAreOn() {
		start();
		tap(pile(1).top());
		assertTrue(shadowOf(board.soundPool).wasResourcePlayed(R.raw.score1));
		// With sounds off, a stock turn no longer plays flingcard1.
		prefs().edit().putBoolean(Settings.SOUNDS, false).commit();
		Solitaire.newSettings();
		tapStock();
		assertFalse(shadowOf(board.soundPool).wasResourcePlayed(R.raw.flingcard1));
	}
}

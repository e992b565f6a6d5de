/*
 * Plays hints, auto-complete, winnable deals, shown solutions, the winning animation and the deal
 * leaderboards on the real activity. Piles 0–6 are the tableau, 7–10 the foundations, 11 the waste
 * and 12 the stock. startWith writes a saved game into preferences before start, so a test begins
 * on chosen piles. idleFor advances the main looper's clock in 100 ms steps. onFoundations and
 * hintCopy read the board back.
 */
package com.pelnevel.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnevel.sfl.common.SFLApp;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Hints, auto-complete, winnable deals, show me how to win, the winning animation and the
 * leaderboards, played on the real activity; the last two tests reach the game's server stand-in
 * (gameserver.GameServer) through the JVM's HTTP proxy setting.
 */
public class WinningTest extends GameTest {
	/** Idles in steps of 100 ms, each with its frame. */
	private static void idleFor(int millis) {
		// The time is rounded up to whole steps: 150 ms runs two steps, 200 ms in all.
		for (int t = 0; t < millis; t += 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The first n cards of a suit, Ace up, as a pile for startWith. */
	private static String suit(char suit, int n) {
		StringBuilder sb = new StringBuilder();
		// suit('C', 3) gives "AC 2C 3C "; an n above 13 runs past the rank letters and throws.
		for (int r = 0; r < n; r++) sb.append("A23456789TJQK".charAt(r)).append(suit).append(' ');
		return sb.toString();
	}

	/**
	 * Starts on a saved game whose piles 0-12 hold these cards, bottom first ("KS" face up,
	 * "KS-" face down); the piles not given are empty.
	 */
	private void startWith(String... piles) {
		// Each card becomes "index,suit,rank,pile,position,face;", with C D H S as 1–4 and A–K as
		// 1–13. For example, a face-down "KS-" at the bottom of pile 0 is "0,4,13,0,0,0;". index
		// runs on across all piles.
		StringBuilder saved = new StringBuilder();
		int index = 0;
		for (int p = 0; p < piles.length; p++) {
			// Trimming first avoids empty tokens at the ends. An empty pile string splits into one
			// empty token, which the isEmpty check stops at.
			String[] cards = piles[p].trim().split(" +");
			for (int k = 0; k < cards.length && !cards[k].isEmpty(); k++)
				saved.append(index++).append(',').append("CDHS".indexOf(cards[k].charAt(1)) + 1).append(',')
						.append("A23456789TJQK".indexOf(cards[k].charAt(0)) + 1).append(',').append(p).append(',').append(k)
						.append(cards[k].endsWith("-") ? ",0;" : ",1;");
		}
		prefs().edit().putBoolean("FTUEDealt", true).putString("SavedGame", saved.toString()).putBoolean("GameInProgress", true).commit();
		start();
	}

	private int onFoundations() {
		int n = 0;
		// 52 here means every card is on the foundations.
		for (int f = 7; f <= 10; f++) n += pile(f).size();
		return n;
	}

	/** The cards that are not the deck's own: the copies a hint shows. */
	private Card hintCopy() {
		for (int i = 0; i < activity.getViewGroup().getChildCount(); i++) {
			View v = activity.getViewGroup().getChildAt(i);
			// A hint's copy is a Card child of the board that is not in the deck; the first one
			// found is returned.
			if (v instanceof Card && !Arrays.asList(board.deck.cards).contains(v)) return (Card) v;
		}
		return null;
	}

	/** Lets the game play on (a shown solution) until it is won, for at most 80 s. */
	private void idleUntilWon() {
		// Stops early once all 52 cards are up; at most 16 × 5 s.
		for (int i = 0; i < 16 && onFoundations() < 52; i++) idleFor(5000);
	}

	private static String textOf(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void aHintSlidesTheNextMoveToItsPileOrSaysNoMoveIsLeft() {
		start();
		activity.findViewById(R.id.nd5_tool_btn_hints).performClick();
		idleFor(1000);
		// After one second the copy of AH sits at pile 7's x while the real AH stays on pile 1;
		// 1.5 s later the copy is gone.
		assertEquals("AH", hintCopy().toString());
		assertEquals(pile(7).getStackX(), hintCopy().getCardX());
		assertEquals("AH", pile(1).top().toString());
		idleFor(1500);
		assertEquals(null, hintCopy());

		controller.pause().stop().destroy();
		// No move is left on these piles, so a hint shows the no-more-moves text instead of a
		// copy.
		startWith("AC- 2C", "AD- 2S", "AH- 3C", "AS- 3S", "2D- 2H- 3D- 3H- 4D- 4H- 5D- 5H- 5S- 6C- 6D- 6H- 6S- 7C- 4C",
				"7D- 7H- 7S- 8C- 8D- 8H- 8S- 9C- 9D- 9H- 9S- TC- TD- TH- 4S", "TS- JC- JD- JH- JS- QC- QD- QH- QS- KC- KD- KH- KS- 5C");
		assertEquals(null, hintCopy());
		activity.findViewById(R.id.nd5_tool_btn_hints).performClick();
		assertEquals(activity.getString(R.string.nomoremoves), text(R.id.hint));
		controller.pause();
		// The hint counter, 2 after both hints, is read after pause.
		assertEquals(2, prefs().getInt("hints", 0));
	}

	@Test
	public void withAutoHintsAnIdlePlayerSeesTheNextMoveGlowUntilTheNextMove() {
		// A paused choreographer delivers frames at their own times, so the auto-hint timer runs
		// on the looper's clock.
		ShadowChoreographer.setPaused(true);
		prefs().edit().putBoolean(Settings.AUTOHINTS, true).commit();
		start();
		// No glow after 9 s, one by 11 s, and it stays on pile 1 rather than sliding.
		idleFor(9000);
		assertEquals(null, hintCopy());
		idleFor(2000);
		assertEquals("AH", hintCopy().toString());
		assertEquals(pile(1).getStackX(), hintCopy().getCardX());
		tap(pile(1).top());
		assertEquals(null, hintCopy());
	}

	@Test
	public void theCompleteButtonPlaysTheCardsLeftToTheFoundations() {
		// Each foundation holds Ace to 10, so only jacks, queens and kings are left on the
		// tableau.
		startWith("KC QH JC", "KD QC JD", "KH QS JH", "KS QD JS", "", "", "", suit('C', 10), suit('D', 10), suit('H', 10), suit('S', 10));
		View complete = activity.findViewById(R.id.nd5_tool_btn_complete);
		assertEquals(View.INVISIBLE, complete.getVisibility());
		// The complete button is expected to show only after this first move.
		tap(pile(0).top());
		assertEquals(View.VISIBLE, complete.getVisibility());
		complete.performClick();
		idleFor(3000);
		assertEquals(52, onFoundations());
		// Completing counts as a draw-one win.
		assertEquals(1, prefs().getInt("draw1Wins", 0));
		assertEquals(View.INVISIBLE, complete.getVisibility());
	}

	@Test
	public void theMenusWinnableDealIsDealtAndNamedInTheHeader() {
		startWithRandomDeal();
		assertEquals("", text(R.id.aboutDeal));
		pickFromDealMenu(R.string.menu_win);
		String first = text(R.id.aboutDeal);
		// Winnable draw-one deals are named "1-" and their number, and leave 24 cards in the
		// stock.
		assertTrue(first.matches("1-\\d+"));
		assertEquals(24, board.getStock().size());
		pickFromDealMenu(R.string.menu_win);
		assertNotEquals(first, text(R.id.aboutDeal));
	}

	@Test
	public void showMeHowToWinPlaysTheSolutionFromTheStartToTheWin() {
		startWithRandomDeal();
		SFLApp.startShowMeHowToWin();
		idleFor(2000);
		// On a random deal nothing is played, so the move count stays 0.
		assertEquals("Moves: 0", text(R.id.moves));

		pickFromDealMenu(R.string.menu_win);
		tapStock();
		SFLApp.startShowMeHowToWin();
		idleUntilWon();
		assertEquals(52, onFoundations());
		// A win played by the shown solution is not counted as the player's.
		assertEquals(0, prefs().getInt("draw1Wins", 0));
	}

	@Test
	public void theWinningAnimationRunsThenTheBoardIsClearedForTheNextDeal() {
		ShadowChoreographer.setPaused(true); // frames at their times: the animation runs at its pace
		startOneMoveFromWin();
		tap(pile(0).top());
		PopupWindow congrats = popup();
		assertEquals(activity.getString(R.string.congratulations), ((TextView) congrats.getContentView()).getText().toString());
		idleFor(3000);
		assertTrue(congrats.isShowing());
		Card king = pile(7).top();
		// After 3 s the king on a foundation has moved by translation while the popup still shows.
		assertTrue(king.getTranslationX() != 0 || king.getTranslationY() != 0);
		idleFor(8000);
		assertFalse(congrats.isShowing());
		for (Card c : board.deck.cards) {
			// After the animation every card is off the board to the left, face down, with its
			// translation and alpha reset.
			assertTrue(c.getCardX() < 0 && !c.getShowFront());
			assertEquals(0f, c.getTranslationX(), 0f);
			assertEquals(1f, c.getAlpha(), 0f);
		}
		pickFromDealMenu(R.string.menu_deal);
		assertEquals(24, board.getStock().size());
		assertTrue(pile(6).top().getShowFront() && pile(6).top().getCardX() > 0);
	}

	@Test
	public void aWonWinnableDealIsRankedOnItsLeaderboards() {
		startWithRandomDeal();
		pickFromDealMenu(R.string.menu_win);
		String deal = text(R.id.aboutDeal);
		controller.pause().stop().destroy();
		startOneMoveFromWin();
		// The winnable deal's name survives the restart onto the one-move-from-win position.
		assertEquals(deal, text(R.id.aboutDeal));
		tap(pile(0).top());
		PopupWindow congrats = popup();
		idleFor(9000);
		// 9 s after the win the leaderboards popup is the latest one.
		PopupWindow boards = popup();
		View v = boards.getContentView();
		assertEquals(activity.getString(R.string.game) + " #" + deal, textOf(v, R.id.ndc_textView2));
		ListView list = (ListView) v.findViewById(R.id.ndc_listView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(activity.getString(R.string.anon), textOf(list.getAdapter().getView(0, null, list), R.id.ndc_textView2));
		v.findViewById(R.id.ndc_imageView5).performClick();
		assertEquals(activity.getString(R.string.yourMoves), textOf(v, R.id.ndc_textView6));
		assertEquals("1", textOf(v, R.id.ndc_textView7));
		// After that tap the stored board selection is expected to be 2.
		assertEquals(2, prefs().getInt("WinDealsBoardSelected", -1));
		v.findViewById(R.id.ndc_imageView6).performClick();
		assertEquals(AliasConfig.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		v.findViewById(R.id.ndc_imageView2).performClick();
		// Closing the leaderboards also closes the congratulations popup under it.
		assertFalse(boards.isShowing());
		assertFalse(congrats.isShowing());
	}

	@Test
	public void aDealByNumberFromTheServerIsWonByItsSolution() throws Exception {
		startServer();
		startWithRandomDeal();
		board.newWinnableGame(7);
		// A deal asked for by number is named "1-" and that number.
		assertEquals("1-7", text(R.id.aboutDeal));
		SFLApp.startShowMeHowToWin();
		idleUntilWon();
		assertEquals(52, onFoundations());
	}

	@Test
	public void aDrawThreeWinnableDealFromTheServerIsWonByItsSolution() throws Exception {
		startServer();
		prefs().edit().putBoolean(Settings.DRAWTHREE, true).commit();
		startWithRandomDeal();
		pickFromDealMenu(R.string.menu_win);
		assertTrue(text(R.id.aboutDeal).matches("3-\\d+"));
		tapStock();
		// Draw three turns three cards onto the waste per stock tap.
		assertEquals(3, pile(MWView.WASTE).size());
		SFLApp.startShowMeHowToWin();
		idleUntilWon();
		assertEquals(52, onFoundations());
	}
}

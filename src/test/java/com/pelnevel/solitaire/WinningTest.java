package com.pelnevel.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnevel.sfl.common.SFLApp;

import gameserver.GameServer;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Hints, auto-complete, winnable deals, show me how to win, the winning animation and the
 * leaderboards, played on the real activity; the last two tests reach the game's server stand-in.
 */
public class WinningTest extends GameTest {
	private GameServer server;

	@After
	public void stopServer() {
		if (server == null) return;
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	private void startServer() throws Exception {
		server = GameServer.start(0);
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	private static void idleFor(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The first n cards of a suit, Ace up, as a pile for startWith. */
	private static String suit(char suit, int n) {
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < n; r++) sb.append("A23456789TJQK".charAt(r)).append(suit).append(' ');
		return sb.toString();
	}

	/**
	 * Starts on a saved game whose piles 0-12 hold these cards, bottom first ("KS" face up,
	 * "KS-" face down); the piles not given are empty.
	 */
	private void startWith(String... piles) {
		StringBuilder saved = new StringBuilder();
		int index = 0;
		for (int p = 0; p < piles.length; p++) {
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
		for (int f = 7; f <= 10; f++) n += pile(f).size();
		return n;
	}

	/** The cards that are not the deck's own: the copies a hint shows. */
	private Card hintCopy() {
		for (int i = 0; i < activity.getViewGroup().getChildCount(); i++) {
			View v = activity.getViewGroup().getChildAt(i);
			if (v instanceof Card && !Arrays.asList(board.deck.cards).contains(v)) return (Card) v;
		}
		return null;
	}

	private PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void aHintSlidesTheNextMoveToItsPileOrSaysNoMoveIsLeft() {
		start();
		activity.findViewById(R.id.nd5_tool_btn_hints).performClick();
		idleFor(1000);
		assertEquals("AH", hintCopy().toString());
		assertEquals(pile(7).getStackX(), hintCopy().getCardX());
		assertEquals("AH", pile(1).top().toString());
		idleFor(1500);
		assertEquals(null, hintCopy());

		controller.pause().stop().destroy();
		startWith("AC- 2C", "AD- 2S", "AH- 3C", "AS- 3S", "2D- 2H- 3D- 3H- 4D- 4H- 5D- 5H- 5S- 6C- 6D- 6H- 6S- 7C- 4C",
				"7D- 7H- 7S- 8C- 8D- 8H- 8S- 9C- 9D- 9H- 9S- TC- TD- TH- 4S", "TS- JC- JD- JH- JS- QC- QD- QH- QS- KC- KD- KH- KS- 5C");
		assertEquals(null, hintCopy());
		activity.findViewById(R.id.nd5_tool_btn_hints).performClick();
		assertEquals(activity.getString(R.string.nomoremoves), text(R.id.hint));
		controller.pause();
		assertEquals(2, prefs().getInt("hints", 0));
	}
}

package com.pelnevel.solitaire;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import gameserver.GameServer;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the real game activity and plays on its board with touches, as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected ActivityController<Solitaire> controller;
	protected Solitaire activity;
	protected MWView board;
	protected GameServer server;

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFS_KEY, 0);
	}

	/** The first run: the fixed first-time deal. The deal menu lists all its items. */
	protected void start() {
		RuntimeEnvironment.getApplication().getSharedPreferences("cPrefsFiles", 0).edit().putInt("dealLogType", 1).commit();
		controller = Robolectric.buildActivity(Solitaire.class).setup();
		activity = controller.get();
		board = Solitaire.mwview;
		idle();
	}

	/** A later run with no game saved: a deal from the database. */
	protected void startWithRandomDeal() {
		prefs().edit().putBoolean("FTUEDealt", true).commit();
		start();
	}

	/** A saved game one move from a win: all cards on the foundations but the king of spades, alone on pile 0. */
	protected void startOneMoveFromWin() {
		StringBuilder saved = new StringBuilder();
		int index = 0;
		for (int suit = 1; suit <= 4; suit++)
			for (int rank = 1; rank <= 13; rank++, index++)
				saved.append(index).append(',').append(suit).append(',').append(rank).append(',')
						.append(suit == 4 && rank == 13 ? 0 : 6 + suit).append(',').append(suit == 4 && rank == 13 ? 0 : rank - 1)
						.append(",1;");
		prefs().edit().putBoolean("FTUEDealt", true).putString("SavedGame", saved.toString())
				.putBoolean("GameInProgress", true).commit();
		start();
	}

	/** Starts the game's server stand-in, which the app reaches through the JVM's HTTP proxy setting. */
	protected void startServer() throws IOException {
		server = GameServer.start(0);
		proxy(server.getPort());
	}

	protected static void proxy(int port) {
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) server.stop();
	}

	protected void restart() {
		controller.pause().stop().destroy();
		start();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	protected static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	protected CardStack pile(int index) {
		return board.getPiles()[index];
	}

	private void touch(int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		board.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Taps c near its top edge, which shows even when cards lie on it. */
	protected void tap(Card c) {
		touch(MotionEvent.ACTION_DOWN, c.getCardX() + c.getW() / 2, c.getCardY() + 3);
		touch(MotionEvent.ACTION_UP, c.getCardX() + c.getW() / 2, c.getCardY() + 3);
		idle();
	}

	protected void tapStock() {
		Stock s = board.getStock();
		touch(MotionEvent.ACTION_DOWN, s.getStackX() + s.getW() / 2, s.getStackY() + 5);
		touch(MotionEvent.ACTION_UP, s.getStackX() + s.getW() / 2, s.getStackY() + 5);
		idle();
	}

	/** Drags c (and the cards on it) by its top edge to where dest's next card goes. */
	protected void drag(Card c, CardStack dest) {
		int x = c.getCardX() + c.getW() / 2, y = c.getCardY() + 3;
		int tx = dest.getStackX() + dest.getW() / 2, ty = dest.newCardY() + 3;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, (x + tx) / 2, (y + ty) / 2);
		touch(MotionEvent.ACTION_MOVE, tx, ty);
		touch(MotionEvent.ACTION_UP, tx, ty);
		idle();
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the Play button's menu and picks the item with that title. */
	protected void pickFromDealMenu(int titleId) {
		activity.findViewById(R.id.nd5_tool_btn_play).performClick();
		idle();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) menu.getContentView().findViewById(android.R.id.list);
		String title = activity.getString(titleId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.title);
			if (t.getText().toString().equals(title)) {
				list.performItemClick(list, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}
}

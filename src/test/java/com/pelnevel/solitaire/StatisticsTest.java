package com.pelnevel.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;
import com.google.android.gms.games.PlayGamesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.pelnevel.sfl.dailychallenge.DailyChallengeArchive;
import com.sun.net.httpserver.HttpServer;


import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The statistics kept by the game and their screen, the alias screen and the Google Play popup. */
public class StatisticsTest extends GameTest {
	private HttpServer fixedServer;
	/**
	 * fixedAnswer is read when each request arrives, so changing it between sends changes the next
	 * reply; lastQuery is written on the server's thread.
	 */
	private String fixedAnswer, lastQuery;

	@After
	public void stopFixedServer() {
		// A delay of 0 stops the server without waiting for open exchanges.
		if (fixedServer != null) fixedServer.stop(0);
	}

	/**
	 * Reads the text of the view with this id, which must be a TextView or the cast fails.
	 */
	private static String figure(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Settings from the toolbar, then its Statistics item. */
	private Statistics openStats() {
		// The settings button only records its intent, so the Preferences screen is built from it
		// by hand.
		activity.findViewById(R.id.nd5_tool_btn_set).performClick();
		Preferences settings = Robolectric.buildActivity(Preferences.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		Preference item = settings.findPreference("statsScreen");
		// Calls the item's click listener directly instead of clicking a row of the preference
		// list.
		item.getOnPreferenceClickListener().onPreferenceClick(item);
		return Robolectric.buildActivity(Statistics.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	@Test
	public void winsLossesAndUndosAreCountedAndSurviveARestart() {
		// The drag, the undo and the winning tap are expected to give the fewest-moves figure 3.
		// Because undo was used, the win-without-undo figure stays 0.
		startOneMoveFromWin();
		Card king = pile(0).top();
		drag(king, pile(1));
		activity.findViewById(R.id.nd5_tool_btn_undo).performClick();
		idle();
		tap(king);
		// The figures are read after this restart, so they must come from storage.
		restart();
		tapStock();
		// Dealing anew over the game started after the restart counts it as lost, so 1 win and 1
		// loss give 1 / (1 + 1) = 50.00%.
		pickFromDealMenu(R.string.menu_deal);
		Statistics stats = openStats();
		assertEquals("1 (50.00%)", figure(stats, R.id.gameswon1));
		assertEquals("1", figure(stats, R.id.gameslost1));
		assertEquals("3", figure(stats, R.id.fewwinmoves1));
		assertEquals("0", figure(stats, R.id.winnoundo1));
	}

	@Test
	public void aPlayedRandomDealLeftForAWinnableDealCountsAsARandomLoss() {
		startWithRandomDeal();
		tapStock();
		// Leaving a played random deal for a winnable one is counted under the random deal's key,
		// not the winnable one's.
		pickFromDealMenu(R.string.menu_win);
		assertEquals(1, prefs().getInt("red1Random1Lost", 0));
		assertEquals(0, prefs().getInt("red1Win1Lost", 0));
	}

	@Test
	public void statisticsScreenShowsDrawOneDrawThreeMultiplayerAndDailyFigures() {
		// Stored before start so the game reads them. Draw one: 3 / (3 + 1) = 75.00%, and 95 s
		// shows as 01:35. Draw three: 1 / 4 = 25.00%, and a total of 150 s over one win averages
		// 02:30.
		prefs().edit().putInt("draw1Wins", 3).putInt("draw1Loses", 1).putInt("shortest1WinTime", 95).putInt("draw3Wins", 1)
				.putInt("draw3Loses", 3).putInt("tot3WinTime", 150).putInt("multiConfirmedWins", 4).putInt("multiTies", 2).commit();
		start();
		DailyChallengeArchive.DailyDate today = DailyChallengeArchive.DailyDate.today();
		// Ten daily wins in the current month are expected to show as 10 crowns and 1 trophy.
		for (int day = 1; day <= 10; day++) DailyChallengeArchive.instance().recordWin(new DailyChallengeArchive.DailyDate(today.year, today.month, day));
		Statistics stats = openStats();
		assertEquals("3 (75.00%)", figure(stats, R.id.gameswon1));
		assertEquals("01:35", figure(stats, R.id.shortwintime1));
		assertEquals("1 (25.00%)", figure(stats, R.id.gameswon3));
		assertEquals("02:30", figure(stats, R.id.avgwintime3));
		assertEquals("4", figure(stats, R.id.multiConfirmedWins));
		assertEquals("2", figure(stats, R.id.multiTies));
		assertEquals("10", figure(stats, R.id.totalCrowns));
		assertEquals("1", figure(stats, R.id.totalTrophies));
		stats.findViewById(R.id.done).performClick();
		assertTrue(stats.isFinishing());
	}

	@Test
	public void resetAsksFirstThenZeroesTheScreenAndTheGamesCounters() {
		// 5 wins and 2 losses give 5 / 7 = 71.43%, which must still show after the reset is
		// refused.
		prefs().edit().putInt("draw1Wins", 5).putInt("draw1Loses", 2).commit();
		startWithRandomDeal();
		Statistics stats = openStats();
		stats.findViewById(R.id.reset).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(stats.getString(R.string.resetstats), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("5 (71.43%)", figure(stats, R.id.gameswon1));

		stats.findViewById(R.id.reset).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// With no games at all, the rate shows as 0.00%.
		assertEquals("0 (0.00%)", figure(stats, R.id.gameswon1));
		assertEquals("0", figure(stats, R.id.gameslost1));
		// the game reloaded its statistics, so a loss now starts from zero
		tapStock();
		pickFromDealMenu(R.string.menu_deal);
		// A loss of 1 rather than 3 shows that the running game reloaded the zeroed counters.
		assertEquals(1, prefs().getInt("draw1Loses", 0));
		assertEquals(0, prefs().getInt("draw1Wins", 0));
	}

	@Test
	public void trophyRoomButtonLeavesForTheTrophyRoom() {
		start();
		Statistics stats = openStats();
		stats.findViewById(R.id.nd3_daily_trophyRoom).performClick();
		assertTrue(Solitaire.showTrophyRoomFromStats);
		assertTrue(stats.isFinishing());
	}

	private AliasConfig openAlias() {
		// Only records the AliasConfig intent; the screen is built from it below.
		activity.displayAliasConfig(null);
		return Robolectric.buildActivity(AliasConfig.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	/** Types the alias, taps Create/Update and waits for the server's answer; returns the message shown. */
	private static String send(AliasConfig screen, String alias) throws InterruptedException {
		// Clears earlier toasts and dialogs, so a message left by a previous send is never
		// returned.
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		((EditText) screen.findViewById(R.id.alias)).setText(alias);
		screen.findViewById(R.id.aliasaction).performClick();
		View progress = screen.findViewById(R.id.progress_bar);
		// Waits at most 250 × 20 ms = 5 s while the progress bar is visible. Each round runs the
		// main looper so the reply from the request thread is delivered.
		for (int i = 0; i < 250 && progress.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog's message wins; otherwise the latest toast's text, which is null if neither was
		// shown.
		return answer != null ? shadowOf(answer).getMessage().toString() : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void anAliasIsGivenWithoutDotOrPercentInAtMost30Characters() throws Exception {
		start();
		AliasConfig screen = openAlias();
		// Blank input gets its own message. A dot, a percent sign or 31 characters are refused,
		// and the bar ends invisible.
		assertEquals(screen.getString(R.string.noaliasemail), send(screen, "  "));
		for (String bad : new String[] { ".", "5%", "x".repeat(31) })
			assertEquals(screen.getString(R.string.badalias), send(screen, bad));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.progress_bar).getVisibility());
	}

	@Test
	public void theServerTakesANewAliasAndRefusesATakenOrBadOne() throws Exception {
		startServer();
		start();
		AliasConfig screen = openAlias();
		// A new alias is stored under "Alias", and the button then reads Update.
		assertEquals(screen.getString(R.string.aliasconfigcomp), send(screen, "Ann"));
		assertEquals("Ann", prefs().getString("Alias", null));
		assertEquals(screen.getString(R.string.update), figure(screen, android.R.id.text1));

		// Without a stored UUID the next request comes as another player, and the lower-case "ann"
		// is expected to be refused as taken.
		prefs().edit().remove("UUID").commit(); // another player
		screen = openAlias();
		assertEquals(screen.getString(R.string.aliasused), send(screen, "ann"));
		assertEquals(screen.getString(R.string.badalias), send(screen, "A.B"));
		assertEquals(screen.getString(R.string.create), figure(screen, android.R.id.text1));
	}

	@Test
	public void otherServerAnswersShowTheirMessages() throws Exception {
		// Port 0 picks a free port on the loopback address only; proxy is given that port so the
		// app's requests reach this server.
		fixedServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		fixedServer.createContext("/", ex -> {
			lastQuery = ex.getRequestURI().getQuery();
			byte[] body = fixedAnswer.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		fixedServer.start();
		proxy(fixedServer.getAddress().getPort());
		prefs().edit().putString("UUID", "u-1").commit();
		start();
		AliasConfig screen = openAlias();
		// Unknown errors show this prefix, a line break and the raw answer. "ERR M" maps to its
		// own message.
		String error = screen.getString(R.string.error) + "\n";
		fixedAnswer = "ERR M";
		assertEquals(screen.getString(R.string.missingalias), send(screen, "Ann"));
		fixedAnswer = "ERR ";
		assertEquals(error + "ERR ", send(screen, "Ann"));
		fixedAnswer = "ERR N";
		assertEquals(error + "ERR N", send(screen, "Ann"));
		// The stored UUID travels in the u parameter of the query.
		assertTrue(lastQuery.contains("u=u-1"));
		// ERR N forgets the player's id: the next request makes a new one, which an OK stores
		fixedAnswer = "OK Ann";
		send(screen, "Ann");
		assertFalse(lastQuery.contains("u=u-1"));
		assertNotEquals("u-1", prefs().getString("UUID", null));
	}

	@Test
	public void googlePlayPopupSignsInOpensThePlayGamesScreensAndCloses() {
		start();
		activity.google();
		idle();
		ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TextView status = root.findViewById(R.id.googleStatusText);
		assertEquals(activity.getString(R.string.googleplaysigninmessage), status.getText().toString());
		View signIn = ((ViewGroup) root.findViewById(R.id.googleMidButtonsLayout)).getChildAt(0);
		assertTrue(signIn instanceof SignInButton);
		signIn.performClick();
		idle();
		assertEquals(View.GONE, status.getVisibility());
		assertEquals("Local Player", ((TextView) root.findViewById(R.id.userButtonText)).getText().toString());
		for (int id : new int[] { R.id.gamingLeaderboardsLayout, R.id.gamingAchievementsLayout, R.id.googleUserLayout }) {
			View button = root.findViewById(id);
			button.performClick();
			// Each button is disabled when clicked and enabled again once the looper has run.
			assertFalse(button.isEnabled());
			idle();
			assertTrue(button.isEnabled());
		}
		assertTrue(activity.isGoogleShowing());
		// The last child of the popup's root is its Done button.
		root.getChildAt(root.getChildCount() - 1).performClick(); // Done
		assertFalse(activity.isGoogleShowing());
	}

	@Test
	public void achievementsAndScoresGoToPlayGamesAndComeBack() {
		Application app = RuntimeEnvironment.getApplication();
		// Shares the "PlayGames" preferences file with the game's client, so scores stored here
		// are the ones the game sees.
		PlayGamesClient games = new PlayGamesClient(app);
		games.submitScore("leaderboard_draw1wins", 10); // this player's wins on another device
		prefs().edit().putInt("draw1Wins", 2).commit();
		startOneMoveFromWin();
		Solitaire.playServices.signIn();
		idle();
		// Unlocked right after sign-in, before the winning tap, with the two stored wins.
		assertEquals(Achievement.STATE_UNLOCKED, games.loadAchievements().get("achievement_myfirstone").getState());
		tap(pile(0).top());
		// submitScore keeps only a higher score, so submitting the local 3 wins would leave 10.
		// The expected 11 means the win adds one to the stored best of 10.
		assertEquals(11, games.loadPlayerScore("leaderboard_draw1wins"));
		assertEquals(1, games.loadPlayerScore("leaderboard_mostwinsinarow"));
		// The increment is still pending, not yet handed to the client.
		assertEquals(1, Solitaire.playServices.getPendingIncrement("achievement_apprentice"));
	}

	@Test
	public void theWatchsRunTimesAreKept() {
		start();
		Application app = RuntimeEnvironment.getApplication();
		// The first-run time is read back through the static getter, and the last-run time from
		// the "MWSolitaire" preferences.
		app.sendBroadcast(new Intent(app, WearableDataManager.class).putExtra("wearableFirstRunTimestamp", 1000L)
				.putExtra("wearableLastRunTimestamp", 2000L));
		idle();
		assertEquals(1000L, WearableDataManager.getWearableFirstRunTimestamp());
		assertEquals(2000L, app.getSharedPreferences("MWSolitaire", 0).getLong("wearableLastRunTimestamp", 0));
	}
}

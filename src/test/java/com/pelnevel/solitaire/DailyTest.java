package com.pelnevel.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnevel.sfl.common.Shared;
import com.pelnevel.sfl.dailychallenge.DailyCalendar;
import com.pelnevel.sfl.dailychallenge.DailyChallengeArchive;
import com.pelnevel.sfl.dailychallenge.DailyChallengeArchive.DailyDate;
import com.pelnevel.sfl.dailychallenge.DailyToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The daily challenge through the real activity, with the game server stand-in answering: the
 * calendar, its days' deals, wins with their crowns and trophies, the trophy room, the tutorial,
 * reminders and the prompts.
 */
public class DailyTest extends GameTest {
	private DailyDate today = new DailyDate();
	private DailyDate lastMonth = today.getDecrementedMonth();

	@Before
	public void startDailyServer() throws Exception {
		startServer();
	}

	/** Runs the main looper until cond holds, while the app's request threads work. */
	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cond.getAsBoolean());
		idle();
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the Daily button; the loading toast is up until the calendar opens. Returns its view. */
	private View openCalendar() throws InterruptedException {
		activity.findViewById(R.id.nd5_tool_btn_daily).performClick();
		assertTrue(DailyToast.isBlocking());
		waitFor(() -> activity.isDailyCalendarShowing());
		assertFalse(DailyToast.isBlocking());
		return latestPopup().getContentView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void tapView(View v) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(0, 0, action, 1, 1, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	private static View day(View calendar, int day) {
		return calendar.findViewById(R.id.nd3_month_view).findViewWithTag(day);
	}

	/** Selects the day in the open calendar and plays it; the board deals it. */
	private void playDay(View calendar, int day) throws InterruptedException {
		tapView(day(calendar, day));
		calendar.findViewById(R.id.nd3_daily_play_button).performClick();
		assertTrue(DailyToast.isBlocking());
		waitFor(() -> !activity.isDailyCalendarShowing());
	}

	private AlarmManager alarms() {
		return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
	}

	/** A player who first came two months ago and won days 1 to wins of last month. */
	private void returningPlayer(int wins) {
		StringBuilder won = new StringBuilder();
		for (int d = 1; d <= wins; d++)
			won.append(d > 1 ? ";" : "").append(new DailyDate(lastMonth.year, lastMonth.month, d).toParsableString());
		prefs().edit().putString("dailyArchiveFirstDateSeen", lastMonth.getDecrementedMonth().toParsableString())
				.putString("dailyArchiveWonDays", won.toString()).commit();
	}

	private static int trophyShown(View calendar) {
		ImageButton trophy = (ImageButton) calendar.findViewById(R.id.nd3_cur_curr_trophy);
		return shadowOf(((BitmapDrawable) trophy.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	private Card card(String name) {
		for (Card c : board.deck.cards) if (c.toString().equals(name)) return c;
		throw new AssertionError(name);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void calendarOpensOnTheServersDateFromTheToolbarAndTheMenu() throws Exception {
		startWithRandomDeal();
		View calendar = openCalendar();
		PopupWindow popup = latestPopup();
		assertTrue(today.isSameDay(DailyCalendar.getServerTime()));
		assertEquals(Shared.getMonthName(today.month, false), text(calendar, R.id.nd3_daily_month_name));
		assertEquals(Shared.getMonthName(today.month, true) + " " + today.day, text(calendar, R.id.nd3_daily_curr_date));
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.nd3_daily_today_text).getVisibility());

		// a first-time player has no earlier month, and next month is not out yet
		calendar.findViewById(R.id.nd3_daily_left_btn).performClick();
		assertEquals(activity.getString(R.string.no_prev_month_view), message(dialog()));
		calendar.findViewById(R.id.nd3_daily_right_btn).performClick();
		assertEquals(activity.getString(R.string.cant_view_month_future), message(dialog()));

		calendar.findViewById(R.id.nd3_daily_close_down).performClick();
		assertFalse(popup.isShowing());

		pickFromDealMenu(R.string.menu_daily_challenge);
		waitFor(() -> activity.isDailyCalendarShowing());
		PopupWindow again = latestPopup();

		// a deal the server cannot send: the calendar stays, with a message
		String header = text(R.id.aboutDeal);
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		again.getContentView().findViewById(R.id.nd3_daily_play_button).performClick();
		waitFor(() -> !DailyToast.isBlocking() && latestPopup() != again);
		assertEquals(activity.getString(R.string.nonet), text(latestPopup().getContentView(), R.id.dailyToastText));
		assertEquals(header, text(R.id.aboutDeal));
		assertTrue(again.isShowing());
		back(activity);
		assertFalse(again.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aDaysDealPlaysWithItsDateInTheHeaderAndShowsItsLeaderboard() throws Exception {
		returningPlayer(0);
		startWithRandomDeal();
		View calendar = openCalendar();
		playDay(calendar, 1);
		String header = new DailyDate(today.year, today.month, 1).toUserFriendlyString();
		assertEquals(header, text(R.id.aboutDeal));
		assertEquals(24, board.getStock().size());
		assertEquals(7, pile(6).size());
		assertEquals("Moves: 0", text(R.id.moves));
		Card top = pile(6).top();

		// the calendar opens on the day in play, whose leaderboard needs no loading; back closes it
		calendar = openCalendar();
		assertEquals(Shared.getMonthName(today.month, true) + " 1", text(calendar, R.id.nd3_daily_curr_date));
		calendar.findViewById(R.id.nd3_daily_rank_button).performClick();
		assertFalse(DailyToast.isBlocking());
		PopupWindow leaderboard = latestPopup();
		back(activity);
		assertFalse(leaderboard.isShowing());
		assertTrue(activity.isDailyCalendarShowing());
		// another day's leaderboard loads that day for display only
		calendar.findViewById(R.id.nd3_daily_left_btn).performClick();
		calendar.findViewById(R.id.nd3_daily_rank_button).performClick();
		assertTrue(DailyToast.isBlocking());
		waitFor(() -> !DailyToast.isBlocking());
		assertEquals(header, text(R.id.aboutDeal));
		assertEquals(top, pile(6).top());
	}

	/** Plays the deal's own solution on the board, up to the winning move. */
	private void playSolution() {
		Move m;
		while (board.isGameDealt() && (m = board.deck.getNextMove()) != null) {
			CardStack from = pile(m.fromStack);
			if (m.fromStack == MWView.STOCK) board.tapStock();
			else board.moveCards(from.getCardGroup(from.get(from.size() - m.count)), pile(m.toStack));
		}
	}

	@Test
	public void winningTodayGivesAJeweledCrownThenTheTutorialAndTheReminderPrompt() throws Exception {
		startWithRandomDeal();
		playDay(openCalendar(), today.day);
		playSolution();
		assertTrue(activity.isDailyCalendarShowing());
		View calendar = latestPopup().getContentView();
		// the win is in the archive before the calendar opens: it counts up from the old totals
		assertEquals("0", text(calendar, R.id.nd3_daily_all_time_num));
		assertEquals("0", text(calendar, R.id.nd3_daily_thisMonth_num));
		for (int i = 0; i < 20; i++) idle();
		assertEquals("1", text(calendar, R.id.nd3_daily_all_time_num));
		assertEquals("1", text(calendar, R.id.nd3_daily_thisMonth_num));
		assertEquals("", ((TextView) day(calendar, today.day)).getText().toString()); // the crown, not the number
		assertTrue(DailyChallengeArchive.instance().getDayArchive(today).wonOnFirstDayAvailable);

		// the first win shows the tutorial, and closing it asks to turn reminders on
		View tutorial = latestPopup().getContentView();
		assertEquals("1/4", text(tutorial, R.id.ndc_textView3));
		tutorial.findViewById(R.id.ndc_imageView2).performClick();
		idle();
		AlertDialog prompt = dialog();
		assertEquals(activity.getString(R.string.good_job), shadowOf(prompt).getTitle().toString());
		assertEquals(activity.getString(R.string.daily_notification_prompt_1), message(prompt));
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		TimePickerDialog picker = (TimePickerDialog) dialog();
		picker.updateTime(18, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		CheckBox notify = (CheckBox) calendar.findViewById(R.id.nd3_daily_check);
		assertTrue(notify.isChecked());
		ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DAY_OF_MONTH, 1);
		at.set(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH), 18, 30, 0);
		assertEquals(at.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		// the alarm's broadcast posts the reminder
		alarm.operation.send();
		idle();
		Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(activity.getString(R.string.daily_challenge_notification_message), n.extras.getString(Notification.EXTRA_TEXT));

		notify.performClick();
		assertFalse(notify.isChecked());
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());

		// the archive keeps the day in the preferences
		String stored = prefs().getAll().toString();
		assertTrue(stored, stored.contains(today.toParsableString()));
	}

	@Test
	public void theTenthWinOfAMonthEarnsBronzeAndItsCountSetsTheTrophy() throws Exception {
		returningPlayer(9);
		startWithRandomDeal();
		View calendar = openCalendar();
		calendar.findViewById(R.id.nd3_daily_left_btn).performClick();
		assertEquals(Shared.getMonthName(lastMonth.month, false), text(calendar, R.id.nd3_daily_month_name));
		assertEquals("9", text(calendar, R.id.nd3_daily_thisMonth_num));
		calendar.findViewById(R.id.nd3_daily_left_btn).performClick();
		assertEquals(activity.getString(R.string.cant_view_month_past), message(dialog()));

		playDay(calendar, 10);
		DailyDate tenth = new DailyDate(lastMonth.year, lastMonth.month, 10);
		assertEquals(tenth.toUserFriendlyString(), text(R.id.aboutDeal));
		playSolution();
		calendar = latestPopup().getContentView();
		for (int i = 0; i < 20; i++) idle();
		assertEquals("10", text(calendar, R.id.nd3_daily_thisMonth_num));
		assertEquals(activity.getString(R.string.daily_earned_bronze_trophy), message(dialog()));
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals(R.drawable.nd6_trophy_bronze, trophyShown(calendar));
		assertFalse(DailyChallengeArchive.instance().getDayArchive(tenth).wonOnFirstDayAvailable);
		calendar.findViewById(R.id.nd3_daily_close_down).performClick();

		// silver at 20 days, gold at every day of the month
		int[][] steps = { { 20, R.drawable.nd6_trophy_silver }, { Shared.getNumDaysInMonth(lastMonth.year, lastMonth.month), R.drawable.nd6_trophy_gold } };
		for (int[] step : steps) {
			for (int d = 11; d <= step[0]; d++) DailyChallengeArchive.instance().recordWin(new DailyDate(lastMonth.year, lastMonth.month, d));
			calendar = openCalendar();
			calendar.findViewById(R.id.nd3_daily_left_btn).performClick();
			assertEquals(step[1], trophyShown(calendar));
			calendar.findViewById(R.id.nd3_daily_close_down).performClick();
		}
	}

	@Test
	public void trophyRoomAndTutorialOpenFromTheCalendarAndTheRoomFromStatistics() throws Exception {
		startWithRandomDeal();
		View calendar = openCalendar();
		calendar.findViewById(R.id.nd3_daily_info_btn).performClick();
		View tutorial = latestPopup().getContentView();
		assertEquals("1/4", text(tutorial, R.id.ndc_textView3));
		tutorial.findViewById(R.id.ndc_imageView5).performClick();
		assertEquals("2/4", text(tutorial, R.id.ndc_textView3));
		assertEquals("Solve a deal to put a crown on its day.", text(tutorial, R.id.ndc_textView2));
		tutorial.findViewById(R.id.ndc_imageView2).performClick();

		// the first visit to the room shows the tutorial's trophy page
		calendar.findViewById(R.id.nd3_daily_trophyRoom).performClick();
		tutorial = latestPopup().getContentView();
		assertEquals("4/4", text(tutorial, R.id.ndc_textView3));
		tutorial.findViewById(R.id.ndc_imageView2).performClick();
		back(activity);
		calendar.findViewById(R.id.nd3_daily_trophyRoom).performClick();
		PopupWindow room = latestPopup();
		assertEquals(Shared.getMonthName(today.month, false), text(room.getContentView(), R.id.nd3_daily_thisMonth_title));
		room.getContentView().findViewById(R.id.nd5_tool_btn_daily).performClick();
		assertFalse(room.isShowing());
		assertTrue(activity.isDailyCalendarShowing());
		back(activity);
		assertFalse(activity.isDailyCalendarShowing());

		// Statistics' trophy room button closes it; back on the board the calendar opens its room
		Robolectric.buildActivity(Statistics.class).get().onTrophyRoomClicked(null);
		controller.pause().resume();
		waitFor(() -> activity.isDailyCalendarShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(Shared.getMonthName(today.month, false), text(latestPopup().getContentView(), R.id.nd3_daily_thisMonth_title));
	}

	private static int cellY(ViewGroup grid, int index) {
		return ((AbsoluteLayout.LayoutParams) grid.getChildAt(index).getLayoutParams()).y;
	}

	@Test
	public void trophyRoomHoldsTheLastRowWhenItsMonthsSpanYears() throws Exception {
		// 35 months over three or four years: the year cells take the grid a row past what the
		// months alone fill.
		DailyDate first = today;
		for (int i = 0; i < 34; i++)
			first = first.getDecrementedMonth();
		prefs().edit().putString("dailyArchiveFirstDateSeen", first.toParsableString()).putBoolean("hasViewedTrophyRoom", true).commit();
		startWithRandomDeal();
		openCalendar().findViewById(R.id.nd3_daily_trophyRoom).performClick();
		ViewGroup grid = (ViewGroup) latestPopup().getContentView().findViewById(R.id.nd3_daily_content);
		// Rows start one gap apart, the first one gap down; the glow is the grid's last child.
		int firstY = cellY(grid, 0), cellSize = cellY(grid, 3) - 2 * firstY;
		assertTrue(cellY(grid, grid.getChildCount() - 2) + cellSize <= grid.getLayoutParams().height);
	}

	@Test
	public void rolloverWarningNearTheMonthsEndAndTheStuckPrompt() throws Exception {
		// The warning shows on start in a month's last five days while last month is partly won: a
		// time zone whole days away from the device's puts today on the third-last day of a month.
		int n = Shared.getNumDaysInMonth(today.year, today.month);
		int days = today.day > n / 2 ? n - 2 - today.day : -2 - today.day;
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + days * 86400000, "Rollover"));
		try {
			today = new DailyDate();
			lastMonth = today.getDecrementedMonth();
			returningPlayer(1);
			startWithRandomDeal();
			assertEquals(activity.getString(R.string.daily_rollover_warning, Shared.getMonthName(lastMonth.month, false),
					Shared.getMonthName(today.getIncrementedMonth().month, false)), message(dialog()));
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> activity.isDailyCalendarShowing());
			// a day still to come says when its deal comes
			View calendar = latestPopup().getContentView();
			tapView(day(calendar, today.day + 1));
			assertTrue(message(dialog()).endsWith(activity.getString(R.string.daily_ask_to_notify)));
			calendar.findViewById(R.id.nd3_daily_close_down).performClick();
			stuckPrompt();
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** A daily deal left with no card to play: the stuck prompt, not again that day once refused. */
	private void stuckPrompt() throws Exception {
		playDay(openCalendar(), today.day);
		for (CardStack p : board.getPiles()) p.cards.clear();
		pile(0).add(card("KS"));
		board.getStock().add(card("2H"));
		tapStock();
		idle();
		AlertDialog stuck = dialog();
		assertEquals(activity.getString(R.string.stuck_prompt_title), shadowOf(stuck).getTitle().toString());
		stuck.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tapStock();
		idle();
		assertEquals(stuck, dialog());
		assertFalse(stuck.isShowing());
	}
}

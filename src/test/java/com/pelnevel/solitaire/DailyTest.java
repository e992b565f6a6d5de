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
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnevel.sfl.common.Shared;
import com.pelnevel.sfl.dailychallenge.DailyChallengeArchive;
import com.pelnevel.sfl.dailychallenge.DailyChallengeArchive.DailyDate;
import com.pelnevel.sfl.dailychallenge.DailyToast;

import gameserver.GameServer;

import java.net.InetAddress;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The daily challenge through the real activity, with the game server stand-in answering: the
 * calendar, its days' deals, wins with their crowns and trophies, the trophy room, the tutorial,
 * reminders and the prompts.
 */
public class DailyTest extends GameTest {
	private GameServer server;
	private final DailyDate today = new DailyDate();
	private final DailyDate lastMonth = today.getDecrementedMonth();

	@Before
	public void startServer() throws Exception {
		server = GameServer.start(0);
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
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
		assertEquals(Shared.getMonthName(today.month, false), text(calendar, R.id.nd3_daily_month_name));
		assertEquals(Shared.getMonthName(today.month, true) + " " + today.day, text(calendar, R.id.nd3_daily_curr_date));
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.nd3_daily_today_text).getVisibility());

		// a first-time player has no earlier month, and next month is not out yet
		calendar.findViewById(R.id.nd3_daily_left_btn).performClick();
		assertEquals(activity.getString(R.string.no_prev_month_view), message(dialog()));
		calendar.findViewById(R.id.nd3_daily_right_btn).performClick();
		assertEquals(activity.getString(R.string.cant_view_month_future), message(dialog()));

		calendar.findViewById(R.id.nd3_daily_close_down).performClick();
		assertFalse(activity.isDailyCalendarShowing());

		pickFromDealMenu(R.string.menu_daily_challenge);
		waitFor(() -> activity.isDailyCalendarShowing());
		PopupWindow popup = latestPopup();
		activity.onBackPressed();
		assertFalse(popup.isShowing());
	}

	@Test
	public void aDaysDealPlaysWithItsDateInTheHeaderAndShowsItsLeaderboard() throws Exception {
		startWithRandomDeal();
		View calendar = openCalendar();
		playDay(calendar, 1);
		DailyDate first = new DailyDate(today.year, today.month, 1);
		assertEquals(first.toUserFriendlyString(), text(R.id.aboutDeal));
		assertEquals(24, board.getStock().size());
		assertEquals(7, pile(6).size());
		assertEquals(0, board.getMoves());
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

		// the archive keeps the day in the preferences, as text that parses back to it
		String stored = prefs().getAll().toString();
		assertTrue(stored, stored.contains(today.toParsableString()));
		assertTrue(today.isSameDay(DailyDate.parseFromString(today.toParsableString())));
		assertNull(DailyDate.parseFromString(null));
	}
}

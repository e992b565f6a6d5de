package com.pelnevel.sfl.dailychallenge;

import android.content.SharedPreferences;

import com.pelnevel.sfl.common.SFLApp;
import com.pelnevel.sfl.common.Shared;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * The player's record of daily challenges: the won days of every month, the first date seen and
 * the latest date seen (the calendar's "today", moved forward by the server time). It is kept in
 * the app's preferences; the won days are one string such as "2026-12-16;2026-12-17+", where '+'
 * marks a deal won on its own day.
 *
 * A month can be played while it is the month of the latest date seen or the one before it, and
 * not before the month of the first date seen.
 */
public class DailyChallengeArchive
{
	private static final String PREF_FIRST_DATE_SEEN = "dailyArchiveFirstDateSeen";
	private static final String PREF_LATEST_DATE_SEEN = "dailyArchiveLatestDateSeen";
	private static final String PREF_WON_DAYS = "dailyArchiveWonDays";
	private static final String WON_ON_ITS_DAY_MARK = "+";

	private static DailyChallengeArchive archive;

	/** the preferences it was read from; null while none could be had (instance() then reads them again) */
	private final SharedPreferences pref;

	private DailyDate firstDateSeen;
	private DailyDate latestDateSeen;

	/** The months with a won day, by DailyDate.monthIndex() */
	private final TreeMap<Integer, MonthArchive> monthArchives = new TreeMap<Integer, MonthArchive>();

	public static synchronized DailyChallengeArchive instance()
	{
		SharedPreferences pref = SFLApp.getSharedPreferences();

		if (archive == null || archive.pref != pref && pref != null)
		{
			archive = new DailyChallengeArchive(pref);
		}

		return archive;
	}

	private DailyChallengeArchive(SharedPreferences pref)
	{
		this.pref = pref;
		firstDateSeen = new DailyDate();
		latestDateSeen = new DailyDate();

		if (pref != null)
		{
			DailyDate storedFirstDate = DailyDate.parseFromString(pref.getString(PREF_FIRST_DATE_SEEN, null));
			DailyDate storedLatestDate = DailyDate.parseFromString(pref.getString(PREF_LATEST_DATE_SEEN, null));

			if (storedFirstDate != null)
			{
				firstDateSeen = storedFirstDate;
			}

			if (storedLatestDate != null)
			{
				latestDateSeen = storedLatestDate;
			}

			for (String entry : pref.getString(PREF_WON_DAYS, "").split(";"))
			{
				boolean wonOnItsDay = entry.endsWith(WON_ON_ITS_DAY_MARK);
				DailyDate date = DailyDate.parseFromString(
						wonOnItsDay ? entry.substring(0, entry.length() - WON_ON_ITS_DAY_MARK.length()) : entry);

				if (date != null)
				{
					addWin(date, wonOnItsDay);
				}
			}

			if (storedFirstDate == null)
			{
				// first run: the player's challenges begin today
				save();
			}
		}
	}

	//
	// ********** DATES SEEN **********
	//

	/**
	 * @return a copy, which the caller may change
	 */
	public synchronized DailyDate getLatestDateSeen()
	{
		return new DailyDate(latestDateSeen.year, latestDateSeen.month, latestDateSeen.day);
	}

	/**
	 * Called from the server time thread. The latest date seen only moves forward.
	 */
	public synchronized void updateLatestSeenDate(DailyDate date)
	{
		if (date.compareTo(latestDateSeen) > 0)
		{
			latestDateSeen = new DailyDate(date.year, date.month, date.day);
			save();
		}
	}

	public synchronized DailyDate getFirstAvailableDay()
	{
		return new DailyDate(firstDateSeen.year, firstDateSeen.month, firstDateSeen.day);
	}

	public boolean isMonthAvailable(DailyDate date)
	{
		return isMonthAvailable(date.year, date.month);
	}

	public synchronized boolean isMonthAvailable(int year, int month)
	{
		int monthIndex = year * 12 + month;
		int latestMonthIndex = latestDateSeen.monthIndex();

		return monthIndex <= latestMonthIndex && monthIndex >= latestMonthIndex - 1
				&& monthIndex >= firstDateSeen.monthIndex();
	}

	//
	// ********** WINS **********
	//

	/**
	 * Records a won daily deal; call it before the calendar shows the win. A deal won while the
	 * latest date seen is its own date gets the jeweled crown, which a later replay keeps.
	 */
	public synchronized void recordWin(DailyDate date)
	{
		addWin(date, latestDateSeen.isSameDay(date));
		save();
	}

	private void addWin(DailyDate date, boolean wonOnItsDay)
	{
		MonthArchive monthArchive = monthArchives.get(date.monthIndex());

		if (monthArchive == null)
		{
			monthArchive = new MonthArchive(date.year, date.month);
			monthArchives.put(date.monthIndex(), monthArchive);
		}

		DayArchive dayArchive = monthArchive.days[date.day - 1];

		if (dayArchive == null)
		{
			dayArchive = new DayArchive(new DailyDate(date.year, date.month, date.day));
			monthArchive.days[date.day - 1] = dayArchive;
		}

		if (!dayArchive.won)
		{
			dayArchive.won = true;
			monthArchive.daysCompleted++;
		}

		dayArchive.wonOnFirstDayAvailable |= wonOnItsDay;
	}

	public synchronized int getNumDaysWonTotal()
	{
		int total = 0;

		for (MonthArchive monthArchive : monthArchives.values())
		{
			total += monthArchive.daysCompleted;
		}

		return total;
	}

	public synchronized int getNumDaysWonInMonth(DailyDate date)
	{
		MonthArchive monthArchive = monthArchives.get(date.monthIndex());
		return (monthArchive != null) ? monthArchive.daysCompleted : 0;
	}

	/**
	 * The number of months that earned a trophy.
	 */
	public synchronized int getNumTrophiesTotal()
	{
		int total = 0;

		for (MonthArchive monthArchive : monthArchives.values())
		{
			if (DailyTrophyRoom.getTrophyForMonth(monthArchive) != DailyTrophyRoom.TrophyType.NONE)
			{
				total++;
			}
		}

		return total;
	}

	/**
	 * @return never null: a month without wins gives an empty archive
	 */
	public synchronized MonthArchive getMonthArchive(DailyDate date)
	{
		MonthArchive monthArchive = monthArchives.get(date.monthIndex());
		return (monthArchive != null) ? monthArchive : new MonthArchive(date.year, date.month);
	}

	/**
	 * @return 31 entries, [i] for day i+1, null for a day without a record
	 */
	public synchronized DayArchive[] getDayArchivesForMonth(DailyDate date)
	{
		return getMonthArchive(date).days.clone();
	}

	public synchronized DayArchive getDayArchive(DailyDate date)
	{
		return getMonthArchive(date).days[date.day - 1];
	}

	/**
	 * @return every month from the first one seen (or won) to the latest one seen, oldest first
	 */
	public synchronized List<MonthArchive> getAllMonthArchives()
	{
		int first = firstDateSeen.monthIndex();
		int last = latestDateSeen.monthIndex();

		if (!monthArchives.isEmpty())
		{
			first = Math.min(first, monthArchives.firstKey());
			last = Math.max(last, monthArchives.lastKey());
		}

		List<MonthArchive> all = new ArrayList<MonthArchive>();

		for (int monthIndex = first; monthIndex <= last; monthIndex++)
		{
			all.add(getMonthArchive(new DailyDate(monthIndex / 12, monthIndex % 12, 1)));
		}

		return all;
	}

	private void save()
	{
		if (pref == null)
		{
			return;
		}

		StringBuilder wonDays = new StringBuilder();

		for (MonthArchive monthArchive : monthArchives.values())
		{
			for (DayArchive dayArchive : monthArchive.days)
			{
				if (dayArchive != null && dayArchive.won)
				{
					wonDays.append(wonDays.length() > 0 ? ";" : "").append(dayArchive.date.toParsableString())
							.append(dayArchive.wonOnFirstDayAvailable ? WON_ON_ITS_DAY_MARK : "");
				}
			}
		}

		pref.edit().putString(PREF_FIRST_DATE_SEEN, firstDateSeen.toParsableString())
				.putString(PREF_LATEST_DATE_SEEN, latestDateSeen.toParsableString())
				.putString(PREF_WON_DAYS, wonDays.toString()).apply();
	}

	//
	// ********** ARCHIVE TYPES **********
	//

	/**
	 * A calendar day: full year, 0-based month as in Calendar, 1-based day.
	 */
	public static class DailyDate implements Comparable<DailyDate>
	{
		public int year;
		public int month;
		public int day;

		/**
		 * Today on the device clock, in the local time zone
		 */
		public DailyDate()
		{
			this(new Date());
		}

		public DailyDate(int year, int month, int day)
		{
			this.year = year;
			this.month = month;
			this.day = day;
		}

		/**
		 * The local calendar day of that instant
		 */
		public DailyDate(Date date)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}

		public static DailyDate today()
		{
			return new DailyDate();
		}

		public void set(DailyDate other)
		{
			year = other.year;
			month = other.month;
			day = other.day;
		}

		int monthIndex()
		{
			return year * 12 + month;
		}

		public boolean isSameDay(DailyDate other)
		{
			return isSameMonth(other) && day == other.day;
		}

		public boolean isSameMonth(DailyDate other)
		{
			return year == other.year && month == other.month;
		}

		public DailyDate getDecrementedMonth()
		{
			return getMonthFromThis(-1);
		}

		public DailyDate getIncrementedMonth()
		{
			return getMonthFromThis(1);
		}

		/**
		 * The day is kept where the new month has it, else it becomes the month's last day.
		 */
		private DailyDate getMonthFromThis(int monthsToAdd)
		{
			int monthIndex = monthIndex() + monthsToAdd;
			int newYear = monthIndex / 12;
			int newMonth = monthIndex % 12;

			return new DailyDate(newYear, newMonth, Math.min(day, Shared.getNumDaysInMonth(newYear, newMonth)));
		}

		@Override
		public int compareTo(DailyDate other)
		{
			int result = compareToIgnoreDay(other);
			return (result != 0) ? result : Integer.compare(day, other.day);
		}

		public int compareToIgnoreDay(DailyDate other)
		{
			return Integer.compare(monthIndex(), other.monthIndex());
		}

		/**
		 * "yyyy-MM-dd", read back by parseFromString
		 */
		public String toParsableString()
		{
			return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
		}

		/**
		 * @return null for null or anything that is not a toParsableString date
		 */
		public static DailyDate parseFromString(String text)
		{
			if (text == null)
			{
				return null;
			}

			String[] parts = text.split("-");

			try
			{
				if (parts.length == 3)
				{
					int year = Integer.parseInt(parts[0]);
					int month = Integer.parseInt(parts[1]) - 1;
					int day = Integer.parseInt(parts[2]);

					if (year > 0 && month >= Calendar.JANUARY && month <= Calendar.DECEMBER && day >= 1
							&& day <= Shared.getNumDaysInMonth(year, month))
					{
						return new DailyDate(year, month, day);
					}
				}
			}
			catch (NumberFormatException e)
			{
			}

			return null;
		}

		/**
		 * The game server takes the date as "yyyy-MM-dd" too.
		 */
		public String toServerParsableString()
		{
			return toParsableString();
		}

		/**
		 * The long date of the device's language, e.g. "December 17, 2026"
		 */
		public String toUserFriendlyString()
		{
			return DateFormat.getDateInstance(DateFormat.LONG).format(new GregorianCalendar(year, month, day).getTime());
		}
	}

	public static class MonthArchive
	{
		public int year;
		public int month;
		/** the number of won days */
		public int daysCompleted;

		final DayArchive[] days = new DayArchive[31];

		MonthArchive(int year, int month)
		{
			this.year = year;
			this.month = month;
		}
	}

	public static class DayArchive
	{
		public DailyDate date;
		public boolean won;
		/** won while this was the latest date seen: the jeweled crown */
		public boolean wonOnFirstDayAvailable;

		DayArchive(DailyDate date)
		{
			this.date = date;
		}
	}
}

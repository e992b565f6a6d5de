package com.pelnevel.sfl.common;

import java.util.Calendar;

/**
 * Seasons and holidays as yearly date ranges, first and last day included. A range may run over
 * the new year (WINTER). HALLOWEEN starts the day after FALL ends, so either can match.
 */
public enum CalendarRanges {
	SUMMER_GAMES(Calendar.JULY, 25, Calendar.AUGUST, 8),
	SUMMER(Calendar.JUNE, 21, Calendar.AUGUST, 31),
	FALL(Calendar.SEPTEMBER, 22, Calendar.OCTOBER, 14),
	HALLOWEEN(Calendar.OCTOBER, 15, Calendar.OCTOBER, 31),
	WINTER(Calendar.DECEMBER, 1, Calendar.JANUARY, 31),
	VALENTINES(Calendar.FEBRUARY, 1, Calendar.FEBRUARY, 14);

	// month * 100 + day, with 0-based months: Feb 14 is 114
	private final int start;
	private final int end;

	private CalendarRanges(int startMonth, int startDay, int endMonth, int endDay) {
		start = startMonth * 100 + startDay;
		end = endMonth * 100 + endDay;
	}

	public boolean isTodayInRange() {
		Calendar today = Calendar.getInstance();
		int day = today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH);
		return start <= end ? (day >= start && day <= end) : (day >= start || day <= end);
	}
}

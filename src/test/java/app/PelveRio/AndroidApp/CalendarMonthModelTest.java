/*
 * Unit tests of CalendarMonthModel's month grid, each on a fresh model. ensureEventsFor loads the
 * day slots for a date's month, and setCalendarTime makes that month the shown one. The tests then
 * check index, group, selection and navigation lookups against values worked out separately with
 * Calendar.
 */
package app.PelveRio.AndroidApp;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.calendar.event.CalendarMonthModel;
import app.model2.Schedule;
import app.util.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CalendarMonthModelTest extends AppTestBase
{
	// the loaded month is whole weeks from Sunday; only its own days are in the month; its first day and today are found
	@Test
	public void daysOfTheMonthAndToday() throws Exception
	{
		CalendarMonthModel model = new CalendarMonthModel();
		Date now = new Date();
		List<Schedule> days = model.ensureEventsFor(now, null);
		model.setCalendarTime(now);
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Blank leading cells before the 1st: a month starting on a Wednesday gives 4 - 1 = 3, so
		// grid cells 0 to 2 belong to the previous month.
		int lead = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int length = first.getActualMaximum(Calendar.DAY_OF_MONTH);
		assertEquals(0, days.size() % 7);
		assertEquals(Calendar.SUNDAY, DateUtils.dayOfWeek(days.get(0).getStartDate()));
		for (int i = 0; i < days.size(); i++)
			assertEquals(i >= lead && i < lead + length, model.isInSelectedMonth(i));
		assertTrue(DateUtils.isSameDay(first.getTime(), model.findFirstDateInMonth()));
		int today = model.indexOfDate(now);
		// Today sits lead + day - 1 cells in; with lead 3 on the 10th that is cell 12.
		assertEquals(lead + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1, today);
		assertTrue(model.isEventToday(today));
		// Picks a neighbouring cell, using cell 1 when today is cell 0 so the index stays inside
		// the grid.
		assertFalse(model.isEventToday(today == 0 ? 1 : today - 1));
		// A day one past the grid's last cell has no index, so indexOfDate returns null rather
		// than a number.
		assertNull(model.indexOfDate(DateUtils.addDays(days.get(days.size() - 1).getStartDate(), 1)));
	}

	// a day maps to its own list group, else to the nearest day with events (a tie goes to the later day), else to the default; a group maps back to its day
	@Test
	public void nearestDayWithEvents() throws Exception
	{
		CalendarMonthModel model = new CalendarMonthModel();
		Date april = DateUtils.createDate(3, 15, 2027);
		model.ensureEventsFor(april, null);
		model.setCalendarTime(april);
		int sat3 = model.indexOfDate(DateUtils.createDate(3, 3, 2027));
		// With events on sat3 and sat3 + 4 and none between, distance decides: sat3 + 1 is 1 back
		// and 3 ahead, so it keeps this group; sat3 + 2 is a 2-2 tie and goes to the later group;
		// sat3 + 3 is 1 ahead.
		int group = model.findGroupPosition(sat3);
		assertSame(model.getEvent(sat3), model.getVisibleDay(group));
		assertEquals(group, model.findGroupPosition(sat3 + 1));
		assertEquals(group + 1, model.findGroupPosition(sat3 + 2));
		assertEquals(group + 1, model.findGroupPosition(sat3 + 3));
		assertSame(model.getEvent(sat3 + 4), model.getVisibleDay(group + 1));
		// selectDay takes a group position and records the grid index of that group's day.
		model.selectDay(group + 1);
		assertEquals(Integer.valueOf(sat3 + 4), model.getSelectedPosition());
		model.setEvents(Arrays.asList(new Schedule("04/01/2027 00:00"), new Schedule("04/02/2027 00:00")));
		assertEquals(15, model.findGroupPosition(1));
	}

	// next/previous month keep the day where the month has it, leave the shown month alone; only another month is fetched; a pending date is read once
	@Test
	public void monthNavigation() throws Exception
	{
		CalendarMonthModel model = new CalendarMonthModel();
		Date jan31 = DateUtils.createDate(0, 31, 2027);
		List<Schedule> january = model.ensureEventsFor(jan31, null);
		model.setCalendarTime(jan31);
		// Moving on from the 31st clamps to the last day of a 28-day month.
		assertEquals(DateUtils.createDate(1, 28, 2027), model.nextMonth());
		// Also counted from the stored 31st of January, not from the February date just returned.
		assertEquals(DateUtils.createDate(11, 31, 2026), model.previousMonth());
		assertEquals(jan31, model.getCalendar().getTime());
		// A date in the month already loaded returns the same list instance, with no new fetch.
		assertSame(january, model.ensureEventsFor(DateUtils.createDate(0, 2, 2027), null));
		List<Schedule> february = model.ensureEventsFor(model.nextMonth(), null);
		// The next month's grid starts on the Sunday before its 1st, here the 31st of the prior
		// month, and five weeks give 35 cells.
		assertTrue(DateUtils.isSameDay(DateUtils.createDate(0, 31, 2027), february.get(0).getStartDate()));
		assertEquals(35, february.size());
		model.setPendingDate(jan31);
		assertEquals(jan31, model.consumePendingDate());
		assertNull(model.consumePendingDate());
	}
}

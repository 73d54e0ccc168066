/*
 * Keeps one month of Schedule days from CalendarService, plus the sub-list of days that have
 * entries, and maps positions between the two. fetchEvents fills monthEvents and stamps each day
 * with its dayIndex and visibleIndex, then rebuilds visibleEvents. Methods taking a "day" index
 * into monthEvents, while visible and grid positions index into visibleEvents. A lazily created
 * Calendar holds the selected month. fetchEvents never moves it; setCalendarTime does, and
 * ensureEventsFor compares against it.
 */
package app.calendar.event;

import android.content.Context;

import coa.PelveRio.AndroidApp.R;
import app.data.CalendarService;
import app.model.DeviceInfo;
import app.model2.Schedule;
import app.model2.ScheduleEntry;
import app.util.DateUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarMonthModel {
	private Calendar calendar;	
	private List<Schedule> monthEvents = new ArrayList<Schedule>();
	private List<Schedule> visibleEvents = new ArrayList<Schedule>();
	/**
	 * Null means no day is selected; otherwise it holds an index into monthEvents.
	 */
	private Integer selectedPosition;
	private Date pendingDate; // held until consumePendingDate() reads it
	
	public void setPendingDate(Date pendingDate) {
		this.pendingDate = pendingDate;
	}
	
	public void setSelectedPosition(int position) {
		selectedPosition = position;					
	}
	
	/**
	 * A grid position indexes visibleEvents, but the stored selection is the day's monthEvents
	 * index, e.g. with entries on days 0 and 3, position 1 selects 3. A negative position changes
	 * nothing.
	 */
	public void selectDay(int gridPosition) {				
		if (gridPosition >= 0) {
			Schedule es = visibleEvents.get(gridPosition);
			if (es != null)
				setSelectedPosition(es.getDayIndex());
		}
	}
		
	public void setCalendarTime(Date date) {
		getCalendar().setTime(date);
	}
	
	public void clearSelection() {
		selectedPosition = null;
	} 

	/**
	 * monthEvents starts as an empty list, so this fetches only after setEvents(null); otherwise
	 * it returns the held list as is.
	 */
	public List<Schedule> loadEvents(DeviceInfo dinfo) throws org.json.simple.parser.ParseException, IOException, URISyntaxException, ParseException {
		if (monthEvents == null) {
			fetchEvents(getCalendar().getTime(), dinfo);
		}
				
		return monthEvents;
	}
	
	public List<Schedule> ensureEventsFor(Date d, DeviceInfo dinfo) throws org.json.simple.parser.ParseException, IOException, URISyntaxException, ParseException {
		// Refetches when nothing is loaded or d falls in a month other than the calendar's.
		if (monthEvents.size() == 0 || !DateUtils.isSameMonth(d, getCalendar().getTime()))
			fetchEvents(d, dinfo);
		
		return monthEvents;
	}
	
	public void setEvents(List<Schedule> schedule) {
		monthEvents = schedule;
	}
	
	public ScheduleEntry getEventAt(int day, int pos) {
		// A day past the end gives null instead of throwing.
		return (day < monthEvents.size() ? monthEvents.get(day).getEntry(pos) : null);
	}
	
	public List<String> getEventTitles(int day) {
		List<String> ts = new ArrayList<String>();
		for (ScheduleEntry es : getEvent(day).getEntries()) {
			ts.add(es.getLabel());
		}
		return ts;
	}
	
	public Schedule getVisibleDay(int visiblePos) {
		return visibleEvents.get(visiblePos);
	}
	
	public ScheduleEntry getVisibleEventAt(int day, int pos) {
		return (day < visibleEvents.size() ? visibleEvents.get(day).getEntry(pos) : null);
	}
	
	/**
	 * Returns the visible index of the given day or, if it has none, of the nearest day that has
	 * one. A null day gives 15 without searching, as does a month where no day has one.
	 */
	public int findGroupPosition(Integer day) {
		Integer groupPos;
		Integer defaultPos = 15;
		
		groupPos = (day != null ? getEvent(day).getVisibleIndex() : defaultPos);
		if (groupPos == null) {
			int notFoundDistance = 99;
			int i = day - 1;
			Schedule eventBefore = null, eventAfter = null;
			
			// Walks back from the day before to the nearest day that has a visibleIndex.
			while (i >= 0) {
				eventBefore = getEvent(i);
				if (eventBefore.getVisibleIndex() != null)
					break;
				eventBefore = null;
				--i;				
			}
			
			// A daysBefore of 1 means the previous day matched, and no day can be nearer, so the
			// forward search is skipped.
			int daysBefore = (eventBefore == null ? notFoundDistance : (day - eventBefore.getDayIndex()));
			if (daysBefore != 1) { 
				i = day + 1;
				
				// The forward search stops after daysBefore days, so it never looks further out
				// than the earlier match.
				while (i < monthEvents.size() && i < (day + daysBefore + 1)) {
					eventAfter = getEvent(i);
					if (eventAfter.getVisibleIndex() != null)
						break;
					eventAfter = null;
					++i;				
				}
						
				// A tie goes to the later day, e.g. for day 10 with entries on days 7 and 13, both
				// distances are 3 and day 13's index is used. With entries only on day 8 and day
				// 11, the later one wins at distance 1.
				int daysAfter = (eventAfter == null ? notFoundDistance : (eventAfter.getDayIndex() - day));
				
				// eventAfter is null here only when no loaded day has entries (both distances 99).
				if (daysAfter == 1 || daysBefore >= daysAfter)
					groupPos = (eventAfter != null ? eventAfter.getVisibleIndex() : defaultPos);
				else
					groupPos = eventBefore.getVisibleIndex();
				
			} else
				groupPos = eventBefore.getVisibleIndex();			
		}
		
		return groupPos;
	}
		
	public Integer getSelectedPosition() {
		return selectedPosition;
	}

	public Calendar getCalendar() {
		if (calendar == null)
			calendar = new GregorianCalendar();
		
		return calendar;
	}
	
	public Integer getSelectedMonth() {
		return getCalendar().get(Calendar.MONTH);				
	}

	public String formatMonthYear(Context context) {
		Calendar calendar = getCalendar();
		int year = calendar.get(Calendar.YEAR);	       
	    String monthString;
		
		// Calendar.MONTH counts from 0, so +1 maps it to 1 to 12, e.g. 0 picks the January string;
		// anything else gives an empty name.
		switch (calendar.get(Calendar.MONTH)+1) {
	        case 1:  monthString = context.getString(R.string.January); break;
			case 2:  monthString = context.getString(R.string.February); break;
			case 3:  monthString = context.getString(R.string.March); break;
			case 4:  monthString = context.getString(R.string.April); break;
			case 5:  monthString = context.getString(R.string.May); break;
			case 6:  monthString = context.getString(R.string.June); break;
			case 7:  monthString = context.getString(R.string.July); break;
			case 8:  monthString = context.getString(R.string.August); break;
			case 9:  monthString = context.getString(R.string.September); break;
			case 10: monthString = context.getString(R.string.October); break;
			case 11: monthString = context.getString(R.string.November); break;
			case 12: monthString = context.getString(R.string.December); break;
			default: monthString = ""; break;
		}
		
	    return String.format("%s %d", monthString, year);
	}

	public Schedule getEvent(int day) {
		return monthEvents.get(day);   		
	}
	
	/**
	 * Skips days whose start date is in another month and returns the first in the selected month,
	 * or null.
	 */
	public Date findFirstDateInMonth() {
		Date ld = getCalendar().getTime();
		Date d;
		
		for (Schedule e : monthEvents) {
			d = e.getStartDate();
			if (DateUtils.isSameMonth(ld, d))
				return d;
		}
		
		return null;
	}
	
	/**
	 * Matches by calendar day rather than exact time. Returns null, not -1, when no day matches.
	 */
	public Integer indexOfDate(Date date) {
		int i = 0;
		
		for (Schedule e : monthEvents) {
			if (DateUtils.isSameDay(e.getStartDate(), date))
				return i;
			++i;
		}
		
		return null;
	}
	
	public int getEventCount() {
		return monthEvents.size();
	}
	
	public int getVisibleCount() {
		return visibleEvents.size();
	}
	
	/**
	 * Indexes visibleEvents, not monthEvents, so day here is a visible position.
	 */
	public int getEventCountAt(int day) {
		Schedule es = visibleEvents.get(day);
		return (es != null ? es.getEntryCount() : 0);
	}
	
	public Date nextMonth() {
		// Works on a clone so the held calendar stays put; the caller moves it with
		// setCalendarTime. Calendar.add clamps the day, e.g. January 31 plus one month lands on
		// the last day of February.
		Calendar nalendar = (Calendar) getCalendar().clone();		
		nalendar.add(Calendar.MONTH, 1);
		return nalendar.getTime();
	}

	/**
	 * Hands the date back once; a second call returns null until setPendingDate runs again.
	 */
	public Date consumePendingDate() {
		Date d = pendingDate;
		pendingDate = null;
		return d;
	}
	
	public Date previousMonth() {
		Calendar calendar = (Calendar) getCalendar().clone();		
		calendar.add(Calendar.MONTH, -1);
		return calendar.getTime();
	}

	public boolean isInSelectedMonth(int day) {
		Schedule es = getEvent(day);		
		
		if (es != null) {
			Integer m = getSelectedMonth();
			if (m != null) {
				Integer dm = DateUtils.getMonth(es.getStartDate());
				return (dm != null && dm == m);
			}
		}
		 
		return false;
	}
	
	public boolean isSameMonth(Date d) {
		Date selectedD = getCalendar().getTime();
		return DateUtils.isSameMonth(selectedD, d);
	}
    
    public boolean isEventToday(int day) {
    	Schedule es = getEvent(day);
    	// Compares against the current moment, so the answer changes at midnight.
    	return ((es != null) ? DateUtils.isSameDay(es.getStartDate(), new Date()) : false);  	
    }
    
	protected void fetchEvents(Date date, DeviceInfo dinfo) throws org.json.simple.parser.ParseException, IOException, URISyntaxException, ParseException {	
		CalendarService cs = new CalendarService();
	    // The service takes the month as an MM/dd/yyyy string built from the given date.
	    String datepd = new SimpleDateFormat("MM/dd/yyyy").format(date.getTime());	    
		monthEvents = cs.fetchCalendarMonths(datepd, false, dinfo);
		int i = 0, vi = 0;
		
		// Cleared before the loop so that each visibleIndex stamped below matches the day's
		// position in this list.
		visibleEvents.clear();
		
		for (Schedule e : monthEvents) {
			// dayIndex is set to the day's index in monthEvents and visibleIndex to its index in
			// visibleEvents. Only days with entries get visibleIndex, e.g. entries on days 0 and 3 give
			// visibleIndex 0 and 1.
			e.setDayIndex(i);
			if (e.getEntryCount() > 0) {
				e.setVisibleIndex(vi);
				visibleEvents.add(e);			
				vi++;
			}									
			i++;
		}
    }
}

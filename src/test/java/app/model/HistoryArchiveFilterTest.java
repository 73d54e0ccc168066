/*
 * Checks HistoryArchiveFilter.validate against Report objects that carry an archive search.
 * search() puts the start date in lastUpdated, the end date in reportDate, the comma-separated
 * types in tags, the statuses in attachments and the image choice in priority. A failing search
 * must leave exactly one message key in the report's params and no start date in the filter. A
 * passing search must leave no key, and its values must show up in the filter.
 */
package app.model;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import app.PelveRio.AndroidApp.AppTestBase;
import app.model2.Report;

import static org.junit.Assert.*;

public class HistoryArchiveFilterTest extends AppTestBase
{
	/**
	 * Today moved by offset days, with the hour set while the minutes and seconds keep the current
	 * clock's values; day(-2, 23) is two days ago at 23 and the current minute.
	 */
	private static Date day(int offset, int hour)
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		c.set(Calendar.HOUR_OF_DAY, hour);
		return c.getTime();
	}

	private static Report search(Date start, Date end, String types, String statuses, int images)
	{
		Report r = new Report();
		r.setLastUpdated(start);
		r.setReportDate(end);
		// An empty string leaves the field unset rather than setting it empty, so the "required"
		// rules see nothing there.
		if (types.length() > 0)
			r.setTags(types);
		if (statuses.length() > 0)
			r.setAttachments(statuses);
		r.setPriority(images);
		return r;
	}

	/**
	 * Asserts that exactly one message was recorded and that the filter kept no start date, then
	 * returns that one message key.
	 */
	private static String firstError(Report r)
	{
		HistoryArchiveFilter f = new HistoryArchiveFilter();
		f.validate(r);
		assertEquals(1, r.getParams().size());
		assertNull(f.getStartDate());
		return r.getParams().valueAt(0);
	}

	// Each rule's message key, and that an earlier rule hides the later ones.
	@Test
	public void rulesInOrder()
	{
		// A start of tomorrow fails first, even though the end is also before the start.
		assertEquals("msgMyHistoryArchiveStartDateInvalid", firstError(search(day(1, 1), day(-2, 1), "", "", 9)));
		assertEquals("msgMyHistoryArchiveSearchDatesInvalid", firstError(search(day(-1, 1), day(-2, 23), "", "", 9)));
		// Start at 1 and end at 0 on the same day passes the date rules, so those rules compare
		// days and not times.
		assertEquals("msgMyHistoryArchiveSearchRequestTypeRequired", firstError(search(day(-2, 1), day(-2, 0), "", "", 9)));
		assertEquals("msgMyHistoryArchiveSearchStatusRequired", firstError(search(day(-9, 1), day(0, 1), "Other", "", 9)));
		assertEquals("msgMyHistoryArchiveSearchImageChoiceRequired", firstError(search(day(-9, 1), day(0, 1), "Other", "Open", 3)));
		// Both 3 and -1 are rejected, while 2 passes in validSearchIsKept.
		assertEquals("msgMyHistoryArchiveSearchImageChoiceRequired", firstError(search(day(-9, 1), day(0, 1), "Other", "Open", -1)));
	}

	// A valid search (start later today counts as today) is copied into the filter the archive search reads.
	@Test
	public void validSearchIsKept()
	{
		Report r = search(day(0, 23), day(0, 0), "Report Graffiti,Other", "Closed,Open", 2);
		HistoryArchiveFilter f = new HistoryArchiveFilter();
		f.validate(r);
		assertEquals(0, r.getParams().size());
		assertEquals(r.getLastUpdated(), f.getStartDate());
		assertEquals(r.getReportDate(), f.getEndDate());
		// Types and statuses come back as lists split at the commas, in the order given.
		assertEquals(Arrays.asList("Report Graffiti", "Other"), f.getRequestTypes());
		assertEquals(Arrays.asList("Closed", "Open"), f.getStatuses());
		assertEquals(2, f.getImageChoice());
	}
}

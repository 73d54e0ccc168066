/*
 * Checks how CalendarEventExporter turns a ScheduleEntry into an event: the default end time, the
 * note key left in params, the details text, and the address string. The event helper fills every
 * field, so the expected details text shows where each value lands and which slots stay empty.
 */
package app.calendar.event;

import org.junit.Test;

import java.util.Date;

import app.model2.ScheduleEntry;
import app.util.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CalendarEventExporterTest
{
	/**
	 * Fixed start time; every expected time in the tests is derived from it.
	 */
	private final Date start = DateUtils.createDate(3, 1, 2027);

	// an event without an end lasts two hours and carries the note's key; its details text lists location, address, cost, contacts, description
	@Test
	public void eventWithoutEndTimeLastsTwoHours()
	{
		ScheduleEntry out = new CalendarEventExporter().buildEvent(event(null));
		// With no end supplied, the end is the start plus 2 hours.
		assertEquals(DateUtils.addHours(start, 2), out.getClosedDate());
		assertEquals(1, out.getParams().size());
		assertEquals("msgCalendarEventAddToDeviceNoEndTimeSupplied", out.getParams().valueAt(0));
		assertEquals("Room", out.getDescription());
		// This is the exact details text, empty lines included, so any change to field order or
		// separators breaks this assertion.
		assertEquals("\n\n\nRoom\n1 Main St\n\nFree\n\nClerk\n555-0100\nclerk@example.org\nhttp://x\n\n\n\nTalk\n\n", out.getZone());
	}

	// an event with an end keeps it and has no note; its address joins street, city, state and zip, leaves out missing parts (as the details text does), and is empty without them
	@Test
	public void eventWithEndTimeAndAddress()
	{
		Date end = DateUtils.addHours(start, 3);
		ScheduleEntry e = event(end);
		ScheduleEntry out = new CalendarEventExporter().buildEvent(e);
		assertEquals(start, out.getResolvedDate());
		assertEquals(end, out.getClosedDate());
		assertEquals(0, out.getParams().size());
		assertTrue(out.getZone().startsWith("Room\n"));
		// Joins code, unit, "CA" and street with single spaces, in that order.
		assertEquals("1 Main St PelveRio CA 90001", new CalendarEventExporter().formatAddress(e));
		assertEquals("", new CalendarEventExporter().formatAddress(new ScheduleEntry()));
		// Missing parts are left out without leaving doubled spaces; with both code and unit
		// removed, only "CA 90001" remains.
		e.setUnit(null);
		assertEquals("1 Main St CA 90001", new CalendarEventExporter().formatAddress(e));
		e.setCode(null);
		assertEquals("CA 90001", new CalendarEventExporter().formatAddress(e));
		// The same nulls must not surface as the text "null" in the details.
		assertFalse(new CalendarEventExporter().buildEvent(e).getZone().contains("null"));
	}

	private ScheduleEntry event(Date end)
	{
		ScheduleEntry e = new ScheduleEntry();
		e.setLabel("Meeting");
		e.setResolvedDate(start);
		e.setClosedDate(end);
		e.setDescription("Room");
		e.setCode("1 Main St");
		e.setUnit("PelveRio");
		e.setStreet("90001");
		e.setCategory("Free");
		e.setStatus("Clerk");
		e.setSubStatus("555-0100");
		e.setReporterName("clerk@example.org");
		e.setReporterPhone("http://x");
		e.setZone("Talk");
		return e;
	}
}

/*
 * Drives the calendar tab end to end against the local server: the month grid, the day list, month
 * navigation, list mode, event detail, adding to the device calendar, the map, and what happens on
 * pause or a failed load. Expected values come from fetching /CalendarMonth directly and comparing
 * its JSON with what the screens show. The helpers read the grid as 42 indexed cells, where cell i
 * is table row i/7+1 and column i%7, and cell i matches index i of the server's day array.
 */
package app.PelveRio.AndroidApp;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.google.android.gms.maps.model.Marker;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CalendarJobsTest extends AppTestBase
{
	// The grid shows the server's month with dots on days with events, today selected; a tapped day lists its events, one opens its detail
	@Test
	public void monthGridShowsMonthAndDayEvents() throws Exception
	{
		CalendarSummaryFragment f = openCalendar();
		Calendar today = Calendar.getInstance();
		// The title is this month in US English, for example "March 2024".
		assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.US).format(today.getTime()), activity.getTitle().toString());
		JSONArray days = month(today.getTime());
		checkGrid(f, days);
		int first = firstOfMonth(f);
		// firstOfMonth finds the cell that reads 1; if that is cell 3, the 14th is cell 3 + 14 - 1
		// = 16.
		int todayPos = first + today.get(Calendar.DAY_OF_MONTH) - 1;
		// Compares the resource that the cell's background was created from.
		assertEquals(R.drawable.calendar_selected_day_today, shadowOf(cell(f, todayPos).getBackground()).getCreatedFromResId());
		assertEquals(names(days, todayPos), dayTitles(f));
		// Seven cells later is the same weekday one week on, the 8th of the month.
		cell(f, first + 7).performClick();
		idle();
		assertEquals(names(days, first + 7), dayTitles(f));
		// This title is expected among the server's events for the 8th.
		assertTrue(dayTitles(f).contains("City Council Meeting"));
		shadowOf(dayList(f)).performItemClick(0);
		idle();
		assertTrue(top() instanceof CalendarDetailFragment);
	}

	// Next and previous month load those months without a selected day; Today returns to this month and selects today
	@Test
	public void monthNavigationAndToday() throws Exception
	{
		CalendarSummaryFragment f = openCalendar();
		Calendar c = Calendar.getInstance();
		String thisMonth = activity.getTitle().toString();
		f.onOptionsItemSelected(new RoboMenuItem(R.id.action_next_month));
		idle();
		c.add(Calendar.MONTH, 1);
		// After one Next, the title and grid match the following month, and the day list is hidden
		// because no day is selected there.
		assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.US).format(c.getTime()), activity.getTitle().toString());
		checkGrid(f, month(c.getTime()));
		assertEquals(View.GONE, dayList(f).getVisibility());
		f.onOptionsItemSelected(new RoboMenuItem(R.id.action_prev_month));
		idle();
		f.onOptionsItemSelected(new RoboMenuItem(R.id.action_prev_month));
		idle();
		// c was one month ahead, so two Previous steps land one month before the current one.
		c.add(Calendar.MONTH, -2);
		assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.US).format(c.getTime()), activity.getTitle().toString());
		checkGrid(f, month(c.getTime()));
		f.getView().findViewById(R.id.btnToday).performClick();
		idle();
		assertEquals(thisMonth, activity.getTitle().toString());
		Date now = new Date();
		// Today selects the current day again, so its events fill the day list.
		assertEquals(names(month(now), firstOfMonth(f) + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1), dayTitles(f));
	}

	// The list mode groups the month's days with events, an event opens its detail, and the mode is kept for the next launch
	@Test
	public void listModeIsRememberedAcrossLaunches() throws Exception
	{
		// The first controller is kept so this launch can be destroyed before the second.
		ActivityController<MainActivity> first = start();
		CalendarSummaryFragment f = openTab();
		f.getView().findViewById(R.id.btnList).performClick();
		idle();
		ExpandableListView list = f.getView().findViewById(R.id.lstViewCalendar);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, f.getView().findViewById(R.id.monthlyLayout).getVisibility());
		List<String> withEvents = new ArrayList<String>();
		// The expected groups are the "MM/dd/yyyy" part of Dt for each day with at least one
		// event, in server order.
		for (Object o : month(new Date()))
		{
			JSONObject day = (JSONObject) o;
			if (!((JSONArray) day.get("Events")).isEmpty())
				withEvents.add(((String) day.get("Dt")).substring(0, 10));
		}
		assertEquals(withEvents.size(), list.getExpandableListAdapter().getGroupCount());
		// Group labels end with a space and the date, for example "Thursday 03/14/2024".
		assertTrue(((String) list.getExpandableListAdapter().getGroup(0)).endsWith(" " + withEvents.get(0)));
		// A full teardown followed by a new activity shows the mode was stored, not just held in
		// memory.
		first.pause().stop().destroy();
		start();
		f = openTab();
		list = f.getView().findViewById(R.id.lstViewCalendar);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, f.getView().findViewById(R.id.monthlyLayout).getVisibility());
		// Flat position 0 is the first group's header, so 1 is its first event; this needs that
		// group to be shown expanded.
		list.performItemClick(null, 1, 0);
		idle();
		assertTrue(top() instanceof CalendarDetailFragment);
	}

	// The detail comes from /CalendarEvent; Add to my calendar inserts it (no end time: two hours); the map row opens the map at the event
	@Test
	public void eventDetailAddToCalendarAndMap() throws Exception
	{
		CalendarSummaryFragment f = openCalendar();
		int first = firstOfMonth(f);
		// Cell first is the 1st, the day whose events include the book sale.
		cell(f, first).performClick();
		idle();
		shadowOf(dayList(f)).performItemClick(dayTitles(f).indexOf("Friends of the Library Book Sale"));
		idle();
		CalendarDetailFragment d = (CalendarDetailFragment) top();
		View v = d.getView();
		assertEquals("Friends of the Library Book Sale", text(v, R.id.txtEventName));
		assertEquals("Central Library, Community Room", text(v, R.id.txtEventLoc));
		assertEquals("500 Library Way PelveRio CA 90002", text(v, R.id.txtEventAddress));
		assertEquals("9:00 AM", text(v, R.id.txtEventTime));
		assertEquals("555-0125", text(v, R.id.txtCntctPhn));
		d.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_to_user_calendar));
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, i.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, i.getData());
		assertEquals("Friends of the Library Book Sale", i.getStringExtra(CalendarContract.Events.TITLE));
		// The expected start is the 1st of this month at 9:00 local time, matching the detail's
		// "9:00 AM".
		Calendar begin = Calendar.getInstance();
		begin.set(Calendar.DAY_OF_MONTH, 1);
		begin.set(Calendar.HOUR_OF_DAY, 9);
		begin.set(Calendar.MINUTE, 0);
		begin.set(Calendar.SECOND, 0);
		begin.set(Calendar.MILLISECOND, 0);
		assertEquals(begin.getTimeInMillis(), i.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		// Two hours is 2 * 3,600,000 = 7,200,000 ms after the start.
		assertEquals(begin.getTimeInMillis() + 2 * 3600000L, i.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertTrue(i.getStringExtra(CalendarContract.Events.DESCRIPTION).startsWith(activity.getString(R.string.msgCalendarEventAddToDeviceNoEndTimeSupplied)));
		v.findViewById(R.id.txtMap).performClick();
		idle();
		// The marker is read from the tag of the first child of the map view's first child.
		Marker m = (Marker) ((android.view.ViewGroup) ((android.view.ViewGroup) top().getView().findViewById(R.id.map)).getChildAt(0)).getChildAt(0).getTag();
		assertEquals(34.0561, m.getPosition().latitude, 1e-9);
		assertEquals(-118.2365, m.getPosition().longitude, 1e-9);
		assertEquals("Friends of the Library Book Sale", m.getTitle());
	}

	// A first month load cut short by leaving the app starts again on return, draws the month and frees the controls
	@Test
	public void loadCutShortByPauseStartsAgainOnResume() throws Exception
	{
		ActivityController<MainActivity> c = start();
		// This executor drops every task, so the month load is submitted but never runs or
		// finishes.
		ShadowPausedAsyncTask.overrideExecutor(r -> { });
		CalendarSummaryFragment f = openTab();
		// The pause comes while the load is still pending; run-in-place is restored afterwards so
		// the load started again on resume completes.
		c.pause();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		c.resume();
		idle();
		// A visible grid and an enabled Today button show that the new load finished and released
		// the controls.
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.monthlyLayout).getVisibility());
		assertTrue(f.getView().findViewById(R.id.btnToday).isEnabled());
	}

	// A detail that can't be loaded shows the error, no half-filled event, and can't be added to the calendar
	@Test
	public void eventDetailLoadFailureShowsError() throws Exception
	{
		CalendarSummaryFragment f = openCalendar();
		cell(f, firstOfMonth(f)).performClick();
		idle();
		// The address is switched only after the day list has loaded, so only the detail request
		// hits the closed port.
		System.setProperty("cityServer.url", "http://127.0.0.1:" + closedPort());
		shadowOf(dayList(f)).performItemClick(0);
		idle();
		assertEquals(activity.getString(R.string.msgSystemError), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The name stays empty because nothing from the failed load is shown.
		assertEquals("", text(top(), R.id.txtEventName));
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_add_to_user_calendar).isEnabled());
	}

	private ActivityController<MainActivity> start()
	{
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		activity = c.get();
		idle();
		return c;
	}

	private CalendarSummaryFragment openTab()
	{
		selectTab(1);
		return (CalendarSummaryFragment) top();
	}

	private CalendarSummaryFragment openCalendar()
	{
		launch();
		return openTab();
	}

	private JSONArray month(Date d) throws Exception
	{
		// The query asks for topics General and Library and the day as MM/dd/yyyy, for example
		// dte=03/14/2024.
		URL url = new URL("http://127.0.0.1:" + server.getPort() + "/CalendarMonth?topic=General,Library&dte="
				+ new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(d));
		try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))
		{
			return (JSONArray) new JSONParser().parse(in);
		}
	}

	private static List<String> names(JSONArray days, int pos)
	{
		List<String> names = new ArrayList<String>();
		// Titles come from each event's Nm field, in server order.
		for (Object e : (JSONArray) ((JSONObject) days.get(pos)).get("Events"))
			names.add((String) ((JSONObject) e).get("Nm"));
		return names;
	}

	private void checkGrid(CalendarSummaryFragment f, JSONArray days)
	{
		// 42 cells are six rows of seven.
		for (int i = 0; i < 42; i++)
		{
			FrameLayout frame = (FrameLayout) cell(f, i).getParent();
			// A row shows only if its cells hold days, which assumes the server sends whole weeks:
			// 35 days shows five rows and hides the sixth.
			assertEquals(i < days.size(), ((View) frame.getParent()).getVisibility() == View.VISIBLE);
			if (i < days.size())
			{
				JSONObject day = (JSONObject) days.get(i);
				// Dt begins "MM/dd", so characters 3 to 5 are the day; parseInt drops a leading
				// zero, turning "07" into "7".
				assertEquals(String.valueOf(Integer.parseInt(((String) day.get("Dt")).substring(3, 5))), cell(f, i).getText().toString());
				// The frame's second child is the dot, which is visible only on days with events.
				assertEquals(!((JSONArray) day.get("Events")).isEmpty(), frame.getChildAt(1).getVisibility() == View.VISIBLE);
			}
		}
	}

	private static Button cell(CalendarSummaryFragment f, int i)
	{
		TableLayout t = f.getView().findViewById(R.id.monthlyLayout);
		// The table's first child is skipped; for i = 9 this reads row 2, column 2.
		return (Button) ((FrameLayout) ((TableRow) t.getChildAt(i / 7 + 1)).getChildAt(i % 7)).getChildAt(0);
	}

	private static int firstOfMonth(CalendarSummaryFragment f)
	{
		int i = 0;
		// This assumes no cell before the 1st reads "1"; if no cell reads "1", cell runs past the
		// grid and throws.
		while (!cell(f, i).getText().toString().equals("1"))
			i++;
		return i;
	}

	private static ListView dayList(CalendarSummaryFragment f)
	{
		return f.getView().findViewById(R.id.dayList);
	}

	private static List<String> dayTitles(CalendarSummaryFragment f)
	{
		// Each adapter item is an event title string.
		ListAdapter a = dayList(f).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			titles.add((String) a.getItem(i));
		return titles;
	}
}

/*
 * Shows one month of schedules, either as a grid of up to six weeks of day buttons with an entry
 * list for the chosen day, or as an expandable list with one group per visible day. Loading runs
 * through a SimpleCallbackTask built on this fragment: loadMonthData starts it, invoke fetches the
 * month through the model, and handleResult stores the date and events in the model and redraws
 * with switchView. The CalendarMonthModel holds the events, the selected position and a pending
 * date, and both views read and write it, so the chosen day carries over when the view changes.
 * The view mode is read lazily from shared preferences and saved again in onPause and cleanUp.
 * Month controls are disabled while a load runs and enabled again in handleResult.
 */
package app.PelveRio.AndroidApp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import app.calendar.event.CalendarMonthModel;
import app.data.LanguagePrefs;
import app.model2.Schedule;
import app.model2.ScheduleEntry;
import app.util.AndroidUtils;
import app.util.AppConfig;
import app.util.AppConfig.ViewMode;
import app.util.DateUtils;
import app.util.ServiceCall;
import app.util.SimpleCallbackTask;

public class CalendarSummaryFragment extends Fragment
		implements View.OnClickListener,
		ExpandableListView.OnChildClickListener, ServiceCall,
		AdapterView.OnItemClickListener, DetailCallbacks {

	/**
	 * Key in the "USER_INFO" preferences under which the view mode's code is stored.
	 */
	private String prefKey = "CalendarView";
	/**
	 * Null means not read yet; getViewMode fills it from preferences on first use.
	 */
	protected ViewMode viewMode;
	private SimpleCallbackTask loadTask;
	private Date loadDate; // the month loadTask fetches, until handleResult takes its result
	private ExpandableListView expandableList;
	private ExpandableListAdapter expandableAdapter;
	/**
	 * selectedDayButton is the grid cell that now has the selected look, so selectDayButton can
	 * restore its normal style when another cell is picked.
	 */
	private Button listButton, monthButton, todayButton, selectedDayButton;
	private ListView dayList;
	private ListAdapter dayAdapter;
	/**
	 * Stays null until onCreateOptionsMenu runs; setControlsEnabled checks it before touching the
	 * month items.
	 */
	private Menu optionsMenu;
	private CalendarSummaryListener summaryListener;
	private MainActivity mainActivity;
	private Context context;
	/**
	 * Created in the constructor and set to null by cleanUp; getSubtitle, onCreateOptionsMenu and
	 * onResume check for null before using it.
	 */
	private CalendarMonthModel calendarModel;
	private TableLayout monthlyLayout;

	public CalendarSummaryFragment() {
		calendarModel = new CalendarMonthModel();
	}

	/**
	 * The three buttons are assigned in onCreateView, so this must run after the view exists; the
	 * next and previous month menu items change only once the menu has been created.
	 */
	public void setControlsEnabled(boolean value) {
		if (optionsMenu != null) {
			optionsMenu.findItem(R.id.action_next_month).setEnabled(value);
			optionsMenu.findItem(R.id.action_prev_month).setEnabled(value);
		}
		todayButton.setEnabled(value);
		monthButton.setEnabled(value);
		listButton.setEnabled(value);
	}

	/**
	 * Callback when attached to calendar activity.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// perform an interface check
		try {
			// The host must implement CalendarSummaryListener and also be a MainActivity; if
			// either cast fails, a ClassCastException with a readable message is thrown instead.
			this.summaryListener = (CalendarSummaryListener) context;
			this.mainActivity = (MainActivity) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement CalendarSummaryFragmentListener()");
		}
	}

	public ViewMode getViewMode() {
		// Read lazily from preferences. cleanUp clears it so the stored value is read
		// again.
		if (viewMode == null) {
			viewMode = loadViewMode();
		}
		return viewMode;
	}

	/**
	 * Load saved view mode (month or list).
	 * 
	 * @return ViewMode
	 */
	protected ViewMode loadViewMode() {
		SharedPreferences prefs = this.getActivity()
				.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
		// With nothing stored, the MONTH code is used, so a first run opens the grid.
		int mode = prefs.getInt(prefKey, ViewMode.MONTH.getCode());
		return ViewMode.fromCode(mode);
	}

	/**
	 * Maps a grid index to its Button: row = pos / 7 and col = pos % 7, plus one because the day
	 * rows start at child 1 of monthlyLayout, as in populateMonth. For example, index 16 gives row
	 * 2, col 2, so TableRow child 3, FrameLayout 2 and its first child. Indexes at or past the
	 * event count give null, which selectDayButton ignores.
	 */
	protected Button getDayButton(int eventPos) {
		Button cell = null;
		if (eventPos < calendarModel.getEventCount()) {
			int row = eventPos / 7;
			int col = eventPos % 7;
			TableRow r = (TableRow) monthlyLayout.getChildAt(row + 1);
			FrameLayout f = (FrameLayout) r.getChildAt(col);
			cell = (Button) f.getChildAt(0);
		}
		return cell;
	}

	/**
	 * Populate calendar month.
	 */
	public void populateMonth() {
		Button cell;
		ImageView indicator;
		try {
			int i = 0, row, col;
			int rowCount = 0;
			// One Schedule per grid cell, in order; i walks this list and also becomes each cell's
			// tag.
			List<Schedule> scheduleMonth = calendarModel
					.loadEvents(LanguagePrefs.buildDeviceInfo(context));
			TableRow r;
			FrameLayout f;

			// The size is checked only before each row, and every row takes seven schedules, so
			// the list is expected to hold whole weeks. For example, 35 schedules fill rows 1 to 5
			// and leave rowCount at 5.
			for (row = 1; row <= 6 && i < scheduleMonth.size(); row++) {

				r = (TableRow) monthlyLayout.getChildAt(row);

				for (col = 0; col < 7; col++) {
					Schedule sched = scheduleMonth.get(i);

					f = (FrameLayout) r.getChildAt(col);
					cell = (Button) f.getChildAt(0);
					indicator = (ImageView) f.getChildAt(1);

					cell.setText(DateUtils.dayOfMonth(sched.getStartDate()));
					// The tag is the cell index that the click listener, selectDayButton and
					// styleDayButton read back.
					cell.setTag(i);
					styleDayButton(cell, i);
					cell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onDaySelected((Integer) v.getTag(), (Button) v);
						}
					});

					// The dot is shown only for days that have at least one entry.
					if (sched.getEntryCount() == 0) {
						indicator.setVisibility(View.GONE);
					} else {
						indicator.setVisibility(View.VISIBLE);
						indicator.setImageDrawable(getResources().getDrawable(
								R.drawable.calendar_dot));
					}
					i++;
				}
				rowCount++;
			}

			// hide extra row if not needed
			if (rowCount < 6) {
				// Hides rows from 6 down to rowCount + 1; with rowCount 5, only row 6 is hidden.
				for (int j = 6; j > rowCount; j--) {
					r = (TableRow) monthlyLayout.getChildAt(j);
					r.setVisibility(View.GONE);
				}
			}

			// make sure rows used for the month are visible
			for (int j = 3; j <= 6; j++) {
				// Rows 3 to 6 are shown again when in use, so rows hidden for a shorter month come
				// back for a longer one.
				r = (TableRow) monthlyLayout.getChildAt(j);
				if (j <= rowCount) {
					r.setVisibility(View.VISIBLE);
				} else {
					r.setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {
			// Any failure while filling the grid shows a generic error alert instead of crashing
			// the screen.
			AndroidUtils.showAlert(getActivity(), "Error",
					getString(R.string.msgSystemError));
			ex.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Kept so that setControlsEnabled can reach the month items later.
		optionsMenu = menu;
		inflater.inflate(R.menu.calendar_summary_actions, menu);
		// Controls stay disabled until the model holds events, and also after cleanUp
		// has nulled the model.
		setControlsEnabled((this.calendarModel != null) ? calendarModel
				.getEventCount() > 0 : false);
	}

	/**
	 * Setup/manage list view.
	 */
	public void setupList() {
		// A new adapter is built on each call, and every visible group from 0 to getVisibleCount()
		// - 1 is expanded.
		expandableAdapter = new CalendarGroupAdapter();
		expandableList.setAdapter(expandableAdapter);
		expandableList.setOnChildClickListener(this);

		for (int j = 0; j < calendarModel.getVisibleCount(); j++) {
			expandableList.expandGroup(j);
		}
	}

	/**
	 * Create the calendar view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_calendar_summary,
				container, false);
		// Kept for LanguagePrefs, the day list adapter and the group adapter's inflaters.
		context = this.getActivity();
		expandableList = (ExpandableListView) view
				.findViewById(R.id.lstViewCalendar);
		monthlyLayout = (TableLayout) view.findViewById(R.id.monthlyLayout);
		dayList = (ListView) view.findViewById(R.id.dayList);
		dayList.setOnItemClickListener(this);
		listButton = (Button) view.findViewById(R.id.btnList);
		listButton.setOnClickListener(this);
		monthButton = (Button) view.findViewById(R.id.btnMonth);
		monthButton.setOnClickListener(this);
		todayButton = (Button) view.findViewById(R.id.btnToday);
		todayButton.setOnClickListener(this);

		// The model is created in the constructor and outlives the view. Data is fetched only when
		// the model is empty; otherwise onResume redraws from what is already loaded.
		if (calendarModel.getEventCount() == 0) {
			// A null date means the current month: loadDate and invoke both fall back to new
			// Date().
			loadMonthData(null);
		}
		setHasOptionsMenu(true);
		// All three views start hidden; switchView shows one of them once events are loaded.
		expandableList.setVisibility(View.GONE);
		monthlyLayout.setVisibility(View.GONE);
		dayList.setVisibility(View.GONE);

		return view;
	}

	/**
	 * List or month view of calendar.
	 */
	public void switchView(ViewMode mode) {

		// Only the field changes here; the preference is written later by saveViewMode.
		setViewMode(mode);
		switch (mode) {
		case MONTH:
			Integer monthPos;
			Date monthDate;
			Button monthDay;

			// Set month button as "selected"
			monthButton.setTextColor(getResources().getColor(
					R.color.CalendarSummaryViewSelectedForeground));
			monthButton.setBackgroundResource(R.drawable.togglebutton_selected_button_border);

			// Set list as unselected.
			listButton.setBackgroundColor(getResources().getColor(
					R.color.CalendarSummaryViewUnselectedBackground));
			listButton.setTextColor(getResources().getColor(
					R.color.CalendarSummaryViewUnselectedForeground));

			expandableList.setVisibility(View.GONE);
			dayList.setVisibility(View.GONE);
			populateMonth();
			monthlyLayout.setVisibility(View.VISIBLE);

			// did we get a pending date from previous month?
			monthDate = calendarModel.consumePendingDate();
			// The day is chosen in this order: a pending date, set when Today led to another
			// month; then the previously selected position; then today, but only if the shown
			// month contains it. If none applies, no day is selected.
			if (monthDate == null) {
				monthPos = calendarModel.getSelectedPosition();
				if (monthPos != null) {
					monthDay = getDayButton(monthPos);
					// monthDay can be null if the position lies past the grid, and onDaySelected
					// still shows the day list.
					onDaySelected(monthPos, monthDay);
					break;
				}

				monthDate = new Date();
				if (!calendarModel.isSameMonth(monthDate)) {
					break;
				}
			}

			// default select to either today or what was passed in
			selectDate(monthDate);
			break;

		case LIST:
			Integer listPos;
			Date listDate;

			// Set list as selected.
			listButton.setBackgroundResource(R.drawable.togglebutton_selected_button_border);
			listButton.setTextColor(getResources().getColor(
					R.color.CalendarSummaryViewSelectedForeground));

			// Set month button as unselected.
			monthButton.setBackgroundColor(getResources().getColor(
					R.color.CalendarSummaryViewUnselectedBackground));
			monthButton.setTextColor(getResources().getColor(
					R.color.CalendarSummaryViewUnselectedForeground));

			monthlyLayout.setVisibility(View.GONE);
			dayList.setVisibility(View.GONE);

			setupList();
			expandableList.setVisibility(View.VISIBLE);

			// are there any items to display (today or another month)
			if (calendarModel.getVisibleCount() > 0) {

				// get pending selection
				listDate = calendarModel.consumePendingDate();
				// Same order as the month view, but when today is outside the shown month the list
				// scrolls to the month's first date, and stops if the model finds none.
				if (listDate == null) {
					listPos = calendarModel.getSelectedPosition();
					if (listPos != null) {
						scrollToGroup(listPos);
						break;
					}

					listDate = new Date();
					if (!calendarModel.isSameMonth(listDate)) {
						listDate = calendarModel.findFirstDateInMonth();
						if (listDate == null) {
							break;
						}
					}
				}

				// default select to either today or what was passed in
				scrollToDate(listDate);
			}
			break;
		}

		// After either branch, the title becomes the month and year from getSubtitle.
		getActivity().setTitle(getSubtitle(mainActivity));
	}

	/**
	 * The rows are the titles of the cell's entries; onItemClick maps a row back through the
	 * model's selected position.
	 */
	public void showDayList(int selectedIndex) {

		// Show day list.
		dayAdapter = new ArrayAdapter<String>(context, R.layout.list_item_default,
				calendarModel.getEventTitles(selectedIndex));
		dayList.setAdapter(dayAdapter);
		dayList.setVisibility(View.VISIBLE);
	}

	/**
	 * Three looks: today inside the shown month, other days of that month, and cells from
	 * neighbouring months that pad the grid.
	 */
	public void styleDayButton(Button cell, int cellPos) {
		Resources res;
		int color = 0;

		res = getResources();
		if (calendarModel.isInSelectedMonth(cellPos)) {
			if (calendarModel.isEventToday(cellPos)) {
				cell.setBackgroundColor(res
						.getColor(R.color.CalendarTodayBackground));
				color = R.color.CalendarTodayForeground;
			} else {
				cell.setBackgroundColor(res
						.getColor(R.color.CalendarCurrentMonthBackground));
				color = R.color.CalendarCurrentMonthForeground;
			}
		} else {
			cell.setBackgroundColor(res
					.getColor(R.color.CalendarOtherMonthBackground));
			color = R.color.CalendarOtherMonthForeground;
		}

		cell.setTextColor(res.getColor(color));
	}

	/**
	 * Ignores null cells and tags outside the loaded events. The new cell gets its selected
	 * drawable and becomes selectedDayButton before the old cell is restyled; clicking the same
	 * cell twice leaves it selected.
	 */
	public void selectDayButton(Button cell) {
		int drawable;

		if (cell != null) {
			Integer cellPos = (Integer) cell.getTag();
			if ((cellPos != null)
					&& (cellPos.intValue() < calendarModel.getEventCount())) {

				// change state of cell
				Button oldCell = this.selectedDayButton;
				if (calendarModel.isInSelectedMonth(cellPos)) {
					if (calendarModel.isEventToday(cellPos)) {
						drawable = R.drawable.calendar_selected_day_today;
					} else {
						drawable = R.drawable.calendar_selected_day;
					}
				} else {
					drawable = R.drawable.calendar_selected_day_other;
				}
				cell.setBackgroundResource(drawable);
				this.selectedDayButton = cell;

				if ((oldCell != null) && (oldCell != cell)) {
					styleDayButton(oldCell, (Integer) oldCell.getTag());
				}
			}
		}
	}

	public void selectDay(Integer eventPos) {
		selectDayButton(getDayButton(eventPos));
	}

	/**
	 * loadDate is recorded before the task starts so that onResume can restart a load cancelled by
	 * onPause. calDate itself may be null; invoke then uses the current date.
	 */
	public void loadMonthData(Date calDate) {
		setControlsEnabled(false);
		mainActivity.setProgressIndeterminate(true);
		loadDate = (calDate != null) ? calDate : new Date();
		loadTask = new SimpleCallbackTask(this);
		loadTask.execute(calDate);
	}

	/**
	 * Remember what view mode the user had selected for later.
	 */
	protected void saveViewMode() {
		// getViewMode reads preferences if the field is null, so a mode is always written; commit
		// writes synchronously.
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("USER_INFO", Context.MODE_PRIVATE)
				.edit();
		editor.putInt(prefKey, getViewMode().getCode());
		editor.commit();
	}

	@Override
	public void cleanUp() {
		// Saves the mode first, because viewMode is cleared right after, then drops the model and
		// cancels any load. Any exception is swallowed.
		try {

			// remember what view the user had selected
			saveViewMode();

			// the fragment went away so lets clear all the references
			calendarModel = null;
			viewMode = null;
			if (loadTask != null) {
				loadTask.cancel(true);
			}
			loadTask = null;
		} catch (Exception e) {
			// silently ignore
		}
	}

	public void scrollToGroup(Integer pos) {
		if (pos != null) {
			// pos is a grid index; the model maps it to the matching list group. A null position,
			// for example from indexOfDate for a date outside the grid, does nothing.
			int groupPos = calendarModel.findGroupPosition(pos);
			expandableList.setSelectedGroup(groupPos);
			calendarModel.setSelectedPosition(pos);
		}
	}

	/**
	 * Handle clicks from menu bar actions.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Date calDate;
		try {
			switch (item.getItemId()) {
			case R.id.action_next_month:
				try {
					// The selection is cleared first so the old month's position is not reused in
					// the month being loaded; nextMonth gives the date that the load fetches.
					calendarModel.clearSelection();
					calDate = calendarModel.nextMonth();
					loadMonthData(calDate);
					setControlsEnabled(false);
				} catch (Exception ex) {
					// silently ignore
				}
				break;
			case R.id.action_prev_month:
				try {
					calendarModel.clearSelection();
					calDate = calendarModel.previousMonth();
					loadMonthData(calDate);
					setControlsEnabled(false);
				} catch (Exception ex) {
					// silently ignore
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
			}
		} catch (Exception ex) {
			// True means the item was handled; errors in either month branch are swallowed and
			// still return true, and only a failure outside them returns false.
			return false;
		}

		return true;
	}

	public void scrollToDate(Date date) {
		// indexOfDate returns null for dates outside the loaded grid, which scrollToGroup ignores.
		scrollToGroup(calendarModel.indexOfDate(date));
	}

	public void onDaySelected(Integer cellPos, Button cell) {
		// cell may be null; the day list and selected position still update when cellPos is known.
		selectDayButton(cell);
		// show day list and select day
		if (cellPos != null) {
			showDayList(cellPos);
			calendarModel.setSelectedPosition(cellPos);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The cancelled task leaves loadDate set, which onResume uses to start the load again; the
		// progress indicator is switched off.
		loadTask.cancel(true);
		saveViewMode();

		mainActivity.setProgressIndeterminate(false);
	}

	public void selectDate(Date date) {
		Integer selectedPos;

		// A date outside the loaded grid gives null, and nothing changes.
		selectedPos = calendarModel.indexOfDate(date);
		if (selectedPos != null) {
			selectDay(selectedPos);
			showDayList(selectedPos);
			calendarModel.setSelectedPosition(selectedPos);
		}
	}

	public void setViewMode(ViewMode viewMode) {
		this.viewMode = viewMode;
	}

	/**
	 * Optional string resource for fragment/screen.
	 */
	@Override
	public int getTitleResId(Context context) {
		// 0 means no title resource; the title is set from getSubtitle in switchView.
		return 0;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A load that onPause cancelled before its result came starts again. Otherwise, without
		// loaded events nothing is drawn here. handleResult calls switchView once the load completes.
		if ((loadDate != null) && (loadTask != null) && loadTask.isCancelled()) {
			loadMonthData(loadDate);
		} else if ((calendarModel != null) && (calendarModel.getEventCount() > 0)) {
			switchView(getViewMode());
			mainActivity.setProgressIndeterminate(false);
		}
	}

	/**
	 * Asynchronous event caching (background thread).
	 * 
	 * @return Date of cached month and the month itself.
	 */
	@Override
	public Object invoke(Object... params) {
		Object[] results = null;
		Date calDate = null;

		if (params != null) {
			// Only the first parameter is read, and null means today.
			calDate = (Date) params[0];
		}
		if (calDate == null) {
			calDate = new Date();
		}

		try {
			// The result pairs the requested date with the model's events for that month; any
			// exception leaves it null, which handleResult reports as an error.
			results = new Object[] { calDate,
					calendarModel.ensureEventsFor(calDate,
							LanguagePrefs.buildDeviceInfo(context)) };
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return results;
	}

	/**
	 * Callback to get next month data. Upon completion, we need to update
	 * screen with result.
	 */
	@Override
	public void handleResult(Object data) {
		// Cleared first so onResume does not restart a load that has already finished.
		loadDate = null;
		if (data == null) {
			AndroidUtils.showAlert(getActivity(), "Error",
					getString(R.string.msgSystemError));
		} else {
			Object[] results = (Object[]) data;
			calendarModel.setCalendarTime((Date) results[0]);
			calendarModel.setEvents((List<Schedule>) results[1]);
			switchView(getViewMode());
		}
		// Controls and progress are reset whether the load worked or not.
		setControlsEnabled(true);
		mainActivity.setProgressIndeterminate(false);
	}

	/**
	 * Date of current month.
	 */
	@Override
	public String getSubtitle(Context context) {
		// Empty when the model is gone or returns no label, so the title is never null.
		String monthYear = "";
		if (calendarModel != null) {
			String tmp = calendarModel.formatMonthYear(context);
			if (tmp != null) {
				monthYear = tmp;
			}
		}

		return monthYear;
	}

	/**
	 * Shows entry details based on list item clicked.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPos, int childPos, long id) {
		// groupPos is an index among visible days. The day's grid index becomes the selected
		// position, so the month view reopens on that day. The click is consumed even when no day
		// is found.
		Schedule sched = calendarModel.getVisibleDay(groupPos);
		if (sched != null) {
			calendarModel.setSelectedPosition(sched.getDayIndex());
			summaryListener.onEntryPicked(sched.getEntry(childPos));
		}
		return true;
	}

	/**
	 * Toggle views (list or month). In the case of month, we select the day
	 * of the first visible group in list view.
	 */
	@Override
	public void onClick(View v) {
		int firstPos;
		ViewMode newView;
		if (v.equals(listButton)) {
			// switch to list
			if (getViewMode() == ViewMode.LIST) {
				return;
			}
			newView = ViewMode.LIST;
		} else if (v.equals(monthButton)) {
			// switch to month
			if (getViewMode() == ViewMode.MONTH) {
				return;
			}
			// Switching to the month selects the day of the list's first visible group, so the
			// grid opens where the list was scrolled.
			firstPos = AndroidUtils
					.getFirstVisibleGroupPosition(expandableList);
			calendarModel.selectDay(firstPos);
			newView = ViewMode.MONTH;
		} else if (v.equals(todayButton)) {
			Date today;

			try {

				// if in current month select current day
				today = new Date();
				// In the shown month, today is selected or scrolled to directly. Otherwise it
				// becomes the pending date and its month is loaded, and switchView selects it once
				// handleResult redraws.
				if (DateUtils.isSameMonth(today, calendarModel.getCalendar()
						.getTime())) {
					if (viewMode == ViewMode.MONTH) {
						selectDate(today);
					} else {
						scrollToDate(today);
					}
				} else {

					// load the new month
					setControlsEnabled(false);
					calendarModel.setPendingDate(today);
					loadMonthData(today);
				}
			} catch (Exception ex) {
				// silent ignore
			}
			return;
		} else {
			return;
		}

		switchView(newView);
	}

	/**
	 * List/month callback to notify day clicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ScheduleEntry entry;
		// position is a row in the day list, which belongs to the currently selected day.
		Integer selectedPos = calendarModel.getSelectedPosition();

		if (selectedPos != null) {
			entry = calendarModel.getEventAt(selectedPos, position);
			if (entry != null) {
				summaryListener.onEntryPicked(entry);
			}
		}
	}

	/**
	 * Interface to define form callbacks.
	 */
	public interface CalendarSummaryListener {
		/**
		 * Responds to a calendar entry being clicked.
		 */
		void onEntryPicked(ScheduleEntry entry);
	}

	/**
	 * Custom expandable list adapter for list view in calendar summary view.
	 */
	public class CalendarGroupAdapter extends BaseExpandableListAdapter {

		/**
		 * The label is the day-of-week resource string from MainActivity, filled by formatStart
		 * with the day's start; missing days give an empty string.
		 */
		public String getGroup(int groupPosition) {
			Schedule sched = calendarModel.getVisibleDay(groupPosition);
			if (sched == null) {
				return "";
			}
			return sched
					.formatStart(mainActivity.getString(MainActivity
							.getDayLabel(mainActivity,
									DateUtils.dayOfWeek(sched.getStartDate()))));
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return calendarModel.getVisibleEventAt(groupPosition, childPosition);
		}

		/**
		 * Defer to sort order for id.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// hasStableIds is true, and ids come from each entry's sort order, with 0 when no
			// entry is found.
			ScheduleEntry entry = calendarModel.getVisibleEventAt(groupPosition,
					childPosition);
			return entry != null ? entry.getSortOrder() : 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View view, ViewGroup parent) {
			// Views are reused when offered; a new one is inflated only for a null view.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater
						.from(CalendarSummaryFragment.this.context);
				view = (TextView) inflater.inflate(
						R.layout.list_item_default, parent, false);
			}
			ScheduleEntry entry = (ScheduleEntry) getChild(groupPosition,
					childPosition);
			((TextView) view).setText(entry.getLabel());

			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Children are counted per visible day, matching getVisibleEventAt.
			return calendarModel.getEventCountAt(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return calendarModel.getVisibleCount();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group ids are positions, so they stay stable only while the visible day list stays
			// the same.
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View view, ViewGroup parent) {
			Resources res = getResources();
			int color = 0;

			if (view == null) {
				LayoutInflater inflater = LayoutInflater
						.from(CalendarSummaryFragment.this.context);
				view = (TextView) inflater.inflate(
						R.layout.calendar_group_item, parent, false);
			}
			((TextView) view).setText(getGroup(groupPosition));
			// Colour depends on the label parsing back with AppConfig.shortDateFormat, so
			// getGroup's format and this pattern must agree.
			Date date = DateUtils.parseDate(getGroup(groupPosition),
					AppConfig.shortDateFormat);
			// Colors are today's first, then current-month colors when the model's isSameMonth
			// accepts the date, and other-month colors otherwise.
			if (DateUtils.isSameDay(date, new Date())) {
				((TextView) view).setBackgroundColor(res
						.getColor(R.color.CalendarTodayBackground));
				color = R.color.CalendarTodayForeground;
			} else if (calendarModel.isSameMonth(date)) {
				((TextView) view).setBackgroundColor(res
						.getColor(R.color.CalendarCurrentMonthBackground));
				color = R.color.CalendarCurrentMonthForeground;
			} else {
				((TextView) view).setBackgroundColor(res
						.getColor(R.color.CalendarOtherMonthBackground));
				color = R.color.CalendarOtherMonthForeground;
			}
			((TextView) view).setTextColor(res.getColor(color));

			return (TextView) view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}

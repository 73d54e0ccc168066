/*
 * Shows one schedule entry on a detail screen. If the entry is already flagged it is displayed at
 * once; otherwise its details are loaded first. onAttach binds the host as both listener and
 * MainActivity, so both must be in place before any view work. onCreateView binds the views, then
 * either calls showEvent or starts a SimpleCallbackTask built with this fragment as its
 * ServiceCall, so invoke produces the loaded entry and handleResult displays it. setEvent must be
 * called before the view is created, because onCreateView reads the entry without a null check.
 */
package app.PelveRio.AndroidApp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import app.calendar.event.CalendarEventExporter;
import app.model2.ScheduleEntry;
import app.util.AndroidUtils;
import app.util.AppConfig;
import app.util.DateUtils;
import app.util.ServiceCall;
import app.util.SimpleCallbackTask;
import app.util.SimpleStore;

import java.util.Calendar;
import java.util.Date;

public class CalendarDetailFragment extends android.support.v4.app.Fragment
		implements View.OnClickListener, DetailCallbacks, ServiceCall {

	public interface CalendarDetailListener {
		void onShowMap(String eventName, String locationName, double lat, double lng);
	}

	/**
	 * Entry being shown. It is set by setEvent, replaced by the loaded copy in handleResult and
	 * cleared by cleanUp.
	 */
	private ScheduleEntry event;
	private TextView nameView, locationView, addressView, timeView, costView;
	private TextView contactNameView, phoneView, urlView, emailView, mapView;
	private TextView descView;
	private TableRow contactNameRow, contactPhoneRow, contactEmailRow, contactUrlRow;
	private TableRow mapRow;
	private CalendarEventExporter repository;
	private SimpleCallbackTask loadTask;
	private CalendarDetailListener listener;
	private MainActivity activity;
	/**
	 * Kept from onCreateOptionsMenu so that setAddToCalendarEnabled can toggle the item later.
	 * Until the menu exists that method does nothing.
	 */
	private Menu menu;


	public void setAddToCalendarEnabled(boolean isEnabled) {
		if (menu != null) {
			menu.findItem(R.id.action_add_to_user_calendar).setEnabled(isEnabled);
		}
	}


	public void addToUserCalendar() {
		String title = null, details = null;
		Calendar beginTime = Calendar.getInstance();
		Calendar endTime = Calendar.getInstance();
		// A separate entry built from the shown one supplies every value put into the calendar
		// intent.
		ScheduleEntry calEvent = repository.buildEvent(event);

		SimpleStore entries = calEvent.getParams();
		// The first parameter value must name a string resource in this app's package. It is
		// looked up by name at run time, and its text starts the description.
		if (entries.size() > 0) {
			String stringKey = entries.valueAt(0);
			int stringId = getResources().getIdentifier(stringKey, "string",
					getActivity().getPackageName());
			details = getString(stringId);
		}

		beginTime.setTime(calEvent.getResolvedDate());
		endTime.setTime(calEvent.getClosedDate());
		title = calEvent.getLabel();
		// With no parameters the description is the zone alone. Otherwise the zone is appended
		// with no separator, so resource text "Closed" and zone "North" give "ClosedNorth".
		if (details == null) {
			details = calEvent.getZone();
		} else {
			details += calEvent.getZone();
		}

		Intent intent = new Intent(Intent.ACTION_INSERT)
				.setData(CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
				.putExtra(CalendarContract.Events.TITLE, title)
				.putExtra(CalendarContract.Events.DESCRIPTION, details)
				.putExtra(CalendarContract.Events.EVENT_LOCATION, calEvent.getDescription());

		// An ACTION_INSERT on the Events content URI opens a calendar app prefilled with these
		// values, and the user saves the event there.
		startActivity(intent);
	}


	// Populate fields with data
	public void showEvent(ScheduleEntry event) {

		// A null entry leaves every view unchanged.
		if (event != null) {
			String address = repository.formatAddress(event);
			nameView.setText(event.getLabel());
			locationView.setText(event.getDescription());
			addressView.setText(address);
			// The map row appears only when the formatted address is non-empty and both
			// coordinates are nonzero, so latitude 0 with longitude 12.5 hides it. Coordinates
			// come from the stored field, and both callers pass that same object.
			if (address.length() == 0) {
				mapRow.setVisibility(View.GONE);
			} else {
				if (this.event.getLatitude() != 0 && this.event.getLongitude() != 0) {
					mapRow.setVisibility(View.VISIBLE);
				} else {
					mapRow.setVisibility(View.GONE);
				}
			}
			// View names do not match their fields: the time view shows the district, the cost
			// view the category, the email view the reporter name, and so on.
			timeView.setText(event.getDistrict());
			costView.setText(event.getCategory());
			emailView.setText(event.getReporterName());
			contactNameView.setText(event.getStatus());
			phoneView.setText(event.getSubStatus());
			urlView.setText(event.getReporterPhone());

			// Each contact row is hidden when the text just set in its view is empty.
			if (emailView.getText().length() == 0) {
				contactEmailRow.setVisibility(View.GONE);
			} else {
				contactEmailRow.setVisibility(View.VISIBLE);
			}
			if (contactNameView.getText().length() == 0) {
				contactNameRow.setVisibility(View.GONE);
			} else {
				contactNameRow.setVisibility(View.VISIBLE);
			}
			if (phoneView.getText().length() == 0) {
				contactPhoneRow.setVisibility(View.GONE);
			} else {
				contactPhoneRow.setVisibility(View.VISIBLE);
			}
			if (urlView.getText().length() == 0) {
				contactUrlRow.setVisibility(View.GONE);
			} else {
				contactUrlRow.setVisibility(View.VISIBLE);
			}

			descView.setText(event.getZone());
		}
	}


	public void setEvent(ScheduleEntry event) {
		this.event = event;
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The host must implement the listener and also be a MainActivity. Either failed cast
			// is rethrown with a message naming the context.
			listener = (CalendarDetailListener) context;
			activity = (MainActivity) context;
		} catch (ClassCastException cast) {
			throw new ClassCastException(context.toString() + " must implement CalendarDetailFragmentListener()");
		}
	}


	@Override
	public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
		this.menu = menu;
		inflater.inflate(R.menu.calendar_detail_actions, menu);
		// The add action starts enabled only for an already flagged entry. Otherwise handleResult
		// enables it once the load succeeds.
		if (event != null && event.isFlagged()) {
			setAddToCalendarEnabled(true);
		} else {
			setAddToCalendarEnabled(false);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {

		View theView = inflater.inflate(R.layout.fragment_calendar_detail, container, false);

		nameView = (TextView) theView.findViewById(R.id.txtEventName);
		locationView = (TextView) theView.findViewById(R.id.txtEventLoc);
		addressView = (TextView) theView.findViewById(R.id.txtEventAddress);
		timeView = (TextView) theView.findViewById(R.id.txtEventTime);
		costView = (TextView) theView.findViewById(R.id.txtEventCost);
		contactNameView = (TextView) theView.findViewById(R.id.txtCntctName);
		phoneView = (TextView) theView.findViewById(R.id.txtCntctPhn);
		urlView = (TextView) theView.findViewById(R.id.txtCntctUrl);
		emailView = (TextView) theView.findViewById(R.id.txtCntctEmail);
		descView = (TextView) theView.findViewById(R.id.txtDesc);
		mapView = (TextView) theView.findViewById(R.id.txtMap);
		mapView.setOnClickListener(this);

		contactNameRow = (TableRow) theView.findViewById(R.id.rowCntctNm);
		contactPhoneRow = (TableRow) theView.findViewById(R.id.rowCntctPhn);
		contactEmailRow = (TableRow) theView.findViewById(R.id.rowCntctEmail);
		contactUrlRow = (TableRow) theView.findViewById(R.id.rowCntctUrl);
		mapRow = (TableRow) theView.findViewById(R.id.rowMap);

		// Without this call onCreateOptionsMenu is never invoked, and the add item is never
		// created.
		setHasOptionsMenu(true);
		repository = new CalendarEventExporter();
		// A flagged entry is shown as it is. Any other entry turns the progress indicator on and
		// starts the detail request, whose result arrives in handleResult.
		if (event.isFlagged()) {
			showEvent(event);
			activity.setProgressIndeterminate(false);
		} else {
			activity.setProgressIndeterminate(true);
			loadTask = new SimpleCallbackTask(this);
			loadTask.execute(AppConfig.RequestType.CALENDAR_DETAIL_GET);
		}

		return theView;
	}


	@Override
	public void cleanUp() {
		// Drops the shared references and cancels a running load. Any exception from this is
		// swallowed.
		try {
			event = null;
			repository = null;
			listener = null;
			if (this.loadTask != null) {
				loadTask.cancel(true);
			}
		} catch (Exception exc) {
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
			case R.id.action_add_to_user_calendar:
				// Returning true marks the add item as handled here; other items go to the
				// superclass.
				result = true;
				addToUserCalendar();
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}


	@Override
	public void onPause() {
		super.onPause();
		// Both onPause and onResume switch the indicator off, which includes right after
		// onCreateView has turned it on for a load.
		activity.setProgressIndeterminate(false);
	}


	@Override
	public int getTitleResId(Context context) {
		// Returns 0, meaning no title resource.
		return 0;
	}


	@Override
	public void onResume() {
		super.onResume();
		activity.setProgressIndeterminate(false);
	}


	@Override
	public Object invoke(Object... params) {
		// Builds a fresh entry from the current one's sort order, entry date and label, then lets
		// the repository fill in the rest. Any exception is printed and turned into null, which
		// handleResult treats as failure.
		ScheduleEntry result = null;
		try {
			result = new ScheduleEntry();
			result.setSortOrder(event.getSortOrder());
			result.setEntryDate(event.getEntryDate());
			result.setLabel(event.getLabel());
			repository.loadDetails(result, getContext());
		} catch (Exception except) {
			except.printStackTrace();
			result = null;
		}
		return result;
	}


	@Override
	public void handleResult(Object result) {

		// On failure an alert is shown and the stored entry is kept. In both cases the add item is
		// enabled only when a result arrived.
		if (result == null) {
			AndroidUtils.showAlert(getActivity(),
				"Error", getString(R.string.msgSystemError));
		} else {
			event = (ScheduleEntry) result;
			showEvent(event);
		}

		setAddToCalendarEnabled(result != null);
		activity.setProgressIndeterminate(false);
	}


	@Override
	public String getSubtitle(Context context) {
		// The day of week of the entry date maps through MainActivity.getDayLabel to a string
		// resource, and the entry then formats its date using that label.
		Date date = event.getEntryDate();
		String dayOfWeek = context.getString(MainActivity.getDayLabel(
				activity, DateUtils.dayOfWeek(date)));
		return event.formatEntryDateWith(dayOfWeek);
	}


	@Override
	public void onClick(View view) {
		// Only the map view is handled. It turns the progress indicator on and hands the label,
		// code and coordinates to the host.
		if (view.equals(mapView)) {
			activity.setProgressIndeterminate(true);
			listener.onShowMap(event.getLabel(), event.getCode(),
					event.getLatitude(), event.getLongitude());
		}
	}
}

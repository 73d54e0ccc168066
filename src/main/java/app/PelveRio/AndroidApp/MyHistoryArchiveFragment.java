/*
 * Shows archived service requests, taken from a list the host passes to setItems, on the base map
 * and list screen, with its own layout, labels and options menu. Deleting and opening a detail
 * each run as a SimpleCallbackTask built with this fragment as its ServiceCall. invoke does the
 * EventListService work for the request type given to execute. handleResult then either hands a
 * found request to the host's PlaceListener or trims the local list to match a removal. Whether
 * the map or the list was showing is saved to SharedPreferences on pause and restored on resume,
 * and setMapShowing and updateView keep the options menu and the bottom buttons in step with that
 * flag.
 */
package app.PelveRio.AndroidApp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

import app.model2.ServiceRequest;
import app.util.AndroidUtils;
import app.util.AppConfig;
import app.util.AppConfig.RequestType;
import app.util.ServiceCall;
import app.util.SimpleCallbackTask;

import java.util.List;

public class MyHistoryArchiveFragment extends MyHistoryFragment implements ServiceCall, DetailCallbacks
{
	/**
	 * Holds the task started last, whether by a delete or by opening a detail, so that cleanUp can
	 * cancel it.
	 */
	private SimpleCallbackTask deleteTask;
	/**
	 * Null until setItems is called. The base class iterates getItems() in onActivityCreated and
	 * onResume, so the host must set the list before then.
	 */
	private List<ServiceRequest> archivedItems;
	/**
	 * Non-null only between onCreateOptionsMenu and onPause; setMapShowing leaves the menu alone
	 * while it is null.
	 */
	private Menu optionsMenu;
	protected PlaceListener searchListener;
	protected MainActivity activity;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		try
		{
			// The host context must be both a PlaceListener and a MainActivity. If either cast
			// fails, the error is rethrown with a message that names the context.
			searchListener = (PlaceListener) context;
			activity = (MainActivity) context;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(context.toString() + " must implement IMyHistoryArchiveSearch");
		}
	}

	@Override
	public void deleteSelected() 
	{
		// Only the request type is passed; invoke reads the selected ids from the list fragment
		// when it runs.
		deleteTask = new SimpleCallbackTask(this);
		deleteTask.execute(RequestType.USER_REQUEST_ARCHIVE_REMOVE);
	}

	@Override
	public List<ServiceRequest> getItems() 
	{
		return archivedItems;
	}

	@Override
	public String getDeleteMessage(int count) 
	{
		// A count of exactly 1 picks the singular wording; any other count, including 0 (which
		// deletes everything), picks the plural.
		return getString(count == 1 ? R.string.msgMyHistoryArchiveDeleteOne : R.string.msgMyHistoryArchiveDelete);
	}

	@Override
	public int getEditRowLayout() 
	{
		return R.layout.myhistory_arch_row_editmode;
	}

	@Override
	public int getRowLayout() 
	{
		return R.layout.myhistory_arch_row;
	}

	/**
	 * Does nothing here, so the base delete dialog's refresh call has no effect. The list and
	 * markers are updated in handleResult once the removal result arrives.
	 */
	@Override
	public void refresh(List<ServiceRequest> results) 
	{
	}

	/**
	 * Items come only from setItems, so there is nothing to load.
	 */
	@Override
	public void loadItems()
	{
	}

	@Override
	public void updateView() 
	{
		int totalItems = getItems().size();
		// For example, with 7 archived items the count 7 is formatted into the status string.
		String msg = String.format(getString(R.string.msgMyHistoryArchivesRequestStatus), totalItems);
		bottomMessage.setText(msg);

		if (isMapShowing)
		{
			bottomMessage.setVisibility(View.VISIBLE);
			if (notMappedMessage != null)
			{
				toggleButton.setText(R.string.buttonMyHistoryNotMapped);
				toggleButton.setVisibility(View.VISIBLE);
			}
			else
				toggleButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		}
		else
		{
			toggleButton.setVisibility(View.VISIBLE);
			if (listFragment != null && listFragment.isEditMode())
			{
				// For example, with 5 items the button reads Delete All when 0 or 5 are selected,
				// and Delete(2) when 2 are selected.
				int countSelected = listFragment.getSelectedIds().size();
				int totalCount = getItems().size();
				toggleButton.setText(R.string.buttonMyHistoryCancelEdit);
				deleteButton.setVisibility(View.VISIBLE);
				bottomMessage.setVisibility(View.GONE);
				if (countSelected == 0 || countSelected == totalCount)
					deleteButton.setText(getString(R.string.buttonMyHistoryDeleteAll));
				else
					deleteButton.setText(String.format("%s(%d)", getString(R.string.buttonMyHistoryDelete), countSelected));
			}
			else
			{
				deleteButton.setVisibility(View.GONE);
				toggleButton.setText(R.string.buttonMyHistoryEdit);
				bottomMessage.setVisibility(View.VISIBLE);
			}	
		}
	}

	@Override
	public int getTitleResId(Context context) 
	{
		return R.string.titleMyHistoryArchives;
	}

	@Override
	public String getSubtitle(Context context) 
	{
		return null;
	}

	@Override
	public void resendRequest(ServiceRequest request) 
	{}

	@Override
	public void openDetail(ServiceRequest request) 
	{
		deleteTask = new SimpleCallbackTask(this);
		// The server id goes in as params[1]; invoke casts it to Long and looks it up only when it
		// is not null.
		deleteTask.execute(RequestType.USER_REQUEST_ARCHIVE_DETAIL_GET, request.getServerId());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) 
	{
		// Inflates its own layout instead of calling the base onCreateView, so it must wire every
		// view the base class uses: both containers, both buttons and the bottom message.
		View view = inflater.inflate(R.layout.fragment_myhistory_archives, container, false);

		mapContainer =  (RelativeLayout) view.findViewById(R.id.mapContainer);
		listContainer =  (RelativeLayout) view.findViewById(R.id.listContainer);

		toggleButton = (Button) view.findViewById(R.id.btnEditOrNotMap);
		toggleButton.setOnClickListener(this);

		deleteButton = (Button) view.findViewById(R.id.btnDelete);
		deleteButton.setOnClickListener(this);

		bottomMessage = (TextView) view.findViewById(R.id.txtBottomMsg);

		// Required so that onCreateOptionsMenu runs and the list/map action items appear.
		setHasOptionsMenu(true);

		return view;
	}

	public void setItems(List<ServiceRequest> items)
	{
		this.archivedItems = items;
	}

	public void setMapShowing(boolean isMapShowing) 
	{
		// While the map shows, the menu offers the list action, and the reverse.
		if (isMapShowing)
		{
			mapContainer.setVisibility(View.VISIBLE);
			listContainer.setVisibility(View.GONE);
			this.isMapShowing = true;

			if (optionsMenu != null)
			{
				optionsMenu.findItem(R.id.action_list).setVisible(true);
				optionsMenu.findItem(R.id.action_map).setVisible(false);
			}
		}
		else
		{
			mapContainer.setVisibility(View.GONE);
			listContainer.setVisibility(View.VISIBLE);
			this.isMapShowing = false;

			if (optionsMenu != null)
			{
				optionsMenu.findItem(R.id.action_list).setVisible(false);
				optionsMenu.findItem(R.id.action_map).setVisible(true);
			}
		}		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean calledListOrMap = true;
		switch (item.getItemId())
		{
			case R.id.action_list:
				setMapShowing(false);
				break;
			case R.id.action_map:
				setMapShowing(true);
				break;
			default:
				calledListOrMap = false;
				break;
		}

		// The bottom buttons depend on the mode, so they are refreshed after a switch. Other item
		// ids go to the superclass.
		if (calledListOrMap)
			updateView();
		return calledListOrMap ? true : super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		this.optionsMenu = menu;
		inflater.inflate(R.menu.myhistory_actions, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// Reapplies the current flag each time the menu is prepared, so that the menu items match
		// the visible container.
		setMapShowing(this.isMapShowing);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Mode 0 is MODE_PRIVATE. commit writes synchronously, so the flag is stored before the
		// pause completes.
		SharedPreferences  prefs = getActivity().getSharedPreferences("MYHISTORY_ARCHIVED_REQUEST_KEY", 0);
		prefs.edit().putBoolean("IsMapShowing", isMapShowing).commit();
		// The menu is rebuilt by onCreateOptionsMenu, so the stale reference is dropped here.
		optionsMenu = null;
		activity.setProgressIndeterminate(false);
	}

	@Override
	public void onResume()
	{
		SharedPreferences  prefs = getActivity().getSharedPreferences("MYHISTORY_ARCHIVED_REQUEST_KEY", 0);

		// Restore whether the map or the list was showing last time
		Boolean mapShowing = prefs.getBoolean("IsMapShowing", false);

		// Set before super.onResume because the base onResume ends with updateView, which unboxes
		// isMapShowing. On first use the default false shows the list.
		isMapShowing = mapShowing;
		if (mapShowing == null)
			setMapShowing(false);
		else
			setMapShowing(mapShowing);

		super.onResume();
		activity.setProgressIndeterminate(false);
	}

	/*
	 * ServiceCall
	 */
	@Override
	public Object invoke(Object... params)
	{	
		Object result = null;
		if (params != null)
		{
			// params[0] is the RequestType that deleteSelected or openDetail passed. Any other
			// type leaves the result null, which handleResult reports as a system error.
			AppConfig.RequestType type = (AppConfig.RequestType) params[0];
			switch (type)
			{
				case USER_REQUEST_ARCHIVE_DETAIL_GET:

					Long serverId = (Long) params[1];
					if (serverId != null)
						result = historyManager.findArchivedRequest(serverId);
					break;
				case USER_REQUEST_ARCHIVE_REMOVE:
					// The selection is read as it stands when the task runs. An empty selection
					// removes every archived item.
					List<Long> events = listFragment.getSelectedIds();
					if (events != null)
					{
						// No selection means every item is removed
						if (events.size() == 0)
							result =  historyManager.removeFromArchive(getItems());
						else
							result = historyManager.removeIdsFromArchive(events);
					}
					break;
				default:
					break;
			}
		}	
		return result;
	}

	@Override
	public void handleResult(Object results) 
	{
		// A null result from either request type shows a generic system error alert.
		if (results == null)
			AndroidUtils.showAlert(getActivity(), "", getString(R.string.msgSystemError));
		else if (results instanceof ServiceRequest)
		{
			ServiceRequest event = (ServiceRequest) results;				
			searchListener.onArchivedRequestSelected(event);
		}
		else if (results instanceof Integer)
		{
			// An Integer comes from a removal. The same rule as invoke applies: an empty selection
			// clears everything. For example, selected ids [5, 9] against items with ids 3, 5 and
			// 9 leave only 3.
			List<Long> eventIds = listFragment.getSelectedIds();
			if (eventIds.size() == 0)
				archivedItems.clear();	
			else
			{
				for (Long id : eventIds)
				{
					for (ServiceRequest item : archivedItems)
					{
						if (id.equals(item.getServerId()))
						{
							archivedItems.remove(item);
							// Breaking right after remove means the for-each never advances over
							// the modified list, which would throw
							// ConcurrentModificationException. At most one item is removed per id.
							break;
						}
					}
				}
			}

			// updateView runs after updateMarkers because it reads the notMappedMessage that
			// updateMarkers sets.
			listFragment.setItems(getItems());
			updateMarkers(getItems());
			updateView();
		}
	}

    @Override
    public void cleanUp()
    {
        try
        {
            historyManager = null;

            if (archivedItems != null)
                archivedItems = null;
            if (deleteTask != null)
                deleteTask.cancel(true);
            deleteTask = null;

            // Removes the map fragment registered under R.id.map in the activity's fragment
            // manager. Any exception in this block is caught and ignored, so the steps after a
            // failing one are skipped.
            SupportMapFragment f = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map));
            if (f != null) {
                android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.remove(f);
                ft.commit();
            }
        }
        catch(Exception e) { }
	}
}

/*
 * Shows the user's requests split into open, closed and not-sent tabs, in a list or on a map, with
 * buttons to switch tab, toggle map and list, archive, and search archives. onCreate fills the
 * three lists through loadItems and starts a background status refresh. invoke runs that refresh
 * or an archive, and handleResult reloads the lists and refreshes list, markers and buttons when
 * it gets a positive count. setStatus records the current tab and styles the buttons, getItems
 * returns that tab's list, and updateView sets the counts and button labels. The host context must
 * be both a PlaceActionListener and a MainActivity.
 */
package app.PelveRio.AndroidApp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.List;

import app.data.UserRequestRepository;
import app.model2.ServiceRequest;
import app.util.AppConfig.RequestType;
import app.util.StringUtils;
import app.util.ServiceCall;
import app.util.SimpleCallbackTask;

/**
 * Fragment listing the user's open, closed and not-sent requests.
 */
public class MyHistoryFragment2 extends MyHistoryFragment implements View.OnClickListener, ServiceCall, DetailCallbacks {

    /**
     * The host activity, told when a request is opened or resent and when archive search is
     * requested.
     */
    private PlaceActionListener historyListener;
    /**
     * The three lists are created in onCreate and refilled by loadItems. cleanUp sets them to null,
     * so setStatus, getRowLayout, updateView and getItems must not run after it.
     */
    private List<ServiceRequest> openRequests;
    private List<ServiceRequest> closedRequests;
    private List<ServiceRequest> notSentRequests;
    /**
     * currentStatus is null before the first onCreateView and again after cleanUp.
     */
    protected enum RequestStatus { OPEN, CLOSED, NOT_SENT };
    protected RequestStatus currentStatus;
    private Button mapListButton;
    private Button archiveButton;
    private Button archiveSearchButton;
    private Button closedButton;
    private Button openButton;
    private Button notSentButton;
    /**
     * loadTask is created once in onCreate; archiveTask is replaced on each archive confirmation,
     * so only the latest archive can be cancelled.
     */
    private SimpleCallbackTask loadTask;
    private SimpleCallbackTask archiveTask;
    private MainActivity activity;
    /**
     * Lets the inner SessionReceiver hand this fragment to a new SimpleCallbackTask; set at the
     * end of onCreate.
     */
    private MyHistoryFragment2 selfRef;
    
    
    public MyHistoryFragment2() {
        super();

    }
    
    @Override
	public void deleteSelected() {
    	// With nothing selected, every request of the current tab is deleted; otherwise only the
    	// selected ids are.
    	List<Long> ids = listFragment.getSelectedIds();
    	if (ids.size() == 0) {
    		historyManager.deleteRequests(getItems());
    	} else {
    		historyManager.deleteRequestIds(ids);
    	}
	}
	@Override
    public List<ServiceRequest> getItems() {
    	List<ServiceRequest> items = null;
    	// A switch on a null enum throws NullPointerException, so currentStatus must already be
    	// set, as onCreateView does.
    	switch (currentStatus) {
    	case OPEN:
    		items = openRequests;
    		break;
    	case CLOSED:
    		items = closedRequests;
    		break;
    	case NOT_SENT:
    		items = notSentRequests;
    		break;
    	}
    	
    	return items;
    }
	@Override
    public String getDeleteMessage(int count) {
		// Example: count 1 picks the single-request wording; 0, or 2 and up, pick the plural text.
		int id = (count == 1) ? R.string.msgMyHistoryDeleteOne : R.string.msgMyHistoryDelete;
    	return getString(id);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
		// Both casts must succeed; a context that fails either is rejected with a
		// ClassCastException whose message names the context.
		try {
			historyListener = (PlaceActionListener)context;
			activity = (MainActivity)context;
			
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement IMyHistoryListener");
		}
    }


    @Override
    public int getEditRowLayout() { return R.layout.myhistory_row_editmode; }

    @Override
    public int getRowLayout() { 
        // The resend row layout is used only while viewing the not-sent tab and when it has at
        // least one request.
        if (notSentRequests.size() > 0 && (currentStatus == RequestStatus.NOT_SENT)) {
            return R.layout.myhistory_row_resend;
        } else {
            return R.layout.myhistory_row; 
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// The lists must exist before loadItems clears and fills them.
    	openRequests = new ArrayList<ServiceRequest>();
    	closedRequests = new ArrayList<ServiceRequest>();
    	notSentRequests = new ArrayList<ServiceRequest>();
    	// Fills the lists synchronously before the status refresh starts, so invoke works on the
    	// current open requests.
    	loadItems();
    	loadTask = new SimpleCallbackTask(this);
		// Runs through SimpleCallbackTask with this fragment as its ServiceCall; invoke handles
		// this command by syncing closed statuses for openRequests.
		loadTask.execute(RequestType.USER_REQUEST_STATUS_GET);
		selfRef = this;
	}

	/*
	 * Called when the user picks a request in the list; the hosting activity
	 * is told which request to show.
	 */
    @Override
    public void openDetail(ServiceRequest request) {
    	historyListener.onRequestSelected(request);
    }

	@Override
	public void loadItems() {
		// Requests are bucketed by their exact status text; any other status is dropped. A null
		// status throws inside the loop, leaving the lists partly filled.
		UserRequestRepository repository = new UserRequestRepository();
    	openRequests.clear();
    	closedRequests.clear();
    	notSentRequests.clear();
		try {
			for (app.core.model.ServiceRequest req : repository.getAllRequests()) {
				if (req.getStatus().equals("Open")) {
					openRequests.add(req.toRequestForm());
				} else if (req.getStatus().equals("Closed")) {
					closedRequests.add(req.toRequestForm());
				} else if (req.getStatus().equals("Not Sent")) {
					notSentRequests.add(req.toRequestForm());
				}
			}

		} catch (Exception e) {
			// The failure is logged and swallowed, so the caller continues with whatever was
			// loaded before the error.
			Log.e("PelveRioSource", "MyHistoryFragment.populateData()  Exception caught.  " + StringUtils.describeException(e));
			e.printStackTrace();
		} 
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        openButton = (Button)view.findViewById(R.id.btnOpen);
        openButton.setOnClickListener(this);
        closedButton = (Button)view.findViewById(R.id.btnClosed);
        closedButton.setOnClickListener(this);
        notSentButton = (Button)view.findViewById(R.id.btnNotSent);
        notSentButton.setOnClickListener(this);
        mapListButton = (Button)view.findViewById(R.id.btnMapList);
        mapListButton.setOnClickListener(this);
        archiveButton = (Button)view.findViewById(R.id.btnArchiveIt);
        archiveButton.setOnClickListener(this);
        archiveSearchButton = (Button)view.findViewById(R.id.btnArchiveSearch);
        archiveSearchButton.setOnClickListener(this);
		// Keeps the tab chosen earlier when the view is recreated; only the first creation, or one
		// after cleanUp, defaults to OPEN.
		if (currentStatus == null) {
			currentStatus = RequestStatus.OPEN;
		}
		// Runs after the buttons are looked up, since setStatus styles them.
		setStatus(currentStatus);
		return view;
	}
    
    /**
     * Shows the request counts and sets the buttons for the current map or list mode.
     */
    @Override
    public void updateView() {
    	
    	// Example: 3 open, 2 closed and 1 not sent give nTotal 6 and nClosed 2 for the status
    	// message.
    	int nClosed = closedRequests.size();
    	int nTotal = openRequests.size() + nClosed + notSentRequests.size();
    	String message = String.format(getString(R.string.msgMyHistoryRequestStatus), nTotal, nClosed);
    	bottomMessage.setText(message);;
    	// isMapShowing is a Boolean that is unboxed here, so setMapMode must have set it first, as
    	// onResume does.
    	if (isMapShowing) {
        	bottomMessage.setVisibility(View.VISIBLE);
        	if (notMappedMessage != null) {
        		toggleButton.setText(R.string.buttonMyHistoryNotMapped);
	        	toggleButton.setVisibility(View.VISIBLE);
        	} else {
	        	toggleButton.setVisibility(View.GONE);
        	}
	        archiveButton.setVisibility(View.GONE);
	        deleteButton.setVisibility(View.GONE);
	        // The archive search button shows only while at least one request is archived, in map
	        // mode and in list mode outside edit mode.
	        if (historyManager.getArchivedCount() == 0) {
	        	archiveSearchButton.setVisibility(View.GONE);
	        } else {
	        	archiveSearchButton.setVisibility(View.VISIBLE);
	        }
    	} else {
	        toggleButton.setVisibility(View.VISIBLE);
	        if (listFragment == null || !listFragment.isEditMode()) {
		        archiveButton.setVisibility(View.GONE);
		        deleteButton.setVisibility(View.GONE);
		        toggleButton.setText(R.string.buttonMyHistoryEdit);
		    	bottomMessage.setVisibility(View.VISIBLE);
		        if (historyManager.getArchivedCount() == 0) {
		        	archiveSearchButton.setVisibility(View.GONE);
		        } else {
		        	archiveSearchButton.setVisibility(View.VISIBLE);
		        }
	        } else {
	        	int nSelected = listFragment.getSelectedIds().size();
	        	int nTotalToShow = getItems().size();
		        toggleButton.setText(R.string.buttonMyHistoryCancelEdit);
		        archiveButton.setVisibility(View.VISIBLE);
		        deleteButton.setVisibility(View.VISIBLE);
		        bottomMessage.setVisibility(View.GONE);
		        archiveSearchButton.setVisibility(View.GONE);
		        // Selecting none or all of the tab's requests shows the "all" labels; otherwise
		        // the count is appended, so 2 of 5 selected gives the delete label followed by
		        // (2).
		        if (nSelected == 0 || nSelected == nTotalToShow) {
			        deleteButton.setText(getString(R.string.buttonMyHistoryDeleteAll));
			        archiveButton.setText(getString(R.string.buttonMyHistoryArchiveAll));
		        } else {
		        	String deleteText = String.format("%s(%d)", getString(R.string.buttonMyHistoryDelete), nSelected);
		        	String archiveText = String.format("%s(%d)", getString(R.string.buttonMyHistoryArchiveIt), nSelected);
		        	deleteButton.setText(deleteText);
		        	archiveButton.setText(archiveText);
		        }
	        }
        }
    }
    
    @Override
    public void resendRequest(ServiceRequest selectedRequest) {
		historyListener.onResendRequest(selectedRequest);

    }
	@Override
	public void cleanUp() {
		// Everything runs inside one try, so an exception at any step, such as getActivity()
		// returning null once detached, silently skips the steps after it.
		try {
			
	    	historyManager = null;
	    	currentStatus = null;
	    	openRequests = null;
	    	closedRequests = null;
	    	notSentRequests = null;
			// The status refresh and an archive started by SessionReceiver are both cancelled.
			if (loadTask != null) {
				loadTask.cancel(true);
			}
			loadTask = null;
			if (archiveTask != null) {
				archiveTask.cancel(true);
			}
			archiveTask = null;
            // remove the map fragment
            SupportMapFragment fragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
            if (fragment != null) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }

		} catch (Exception e) {
			//We can ignore it
		}
    	
    	
    }
    
    
    public void setStatus(RequestStatus newStatus) {
    	// Taken before the switch: with no not-sent requests, the not-sent button is hidden and a
    	// request for that tab falls back to OPEN. Example: an empty notSentRequests and newStatus
    	// NOT_SENT leave currentStatus OPEN and the open button styled as selected.
    	boolean doingNotSent = notSentRequests.size() > 0;
    	currentStatus = newStatus;
    	// Re-enabled on every call, so leaving the not-sent tab, which disables it, restores map
    	// switching.
    	mapListButton.setEnabled(true);
    	if (doingNotSent) {
    		notSentButton.setVisibility(View.VISIBLE);
    	} else {
    		if (newStatus == RequestStatus.NOT_SENT) {
    			currentStatus = RequestStatus.OPEN;
    		}
			notSentButton.setVisibility(View.GONE);
    	}
    	switch (currentStatus) {
    	case CLOSED: 
    		closedButton.setTextColor(getResources().getColor(R.color.MyHistoryStatusButtonSelectedForeground));
    		closedButton.setBackgroundResource(R.drawable.togglebutton_selected_button_border);
    		openButton.setBackgroundColor(getResources().getColor(R.color.MyHistoryStatusButtonUnselectedBackground));
    		openButton.setTextColor(getResources().getColor(R.color.MyHistoryStatusButtonUnselectedForeground));
    		if (doingNotSent) {
    			notSentButton.setBackgroundColor(getResources().getColor(R.color.MyHistoryStatusButtonUnselectedBackground));
    			notSentButton.setTextColor(getResources().getColor(R.color.MyHistoryStatusButtonUnselectedForeground));
    		}
    		break;
    	case NOT_SENT:
			if (doingNotSent) {
    			notSentButton.setTextColor(getResources().getColor(R.color.MyHistoryStatusButtonSelectedForeground));
    			notSentButton.setBackgroundResource(R.drawable.togglebutton_selected_button_border);
    			mapListButton.setEnabled(false);
        		openButton.setBackgroundColor(getResources().getColor(R.color.MyHistoryStatusButtonUnselectedBackground));
        		openButton.setTextColor(getResources().getColor(R.color.MyHistoryStatusButtonUnselectedForeground));
        		closedButton.setBackgroundColor(getResources().getColor(R.color.MyHistoryStatusButtonUnselectedBackground));
        		closedButton.setTextColor(getResources().getColor(R.color.MyHistoryStatusButtonUnselectedForeground));
    		}
			break;
    	case OPEN:
    		openButton.setTextColor(getResources().getColor(R.color.MyHistoryStatusButtonSelectedForeground));
    		openButton.setBackgroundResource(R.drawable.togglebutton_selected_button_border);
    		closedButton.setBackgroundColor(getResources().getColor(R.color.MyHistoryStatusButtonUnselectedBackground));
    		closedButton.setTextColor(getResources().getColor(R.color.MyHistoryStatusButtonUnselectedForeground));
    		if (doingNotSent) {
    			notSentButton.setBackgroundColor(getResources().getColor(R.color.MyHistoryStatusButtonUnselectedBackground));
    			notSentButton.setTextColor(getResources().getColor(R.color.MyHistoryStatusButtonUnselectedForeground));
    		}
			break;
    	}
    }
	
	/**
	 * Swaps the visible container and the button text, which names the other mode; it does not
	 * call updateView itself.
	 */
	public void setMapMode(boolean mode) {
		if (mode) {
			mapListButton.setText(R.string.buttonMyHistoryList);
			mapContainer.setVisibility(View.VISIBLE);
			listContainer.setVisibility(View.GONE);
			// updateView, onClick and onResume all read this flag.
			isMapShowing = true;
		} else {
			mapListButton.setText(R.string.buttonMyHistoryMap);
			mapContainer.setVisibility(View.GONE);
			listContainer.setVisibility(View.VISIBLE);
			isMapShowing = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The progress indicator is switched off on both pause and resume.
		activity.setProgressIndeterminate(false);
	}
	
	@Override
	public int getTitleResId(Context context) { return R.string.titleMyHistory; }
	@Override
	public String getSubtitle(Context context) { return null; }

	@Override
	public void onResume() {
		// The first resume finds the flag null and starts in list mode; later resumes restore the
		// previous mode.
		if (isMapShowing == null) {
			setMapMode(false);
		} else {
			setMapMode(isMapShowing);
		}
		super.onResume();
		activity.setProgressIndeterminate(false);
	}
	@Override
	public Object invoke(Object... params) {
		// params[0] must be a RequestType; for the archive command, params[1] must be the list of
		// selected ids.
		RequestType command = (RequestType)params[0];
		Object result = null;
		@SuppressWarnings("unchecked")
		List<Long> selectedIds;
		switch (command) {
		case USER_REQUEST_STATUS_GET:
			result = historyManager.syncClosedStatuses(openRequests);
			break;
		case USER_REQUEST_ARCHIVE_SAVE:
			selectedIds = (List<Long>)params[1];
			if (selectedIds.size() == 0) {
				// no ids, archive all
				result = historyManager.archiveRequests(getItems());
			} else {
				// archive selected only
				result = historyManager.archiveRequestIds(selectedIds);
			}
			break;
		default:
			// Other commands return null, which handleResult treats as zero.
			;
		}
		
		return result;
		
	}
	@Override
	public void handleResult(Object result) {
		// result must be null or an Integer; zero or less leaves the screen unchanged.
		int nSaved = result == null ? 0 : (Integer)result;
		if (nSaved > 0) { 
			// Reloads before getItems so the list, markers and counts all show the new state.
			loadItems();
			List<ServiceRequest> items = getItems();
			listFragment.setItems(items);
			updateMarkers(items);
			updateView();
		}
		
	}

	@Override
	public void onClick(View view) {
		if (view.equals(openButton)) {
			setStatus(RequestStatus.OPEN);
			// Tab buttons update both the list and the map markers before updateView at the end of
			// this method.
			listFragment.setItems(openRequests);
			updateMarkers(openRequests);

		} else if (view.equals(closedButton)) {
			setStatus(RequestStatus.CLOSED);
			listFragment.setItems(closedRequests);
			updateMarkers(closedRequests);
		} else if (view.equals(mapListButton)) {
			if (isMapShowing) {
				setMapMode(false);
			} else {
				setMapMode(true);
			}
		} else if (view.equals(archiveButton)) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        // The confirmation is singular only when exactly one request is selected; with none
	        // selected, the whole tab will be archived.
	        int id = listFragment.getSelectedIds().size() == 1 ? 
	        		R.string.msgMyHistoryArchiveOne :
	        		R.string.msgMyHistoryArchiveIt;
	        builder.setMessage(id);
	        builder.setNegativeButton(getString(R.string.buttonNo), null);
	        builder.setPositiveButton(getString(R.string.buttonYes), new SessionReceiver());
			builder.show();
			// Returns without updateView: the archive only starts when the dialog's positive
			// button runs SessionReceiver.
			return;
		} else if (view.equals(archiveSearchButton)) {
			historyListener.onArchiveSearchRequested();
			return;
		} else if (view.equals(notSentButton)) {
			if (isMapShowing) {
				// Leaves map mode first because the not-sent tab disables the map button; only the
				// list is refreshed for this tab.
				setMapMode(false);
			}
			setStatus(RequestStatus.NOT_SENT);
			listFragment.setItems(notSentRequests);
		} else {
			// Other views go to MyHistoryFragment.onClick and skip the updateView below.
			super.onClick(view);
			return;
		}
		updateView();
	}
	
	// Archives the selected requests once the user confirms
    private class SessionReceiver implements DialogInterface.OnClickListener {
    	
        @Override
        @SuppressWarnings("unchecked")
		public void onClick(DialogInterface dialog, int which) {
        	// Reads the selection when the user confirms; an empty list makes invoke archive every
        	// request of the current tab.
        	List<Long> selectedIds = (List<Long>)listFragment.getSelectedIds();
         	SimpleCallbackTask task = new SimpleCallbackTask(selfRef);
    		archiveTask = task;
    		task.execute(RequestType.USER_REQUEST_ARCHIVE_SAVE, selectedIds);
        }
    }


	
}

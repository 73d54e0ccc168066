/*
 * Abstract screen that shows a list of service requests both in a nested HistoryListFragment and
 * as pins on a nested SupportMapFragment, switching between them with the isMapShowing flag.
 * Subclasses supply the items, row layouts, delete and detail behaviour, and updateView. onCreate
 * creates the EventListService and takes the child fragment manager. onActivityCreated adds the
 * map, centred on the items, and the list. onResume obtains the GoogleMap, installs the
 * info-window handling, draws the markers, feeds the list and calls updateView. updateMarkers and
 * updateView share notMappedMessage, and onClick routes the toggle, checkbox and delete buttons.
 */
package app.PelveRio.AndroidApp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.calendar.event.EventListService;
import app.model2.ServiceRequest;
import app.util.AndroidUtils;
import coa.PelveRio.AndroidApp.HistoryListFragment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.List;

public abstract class MyHistoryFragment extends android.support.v4.app.Fragment implements View.OnClickListener
{
	private SupportMapFragment mapFragment;
	/**
	 * Set in onResume and cleared in onPause, so updateMarkers works only while the fragment is
	 * resumed.
	 */
	private GoogleMap googleMap;
	private android.support.v4.app.FragmentManager fragmentManager;
	protected EventListService historyManager;
	protected HistoryListFragment listFragment;
	protected RelativeLayout mapContainer;
	protected RelativeLayout listContainer;
	/**
	 * A boxed Boolean that updateView and onClick unbox, so a subclass must assign it before
	 * either runs.
	 */
	protected Boolean isMapShowing;
	protected Button toggleButton;
	protected TextView bottomMessage;
	protected Button deleteButton;
	/**
	 * Null when every item has a location; otherwise it holds the built not-mapped text.
	 */
	protected String notMappedMessage;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// getItems() must be non-null here, because computeCenter iterates it.
		LatLng coord = computeCenter(getItems());
		CameraPosition cameraPosition = new CameraPosition.Builder().target(coord).zoom(12)
				.build();
		mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.mapContainer);
		GoogleMapOptions options = new GoogleMapOptions();
		options.camera(cameraPosition);
		// The map opens at zoom 12 over the computed centre and replaces whatever is in
		// mapContainer.
		mapFragment = SupportMapFragment.newInstance(options);
		android.support.v4.app.FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.mapContainer, mapFragment);
		ft.commit();

		listFragment = new HistoryListFragment();
		// The list fragment gets this fragment as its actions target, so row events call back into
		// the abstract methods.
		listFragment.setActions(this);

		android.support.v4.app.FragmentTransaction ft2 = fragmentManager.beginTransaction();
		ft2.replace(R.id.listContainer, listFragment);
		ft2.commit();
	}
	
	public abstract int getRowLayout();
	public abstract int getEditRowLayout();
	public abstract void deleteSelected();
	public abstract List<ServiceRequest> getItems();
	public abstract String getDeleteMessage(int count);
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		historyManager = new EventListService();	
		// The child manager nests the map and list fragments inside this fragment.
		fragmentManager = getChildFragmentManager();
	}
	
	/**
	 * Items without a location are skipped. With one located point the centre is that point. With
	 * several, it is the centre of their bounds, so (0,0) and (2,4) give (1,2). With none, a fixed
	 * default coordinate is used.
	 */
	public LatLng computeCenter(List<ServiceRequest> points) 
	{
		LatLng center = null;
		int numPoints = 0;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (ServiceRequest point : points) 
		{
			if (!point.hasLocation())
				continue;
			
			LatLng pt = new LatLng(point.getLatitude(), point.getLongitude());
			builder.include(pt);
			if (numPoints == 0)
				center = new LatLng(point.getLatitude(), point.getLongitude());
			numPoints++;
		}

		if (numPoints > 1) 
		{
			LatLngBounds bounds = builder.build();
			center = bounds.getCenter();
		} else if (numPoints == 0 && center == null)
			center = new LatLng(33.83337, -117.913111);

		return center;
	}

	public abstract void openDetail(ServiceRequest request);
	public abstract void loadItems();

	@Override
	public View onCreateView(final LayoutInflater inflater,	final ViewGroup container, final Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_myhistory, container, false);
		mapContainer =  (RelativeLayout) view.findViewById(R.id.mapContainer);
		listContainer =  (RelativeLayout) view.findViewById(R.id.listContainer);

		toggleButton = (Button) view.findViewById(R.id.btnEditOrNotMap);
		toggleButton.setOnClickListener(this);

		deleteButton = (Button) view.findViewById(R.id.btnDelete);
		deleteButton.setOnClickListener(this);

		bottomMessage = (TextView) view.findViewById(R.id.txtBottomMsg);

	    return view;
	}
	
	public void updateMarkers(List<ServiceRequest> requests)
	{
    	notMappedMessage = null;
    	// Requires googleMap from onResume. Clearing first means each call redraws every marker
    	// from scratch.
    	googleMap.clear();
    	
    	int notMappedCount = 0;
    	if (requests.size() > 0)
    	{
	    	for (ServiceRequest item : requests)
	    	{
	    		if (!item.hasLocation())
	    		{
	    			notMappedCount++;
	    			continue;
	    		}
		    	
	    		// Closed requests get a green pin and all others a red one; getStatus() must not
	    		// be null.
	    		int icon = R.drawable.pin_red;
	    		// getStatus must be non-null. The value "Closed" selects the green pin.
	    		if (item.getStatus().equals("Closed"))
	    			icon = R.drawable.pin_green;
	    		
	    		Marker current = googleMap.addMarker(new MarkerOptions()
		    	.position(new LatLng(item.getLatitude(), item.getLongitude()))
		    	.draggable(false)
		    	.icon(BitmapDescriptorFactory.fromResource(icon)));
	    		
	    		// Keep the marker id so the item can be found again from its marker
	    		item.setMarkerId(current.getId());
	    	}	
    	}
    	
    	if (notMappedCount > 0)
    	{
        	int requestCountMessageResId = notMappedCount == 1 ? R.string.msgNotMappedPart2_single : R.string.msgNotMappedPart2_multiple;
        	// For example, 3 unmapped items give part 1, then "3", then the plural part 2, then
        	// part 3, joined with spaces.
        	notMappedMessage = getString(R.string.msgNotMappedPart1) + " " + notMappedCount + " " + getString(requestCountMessageResId) + " " + getString(R.string.msgNotMappedPart3);
    	}
	}

    public abstract void updateView();

    /**
     * Order matters: loadItems first, then list and markers, and updateView last, since it
     * reads notMappedMessage.
     */
    public void refresh(List<ServiceRequest> history)
    {
        loadItems();
        listFragment.setItems(history);
        updateMarkers(history);
        updateView();
    }

    public abstract void resendRequest(ServiceRequest request);

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Reset the base class's child fragment manager field through reflection
		try 
		{
			// Sets the support Fragment's private mChildFragmentManager field to null after
			// detach. If that field is missing or cannot be set, a RuntimeException is thrown.
			Field childFragmentManager = android.support.v4.app.Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		}
		catch (NoSuchFieldException e) { throw new RuntimeException(e); }
		catch (IllegalAccessException e) { throw new RuntimeException(e); }
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Dropped on pause; onResume fetches the map again and reinstalls the adapter.
		googleMap = null;		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		List<ServiceRequest> requests = getItems();
		if (googleMap == null)
		{
			googleMap = mapFragment.getMap();
			googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
			{
			    @Override
			    public void onMapLoaded()
				{
				}
			});
			googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
			{
				@Override
				public View getInfoWindow(Marker marker)
				{
					// Returning null here makes the Maps API keep its default frame and fill it
					// with getInfoContents.
					return null;
				}

				@Override
				public View getInfoContents(Marker marker)
				{					
					View infoWindow = getActivity().getLayoutInflater().inflate(R.layout.map_infowindow_my_history, null);
					TextView title = (TextView) infoWindow.findViewById(R.id.title);
					TextView desc = (TextView) infoWindow.findViewById(R.id.desc);
					ImageView requestImage = (ImageView) infoWindow.findViewById(R.id.requestImage);
					
					// Finds the request through the marker id that updateMarkers stored on it.
					ServiceRequest foundRequest = historyManager.findByMarkerId(getItems(), marker.getId());
					if (foundRequest != null)
					{
						title.setText(mapFragment.getString(app.core.model.ServiceRequest.requestTypeResource(foundRequest.getRequestType())));
						desc.setText(foundRequest.getRequestDate());
						if (requestImage!=null)
						{
							if ((foundRequest.countImages()>0) && foundRequest.getImage(0)!=null)
							{
								ByteArrayInputStream bs = new ByteArrayInputStream((byte[]) (foundRequest.getImage(0)));
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inScaled=true;
								// inSampleSize 2 decodes the first image at half its width and
								// height.
								options.inSampleSize=2;
								options.inPurgeable=true;
								requestImage.setImageBitmap(BitmapFactory.decodeStream(bs,null,options));
							}
							else
							{
								requestImage.setImageBitmap(null);
							}
						}
					}

					return infoWindow;
				}
			});
		}
		
		// Set on every resume; tapping an info window opens that request through the subclass's
		// openDetail.
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
		{
		    @Override
		    public void onInfoWindowClick(Marker marker)
		    {
		    	String markerId = marker.getId();
		    	ServiceRequest foundRequest = historyManager.findByMarkerId(getItems(), markerId);
		    	if (foundRequest != null)
		    		openDetail(foundRequest);
		    }
		});
		    	
		updateMarkers(requests);

		listFragment.setItems(requests);
		listFragment.setCheckClickListener(this);

		updateView();
	}
	
	@Override
	public void onClick(View view) 
	{
		if (view.equals(toggleButton))
		{
			if (isMapShowing)
			{
				if (notMappedMessage != null)
					AndroidUtils.showAlert(getActivity(), "", notMappedMessage);
			}
			else
			{
				// The current button text decides the new state: if it reads Edit, edit mode
				// starts; any other text, such as Cancel Edit, ends it.
				listFragment.setEditMode(toggleButton.getText().toString().equals(getString(R.string.buttonMyHistoryEdit)));
			}
		}
		else if (view instanceof CheckBox) 
		{			
			if (listFragment.isEditMode())
			{
				CheckBox chk = (CheckBox) view;
				Object tag = chk.getTag();
				if (tag != null)
				{
					// The checkbox tag is the item's server id as a Long; checking adds it to the
					// selection and unchecking removes it.
					if (chk.isChecked())
						listFragment.getSelectedIds().add((Long) tag);
					else
						listFragment.getSelectedIds().remove(tag);
				}
			}
		}
		else if (view.equals(deleteButton))
		{
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getDeleteMessage(listFragment.getSelectedIds().size()));
			builder.setNegativeButton(getString(R.string.buttonNo), null);
			builder.setPositiveButton(getString(R.string.buttonYes), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					deleteSelected();
					// refresh is called right after deleteSelected returns. A subclass that runs
					// the delete asynchronously may leave refresh empty and update the list when
					// its result arrives.
					refresh(getItems());
				}
			});

			builder.show();
			// The dialog handles its own follow-up, so this return skips the updateView below.
			return;
		}
		else
			return;

		// Only the toggle and checkbox paths reach here, so the buttons reflect the new edit state
		// or selection count.
		updateView();
	}
}

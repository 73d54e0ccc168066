/*
 * Lets the user pick a location on a map and hands it back through RequestMapListener.
 * onCreateView builds the AddressManager and keeps the child fragment manager, and
 * onActivityCreated finds or adds the SupportMapFragment. onResume then fetches the GoogleMap and
 * runs restoreFromArguments, which places the marker from the arguments or waits for a device fix
 * in onLocationUpdate. Every placement, including a marker drag, goes through setMarkerLocation,
 * which reverse-geocodes when no address is given and keeps latitude, longitude, address1 and
 * address2 for the "use location" menu action. onPause drops the map so the next onResume rebuilds
 * it.
 */
package app.PelveRio.AndroidApp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.util.AndroidUtils;

public class RequestMapFragment extends android.support.v4.app.Fragment implements GoogleMap.OnMarkerDragListener, DetailCallbacks, LocationListener2, LoadingListener {

	/**
	 * Kept by this instance across view re-creation. onCreateView detaches it from its old parent
	 * before reusing it.
	 */
	private View view;
	private SupportMapFragment mapFragment;
	private Marker mapMarker;
	private GoogleMap googleMap;
	private AddressManager locationHelper;
	private MainActivity mainActivity;
	/**
	 * Zoom used for every camera move in this class.
	 */
	private int zoomLevel = 14;	
	/**
	 * addressLine1 and addressLine2 are the marker's title and snippet; address1 and address2
	 * below are the values passed back to the listener.
	 */
	private String addressLine1;
	private String addressLine2;
	private LatLng latLng;
	private String address1;
	private String address2;
	/**
	 * Boxed so null can mean no marker has been placed yet; onResume starts location tracking only
	 * while both are null.
	 */
	private Double latitude;
	private Double longitude;
	private RequestMapListener requestListener;
	private android.support.v4.app.FragmentManager childFragmentManager;
	
	/**
	 * Receives the chosen coordinates and address lines when the user confirms the location.
	 */
	public interface RequestMapListener {
 		void setRequestLocation(Double latitude, Double longitude, String address1, String address2);
 	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
	    super.onActivityCreated(savedInstanceState);
	    // childFragmentManager is assigned in onCreateView, so this relies on onCreateView having run first.
	    android.support.v4.app.FragmentManager fm = childFragmentManager;
	    
	    // Looks up an existing map fragment first so that a re-created view does not get a second
	    // map; a new one is added only when none is found.
	    mapFragment = (SupportMapFragment)fm.findFragmentById(R.id.map);
		if (mapFragment == null) {
			mapFragment = SupportMapFragment.newInstance();
			android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.map, mapFragment);
			ft.commit();
		}					
	}
	
	/**
	 * Precedence: parsed Latitude/Longitude, then geocoded Address1, then the device location if
	 * one can be obtained, else the default. googleMap must already be set; onResume assigns it just
	 * before calling.
	 */
	protected void restoreFromArguments() {
				
		Bundle args = getArguments();
		Double lat = null;
		Double lng = null;
		// Registered on every restore because onPause drops the map and onResume fetches it again.
		googleMap.setOnMarkerDragListener(this);
		if (args != null)
		{
			String address1 = args.getString("Address1");
			String address2 = args.getString("Address2");
			String latitudeRaw = args.getString("Latitude");
			String longitudeRaw = args.getString("Longitude");
			args.getBoolean("isLocationServicesAllowed");
			
			// Parsing is tried only when both strings are non-empty; an unparsable value such as
			// "abc" throws and is ignored, so lat and lng stay null and the address branch runs.
			if (latitudeRaw.length() > 0 && longitudeRaw.length() > 0)
			{
				try
				{
					lat = Double.valueOf(latitudeRaw);
					lng = Double.valueOf(longitudeRaw);
				}
				catch (Exception ex)
				{
					//if we can't parse the lat/lng, continue...					
				}
			}
			
			if (lat != null && lng != null)			
			{
				setMarkerLocation(lat, lng, address1, address2);
				mapMarker.showInfoWindow();
			}
			else
			{
				// Any exception during geocoding or placement, including a null result, falls back
				// to the default location.
				if (address1 != null && address1.length() > 0)
				{
					try {
						LatLng lat_lng = this.locationHelper.geocodeAddress(address1);
						setMarkerLocation(lat_lng.latitude, lat_lng.longitude, address1, "");
						mapMarker.showInfoWindow();
					} catch (Exception e) {
						// problem setting the location, just set it to the default
						setDefaultLocation();
					} 
				}
				else
				{
					// Nothing is placed here when a location can be obtained. Latitude stays null,
					// so onResume starts the helper and onLocationUpdate places the marker.
					this.locationHelper.setRunning(false);							
					// With GPS disabled there is no fix to wait for, so the default location is
					// placed instead.
					if (locationHelper.isGpsEnabled())
					{
						this.mainActivity.setProgressIndeterminate(true);
					}
					else
					{
						setDefaultLocation();	
					}

				}
			}
		}

		// Centers the camera only if a marker position exists.
		if (latLng != null)
		{
			CameraUpdate mz = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);
			googleMap.moveCamera(mz);
		}
		
		this.mainActivity.setProgressIndeterminate(false);
	}

	public void setDefaultLocation()
	{
		// Fixed default coordinates with empty address lines, so setMarkerLocation
		// reverse-geocodes them; the alert asks the user to drag the marker.
		setMarkerLocation(33.833370, -117.913111, "", "");
		AndroidUtils.showAlert(getActivity(), "", "Unable to determine the address on the map.  Please touch and hold the marker to move it to the correct location.");
		if (latLng != null)
		{
			CameraUpdate mz = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);
			googleMap.moveCamera(mz);
		}
		
	}
	
	/**
	 * Replaces the single marker at the given point. With no address1 it asks locationHelper for
	 * one reverse-geocoded result, whose first line becomes address1 and second line, if any,
	 * address2. If the lookup finds nothing or throws, the coordinates themselves become the text,
	 * for example 12.5 gives "Latitude: 12.500000".
	 */
	public void setMarkerLocation(double latitude, double longitude, String address1, String address2)
	{
		boolean isValidLocation = false;
		
		try
		{
			if (mapMarker != null)
			{
				mapMarker.remove();
			}
			
			this.latLng = new LatLng(latitude, longitude);
			
			// A non-empty address1 is taken as given together with address2, and no lookup is
			// made.
			if (address1 == null || address1.length() <= 0)
			{
				ArrayList<String> addresses = locationHelper.getAddressesAt(latitude, longitude, 1);
				if (addresses.size() > 0)
				{
					this.address1 = addresses.get(0);
					isValidLocation = true;
					// A one-line result must not keep the second line of the previous place.
					this.address2 = "";
					if (addresses.size() > 1)
					{
						this.address2 = addresses.get(1);
					}
				}
			}
			else
			{
				this.address1 = address1;
				this.address2 = address2;
				isValidLocation = true;
			}
		}
		catch (Exception e)
		{			
			
		}
		
		if (!isValidLocation)
		{
			this.address1 = String.format("Latitude: %f", latitude);
			this.address2 = String.format("Longitude: %f", longitude);
		}
		
		// Stored whatever the lookup outcome, so the confirmed location always matches the marker.
		this.latitude = latitude;
		this.longitude = longitude;
		
		// The shown lines change only when new text is present, so an empty result keeps the
		// previous ones. A new first line without a second one drops the old second line.
		if (this.address1 != null && this.address1.length() > 0)
		{
			this.addressLine1 = this.address1;
			if (this.address2 != null && this.address2.length() > 0)
			{
				this.addressLine2 = this.address2;
			}
			else
			{
				this.addressLine2 = null;
			}
		}
		
		// Clears every overlay so that only the new draggable marker remains; 210 is the marker
		// hue in degrees, and alpha .5 makes it half transparent.
		googleMap.clear();
		mapMarker = googleMap.addMarker(new MarkerOptions().position(latLng)
				 .title(addressLine1)
				 .draggable(true)
				 .alpha(.5f)
				 .icon(BitmapDescriptorFactory.defaultMarker(210.0f)));
		// The snippet is shown only when a second line exists.
		if (this.addressLine2 != null)
			mapMarker.setSnippet(addressLine2);			
		mapMarker.setDraggable(true);
		
		
		this.mainActivity.setProgressIndeterminate(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Android refuses to add a view that already has a parent, so the kept view is detached
		// before it is returned for a new container.
		if (view != null) {
		    ViewGroup parent = (ViewGroup) view.getParent();
		    if (parent != null)
		        parent.removeView(view);
		}
		try {
		    view = inflater.inflate(R.layout.fragment_request_map, container, false);
		} catch (InflateException e) {
		    /* Map is already there, just return view as it is */
		}
		
		this.mainActivity.setProgressIndeterminate(true);
		
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
		
		// Created here and used by onActivityCreated, onResume and the menu handlers, so those depend on this running
		// first.
		locationHelper = new AddressManager(getActivity(), this);
		childFragmentManager = getChildFragmentManager();
		
		return view;
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Both casts must succeed; otherwise a ClassCastException with the listener message is
		// thrown.
		try {
			this.requestListener = (RequestMapListener) activity;
			this.mainActivity = (MainActivity) activity;
		}		
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
 					+ " must implement IRequestMapListener");
		}		
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();

	    try {
	        // Clear the base fragment's internal field "mChildFragmentManager" through reflection
	        Field childFragmentManager = android.support.v4.app.Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);
	        if (locationHelper != null) {
	        	locationHelper.stop();
	        }

	    } 
	    catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    }
	    catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
	
	@Override
	public void cleanUp() {
		// Best effort: any exception is swallowed, and every step after the failing one is
		// skipped. After this, locationHelper is null, which the null checks in onPause and
		// setLocationTracking allow for.
		try
		{
			if (this.locationHelper != null)
			{
				locationHelper.stop();
				locationHelper.setRunning(false);
				locationHelper = null;
			}
			addressLine1 = null;
			addressLine2 = null;
			latLng = null;
			address1 = null;
			address2 = null;
			
			// Looks for R.id.map in getFragmentManager() and removes the map fragment if one is
			// found there.
			SupportMapFragment f = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map));
			if (f != null) 
			{
				android.support.v4.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.remove(f);
				ft.commit();
			}
			
			googleMap = null;
			mapFragment = null;
			mapMarker = null;
			childFragmentManager = null;
		}
		
		catch (Exception e)
		{
			
		}
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, 
			MenuInflater inflater) {		 
		inflater.inflate(R.menu.requestdesc_map_actions, menu);
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
	    // Stops tracking and passes the stored values on; these can still be null if no marker was
	    // ever placed.
	    case R.id.action_requestmap_use_location:
	    	handled = true;

	        locationHelper.stop();
	        if (mapMarker != null)
	        	mapMarker.remove();
	        requestListener.setRequestLocation(latitude, longitude, address1, address2);
	        
	        break;
	    case R.id.action_requestmap_refresh_location:
	    	handled = true;
	    	
	    	if (mapMarker != null)
	    		mapMarker.remove();
	    	// update location
	        
	        // Check whether a location permission has been granted to this application.
			if (( ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == 
				PackageManager.PERMISSION_GRANTED) 						
			   || ( ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == 
				      PackageManager.PERMISSION_GRANTED))
			{
				
				this.mainActivity.setProgressIndeterminate(true);
				locationHelper.start();
			}
			else
			{
				setDefaultLocation();	
			}
			
			
	        break;
	    default:
	    	// Other items go to the base class, whose result is returned.
	    	handled = super.onOptionsItemSelected(item);
	    }
		
		return handled;
	}
	
	@Override
	public void onLocationUpdate(Location location) {
		// Treats the first fix as final: tracking stops, and the marker is placed with a
		// reverse-geocoded address and centered.
		locationHelper.stop();
		locationHelper.setRunning(false);
		this.mainActivity.setProgressIndeterminate(false);
		
		setMarkerLocation(location.getLatitude(), location.getLongitude(), "", "");
		mapMarker.showInfoWindow();
		
		if (latLng != null)
		{
			CameraUpdate mz = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);
			googleMap.moveCamera(mz);
		}	
		
	}
	
	@Override
	public void setLocationTracking(boolean loading) {
		
		// The null checks cover the time after cleanUp has released the helper.
		if (loading)
		{
			if (this.locationHelper != null)
			{				
				this.locationHelper.setRunning(true);
				this.locationHelper.start();
			}
		}
		else
		{
			if (this.locationHelper != null)
			{
				this.locationHelper.setRunning(false);
				this.locationHelper.stop();
			}
		}
		
	}
	

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// Shadows the field; setMarkerLocation updates the field from these coordinates, and the
		// empty strings force a reverse lookup for the dropped point.
		LatLng latLng = marker.getPosition();
		setMarkerLocation(latLng.latitude, latLng.longitude, "", "");		
		mapMarker.showInfoWindow();
	}
	
	@Override
	public void onMarkerDragStart(Marker marker) {
	}
	
	
	
	@Override
	public void onMarkerDrag(Marker marker) {
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Cleared so onResume fetches the map again and reruns restoreFromArguments.
		googleMap = null;
		
		if (this.locationHelper != null)
		{
			this.locationHelper.stop();
		}
		this.mainActivity.setProgressIndeterminate(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (googleMap == null) {			
		
			// mapFragment was set in onActivityCreated; the map is fetched synchronously and the
			// marker is restored at once.
			googleMap = mapFragment.getMap();

			restoreFromArguments();
		}
		
		// True only before any marker has been placed, such as when restoreFromArguments is
		// waiting for a device fix.
		if (latitude == null && longitude == null) {			
			// register for location change events 
			locationHelper.start();
			this.mainActivity.setProgressIndeterminate(true);
		}
	}
	@Override
	public int getTitleResId(Context context) {
		return R.string.titleRequestMap;
	}
	
	@Override
	public String getSubtitle(Context context) {
		// No subtitle for this screen.
		return null;
	}

	

	
}

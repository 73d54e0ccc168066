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

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.util.AndroidUtils;

/**
 * Shows one marker for a request location and resolves address text for it. The menu action hands
 * the coordinates and text to the attached RequestMapListener.
 */
public class RequestMapFragment extends android.support.v4.app.h implements com.google.android.gms.maps.c.h, FragmentInfoProvider, LocationListener2, LoadingListener {

	/**
	 * Static, so the inflated layout outlives a single instance. T detaches it from its old parent
	 * before reusing it.
	 */
	private static View view;
	private SupportMapFragment mapFragment;
	private com.google.android.gms.maps.model.c mapMarker;
	private com.google.android.gms.maps.c googleMap;
	private AddressManager locationHelper;
	private MainActivity mainActivity;
	/**
	 * Zoom level used for every camera move in this class.
	 */
	private int zoomLevel = 14;	
	private String addressLine1;
	private String addressLine2;
	private LatLng latLng;
	private String address1;
	private String address2;
	private Double latitude;
	private Double longitude;
	private RequestMapListener requestListener;
	private android.support.v4.app.m childFragmentManager;
	
	public interface RequestMapListener {
 		void setRequestLocation(Double latitude, Double longitude, String address1, String address2);
 	}
	
	@Override
	public void L(Bundle savedInstanceState)
	{
	    super.L(savedInstanceState);
	    // childFragmentManager is assigned in T, so this relies on T having run first.
	    android.support.v4.app.m fm = childFragmentManager;
	    
	    // Reuse a map fragment already under R.id.map so a re-created view does not get a second
	    // one.
	    mapFragment = (SupportMapFragment)fm.c(R.id.map);
		if (mapFragment == null) {
			mapFragment = SupportMapFragment.L0();
			android.support.v4.app.o ft = fm.a();
			ft.c(R.id.map, mapFragment);
			ft.a();
		}					
	}
	
	/**
	 * Precedence: parsed Latitude/Longitude, then geocoded Address1, then the device location if
	 * one can be obtained, else the default. googleMap must already be set; g0 assigns it just
	 * before calling.
	 */
	protected void restoreFromArguments() {
				
		Bundle args = p();
		Double lat = null;
		Double lng = null;
		googleMap.g(this);
		if (args != null)
		{
			String address1 = args.getString("Address1");
			String address2 = args.getString("Address2");
			String latitudeRaw = args.getString("Latitude");
			String longitudeRaw = args.getString("Longitude");
			args.getBoolean("isLocationServicesAllowed");
			
			// Blank coordinate strings skip parsing. Unparseable ones leave lat/lng null and fall
			// through to the address branch.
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
				mapMarker.g();
			}
			else
			{
				if (address1 != null && address1.length() > 0)
				{
					try {
						LatLng lat_lng = this.locationHelper.getLocationFromAddress(address1);
						// The geocoded point keeps Address1 as line one with an empty line two.
						// Any failure, including a null result, falls back to the default
						// location.
						setMarkerLocation(lat_lng.b, lat_lng.c, address1, "");
						mapMarker.g();
					} catch (Exception e) {
						// problem setting the location, just set it to the default
						setDefaultLocation();
					} 
				}
				else
				{
					// Nothing is placed here when a location can be obtained. Latitude stays null,
					// so g0 starts the helper and onLocationUpdate places the marker.
					this.locationHelper.setPromptEnabled(false);							
					if (locationHelper.canGetLocation())
					{
						this.mainActivity.showProgress(true);
					}
					else
					{
						setDefaultLocation();	
					}

				}
			}
		}

		if (latLng != null)
		{
			com.google.android.gms.maps.a mz = com.google.android.gms.maps.b.a(latLng, zoomLevel);
			googleMap.c(mz);
		}
		
		this.mainActivity.showProgress(false);
	}

	/**
	 * Fixed fallback coordinates with no address text. The alert asks the user to move the marker
	 * by hand.
	 */
	public void setDefaultLocation()
	{
		setMarkerLocation(33.833370, -117.913111, "", "");
		AndroidUtils.showAlert(m(), "", "Unable to determine the address on the map.  Please touch and hold the marker to move it to the correct location.");
		if (latLng != null)
		{
			com.google.android.gms.maps.a mz = com.google.android.gms.maps.b.a(latLng, zoomLevel);
			googleMap.c(mz);
		}
		
	}
	
	/**
	 * Only one marker exists at a time; the previous one is removed first. An empty address1
	 * triggers a reverse lookup: the first result is line one, an optional second is line two. If
	 * nothing is found or the lookup throws, the lines become the coordinates, e.g. 12.5 gives
	 * "Latitude: 12.500000".
	 */
	public void setMarkerLocation(double latitude, double longitude, String address1, String address2)
	{
		boolean isValidLocation = false;
		
		try
		{
			if (mapMarker != null)
			{
				mapMarker.c();
			}
			
			this.latLng = new LatLng(latitude, longitude);
			
			if (address1 == null || address1.length() <= 0)
			{
				ArrayList<String> addresses = locationHelper.getAddressesAt(latitude, longitude, 1);
				if (addresses.size() > 0)
				{
					this.address1 = addresses.get(0);
					isValidLocation = true;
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
		
		this.latitude = latitude;
		this.longitude = longitude;
		
		// The shown lines change only when new text is present, so an empty result keeps the
		// previous ones.
		if (this.address1 != null && this.address1 != "")
		{
			this.addressLine1 = this.address1;
			if (this.address2 != null && this.address2 != "")
			{
				this.addressLine2 = this.address2;
			}
		}
		
		googleMap.b();
		mapMarker = googleMap.a(new MarkerOptions().q(latLng)
				 .s(addressLine1)
				 .b(true)
				 .a(.5f)
				 .m(com.google.android.gms.maps.model.b.a(210.0f)));
		// A snippet is set only when a second line exists.
		if (this.addressLine2 != null)
			mapMarker.e(addressLine2);			
		mapMarker.f(true);
		
		
		this.mainActivity.showProgress(false);
	}

	@Override
	public View T(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A view can have only one parent. Adding the reused view without detaching it would
		// throw.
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
		
		this.mainActivity.showProgress(true);
		
		G0(true);
		
		// Created here and used by L, g0 and the menu handlers, so those depend on this running
		// first.
		locationHelper = new AddressManager(m(), this);
		childFragmentManager = q();
		
		return view;
	}
	
	@Override
	public void O(Context activity) {
		super.O(activity);
		try {
			// The host must implement RequestMapListener and be a MainActivity, or attaching
			// fails.
			this.requestListener = (RequestMapListener) activity;
			this.mainActivity = (MainActivity) activity;
		}		
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
 					+ " must implement IRequestMapListener");
		}		
	}
	
	@Override
	public void X() {
	    super.X();

	    try {
	        // Clear the base fragment's internal field "u" through reflection
	        Field childFragmentManager = android.support.v4.app.h.class.getDeclaredField("u");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);
	        if (locationHelper != null) {
	        	locationHelper.stop();
	        }

	    } 
	    catch (NoSuchFieldException e) {
	        // A missing or inaccessible field fails loudly instead of being ignored.
	        throw new RuntimeException(e);
	    }
	    catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
	
	@Override
	public void cleanUp() {
		// Exceptions are swallowed, so cleanUp never throws.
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
			
			SupportMapFragment f = ((SupportMapFragment) u().c(R.id.map));
			if (f != null) 
			{
				android.support.v4.app.o ft = u().a();
				ft.b(f);
				ft.a();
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
	public void S(Menu menu, 
			MenuInflater inflater) {		 
		inflater.inflate(R.menu.requestdesc_map_actions, menu);
	}
	
	
	
	@Override
	public boolean b0(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
	    case R.id.action_requestmap_use_location:
	    	handled = true;

	        // Sends the values from the last setMarkerLocation; they are null if none has run.
	        locationHelper.stop();
	        mapMarker.c();     
	        requestListener.setRequestLocation(latitude, longitude, address1, address2);
	        
	        break;
	    case R.id.action_requestmap_refresh_location:
	    	handled = true;
	    	
	    	// With fine or coarse permission a new fix is requested and placed by
	    	// onLocationUpdate; without either, the default location is used.
	    	mapMarker.c();
	    	// update location
	        
	        // Check whether a location permission has been granted to this application.
			if (( a.a.b.a.b.a(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == 
				PackageManager.PERMISSION_GRANTED) 						
			   || ( a.a.b.a.b.a(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == 
				      PackageManager.PERMISSION_GRANTED))
			{
				
				this.mainActivity.showProgress(true);
				locationHelper.start();
			}
			else
			{
				setDefaultLocation();	
			}
			
			
	        break;
	    default:
	    	handled = super.b0(item);
	    }
		
		return handled;
	}
	
	@Override
	public void onLocationUpdate(Location location) {
		// One-shot: updates stop at the first fix.
		locationHelper.stop();
		locationHelper.setRunning(false);
		this.mainActivity.showProgress(false);
		
		setMarkerLocation(location.getLatitude(), location.getLongitude(), "", "");
		mapMarker.g();
		
		if (latLng != null)
		{
			com.google.android.gms.maps.a mz = com.google.android.gms.maps.b.a(latLng, zoomLevel);
			googleMap.c(mz);
		}	
		
	}
	
	@Override
	public void setLoading(boolean loading) {
		
		// The running flag and start/stop always change together.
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
	public void g(com.google.android.gms.maps.model.c marker) {
		LatLng latLng = marker.b();
		// Empty address text forces a fresh reverse lookup for the new position.
		setMarkerLocation(latLng.b, latLng.c, "", "");		
		mapMarker.g();
	}
	
	@Override
	public void k(com.google.android.gms.maps.model.c marker) {
	}
	
	
	
	@Override
	public void b(com.google.android.gms.maps.model.c marker) {
	}
	
	@Override
	public void d0() {
		super.d0();
		// Cleared so g0 fetches the map again and reruns restoreFromArguments.
		googleMap = null;
		
		if (this.locationHelper != null)
		{
			this.locationHelper.stop();
		}
		this.mainActivity.showProgress(false);
	}
	
	@Override
	public void g0() {
		super.g0();
		if (googleMap == null) {			
		
			googleMap = mapFragment.K0();

			restoreFromArguments();
		}
		
		// No coordinates came from the arguments, so the current location is requested.
		if (latitude == null && longitude == null) {			
			// register for location change events 
			locationHelper.start();
			this.mainActivity.showProgress(true);
		}
	}
	@Override
	public int getTitleResId(Context context) {
		return R.string.titleRequestMap;
	}
	
	@Override
	public String getSubtitle(Context context) {
		return null;
	}

	

	
}

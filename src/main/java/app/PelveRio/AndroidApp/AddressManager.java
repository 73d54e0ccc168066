/*
 * Turns device locations into readable addresses and passes filtered location fixes to a listener.
 * startLocationUpdates checks permission, seeds the listener with the last known GPS or network
 * fix, and registers this object for updates from the GPS provider and, when the device is
 * connected, the network provider. Every fix, initial or later, goes through onLocationChanged,
 * which compares it with lastLocation using isBetterLocation before calling the listener. The
 * geocoding helpers all use one US-locale Geocoder and flatten results through getAddressLines,
 * and getAddress falls back to raw coordinates when no address text comes back. stop clears the
 * running flag and unregisters the updates.
 */
package app.PelveRio.AndroidApp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.support.v4.content.PermissionChecker;
import app.util.AndroidUtils;
import app.util.StringUtils;

public class AddressManager implements LocationListener
{

    // Data Members
    private Context context;
    /**
     * Set true once a provider registration is reached and false when neither provider is enabled
     * or stop runs; a missing permission returns early and leaves it unchanged.
     */
    private boolean running;
    private Geocoder geocoder;
    private LocationManager locationManager;
    private LocationListener2 listener;
    /**
     * Last fix that was passed on to the listener; it starts null, so the first fix is always
     * accepted.
     */
    private Location lastLocation;

    public AddressManager(Context context, LocationListener2 listener)
    {
        this.context 	= context;
        this.listener 	= listener;
        this.running 	= false;
        // Geocoder results use US locale conventions for their address text, whatever the device
        // language.
        this.geocoder   = new Geocoder(context, Locale.US);
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);;
    }

    /**
     * Null-safe equality: two nulls count as equal, and null against a non-null string does not.
     */
    private boolean stringsEqual(String a, String b) {
        if (a == null) 	return (b == null);
        else 			return a.equals(b);
    }

    /**
     * Reads one Address, at the index given by the second argument, and copies its lines into a
     * new list; every caller shown passes 0, the first result. A null or empty list, or an Address
     * whose max line index is -1, gives an empty list.
     */
    public static ArrayList<String> getAddressLines(List<Address> addresses, int maxLinesPerAddress)
    {
        ArrayList<String> addressLines = new ArrayList<String>();

        if (addresses != null)
        {
            if (addresses.size() > 0)
            {
                Address curAddress = addresses.get(maxLinesPerAddress);
                int maxLines = curAddress.getMaxAddressLineIndex();

                if (maxLines >= 0)
                {
                    addressLines = new ArrayList<String>();

                    for (int i = 0; i <= maxLines; i++)
                    {
                        addressLines.add(curAddress.getAddressLine(i));
                    }
                }
            }
        }

        return addressLines;
    }

    /**
     * Asks for one geocoder result and joins its lines, each followed by a newline, so two lines
     * become "line1\nline2\n". If that yields nothing, the coordinates are used instead.
     */
    public String getAddress(Location loc)
    {
        String 	addressString = null;

        if (loc != null)
        {
            try
            {
                StringBuilder sb = new StringBuilder();
                ArrayList<String> addressLines = getAddressesForLocation(loc, 1);

                for (int i = 0; i < addressLines.size(); i++)
                {
                    sb.append(String.format("%s\n", addressLines.get(i)));
                }

                if (sb.length() > 0)
                {
                    addressString = sb.toString();
                }

            } catch (Exception e) {
                Log.e("CityAppSource", "AddressManager.getAddress(Location loc) Exception caught.  " + StringUtils.describeException(e));
                // Setting an empty string here lets the coordinate fallback below take over.
                addressString = "";
            }
        }

        if ((addressString == null || addressString == "") && loc != null)
        {
            // %s uses Double.toString, so 33.8 and -117.9 give "33.8, -117.9". A null location
            // leaves the address null.
            addressString = String.format("%s, %s", loc.getLatitude(), loc.getLongitude());
        }

        return addressString;
    }

    /**
     * Unlike getAddressesForLocation, an IOException from the geocoder reaches the caller.
     * Whatever maxResults is, only the lines of the first Address are returned.
     */
    public ArrayList<String> getAddressesAt(double latitude, double longitude, int maxResults) throws IOException
    {
        ArrayList<String> addressesAt = new ArrayList<String>();
        List<Address> addresses;

        addresses 	= geocoder.getFromLocation(latitude, longitude, maxResults);
        addressesAt = getAddressLines(addresses, 0);

        return addressesAt;
    }

    /**
     * Any exception is logged and swallowed, so a null location or a geocoder failure both give an
     * empty list.
     */
    public ArrayList<String> getAddressesForLocation(Location loc, int maxAddresses)
    {
        ArrayList<String> addresses = new ArrayList<String>();
        List<Address> locAddresses;

        try
        {
            if (loc != null)
            {
                locAddresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), maxAddresses);
                addresses 	 = getAddressLines(locAddresses, 0);
            }

        } catch (Exception e) {

            Log.e("CityAppSource", "AddressManager.getAddress(Location loc, int maxAddresses) Exception caught.  " 	  	+
                    StringUtils.describeException(e));
        }

        return addresses;
    }

    public String formatCoordinates(Location loc)
    {
        String coordStr = "";

        if (loc != null)
        {
            // %f uses six decimals in the default locale, for example "Latitude: 33.800000,
            // Longitude: -117.900000"; a null location gives an empty string.
            coordStr = String.format("Latitude: %f, Longitude: %f", loc.getLatitude(), loc.getLongitude());
        }

        return coordStr;
    }

    /**
     * Forward-geocodes free text and keeps only the first match. It returns null when nothing
     * matches, and IOException propagates to the caller.
     */
    public LatLng geocodeAddress(String location) throws IOException
    {
        LatLng  coords	= null;

        List<Address> addresses = geocoder.getFromLocationName( location, 1);

        if (addresses.size() > 0)
        {
            coords = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
        }

        return coords;
    }

    public boolean isRunning()
    {
        return running;
    }

    /**
     * Time is checked before accuracy. A fix more than two minutes newer always wins, and one more
     * than two minutes older always loses. Example: a fix 30 s newer at 50 m accuracy against one
     * at 20 m is less accurate by 30. It is accepted only through the last branch, and only if
     * both fixes come from the same provider.
     */
    protected boolean isBetterLocation(Location newLocation, Location currentBestLocation)
    {
        if (currentBestLocation == null)
        {
            return true;
        }

        // Two minutes in milliseconds
        long    timeDelta                   = newLocation.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer        = timeDelta > 120000L;
        boolean isSignificantlyOlder        = timeDelta < -120000L;
        boolean isNewer                     = timeDelta > 0;

        if (isSignificantlyNewer)
        {
            return true;
        }
        else if (isSignificantlyOlder)
        {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int     accuracyDelta               = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate              = accuracyDelta > 0;
        boolean isMoreAccurate              = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = stringsEqual(newLocation.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate)
        {
            return true;

        } else if (isNewer && !isLessAccurate)
        {
            return true;

        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
        {
            return true;
        }

        return false;
    }

    public boolean isGpsEnabled()
    {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void setRunning(boolean running)
    {
        this.running = running;
    }

    public void start()
    {
        startLocationUpdates(true);
    }

    /**
     * The context must be a MainActivity or the cast throws. When permission is missing, this
     * method returns without registering anything and does not retry; it must be called again
     * after the grant.
     */
    public void startLocationUpdates(boolean checkPermissions)
    {
        Location location;
        boolean isGPSEnabled;
        boolean isNetworkEnabled;
        MainActivity activity = (MainActivity)context;

        Log.v("CityAppSource", "AddressManager.start(" + checkPermissions + ")");

        // Without location permission, request it unless the activity reports it as granted, and stop here.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PermissionChecker.PERMISSION_GRANTED &&
                PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PermissionChecker.PERMISSION_GRANTED)
        {
            if (activity.isLocationPermissionGranted() == false)
            {
                // Request code 100 identifies this request when the permission result comes back
                // to the activity.
                ActivityCompat.requestPermissions((Activity)context, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
                }, 100);
            }

            return;
        }

        // Getting GPS status
        isGPSEnabled = isGpsEnabled();

        // Getting network status
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With neither provider enabled nothing is registered and running is false.
        if (!isGPSEnabled && !isNetworkEnabled) {

            // no network provider is enabled
            setRunning(false);
        }
        else
        {
            location = null;

            // First get location from the GPS if it is enabled...
            if (isGPSEnabled)
            {
                try {

                    // The GPS last-known fix is preferred. The network one is read below only if
                    // GPS gave none. When both give the same fix to onLocationChanged, the second
                    // call has zero time and accuracy difference and is rejected, so the listener
                    // hears it once.
                    location = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );

                    // Let the listener know about the initial condition...
                    if (location != null)
                    {
                        onLocationChanged(location);
                    }

                    setRunning(true);
                    // A minimum time of 0 ms and a minimum distance of 10 m: updates arrive as
                    // often as the provider sends them, but only after moving at least 10 m.
                    locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0L, 10.0F, this);

                } catch (SecurityException e) {
                    Log.e("CityAppSource", "AddressManager.start() isGPS Enabled code block, Exception caught.  " + StringUtils.describeException(e));
                }
            }

            // ...then get location from the network if it is enabled
            if (isNetworkEnabled && AndroidUtils.isNetworkConnected(context))
            {
                try {

                    if (location == null)
                    {
                        location = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
                    }

                    // Let the listener know about the initial condition...
                    if (location != null)
                    {
                        onLocationChanged(location);
                    }

                    setRunning(true);
                    locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0L, 10.0F, this);

                } catch (SecurityException e) {
                    Log.e("CityAppSource", "AddressManager.start() isNetworkEnabled code block, Exception caught.  " + StringUtils.describeException(e));
                }

            }

        }

    }

    public void stop()
    {
        running = false;

        try {
            // One removeUpdates call unregisters this listener from both providers.
            locationManager.removeUpdates(this);

        } catch (SecurityException e) {
            Log.e("CityAppSource", "AddressManager.stop() Exception caught.  " + StringUtils.describeException(e));
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // lastLocation changes only when a fix is accepted, so each new fix is compared with the
        // last accepted one, not the last received one.
        if (isBetterLocation(location, lastLocation))
        {
            lastLocation = location;
            listener.onLocationUpdate(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        provider.equals(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        provider.equals(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        // OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE are routed to onProviderDisabled, and
        // AVAILABLE to onProviderEnabled.
        switch (status)
        {
            case LocationProvider.OUT_OF_SERVICE:
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                this.onProviderDisabled(provider);
                break;

            case LocationProvider.AVAILABLE:
                this.onProviderEnabled(provider);
        }
    }
}

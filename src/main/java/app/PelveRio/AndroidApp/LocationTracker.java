/*
 * Gets a one-off device location for a MainActivity: the constructor calls startLocation, which
 * checks the location permissions and asks for them if neither is granted. With permission, it
 * registers this listener with the network provider and, only if that gave no cached fix, with
 * GPS. It then copies the provider's last known location into lastLocation, latitude and
 * longitude. The listener callbacks are empty, so those fields change only when startLocation runs
 * again. stopLocationUpdates unregisters the listener.
 */
package app.PelveRio.AndroidApp;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class LocationTracker extends Service implements LocationListener {

    /**
     * startLocation casts this to MainActivity and to Activity, so it must be the main activity
     * for the permission requests to work.
     */
    private final Context context;

    /**
     * Holds the GPS provider state from the last startLocation call. It is cleared when permission
     * is missing and by stopLocationUpdates.
     */
    boolean gpsEnabled = false;

    boolean networkEnabled = false;


    /**
     * The last fix read by startLocation. It stays null until a provider has a cached location.
     */
    Location lastLocation;

    /**
     * Cached coordinate. It is 0.0 until a fix has been read, and getLatitude returns that default
     * when lastLocation is null.
     */
    double latitude;

    double longitude;

    protected LocationManager locationManager;


    /**
     * Permission checks and any permission dialog happen here, during construction, because the
     * constructor calls startLocation.
     */
    public LocationTracker(Context context) {

        this.context = context;
        startLocation();

    }
                                                           
    public double getLatitude(){

        if(lastLocation != null){

            latitude = lastLocation.getLatitude();

        }

        return latitude;
    }

    /**
     * Returns the fix read during this call or an earlier one, possibly null. Any exception,
     * including a failed MainActivity cast, is logged and does not propagate.
     */
    public Location startLocation() {

        try {
            MainActivity activity = (MainActivity) this.context;

            // Both checks are joined with &&, so holding either fine or coarse permission is
            // enough to reach the provider branch.
            if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                gpsEnabled = false;
                // Request code 100 is used here. No request is made when the activity reports that
                // permission is already granted.
                if (!activity.isLocationPermissionGranted())
                    ActivityCompat.requestPermissions((Activity) this.context,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            100);
            } else {

                locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (gpsEnabled || networkEnabled){

                    // The network provider is tried first. GPS is used below only as a fallback.
                    if (networkEnabled) {
                        // This repeats the outer permission check, and this path uses request code
                        // 0.
                        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            gpsEnabled = false;
                            ActivityCompat.requestPermissions((Activity) this.context,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                    0);
                        } else {
                            // The minimum interval is 1000 * 60 = 60000 ms and the minimum
                            // distance is 10 metres.
                            locationManager.requestLocationUpdates(
                                    LocationManager.NETWORK_PROVIDER,
                                    1000 * 60,
                                    10,
                                    this);
                            Log.d("Network", "Network");
                            if (locationManager != null) {
                                lastLocation = locationManager
                                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                if (lastLocation != null) {
                                    latitude = lastLocation.getLatitude();
                                    longitude = lastLocation.getLongitude();
                                }
                            }
                        }
                    }

                    // GPS is used only when the network branch left lastLocation null, for example
                    // when the network provider is disabled or has no cached fix.
                    if (gpsEnabled && lastLocation == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                1000 * 60,
                                10,
                                this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            lastLocation = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                            }
                        }
                    }
                }
            }
        } catch (Exception e){
            // The exception is logged and lastLocation is returned unchanged, so a caller cannot
            // tell a failure from having no fix.
            Log.e("getLocation", e.getMessage());
        }

        return lastLocation;
    }

    public double getLongitude(){

        if(lastLocation != null){

            longitude = lastLocation.getLongitude();

        }


        return longitude;
    }


    /**
     * locationManager is set only on the permission-granted path, so nothing is unregistered if
     * startLocation never got that far. removeUpdates unregisters this listener for every
     * provider.
     */
    public void stopLocationUpdates(){

        if(locationManager != null){

            gpsEnabled = false;

            locationManager.removeUpdates( LocationTracker.this);

        }
    }


    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }


    @Override
    public void onLocationChanged(Location location) {

    }


    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

}

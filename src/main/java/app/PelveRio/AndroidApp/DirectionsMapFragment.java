/*
 * Shows one destination from the fragment arguments (Latitude, Longitude, Title, Description,
 * ScreenTitle) as a marker on a child SupportMapFragment, and opens a Google Maps directions URL
 * from the tracker's current position to that point. onCreateView creates the LocationTracker and
 * takes the child fragment manager. onActivityCreated then finds or adds the map fragment.
 * onResume fetches the map, starts tracking and builds the marker and camera, and onPause undoes
 * this so the next resume rebuilds it. setLocationTracking starts or stops the tracker, and
 * cleanUp drops the destination and tracker and removes the map fragment.
 */
package app.PelveRio.AndroidApp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import app.util.StringUtils;

public class DirectionsMapFragment extends android.support.v4.app.Fragment implements DetailCallbacks, View.OnClickListener, LoadingListener {
    /**
     * Non-null only between the setup in onResume and the next onPause; cleanUp also clears it.
     */
    private GoogleMap map;
    /**
     * Last marker added by onResume; its info window is shown there and hidden again in
     * onDestroyView.
     */
    private Marker marker;
    private String title;
    private String description;
    /**
     * Destination for both directions URLs; built from the Latitude and Longitude arguments, which
     * default to 0.0.
     */
    private LatLng position;
    /**
     * Source of the start point in directions URLs; replaced on each onCreateView and set to null
     * by cleanUp, hence the null checks elsewhere.
     */
    private LocationTracker tracker;
    /**
     * Set in onActivityCreated and read by onResume, which needs it to be non-null.
     */
    private SupportMapFragment mapFragment;
    /**
     * Child fragment manager, so the map fragment is nested inside this fragment's own layout.
     */
    private android.support.v4.app.FragmentManager fragmentManager;
    /**
     * Kept by this instance across view re-creation. It must be detached from its old parent
     * before it is reused.
     */
    private View cachedView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reuses a map fragment that is already registered from an earlier view instead of adding
        // a second one.
        this.mapFragment = (SupportMapFragment) this.fragmentManager.findFragmentById(R.id.map);

        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            android.support.v4.app.FragmentTransaction ft = this.fragmentManager.beginTransaction();
            // Places the new map fragment into the R.id.map container of the inflated layout.
            ft.replace(R.id.map, mapFragment);
            ft.commit();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.directions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;

        // Makes onCreateOptionsMenu run so the directions item is added.
        setHasOptionsMenu(true);

        // A new tracker per created view; onDestroyView and onPause stop it, and onResume starts
        // it.
        this.tracker = new LocationTracker(getActivity());

        if (cachedView != null) {
            // A view still attached to its old parent can't be added to a new container, so it is
            // detached first.
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            if (parent != null) {
                parent.removeView(cachedView);
            }
        }

        // If inflation fails, the view cached by an earlier onCreateView is returned. On a
        // first-time failure that is null.
        try {
            view = inflater.inflate(R.layout.fragment_map_simple, container, false);
            cachedView = view;
        }

        catch (InflateException e) {
            // return the cached view as it is
            Log.e("PelveRioSource", "MapSimpleFragment.onCreateView() Exception caught.  " + StringUtils.describeException(e));
        }

        setHasOptionsMenu(true);

        // Must be set before onActivityCreated reads it.
        this.fragmentManager = getChildFragmentManager();

        return cachedView;
    }

    @Override
    public void onDestroyView() {
        if(tracker != null) {
            // Stops location updates once the view goes, even if onPause has already done so.
            tracker.stopLocationUpdates();
        }

        super.onDestroyView();
        // marker is set only in onResume, so this requires onResume to have run.
        this.marker.hideInfoWindow();
    }

    @Override
    public void cleanUp() {
        try {
            this.title = null;
            this.description = null;
            this.position = null;

            if(this.tracker != null) {
                tracker.stopLocationUpdates();
                tracker = null;
            }

            // Remove the map from the fragment manager...
            SupportMapFragment map = (SupportMapFragment) this.getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
            if (map != null) {
                android.support.v4.app.FragmentTransaction fragmentMgt = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentMgt.remove(map);
                fragmentMgt.commit();
            }

            this.map = null;
        } catch (Exception e) {
            // Eat any errors.
            Log.e("PelveRioSource", "MapSimpleFragment.cleanUp() Exception caught.  " + StringUtils.describeException(e));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false when the directions launch throws, because the catch doesn't change it.
        boolean retVal = false;

        try {
            if(item.getItemId() == R.id.directions) {
                retVal = true;
                // Locale.ENGLISH keeps the decimal point. %f gives six decimals, so tracker
                // 33.8,-117.9 and position 33.83,-117.91 give
                // saddr=33.800000,-117.900000&daddr=33.830000,-117.910000.
                String geoUri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f", tracker.getLatitude(), tracker.getLongitude(), this.position.latitude, this.position.longitude);
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
                startActivity(i);
            }
            else {
                retVal = super.onOptionsItemSelected(item);
            }
        }

        catch(Exception e) {
            Log.e("PelveRioSource", "MapSimpleFragment.onOptionsItemSelected() Exception caught.  " + StringUtils.describeException(e));
        }

        return retVal;
    }

    @Override
    public void setLocationTracking(boolean state) {
        // true starts tracking and false stops it; nothing happens while no tracker exists.
        if(state) {
            if(tracker != null) {
                tracker.startLocation();
            }
        }

        else {
            if(tracker != null) {
                tracker.stopLocationUpdates();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing map makes the next onResume rebuild the map, the marker and the camera.
        map = null;

        if (this.tracker != null) {
            tracker.stopLocationUpdates();
        }
    }

    @Override
    public int getTitleResId(Context activity) {
        return R.string.titleMap;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setup runs only while map is null, which means on the first onResume and after onPause.
        if (map == null) {
            // Fetches the map from the fragment set up in onActivityCreated, which runs before the
            // first onResume.
            this.map = this.mapFragment.getMap();

            if (this.tracker != null) {
                tracker.startLocation();
            }

            Bundle b = getArguments();

            // Grab all parameters from the calling fragment.
            double latitude = b.getDouble("Latitude", 0.0);
            double longitude = b.getDouble("Longitude", 0.0);

            String ScreenTitle = b.getString("ScreenTitle", "");

            // Changes the activity title only for a non-empty ScreenTitle; otherwise the current
            // title stays.
            if (ScreenTitle != null) {
                if (ScreenTitle.length() > 0) {
                    getActivity().setTitle(ScreenTitle);
                }
            }


            this.title = b.getString("Title", "");
            this.description = b.getString("Description", "");
            this.position = new LatLng(latitude, longitude);

            com.google.android.gms.maps.model.MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(this.position);
            markerOptions.title(this.title);
            markerOptions.draggable(false);
            markerOptions.snippet(this.description);
            // defaultMarker takes a hue in degrees, from 0 to 360.
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210.0F));

            // The map keeps its markers across pause and resume, so the previous one goes first.
            if (this.marker != null) {
                this.marker.remove();
            }
            this.marker = this.map.addMarker(markerOptions);
            // Opens the info window at once, so the title and snippet are visible without a tap.
            this.marker.showInfoWindow();

            if (this.position != null) {
                // Centres on the destination at zoom level 12; moveCamera jumps without animation.
                CameraUpdate defaultLocation = CameraUpdateFactory.newLatLngZoom(this.position, 12);
                this.map.moveCamera(defaultLocation);
            }
        }
    }

    @Override
    public String getSubtitle(Context activity) {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Builds the same URL as the directions menu item, for any view that has this fragment as
        // its click listener.
        String geoUri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f", tracker.getLatitude(), tracker.getLongitude(), this.position.latitude, this.position.longitude);
        Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
        startActivity(i);
    }
}

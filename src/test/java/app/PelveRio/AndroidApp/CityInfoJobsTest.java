/*
 * Robolectric UI tests that drive the City Info tab through the base class's launch, selectTab,
 * top and idle. They click list rows and buttons, then read the new top fragment's views, the
 * started intents and the map marker. The page checks also fetch each item's page over HTTP from
 * the configured base URL, so that server must answer. Phone and location flows grant permissions
 * through the shadow application before the step that needs them.
 */
package app.PelveRio.AndroidApp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import app.data.CityInfoProvider;
import app.model.CityInfoItem;
import app.util.AppConfig;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CityInfoJobsTest extends AppTestBase
{
	// City Info lists 8 items; an item's page loads base URL + code + ?lang= and the server has each page; Call 311 dials; Library Locations opens the branches
	@Test
	public void cityInfoItemsPagesAndCall311() throws Exception
	{
		ListView list = openCityInfo();
		assertEquals(8, list.getAdapter().getCount());
		// getView builds row 2 fresh, with no convert view, so its text and click listener can be
		// checked directly.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Fire Stations", ((TextView) row.findViewById(R.id.CommunitInfoDescription)).getText().toString());
		row.performClick();
		// Each click is followed by idle() so queued work runs before top() reads the new
		// fragment.
		idle();
		View v = top().getView();
		String url = shadowOf((WebView) v.findViewById(R.id.myWebView)).getLastLoadedUrl();
		assertEquals(AppConfig.getCityInfoBaseUrl() + "FireStations?lang=en", url);
		// page() fetches the same URL the WebView was given, so the test also proves the server
		// serves it.
		assertTrue(page(url).contains("<h1>Fire Stations</h1>"));
		// Every item but LibraryLoc must have a Spanish page; LibraryLoc opens the branch list
		// checked at the end of this test instead.
		for (CityInfoItem item : CityInfoProvider.getCityInfoItems())
			if (!item.getCode().equals("LibraryLoc"))
				assertTrue(page(AppConfig.getCityInfoBaseUrl() + item.getCode() + "?lang=es").contains("<h1>"));
		assertEquals("Fire Stations", activity.getTitle().toString());
		v.findViewById(R.id.btnCall311).performClick();
		// getNextStartedActivity takes the intent off the queue, so each one is read once.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:311", call.getDataString());
		// The home item goes back; the list is read again from the fragment now on top, and its
		// row 4 is Library Locations.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		idle();
		list = ((CommunityInfoFragment) top()).getListView();
		list.getAdapter().getView(4, null, list).performClick();
		idle();
		assertTrue(top() instanceof LibraryFragment);
	}

	// The branches from /LibraryBranch with their pictures; a branch's detail shows name, address, phone, hours; call, directions, map
	@Test
	public void libraryBranchesAndDetail()
	{
		// Granted before the click so the phone number can start ACTION_CALL.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		ListView list = openLibraries();
		assertEquals(8, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Heritage Center Reading Room", ((TextView) row.findViewById(R.id.txt)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.cur)).getText().toString().startsWith("240 Old Town Street"));
		assertEquals(R.drawable.lib_heritage_center_readingroom, shadowOf(((ImageView) row.findViewById(R.id.flag)).getDrawable()).getCreatedFromResId());
		// performItemClick goes through the list's item click listener, not the row view's own
		// click.
		shadowOf(list).performItemClick(1);
		idle();
		LibraryDetailFragment detail = (LibraryDetailFragment) top();
		View v = detail.getView();
		assertEquals("Heritage Center Reading Room", activity.getTitle().toString());
		// The detail joins the two address lines with CRLF.
		assertEquals("240 Old Town Street\r\nPelveRio, CA 90001", ((TextView) v.findViewById(R.id.addressL1)).getText().toString());
		assertEquals("555-0121", ((TextView) v.findViewById(R.id.phoneNumba)).getText().toString());
		assertEquals("Tue-Sat 10am-5pm", ((TextView) v.findViewById(R.id.libHours)).getText().toString().trim());
		assertEquals(R.drawable.lib_heritage_center_readingroom, shadowOf(((ImageView) v.findViewById(R.id.libPicDetail)).getDrawable()).getCreatedFromResId());
		v.findViewById(R.id.phoneNumba).performClick();
		Intent call = nextIntent(Intent.ACTION_CALL);
		assertEquals("tel:555-0121", call.getDataString());
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_getDirections));
		// Coordinates are written with six decimals; only the destination part is checked here.
		assertTrue(nextIntent(Intent.ACTION_VIEW).getDataString().endsWith("&daddr=34.053000,-118.245000"));
		v.findViewById(R.id.addressL1).performClick();
		idle();
		assertEquals("Heritage Center Reading Room", marker().getTitle());
	}

	// The map puts a marker at the place; once location permission is granted, Directions opens a maps URL from the device location
	@Test
	public void directionsMapMarkerAndPermissionFlow()
	{
		ListView list = openLibraries();
		list.getAdapter().getView(0, null, list).findViewById(R.id.seeOnMap).performClick();
		idle();
		Marker m = marker();
		assertEquals(34.0561, m.getPosition().latitude, 1e-9);
		assertEquals(-118.2365, m.getPosition().longitude, 1e-9);
		// Opening the map asks for location permission with request code 100, the code the result
		// delivered below must echo.
		assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
		String[] perms = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// An enabled network provider and a fresh simulated fix give the directions code a device
		// location to start from.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(34.1);
		here.setLongitude(-118.3);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		// Robolectric does not answer the permission request itself, so the test hands the granted
		// result to the activity.
		activity.onRequestPermissionsResult(100, perms, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		top().onOptionsItemSelected(new RoboMenuItem(R.id.directions));
		// saddr comes from the simulated fix and daddr from the branch, both with six decimals.
		assertEquals("http://maps.google.com/maps?saddr=34.100000,-118.300000&daddr=34.056100,-118.236500", nextIntent(Intent.ACTION_VIEW).getDataString());
	}

	// The Other Apps button and its row open the community map page
	@Test
	public void otherAppsOpenCommunityMap()
	{
		launch();
		// Tab 4 holds the Other Apps screen; the button and the row must start the same view
		// intent.
		selectTab(4);
		View v = top().getView();
		v.findViewById(R.id.btnARM).performClick();
		assertEquals("http://webapps.city.example/communitymap", nextIntent(Intent.ACTION_VIEW).getDataString());
		v.findViewById(R.id.rowARM).performClick();
		assertEquals("http://webapps.city.example/communitymap", nextIntent(Intent.ACTION_VIEW).getDataString());
	}

	/** The body of a page; fails on an HTTP error. */
	private static String page(String url) throws Exception
	{
		try (InputStream in = new URL(url).openStream())
		{
			// The whole body is read and decoded as UTF-8; try-with-resources closes the stream on
			// return or on error.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private ListView openCityInfo()
	{
		launch();
		// Tab 2 is City Info, and its top fragment is the item list.
		selectTab(2);
		return ((CommunityInfoFragment) top()).getListView();
	}

	private ListView openLibraries()
	{
		ListView list = openCityInfo();
		// Row 4 is Library Locations; after idle() the branch list fragment is on top.
		list.getAdapter().getView(4, null, list).performClick();
		idle();
		return ((LibraryFragment) top()).getListView();
	}

	/** The next started activity's intent, skipping permission requests. */
	private Intent nextIntent(String action)
	{
		Intent i = shadowOf(activity).getNextStartedActivity();
		// Intents with other actions, such as permission requests, are dropped; if the queue runs
		// out first the result is null and the caller's next call fails the test.
		while (i != null && !action.equals(i.getAction()))
			i = shadowOf(activity).getNextStartedActivity();
		return i;
	}

	private Marker marker()
	{
		ViewGroup map = top().getView().findViewById(R.id.map);
		// The map view under test keeps the Marker as the tag of the first child of its first
		// child, so title and position are read from there.
		return (Marker) ((ViewGroup) map.getChildAt(0)).getChildAt(0).getTag();
	}
}

/*
 * Hosts the app's five tabs, each with its own stack of fragments, and answers navigation
 * callbacks from those fragments. Forward callbacks build a fragment, attach a Bundle of arguments
 * and push it onto the current tab. Answering callbacks pop the top fragment with a result Bundle
 * whose "caller" key names the screen that produced it. onCreate also checks Google Play services
 * and starts a background push registration when no stored registration matches the app's version
 * code. Permission results for request codes 100 and 101 go to the fragment on top of the current
 * stack and are recorded in two flags.
 */
package app.PelveRio.AndroidApp;

import android.Manifest;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.calendar.event.ReminderStore;
import app.model2.Choice;
import app.model2.ScheduleEntry;
import app.model2.ServiceRequest;
import app.util.AndroidUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity 
extends TabbedStackActivity
implements 
	ComponentCallbacks2,
	HomeFragment.HomeFragmentListener,
	RequestDescFragment.RequestDescFragmentListener,
	PickListFragment.PickListFragmentListener,
	PickListMultipleFragment.PickListMultipleFragmentListener,
	RequestMapFragment.RequestMapListener,
	SubmitRequestFragment.SubmitListener,
	PlaceActionListener, 
	PlaceListener,
	CalendarSummaryFragment.CalendarSummaryListener,
	CalendarDetailFragment.CalendarDetailListener,
	CommunityInfoFragment.CommunityInfoFragmentListener,
	CommunityInfoDetailFragment.MapPointListener,
	LibraryFragment.LibraryFragmentListener,
	LibraryDetailFragment.LibraryDetailsFragmentListener
{
	/**
	 * Application context, set in onCreate and used by the background registration.
	 */
	private Context appContext;
	private GoogleCloudMessaging gcm;
	/**
	 * Read from the "pushSenderId" manifest meta-data and passed to GCM's register call.
	 */
	private String senderId;
	private String registrationId;
	private ReminderStore pushClient;
	/**
	 * Id found under an older version code, handed to savePushRegistration together with the new
	 * id; null when none was found.
	 */
	private String staleRegistrationId;
	/**
	 * Both permission flags become true once a result for that permission arrives in
	 * onRequestPermissionsResult, whether or not it was granted.
	 */
	private boolean storagePermissionGranted;
	private boolean locationPermissionGranted;

	/**
	 * Returns true only when Google Play services is usable. A recoverable problem shows the
	 * platform's error dialog with request code 9000; otherwise the overridden finish runs, which
	 * also exits the process.
	 */
	private boolean checkPlayServices() 
	{
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) 
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						9000).show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}

	// Returns the stored id only if it was saved by the current app version.
	private String getRegistrationId(Context context) 
	{
		Choice registration = pushClient.getPushRegistration();
		String regId = registration.getRegistrationId();
		// Example: an id stored under version code 5 while the app is now 6 is kept as stale and
		// "" is returned, which makes onCreate register again.
		if (regId != null) 
		{
			if (registration.getVersionCode() == AndroidUtils.getVersionCode(context)) 
			{
				return regId;
			}
			// Kept so the next savePushRegistration call receives the old id along with the new one.
			this.staleRegistrationId = regId;
		}
		return "";
	}

	/**
	 * Maps a Calendar day constant (SUNDAY is 1 through SATURDAY 7) to its string resource id; any
	 * other value gives 0.
	 */
	public static int getDayLabel(Context context, int dayOfWeek)
	{
		int result = 0;
		switch(dayOfWeek)
		{
		case Calendar.SUNDAY: result = R.string.labelCalendarSunday; break;
		case Calendar.MONDAY: result = R.string.labelCalendarMonday; break;
		case Calendar.TUESDAY: result = R.string.labelCalendarTuesday; break;
		case Calendar.WEDNESDAY: result = R.string.labelCalendarWednesday; break;
		case Calendar.THURSDAY: result = R.string.labelCalendarThursday; break;
		case Calendar.FRIDAY: result = R.string.labelCalendarFriday; break;
		case Calendar.SATURDAY: result = R.string.labelCalendarSaturday; break;
		}
		return result;
	}

	/**
	 * GCM's register call blocks, so it runs in an AsyncTask. The new id is saved with the current
	 * version code, so getRegistrationId accepts it on the next start.
	 */
	private void registerInBackground() 
	{
		new AsyncTask<Object, Object, Object>() 
		{
			@Override
			protected String doInBackground(Object... unused) 
			{
				String msg = "";
				try 
				{
					// gcm is normally set in onCreate; this covers a field that is still null.
					if (gcm == null) 
					{
						gcm = GoogleCloudMessaging.getInstance(appContext);
					}
					registrationId = gcm
							.register(senderId);

					pushClient.savePushRegistration(registrationId,
							AndroidUtils.getVersionCode(appContext), staleRegistrationId);
					msg = "";
				} 
				catch (Exception ex) 
				{
					// When register throws, savePushRegistration is skipped, so the stored entry
					// still fails the check in getRegistrationId and the next onCreate registers
					// again.
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Object msg) 
			{
			}
		}.execute(null, null, null);
	}

	@Override
	public Fragment createRootFragment(int tabIndex) 
	{
		Fragment root;
		// Indexes follow the label order given to setupTabs in onCreate: home, calendar, city
		// info, history, other apps. Unknown indexes fall back to home.
		switch(tabIndex)
		{
		case 0: 
			root = new HomeFragment();
			break;
		case 1:
			root = new CalendarSummaryFragment();
			break;
		case 2:
			root = new CommunityInfoFragment();
			break;
		case 3: 
			root = new MyHistoryFragment2();
			break;
		case 4:
			root = new OtherAppsFragment();
			break;
		default:
			root = new HomeFragment();
			break;
		}
		return root;
	}

	@Override
	public void launchPicker(int[] items, String listType, int titleResId) 
	{
		// listType travels into PickListFragment, and onItemPicked puts the listType it receives
		// back into the result bundle, so the receiver can tell which list answered.
		Fragment f = new PickListFragment();
		Bundle b = new Bundle();
		b.putString("listType", listType);
		b.putIntArray("items", items);
		f.setArguments(b);
		this.pushToCurrentTab(f);
		super.setTitleRes(titleResId);
	}

	@Override
	public void showMap(double latitude, double longitude, String description,
			String title) 
	{
		// The three map callbacks fill DirectionsMapFragment with the same keys and reuse the
		// title as "ScreenTitle".
		Fragment f = new DirectionsMapFragment();
		Bundle b = new Bundle();
		b.putDouble("Latitude", latitude);
		b.putDouble("Longitude", longitude);
		b.putString("Description", description);
		b.putString("Title", title);
		b.putString("ScreenTitle", title);
		f.setArguments(b);
		this.pushToCurrentTab(f);
	}

	@Override
	public void onItemsPicked(String listType, ArrayList<Integer> selectedItems) 
	{
		// Result for the multiple picker carries the list under "selectedValues", while
		// launchMultiPicker passes the initial selection as "selectedItems".
		Bundle b = new Bundle();
		b.putString("caller", "PickListMultiple");
		b.putString("listType", listType);
		b.putIntegerArrayList("selectedValues", selectedItems);
		super.popFragment(b);
	}

	@Override
	public void onArchivedRequestSelected(ServiceRequest request) 
	{
		MyHistoryArchiveDetailFragment f = new MyHistoryArchiveDetailFragment();
		f.setRequest(request);
		this.pushToCurrentTab(f);
	}

	@Override
	public void onLibrarySelected()
	{
		// Pushes LibraryFragment with an empty argument bundle.
		Fragment f = new LibraryFragment();
		Bundle b = new Bundle();
		f.setArguments(b);
		this.pushToCurrentTab(f);
	}

	@Override
	public void finish()
	{
		// Closes more than this activity where the platform allows it: from Lollipop the whole
		// task is finished and removed from recents, from Jelly Bean every activity below it with
		// the same affinity is finished, and before that only this one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			super.finishAndRemoveTask();
		}
		else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			super.finishAffinity();
		}
		else
		{
			super.finish();
		}
		// also ends the process, not only the activities
		System.exit(0);
	}

	@Override
	public void launchMultiPicker(int[] items, String listType,	ArrayList<Integer> selectedItems, int titleResId) 
	{
		Fragment f = new PickListMultipleFragment();
		Bundle b = new Bundle();
		b.putString("listType", listType);
		b.putIntArray("items", items);
		b.putIntegerArrayList("selectedItems", selectedItems);
		f.setArguments(b);
		this.pushToCurrentTab(f);
		super.setTitleRes(titleResId);
	}

	@Override
	public void onArchivedRequestsFound(List<ServiceRequest> requests) 
	{
		MyHistoryArchiveFragment f = new MyHistoryArchiveFragment();
		f.setItems(requests);
		this.pushToCurrentTab(f);
	}

	@Override
	public void onEntryPicked(ScheduleEntry event) 
	{
		// Calendar, history and submit fragments receive their model objects through setters
		// rather than through the argument Bundle.
		CalendarDetailFragment f = new CalendarDetailFragment();
		f.setEvent(event);
		this.pushToCurrentTab(f);
	}

	@Override
	public void onRequest() 
	{
		this.pushToCurrentTab(new RequestDescFragment());
	}

	@Override
	public void onShowMap(String eventName, String locationName, double latitude, double longitude) 
	{
		Fragment f = new DirectionsMapFragment();
		Bundle b = new Bundle();
		b.putString("Title", eventName);
		b.putString("Description", locationName);
		b.putDouble("Latitude", latitude);
		b.putDouble("Longitude", longitude);
		b.putString("ScreenTitle", eventName);
		f.setArguments(b);
		this.pushToCurrentTab(f);
	}

	@Override
	public void showDisclaimer() 
	{
		Fragment f = new DisclaimerFragment();
		this.pushToCurrentTab(f);
	}

	@Override
	public void onResendRequest(ServiceRequest request) 
	{
		// A resent request takes the same path as a newly described one in onRequestDescribed.
		SubmitRequestFragment f = new SubmitRequestFragment();
		f.setRequest(request);
		this.pushToCurrentTab(f);
	}

	public boolean isStoragePermissionGranted()
	{
		// True once any storage result has arrived, granted or not; onRequestPermissionsResult
		// uses this to handle only the first one.
		return this.storagePermissionGranted;
	}

	@Override
	public void onRequestDescribed(ServiceRequest request) 
	{
		SubmitRequestFragment f = new SubmitRequestFragment();
		f.setRequest(request);
		this.pushToCurrentTab(f);
	}

	public boolean isLocationPermissionGranted()
	{
		return this.locationPermissionGranted;
	}

	@Override
	public void onResult(String title, String message) 
	{
		// Pops the top two fragments without a result bundle. A null message skips the alert, so a
		// title alone shows nothing.
		this.popFragments(null, 2);
		if (message != null)
			AndroidUtils.showAlert(this, title, message);
	}

	public void hideKeyboard()
	{
		// Needs a focused view for its window token; with none focused nothing happens.
		// HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = this.getCurrentFocus();
		if (view != null) 
		{  
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if (getIntent().getExtras() != null)
		{
			// An "EXIT" extra set to true closes the app through the overridden finish, which
			// exits the process, so none of the setup below runs. The other two branches run the
			// same setup.
			if (getIntent().getExtras().getBoolean("EXIT", false))
			{
				this.finish();
			}
			else
			{
				DisplayMetrics metrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	
				this.setContentView(R.layout.main);
	
				appContext = getApplicationContext();
				// Registers for application-wide memory callbacks so that onTrimMemory is called;
				// onDestroy undoes this.
				this.registerComponentCallbacks(this);
	
				if (checkPlayServices())
				{
					// pushClient has to exist before getRegistrationId, which reads the stored
					// registration from it, and senderId has to be set before registerInBackground
					// uses it.
					pushClient = new ReminderStore();
					senderId = AndroidUtils.getMetaDataString(appContext, "pushSenderId");
					gcm = GoogleCloudMessaging.getInstance(this);
					registrationId = getRegistrationId(appContext);
					if (registrationId.isEmpty()) 
					{
						registerInBackground();
					}
				}
	
				// The label order here defines the tab indexes passed to createRootFragment.
				this.setupTabs(R.id.main_container, R.string.app_name, new int[] 
						{
								R.string.tabHome,
								R.string.tabCalendar,
								R.string.tabCityInfo,
								R.string.tabMyHistory,
								R.string.tabOtherApps
						});
			}
		}
		else
		{
			// No extras at all: the same setup as the non-exit branch above.
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			this.setContentView(R.layout.main);

			appContext = getApplicationContext();
			this.registerComponentCallbacks(this);

			if (checkPlayServices())
			{
				pushClient = new ReminderStore();
				senderId = AndroidUtils.getMetaDataString(appContext, "pushSenderId");
				gcm = GoogleCloudMessaging.getInstance(this);
				registrationId = getRegistrationId(appContext);
				if (registrationId.isEmpty()) 
				{
					registerInBackground();
				}
			}

			this.setupTabs(R.id.main_container, R.string.app_name, new int[] 
					{
							R.string.tabHome,
							R.string.tabCalendar,
							R.string.tabCityInfo,
							R.string.tabMyHistory,
							R.string.tabOtherApps
					});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case android.R.id.home:
			// Up button pops the top fragment. From SubmitRequestFragment, its current description
			// goes back under "desc", tagged with caller "SubmitRequestFragment", so the fragment
			// beneath receives the text; from any other screen the result bundle is null.
			Fragment cf = getCurrentStack().peek();
			Bundle b = null;
			if (cf instanceof SubmitRequestFragment)
			{
				SubmitRequestFragment rf = (SubmitRequestFragment) cf;
				b = new Bundle();
				b.putString("caller", "SubmitRequestFragment");
				b.putString("desc", rf.getDescription());
			}
			this.popFragment(b);
			return true;
		case R.id.action_call311:
			try
			{
				// ACTION_DIAL only opens the dialer with the number from urlCall311 filled in, so
				// no call is placed and no call permission is needed. A failure, such as no app
				// handling the intent, shows an alert instead.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(getString(R.string.urlCall311)));
				startActivity(intent);
			}
			catch (Exception e)
			{
				AndroidUtils.showAlert(this, "City Connect", "Sorry Failed to invoke call.");
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		Fragment cf = getCurrentStack().peek();

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);


		// Code 100 is location and 101 is storage. Each is handled only when the top fragment
		// implements the matching listener and no earlier result has set the flag. An empty
		// grantResults, which the platform passes when the request is interrupted, leaves the
		// listener uncalled.
		switch (requestCode)
		{
		case 100:
			if (cf instanceof LoadingListener && !isLocationPermissionGranted())
			{
				LoadingListener loadingListener = (LoadingListener) cf;
				boolean granted = false;
				if (grantResults.length > 0)
				{
					for (int i = 0; i < grantResults.length; i++)
					{
						if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION))
						{
							// The flag is set once either location permission appears in the
							// results, granted or not. granted carries the actual grant.
							this.setLocationPermissionGranted(true);
							// Example: permissions [FINE, COARSE] with results [DENIED, GRANTED]
							// set the flag and leave granted true, so setLocationTracking(true) is
							// called. Either permission is enough.
							if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
							{
								granted = true;
							}
						}
						else if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION))
						{
							this.setLocationPermissionGranted(true);
							if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
							{
								granted = true;
							}
						}
					}
					loadingListener.setLocationTracking(granted);
				}
			}
			break;
		case 101:
			if (cf instanceof BooleanListener && !isStoragePermissionGranted())
			{
				BooleanListener storageListener = (BooleanListener) cf;
				boolean granted = false;
				if (grantResults.length > 0)
				{
					for (int i = 0; i < grantResults.length; i++)
					{
						// Only READ_EXTERNAL_STORAGE counts; other permissions in the same request
						// are ignored.
						if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE))
						{
							this.setStoragePermissionGranted(true);
							if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
							{
								granted = true;
							}
						}
					}
					storageListener.onToggle(granted);
				}
			}
			break;
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Marks the activity as back in the foreground in the base class, then rechecks Play
		// services, which may show the error dialog or close the app.
		super.setInBackground(false);
		this.checkPlayServices();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Undoes onCreate's registerComponentCallbacks, so the application doesn't keep this activity.
	 */
	@Override
	protected void onDestroy()
	{
		this.unregisterComponentCallbacks(this);
		super.onDestroy();
	}

	@Override
	public void onTrimMemory(int level)
	{
		// Only the highest trim level, TRIM_MEMORY_COMPLETE, drops the other tabs' stacks; lower
		// levels are ignored, and the current tab is always kept.
		if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
		{
			super.clearOtherTabs();
		}
	}

	@Override
	public void onRequestSelected(ServiceRequest request) 
	{
		MyHistoryDetailFragment f = new MyHistoryDetailFragment();
		f.setRequest(request);
		this.pushToCurrentTab(f);
	}

	@Override
	public void onItemPicked(String listType, int selectedItem)
	{
		Bundle b = new Bundle();
		b.putString("caller", "PickList");
		b.putString("listType", listType);
		b.putInt("selectedValue", selectedItem);
		super.popFragment(b);
	}

	public void setStoragePermissionGranted(boolean granted)
	{
		this.storagePermissionGranted = granted;
	}

	@Override
	public void onArchiveSearchRequested()
	{
		this.pushToCurrentTab(new MyHistoryArchiveSearchFragment());
	}

	public void setLocationPermissionGranted(boolean granted)
	{
		this.locationPermissionGranted = granted;
	}

	@Override
	public void setRequestLocation(Double latitude, Double longitude, String addr1, String addr2) 
	{
		Bundle b = new Bundle();
		// Each null coordinate becomes an empty string on its own, e.g. latitude 1.5 with a null
		// longitude gives "1.5" and "". Coordinates travel as strings under caller "RequestMap".
		String lat = latitude != null ? latitude.toString() : "";
		String lon = longitude != null ? longitude.toString() : "";

		b.putString("caller", "RequestMap");
		b.putString("Latitude", lat);
		b.putString("Longitude", lon);
		b.putString("Address1", addr1);
		b.putString("Address2", addr2);
		super.popFragment(b);        
	}

	@Override
	public void showRequestMap(Double latitude, Double longitude, String addr1, String addr2)
	{
		Fragment f = new RequestMapFragment();
		Bundle b = new Bundle();
		b.putString("Address1", addr1);
		b.putString("Address2", addr2);
		String lat = "";
		String lon = "";
		// Unlike setRequestLocation, coordinates are kept only when both are non-null: latitude
		// 1.5 with a null longitude gives "" for both.
		if (latitude != null && longitude != null)
		{
			lat = latitude.toString();
			lon = longitude.toString();
		}

		b.putString("Latitude", lat);
		b.putString("Longitude", lon);
		f.setArguments(b);
		// Done before the push, so the focused view it checks belongs to the screen being covered.
		this.hideKeyboard();
		this.pushToCurrentTab(f);
	}

	@Override
	public void onCommunitySelected(String serviceCode, String description) 
	{
		Fragment f = new CommunityInfoDetailFragment();
		Bundle b = new Bundle();
		// The service code and its description become the detail fragment's arguments.
		b.putString("serviceCode", serviceCode);
		b.putString("serviceCodeDescription", description);
		f.setArguments(b);
		this.pushToCurrentTab(f);
	}

	@Override
	public void showMapPoint(String location, String desc, double latitude, double longitude) 
	{
		Fragment f = new DirectionsMapFragment();
		Bundle b = new Bundle();
		b.putString("Title", location);
		b.putString("Description", desc);
		b.putDouble("Latitude", latitude);
		b.putDouble("Longitude", longitude);
		b.putString("ScreenTitle", location);
		f.setArguments(b);
		this.pushToCurrentTab(f);
	}

	@Override
	public void showLibraryDetail(String libraryName, String address, String phoneNumber, String hours,int libPic, double lat, double lon)
	{
		Fragment f = new LibraryDetailFragment();
		// The library's fields, including the picture resource id under "libPic" and the
		// coordinates under "lat" and "lon", become LibraryDetailFragment's arguments.
		Bundle b = new Bundle();
		b.putString("LibraryName", libraryName);
		b.putString("Address",address);
		b.putString("PhoneNumber",phoneNumber);
		b.putString("BusinessHours", hours);
		b.putInt("libPic", libPic);
		b.putDouble("lat",lat);
		b.putDouble("lon",lon);

		f.setArguments(b);
		this.pushToCurrentTab(f);
	}
}

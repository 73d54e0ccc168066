/*
 * Drives the request flow end to end under Robolectric: the description form, its pick lists, the
 * map location picker, and the submit screen that posts to the test server and saves locally.
 * Tests start from openForm and act through helpers that click views, pick rows by their localized
 * text, feed camera results and simulate GPS fixes. Each action is followed by idle so that posted
 * transactions and callbacks finish before anything is asserted. Geocoder answers are staged by
 * reflection on a fragment's tracker field, so geocodeTo must run before the fix or drag it should
 * answer.
 */
package app.PelveRio.AndroidApp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowGeocoder;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.core.model.ServiceRequest;
import app.data.UserRequestRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RequestJobsTest extends AppTestBase
{
	// Type and surface picked, location from the device fix, photos (limit, removal), error, then Next to the submit screen.
	@Test
	public void describeGraffitiFromDeviceFix() throws Exception
	{
		RequestDescFragment form = openForm();
		// The staged two-line address appears in txtLocation with each line followed by a newline,
		// including the last.
		deviceFix(form, 33.8353, -117.9145);
		assertEquals("200 S Anaheim Blvd\nAnaheim, CA 92805\n", text(form, R.id.txtLocation));

		click(form, R.id.btnGetReqType);
		pick(R.string.RequestType_Graffiti);
		assertEquals("Report Graffiti", text(form, R.id.txtRequestType));
		assertEquals(View.VISIBLE, form.getView().findViewById(R.id.rowSurfaceType).getVisibility());
		// Six results against a limit of five: the sixth raises the limit alert and is not shown.
		for (int i = 0; i < 6; i++)
		{
			photo(form);
		}
		assertEquals("You can attach at most 5 photos.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(5, shownPhotos(form));
		// Tapping a shown photo opens a choice dialog whose item 0 removes that photo, taking the
		// visible count from 5 to 4.
		form.getView().findViewById(R.id.imgPic2).performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals(4, shownPhotos(form));
		setText(form, R.id.txtDesc, "Tags on the wall");

		// Next with the surface type still unset keeps the form on top and only shows the alert.
		next(form);
		assertEquals("Please pick the surface type.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(top() == form);

		click(form, R.id.btnGetSurfaceType);
		pick(R.string.RequestSurfaceType_Wall);
		assertEquals("Wall", text(form, R.id.txtSurfaceType));
		next(form);
		Fragment submit = top();
		assertTrue(submit instanceof SubmitRequestFragment);
		assertEquals("Report Graffiti", text(submit, R.id.txtReqType));
		assertEquals("Wall", text(submit, R.id.txtMediaType));
		// The submit screen joins the same two address lines with ", " instead of newlines.
		assertEquals("200 S Anaheim Blvd, Anaheim, CA 92805", text(submit, R.id.txtAddr));
		assertEquals("Tags on the wall", text(submit, R.id.txtDesc));
		// Four photos remain after the removal, so slot 4 has a drawable and slot 5 has none.
		assertTrue(((ImageView) submit.getView().findViewById(R.id.imgPic4)).getDrawable() != null);
		assertEquals(null, ((ImageView) submit.getView().findViewById(R.id.imgPic5)).getDrawable());
	}

	// Water-waste rows through the pick lists and the days multi-pick, with a typed address.
	@Test
	public void describeWaterWasteWithTypedAddress() throws Exception
	{
		RequestDescFragment form = openForm();
		click(form, R.id.btnGetReqType);
		pick(R.string.RequestType_WaterWaste);
		typeLocation(form, "500 N State College Blvd");
		click(form, R.id.btnGetWaterWasteType);
		pick(R.string.RequestWaterWasteType_SprinklerOverspray);
		click(form, R.id.btnGetWaterWasteTimeToReach);
		pick(R.string.RequestWaterWasteTimeToReach_Morning);
		next(form);
		assertEquals(activity.getString(R.string.msgWaterWasteTimeOccursRequired),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(form, R.id.btnGetWaterWasteTimeOccurs);
		// A picker restored after recreation hands its list type back as another String instance.
		activity.onItemPicked(new String("waterWasteTimeOccurs"), R.string.RequestWaterWasteTimeOccurs_5to9);
		idle();
		click(form, R.id.btnGetWaterWasteDayOccurs);
		// The days list is multi-choice: checking rows 1 and 3 and pressing the done menu item
		// writes "Mon, Wed" back to the form.
		ListFragment days = (ListFragment) top();
		days.getListView().setItemChecked(1, true);
		days.getListView().setItemChecked(3, true);
		days.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu_picklist_multi_done));
		idle();
		assertEquals("Mon, Wed", text(form, R.id.txtWaterWasteDayOccurs));
		photo(form);
		// With one photo attached, item 2 of the picture button's dialog clears the attachments,
		// so the image row is hidden.
		click(form, R.id.btnTakePicture);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		assertEquals(View.GONE, form.getView().findViewById(R.id.rowImages).getVisibility());
		assertFalse(spinnerShown());
		next(form);
		Fragment submit = top();
		assertTrue(submit instanceof SubmitRequestFragment);
		assertEquals("500 N State College Blvd", text(submit, R.id.txtAddr));
		assertEquals(activity.getString(R.string.RequestWaterWasteType_SprinklerOverspray), text(submit, R.id.txtWaterWasteType));
		assertEquals(activity.getString(R.string.RequestWaterWasteTimeToReach_Morning), text(submit, R.id.txtWaterWasteTimeToReach));
		assertEquals(activity.getString(R.string.RequestWaterWasteTimeOccurs_5to9), text(submit, R.id.txtWaterWasteTimeOccurs));
		assertEquals("Mon, Wed", text(submit, R.id.txtWaterWasteDaysOccur));
	}

	// The map shows the given place, a dragged marker gets its address, Done hands it back to the request form.
	@Test
	public void pickLocationOnMap() throws Exception
	{
		RequestDescFragment form = openForm();
		click(form, R.id.btnGetReqType);
		pick(R.string.RequestType_Streetlight);
		deviceFix(form, 33.8353, -117.9145);
		click(form, R.id.btnGetLocation);
		RequestMapFragment map = (RequestMapFragment) top();
		Marker marker = marker(map);
		assertEquals("200 S Anaheim Blvd", marker.getTitle());
		assertEquals(33.8353, marker.getPosition().latitude, 1e-9);

		// The map fragment resolves addresses through its own locationHelper, so its geocoder must
		// be staged before the drag.
		geocodeTo(map, "locationHelper", "300 W Lincoln Ave", "Anaheim, CA 92805");
		marker.setPosition(new LatLng(33.8361, -117.9143));
		map.onMarkerDragEnd(marker);
		assertEquals("300 W Lincoln Ave", marker(map).getTitle());
		// The use-location item pops back to the form and hands over the dragged coordinates and
		// both address lines through requestData.
		map.onOptionsItemSelected(new RoboMenuItem(R.id.action_requestmap_use_location));
		idle();
		assertTrue(top() == form);
		assertEquals("300 W Lincoln Ave, Anaheim, CA 92805", text(form, R.id.txtLocation));
		app.model2.ServiceRequest data = (app.model2.ServiceRequest) field(form, "requestData");
		assertEquals(33.8361, data.getLatitude(), 1e-9);
		assertEquals(-117.9143, data.getLongitude(), 1e-9);
		assertEquals("Anaheim, CA 92805", data.getAddressLine2());
	}

	// The map before the first fix: refresh and Done work without a marker; a one-line address drops the earlier second line.
	@Test
	public void mapBeforeFirstFixThenOneLineAddress() throws Exception
	{
		RequestDescFragment form = openForm();
		click(form, R.id.btnGetLocation);
		RequestMapFragment map = (RequestMapFragment) top();
		// Before any fix there is no marker; refresh and use-location must not fail, and
		// use-location still returns to the form.
		map.onOptionsItemSelected(new RoboMenuItem(R.id.action_requestmap_refresh_location));
		map.onOptionsItemSelected(new RoboMenuItem(R.id.action_requestmap_use_location));
		idle();
		assertTrue(top() == form);

		click(form, R.id.btnGetLocation);
		map = (RequestMapFragment) top();
		geocodeTo(map, "locationHelper", "300 W Lincoln Ave", "Anaheim, CA 92805");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(33.8361);
		fix.setLongitude(-117.9143);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(fix);
		idle();
		assertEquals("Anaheim, CA 92805", marker(map).getSnippet());
		// A one-line result: onMarkerDragEnd drops the earlier second line, leaving the snippet
		// null and the form showing only the first line.
		geocodeTo(map, "locationHelper", "400 E Broadway");
		Marker marker = marker(map);
		marker.setPosition(new LatLng(33.8330, -117.9100));
		map.onMarkerDragEnd(marker);
		assertEquals(null, marker(map).getSnippet());
		map.onOptionsItemSelected(new RoboMenuItem(R.id.action_requestmap_use_location));
		idle();
		assertEquals("400 E Broadway", text(form, R.id.txtLocation));
	}

	// Contact typed and remembered; Submit posts to the server, saves Open locally with its id, success alert.
	@Test
	public void submitRequest() throws Exception
	{
		Fragment submit = describedGraffiti();
		setText(submit, R.id.txtName, "Ana Diaz");
		setText(submit, R.id.txtPhone, "714-555-0100");
		setText(submit, R.id.txtEmail, "ana@example.com");
		setText(submit, R.id.txtHomeAddr, "1 Elm St");
		// Characters that are special in form encoding, so the server check shows they arrive
		// unchanged.
		setText(submit, R.id.txtDesc, "Tags & paint = 50% #2+3");
		submit.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit_request));
		idle();

		assertEquals(activity.getString(R.string.msgRequestSubmitSuccess), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(top() instanceof HomeFragment);
		List<ServiceRequest> saved = new UserRequestRepository().getAllRequests();
		assertEquals(1, saved.size());
		ServiceRequest local = saved.get(0);
		assertEquals(ServiceRequest.OPEN, local.getStatus());
		// The server's request is looked up by the local request id, so the locally saved id must
		// equal the one the server returned.
		Map<String, String> sent = serverFields(local.getRequestId());
		assertEquals("Report Graffiti", sent.get("reqType"));
		assertEquals("Ana Diaz", sent.get("name"));
		assertEquals("714-555-0100", sent.get("phone"));
		assertEquals("ana@example.com", sent.get("email"));
		assertEquals("1 Elm St", sent.get("homeAddr"));
		assertEquals("100 Main St", sent.get("loc"));
		assertEquals("Wall", sent.get("mediaTyp"));
		assertEquals("Tags & paint = 50% #2+3", sent.get("desc"));
		assertEquals(1, serverPhotos(local.getRequestId()));
		assertEquals(1, local.getImageCount());
		// The typed contact name is remembered in the USER_INFO preferences under the key "Name".
		assertEquals("Ana Diaz", activity.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).getString("Name", null));
	}

	// Anonymous, with the server unreachable: saved locally as Not Sent under a negative id.
	@Test
	public void submitWhileServerDownSavesNotSent() throws Exception
	{
		Fragment submit = describedGraffiti();
		// Points the city-server URL at a port from closedPort before submitting, so the post
		// fails.
		System.setProperty("cityServer.url", "http://127.0.0.1:" + closedPort());
		View anonymous = submit.getView().findViewById(R.id.chkAnonymous);
		anonymous.performClick();
		assertEquals(false, submit.getView().findViewById(R.id.txtName).isEnabled());
		// The real menu item is used here so that its enabled state can be read back after the
		// failed submit.
		submit.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.action_submit_request));
		idle();
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_submit_request).isEnabled());

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.msgSubmitFail), shadowOf(alert).getMessage());
		List<ServiceRequest> saved = new UserRequestRepository().getAllRequests();
		assertEquals(1, saved.size());
		assertEquals(ServiceRequest.NOTSENT, saved.get(0).getStatus());
		// Rows that were not sent are stored under a negative local id; the first such row gets
		// -1.
		assertEquals(Long.valueOf(-1), saved.get(0).getRequestId());
		// An anonymous request stores an empty contact name, not null.
		assertEquals("", saved.get(0).getContactName());
	}

	/**
	 * Permission is granted before launch and the GPS provider enabled after it, so the form can
	 * start tracking as soon as the request button opens it.
	 */
	private RequestDescFragment openForm()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		launch();
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		activity.findViewById(R.id.btnRequest).performClick();
		idle();
		return (RequestDescFragment) top();
	}

	/**
	 * Builds a graffiti request that passes validation and returns the submit screen that Next
	 * opens.
	 */
	private Fragment describedGraffiti() throws Exception
	{
		RequestDescFragment form = openForm();
		click(form, R.id.btnGetReqType);
		pick(R.string.RequestType_Graffiti);
		click(form, R.id.btnGetSurfaceType);
		pick(R.string.RequestSurfaceType_Wall);
		typeLocation(form, "100 Main St");
		photo(form);
		setText(form, R.id.txtDesc, "Tags on the wall");
		next(form);
		return top();
	}

	private void next(Fragment form)
	{
		form.onOptionsItemSelected(new RoboMenuItem(R.id.action_requestdesc_next));
		idle();
	}

	private void setText(Fragment f, int id, String s)
	{
		((TextView) f.getView().findViewById(id)).setText(s);
	}

	/**
	 * The location field gets focus before its text is set, as a typed entry would; the submit
	 * screen then shows that text unchanged as the address.
	 */
	private void typeLocation(Fragment form, String s)
	{
		View location = form.getView().findViewById(R.id.txtLocation);
		location.requestFocus();
		setText(form, R.id.txtLocation, s);
	}

	/**
	 * Matches rows by their localized string, then clicks the first row that is equal. An
	 * AssertionError is thrown when no row matches, so a renamed or missing choice fails clearly.
	 */
	private void pick(int resId)
	{
		ListFragment list = (ListFragment) top();
		ListView lv = list.getListView();
		String wanted = activity.getString(resId);
		for (int i = 0; i < lv.getCount(); i++)
		{
			if (wanted.equals(lv.getItemAtPosition(i)))
			{
				lv.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("not in the list: " + wanted);
	}

	/**
	 * Feeds a 40x30 bitmap under the "data" extra to onActivityResult as RESULT_OK with request
	 * code 993. The tests then count this as one attached photo.
	 */
	private void photo(RequestDescFragment form)
	{
		Intent data = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		form.onActivityResult(993, Activity.RESULT_OK, data);
		idle();
	}

	/**
	 * Counts the visible slots among the five image views, giving 0 to 5.
	 */
	private int shownPhotos(Fragment form)
	{
		int n = 0;
		for (int id : new int[] { R.id.imgPic1, R.id.imgPic2, R.id.imgPic3, R.id.imgPic4, R.id.imgPic5 })
		{
			n += form.getView().findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	private LocationManager locationManager()
	{
		return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The geocoder answer is staged before the fix because the fix is what triggers the lookup;
	 * the fix is stamped with the current time.
	 */
	private void deviceFix(RequestDescFragment form, double lat, double lng) throws Exception
	{
		geocodeTo(form, "locationTracker", "200 S Anaheim Blvd", "Anaheim, CA 92805");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(fix);
		idle();
	}

	/**
	 * Address lines are set at indexes 0, 1, and so on in order. The shadow geocoder then answers
	 * every later fromLocation lookup with this one address, until the next call replaces it.
	 */
	private static void geocodeTo(Fragment f, String tracker, String... lines) throws Exception
	{
		Address a = new Address(Locale.US);
		for (int i = 0; i < lines.length; i++)
			a.setAddressLine(i, lines[i]);
		// Two reflective reads: the named tracker field on the fragment, then its private geocoder
		// field.
		ShadowGeocoder g = shadowOf((Geocoder) field(field(f, tracker), "geocoder"));
		g.setFromLocation(Arrays.asList(a));
	}

	private Marker marker(RequestMapFragment map)
	{
		// The shadowed map view holds one child per marker, with the Marker in the child's tag;
		// the assert fails if no marker has been added yet.
		SupportMapFragment m = (SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map);
		ViewGroup rows = (ViewGroup) m.getView();
		assertTrue(rows.getChildCount() > 0);
		return (Marker) rows.getChildAt(0).getTag();
	}

	/**
	 * getDeclaredField searches only the runtime class itself, so a field declared in a superclass
	 * throws NoSuchFieldException.
	 */
	private static Object field(Object o, String name) throws Exception
	{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Reads the server object's private requests map; the result is null for an id that was never
	 * posted.
	 */
	@SuppressWarnings("unchecked")
	private static Object serverRequest(long id) throws Exception
	{
		return ((Map<Long, Object>) field(server, "requests")).get(id);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> serverFields(long id) throws Exception
	{
		return (Map<String, String>) field(serverRequest(id), "fields");
	}

	private static int serverPhotos(long id) throws Exception
	{
		return ((List<?>) field(serverRequest(id), "photos")).size();
	}
}

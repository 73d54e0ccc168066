/*
 * Robolectric tests of the My History tab and its archive screens. Requests are put in place
 * through the app's own EventSubmitter against the test server, so the local records
 * UserRequestRepository reads and the server's state agree before the tab opens. unsent() points
 * submission at a closed port to leave a Not Sent record. The tests click buttons, confirm dialogs
 * with yes(), and read list rows, detail views and the server's private maps through reflection.
 */
package app.PelveRio.AndroidApp;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.calendar.event.EventListService;
import app.calendar.event.EventSubmitter;
import app.core.model.ServiceRequest;
import app.data.UserRequestRepository;
import coa.PelveRio.AndroidApp.HistoryListFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HistoryJobsTest extends AppTestBase
{
	// Open / Closed / Not Sent lists from the local tables, a staff close on the server moves a request to Closed, a row opens its detail.
	@Test
	public void listsStatusRefreshAndDetail() throws Exception
	{
		// send returns the id stored locally; this request carries one photo.
		long water = send(waterWaste(), photo());
		long graffiti = send(graffiti());
		// Closed on the server before the tab opens, so the status refresh when the history loads
		// must move it to Closed.
		server.setRequestStatus(graffiti, "Closed");
		// A third, unsent copy, so each of the three list filters has one row.
		unsent(graffiti());
		MyHistoryFragment2 h = openHistory();

		assertEquals(ServiceRequest.CLOSED, stored(graffiti).getStatus());
		assertEquals(String.format(str(R.string.msgMyHistoryRequestStatus), 3, 1), text(h, R.id.txtBottomMsg));
		// The Open filter is shown first and holds only the water waste request.
		assertEquals(1, rows(h));
		assertEquals(str(R.string.RequestType_WaterWaste), text(row(h, 0), R.id.Name));
		assertEquals(str(R.string.Open), text(row(h, 0), R.id.status).trim());
		click(h, R.id.btnClosed);
		assertEquals(1, rows(h));
		assertEquals(str(R.string.RequestType_Graffiti), text(row(h, 0), R.id.Name));
		click(h, R.id.btnNotSent);
		assertEquals(1, rows(h));
		assertNotNull(row(h, 0).findViewById(R.id.btnResend));

		// Back to Open so row 0 is the water waste request again.
		click(h, R.id.btnOpen);
		row(h, 0).performClick();
		idle();
		Fragment d = top();
		assertTrue(d instanceof MyHistoryDetailFragment);
		assertEquals("200 S Anaheim Blvd, Anaheim, CA 92805", text(d, R.id.myHistoryAddressRequest));
		// Compared with the stored record's own formatted date so the check does not depend on the
		// clock.
		assertEquals(stored(water).toRequestForm().getRequestDate(), text(d, R.id.myHistoryRequestDate));
		assertEquals(str(R.string.RequestType_WaterWaste), text(d, R.id.myHistoryRequestType));
		assertEquals(str(R.string.Open), text(d, R.id.myHistoryStatus));
		// The water waste form sets no surface type, and its row is hidden.
		assertEquals(View.GONE, d.getView().findViewById(R.id.rowSurfaceType).getVisibility());
		assertEquals(str(R.string.RequestWaterWasteType_SprinklerOverspray), text(d, R.id.myHistoryWaterWasteType));
		assertEquals(str(R.string.RequestWaterWasteTimeToReach_Morning), text(d, R.id.myHistoryWaterWasteTimeToReach));
		assertEquals(str(R.string.RequestWaterWasteTimeOccurs_5to9), text(d, R.id.myHistoryWaterWasteTimeOccurs));
		// The stored "Mon,Wed" is shown with a space after the comma.
		assertEquals("Mon, Wed", text(d, R.id.myHistoryWaterWasteDaysOccur));
		assertEquals("Ana Diaz", text(d, R.id.myHistoryName));
		assertEquals("714-555-0100", text(d, R.id.myHistoryPhone));
		assertEquals("ana@example.com", text(d, R.id.myHistoryEmail));
		assertEquals("1 Elm St", text(d, R.id.myHistoryHomeAddr));
		assertEquals("Water on the street", text(d, R.id.myHistoryDesc));
		// One photo fills the top image and the first thumbnail; the second slot stays gone.
		assertTrue(shown(d, R.id.myHistoryTopImage));
		assertTrue(shown(d, R.id.imgPic1));
		assertEquals(View.GONE, d.getView().findViewById(R.id.imgPic2).getVisibility());
	}

	// Map mode shows a pin per request; its info window names the request and opens the detail.
	@Test
	public void mapPinsAndInfoWindow() throws Exception
	{
		send(graffiti());
		MyHistoryFragment2 h = openHistory();
		click(h, R.id.btnMapList);
		assertEquals(View.VISIBLE, h.getView().findViewById(R.id.mapContainer).getVisibility());
		assertEquals(View.GONE, h.getView().findViewById(R.id.listContainer).getVisibility());
		// The map fragment's view holds one child per pin; clicking a pin adds its info window as
		// the next child.
		ViewGroup pins = (ViewGroup) h.getChildFragmentManager().findFragmentById(R.id.mapContainer).getView();
		assertEquals(1, pins.getChildCount());
		pins.getChildAt(0).performClick();
		View window = pins.getChildAt(1);
		assertEquals(str(R.string.RequestType_Graffiti), text(window, R.id.title));
		window.performClick();
		idle();
		assertTrue(top() instanceof MyHistoryDetailFragment);
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		idle();
		// The fragment is still in map mode after coming back, so the same button now brings the
		// list back.
		click((Fragment) top(), R.id.btnMapList);
		assertEquals(View.VISIBLE, top().getView().findViewById(R.id.listContainer).getVisibility());
	}

	// Edit mode selects a row; Delete (confirmed) drops it locally, Archive All (confirmed) moves the rest to the server archive.
	@Test
	public void editDeleteAndArchive() throws Exception
	{
		long a = send(graffiti());
		long b = send(waterWaste());
		MyHistoryFragment2 h = openHistory();
		click(h, R.id.btnEditOrNotMap);
		assertEquals(str(R.string.buttonMyHistoryCancelEdit), text(h, R.id.btnEditOrNotMap));
		// rowOf finds the row by server id, which send returned for a sent request.
		rowOf(h, a).performClick();
		idle();
		assertEquals(Arrays.asList(a), list(h).getSelectedIds());
		click(h, R.id.btnDelete);
		assertEquals(str(R.string.msgMyHistoryDeleteOne), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		yes();
		assertEquals(1, rows(h));
		// Delete removes only the local record of a; b is still stored.
		assertEquals(Arrays.asList(b), localIds());

		// A second press leaves edit mode with nothing selected, and the archive button then
		// offers Archive All.
		click(h, R.id.btnEditOrNotMap);
		assertEquals(str(R.string.buttonMyHistoryArchiveAll), text(h, R.id.btnArchiveIt));
		click(h, R.id.btnArchiveIt);
		assertEquals(str(R.string.msgMyHistoryArchiveIt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		yes();
		assertEquals(0, rows(h));
		assertTrue(localIds().isEmpty());
		// The server's archive set for the local archive id now holds b.
		assertTrue(archived().contains(b));
		assertEquals(View.VISIBLE, h.getView().findViewById(R.id.btnArchiveSearch).getVisibility());
	}

	// A Not Sent request is sent again from its row and is then Open under the server's id.
	@Test
	public void resendNotSent() throws Exception
	{
		// The failed submission leaves a local id, negative as checked below, plus one photo.
		long local = unsent(graffiti(), photo());
		MyHistoryFragment2 h = openHistory();
		click(h, R.id.btnNotSent);
		View resend = row(h, 0).findViewById(R.id.btnResend);
		// Tapped twice before idle(); the checks below expect one submit screen on top and one
		// stored request.
		resend.performClick();
		resend.performClick();
		idle();
		Fragment submit = top();
		assertTrue(submit instanceof SubmitRequestFragment);
		assertEquals(str(R.string.RequestType_Graffiti), text(submit, R.id.txtReqType));
		((TextView) submit.getView().findViewById(R.id.txtEmail)).setText("ana@example.com");
		submit.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit_request));
		idle();

		assertEquals(str(R.string.msgRequestSubmitSuccess), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		List<ServiceRequest> saved = new UserRequestRepository().getAllRequests();
		assertEquals(1, saved.size());
		assertEquals(ServiceRequest.OPEN, saved.get(0).getStatus());
		// The record now carries a positive server id in place of the negative local one.
		assertTrue(saved.get(0).getRequestId() > 0 && local < 0);
		assertEquals(1, saved.get(0).getImageCount());
		assertTrue(((Map<?, ?>) serverField("requests")).containsKey(saved.get(0).getRequestId()));
	}

	// Search form defaults, the message for each broken rule, and the last search remembered on return.
	@Test
	public void archiveSearchForm() throws Exception
	{
		// One archived request, so the history screen offers archive search.
		new EventListService().archiveRequestIds(Arrays.asList(send(graffiti())));
		MyHistoryFragment2 h = openHistory();
		click(h, R.id.btnArchiveSearch);
		Fragment s = top();
		assertTrue(s instanceof MyHistoryArchiveSearchFragment);
		// Defaults: from 14 days ago to today, all request types, Closed only, and images either
		// way.
		assertEquals(String.format(str(R.string.daysAgo), 14), text(s, R.id.archSearchStartDte));
		assertEquals(str(R.string.Today), text(s, R.id.archSearchEndDte));
		assertEquals(str(R.string.All), text(s, R.id.archReqTypes));
		assertEquals(str(R.string.Closed), text(s, R.id.archSearchStatuses));
		assertEquals(str(R.string.yesOrNo), text(s, R.id.archSearchImages));

		// Select-all-none clears every type, which search() reports as the type-required message.
		click(s, R.id.btnReqTypeSelectAllNone);
		assertEquals("msgMyHistoryArchiveSearchRequestTypeRequired", search(s));
		click(s, R.id.chkReqGraffiti);
		click(s, R.id.chkStatusClosed);
		assertEquals("msgMyHistoryArchiveSearchStatusRequired", search(s));
		click(s, R.id.chkStatusClosed);
		click(s, R.id.chkStatusOpen);
		// Unchecking the either-way image box leaves no image choice, and the label turns to
		// invalid selection.
		click(s, R.id.chkImgOrNot);
		assertEquals(str(R.string.msgInvalidSelection), text(s, R.id.archSearchImages));
		assertEquals("msgMyHistoryArchiveSearchImageChoiceRequired", search(s));
		click(s, R.id.chkImgMust);
		// A start date of tomorrow is rejected on its own.
		pickDate(s, R.id.archPickStartDte, 1);
		assertEquals("msgMyHistoryArchiveStartDateInvalid", search(s));
		pickDate(s, R.id.archPickEndDte, -3);
		// Start yesterday, after an end three days ago, so the range check fails.
		pickDate(s, R.id.archPickStartDte, -1);
		assertEquals("msgMyHistoryArchiveSearchDatesInvalid", search(s));
		// Start five days ago puts start before end; the form is then left by going back, not by a
		// search.
		pickDate(s, R.id.archPickStartDte, -5);

		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		idle();
		click((Fragment) top(), R.id.btnArchiveSearch);
		s = top();
		// Reopening shows the last choices: graffiti only, both statuses as All, must-have images,
		// and the end date, of which only the day of month is compared.
		assertEquals(str(R.string.RequestType_Graffiti), text(s, R.id.archReqTypes));
		assertEquals(str(R.string.All), text(s, R.id.archSearchStatuses));
		assertEquals(str(R.string.mustHave), text(s, R.id.archSearchImages));
		assertEquals(((DatePicker) s.getView().findViewById(R.id.archPickEndDte)).getDayOfMonth(), day(-3).get(Calendar.DAY_OF_MONTH));
	}

	// A search lists the archive (list/map), a row opens the archived detail with its photos from the server, Remove takes it out of the archive.
	@Test
	@SuppressWarnings("unchecked")
	public void archiveResultsDetailAndRemove() throws Exception
	{
		long water = send(waterWaste(), photo(), photo());
		long graffiti = send(graffiti());
		// Both sent requests are archived on the server directly, with no history screen involved.
		new EventListService().archiveRequestIds(Arrays.asList(water, graffiti));
		MyHistoryFragment2 h = openHistory();
		click(h, R.id.btnArchiveSearch);
		// Both requests are still Open, so Open is added to the default Closed for them to match.
		click(top(), R.id.chkStatusOpen);
		top().onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
		idle();
		MyHistoryArchiveFragment af = (MyHistoryArchiveFragment) top();
		assertEquals(2, rows(af));
		assertEquals(String.format(str(R.string.msgMyHistoryArchivesRequestStatus), 2), text(af, R.id.txtBottomMsg));
		af.onOptionsItemSelected(new RoboMenuItem(R.id.action_map));
		idle();
		assertEquals(View.VISIBLE, af.getView().findViewById(R.id.mapContainer).getVisibility());
		assertEquals(2, ((ViewGroup) af.getChildFragmentManager().findFragmentById(R.id.mapContainer).getView()).getChildCount());
		af.onOptionsItemSelected(new RoboMenuItem(R.id.action_list));
		idle();

		rowOf(af, water).performClick();
		idle();
		Fragment d = top();
		assertTrue(d instanceof MyHistoryArchiveDetailFragment);
		assertEquals(str(R.string.RequestType_WaterWaste), text(d, R.id.myHistoryRequestType));
		assertEquals(str(R.string.Open), text(d, R.id.myHistoryStatus));
		assertEquals("200 S Anaheim Blvd, Anaheim, CA 92805", text(d, R.id.myHistoryAddressRequest));
		assertEquals(str(R.string.RequestWaterWasteTimeOccurs_5to9), text(d, R.id.myHistoryWaterWasteTimeOccurs));
		assertEquals("Water on the street", text(d, R.id.myHistoryDesc));
		assertTrue(shown(d, R.id.myHistoryTopImage));
		// Two photos: the second thumbnail is shown and the third slot is gone.
		assertTrue(shown(d, R.id.imgPic2));
		assertEquals(View.GONE, d.getView().findViewById(R.id.imgPic3).getVisibility());
		// Leaving the app and coming back shows the thumbnails again.
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		// Pause, stop, start and resume run the activity's lifecycle as if the user left the app
		// and came back.
		host.callActivityOnPause(activity);
		host.callActivityOnStop(activity);
		host.callActivityOnStart(activity);
		host.callActivityOnResume(activity);
		idle();
		assertTrue(shown(d, R.id.imgPic2));

		// Six photos on the server: five thumbnails, and the spinner still goes off.
		Object stored = ((Map<?, ?>) serverField("requests")).get(water);
		Field photos = stored.getClass().getDeclaredField("photos");
		photos.setAccessible(true);
		((List<byte[]>) photos.get(stored)).addAll(Arrays.asList(photo(), photo(), photo(), photo()));
		// Back and into the same row again, so the detail loads the six photos from the server.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		idle();
		rowOf(top(), water).performClick();
		idle();
		assertTrue(shown(top(), R.id.imgPic5));
		// Six photos for five slots must still end with the loading spinner hidden.
		assertFalse(spinnerShown());

		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		idle();
		af = (MyHistoryArchiveFragment) top();
		click(af, R.id.btnEditOrNotMap);
		rowOf(af, graffiti).performClick();
		click(af, R.id.btnDelete);
		assertEquals(str(R.string.msgMyHistoryArchiveDeleteOne), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		yes();
		assertEquals(1, rows(af));
		// Delete here removes the id from the server's archive set, leaving only water.
		assertEquals(Arrays.asList(water), new ArrayList<Object>(archived()));
	}

	private MyHistoryFragment2 openHistory()
	{
		launch();
		selectTab(3);
		return (MyHistoryFragment2) top();
	}

	private static String str(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Base form shared by both request types: the type as a resource id and as the text derived
	 * from it, a location with coordinates and two address lines, and contact details.
	 */
	private static app.model2.ServiceRequest form(int type)
	{
		app.model2.ServiceRequest f = new app.model2.ServiceRequest();
		f.setRequestTypeResId(type);
		f.setRequestType(ServiceRequest.requestTypeForResource(type));
		f.setLocation(33.8353, -117.9145, "200 S Anaheim Blvd", "Anaheim, CA 92805");
		f.setContactName("Ana Diaz");
		f.setPhone("714-555-0100");
		f.setEmail("ana@example.com");
		f.setHomeAddress("1 Elm St");
		return f;
	}

	private static app.model2.ServiceRequest graffiti()
	{
		app.model2.ServiceRequest f = form(R.string.RequestType_Graffiti);
		f.setSurfaceType(ServiceRequest.surfaceTypeText(R.string.RequestSurfaceType_Wall));
		f.setDescription("Tags on the wall");
		return f;
	}

	private static app.model2.ServiceRequest waterWaste()
	{
		app.model2.ServiceRequest f = form(R.string.RequestType_WaterWaste);
		f.setWaterWasteType(ServiceRequest.waterWasteTypeText(R.string.RequestWaterWasteType_SprinklerOverspray));
		f.setWaterWasteTimeToReach(ServiceRequest.waterWasteTimeToReachText(R.string.RequestWaterWasteTimeToReach_Morning));
		f.setWaterWasteTimeOccurs(ServiceRequest.waterWasteTimeOccursText(R.string.RequestWaterWasteTimeOccurs_5to9));
		f.setWaterWasteDaysOccur("Mon,Wed");
		f.setDescription("Water on the street");
		return f;
	}

	private static byte[] photo()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A real 4x3 PNG, so code that decodes the bytes gets a valid bitmap.
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static long send(app.model2.ServiceRequest f, byte[]... photos)
	{
		EventSubmitter s = new EventSubmitter();
		// The photos are copied into a new ArrayList, so the submitter gets a growable list rather
		// than the fixed-size one from Arrays.asList.
		s.newSubmission(f, new ArrayList<byte[]>(Arrays.asList(photos)));
		// Passes only when newSubmission left getParams() empty or with an empty first value;
		// otherwise the failure shows that value.
		assertEquals("", f.getParams().size() == 0 ? "" : f.getParams().valueAt(0));
		s.setClientInfo("1.0", "35", "robo");
		// submit reports failure by the message key msgSubmitFail as its first value.
		boolean sent = !s.submit("en").valueAt(0).equals("msgSubmitFail");
		List<Long> ids = localIds();
		// Picks the new record: a sent one is taken as the largest stored id, the server's; an
		// unsent one as the smallest, a local id that the resend test shows is negative.
		return sent ? Collections.max(ids) : Collections.min(ids);
	}

	private static long unsent(app.model2.ServiceRequest f, byte[]... photos) throws Exception
	{
		String url = System.getProperty("cityServer.url");
		// Points submission at a closed port so it fails and the request stays Not Sent; the old
		// URL is put back afterwards.
		System.setProperty("cityServer.url", "http://127.0.0.1:" + closedPort());
		long id = send(f, photos);
		System.setProperty("cityServer.url", url);
		return id;
	}

	private static List<Long> localIds()
	{
		List<Long> ids = new ArrayList<Long>();
		for (ServiceRequest r : new UserRequestRepository().getAllRequests())
			ids.add(r.getRequestId());
		return ids;
	}

	private static ServiceRequest stored(long id)
	{
		for (ServiceRequest r : new UserRequestRepository().getAllRequests())
			if (r.getRequestId() == id)
				return r;
		return null;
	}

	private static Object serverField(String name) throws Exception
	{
		Field f = server.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(server);
	}

	private static Set<?> archived() throws Exception
	{
		// The server keeps archives as a map from archive id to a set of request ids; this reads
		// the set for the archive stored locally.
		return (Set<?>) ((Map<?, ?>) serverField("archives")).get(new UserRequestRepository().getArchive().getArchiveId());
	}

	private static HistoryListFragment list(Fragment f)
	{
		// The history list is a child fragment placed in listContainer of the given screen.
		return (HistoryListFragment) f.getChildFragmentManager().findFragmentById(R.id.listContainer);
	}

	private static int rows(Fragment f)
	{
		return list(f).getListAdapter().getCount();
	}

	private static View row(Fragment f, int i)
	{
		ListView lv = list(f).getListView();
		// A fresh row view built by the adapter, not the one on screen.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static View rowOf(Fragment f, long id)
	{
		for (int i = 0; i < rows(f); i++)
			if (((app.model2.ServiceRequest) list(f).getListAdapter().getItem(i)).getServerId() == id)
				return row(f, i);
		throw new AssertionError("no row for " + id);
	}

	private void yes()
	{
		// Presses the latest dialog's positive button, then lets the resulting work run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static boolean shown(Fragment f, int id)
	{
		ImageView v = (ImageView) f.getView().findViewById(id);
		// Visible and actually holding a bitmap; a drawable that is not a BitmapDrawable fails
		// with a cast error.
		return v.getVisibility() == View.VISIBLE && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
	}

	private static Calendar day(int offset)
	{
		Calendar c = Calendar.getInstance();
		// Today shifted by offset days, keeping the current time of day; -3 gives three days ago.
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	private static void pickDate(Fragment f, int picker, int offset)
	{
		Calendar c = day(offset);
		((DatePicker) f.getView().findViewById(picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	private String search(Fragment s)
	{
		// Cleared so the latest dialog is the one this submit raises.
		ShadowAlertDialog.reset();
		s.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
		idle();
		// A rejected search keeps the form on top.
		assertTrue(top() == s);
		String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Maps the dialog text back to the name of the validation string it matches, so tests
		// compare stable keys; any other text is returned unchanged.
		for (String key : new String[] { "msgMyHistoryArchiveStartDateInvalid", "msgMyHistoryArchiveSearchDatesInvalid",
				"msgMyHistoryArchiveSearchRequestTypeRequired", "msgMyHistoryArchiveSearchStatusRequired", "msgMyHistoryArchiveSearchImageChoiceRequired" })
			if (msg.equals(str(activity.getResources().getIdentifier(key, "string", activity.getPackageName()))))
				return key;
		return msg;
	}
}

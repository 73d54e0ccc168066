/*
 * Exercises UserRequestRepository through its public calls: saving requests, reading the next
 * local id, moving a row to a server id, deleting, and syncing statuses with a server. Every test
 * builds its requests with request() and reads the store back through rows(), so assertions
 * compare plain sorted strings rather than objects. The status test also uses the server field and
 * the cityServer.url property, which come from the AppTestBase setup.
 */
package app.data;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.PelveRio.AndroidApp.AppTestBase;
import app.core.model.ServiceRequest;

import static org.junit.Assert.*;

public class UserRequestRepositoryTest extends AppTestBase
{
	/**
	 * JUnit 4 makes a new test-class instance for each test method, so each test gets its own
	 * repository object.
	 */
	private final UserRequestRepository repo = new UserRequestRepository();

	/**
	 * Builds a graffiti report with fixed contact and place details, where only the id, the status
	 * and the photo count vary. Photo i holds the two bytes {id, i}, so id 12 with 2 photos gets
	 * {12,0} and {12,1}.
	 */
	private static ServiceRequest request(long id, String status, int photos)
	{
		ServiceRequest r = new ServiceRequest(0, id, ServiceRequest.TYPE_REPORT_GRAFFITI, status, "Ana Diaz", "714-555-0100",
				"ana@example.com", "1 Elm St", 33.83, -117.91, "100 Main St", "Tags on the wall", "Wall", null, null, null,
				"12/01/2026 10:00:00");
		for (int i = 0; i < photos; i++)
			r.addImage(new byte[] { (byte) id, (byte) i });
		return r;
	}

	/**
	 * Turns each stored request into "id status photoCount" and sorts the strings, so the checks
	 * don't depend on the order that getAllRequests returns.
	 */
	private List<String> rows()
	{
		List<String> rows = new ArrayList<String>();
		for (ServiceRequest r : repo.getAllRequests())
			rows.add(r.getRequestId() + " " + r.getStatus() + " " + r.getImageCount());
		// Natural String order puts "-2 Not Sent 1" before "12 Open 2", because '-' sorts before
		// the digits.
		rows.sort(null);
		return rows;
	}

	// Not Sent requests get negative ids counting down from -1, below the smallest one stored; server ids don't count.
	@Test
	public void localIdsCountDown()
	{
		assertEquals(Long.valueOf(-1), repo.getNextLocalId());
		repo.saveRequest(request(7, ServiceRequest.OPEN, 0));
		assertEquals(Long.valueOf(-1), repo.getNextLocalId());
		repo.saveRequest(request(-1, ServiceRequest.NOTSENT, 0));
		assertEquals(Long.valueOf(-2), repo.getNextLocalId());
		repo.saveRequest(request(-3, ServiceRequest.NOTSENT, 0));
		// -3 is now the smallest stored id, so the next one is -4, and the unused -2 is skipped.
		assertEquals(Long.valueOf(-4), repo.getNextLocalId());
	}

	// Sending a Not Sent request again moves its row and its photos to the server's id.
	@Test
	public void updateMovesRowAndPhotos()
	{
		repo.saveRequest(request(-1, ServiceRequest.NOTSENT, 2));
		repo.saveRequest(request(-2, ServiceRequest.NOTSENT, 1));
		// The first argument is the old local id, and the request carries the id the server gave
		// it; the -2 row must come through unchanged.
		repo.updateRequest(-1L, request(12, ServiceRequest.OPEN, 2));
		assertEquals(Arrays.asList("-2 Not Sent 1", "12 Open 2"), rows());
	}

	// Deleting drops the rows with those ids and their photos, and nothing else.
	@Test
	public void deleteDropsRowsAndPhotos()
	{
		repo.saveRequest(request(1, ServiceRequest.OPEN, 1));
		repo.saveRequest(request(2, ServiceRequest.OPEN, 1));
		repo.saveRequest(request(3, ServiceRequest.CLOSED, 2));
		repo.deleteRequests(Arrays.asList(1L, 3L));
		assertEquals(Arrays.asList("2 Open 1"), rows());
		// A fresh request with no photos is filled from the store; a count of 0 shows the deleted
		// row's photos went too.
		ServiceRequest gone = request(3, ServiceRequest.CLOSED, 0);
		repo.loadAttachments(gone);
		assertEquals(0, gone.getImageCount());
	}

	// Status sync asks the server about the given ids and closes locally only those staff closed; no answer changes nothing.
	@Test
	public void statusSyncClosesWhatStaffClosed() throws Exception
	{
		long[] ids = new long[3];
		for (int i = 0; i < 3; i++)
		{
			// The server answers each submission with a new id, and the request is then saved
			// locally as Open under that id so the sync has rows to match.
			ids[i] = repo.submitRequest(request(0, null, 0), "en");
			repo.saveRequest(request(ids[i], ServiceRequest.OPEN, 0));
		}
		server.setRequestStatus(ids[0], "Closed");
		server.setRequestStatus(ids[2], "Closed");
		// Only ids[0] and ids[1] are asked about, so ids[2] stays Open locally even though the
		// server has it closed; the result 1 matches the single request closed.
		assertEquals(1, repo.syncRequestStatus(ids[0] + "," + ids[1], ServiceRequest.CLOSED));
		List<String> expected = new ArrayList<String>(Arrays.asList(ids[0] + " Closed 0", ids[1] + " Open 0", ids[2] + " Open 0"));
		expected.sort(null);
		assertEquals(expected, rows());
		int closed;
		// Binding port 0 and then closing the socket leaves a port where nothing listens, so the
		// next sync gets no answer.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0))
		{
			closed = s.getLocalPort();
		}
		System.setProperty("cityServer.url", "http://127.0.0.1:" + closed);
		// With no answer the sync returns 0, and ids[2] stays Open even though the server closed
		// it.
		assertEquals(0, repo.syncRequestStatus(String.valueOf(ids[2]), ServiceRequest.CLOSED));
		assertEquals(expected, rows());
	}
}

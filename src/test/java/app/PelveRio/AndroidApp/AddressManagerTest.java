/*
 * Unit tests, run under Robolectric with the application context, of how AddressManager chooses
 * between two location fixes and of its address text. The fix helper builds each fix from a
 * provider, a time offset and an accuracy in metres, so each assertion isolates one rule.
 */
package app.PelveRio.AndroidApp;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddressManagerTest
{
	private final AddressManager manager = new AddressManager(RuntimeEnvironment.getApplication(), null);

	// More than two minutes apart decides by time alone; no fix yet always loses.
	@Test
	public void timeDecidesBeyondTwoMinutes()
	{
		Location best = fix(LocationManager.GPS_PROVIDER, 0, 10);
		assertTrue(manager.isBetterLocation(best, null));
		// 121 s newer is just past the two-minute window, so even 900 m accuracy beats 10 m.
		assertTrue(manager.isBetterLocation(fix(LocationManager.NETWORK_PROVIDER, 121000, 900), best));
		// 121 s older loses even with 1 m accuracy.
		assertFalse(manager.isBetterLocation(fix(LocationManager.GPS_PROVIDER, -121000, 1), best));
	}

	// Within two minutes: more accurate wins; newer wins unless less accurate, where the provider and a 200 m margin decide.
	@Test
	public void accuracyAndProviderDecideWithinTwoMinutes()
	{
		Location best = fix(LocationManager.GPS_PROVIDER, 0, 50);
		assertTrue(manager.isBetterLocation(fix(LocationManager.NETWORK_PROVIDER, -60000, 20), best));
		assertTrue(manager.isBetterLocation(fix(LocationManager.NETWORK_PROVIDER, 60000, 50), best));
		assertFalse(manager.isBetterLocation(fix(LocationManager.GPS_PROVIDER, -60000, 50), best));
		// 100 m worse, within the margin, and from the same GPS provider, so it is accepted.
		assertTrue(manager.isBetterLocation(fix(LocationManager.GPS_PROVIDER, 60000, 150), best));
		// The same numbers from a different provider are rejected.
		assertFalse(manager.isBetterLocation(fix(LocationManager.NETWORK_PROVIDER, 60000, 150), best));
		// 250 m worse exceeds the 200 m margin, so even the same provider loses.
		assertFalse(manager.isBetterLocation(fix(LocationManager.GPS_PROVIDER, 60000, 300), best));
	}

	// No fix gives no address; a fix that the geocoder can't name gives its coordinates.
	@Test
	public void addressFallsBackToCoordinates()
	{
		assertNull(manager.getAddress(null));
		Location l = fix(LocationManager.GPS_PROVIDER, 0, 10);
		l.setLatitude(33.8);
		l.setLongitude(-117.9);
		assertEquals("33.8, -117.9", manager.getAddress(l));
	}

	private static Location fix(String provider, long time, float accuracy)
	{
		Location l = new Location(provider);
		// The fixed base keeps every time positive, including the -121000 offset.
		l.setTime(1000000000L + time);
		l.setAccuracy(accuracy);
		return l;
	}
}

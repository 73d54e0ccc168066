/*
 * Single-method callback interface that receives an android.location.Location update.
 */
package app.PelveRio.AndroidApp;

import android.location.Location;

	public interface LocationListener2 {
		void onLocationUpdate(Location location);
	}

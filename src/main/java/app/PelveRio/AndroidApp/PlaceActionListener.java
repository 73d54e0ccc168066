package app.PelveRio.AndroidApp;

import app.model2.ServiceRequest;

/**
 * Callbacks for resending or viewing a ServiceRequest, and for opening the archive search.
 */
public interface PlaceActionListener {
	void onResendRequest(ServiceRequest request);
	void onRequestSelected(ServiceRequest request);
	void onArchiveSearchRequested();
}

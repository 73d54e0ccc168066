/*
 * Callbacks for choosing one archived ServiceRequest or for receiving a found list.
 */
package app.PelveRio.AndroidApp;

import java.util.List;

import app.model2.ServiceRequest;

public interface PlaceListener {
	void onArchivedRequestSelected(ServiceRequest request);
	void onArchivedRequestsFound(List<ServiceRequest> requests);
}

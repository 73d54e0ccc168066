package app.PelveRio.AndroidApp;

import java.util.List;

import app.model2.ServiceRequest;

/**
 * Callbacks for one selected ServiceRequest and for a loaded list of them.
 */
public interface PlaceListener {
	void onPlaceSelected(ServiceRequest place);
	void onPlacesLoaded(List<ServiceRequest> places);
}

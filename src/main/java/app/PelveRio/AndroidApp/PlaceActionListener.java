package app.PelveRio.AndroidApp;

import app.model2.ServiceRequest;

/**
 * Callbacks for opening or saving a ServiceRequest place, and for clearing.
 */
public interface PlaceActionListener {
	void onPlaceOpened(ServiceRequest place);
	void onPlaceSaved(ServiceRequest place);
	void onClear();
}

package app.PelveRio.AndroidApp;

/**
 * Receives whether location tracking may run. The implementations here start or stop it in response.
 */
public interface LoadingListener {
	void setLocationTracking(boolean status);
}

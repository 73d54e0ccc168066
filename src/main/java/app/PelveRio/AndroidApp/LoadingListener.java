package app.PelveRio.AndroidApp;

/**
 * Receives a loading flag. The implementations here start or stop location tracking in response.
 */
public interface LoadingListener {
	void setLoading(boolean status);
}

/*
 * Single-method callback interface that receives a boolean state when something is toggled.
 */
package app.PelveRio.AndroidApp;

	public interface BooleanListener {
		void onToggle(boolean state);
	}

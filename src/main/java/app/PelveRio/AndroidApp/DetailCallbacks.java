/*
 * Screen callbacks that give a title resource and a subtitle for a Context, and release held
 * state.
 */
package app.PelveRio.AndroidApp;

import android.content.Context;

public interface DetailCallbacks {
	int getTitleResId(Context activity);
	String getSubtitle(Context activity);
	void cleanUp();
}

/*
 * Base for the app-level tests. Before each test it makes sure one local city server is running,
 * points the app at it and makes background tasks run at once. Tests then call launch before any
 * other helper, and each action helper drains the main looper so the screen is up to date when
 * read.
 */
package app.PelveRio.AndroidApp;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import cityserver.CityServer;

import java.net.ServerSocket;

import static org.robolectric.Shadows.shadowOf;

/**
 * Launches the app as its users do, through the manifest's application and MainActivity, with
 * the city-server stand-in on this machine. Background tasks run in place so each step is settled
 * when the test looks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	protected static CityServer server;
	protected MainActivity activity;

	@Before
	public void startServer() throws Exception
	{
		// The server is static and started once, then reused by every later test in the same
		// process; port 0 lets the system pick a free port.
		if (server == null)
		{
			server = CityServer.start(0);
		}
		// This is reset before every test, because some tests point the property at a closed port.
		System.setProperty("cityServer.url", "http://127.0.0.1:" + server.getPort());
		// Runnable::run executes each task on the calling thread as soon as it is submitted.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected MainActivity launch()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drains any work that setup posted to the main looper.
		idle();
		return activity;
	}

	protected void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Fragment top()
	{
		return activity.getCurrentStack().peek();
	}

	protected void click(Fragment f, int id)
	{
		f.getView().findViewById(id).performClick();
		idle();
	}

	protected static String text(Fragment f, int id)
	{
		return text(f.getView(), id);
	}

	protected static String text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A loopback port that nothing listens on, for a city server that can't be reached. */
	protected static int closedPort() throws Exception
	{
		// Closing the socket on return frees the port, so a later connection to it finds no
		// listener.
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/** Whether the window's indeterminate progress spinner is showing. */
	protected boolean spinnerShown()
	{
		int id = activity.getResources().getIdentifier("progress_circular", "id", "android");
		return activity.getWindow().getDecorView().findViewById(id).getVisibility() == View.VISIBLE;
	}

	protected void selectTab(int index)
	{
		activity.getActionBar().setSelectedNavigationItem(index);
		idle();
	}
}

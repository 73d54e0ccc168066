package app.PelveRio.AndroidApp;

import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import cityserver.CityServer;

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
		if (server == null)
		{
			server = CityServer.start(0);
		}
		System.setProperty("cityServer.url", "http://127.0.0.1:" + server.getPort());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected MainActivity launch()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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

	protected void selectTab(int index)
	{
		activity.getActionBar().setSelectedNavigationItem(index);
		idle();
	}
}

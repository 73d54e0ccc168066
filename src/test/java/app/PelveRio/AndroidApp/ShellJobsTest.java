/*
 * Exercises the main activity shell: five action-bar tabs that each keep their own fragment stack,
 * Up navigation, the home screen's menu actions, and the language switch. That switch saves a
 * preference and restarts the app in the new language. The helper shown reads what is placed in
 * main_container, while the current tab's stack is checked through getCurrentStack.
 */
package app.PelveRio.AndroidApp;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.LanguagePrefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShellJobsTest extends AppTestBase
{
	/**
	 * Returns the fragment placed in main_container, which after a tab switch is that tab's top
	 * screen.
	 */
	private Object shown()
	{
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	// Five tabs titled from strings, a stack per tab, Up pops one screen.
	@Test
	public void tabsKeepTheirStacksAndUpPops()
	{
		launch();
		ActionBar bar = activity.getActionBar();
		int[] titles = { R.string.tabHome, R.string.tabCalendar, R.string.tabCityInfo, R.string.tabMyHistory, R.string.tabOtherApps };
		assertEquals(5, bar.getTabCount());
		for (int i = 0; i < 5; i++)
			assertEquals(activity.getString(titles[i]), bar.getTabAt(i).getText());
		assertTrue(shown() instanceof HomeFragment);

		// A disclaimer pushed on the Home tab survives a switch to tab 4 and back, so Home's stack
		// still holds 2 screens.
		top().getView().findViewById(R.id.btnDisclaimer).performClick();
		idle();
		selectTab(4);
		assertTrue(shown() instanceof OtherAppsFragment);
		selectTab(0);
		assertTrue(shown() instanceof DisclaimerFragment);
		assertEquals(2, activity.getCurrentStack().size());

		// Up arrives as android.R.id.home and pops exactly one screen, back to the Home root.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		idle();
		assertTrue(shown() instanceof HomeFragment);
		assertEquals(1, activity.getCurrentStack().size());
	}

	// Version label, Call 311 dials, the disclaimer screen, language change saved and app restarted in it.
	@Test
	public void homeScreen()
	{
		launch();
		TextView version = top().getView().findViewById(R.id.versionLabel);
		assertEquals(activity.getString(R.string.Version) + " 1.0", version.getText().toString());

		// Call 311 starts ACTION_DIAL with a tel URI, which opens the dialer without placing the
		// call.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_call311));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel", dial.getData().getScheme());

		top().getView().findViewById(R.id.btnDisclaimer).performClick();
		idle();
		TextView text = top().getView().findViewById(R.id.txtDisclaimer);
		assertEquals(activity.getString(R.string.disclaimer), text.getText().toString());
		assertEquals(activity.getString(R.string.titleDisclaimer), activity.getTitle().toString());
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		idle();

		// The language list has two entries. Picking index 1 and confirming the dialog saves "es"
		// before the restart intent is sent.
		top().getView().findViewById(R.id.languageChoice).performClick();
		idle();
		PickListFragment pick = (PickListFragment) top();
		assertEquals(2, pick.getListAdapter().getCount());
		pick.getListView().performItemClick(null, 1, 1);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("es", LanguagePrefs.getLanguage(activity));
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// The restart targets MainActivity and carries the EXIT extra set to true.
		assertTrue(restart.getBooleanExtra("EXIT", false));

		// A fresh launch reads the saved language, so the first tab title appears translated.
		launch();
		assertEquals("Inicio", activity.getActionBar().getTabAt(0).getText());
	}
}

/*
 * Tests popping on the current tab's fragment stack. Three disclaimer screens are pushed above the
 * Home root, and then popFragments and popFragment are checked for which screen ends up on top,
 * the bundle it receives, the title, and the Up arrow.
 */
package app.PelveRio.AndroidApp;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.junit.Test;

import static org.junit.Assert.*;

public class TabbedStackActivityTest extends AppTestBase
{
	/**
	 * Runs idle after every push so each transaction commits before the next. Afterwards the stack
	 * is four deep, counting the root.
	 */
	private Fragment[] pushThree()
	{
		Fragment[] f = { new DisclaimerFragment(), new DisclaimerFragment(), new DisclaimerFragment() };
		for (Fragment x : f)
		{
			activity.pushToCurrentTab(x);
			idle();
		}
		return f;
	}

	/**
	 * Tests the DISPLAY_HOME_AS_UP bit of the action bar's display options.
	 */
	private boolean upShown()
	{
		return (activity.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0;
	}

	// popFragments hands the bundle to the revealed screen, re-shows the top on count 0 and never pops the root.
	@Test
	public void popFragmentsKeepsRoot()
	{
		launch();
		Fragment[] f = pushThree();
		Bundle b = new Bundle();
		// Popping 1 from the four-deep stack reveals f[1], which is handed the same Bundle
		// instance as its arguments.
		activity.popFragments(b, 1);
		idle();
		assertSame(f[1], top());
		assertSame(b, f[1].getArguments());
		assertTrue(f[1].isAdded());
		assertTrue(upShown());

		activity.setTitle("x");
		// A count of 0 pops nothing but shows the top again, which restores its title over "x" and
		// leaves 3 on the stack.
		activity.popFragments(null, 0);
		idle();
		assertSame(f[1], top());
		assertEquals(activity.getString(R.string.titleDisclaimer), activity.getTitle().toString());
		assertEquals(3, activity.getCurrentStack().size());

		// A count of 5 exceeds the 2 screens above the root, so popping stops at Home and the Up
		// arrow is hidden.
		activity.popFragments(null, 5);
		idle();
		assertEquals(1, activity.getCurrentStack().size());
		assertTrue(top() instanceof HomeFragment);
		assertTrue(top().isAdded());
		assertFalse(upShown());
	}

	// popFragment pops one screen with its bundle and does nothing at the root.
	@Test
	public void popFragmentStopsAtRoot()
	{
		launch();
		Fragment[] f = pushThree();
		Bundle b = new Bundle();
		activity.popFragment(b);
		idle();
		assertSame(f[1], top());
		assertSame(b, f[1].getArguments());

		// After the first pop the stack is 3 deep: two pops reach the root and the third does
		// nothing.
		activity.popFragment(null);
		activity.popFragment(null);
		activity.popFragment(null);
		idle();
		assertEquals(1, activity.getCurrentStack().size());
		assertTrue(top().isAdded());
	}
}

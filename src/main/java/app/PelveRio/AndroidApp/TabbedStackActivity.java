/*
 * Keeps one back stack of fragments per action-bar tab and shows the top of the selected tab's
 * stack in a single container. onCreate must run before setupTabs, because it fetches the action
 * bar that setupTabs fills with tabs and stacks. A tab's stack is filled with the subclass's
 * createRootFragment the first time the tab is selected with an empty stack. Each push or pop
 * replaces the container's fragment, then refreshes the title from the fragment's DetailCallbacks
 * and the Up arrow from the stack depth.
 */
package app.PelveRio.AndroidApp;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import app.data.LanguagePrefs;
import app.util.ProgressActivity;

/**
 * Activity with action bar tabs, each tab holding its own stack of fragments
 * that the user can drill down into and navigate back out of.
 */
public abstract class TabbedStackActivity extends ProgressActivity implements ActionBar.TabListener
{

	private int 							containerId;
	private ActionBar 						actionBar;
	/**
	 * Indexed by tab position, in the order setupTabs added the tabs.
	 */
	private List<Stack<Fragment>>  tabStacks;
    private int                             defaultTitleRes;
    private String[]                        tabTitles;
    private boolean                         inBackground;

    public abstract Fragment createRootFragment(int tabIndex);

    /**
     * showFragment runs before the push and sees the old depth. updateHomeButton afterwards sets
     * the Up arrow from the new depth: pushing onto a one-fragment stack first disables Up, then
     * shows it at depth 2.
     */
    public void pushFragment(Fragment fragment, int tabIndex)
    {
        Stack<Fragment> stack = getStack(tabIndex);
        showFragment(fragment, stack);
        stack.push(fragment);
        updateHomeButton(stack);
    }

    public void pushToCurrentTab(Fragment fragment)
    {
        pushFragment(fragment, actionBar.getSelectedTab().getPosition());
    }

    public void showFragment(Fragment fragment, Stack<Fragment> currentStack)
    {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment currently fills the container; commit only schedules
        // the transaction.
        transaction.replace(containerId, fragment);
        transaction.commit();
        
        updateTitle(fragment);
        
        boolean enableHomeAsUp = currentStack.size() > 1;
        actionBar.setDisplayHomeAsUpEnabled(enableHomeAsUp);
        actionBar.setHomeButtonEnabled(enableHomeAsUp);
    }

    public void clearOtherTabs()
    {
        int current = getCurrentTab();

        for(int i=0;i<tabStacks.size();i++)
        {
            if(i!=current) 
            {
                clearTab(i);   
            }
        }
    }
    
    /**
     * Pops every fragment and calls cleanUp on those implementing DetailCallbacks. The empty stack
     * makes the next selection of this tab rebuild its root. Any exception ends the loop quietly.
     */
    public void clearTab(int index)
    {
        Stack<Fragment> stack = getStack(index);
        int size = stack.size();
        int i = 0;
        try {
            while(i<size) {
                Fragment fragment = stack.pop();

                if (fragment instanceof DetailCallbacks) {
                    DetailCallbacks callbacks = (DetailCallbacks) fragment;
                    callbacks.cleanUp();
                }

                i++;
            }
        }
        catch(Exception e)
        {

        }
    }

    protected Stack<Fragment> getCurrentStack() {
        return tabStacks.get(actionBar.getSelectedTab().getPosition());
    }

    protected Stack<Fragment> getStack(int tabIndex) {
        return tabStacks.get(tabIndex);
    }
    
    public int getCurrentTab()
    {
        return actionBar.getSelectedTab().getPosition();
    }

    /**
     * Pops up to count fragments but never the root. At depth 4 with count 5, three are popped and
     * the root is shown; a count of 0 just shows the top again. A non-null bundle becomes the
     * arguments of the revealed fragment.
     */
    public void popFragments(Bundle bundle, int count)
    {
        Stack<Fragment> currentStack = getCurrentStack();
        boolean exit = false;
        int i = 0;
        while(!exit)
        {
            if (i < count && currentStack.size() > 1) {
                currentStack.pop();
            }
            else {
                exit = true;
            }

            i++;
        }

        Fragment fragment = currentStack.peek();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        showFragment(fragment, currentStack);
        updateHomeButton(currentStack);
    }
    
    /**
     * Does nothing at the root, so Up or a pop request there has no effect.
     */
    public void popFragment(Bundle bundle)
    {
        Stack<Fragment> currentStack = getCurrentStack();
        if (currentStack.size() > 1)
        {
            currentStack.pop();
            Fragment fragment = currentStack.peek();
            if (bundle != null)
            {
                fragment.setArguments(bundle);
            }
            showFragment(fragment, currentStack);
            updateHomeButton(currentStack);
        }
    }

	public void setupTabs(int containerId, int defaultTitleResource, int[] tabStringResources)
	{
        this.containerId = containerId;
		this.defaultTitleRes = defaultTitleResource;
        tabTitles = new String[tabStringResources.length];

        // Tabs navigation mode must be set before addTab.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        tabStacks = new ArrayList<Stack<Fragment>>(tabStringResources.length);
        for (int i = 0; i < tabStringResources.length; i++)
        {
            // Stack initialization
            Stack<Fragment> newStack = new Stack<Fragment>();
            tabStacks.add(i, newStack);

            // Tab Label Setup
            tabTitles[i]    = getString(tabStringResources[i]);
            
            ActionBar.Tab tab = actionBar.newTab();
            tab.setText(tabTitles[i]);
            tab.setTabListener(this);
            actionBar.addTab(tab);
        }

	}

    @Override
    protected void attachBaseContext(Context base) {
        // Above API 25 the base context is wrapped with the language stored in LanguagePrefs;
        // older versions use it as is.
        super.attachBaseContext(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 ?
                LocaleContextHelper.wrapWithLocale(base, LanguagePrefs.getLanguage(base)) :
                base);
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public void setTitleRes(int titleRes) {
        setTitle(getString(titleRes));
    }

    /**
     * A non-null subtitle replaces the title outright. Otherwise the fragment's title resource is
     * used, and fragments without DetailCallbacks get the default title.
     */
    public void updateTitle(Fragment fragment)
    {
        int titleResId = defaultTitleRes;
        String subtitle = null;

        if (fragment instanceof DetailCallbacks)
        {
            DetailCallbacks callbacks = (DetailCallbacks)fragment;
            subtitle = callbacks.getSubtitle(this);

            if (subtitle != null)
            {
                setTitle(subtitle);
                return;
            }
            else
            {
                titleResId = callbacks.getTitleResId(this);
            }
        }

        setTitle(getString(titleResId));
    }

    public void updateHomeButton(Stack<Fragment> currentStack)
    {
        if (currentStack.size() > 1)
        {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        else
        {
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every push, pop and setupTabs call uses this field, so they must not run before
		// onCreate.
		actionBar 	= getActionBar();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
        {
            case android.R.id.home:
            	// The Up button pops the current tab by one level.
            	popFragment(null);
            	return true;

            default:
            	return super.onOptionsItemSelected(item);
        }
	}

    @Override
    public void onTabSelected(android.app.ActionBar.Tab tab, FragmentTransaction ft) {
        int index = tab.getPosition();
    	Stack<Fragment> stack = getStack(index);

        // The indicator is turned on here and not turned off in this class.
        setProgressIndeterminate(true);
		
		// A visited tab shows the top of its stack, keeping its drill-down position. An unvisited
		// or cleared tab gets a new root fragment.
		if(stack.size() > 0) {
            showFragment(stack.peek(), stack);
		} else {
            pushFragment(createRootFragment(index), index);
		}
    }

    @Override
    public void onTabUnselected(android.app.ActionBar.Tab tab, FragmentTransaction ft)
    {

    }

    /**
     * Reselecting the current tab leaves its stack as it is and does not return to the root.
     */
    @Override
    public void onTabReselected(android.app.ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
    {
    }
}

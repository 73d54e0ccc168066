/*
 * A single-choice list screen. The host passes string resource IDs under "items" and a tag under
 * "listType" as arguments; each ID is shown as its text, and a tap reports the tapped ID and the
 * tag through PickListFragmentListener, which the host must implement. The host must set arguments
 * before onActivityCreated.
 */
package app.PelveRio.AndroidApp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PickListFragment extends ListFragment implements DetailCallbacks
{
    // Data
    private Context						context;
	private PickListFragmentListener	listener;
	private String 						listType;
	private int[]	    				items;

	public PickListFragment()
	{
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments(); 

		items               = args.getIntArray  ("items");
		listType            = args.getString    ("listType");
	  
        // A missing or empty list shows a single NoData row, and tapping it reports
        // R.string.NoData as the pick.
        if (items == null || items.length == 0)
        {
            items = new int[] { R.string.NoData };
        }

        String[] itemNames = new String[items.length];
        for (int i = 0; i < items.length; i++)
        {
            // context is stored in onAttach, so onAttach must have run before this.
            itemNames[i] = context.getString(items[i]);
        }

        ListAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, itemNames);
        setListAdapter(adapter);
	}
	
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id)
	{
	    String value    = (String) getListAdapter().getItem(position);
	    Log.d("PickListFragment item)", "Selection = " + value);
	    
	    // Positions line up with items because the adapter was built from items in the same order.
	    int id2select = items[position];
	    listener.onItemPicked(listType, id2select);
	}
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		try
		{
			listener = (PickListFragmentListener) context;
			this.context = context;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(context.toString() + " must implement PickListFragmentListener");
		}
	}
	
	@Override
	public int getTitleResId(Context context)
	{
		// Returns R.string.empty with a null subtitle, so a title-updating host shows that string
		// as the title.
		return R.string.empty;
	}
	
	@Override
	public String getSubtitle(Context context)
	{
		return null;
	}

	@Override
	public void cleanUp()
	{
	}

	public interface PickListFragmentListener
	{
		void onItemPicked(String listType, int selectedItem);
	}

}

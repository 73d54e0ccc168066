package app.PelveRio.AndroidApp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.q;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Single-choice list of string resources. The host must implement PickListFragmentListener and
 * receives the picked resource id with listType.
 */
public class PickListFragment extends q implements DetailCallbacks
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
	public void L(Bundle savedInstanceState)
	{
		super.L(savedInstanceState);

		Bundle args = p(); 

		items               = args.getIntArray  ("items");
		listType            = args.getString    ("listType");
	  
        // An absent or empty list shows one NoData entry instead. Picking it reports
        // R.string.NoData as the id.
        if (items == null || items.length == 0)
        {
            items = new int[] { R.string.NoData };
        }

        String[] itemNames = new String[items.length];
        for (int i = 0; i < items.length; i++)
        {
            // context is stored in O, so O must have run before this.
            itemNames[i] = context.getString(items[i]);
        }

        ListAdapter adapter = new ArrayAdapter<String>(m(), android.R.layout.simple_list_item_1, itemNames);
        O0(adapter);
	}
	
	@Override
	public void N0(ListView listView, View view, int position, long id)
	{
	    String value    = (String) L0().getItem(position);
	    Log.d("PickListFragment item)", "Selection = " + value);
	    
	    // Positions map straight into items because itemNames was built in the same order.
	    int id2select = items[position];
	    listener.onItemPicked(listType, id2select);
	}
	
	@Override
	public void O(Context context)
	{
		super.O(context);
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

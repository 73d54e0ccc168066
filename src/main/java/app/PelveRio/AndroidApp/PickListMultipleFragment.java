/*
 * A multi-select version of the pick list. The host passes resource IDs in "items", a tag in
 * "listType", and optionally the IDs chosen before in "selectedItems", which start out checked.
 * The options-menu done action gathers the checked rows, maps them back to resource IDs and
 * reports them with the tag through PickListMultipleFragmentListener, which the host must
 * implement.
 */
package app.PelveRio.AndroidApp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class PickListMultipleFragment extends ListFragment implements DetailCallbacks
{
    public interface PickListMultipleFragmentListener
    {
        void onItemsPicked(String listType, ArrayList<Integer> selectedItems);
    }

    // Data
    private Context						context;
    private PickListMultipleFragmentListener	listener;
    private String listType;
    private int[]	    				items;

    public PickListMultipleFragment()
    {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // getListView works here because ListFragment has already created its view by
        // onActivityCreated.
        ListView listView   = getListView();

        Bundle args = getArguments();

        ArrayList<Integer> previousSelections = args.getIntegerArrayList("selectedItems");
        items               = args.getIntArray  ("items");
        listType            = args.getString    ("listType");

        if (items == null || items.length == 0)
        {
            items = new int[] { R.string.NoData };
        }

        String[] itemNames = new String[items.length];
        for (int i = 0; i < items.length; i++)
        {
            itemNames[i] = context.getString(items[i]);
        }

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        ListAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, itemNames);
        setListAdapter(adapter);

        // Pre-checking matches on displayed text, not on IDs. A previous selection reading "Parks"
        // checks every row reading "Parks", and IDs whose text is not in the list are ignored.
        if (previousSelections != null && (previousSelections.size() > 0))
        {
            ListAdapter la = listView.getAdapter();
            List<String> selections = new ArrayList<String>();

            for (int i = 0; i < previousSelections.size(); i++)
            {
                selections.add(context.getString(previousSelections.get(i)));
            }

            // listView.getCount equals items.length, because the adapter was built from itemNames.
            for (int i = 0; i < listView.getCount(); i++)
            {
                String curItem = (String)la.getItem(i);

                if (selections.contains(curItem) == true)
                {
                    listView.setItemChecked(i, true);
                }
            }

        }

    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            listener = (PickListMultipleFragmentListener) context;
            this.context = context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement PickListMultipleFragmentListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.picklist_multiple_actions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without this, onCreateOptionsMenu is never called and the done action never appears.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;

        switch (item.getItemId())
        {
            case R.id.action_menu_picklist_multi_done:

                ListView listView       = getListView();
                ListAdapter listAdapter = listView.getAdapter();
                SparseBooleanArray		checked     = listView.getCheckedItemPositions();
                ArrayList<Integer> selectedItems = new ArrayList<Integer>();

                // Unset positions read as false. With rows 0 and 2 checked among items {A, B, C},
                // the report is [A, C] in list order. If nothing is checked, an empty list is
                // still reported.
                for (int i = 0; i < listAdapter.getCount(); i++)
                {
                    if (checked.get(i) == true)
                    {
                        selectedItems.add(items[i]);
                    }
                }

                listener.onItemsPicked(listType, selectedItems);

                break;

            default:
                // Other menu items go to the superclass, which decides whether they are handled.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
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
}

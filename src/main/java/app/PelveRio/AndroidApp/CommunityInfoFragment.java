/*
 * Shows a list of city info items and routes a row tap to the host activity. onAttach keeps the
 * host both as the listener and as MainActivity. onStart reloads the shared infoItems array from
 * CityInfoProvider and binds a new adapter that reads that same array by position. Each row gets a
 * click listener for its position. The item with code "LibraryLoc" calls onLibrarySelected, and
 * any other item turns progress on and calls onCommunitySelected with its code and label text.
 */
package app.PelveRio.AndroidApp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.data.CityInfoProvider;
import app.model.CityInfoItem;

public class CommunityInfoFragment extends android.support.v4.app.ListFragment implements View.OnClickListener {

	private CommunityInfoFragmentListener listener;
	private MainActivity mainActivity;
	/**
	 * Replaced on every onStart; the adapter and the row listeners index this array directly, so
	 * positions match only while it stays the same array.
	 */
	private CityInfoItem[] infoItems;
	
	public interface CommunityInfoFragmentListener {
    	void onCommunitySelected(String serviceCode, String description);
    	void onLibrarySelected();
    }
	
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			// Both casts must succeed; a host that fails either one gets a ClassCastException
			// carrying the listener message.
			this.listener = (CommunityInfoFragmentListener) activity;
			this.mainActivity = (MainActivity) activity;
		}		
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
 					+ " must implement CommunityInfoFragmentListener");
		}		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_community_info, container,
				false);

		super.onCreate(savedInstanceState);
		// Progress shows on view creation and is hidden in onStart, onResume and onPause.
		mainActivity.setProgressIndeterminate(true);
		
		return view;
	}
	
	private void populateList()
	{		
		CommunityInfoAdapter adapter = new CommunityInfoAdapter(getActivity(), R.layout.community_info_row);
		setListAdapter(adapter);
	};
	
	public class CommunityInfoAdapter extends ArrayAdapter<CityInfoItem> 
    {
		public CommunityInfoAdapter(Context context, int resource) {
			super(context, resource, infoItems);			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{

            // Rows are recycled: a null convertView is inflated once, and later calls reuse it and
            // only reset its text and click listener.
            if (convertView == null) 
            {
                    LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = vi.inflate(R.layout.community_info_row, null);
            }
            
            if (infoItems.length > 0) 
            {
            	CityInfoItem item = infoItems[position];

                if (item != null) 
                {                	
                	TextView description = (TextView) convertView.findViewById(R.id.CommunitInfoDescription);

                	description.setText(mainActivity.getString(item.getLabelResId()));
                	
                }
            }
            
        	// Set on every bind, because a recycled row would otherwise keep the listener, and so
        	// the position, of the row it showed before.
        	convertView.setOnClickListener(new CommunityRowClickListener(position));

            return convertView;
    }
}

public class CommunityRowClickListener implements View.OnClickListener 
{
	private int position;
	
	CommunityRowClickListener(int position)
	{
		this.position = position;
	}
	
	@Override
	public void onClick(View view) 
	{
		if (infoItems.length > 0 && this.position >= 0) 
		{
        	CityInfoItem item = infoItems[this.position];
        	// Codes are matched exactly, so only "LibraryLoc" takes the library branch; every
        	// other code is passed on with its resolved label.
        	if (item.getCode().equals("LibraryLoc"))
        	{
        		listener.onLibrarySelected();
        	}
        	else
        	{
        		mainActivity.setProgressIndeterminate(true);
        		listener.onCommunitySelected(item.getCode(), mainActivity.getString(item.getLabelResId()));	
        	}
        	
        }
    }
}

	@Override
	public void onPause() {
		super.onPause();
		mainActivity.setProgressIndeterminate(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mainActivity.setProgressIndeterminate(false);
	}
	
	@Override
	public void onStart() {
		super.onStart();

		infoItems = CityInfoProvider.getCityInfoItems();
		populateList();
		mainActivity.setProgressIndeterminate(false);
		
	}
	
	@Override
	public void onClick(View v) {
	}
}

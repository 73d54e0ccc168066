// Stand-in for Google Play services maps (not the real library): a support Fragment whose plain
// view lists the markers of its one GoogleMap; no map is drawn.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment
{
	private GoogleMapOptions options;
	private GoogleMap map;

	public static SupportMapFragment newInstance()
	{
		return new SupportMapFragment();
	}

	public static SupportMapFragment newInstance(GoogleMapOptions options)
	{
		SupportMapFragment fragment = new SupportMapFragment();
		fragment.options = options;
		return fragment;
	}

	/**
	 * Never returns null in this stub, unlike the real getMap, which gives null until the
	 * fragment's view is ready.
	 */
	public GoogleMap getMap()
	{
		if (map == null)
			map = new GoogleMap(options != null ? options.camera : null);
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout view = new LinearLayout(inflater.getContext());
		view.setOrientation(LinearLayout.VERTICAL);
		getMap().attach(view);
		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		getMap().attach(null);
	}
}

// Stand-in for Google Play services maps (not the real library): keeps the markers, camera,
// listeners and adapter set on it, and shows each marker as a row of its fragment's plain view.
// Touching a row opens that marker's info window (built by the adapter) below it; touching the
// info window calls the info-window click listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GoogleMap
{
	public interface OnMarkerDragListener
	{
		void onMarkerDragStart(Marker marker);
		void onMarkerDrag(Marker marker);
		void onMarkerDragEnd(Marker marker);
	}

	public interface InfoWindowAdapter
	{
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener
	{
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapLoadedCallback
	{
		void onMapLoaded();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final Map<Marker, BitmapDescriptor> icons = new HashMap<Marker, BitmapDescriptor>();
	private final Runnable redraw = new Runnable()
	{
		public void run()
		{
			render();
		}
	};
	private CameraPosition cameraPosition;
	private OnMarkerDragListener onMarkerDragListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMapLoadedCallback onMapLoadedCallback;
	private ViewGroup view;
	private int nextMarkerId;

	GoogleMap(CameraPosition cameraPosition)
	{
		this.cameraPosition = cameraPosition;
	}

	/** Called by SupportMapFragment when its view is made (the map is then loaded) or dropped. */
	void attach(ViewGroup view)
	{
		this.view = view;
		render();
		// Calls the loaded callback again each time a view is attached, whereas the real map calls
		// it only once.
		if (view != null && onMapLoadedCallback != null)
			onMapLoadedCallback.onMapLoaded();
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker("m" + nextMarkerId++, options, markers, redraw);
		markers.add(marker);
		icons.put(marker, options.getIcon());
		render();
		return marker;
	}

	public void clear()
	{
		markers.clear();
		icons.clear();
		render();
	}

	public void moveCamera(CameraUpdate update)
	{
		cameraPosition = update.position;
	}

	public CameraPosition getCameraPosition()
	{
		return cameraPosition;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener)
	{
		// The listener is stored but never called here, while the real map calls it when the user
		// long-presses and drags a draggable marker.
		onMarkerDragListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter)
	{
		infoWindowAdapter = adapter;
		render();
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
	{
		onInfoWindowClickListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback)
	{
		onMapLoadedCallback = callback;
		if (view != null && callback != null)
			callback.onMapLoaded();
	}

	private void render()
	{
		if (view == null)
			return;
		view.removeAllViews();
		Context context = view.getContext();
		for (final Marker marker : markers)
		{
			TextView row = new TextView(context);
			row.setText(describe(marker));
			row.setTag(marker);
			row.setAlpha(marker.getAlpha());
			BitmapDescriptor icon = icons.get(marker);
			if (icon != null)
				row.setCompoundDrawablesWithIntrinsicBounds(icon.getDrawable(context), null, null, null);
			row.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					marker.showInfoWindow();
				}
			});
			view.addView(row);
			if (marker.isInfoWindowShown())
				view.addView(infoWindow(context, marker));
		}
	}

	/**
	 * Puts the adapter's view into the layout as a live view, whereas the real map draws the info
	 * window as an image, so widgets inside it react to touches only here.
	 */
	private View infoWindow(Context context, final Marker marker)
	{
		View window = null;
		if (infoWindowAdapter != null)
		{
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null)
				window = infoWindowAdapter.getInfoContents(marker);
		}
		if (window == null)
		{
			TextView text = new TextView(context);
			text.setText(describe(marker));
			window = text;
		}
		if (window.getParent() != null)
			((ViewGroup) window.getParent()).removeView(window);
		window.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (onInfoWindowClickListener != null)
					onInfoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		return window;
	}

	private static String describe(Marker marker)
	{
		LatLng position = marker.getPosition();
		String text = marker.getTitle() != null ? marker.getTitle()
				: String.format(Locale.US, "%f, %f", position.latitude, position.longitude);
		return marker.getSnippet() != null ? text + "\n" + marker.getSnippet() : text;
	}
}

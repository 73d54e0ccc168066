// Stand-in for Google Play services maps (not the real library): a marker on the stand-in map.
// It shares its map's marker list, so removing it or opening its info window (one at a time)
// updates the map, which redraws through onChange.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker
{
	private final String id;
	private final List<Marker> markers;
	private final Runnable onChange;
	private LatLng position;
	private String title;
	private String snippet;
	private boolean draggable;
	private float alpha;
	private boolean infoWindowShown;

	public Marker(String id, MarkerOptions options, List<Marker> markers, Runnable onChange)
	{
		this.id = id;
		this.markers = markers;
		this.onChange = onChange;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.draggable = options.draggable;
		this.alpha = options.alpha;
	}

	public String getId()
	{
		return id;
	}

	public LatLng getPosition()
	{
		return position;
	}

	public void setPosition(LatLng position)
	{
		this.position = position;
		onChange.run();
	}

	public String getTitle()
	{
		return title;
	}

	public String getSnippet()
	{
		return snippet;
	}

	public void setSnippet(String snippet)
	{
		this.snippet = snippet;
		onChange.run();
	}

	public boolean isDraggable()
	{
		return draggable;
	}

	public void setDraggable(boolean draggable)
	{
		this.draggable = draggable;
	}

	public float getAlpha()
	{
		return alpha;
	}

	public boolean isInfoWindowShown()
	{
		return infoWindowShown;
	}

	public void showInfoWindow()
	{
		for (Marker marker : markers)
			marker.infoWindowShown = marker == this;
		onChange.run();
	}

	public void hideInfoWindow()
	{
		infoWindowShown = false;
		onChange.run();
	}

	public void remove()
	{
		markers.remove(this);
		infoWindowShown = false;
		onChange.run();
	}
}

// Stand-in for Google Play services maps (not the real library): what a new marker starts with.
package com.google.android.gms.maps.model;

/**
 * Chained setters, each returning this, hold a new marker's settings; alpha starts at 1.
 */
public final class MarkerOptions
{
	LatLng position;
	String title;
	String snippet;
	BitmapDescriptor icon;
	boolean draggable;
	float alpha = 1f;

	public MarkerOptions position(LatLng position)
	{
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title)
	{
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet)
	{
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon)
	{
		this.icon = icon;
		return this;
	}

	public BitmapDescriptor getIcon()
	{
		return icon;
	}

	public MarkerOptions draggable(boolean draggable)
	{
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions alpha(float alpha)
	{
		this.alpha = alpha;
		return this;
	}
}

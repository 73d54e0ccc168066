// Stand-in for Google Play services maps (not the real library): makes marker icons.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory
{
	public static BitmapDescriptor fromResource(int resourceId)
	{
		return new BitmapDescriptor(resourceId, 0f);
	}

	public static BitmapDescriptor defaultMarker(float hue)
	{
		return new BitmapDescriptor(0, hue);
	}
}

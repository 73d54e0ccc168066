// Stand-in for Google Play services maps (not the real library): the map's starting camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions
{
	CameraPosition camera;

	public GoogleMapOptions camera(CameraPosition camera)
	{
		this.camera = camera;
		return this;
	}
}

// Stand-in for Google Play services maps (not the real library): a marker icon, either an app
// drawable or a default pin of a given hue.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class BitmapDescriptor
{
	private final int resourceId;
	private final float hue;

	BitmapDescriptor(int resourceId, float hue)
	{
		this.resourceId = resourceId;
		this.hue = hue;
	}

	/** Stand-in only: the drawable the plain map view shows for this icon. */
	public Drawable getDrawable(Context context)
	{
		if (resourceId != 0)
			return context.getResources().getDrawable(resourceId, null);
		GradientDrawable pin = new GradientDrawable();
		pin.setShape(GradientDrawable.OVAL);
		pin.setColor(Color.HSVToColor(new float[] { hue, 1f, 1f }));
		pin.setSize(32, 32);
		return pin;
	}
}

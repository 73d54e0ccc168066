/*
 * Contract for a view that an image is loaded into: its size and scale type for decoding, whether
 * it has been collected, and setters that report whether the image reached a live view.
 */
package image.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

public interface ViewAware {
    int getWidth();
    int getHeight();
    ViewScaleType getScaleType();
    View getWrappedView();
    boolean isCollected();
    int getViewHashCode();
    boolean setDrawable(Drawable image);
    boolean setBitmap(Bitmap image);
}
